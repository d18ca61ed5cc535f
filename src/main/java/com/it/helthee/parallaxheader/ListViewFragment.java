package com.it.helthee.parallaxheader;

import android.widget.ListView;

/**
 * A pager page whose content is a ListView with a header-high placeholder as its first row.
 */
public class ListViewFragment extends ScrollTabHolderFragment {

    protected ListView mListView;

    /**
     * Puts the first real row right under the header's visible part (scrollHeight from the top).
     * With the header fully pushed up, a list already scrolled past the placeholder stays as it is.
     */
    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
        if (mListView == null || (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1)) {
            return;
        }
        mListView.setSelectionFromTop(1, scrollHeight);
    }
}
