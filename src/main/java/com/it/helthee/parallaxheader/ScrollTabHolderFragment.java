package com.it.helthee.parallaxheader;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * A page of a parallax-header pager. It reports its scrolling to the holder that moves the header,
 * and is scrolled by the pager's listener to match the header when it comes into view.
 */
public class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;
    protected int mPosition;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    @Override
    public void onRecyclerViewScroll(RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int scrollState) {
    }

    @Override
    public void onListViewScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int scrollState) {
    }

    @Override
    public void onScrollViewScroll(ScrollView scrollView, int left, int top, int oldl, int oldt, int scrollState) {
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
    }
}
