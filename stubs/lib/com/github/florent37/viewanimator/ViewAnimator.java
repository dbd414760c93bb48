// Stand-in for the ViewAnimator library (com.github.florent37.viewanimator), which no registry serves.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds property animations of one view and plays them together with {@link #start()}.
 */
public class ViewAnimator {
    private final View view;
    private final List<Animator> animators = new ArrayList<>();
    private long duration = 3000;
    private boolean pivotAtBottom;

    private ViewAnimator(View view) {
        this.view = view;
    }

    /**
     * The real library takes several views here and returns an AnimationBuilder that can chain
     * further views. This stub stays on one view and plays every animation together.
     */
    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator alpha(float... values) {
        animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, values));
        return this;
    }

    public ViewAnimator fadeIn() {
        return alpha(0, 1);
    }

    public ViewAnimator bounceIn() {
        alpha(0, 1, 1, 1);
        animators.add(ObjectAnimator.ofFloat(view, View.SCALE_X, 0.3f, 1.05f, 0.9f, 1));
        animators.add(ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.3f, 1.05f, 0.9f, 1));
        return this;
    }

    /**
     * Rises about the bottom edge.
     */
    public ViewAnimator standUp() {
        pivotAtBottom = true;
        animators.add(ObjectAnimator.ofFloat(view, View.ROTATION_X, 55, -30, 15, -15, 0));
        return this;
    }

    public ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimator start() {
        if (pivotAtBottom) {
            view.setPivotX(view.getWidth() / 2f);
            view.setPivotY(view.getHeight());
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.start();
        return this;
    }
}
