package com.it.helthee.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reports vertical swipes over a view: a finger moved up or down by more than SWIPE_THRESHOLD
 * pixels, and more than sideways, between touching and lifting.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_THRESHOLD = 100;

    private float downX, downY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > SWIPE_THRESHOLD) {
                    if (dy > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                }
                break;
        }
        return true;
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
