/*
 * Paints its text a second time at the view's top-left corner, then a dashed rounded rectangle
 * sized from that text's pixel bounds, over the normal TextView output. Offsets, padding, dash
 * length and corner radii are fixed fields.
 */
package com.fenvelin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.TextView;

/**
 * Draws its text and a dashed rounded rectangle around it, on top of normal TextView drawing.
 * Text, size and colour are read again at each draw, so later setText calls are painted here too.
 */
public class DashLinearTextview extends TextView {

    /**
     * start_x and start_y are the origin of both the text and the border; padding widens the
     * border on each side and lifts the baseline.
     */
    private float start_x = 0;
    private float start_y = 0;
    private float padding = 5;
    private float baseLineLong = 10;
    private float radiusX = 20;
    private float radiusY = 20;

    private String mText;
    private int mTextColor;
    private float mTextSize;
    private int mBorderColor;
    private float mBorderWidth;

    /**
     * color is used directly as an ARGB value; the border width is fixed at 3.
     */
    public DashLinearTextview(Context context, int color) {
        super(context);
        mBorderColor = color;
        mBorderWidth = 3;
        mTextColor = getCurrentTextColor();
        mTextSize = getTextSize();
        mText = getText().toString();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mTextColor = getCurrentTextColor();
        mTextSize = getTextSize();
        mText = getText().toString();

        Paint textPaint = new Paint();
        textPaint.setColor(mTextColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(mTextSize);
        Rect rect = new Rect();
        textPaint.getTextBounds(mText, 0, mText.length(), rect);
        // Baseline = start_y + bounds height - padding; for bounds 30 px high the text sits on y =
        // 25.
        canvas.drawText(mText, start_x , start_y + rect.height() - padding, textPaint);

        Paint borderPaint= new Paint();
        borderPaint.setColor(mBorderColor);
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderPaint.setStrokeWidth(mBorderWidth);
        borderPaint.setAntiAlias(true);
        // For text bounds of 100 by 30 px this gives the rectangle (0, 0) to (110, 40).
        RectF rectF = new RectF(start_x , start_y, start_x + rect.width() + padding*2, start_y + rect.height() + padding*2);// 设置矩形

        // Dashes and gaps are both baseLineLong (10) long, starting at phase 0.
        borderPaint.setPathEffect(new DashPathEffect(new float[] { baseLineLong, baseLineLong }, 0)); // 使用虚线的画法
        canvas.drawRoundRect(rectF,radiusX,radiusY,borderPaint);

    }
}
