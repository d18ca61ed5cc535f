/*
 * Shows the entry screen for booking a session, with an optional card for the trainer whose
 * details arrive in the fragment arguments. onCreate copies those arguments into fields.
 * onViewCreated sets up the shared MainActivity header, binds the card and plays the option
 * animations for the first view of this instance. Tapping single, pair or group records the type
 * in the static sessionType and in the same arguments bundle, then opens ChooseSessionType with
 * this fragment as its target. onActivityResult re-arms the tap guard and rebuilds the header, and
 * onDestroy passes RESULT_OK on to whatever target fragment this one was given.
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

/**
 * Each click handler and onActivityResult share isAlreadyClick. The bundle from getArguments() is
 * reused as the next screen's arguments, so trainer keys travel on with the chosen session type.
 */
public class BookAnAppointment extends BaseFragment implements View.OnClickListener{

	private ResideMenu resideMenu;
	AppSession appSession;
	ImageViewCircular iv_profile_img;
	TextView tv_name;
	RatingBar ratingBar1;
	LinearLayout ll_info;
	
	LinearLayout llSingle,llPair,llGroup;
	
	Bundle bundle;
	
	Context context;
	/**
	 * Empty strings mean "no value". An empty trainerId switches the screen into its menu mode
	 * with no trainer card.
	 */
	String trainerId="",trainerName="",trainerImage,trainerAvgRating="",trainerGender="";
	/**
	 * The flag lives on the fragment, not the view. When the view is rebuilt from the back stack,
	 * the slide-in animations are not played again.
	 */
	boolean isAnimation=true;
	
	LinearLayout llMainActivity;
	ImageView ivOptionHeader;
	TextView tvTitleHeader,tvOptionHeader;
	private TextView tvOr;
	AppointmentDTO appointment=new AppointmentDTO();
	/**
	 * This is static, so the last chosen type stays visible to any class until another option is
	 * tapped.
	 */
	public static String sessionType="";
	
	/**
	 * This guards against opening ChooseSessionType twice. A tap while it is set only clears it,
	 * and onActivityResult also clears it.
	 */
	boolean isAlreadyClick=false;
	Fragment fragment;
	
	Utilities utilities;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		bundle=getArguments();
		// Drops any friend selection left in the session when a booking starts (not when the view
		// is built again on coming back from AddFriend, which replaces the booking screens).
		new AppSession(getActivity()).setAddFriend(null);
		
