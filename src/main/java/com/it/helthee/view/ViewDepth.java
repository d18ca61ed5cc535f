package com.it.helthee.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A page transformer that shrinks pages as they move away from the centre, by up to the given
 * share of their size (0.2f: a page one screen away is drawn at 80%).
 */
public class ViewDepth implements ViewPager.PageTransformer {

    private final float depth;

    public ViewDepth(float depth) {
        this.depth = depth;
    }

    @Override
    public void transformPage(View page, float position) {
        float scale = 1 - depth * Math.min(1, Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
