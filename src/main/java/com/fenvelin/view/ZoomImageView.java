/*
 * Lets the user pan and pinch-zoom an image in edit mode while keeping it covering the whole view.
 * All changes go through one shared Matrix. initMatrix computes the cover scale baseScale and,
 * unless a saved matrix was given, a centred start. The scale and scroll detectors change the
 * matrix, and applyBounds clamps its translation and marks changed. When a touch sequence ends
 * with changes, a copy of the matrix and baseScale goes to ImageMartixChange. A tap toggles the
 * linked button and notifies ImageOnclickLister.
 */
package com.fenvelin.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;

/**
 * 编辑页图片：拖动、双指缩放（图片始终铺满控件），矩阵变化通过 ImageMartixChange 回调，
 * 点击切换“更换图片”按钮并回调 ImageOnclickLister。
 */
public class ZoomImageView extends RoundImageView {
    /**
     * Zoom is capped at five times the cover scale.
     */
    private static final float MAX_ZOOM = 5f;
    private Matrix matrix;
    /**
     * True once the matrix holds a saved or centred placement. After that, initMatrix only
     * recomputes baseScale.
     */
    private boolean hasMatrix;
    private boolean isBuild;
    private boolean oncebool;
    /**
     * Reset on ACTION_DOWN and set by applyBounds. It decides whether the gesture's end reports
     * the matrix.
     */
    private boolean changed;
    private float baseScale = 1f;
    private ImageMartixChange martixChange;
    private ImageOnclickLister onclickLister;
    private boolean clickEnable;
    private Button button;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public interface ImageMartixChange {
        /** matrix：当前图片矩阵的副本；value：图片铺满控件时的缩放比（控件像素/输出像素）。 */
        void ImageMartixUpdate(Matrix matrix, float value);
    }

    public interface ImageOnclickLister {
        /** buttonShown：更换按钮当前是否显示；isBuild：是否编辑模式。 */
        void ImageOnclickLister(boolean buttonShown, boolean isBuild);
    }

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Reads MSCALE_X alone, since every scale applied here is the same on both axes.
                float s = currentScale();
                // The clamp applies to the target scale, not the factor. With baseScale 0.5,
                // current 2.4 and factor 1.1, target is min(2.64, 2.5) = 2.5, and postScale
                // applies 2.5/2.4 about the pinch focus.
                float target = Math.max(baseScale, Math.min(s * detector.getScaleFactor(), baseScale * MAX_ZOOM));
                matrix.postScale(target / s, target / s, detector.getFocusX(), detector.getFocusY());
                applyBounds();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets GestureDetector go on to deliver scroll and tap
                // events.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx/dy are the distance scrolled since the last call and are positive when the
                // finger moves left/up, so the image moves by their negatives to follow the
                // finger.
                matrix.postTranslate(-dx, -dy);
                applyBounds();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (button != null) {
                    button.setVisibility(button.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                if (onclickLister != null && clickEnable) {
                    // The visibility passed is the state after the toggle above.
                    onclickLister.ImageOnclickLister(button != null && button.getVisibility() == View.VISIBLE, isBuild);
                }
                return true;
            }
        });
    }

    /**
     * isBuild：可编辑时才响应手势；matrix：已保存的图片矩阵，为 null 时图片居中铺满。
     */
    public ZoomImageView(Context context, boolean isBuild, ImageMartixChange martixChange, Matrix matrix) {
        this(context, null);
        this.isBuild = isBuild;
        this.martixChange = martixChange;
        if (matrix != null) {
            // Values are copied into this view's matrix. hasMatrix keeps initMatrix from
            // overwriting them with the centred placement.
            this.matrix.set(matrix);
            hasMatrix = true;
        }
    }

    /** 为 true 时，首次铺满后把初始矩阵回调一次。 */
    public void setOncebool(boolean oncebool) {
        this.oncebool = oncebool;
    }

    /** 关联“更换图片”按钮；gone 为 true 时先隐藏，点击图片切换其显示。 */
    public void setButtonGone(Button button, boolean gone) {
        this.button = button;
        button.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public void setImageOnclickLister(ImageOnclickLister lister, boolean enable) {
        onclickLister = lister;
        clickEnable = enable;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // setImageDrawable can run from the ImageView constructor before matrix exists, so
        // initMatrix is skipped then.
        if (matrix != null) {
            initMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initMatrix();
    }

    private void initMatrix() {
        Drawable d = getDrawable();
        // Without a drawable, a laid-out size or positive intrinsic dimensions there is nothing to
        // fit. The next drawable or size change calls this again.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        // The larger ratio makes the image cover the view. A 1000×500 image in a 400×400 view
        // gives max(0.4, 0.8) = 0.8, which scales it to 800×400.
        baseScale = Math.max(getWidth() / dw, getHeight() / dh);
        if (!hasMatrix) {
            matrix.setScale(baseScale, baseScale);
            // In that example the translation is ((400-800)/2, (400-400)/2) = (-200, 0).
            matrix.postTranslate((getWidth() - dw * baseScale) / 2, (getHeight() - dh * baseScale) / 2);
            hasMatrix = true;
            // The starting placement is reported once, then the flag clears itself.
            if (oncebool) {
                oncebool = false;
                report();
            }
        }
        setImageMatrix(matrix);
    }

    private float currentScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** 平移限制在图片覆盖整个控件的范围内。 */
    private void applyBounds() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        float[] v = new float[9];
        matrix.getValues(v);
        float w = d.getIntrinsicWidth() * v[Matrix.MSCALE_X], h = d.getIntrinsicHeight() * v[Matrix.MSCALE_Y];
        // Keeps tx within [width - w, 0] so no gap opens at either edge. For the 800 px wide
        // example, tx stays between -400 and 0.
        float tx = Math.min(0, Math.max(getWidth() - w, v[Matrix.MTRANS_X]));
        float ty = Math.min(0, Math.max(getHeight() - h, v[Matrix.MTRANS_Y]));
        // Posting the difference moves the translation to the clamped values and leaves the scale
        // untouched.
        matrix.postTranslate(tx - v[Matrix.MTRANS_X], ty - v[Matrix.MTRANS_Y]);
        setImageMatrix(matrix);
        // Every pan or zoom step marks changed, even when clamping leaves the image where it was.
        changed = true;
    }

    private void report() {
        if (martixChange != null) {
            // A copy is passed, so the receiver cannot alter the live matrix.
            martixChange.ImageMartixUpdate(new Matrix(matrix), baseScale);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside edit mode, or with no image, touches get the plain ImageView handling.
        if (!isBuild || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            changed = false;
            if (getParent() != null) {
                // Keeps a scrolling parent from taking over the drag. This is released on up or
                // cancel below.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress the gesture detector gets no events, so two-finger movement
        // does not also pan.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            // Reports at most once per touch sequence, and only if a pan or zoom step ran.
            if (changed) {
                report();
            }
        }
        // Consuming every event keeps the whole sequence, through ACTION_UP, coming to this view.
        return true;
    }
}
