/*
 * Shows a trainer's summary card and five workout goals, and turns the goal the user picks into
 * the next booking step. Trainer id, name, image, rating and gender arrive as fragment arguments
 * in onCreate. onViewCreated then binds the layout, rewrites the activity's shared header and
 * fills the trainer card. Tapping a goal writes the session type, session mode and workout type
 * into the AppointmentDTO held by AppSession, then opens AppointmentDate with the same argument
 * bundle. When destroyed, the fragment reports RESULT_OK to its target fragment if one was set.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.it.helthee.dto.AppointmentDTO;
import com.it.helthee.dto.UrlDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TrainingWorkout extends BaseFragment implements View.OnClickListener{
	View view;
	Fragment fragment;
	Context context;
	AppSession appSession;
	Utilities utilities;
	AppointmentDTO appointment;
	Bundle bundle;
	private ResideMenu resideMenu;
	/**
	 * Defaults are empty strings, so a missing argument reads as empty to TextUtils.isEmpty
	 * instead of leaving the field null.
	 */
	String trainerId = "", trainerName = "", trainerImage = "", trainerAvgRating = "", workType = "", trainerGender = "";
	List<UrlDTO.Duration> durationList;
	ImageView ivOptionHeader, iv_profile_img, ivWorkout;
	TextView tvBuildMuscle, tvBurnFat, tvToneUp, tvPrepostNatal, tvAssistedStreching, tv_next, tv_name, tvDescription, tvOptionHeader, tvTitleHeader;
	LinearLayout llMainActivity, ll_main;
	LinearLayout ll_info, llAnimation, llContent;
	RatingBar ratingBar1;
	RelativeLayout rlWorkOut;
	private Animation animZoomIn, animZoomOut;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each key is copied only when present, so an absent key keeps its empty default; workType
		// is set later by onClick, not from the arguments.
		bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey(CONST.PN_TRAINER_ID)) {
				trainerId = bundle.getString(CONST.PN_TRAINER_ID);
			}
			if (bundle.containsKey(CONST.PN_TRAINER_IMAGE)) {
				trainerImage = bundle.getString(CONST.PN_TRAINER_IMAGE);
			}
			if (bundle.containsKey(CONST.PN_TRAINER_NAME)) {
				trainerName = bundle.getString(CONST.PN_TRAINER_NAME);
			}
			if (bundle.containsKey(CONST.PN_TRAINER_RATING)) {
				trainerAvgRating = bundle.getString(CONST.PN_TRAINER_RATING);
			}
			if (bundle.containsKey(CONST.PN_GENDER)) {
				trainerGender = bundle.getString(CONST.PN_GENDER);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.training_list, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		appSession = new AppSession(context);
		// An appointment already stored in the session is reused, so fields already set on it
		// survive; onClick creates a new one only when this is null.
		appointment = appSession.getAppointmentDTO();
		utilities = Utilities.getInstance(context);
		// initView must run before setInformationView, which reads the views that initView looks
		// up.
		initView();
		initHeader();
		setInformationView();
	}
	
	private void initHeader() {
		// The cast requires MainActivity as host. The header views belong to the activity and
		// TutorialNew rewrites them too, so each screen resets them for itself.
		MainActivity parentActivity = (MainActivity) getActivity();
		resideMenu = parentActivity.getResideMenu();
		// Views registered by a previous screen are dropped before this screen's main layout is
		// added to the menu's ignored list.
		resideMenu.clearIgnoredViewList();
		llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
		resideMenu.addIgnoredView(llMainActivity);
		ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
		tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
		tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);
		// The option text is hidden, emptied and stripped of its drawable, and the left icon
		// becomes a back arrow whose drawable id is also stored as the view's tag.
		tvOptionHeader.setVisibility(View.INVISIBLE);
		ivOptionHeader.setImageResource(R.drawable.ic_action_back);
		ivOptionHeader.setTag(R.drawable.ic_action_back);
		tvTitleHeader.setText(getResources().getString(R.string.book_an_appointment));
		tvOptionHeader.setText("");
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		// Taps on the option text reach onClick, which has no case for its id and does nothing.
		tvOptionHeader.setOnClickListener(this);
	}
	
	/**
	 * Looks up views in this fragment's own layout, so it needs the view inflated in onCreateView;
	 * each goal label sends its click to onClick.
	 */
	void initView() {
		ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
		ll_info = (LinearLayout) view.findViewById(R.id.ll_info);
		iv_profile_img = (ImageView) view.findViewById(R.id.iv_profile_img);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		ratingBar1 = (RatingBar) view.findViewById(R.id.ratingBar1);
		tvDescription = (TextView) view.findViewById(R.id.tv_description);
		llAnimation = (LinearLayout) view.findViewById(R.id.ll_animation);
		llContent = (LinearLayout) view.findViewById(R.id.ll_content);
		ivWorkout = (ImageView) view.findViewById(R.id.iv_workout);
		tvBuildMuscle = (TextView) view.findViewById(R.id.tv_bulid_muscle);
		tvBurnFat = (TextView) view.findViewById(R.id.tv_burn_fat);
		tvToneUp = (TextView) view.findViewById(R.id.tv_tone_up);
		tvPrepostNatal = (TextView) view.findViewById(R.id.tv_prepost_natal);
		tvAssistedStreching = (TextView) view.findViewById(R.id.tv_assisted_streching);
		tvBuildMuscle.setOnClickListener(this);
		tvBurnFat.setOnClickListener(this);
		tvToneUp.setOnClickListener(this);
		tvPrepostNatal.setOnClickListener(this);
		tvAssistedStreching.setOnClickListener(this);
	}
	
	void setDefault() {
		animZoomIn = AnimationUtils.loadAnimation(context, R.anim.zoom_in_button);
		animZoomOut = AnimationUtils.loadAnimation(context, R.anim.zoom_out_button);
		rlWorkOut = (RelativeLayout) view.findViewById(R.id.rl_workout);
		
	}
	private void setInformationView() {
		// Without a trainer id the whole trainer card is hidden and nothing else is loaded.
		if (TextUtils.isEmpty(trainerId)) {
			ll_info.setVisibility(View.GONE);
		} else {
			ll_info.setVisibility(View.VISIBLE);
			tv_name.setText(Utilities.getFirstUpperCase(trainerName));
			try {
				if (!TextUtils.isEmpty(trainerImage)) {
					// The stored image path is appended to the user-image base URL kept in the
					// session's URLs, and the result is drawn at 110 by 110 with a placeholder
					// icon shown while it loads.
					Picasso.with(getActivity()).load(trainerImage == null || trainerImage.equals("")? "":appSession.getUrls().getResult().getUserImage()+ trainerImage).placeholder(R.drawable.icon_user).resize(110, 110).into(iv_profile_img);
				} else {
					Picasso.with(getActivity()).load(R.drawable.icon_user).placeholder(R.drawable.icon_user).resize(110, 110).into(iv_profile_img);
				}
				// The rating starts at 0 and is overwritten only by a parseable value: "4.5" shows
				// 4.5, while "abc" throws, is caught here and leaves 0.
				ratingBar1.setRating(0);
				try {
					if (!TextUtils.isEmpty(trainerAvgRating))
						ratingBar1.setRating(Float.parseFloat(trainerAvgRating));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// All five goal cases follow the same steps and differ only in the CONST workout code they
		// store.
		switch (v.getId()) {
		case R.id.tv_bulid_muscle:
			workType = CONST.BUILD_MUSCLE;
			if (appointment == null) {
				appointment = new AppointmentDTO();
			}
			// Session type and mode come from static fields on BookAnAppointment and
			// ChooseSessionType, so they hold whatever those classes last stored.
			appointment.setSessionType(BookAnAppointment.sessionType);
			appointment.setSessionMode(ChooseSessionType.sessionMode);
			appointment.setWorkoutType(workType);
			// The workout type id is the same CONST code as the type (the server's workout_type id).
			appointment.setWorkoutTypeId(workType);
			// Writing the appointment back to AppSession is what passes the choice on to later
			// screens; AppointmentDate receives only the bundle as arguments.
			appSession.setAppointmentDTO(appointment);
			// The bundle from onCreate, or a new empty one, is forwarded so the trainer details
			// reach AppointmentDate.
			if (bundle == null)
				bundle = new Bundle();
			fragment = new AppointmentDate();
			fragment.setArguments(bundle);
			changeFragmentWithTransaction(fragment, "AppointmentDate");
			break;
		case R.id.tv_burn_fat:
			workType = CONST.BURN_FAT;
			if (appointment == null) {
				appointment = new AppointmentDTO();
			}
			appointment.setSessionType(BookAnAppointment.sessionType);
			appointment.setSessionMode(ChooseSessionType.sessionMode);
			appointment.setWorkoutType(workType);
			appointment.setWorkoutTypeId(workType);
			appSession.setAppointmentDTO(appointment);
			if (bundle == null)
				bundle = new Bundle();
			fragment = new AppointmentDate();
			fragment.setArguments(bundle);
			changeFragmentWithTransaction(fragment, "AppointmentDate");
			break;
		case R.id.tv_tone_up:
			workType = CONST.TONE_UP;
			if (appointment == null) {
				appointment = new AppointmentDTO();
			}
			appointment.setSessionType(BookAnAppointment.sessionType);
			appointment.setSessionMode(ChooseSessionType.sessionMode);
			appointment.setWorkoutType(workType);
			appointment.setWorkoutTypeId(workType);
			appSession.setAppointmentDTO(appointment);
			if (bundle == null)
				bundle = new Bundle();
			fragment = new AppointmentDate();
			fragment.setArguments(bundle);
			changeFragmentWithTransaction(fragment, "AppointmentDate");
			break;
		case R.id.tv_prepost_natal:
			workType = CONST.PREPOST_NATAL;
			if (appointment == null) {
				appointment = new AppointmentDTO();
			}
			appointment.setSessionType(BookAnAppointment.sessionType);
			appointment.setSessionMode(ChooseSessionType.sessionMode);
			appointment.setWorkoutType(workType);
			appointment.setWorkoutTypeId(workType);
			appSession.setAppointmentDTO(appointment);
			if (bundle == null)
				bundle = new Bundle();
			fragment = new AppointmentDate();
			fragment.setArguments(bundle);
			changeFragmentWithTransaction(fragment, "AppointmentDate");
			break;
		case R.id.tv_assisted_streching:
			workType = CONST.ASSISTED_STRECHING;
			if (appointment == null) {
				appointment = new AppointmentDTO();
			}
			appointment.setSessionType(BookAnAppointment.sessionType);
			appointment.setSessionMode(ChooseSessionType.sessionMode);
			appointment.setWorkoutType(workType);
			appointment.setWorkoutTypeId(workType);
			appSession.setAppointmentDTO(appointment);
			if (bundle == null)
				bundle = new Bundle();
			fragment = new AppointmentDate();
			fragment.setArguments(bundle);
			changeFragmentWithTransaction(fragment, "AppointmentDate");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(getClass().getName(), "getTargetFragment() : "+getTargetFragment());
		Log.i(getClass().getName(), "getTargetRequestCode() : "+getTargetRequestCode());
		if (this.getTargetFragment() == null || this.getTargetRequestCode() == 0) return;
		this.getTargetFragment().onActivityResult(this.getTargetRequestCode(), Activity.RESULT_OK, new Intent());
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(getClass().getName(), "onActivityResult requestCode : "+ requestCode);
		Log.i(getClass().getName(), "onActivityResult resultCode : "+ resultCode);
		// Only request code 9090 with RESULT_OK rebuilds the shared header, restoring this
		// screen's title and back icon in the activity.
		if (requestCode == 9090 && resultCode == Activity.RESULT_OK) {
			initHeader();
		}
	} 
}
