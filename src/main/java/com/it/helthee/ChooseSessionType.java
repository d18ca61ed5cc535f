/*
 * Lets the user pick a training or a yoga session, optionally for a trainer whose details arrive
 * in the fragment arguments. When a trainer id is present, a card with the trainer's name, photo
 * and rating is shown. The two option panels slide in the first time this instance's view is
 * created. A tap records the mode in the static sessionMode and in the argument bundle, then opens
 * TrainingWorkout or YogaWorkout with this fragment as target and request code 9090. A later
 * onActivityResult carrying 9090 and RESULT_OK rebuilds the shared header and re-arms the tap
 * guard.
 */
package com.it.helthee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.it.helthee.dto.AppointmentDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;
import com.it.helthee.view.ImageViewCircular;
import com.squareup.picasso.Picasso;

public class ChooseSessionType extends BaseFragment implements View.OnClickListener {

	Context context;
	private ResideMenu resideMenu;
	ImageView ivOptionHeader;
	TextView tvTitleHeader, tvOptionHeader;
	LinearLayout llMainActivity;
	LinearLayout llTraining, llYoga;
	private TextView tvOr;
	Bundle bundle;
	Fragment fragment;
	/**
	 * Static, so the last chosen mode is shared by all instances and stays set after this fragment
	 * is gone.
	 */
	public static String sessionMode = "";
	String trainerId = "";
	
	/**
	 * Receives the trainer id in setInformationView.
	 */
	AppointmentDTO appointment=new AppointmentDTO();
	
	Animation animation, animation1, animation2;
	
	String trainerName = "";
	String trainerImage;
	String trainerAvgRating = "";
	String trainerGender = "";

	LinearLayout ll_info;
	ImageViewCircular iv_profile_img;
	TextView tv_name;
	RatingBar ratingBar1;
	
	AppSession appSession;
	Utilities utilities;
	/**
	 * Being an instance field, this lets the slide-in run only on the first view creation. A view
	 * rebuilt later from the back stack appears without animation.
	 */
	boolean isAnimation = true;
	/**
	 * Toggles on each tap; a tap made while it is true only clears it. If no result clears it
	 * after returning, the first tap does nothing and the second one navigates.
	 */
	boolean isAlreadyClick = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The bundle is kept and later reused as the child's arguments. Missing keys leave the
		// defaults: "" for most fields and null for trainerImage.
		bundle = getArguments();
		if (bundle != null) {
			if(bundle.containsKey(CONST.PN_TRAINER_ID)) {
				trainerId = bundle.getString(CONST.PN_TRAINER_ID);
			} 
			if(bundle.containsKey(CONST.PN_TRAINER_IMAGE))
				trainerImage = bundle.getString(CONST.PN_TRAINER_IMAGE);
			if(bundle.containsKey(CONST.PN_TRAINER_NAME))
				trainerName= bundle.getString(CONST.PN_TRAINER_NAME);
			if(bundle.containsKey(CONST.PN_TRAINER_RATING))
				trainerAvgRating= bundle.getString(CONST.PN_TRAINER_RATING);
			if(bundle.containsKey(CONST.PN_GENDER))
				trainerGender= bundle.getString(CONST.PN_GENDER);
		} 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.session_type, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		context = getActivity();
		appSession = new AppSession(getActivity());
		utilities = Utilities.getInstance(getActivity());

		initHeader();
		
		initLayout(view);
		
		setInformationView();
		
		if (isAnimation) {
			animation = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_from_below_to_top_1);
			llYoga.startAnimation(animation);

