/*
 * An ImageView that clips its drawing to a rounded rectangle with a separate radius for each
 * corner. The radii come from XML attributes, or from setAllRadius at runtime. onLayout caches the
 * view size, and onDraw uses it to build the clip path before the image is drawn. Until the first
 * layout both sizes are 0, so the clip is empty.
 */
package com.fenvelin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenvelin.ecard.R;
import com.fenvelin.publics.SceeanUtil;

/**
 * 一个可以设置任意角度的ImageView
 * 
 * 
 */
public class RoundImageView extends ImageView {
	/**
	 * 全角度数， 左上，右上，右下，左下
	 */
	private int radius;
	private int leftTopRadius;
	private int rightTopRadius;
	private int rightBottomRadius;
	private int leftBottomRadius;
	private int defaultRadius = 0;
	float width;
	float height;
	

	/**
	 * Chains through the two-argument constructor, which in turn calls the three-argument one, so
	 * init runs three times; each run rereads the same attributes.
	 */
	public RoundImageView(Context context) {
		this(context, null);
		init(context, null);
	}
	
	public RoundImageView(Context context,AttributeSet attrs){
		this(context, attrs,0);
		init(context, attrs);
	}
	
	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		TypedArray arrays = context.obtainStyledAttributes(attrs,
				R.styleable.Custom_Round_Image_View);
		// 索引: 0 左下, 1 左上, 2 全角, 3 右下, 4 右上
		radius = arrays.getDimensionPixelOffset(2, defaultRadius);
		leftTopRadius = arrays.getDimensionPixelOffset(1, defaultRadius);
		rightTopRadius = arrays.getDimensionPixelOffset(4, defaultRadius);
		rightBottomRadius = arrays.getDimensionPixelOffset(3, defaultRadius);
		leftBottomRadius = arrays.getDimensionPixelOffset(0, defaultRadius);
		// A corner equal to defaultRadius (0) counts as unset and takes the shared radius. For
		// example, radius 8px with right-top set to 4px gives left-top 8 and right-top 4. An
		// explicit 0 cannot be told apart from unset.
		if (defaultRadius == leftTopRadius)
			leftTopRadius = radius;
		if (defaultRadius == rightTopRadius)
			rightTopRadius = radius;
		if (defaultRadius == rightBottomRadius)
			rightBottomRadius = radius;
		if (defaultRadius == leftBottomRadius)
			leftBottomRadius = radius;
	}
	
	/**
	 * allRadius is one number for every corner or four comma-separated numbers (left-top,
	 * right-top, right-bottom, left-bottom). Each is truncated to int and passed through
	 * SceeanUtil.gSc with baseSize. Only corners still at 0 change. A non-number throws
	 * NumberFormatException, and fewer than four items throws ArrayIndexOutOfBoundsException.
	 */
	public void setAllRadius(Context context,String allRadius,int baseSize){
		int [] tmpSizies = new int[4]; 
		if(allRadius.contains(",")){
			String[] items = allRadius.split(",");
			tmpSizies[0] = SceeanUtil.gSc(context, (int)Double.parseDouble(items[0]), baseSize);
			tmpSizies[1] = SceeanUtil.gSc(context, (int)Double.parseDouble(items[1]), baseSize);
			tmpSizies[2] = SceeanUtil.gSc(context, (int)Double.parseDouble(items[2]), baseSize);
			tmpSizies[3] = SceeanUtil.gSc(context, (int)Double.parseDouble(items[3]), baseSize);
		}else{
			tmpSizies[0] = SceeanUtil.gSc(context, (int)Double.parseDouble(allRadius), baseSize);
			tmpSizies[1] = SceeanUtil.gSc(context, (int)Double.parseDouble(allRadius), baseSize);
			tmpSizies[2] = SceeanUtil.gSc(context, (int)Double.parseDouble(allRadius), baseSize);
			tmpSizies[3] = SceeanUtil.gSc(context, (int)Double.parseDouble(allRadius), baseSize);
		}
		if (defaultRadius == leftTopRadius)
			leftTopRadius = tmpSizies[0];
		if (defaultRadius == rightTopRadius)
			rightTopRadius = tmpSizies[1];
		if (defaultRadius == rightBottomRadius)
			rightBottomRadius = tmpSizies[2];
		if (defaultRadius == leftBottomRadius)
			leftBottomRadius = tmpSizies[3];
		// Redraws the view so the new corner radii are applied.
		invalidate();
	}

	
	
	@Override
	protected void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		width = getWidth();
		height = getHeight();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Path path = new Path();
		// addRoundRect takes an x and a y radius per corner, clockwise from top-left, so each
		// value is repeated to make circular corners.
		float[]  r = new float[]{
			leftTopRadius,leftTopRadius,  
			rightTopRadius,rightTopRadius,  
			rightBottomRadius,rightBottomRadius,  
			leftBottomRadius,leftBottomRadius
		};
		path.addRoundRect(0, 0,  
				width, height, r, Path.Direction.CW);  
		
		// Clipping before super.onDraw keeps the image inside the rounded shape.
		canvas.clipPath(path);  
		super.onDraw(canvas);
	}
	
	
}
