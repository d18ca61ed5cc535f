/*
 * A horizontal scroller holding one TabStrip with one tab view for each page of the attached
 * ViewPager. Each tab is inflated from the layout given to setCustomTabView and titled with the
 * adapter's getPageTitle. After setup, a single internal page-change listener does the work:
 * scrolling slides the strip's underline between tabs and scrolls the row, selecting a page marks
 * only its tab selected, and every callback is passed on to the listener set with
 * setOnPageChangeListener. setCustomTabView and setDistributeEvenly only affect tabs built by a
 * later setViewPager. The strip reads its colorizer on every draw.
 */
package com.it.helthee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled with the adapter's page titles. Tapping a
 * tab shows its page; the selected tab is marked selected and underlined in the colorizer's
 * colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Underline thickness in dp; TabStrip turns it into pixels using the display density.
     */
    private static final int INDICATOR_HEIGHT_DP = 3;

    private final TabStrip tabStrip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    /**
     * When true, each tab gets zero width and weight 1, so all tabs share the strip's width
     * equally.
     */
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    /**
     * A single instance kept for the layout's life, so setViewPager can remove it before adding it
     * and a pager set twice is not listened to twice.
     */
    private final ViewPager.OnPageChangeListener pageListener = new InternalViewPagerListener();

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the scroller's width, which the even-distribution
        // weights need in order to have room to share.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.colorizer = tabColorizer;
        // Redraws the strip now, because the underline colour is only read in its onDraw.
        tabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /** Page changes are passed on to this listener as well. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    /**
     * Each tab is inflated from layoutResId; textViewId is its title TextView, or 0 when the
     * layout's root is that TextView.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first so a repeated setViewPager does not append a second set.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        viewPager.removeOnPageChangeListener(pageListener);
        viewPager.addOnPageChangeListener(pageListener);
        populateTabStrip();
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            // With textViewId 0 the inflated root itself is cast to TextView.
            TextView tabTitleView = (TextView) (tabViewTextViewId == 0 ? tabView : tabView.findViewById(tabViewTextViewId));
            tabTitleView.setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                // The tab was inflated with tabStrip as its root and not attached, so its layout
                // params are LinearLayout params built by the strip.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            // Final copy of the loop index for the click listener to capture.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Sets the starting selected state, because onPageSelected only reports later changes.
            tabView.setSelected(i == viewPager.getCurrentItem());
            tabStrip.addView(tabView);
        }
        // Puts the underline under the current tab, with no offset, before any scroll happens.
        tabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // positionOffset runs from 0 to 1 as the pager moves from position toward position +
            // 1.
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            // getChildAt returns null for an index that has no tab, and the scroll is then
            // skipped.
            View tab = tabStrip.getChildAt(position);
            if (tab != null) {
                // The row's left edge follows the tab being left, shifted by the same share of its
                // width. A tab at left 200 px and 100 px wide at offset 0.5 gives scrollTo(250);
                // HorizontalScrollView keeps the value inside its scroll range.
                scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
            }
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                // Exactly the tab at position ends up selected; all others are cleared.
                tabStrip.getChildAt(i).setSelected(i == position);
            }
            // A zero offset snaps the underline fully under the selected tab.
            tabStrip.onViewPagerPageChanged(position, 0);
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The tabs' row; it draws the indicator under the selected tab, moving with the page scroll.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();
        private final int indicatorHeight;
        TabColorizer colorizer;
        /**
         * Tab the underline starts from.
         */
        private int selectedPosition;
        /**
         * Fraction from 0 to 1 of the way toward the next tab.
         */
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this call the underline would never be
            // drawn.
            setWillNotDraw(false);
            // The int cast truncates: 3 dp at density 1.5 is 4.5, which becomes 4 px.
            indicatorHeight = (int) (INDICATOR_HEIGHT_DP * getResources().getDisplayMetrics().density);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View tab = getChildAt(selectedPosition);
            // With no tab at that index, for example an empty adapter, nothing is drawn.
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(selectedPosition + 1);
            if (selectionOffset > 0 && next != null) {
                // Both edges move linearly toward the next tab's edges. If left is 0, the next
                // tab's left is 100 and the offset is 0.25, the new left is 25.
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            paint.setColor(colorizer.getIndicatorColor(selectedPosition));
            // A bar indicatorHeight tall along the bottom edge of the strip.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
        }
    }
}