		if (bundle!=null) {
			if (bundle.containsKey(CONST.PN_TRAINER_ID)) {
				trainerId=bundle.getString(CONST.PN_TRAINER_ID);
			}
			if (bundle.containsKey(CONST.PN_TRAINER_IMAGE)) {
				trainerImage=bundle.getString(CONST.PN_TRAINER_IMAGE);
			}
			if (bundle.containsKey(CONST.PN_TRAINER_NAME)) {
				trainerName=bundle.getString(CONST.PN_TRAINER_NAME);
			}
			if (bundle.containsKey(CONST.PN_TRAINER_RATING)) {
				trainerAvgRating=bundle.getString(CONST.PN_TRAINER_RATING);
			}
			if (bundle.containsKey(CONST.PN_GENDER)) {
				trainerGender=bundle.getString(CONST.PN_GENDER);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.book_an_appointment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context=getActivity();
		
		appSession=new AppSession(getActivity());
		
		utilities=Utilities.getInstance(context);
		
		initHeader();
		
		initLayout(view);
		
		setInformationView();
		
		
		if (isAnimation) {
			animation=AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_below_to_top_1);
			llGroup.startAnimation(animation);
			
			animation1=AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_top_to_below);
			llSingle.startAnimation(animation1);
			
			animation2=AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
			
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
			isAnimation=false;
		}
		
	}
	
	Animation animation,animation1,animation2;
	
	/**
	 * The trainer card is hidden when no trainer was passed. Otherwise the trainer id is stored on
	 * the appointment and the name, photo and rating are shown.
	 */
	private void setInformationView() {
		if (TextUtils.isEmpty(trainerId)) {
			ll_info.setVisibility(View.GONE);
		}else{
			appointment.setTrainerId(trainerId);
			
			ll_info.setVisibility(View.VISIBLE);
			tv_name.setText(Utilities.getFirstUpperCase(trainerName));

			try {
				if(!TextUtils.isEmpty(trainerImage)){
					// The photo URL is the session's user-image base URL followed by the stored
					// file name. If getUrls() or its result is null, the NullPointerException is
					// caught and the rest of the card is skipped.
					Picasso.with(getActivity())
							.load(trainerImage==null||trainerImage.equals("")?"": appSession.getUrls().getResult().getUserImage()+trainerImage)
							.placeholder(R.drawable.icon_user).resize(110, 110)
							.into(iv_profile_img);
				}else{
					Picasso.with(getActivity()).load(R.drawable.icon_user)
							.placeholder(R.drawable.icon_user).resize(110, 110)
							.into(iv_profile_img);
				}
				
				// The rating is reset first, so a missing or non-numeric rating shows zero stars,
				// while "4.5" shows four and a half.
				ratingBar1.setRating(0);
				try {
					if (!TextUtils.isEmpty(trainerAvgRating)) {
						ratingBar1.setRating(Float.parseFloat(trainerAvgRating));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This returns without changes unless the activity is MainActivity with a reside menu. It runs
	 * on every view creation and again after ChooseSessionType returns, so the header reflects
	 * this screen.
	 */
	private void initHeader() {
		MainActivity parentActivity = (MainActivity) getActivity();
		if (parentActivity != null) {
			resideMenu = parentActivity.getResideMenu();

			if (resideMenu != null) {
				// The ignored-view list is cleared first so the registration below is not repeated
				// on every call.
				resideMenu.clearIgnoredViewList();

				llMainActivity = (LinearLayout) getActivity().findViewById(R.id.ll_main_activity);
				ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
				tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
				tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);
				tvOptionHeader.setVisibility(View.INVISIBLE);

				// With no trainer this is a top-level screen and shows the menu icon. With a
				// trainer it shows a back icon, and the main layout is added to the menu's ignored
				// views. The tag records which icon is showing.
				if (TextUtils.isEmpty(trainerId)) {
					ivOptionHeader.setImageResource(R.drawable.ic_action_menu);
					ivOptionHeader.setTag(R.drawable.ic_action_menu);
				} else {
					ivOptionHeader.setImageResource(R.drawable.ic_action_back);
					ivOptionHeader.setTag(R.drawable.ic_action_back);
					resideMenu.addIgnoredView(llMainActivity);
				}

				tvTitleHeader.setText(getResources().getString(R.string.book_an_appointment));
				// The option text is hidden, emptied and stripped of drawables, so the listener
				// set here has nothing visible to tap.
				tvOptionHeader.setOnClickListener(this);

		        tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		        tvOptionHeader.setText("");

			}
		}
	}
	
	private void initLayout(View view) {
		this.llSingle = (LinearLayout) view.findViewById(R.id.ll_single);
		this.llPair = (LinearLayout) view.findViewById(R.id.ll_pair);
		this.llGroup = (LinearLayout) view.findViewById(R.id.ll_group);
		llSingle.setOnClickListener(this);
		llPair.setOnClickListener(this);
		llGroup.setOnClickListener(this);
		
		this.ll_info = (LinearLayout) view.findViewById(R.id.ll_info);
		this.iv_profile_img = (ImageViewCircular)view.findViewById(R.id.iv_profile_img);
		this.tv_name = (TextView)view.findViewById(R.id.tv_name);
		this.ratingBar1 = (RatingBar)view.findViewById(R.id.ratingBar1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_single:
			if (isAlreadyClick) {
				isAlreadyClick=false;
			}else {
				isAlreadyClick=true;
				
				sessionType=CONST.SESSION_TYPE_SINGLE;
				if (bundle==null) {
					bundle=new Bundle();
				}
				
				// This overwrites any earlier session type in the shared bundle, so the value from
				// the most recent tap is the one sent.
				bundle.putString(CONST.PN_SESSION_TYPE,CONST.SESSION_TYPE_SINGLE);
				
				fragment=new ChooseSessionType();
				// 9090: request code answered in onActivityResult
				fragment.setTargetFragment(this, 9090);
				
				fragment.setArguments(bundle);
				changeFragmentWithTransaction(fragment, "ChooseSessionType");
			}
			break;
		case R.id.ll_pair:
			if (isAlreadyClick) {
				isAlreadyClick=false;
			}else {
				isAlreadyClick=true;
				
				sessionType=CONST.SESSION_TYPE_PAIR;
				if (bundle==null) {
					bundle=new Bundle();
				}
				
				bundle.putString(CONST.PN_SESSION_TYPE,CONST.SESSION_TYPE_PAIR);
				
				fragment=new ChooseSessionType();
				fragment.setTargetFragment(this, 9090);
				fragment.setArguments(bundle);
				changeFragmentWithTransaction(fragment, "ChooseSessionType");
			}
			break;
		case R.id.ll_group:
			if (isAlreadyClick) {
				isAlreadyClick=false;
			}else {
				isAlreadyClick=true;
				
				sessionType=CONST.SESSION_TYPE_GROUP;
				if (bundle==null) {
					bundle=new Bundle();
				}
				
				bundle.putString(CONST.PN_SESSION_TYPE,CONST.SESSION_TYPE_GROUP);
				
				fragment=new ChooseSessionType();
				fragment.setTargetFragment( this,9090);
				fragment.setArguments(bundle);
				changeFragmentWithTransaction(fragment, "ChooseSessionType");
			}
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// If another screen opened this one with a nonzero request code, this reports RESULT_OK to
		// it with an empty Intent.
		Log.i(getClass().getName(), "getTargetFragment() : "+getTargetFragment());
		Log.i(getClass().getName(), "getTargetRequestCode() : "+getTargetRequestCode());
		if (getTargetFragment()!=null&&getTargetRequestCode()!=0) {
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		isAlreadyClick=false;
		Log.i(getClass().getName(), "onActivityResult requestCode : "+requestCode);
		Log.i(getClass().getName(), "onActivityResult resultCode : "+resultCode);
		
		// Only the request code set in onClick with RESULT_OK restores the header. Other codes
		// only reset the tap guard.
		if (requestCode==9090) {
			if (resultCode==Activity.RESULT_OK) {
				initHeader();
			}
		}
	}
}
