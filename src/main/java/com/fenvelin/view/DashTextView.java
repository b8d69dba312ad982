/*
 * Draws a dashed line under each laid-out line of its text, after normal TextView drawing. The
 * stored colour is a colour resource id, resolved once when the paint is built; construction goes
 * through initView, then initPaint. onDraw reuses one Path, reset for every line, and measures
 * each segment from the text Layout, so wrapped text gets one dash line per line.
 */
package com.fenvelin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenvelin.ecard.R;

public class DashTextView extends TextView {
    private Paint mPaint;
    /**
     * A resource id, not an ARGB value: initPaint passes it to getResources().getColor.
     */
    private int color ;
    private Path mPath;

    public DashTextView(Context context,int color) {
        super(context);
        initView(context,null,color);
    }

    public DashTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public DashTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, 0);
    }

    /**
     * val == 0 means no colour given, so R.color.color_DEA is used; both attribute constructors
     * pass 0 and do not read attrs.
     */
    private void initView(Context context, AttributeSet attrs, int val) {
        if (val == 0){
            val = R.color.color_DEA;
        }
        color = val;
        initPaint();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(color));
        mPaint.setStrokeWidth(3);
        //设置画笔样式为描边
        mPaint.setStyle(Paint.Style.STROKE);
        // 15 px dashes with 15 px gaps, stroke width 3.
        mPaint.setPathEffect(new DashPathEffect(new float[]{15, 15}, 0));
        //初始化Path
        mPath = new Path();
        // Replaces any padding from XML or the constructor with 2 px at the bottom only.
        setPadding(0,0,0,2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 使用软件绘制，以显示虚线效果
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // getLineBottom minus getLineDescent is the line's baseline, so each dash line sits 10 px
        // below it and spans the line's text width; e.g. bottom 60 and descent 12 put it at y =
        // 58.
        for (int i = 0; i < getLineCount(); i++) {
            //重置路径
            mPath.reset();

            //从左到右绘制
            mPath.moveTo(getLayout().getLineLeft(i),getLayout().getLineBottom(i) - getLayout().getLineDescent(i)+10);
            mPath.lineTo(getLayout().getLineLeft(i) + getLayout().getLineWidth(i),getLayout().getLineBottom(i) - getLayout().getLineDescent(i)+10);
            //绘制
            canvas.drawPath(mPath, mPaint);
        }
    }

}
