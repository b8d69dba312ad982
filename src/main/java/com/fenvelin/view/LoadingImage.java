/*
 * Shows an image loaded by Glide, cropped to fill the view, and pulses its alpha while it is on
 * screen. One animator is built in the constructor. Attach and visibility changes run
 * updateAnimation, which starts the animator or stops it and restores full opacity. Detach cancels
 * it directly.
 */
package com.fenvelin.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 加载中的图片：显示请柬首页图，显示期间透明度往复闪动。
 */
public class LoadingImage extends ImageView {
    private final ObjectAnimator animator;

    public LoadingImage(Context context) {
        this(context, null);
    }

    public LoadingImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        // Each pass runs 800 ms, and REVERSE repeats without end, so each fade to 0.4 and back
        // takes 1.6 s.
        animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.4f);
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
    }

    /** 加载 url 指向的图片作为加载画面。 */
    public void loadBitmap(String url) {
        Glide.with(getContext()).load(url).into(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before the superclass detach so no animation keeps running on a view that has
        // left its window.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This guards calls that arrive while the superclass constructor runs, before the final
        // animator field has been assigned.
        if (animator != null) {
            updateAnimation();
        }
    }

    private void updateAnimation() {
        // isShown requires this view and every ancestor to be visible.
        if (isShown() && isAttachedToWindow()) {
            if (!animator.isStarted()) {
                animator.start();
            }
        } else if (animator.isStarted()) {
            // Only a running animator is cancelled, and then alpha is reset. Repeated hide calls
            // do nothing.
            animator.cancel();
            // Cancel leaves alpha wherever the pulse stopped, so it is set back to fully opaque.
            setAlpha(1f);
        }
    }
}
