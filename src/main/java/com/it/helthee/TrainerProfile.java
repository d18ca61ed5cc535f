/*
 * Shows a trainer's profile on a parallax-header screen inside MainActivity, with two swipeable
 * tabs: profile details and reviews. On view creation it reads the trainer id, screen type and
 * hide flag from the fragment arguments. It then hands MainActivity the header, top image and
 * pager views it scrolls together. The first time, it loads the profile with an AsyncTask; later
 * view recreations reuse the stored TrainerDTO instead. A successful load keeps the DTO, builds
 * the tab adapter and fills in name, gender, rating and photo, while the book button opens
 * BookAnAppointment with this fragment as its target.
 */
package com.it.helthee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.it.helthee.adapter.ReviewAdapter;
import com.it.helthee.dao.TrainerDAO;
import com.it.helthee.dto.TabItemDTO;
import com.it.helthee.dto.TrainerDTO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.parallaxheader.ParallaxFragmentPagerAdapter;
import com.it.helthee.parallaxheader.ParallaxViewPagerBaseFragment;
import com.it.helthee.parallaxheader.ScrollTabHolderFragment;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;
import com.it.helthee.view.SlidingTabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TrainerProfile extends ParallaxViewPagerBaseFragment implements View.OnClickListener {

	ListView mListView;
	Context context;
	View view;

	Fragment fragment;
	int pageNo = 1;
	int pageSize = 10;
	// LoadMore
	boolean bLoadMore = false;
	public ReviewAdapter adapter;

	LinearLayout llMainActivity;
	public SlidingTabLayout slidingTabLayout;
	MainActivity mainActivity;
	// Animation
	Animation animation1, animation2, animation3, animation4;

	ImageView ivOptionHeader;
	TextView tvTitleHeader, tvOptionHeader;
	AppSession appSession;
	/**
	 * Stays "" when the PN_TRAINER_ID argument is absent, and is sent as-is to the profile
	 * request.
	 */
	String trainerId = "";
	/**
	 * Filled only when the session is logged in and holds a user result; otherwise "" is passed to
	 * the profile DAO call.
	 */
	String userId = "";

	Bundle bundle;

	Utilities utilities;

	TaskForTrainerProfile taskForTrainerProfile;
	TaskForAddFavourite taskForAddFavourite;
	private ResideMenu resideMenu;

	LinearLayout llProfile, llCertifications;

	RelativeLayout rlList;
	LinearLayout llLoader;

	String type = "";
	/**
	 * Favourite flag taken from the loaded profile, then flipped between CONST.YES and CONST.NO
	 * after a successful add-favourite response.
	 */
	String status = "";
	/**
	 * Holds the PN_STATUS argument; setView compares it with CONST.HIDE to decide whether booking
	 * is offered.
	 */
	String strHide = "";

	TextView tvReview, tvProfile, tvAboutYou;

	LinearLayout ll_loading;
	Button btn_retry;
	ProgressBar pb_loading;
	TextView tv_message;
	/**
	 * True until the first fetch starts, so a recreated view (for example after returning from the
	 * back stack) shows trainerDTO instead of requesting it again.
	 */
	boolean isLoading = true;
	/**
	 * Last successful profile, null until then; setValues ignores null, so a recreated view before
	 * any success shows no data.
	 */
	TrainerDTO trainerDTO = null;
	// new UI
	View rlParallaxImage;
	ImageView ivImage, ivImageBg;
	TextView tvName, tvGender, tvBookWorkout;
	RatingBar rbRating;

	// list of users
	ArrayList<UserDTO> list = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept as a field because onClick passes the same arguments on to BookAnAppointment.
		bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey(CONST.PN_TRAINER_ID)) {
				trainerId = bundle.getString(CONST.PN_TRAINER_ID);
			}
			if (bundle.containsKey(CONST.PN_TYPE)) {
				type = bundle.getString(CONST.PN_TYPE);
			}
			if (bundle.containsKey(CONST.PN_STATUS)) {
				strHide = bundle.getString(CONST.PN_STATUS);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.trainer_profile, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		appSession = new AppSession(context);
		// The cast assumes the host activity is MainActivity; any other host throws
		// ClassCastException here.
		mainActivity = (MainActivity) getActivity();
		if (appSession.isLogin() && appSession.getUser() != null
				&& appSession.getUser().getResult() != null) {
			userId = appSession.getUser().getResult().getId();
		}
		utilities = Utilities.getInstance(context);
		// Order matters: initView finds the views that startAnimation, setValues and setView use,
		// and it registers the pager and header with MainActivity before the adapter is built.
		initHeader();
		initView();

		initValues();
		startAnimation();
		if (isLoading) {
			isLoading = false;
			callTask();
		} else {
			setValues(trainerDTO);
		}
		setView();

		// Restores the offsets written in onSaveInstanceState so the parallax image and header
		// keep their scrolled position after recreation; a missing key reads as 0.
		if (savedInstanceState != null) {
			rlParallaxImage.setTranslationY(savedInstanceState
					.getFloat("image_translation_y"));
			mHeader.setTranslationY(savedInstanceState
					.getFloat("header_translation_y"));
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putFloat("image_translation_y",
				rlParallaxImage.getTranslationY());
		outState.putFloat("header_translation_y", mHeader.getTranslationY());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Starting header animation
	 */
	void startAnimation() {
		animation1 = AnimationUtils.loadAnimation(context,
				R.anim.slide_in_right1);
		animation2 = AnimationUtils.loadAnimation(context,
				R.anim.slide_in_right2);
		animation3 = AnimationUtils.loadAnimation(context,
				R.anim.slide_in_right3);
		animation4 = AnimationUtils.loadAnimation(context,
				R.anim.slide_in_right4);

		// animation3 is shared by the rating bar and the gender text, so both slide in together.
		ivImage.startAnimation(animation1);
		tvName.startAnimation(animation2);
		rbRating.startAnimation(animation3);
		tvGender.startAnimation(animation3);
	}

	/**
	 * Initialize header
	 */
	private void initHeader() {
		MainActivity parentActivity = (MainActivity) getActivity();
		if (parentActivity != null) {
			resideMenu = parentActivity.getResideMenu();
			if (resideMenu != null) {

				resideMenu = parentActivity.getResideMenu();
				resideMenu.clearIgnoredViewList();
				llMainActivity = (LinearLayout) parentActivity
						.findViewById(R.id.ll_main_activity);
				// Views on the ignored list don't trigger the reside menu's swipe gesture, so
				// swiping inside this content won't open the menu.
				resideMenu.addIgnoredView(llMainActivity);
				ivOptionHeader = (ImageView) parentActivity
						.findViewById(R.id.iv_option_header);
				tvTitleHeader = (TextView) parentActivity
						.findViewById(R.id.tv_title_header);

				tvOptionHeader = (TextView) parentActivity
						.findViewById(R.id.tv_option_header);
				tvOptionHeader.setVisibility(View.INVISIBLE);

				// Set drawables

				ivOptionHeader.setImageResource(R.drawable.ic_action_back);
				// The tag records which drawable resource is shown, since an ImageView cannot
				// report its resource id afterwards.
				ivOptionHeader.setTag(R.drawable.ic_action_back);

				tvTitleHeader
						.setText(getResources().getString(R.string.trainer_profile));

				tvOptionHeader.setText("");
				tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						0);

			}
		}

	}

	/**
	 * Initial values to set parallax header
	 */

	protected void initValues() {
		int tabHeight = getResources().getDimensionPixelSize(
				R.dimen.tab_height);

		mMinHeaderHeight = getResources().getDimensionPixelSize(
				R.dimen.parallax_header_height_min_2);
		mHeaderHeight = getResources().getDimensionPixelSize(
				R.dimen.parallax_header_height_2);

		mainActivity.setHeaderHeight(mHeaderHeight);
		// For example, with a 200px minimum header and a 48px tab strip, the translation limit is
		// -200 + 48 = -152px.
		mMinHeaderTranslation = -mMinHeaderHeight + tabHeight;
		mainActivity.setMinHeaderTranslation(mMinHeaderTranslation);

	}

	private void initView() {

		ivImageBg = (ImageView) view.findViewById(R.id.iv_image_bg);
		ivImage = (ImageView) view.findViewById(R.id.iv_image);
		tvName = (TextView) view.findViewById(R.id.tv_name);
		tvGender = (TextView) view.findViewById(R.id.tv_gender);
		tvBookWorkout = (TextView) view.findViewById(R.id.tv_book_a_workout);
		tvBookWorkout.setOnClickListener(this);

		rbRating = (RatingBar) view.findViewById(R.id.rb_rating);

		tv_message = (TextView) view.findViewById(R.id.tv_message);
		btn_retry = (Button) view.findViewById(R.id.btn_retry);
		ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
		pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
		// Retry reruns callTask, which cancels any still-running fetch before starting a new one.
		btn_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callTask();
			}
		});

		rlParallaxImage = view.findViewById(R.id.rl_parallax_image);
		// MainActivity keeps references to the top image, pager and header so its scroll handling
		// can move them.
		mainActivity.setVTopImage(rlParallaxImage);

		// Initializing ViewPager
		mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
		mainActivity.setViewPager(mViewPager);

		// Initializing Tabs
		slidingTabLayout = (SlidingTabLayout) view
				.findViewById(R.id.sliding_tabs);

		mHeader = view.findViewById(R.id.ll_parallax_header);
		mainActivity.setVHeader(mHeader);
	}

	protected void setupAdapter() {
		mAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(),
				getTabs());
		mViewPager.setAdapter(mAdapter);
		// The limit equals the tab count (2), so both tab fragments stay alive and neither is
		// rebuilt while swiping.
		mViewPager.setOffscreenPageLimit(getTabs().size());

		slidingTabLayout.setCustomTabView(R.layout.custom_tab_white, 0);
		slidingTabLayout.setDistributeEvenly(true);
		slidingTabLayout.setViewPager(mViewPager);
		slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				return ContextCompat.getColor(context, R.color.black);
			}
		});
		// The page-change listener comes from the parallax base fragment and is attached before
		// the pager is bound again.
		slidingTabLayout.setOnPageChangeListener(getViewPagerChangeListener());
		slidingTabLayout.setViewPager(mViewPager);

	}

	private void setView() {
		// The strHide check below runs afterwards and always sets visibility, so the final state
		// is GONE for CONST.HIDE and VISIBLE for anything else.
		if (!TextUtils.isEmpty(type)) {
			if (type.equals(getResources().getString(R.string.near_by_trainer))) {
				tvBookWorkout.setVisibility(View.VISIBLE);
			} else if (type.equals(getResources().getString(
					R.string.view_applicants))) {
				tvBookWorkout.setVisibility(View.INVISIBLE);
			}
		}

		if (strHide.equals(CONST.HIDE)) {
			tvBookWorkout.setVisibility(View.GONE);
		} else {
			tvBookWorkout.setVisibility(View.VISIBLE);
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_book_a_workout:
			fragment = new BookAnAppointment();
			fragment.setArguments(bundle);
			// Request code 9090 must match the check in onActivityResult for the header to be
			// restored.
			fragment.setTargetFragment(this, 9090);
			changeFragmentWithTransaction(fragment, "BookAnAppointment");
			break;
		default:
			break;
		}
	}

	/**
	 * Builds tab fragments on demand from the stored trainerDTO, so it is created only in
	 * setValues, after that field is set.
	 */
	private class MyFragmentPagerAdapter extends ParallaxFragmentPagerAdapter {

		ArrayList<TabItemDTO> tabItems = new ArrayList<>();

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<TabItemDTO> tabItems) {
			super(fm, tabItems.size());
			this.tabItems = tabItems;
		}

		@Override
		public int getCount() {
			return tabItems.size();
		}

		@Override
		public Fragment getItem(int position) {
			Bundle bundle = new Bundle();

			ScrollTabHolderFragment fragment = new ScrollTabHolderFragment();
			// Positions other than 0 and 1 keep the plain ScrollTabHolderFragment created above.
			if (position == 0) {
				// The profile tab receives the whole DTO serialised to JSON with Gson; without a
				// DTO its bundle is empty.
				if (trainerDTO != null) {
					Gson gson = new Gson();
					String jsonData = gson.toJson(trainerDTO);
					bundle.putString(CONST.PN_JSON_DATA, jsonData);
				}

				fragment = (ScrollTabHolderFragment) ProfileTrainer
						.newInstance(position, bundle);
			} else if (position == 1) {
				if (trainerDTO != null) {
					// The trainer id is handed to the review tab only once a profile has loaded.
					bundle.putString(CONST.PN_TRAINER_ID, trainerId);
				}
				fragment = (ScrollTabHolderFragment) ReviewList.newInstance(
						position, bundle);
			}

			// Each tab reports its scrolling to MainActivity, which moves the shared header and
			// image.
			fragment.setScrollTabHolder((MainActivity) getActivity());
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabItems.get(position).getName();
		}

	}

	/**
	 * Returns the profile tab at position 0 and the review tab at position 1; getItem relies on
	 * this order.
	 */
	ArrayList<TabItemDTO> getTabs() {
		ArrayList<TabItemDTO> tabItems = new ArrayList<>();
		TabItemDTO tabItem = new TabItemDTO();
		tabItem.setId(getResources().getString(R.string.profile));
		tabItem.setName(getResources().getString(R.string.profile));
		tabItems.add(tabItem);

		tabItem = new TabItemDTO();
		tabItem.setId(getResources().getString(R.string.review));
		tabItem.setName(getResources().getString(R.string.review));
		tabItems.add(tabItem);
		return tabItems;

	}

	/**
	 * Loading trainer profile
	 */
	private void callTask() {
		if (isNetworkAvailable()) {
			// Cancelling the previous task keeps two responses from both updating the screen.
			if (taskForTrainerProfile != null
					&& !taskForTrainerProfile.isCancelled())
				taskForTrainerProfile.cancel(true);
			taskForTrainerProfile = new TaskForTrainerProfile();

			// params[0] is the full endpoint URL and params[1] the trainer id; userId is read from
			// the field in the background thread.
			taskForTrainerProfile.execute(appSession.getUrls().getResult()
					.getBaseurl()
					+ CONST.METHOD_TRAINER_PROFILE, trainerId);
		} else {
			loadingError(getResources().getString(R.string.network_error));
		}
	}

	private void showLoading() {
		ll_loading.setVisibility(View.VISIBLE);
		btn_retry.setVisibility(View.GONE);
		pb_loading.setVisibility(View.VISIBLE);
		tv_message.setVisibility(View.GONE);
	}

	private void loadingError(String msg) {
		tv_message.setText(msg);
		ll_loading.setVisibility(View.VISIBLE);
		btn_retry.setVisibility(View.VISIBLE);
		pb_loading.setVisibility(View.GONE);
		tv_message.setVisibility(View.VISIBLE);
	}

	private void recordNotFound(String msg) {
		tv_message.setText(msg);
		ll_loading.setVisibility(View.VISIBLE);
		btn_retry.setVisibility(View.GONE);
		pb_loading.setVisibility(View.GONE);
		tv_message.setVisibility(View.VISIBLE);
	}

	private void loadingSuccess() {
		ll_loading.setVisibility(View.GONE);
	}

	class TaskForTrainerProfile extends AsyncTask<String, Void, TrainerDTO> {

		@Override
		protected void onPreExecute() {
			showLoading();

		}

		@Override
		protected TrainerDTO doInBackground(String... params) {
			// Created up front so the catch block can mark failure on it; if the DAO returns null,
			// onPostExecute gets null and shows a server error.
			TrainerDTO result = new TrainerDTO();
			try {
				result = new TrainerDAO().trainerProfile(params[0], params[1],
						userId);
			} catch (Exception e) {
				e.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(TrainerDTO result) {
			try {
				// Outcomes: null shows a server error with retry; SUCCESS_0 shows the message
				// without retry; SHOW_ERROR shows it with retry; SUCCESS_1 fills the screen; any
				// other code shows it with retry.
				if (result == null) {
					loadingError(getResources().getString(
							R.string.server_error));
				} else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
					recordNotFound(result.getMsg());
				} else if (result.getSuccess().equals(CONST.SHOW_ERROR)) {
					loadingError(result.getMsg());

				} else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
					loadingSuccess();
					setValues(result);

				} else {
					loadingError(CONST.SUCCESS_UNKNOWN + " : "
							+ result.getSuccess());
				}
				cancel(true);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// If this fragment was opened for a result with a non-zero request code, its caller gets
		// RESULT_OK with an empty Intent when it is destroyed.
		if (getTargetFragment() != null && getTargetRequestCode() != 0) {
			getTargetFragment().onActivityResult(getTargetRequestCode(),
					Activity.RESULT_OK, new Intent());
		}

		if (taskForTrainerProfile != null
				&& !taskForTrainerProfile.isCancelled())
			taskForTrainerProfile.cancel(true);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(getClass().getName(), "onActivityResult requestCode : "
				+ requestCode);
		Log.i(getClass().getName(), "onActivityResult resultCode : "
				+ resultCode);
		// Only request 9090 with RESULT_OK, coming back from booking, reapplies this screen's
		// title and back icon in the shared activity header.
		if (requestCode == 9090 && resultCode == Activity.RESULT_OK) {
			initHeader();
		}
	}

	/**
	 * Called when successfully get record
	 * 
	 * @param dto
	 */
	void setValues(TrainerDTO dto) {
		try {
			if (dto != null) {

				// Stored before setupAdapter so getItem can serialise it for the profile tab.
				trainerDTO = dto;
				setupAdapter();
				tvName.setText(dto.getResult().getName());
				// Any gender other than female, including null, shows the male label and icon.
				if (dto.getResult().getGender() != null
						&& dto.getResult().getGender()
								.equalsIgnoreCase(CONST.FEMALE)) {
					tvGender.setText(getResources().getString(R.string.female));
					tvGender.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.female_icon, 0, 0, 0);
				} else {
					tvGender.setText(getResources().getString(R.string.male));
					tvGender.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.male_icon, 0, 0, 0);
				}
				status = dto.getResult().getFavourite();
				setFavorites();

				// The rating is set only for a non-empty value other than "0" or "null"; "4.5"
				// gives 4.5 stars. A non-numeric value throws NumberFormatException into the catch
				// below, and the photo is then not loaded.
				if (dto.getResult().getAverageRating() != null
						&& !dto.getResult().getAverageRating().equals("")
						&& !dto.getResult().getAverageRating().equals("0")
						&& !dto.getResult().getAverageRating()
								.equalsIgnoreCase("null")) {
					rbRating.setRating(Float.parseFloat(dto.getResult()
							.getAverageRating()));
				}

				// Measuring with unspecified specs gives the view's requested size before layout,
				// which Picasso then uses to resize the photo.
				ivImage.measure(0, 0);
				Picasso.with(context)
				.load(appSession.getUrls().getResult().getUserImage() + dto.getResult().getUserImage())
				.error(R.drawable.icon_user)
				.placeholder(R.drawable.icon_user)
				.resize(ivImage.getMeasuredWidth(), ivImage.getMeasuredHeight())
				.into(ivImage);

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void setFavorites() {
		Log.i("setFavorites ", "setFavorites " + status);
	}

	/**
	 * Sends the four string params to TrainerDAO.addFavourite behind a modal progress dialog and
	 * flips the local favourite status on success.
	 */
	class TaskForAddFavourite extends AsyncTask<String, Void, UserDTO> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {

			// Dismisses a dialog still showing from an earlier run of this same task instance.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			// Back can close the dialog, but touches outside it cannot; closing it does not stop
			// the task.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

		}

		@Override
		protected UserDTO doInBackground(String... params) {
			// Pre-created so the catch can mark it SUCCESS_0 and attach the exception message for
			// the dialog shown in onPostExecute.
			UserDTO result = new UserDTO();
			try {
				result = new TrainerDAO().addFavourite(params[0], params[1],
						params[2], params[3]);
			} catch (Exception e) {
				e.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				// Each failure outcome shows a dialog; only SUCCESS_1 changes the favourite
				// status.
				if (result == null) {
					utilities.dialogOK(context,
							getResources().getString(R.string.server_error),
							false);
				} else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
					utilities.dialogOK(context, result.getMsg(), false);
				} else if (result.getSuccess().equals(CONST.SHOW_ERROR)) {
					utilities.dialogOK(context, result.getMsg(), false);
				} else if (result.getSuccess().equals(CONST.SUCCESS_1)) {

					// toggle status
					if (!TextUtils.isEmpty(status)
							&& status.equalsIgnoreCase(CONST.YES)) {
						status = CONST.NO;
					} else {
						status = CONST.YES;
					}
					setFavorites();

				} else {
					utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : "
							+ result.getSuccess(), false);
				}
				cancel(true);

			} catch (Exception e) {
				e.printStackTrace();
			}

			cancel(true);
		}
	}
}
