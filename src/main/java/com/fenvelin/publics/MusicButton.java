/*
 * Spins an ImageView one full turn every four seconds, repeating without end, while music plays.
 * playMusic cycles it through start, pause and resume, and stopMusic returns it upright.
 */
package com.fenvelin.publics;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Music disc button: rotates while playing; state 0 stopped, 1 playing, 2 paused.
 */
public class MusicButton extends ImageView {
    /**
     * playMusic and stopMusic keep this in step with the animator; assigning it elsewhere leaves
     * the two out of step.
     */
    public int state = 0;
    private ObjectAnimator animator;

    public MusicButton(Context context) {
        this(context, null);
    }

    public MusicButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        animator.setDuration(4000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * With state 1 it pauses and moves to 2; with 2 it resumes and moves to 1; any other value
     * starts the spin from 0 degrees and moves to 1.
     */
    public void playMusic() {
        if (state == 1) {
            animator.pause();
            state = 2;
        } else if (state == 2) {
            animator.resume();
            state = 1;
        } else {
            animator.start();
            state = 1;
        }
    }

    public void stopMusic() {
        // cancel leaves the view at its current angle, so the rotation is reset explicitly.
        animator.cancel();
        setRotation(0);
        state = 0;
    }
}
