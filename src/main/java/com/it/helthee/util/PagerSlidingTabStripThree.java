/*
 * Builds one TextView per adapter page in setViewPager and listens to the pager to slide an
 * underline beneath them while swiping. Page events update currentPosition and
 * currentPositionOffset, which onDraw interpolates between the current and next tab, and each
 * event is then forwarded to the listener given to setOnPageChangeListener. setViewPager needs the
 * pager to have its adapter already; the colour setters work before or after it.
 */
package com.it.helthee.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Equal-width text tabs for the pages of a ViewPager (the bookings' three tabs), titled with the
 * adapter's page titles and split by dividers. Tapping a tab shows its page; the selected one is
 * underlined in the indicator colour.
 */
public class PagerSlidingTabStripThree extends LinearLayout {

    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int DIVIDER_PADDING_DP = 12;

    private final Paint indicatorPaint = new Paint();
    private final Paint dividerPaint = new Paint();
    private final float density;
    private int textColor = Color.BLACK;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private int currentPosition;
    private float currentPositionOffset;

    public PagerSlidingTabStripThree(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A LinearLayout skips onDraw by default; clearing this flag lets the indicator and
        // dividers be drawn.
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        // Divider lines are one density unit, that is 1 dp, wide.
        dividerPaint.setStrokeWidth(density);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        // Earlier tabs are removed, so a second call rebuilds the row rather than appending to it.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(textColor);
            // A final copy per iteration gives each tab's click listener its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStripThree.this.pager.setCurrentItem(position);
                }
            });
            // onPageSelected fires only on later changes, so the starting selection is set here.
            tab.setSelected(i == pager.getCurrentItem());
            // Width 0 with weight 1 splits the row evenly whatever the title lengths.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        currentPosition = pager.getCurrentItem();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(color);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before setViewPager there is no child at the position and nothing is drawn.
        View tab = getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = getChildAt(currentPosition + 1);
        // With tabs spanning 0–100 and 100–200 and offset 0.3, left = 0 + 0.3 × 100 = 30 and right
        // = 100 + 0.3 × 100 = 130, so the bar moves with the finger.
        if (currentPositionOffset > 0 && next != null) {
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        canvas.drawRect(left, getHeight() - INDICATOR_HEIGHT_DP * density, right, getHeight(), indicatorPaint);
        // A divider sits at the right edge of every tab except the last, inset 12 dp from the top
        // and bottom.
        for (int i = 0; i < getChildCount() - 1; i++) {
            float x = getChildAt(i).getRight();
            canvas.drawLine(x, DIVIDER_PADDING_DP * density, x, getHeight() - DIVIDER_PADDING_DP * density, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            // positionOffset is the fraction, 0 to 1, scrolled from position towards position + 1.
            currentPositionOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == position);
            }
            currentPosition = position;
            // Clearing the offset puts the bar exactly under the selected tab.
            currentPositionOffset = 0;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
