package com.it.helthee.parallaxheader;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Keeps the pages of a parallax-header pager in line with the header: the page coming into view
 * while swiping, and the page selected, are scrolled to where the header's visible part ends.
 */
public class ParallaxViewPagerChangeListener implements ViewPager.OnPageChangeListener {

    protected ViewPager mViewPager;
    protected ParallaxFragmentPagerAdapter mAdapter;
    protected View mHeader;

    public ParallaxViewPagerChangeListener(ViewPager viewPager, ParallaxFragmentPagerAdapter adapter, View header) {
        mViewPager = viewPager;
        mAdapter = adapter;
        mHeader = header;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page on the left; while swiping, the one not current is coming in.
        int revealed = position == mViewPager.getCurrentItem() ? position + 1 : position;
        if (positionOffsetPixels > 0 && revealed < mAdapter.getCount()) {
            adjust(revealed);
        }
    }

    @Override
    public void onPageSelected(int position) {
        adjust(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void adjust(int position) {
        ScrollTabHolder holder = mAdapter.getScrollTabHolders().get(position);
        if (holder != null) {
            holder.adjustScroll((int) (mHeader.getHeight() + mHeader.getTranslationY()), mHeader.getHeight());
        }
    }
}
