/*
 * Draws a horizontal row of equal dots, one for each adapter page of the attached ViewPager. The
 * dot at currentPage uses the fill colour and every other dot uses the page colour. setViewPager
 * registers this view as the pager's page-change listener and copies the pager's current item;
 * onPageSelected then keeps currentPage in step and redraws. Every pager callback is also passed
 * on to the optional listener set with setOnPageChangeListener. The page count is read from the
 * adapter at each measure and draw, so notifyDataSetChanged only has to ask for a new layout and a
 * redraw.
 */
package com.it.helthee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.it.helthee.R;
import com.it.helthee.util.PageIndicator;

/**
 * One dot per page of a ViewPager, centred in a row; the current page's dot is filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Dot radius in dp, turned into pixels once in the constructor; at density 2 it gives 8 px.
     */
    private static final int RADIUS_DP = 4;

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius in pixels. onDraw puts dot centres four radii apart, which leaves a gap of two radii
     * between neighbouring dots.
     */
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Index of the filled dot, set by setViewPager, setCurrentItem and onPageSelected.
     */
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        pagePaint.setColor(ContextCompat.getColor(context, R.color.circle_indicator_page));
        fillPaint.setColor(ContextCompat.getColor(context, R.color.circle_indicator_fill));
    }

    private int getCount() {
        // Returns zero when there is no pager or no adapter, so measure and draw then produce an
        // empty row.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // Registering here is what lets onPageSelected move the filled dot when the user swipes.
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // A new pager can bring a different page count, so the width must be measured again.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // setViewPager has already copied the pager's current item; this then moves both the pager
        // and the dot to initialPosition.
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        // No count is stored, because getCount reads the adapter on every measure and draw.
        requestLayout();
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        // Set here as well, so the dot moves at once rather than waiting for the pager's
        // onPageSelected.
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // The width is count diameters plus (count - 1) gaps of two radii, plus padding. With 3
        // pages, radius 8 and no padding: 48 + 32 = 80 px. Math.max stops a zero count from giving
        // a negative gap.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius * 2);
        // One diameter plus padding, with one pixel added after the int cast drops any fraction.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius) + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float step = radius * 4;
        // First centre, chosen so the row is centred in the full width; padding is not used here.
        // With width 80, 3 pages and step 32: x = (80 - 64) / 2 = 8, so the centres are 8, 40 and
        // 72.
        float x = (getWidth() - (count - 1) * step) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * step, y, radius, i == currentPage ? fillPaint : pagePaint);
        }
    }
}
