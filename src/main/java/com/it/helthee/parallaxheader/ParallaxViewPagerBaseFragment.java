/*
 * Base fragment for a view pager under a shared parallax header, holding the pager, its adapter,
 * the header view and the header height bounds that subclasses fill in.
 */
package com.it.helthee.parallaxheader;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.it.helthee.BaseFragment;

public abstract class ParallaxViewPagerBaseFragment extends BaseFragment {

    protected static final String HEADER_TRANSLATION_Y = "header_translation_y";
    protected static final String IMAGE_TRANSLATION_Y = "image_translation_y";

    protected ViewPager mViewPager;
    protected ParallaxFragmentPagerAdapter mAdapter;
    protected View mHeader;

    protected int mMinHeaderTranslation;
    protected int mHeaderHeight;
    protected int mMinHeaderHeight;

    /**
     * Builds a new listener from the current field values, so mViewPager, mAdapter and mHeader
     * must be assigned before this is called.
     */
    protected ParallaxViewPagerChangeListener getViewPagerChangeListener() {
        return new ParallaxViewPagerChangeListener(mViewPager, mAdapter, mHeader);
    }

}
