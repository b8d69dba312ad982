/*
 * A TextView that draws its normal text and then strokes a gray border along all four edges,
 * giving it a table-cell look.
 */
package com.fenvelin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTableTextView extends TextView{
	/**
	 * 重写 TextView 
	 * 实现类似java 布局中的表格线 题配线
	 */
	Paint paint;
	public MyTableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint =new Paint() ;
		int color =Color.parseColor("#bbbbbb") ;
		paint.setColor(color);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The far edges sit at width-1 and height-1 because the last visible pixel column and row
		// have those indices.
		canvas.drawLine(0, 0, getWidth()-1, 0, paint);
		canvas.drawLine(0, 0, 0, getHeight()-1, paint);
		canvas.drawLine(getWidth()-1, 0, getWidth()-1, getHeight()-1, paint);
		canvas.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1, paint);
	}
}