			animation1 = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_from_top_to_below);
			llTraining.startAnimation(animation1);

			animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);

			animation1.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			isAnimation = false;
		}
	}

	/**
	 * Hides the trainer card when no trainer id was passed.
	 */
	private void setInformationView(){
		if(TextUtils.isEmpty(trainerId))
			ll_info.setVisibility(View.GONE);
		else{
			appointment.setTrainerId(trainerId);

			ll_info.setVisibility(View.VISIBLE);

			tv_name.setText(Utilities.getFirstUpperCase(trainerName));
			try {
				if (!TextUtils.isEmpty(trainerImage)) {
					// The image URL is the session's user-image base followed by the file name.
					// Both images are resized to 110x110.
					Picasso.with(getActivity())
							.load((trainerImage != null && !trainerImage.equals("")) ? appSession.getUrls().getResult().getUserImage()+ trainerImage : "")
							.placeholder(R.drawable.icon_user)
							.resize(110, 110).into(iv_profile_img);
				} else {
					Picasso.with(getActivity()).load(R.drawable.icon_user)
							.placeholder(R.drawable.icon_user)
							.resize(110, 110).into(iv_profile_img);
				}
				// Resets the rating to 0 first, so an unparsable value such as "n/a" leaves 0
				// stars while "4.5" shows 4.5.
				ratingBar1.setRating(0);
				try{
					if(!TextUtils.isEmpty(trainerAvgRating))
						ratingBar1.setRating(Float.parseFloat(trainerAvgRating));
				}catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Repeats the header setup used by other screens, with the appointment title.
	 */
	private void initHeader() {
		 MainActivity parentActivity = (MainActivity) getActivity();
		 resideMenu = parentActivity.getResideMenu();
		 resideMenu.clearIgnoredViewList();
		 llMainActivity = (LinearLayout) parentActivity
		 .findViewById(R.id.ll_main_activity);
		 resideMenu.addIgnoredView(llMainActivity);
		 ivOptionHeader = (ImageView) parentActivity
		 .findViewById(R.id.iv_option_header);
		 tvTitleHeader = (TextView) parentActivity
		 .findViewById(R.id.tv_title_header);
		 tvOptionHeader = (TextView) parentActivity
		 .findViewById(R.id.tv_option_header);
		 tvOptionHeader.setVisibility(View.INVISIBLE);
		 ivOptionHeader.setImageResource(R.drawable.ic_action_back);
		 ivOptionHeader.setTag(R.drawable.ic_action_back);
		 tvTitleHeader.setText(getResources().getString(R.string.book_an_appointment));
		 tvOptionHeader.setText("");
		 tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		 tvOptionHeader.setOnClickListener(this);
		 
	}
	
	private void initLayout(View v) {
		llTraining = (LinearLayout) v.findViewById(R.id.ll_training);
		llYoga = (LinearLayout) v.findViewById(R.id.ll_yoga);
		llTraining.setOnClickListener(this);
		llYoga.setOnClickListener(this);
		
		ll_info = (LinearLayout) v.findViewById(R.id.ll_info);
		iv_profile_img = (ImageViewCircular) v.findViewById(R.id.iv_profile_img);
		tv_name = (TextView) v.findViewById(R.id.tv_name);
		ratingBar1 = (RatingBar) v.findViewById(R.id.ratingBar1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_training:
			if (isAlreadyClick) {
				isAlreadyClick = false;
			} else {
				isAlreadyClick = true;
				sessionMode = CONST.SESSION_MODE_TRAINING;
				// Without arguments there is no bundle yet. The child receives this same bundle,
				// so it gets the trainer fields plus the chosen mode.
				if (bundle == null) {
					bundle = new Bundle();
				}
				bundle.putString(CONST.PN_SESSION_MODE,
						CONST.SESSION_MODE_TRAINING);
				fragment = new TrainingWorkout();
				// 9090 is the request code that onActivityResult checks before rebuilding the
				// header.
				fragment.setTargetFragment(this, 9090);
				fragment.setArguments(bundle);
				changeFragmentWithTransaction(fragment, "TrainingWorkout");
			}
			break;
		case R.id.ll_yoga:
			if (isAlreadyClick) {
				isAlreadyClick = false;
			} else {
				isAlreadyClick = true;
				sessionMode = CONST.SESSION_MODE_YOGA;
				if (bundle == null) {
					bundle = new Bundle();
				}
				bundle.putString(CONST.PN_SESSION_MODE,
						CONST.SESSION_MODE_YOGA);
				fragment = new YogaWorkout();
				fragment.setTargetFragment(this, 9090);
				fragment.setArguments(bundle);
				changeFragmentWithTransaction(fragment, "YogaWorkout");
			}
			break;

		}
	};

	/**
	 * After super, this sends RESULT_OK with an empty intent to its own target, if one was set
	 * with a non-zero code, so the screen that opened it can react.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(getClass().getName(), "getTargetFragment() : "+getTargetFragment());
		Log.i(getClass().getName(), "getTargetRequestCode() : "+getTargetRequestCode());
		if (getTargetFragment() != null && getTargetRequestCode() != 0) {
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The guard is cleared whatever the codes, so the next tap navigates.
		isAlreadyClick = false;
		Log.i(getClass().getName(), "onActivityResult requestCode : "+requestCode);
		Log.i(getClass().getName(), "onActivityResult resultCode : "+resultCode);
		// The header is rebuilt only for 9090 with RESULT_OK, since the child screen changes the
		// same shared header views.
		if (requestCode == 9090 && resultCode == Activity.RESULT_OK) {
			initHeader();
		}
	}
}
