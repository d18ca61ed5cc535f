/*
 * Callback contract for tabs whose scrolling drives a shared header: three methods report scrolls
 * from a RecyclerView, list view or ScrollView along with the scroll state, and adjustScroll asks
 * a tab to align itself to a given scroll and header height.
 */
package com.it.helthee.parallaxheader;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.ScrollView;

public interface ScrollTabHolder {
    void onRecyclerViewScroll(RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount, int totalItemCount,int scrollState);
    void onListViewScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int scrollState);
    void onScrollViewScroll(ScrollView scrollView, int left, int top, int oldl, int oldt, int scrollState);
    void adjustScroll(int scrollHeight, int headerHeight);
}
