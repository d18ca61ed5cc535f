package com.it.helthee.parallaxheader;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

/**
 * A pager adapter of parallax pages that remembers each page's ScrollTabHolder by position, so the
 * pager's listener can scroll a page to match the header.
 */
public abstract class ParallaxFragmentPagerAdapter extends FragmentPagerAdapter {

    private final SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;

    public ParallaxFragmentPagerAdapter(FragmentManager fm, int numFragments) {
        super(fm);
        mScrollTabHolders = new SparseArrayCompat<>(numFragments);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        mScrollTabHolders.put(position, (ScrollTabHolder) object);
        return object;
    }

    public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
        return mScrollTabHolders;
    }
}
