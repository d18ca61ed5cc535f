/*
 * Plays a 700 ms eased rotation about the Y axis on one view while swapping which of two views is
 * visible. initialize records the pivot, applyTransformation turns elapsed time into an angle and
 * does the visibility swap, and reverse must run before the animation starts to flip backwards.
 */
package com.it.helthee.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the view it runs on half a turn around its vertical axis; at the halfway point the front
 * view is hidden and the back view shown. reverse() swaps the two.
 */
public class FlipAnimation extends Animation {

    private final Camera camera = new Camera();
    private View fromView;
    private View toView;
    private float centerX;
    private float centerY;
    private boolean forward = true;

    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;
        setDuration(700);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void reverse() {
        forward = false;
        View switchView = toView;
        toView = fromView;
        fromView = switchView;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 180f * interpolatedTime;
        // At 0.75 the angle is 135 − 180 = −45, so the incoming view turns from edge-on (−90 just
        // past halfway) back to flat at 1.
        if (interpolatedTime >= 0.5f) {
            degrees -= 180.f;
            // The visibility test makes the swap happen once, on the first frame past halfway.
            if (fromView.getVisibility() != View.GONE) {
                fromView.setVisibility(View.GONE);
                toView.setVisibility(View.VISIBLE);
            }
        }
        if (!forward) {
            degrees = -degrees;
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
