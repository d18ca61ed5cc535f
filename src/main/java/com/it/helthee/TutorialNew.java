/*
 * Shows a swipeable tutorial of full-screen images, with the set of images chosen by the role of
 * the user stored in AppSession. onViewCreated first rewrites the activity's shared header with a
 * menu icon and the tutorial title. initView then picks the drawable ids and hands them to the
 * nested MyAdapter, which creates one TutorialFragment per page with that page's id in its
 * arguments. A CirclePageIndicator is bound to the ViewPager to show the current page.
 */
package com.it.helthee;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.PageIndicator;
import com.it.helthee.view.CirclePageIndicator;
import com.it.helthee.view.ViewDepth;

import java.util.ArrayList;
import java.util.List;

public class TutorialNew extends BaseFragment implements View.OnClickListener {
	View view;
	Context context;
	AppSession appSession;
	private ResideMenu resideMenu;
	ImageView ivOptionHeader, ivBack, iv_cross;
	TextView tvOptionHeader, tvTitleHeader;
	RelativeLayout rl_main;
	/**
	 * Drawable resource ids, one per page; the adapter holds this same list object.
	 */
	private List<Integer> imgList;
	
	private ViewPager mViewPager;
	private MyAdapter mMyAdapter;
	private PageIndicator mIndicator;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.tutorial, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		appSession = new AppSession(context);
		initHeader();
		initView();
	}

	/**
	 * Needs MainActivity as host; clears the menu's ignored views, registers rl_main in their
	 * place, then resets the activity header for this screen.
	 */
	private void initHeader() {
		MainActivity parentActivity = (MainActivity) getActivity();
		resideMenu = parentActivity.getResideMenu();
		resideMenu.clearIgnoredViewList();
		rl_main = (RelativeLayout) parentActivity.findViewById(R.id.rl_main);
		resideMenu.addIgnoredView(rl_main);
		ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
		tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
		tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);
		tvOptionHeader.setVisibility(View.INVISIBLE);
		ivOptionHeader.setImageResource(R.drawable.ic_action_menu);
		ivOptionHeader.setTag(R.drawable.ic_action_menu);
		tvTitleHeader.setText(getResources().getString(R.string.tutorial));
		tvOptionHeader.setOnClickListener(this);
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		tvOptionHeader.setText("");
	}

	void initView() {
		try {
			ivBack = (ImageView) view.findViewById(R.id.iv_back);
			iv_cross = (ImageView) view.findViewById(R.id.iv_cross);
			// The close and back icons start hidden; the back icon still keeps its click listener.
			iv_cross.setVisibility(View.GONE);
			ivBack.setVisibility(View.GONE);
			ivBack.setOnClickListener(this);
			imgList = new ArrayList<Integer>();
			// A trainer whose trainer status and profile status are both CONST.ON gets the seven
			// tutorial_new_app slides. Any other stored user, or no user, gets the nine
			// tutorial_new slides, so a trainer whose profile status is not ON sees nine.
			if (appSession.getUser() != null) {
				// If the stored user has a null result or a null field here, the exception is
				// caught below and the pager is never set up.
				if (appSession.getUser().getResult().getUserType().equals(CONST.PN_TRAINER) 
						&& appSession.getUser().getResult().getTrainerStatus().equals(CONST.ON)
						&& appSession.getUser().getResult().getTrainerProfileStatus().equals(CONST.ON)) {
					imgList.add(R.drawable.tutorial_new_app_01);
					imgList.add(R.drawable.tutorial_new_app_02);
					imgList.add(R.drawable.tutorial_new_app_03);
					imgList.add(R.drawable.tutorial_new_app_04);
					imgList.add(R.drawable.tutorial_new_app_05);
					imgList.add(R.drawable.tutorial_new_app_06);
					imgList.add(R.drawable.tutorial_new_app_07);
				} else {
					imgList.add(R.drawable.tutorial_new_02);
					imgList.add(R.drawable.tutorial_new_03);
					imgList.add(R.drawable.tutorial_new_04);
					imgList.add(R.drawable.tutorial_new_05);
					imgList.add(R.drawable.tutorial_new_06);
					imgList.add(R.drawable.tutorial_new_07);
					imgList.add(R.drawable.tutorial_new_08);
					imgList.add(R.drawable.tutorial_new_09);
					imgList.add(R.drawable.tutorial_new_10);
				}
			} else {
				imgList.add(R.drawable.tutorial_new_02);
				imgList.add(R.drawable.tutorial_new_03);
				imgList.add(R.drawable.tutorial_new_04);
				imgList.add(R.drawable.tutorial_new_05);
				imgList.add(R.drawable.tutorial_new_06);
				imgList.add(R.drawable.tutorial_new_07);
				imgList.add(R.drawable.tutorial_new_08);
				imgList.add(R.drawable.tutorial_new_09);
				imgList.add(R.drawable.tutorial_new_10);
			}

			mViewPager = (ViewPager) view.findViewById(R.id.pager);
			// Passing true reverses the order in which the pager draws its pages, and ViewDepth is
			// applied to each page while swiping.
			mViewPager.setPageTransformer(true, new ViewDepth(0.2f));
			mMyAdapter = new MyAdapter(getChildFragmentManager(), imgList);
			mViewPager.setAdapter(mMyAdapter);
			// The indicator is bound after the adapter is set, and the page listener is attached
			// to the indicator rather than to the pager.
			mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
			mIndicator.setViewPager(mViewPager);
			mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// Only logs the selected position and the slide count.
					Log.i(getClass().getName(), "position : "+ position+ " size : "+ imgList.size());
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int position) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int position) {
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back icon is handled, and it hands off to the activity's own back handling.
		switch (v.getId()) {
		case R.id.iv_back:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Feeds the pager; as a FragmentStatePagerAdapter it creates page fragments on demand and may
	 * destroy those far from the current page, saving their state.
	 */
	class MyAdapter extends FragmentStatePagerAdapter {
		private List<Integer> list; 
		public MyAdapter(FragmentManager fm, List<Integer> list) {
			super(fm);
			this.list = list;
			// An empty list gets a single 0 entry so the pager has one page; because this is the
			// caller's own list object, imgList grows as well.
			if (list.size() == 0)
				list.add(0);
		}

		@Override
		public Fragment getItem(int position) {
			// Each call builds a new TutorialFragment whose arguments carry the page's drawable id
			// under CONST.PN_ID; position runs from 0 to getCount() minus 1.
			Bundle bundle = new Bundle();
			bundle.putInt(CONST.PN_ID, list.get(position));
			Fragment fragment =  new TutorialFragment();
			fragment.setArguments(bundle);
			return fragment;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		
	}
}
