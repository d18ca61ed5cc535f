package com.it.helthee.parallaxheader;

import android.widget.ScrollView;

/**
 * A pager page whose content is a NotifyingScrollView that starts with a header-high placeholder.
 */
public class ScrollViewFragment extends ScrollTabHolderFragment {

    protected NotifyingScrollView mScrollView;

    /** Passes this page's scrolling on to the holder; call once mScrollView is set. */
    protected void setScrollViewOnScrollListener() {
        mScrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                if (mScrollTabHolder != null) {
                    mScrollTabHolder.onScrollViewScroll(who, l, t, oldl, oldt, mPosition);
                }
            }
        });
    }

    /**
     * Scrolls so that the content starts where the header's visible part ends: scrollHeight is
     * that bottom edge, headerHeight the header's full height.
     */
    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
        if (mScrollView != null) {
            mScrollView.scrollTo(0, headerHeight - scrollHeight);
        }
    }
}
