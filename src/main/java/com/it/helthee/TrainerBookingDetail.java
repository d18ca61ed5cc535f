/*
 * Shows one appointment's booking detail to a trainer and lets the trainer act on it (apply or
 * accept, accept or reject a hire, cancel, begin workout, complete with a review, give feedback,
 * chat, view payment or the member's profile). On view creation a background task fetches the
 * detail, stores it in the shared result field and fills every view, including which action
 * buttons are visible. Each action button sets the shared type field and opens a yes/no dialog;
 * its Yes handler reads type to choose which background request to send. Status and review
 * requests reuse fields such as appointmentId, strComment, strRating, comment and review that the
 * dialogs fill before the task starts, and successful requests either refresh the screen, pop
 * back, or move to another fragment.
 */
package com.it.helthee;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.it.helthee.dao.TrainerDAO;
import com.it.helthee.dto.TrainerBookingDetailDTO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;
import com.it.helthee.view.ImageViewCircular;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Fragment shown inside MainActivity; it is its own click listener for every action button, and
 * the nested task and dialog classes read and write its fields directly.
 */
public class TrainerBookingDetail extends BaseFragment implements OnClickListener{

	/**
	 * Root view inflated in onCreateView; initView looks up every child view through it, so
	 * initView must run after inflation.
	 */
	View view;

	Context context;
	LinearLayout ll_your_review;
	TextView tv_message, tv_title, tv_date, tv_booking_id, tv_status, tv_session_type, tv_session_mode, tv_trainer_preferences, tv_workout_type, tv_address_title, tv_address_description, tv_stairs, tv_equipment, tv_pets, tv_parking_direction_notes, tv_health_direction_notes, tvAmount, tv_member_name, tv_guestName, tv_Fitness;
	TextView tv_complete,tv_accept,tvAcceptHire,tvRejectHire,tv_on_work_out,tv_chat,tv_payment_detail;
	RatingBar rb_detail,rb_member_review,rb_your_review;
	LinearLayout ll_loading, ll_member_review;
	TextView tv_member_comment,tv_your_comment;
	ProgressBar pb_loading;	
	Button btn_retry;
	LinearLayout llMain, llMainActivity;
	ImageViewCircular ivWorkType;
	ImageViewCircular iv_member;
	Bundle arg;
	LinearLayout ll_health, ll_partner_info, ll_user_info;
	ImageView ivOptionHeader;
	TextView tvTitleHeader,tvOptionHeader,tvCancel,tv_feedback,tv_submit;

	private ResideMenu resideMenu;
	private InputMethodManager mgr;

	AppSession appSession;

	TrainerBookDetailTask trainerBookDetailTask;
	
	ChangeStatusByTrainerTask changeStatusByTrainerTask;
	AddReviewTrainerTask addReviewTrainerTask;
	AcceptAppointmentTask acceptAppointmentTask;

	//Dialog
	Dialog dialogReview,dialogValidation, dialogOk;
	
	/**
	 * appointmentId comes from the fragment arguments and is sent with every request; type holds
	 * the pending action chosen by a button and read again when the confirm dialog's Yes is tapped
	 * and when the status task finishes; comment and review are filled by the feedback dialog just
	 * before AddReviewTrainerTask reads them.
	 */
	String appointmentId = "", type = "", comment = "", review = "";

	Utilities utilities;
	/**
	 * Latest booking detail response, written by TrainerBookDetailTask on its background thread
	 * and read by click handlers, dialogs and the other tasks for member id, booking id, name and
	 * image.
	 */
	TrainerBookingDetailDTO result;

	/**
	 * strMemberName and strImage are copied from the loaded detail for the completion review
	 * dialog; strComment and strRating are sent with every status change and are only set by that
	 * dialog, so other actions send whatever they last held, "" after onViewCreated.
	 */
	String strMemberName="", strRating ="",strComment="", strImage="";

	/**
	 * Local action keys for the hire buttons; they are only compared against type and never sent
	 * to the server, where CONST.ACCEPT or CONST.REJECT is sent instead.
	 */
	final String ACCEPT_HIRE = "accept_hire";
	final String REJECT_HIRE = "reject_hire";
	LinearLayout llLocation, llEquip, llPets;
	View viewline;
	LinearLayout llOtherInfo;
	RatingBar rb_rating;
	EditText et_comment;

	/**
	 * Only inflates the layout and keeps it in the view field; all lookup and wiring happen later
	 * in onViewCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.trainer_booking_detail, container, false);

		return view;
	}

	/**
	 * Reads the appointment id from the arguments bundle; the bundle must be present, and if the
	 * key is absent appointmentId stays "" and is sent empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arg = getArguments();
		if(arg.containsKey(CONST.PN_APPOINTMENT_ID)) appointmentId = arg.getString(CONST.PN_APPOINTMENT_ID);
	}

	/**
	 * Order matters here: context, session, utilities and the keyboard manager must exist before
	 * initView wires listeners and before callTask builds the request from the session's base URL
	 * and user.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		// Clears the review values so a new view does not send a previous completion's comment or
		// rating with later status changes.
		strRating= ""; strImage = "";strComment = "";
		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);
		mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		initHeader();
		initView();
		callTask();
	}

	/**
	 * Reconfigures the host activity's shared header rather than views in this fragment, so it is
	 * called again from onActivityResult after child screens have used the same header.
	 */
	private void initHeader(){
		MainActivity parentActivity = (MainActivity) getActivity();
		resideMenu = parentActivity.getResideMenu();
		resideMenu.clearIgnoredViewList();
		llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
		resideMenu.addIgnoredView(llMainActivity);
		ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
		tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
		tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);
		// The option text is hidden and emptied; its click falls to the default branch of onClick
		// because its id is not handled there.
		tvOptionHeader.setVisibility(View.INVISIBLE);
		ivOptionHeader.setImageResource(R.drawable.ic_action_back);
		// The drawable id is stored as the tag as well as shown, so code elsewhere can read which
		// icon the back button currently has from the tag.
		ivOptionHeader.setTag(R.drawable.ic_action_back);
		tvTitleHeader.setText(getResources().getString(R.string.booking_detail));
		tvOptionHeader.setText("");
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		tvOptionHeader.setOnClickListener(this);
	}


	/**
	 * Binds every view of the detail layout and attaches this fragment as listener; views filled
	 * later by TrainerBookDetailTask must be bound here first or onPostExecute would hit null
	 * references.
	 */
	void initView(){
		llMain = (LinearLayout) view.findViewById(R.id.ll_main);
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		tv_booking_id = (TextView) view.findViewById(R.id.tv_booking_id);
		tv_status = (TextView) view.findViewById(R.id.tv_status);
		tv_session_mode = (TextView) view.findViewById(R.id.tv_session_mode);
		tv_session_type = (TextView) view.findViewById(R.id.tv_session_type);		
		tv_trainer_preferences = (TextView) view.findViewById(R.id.tv_trainer_preferences);
		tv_Fitness = (TextView) view.findViewById(R.id.tv_fitness);
		tv_workout_type = (TextView) view.findViewById(R.id.tv_workout_type);		
		tv_address_title = (TextView) view.findViewById(R.id.tv_address_type);
		tv_address_description = (TextView) view.findViewById(R.id.tv_address);
		tv_stairs = (TextView) view.findViewById(R.id.tv_stairs);
		tv_equipment = (TextView) view.findViewById(R.id.tv_equipment);
		tv_pets = (TextView) view.findViewById(R.id.tv_pets);	
		tv_parking_direction_notes = (TextView) view.findViewById(R.id.tv_parking_direction_notes);
		tv_health_direction_notes = (TextView) view.findViewById(R.id.tv_health_direction_notes);
		tvAmount = (TextView) view.findViewById(R.id.tv_amount);
		ivWorkType = (ImageViewCircular) view.findViewById(R.id.iv_worktype);
		tv_member_name = (TextView) view.findViewById(R.id.tv_member_name);
		tv_complete = (TextView) view.findViewById(R.id.tv_complete);
		tv_complete.setText(R.string.complete_and_review);
		tv_complete.setOnClickListener(this);

		iv_member = (ImageViewCircular) view.findViewById(R.id.iv_member);
		iv_member.setOnClickListener(this);
		rb_detail = (RatingBar) view.findViewById(R.id.rb_detail);

		rb_member_review = (RatingBar) view.findViewById(R.id.rb_member_review);
		rb_your_review = (RatingBar) view.findViewById(R.id.rb_your_review);

		tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(this);

		tv_on_work_out = (TextView) view.findViewById(R.id.tv_on_work_out);
		tv_on_work_out.setText(R.string.begin_workout);
		tv_on_work_out.setOnClickListener(this);

		tv_accept = (TextView) view.findViewById(R.id.tv_accept);
		tv_accept.setOnClickListener(this);

		ll_member_review = (LinearLayout) view.findViewById(R.id.ll_member_review);
		ll_your_review = (LinearLayout) view.findViewById(R.id.ll_your_review);
		tv_feedback = (TextView) view.findViewById(R.id.tv_feedback);
		tv_feedback.setOnClickListener(this);

		tv_payment_detail = (TextView) view.findViewById(R.id.tv_payment_detail);
		tv_payment_detail.setOnClickListener(this);
		// Made visible before any data has loaded; the loaded detail later decides its final
		// visibility from the paymentDetail flag.
		tv_payment_detail.setVisibility(View.VISIBLE);
		tv_member_comment = (TextView) view.findViewById(R.id.tv_member_comment);
		tv_your_comment = (TextView) view.findViewById(R.id.tv_your_comment);
		ll_user_info = (LinearLayout) view.findViewById(R.id.ll_user_info);
		tv_chat = (TextView) view.findViewById(R.id.tv_chat);
		tv_chat.setOnClickListener(this);

		tv_message = (TextView) view.findViewById(R.id.tv_message);
		btn_retry = (Button) view.findViewById(R.id.btn_retry);
		ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
		pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);

		// Retry simply re-runs callTask, which shows the spinner again or the network error if
		// still offline.
		btn_retry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callTask();
			}
		});


		tvAcceptHire = (TextView) view.findViewById(R.id.tv_accept_hire);
		tvAcceptHire.setOnClickListener(this);
		tvRejectHire = (TextView) view.findViewById(R.id.tv_reject_hire);
		tvRejectHire.setOnClickListener(this);
		ll_health = (LinearLayout) view.findViewById(R.id.ll_health_direction);
		ll_partner_info = (LinearLayout) view.findViewById(R.id.ll_partner);
		tv_guestName= (TextView) view.findViewById(R.id.tv_guest_name);
		tv_title= (TextView) view.findViewById(R.id.tv_detail);

		llLocation= (LinearLayout) view.findViewById(R.id.ll_location);
		llEquip= (LinearLayout) view.findViewById(R.id.ll_equipment);
		llPets= (LinearLayout) view.findViewById(R.id.ll_pets);
		viewline= view.findViewById(R.id.view_line);

		llOtherInfo = (LinearLayout) view.findViewById(R.id.ll_other_info);

	}


	/**
	 * Loading panel in its busy state: spinner on, retry button and message hidden.
	 */
	private void showLoading(){
		ll_loading.setVisibility(View.VISIBLE);
		btn_retry.setVisibility(View.GONE);	
		pb_loading.setVisibility(View.VISIBLE);
		tv_message.setVisibility(View.GONE);
	}

	/**
	 * Same panel in its failed state: spinner hidden, message and retry button shown, so the user
	 * can call callTask again.
	 */
	private void loadingError(String msg){
		tv_message.setText(msg);
		ll_loading.setVisibility(View.VISIBLE);
		btn_retry.setVisibility(View.VISIBLE);	
		pb_loading.setVisibility(View.GONE);
		tv_message.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the whole loading panel, uncovering the detail views once a good response has arrived.
	 */
	private void loadingSuccess(){
		ll_loading.setVisibility(View.GONE);
	}

	/**
	 * Starts a fresh detail fetch, or shows the network error with retry when offline.
	 */
	private void callTask() {
		if(isNetworkAvailable()){
			// A still-running earlier fetch is cancelled first so two tasks never race to write
			// result and fill the views.
			if(trainerBookDetailTask != null && !trainerBookDetailTask.isCancelled()) trainerBookDetailTask.cancel(true);
			trainerBookDetailTask = new TrainerBookDetailTask();
			// Parameter order must match doInBackground: full URL, user id, email, appointment id.
			trainerBookDetailTask.execute(appSession.getUrls().getResult().getBaseurl()+CONST.METHOD_TRAINER_BOOKING_DETAIL, appSession.getUser().getResult().getId(),appSession.getUser().getResult().getEmail(),appointmentId);
		}else loadingError(getResources().getString(R.string.network_error));
	}

	/**
	 * Fetches the booking detail in the background and, on the UI thread, turns the response into
	 * the screen's text, icons, ratings and button visibility.
	 */
	class TrainerBookDetailTask extends AsyncTask<String, Void, TrainerBookingDetailDTO>{

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		/**
		 * Never returns null from its own code: on any exception the pre-built DTO is returned
		 * marked as failure with the exception message, so onPostExecute shows it as a load error.
		 */
		@Override
		protected TrainerBookingDetailDTO doInBackground(String... params) {
			// BASE_URL/pageName, USER_ID, EMAIL, APPOINTMENT_ID 
			result = new TrainerBookingDetailDTO();
			try {
				// Assigns the fragment's result field, not a local, so the loaded detail is what
				// every later click handler and task reads.
				result = new TrainerDAO().bookingDetail(params[0], params[1], params[2],params[3]);
			} catch (Exception e) {
				e.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION+"\n"+e.getMessage());
			}
			return result;
		}

		/**
		 * The parameter shadows the fragment's result field but points to the same object that
		 * doInBackground stored there.
		 */
		@Override
		protected void onPostExecute(TrainerBookingDetailDTO result) {
			try {

				// Status handling: a null DTO shows the server error; SUCCESS_0 and SUCCESS_2 show
				// the server message; only SUCCESS_1 with a non-null payload fills the screen;
				// anything else shows the unknown-status text with the raw code.
				if(result == null){
					loadingError(getResources().getString(R.string.server_error));
				}else if(result.getSuccess().equals(CONST.SUCCESS_0)){
					loadingError(result.getMsg());

				}else if(result.getSuccess().equals(CONST.SUCCESS_2)){
					loadingError(result.getMsg());

				}else if(result.getSuccess().equals(CONST.SUCCESS_1)){
					// A SUCCESS_1 response without a payload falls to the unknown-status error
					// below rather than showing an empty screen.
					if(result.getResult() != null){
						loadingSuccess();

						// The start time is prefixed with "" so a null value becomes the text
						// "null" before formatting instead of a null argument.
						tv_date.setText(Utilities.getBookingTime(""+result.getResult().getAvailableStartTime()));
						tv_booking_id.setText(getResources().getString(R.string.booking_id_)+" "+result.getResult().getBookingId());
						tv_status.setText(getResources().getString(R.string.status_)+" "+Utilities.getFirstUpperCase(result.getResult().getShowStatus()));
						// Known session types map to localized strings, compared
						// case-insensitively; any other value is shown with its first letter
						// upper-cased. The same pattern is used for session mode, trainer
						// preference and workout type below.
						if(result.getResult().getSessionType().equalsIgnoreCase(CONST.SESSION_TYPE_SINGLE)){
							tv_session_type.setText(getResources().getString(R.string.session_type)+": "+getResources().getString(R.string.single));
						}else if(result.getResult().getSessionType().equalsIgnoreCase(CONST.SESSION_TYPE_PAIR)){
							tv_session_type.setText(getResources().getString(R.string.session_type)+": "+getResources().getString(R.string.pair));
						}else
							tv_session_type.setText(getResources().getString(R.string.session_type)+": "+Utilities.getFirstUpperCase(result.getResult().getSessionType()));
						if(result.getResult().getSessionMode().equalsIgnoreCase(CONST.SESSION_MODE_TRAINING)){
							tv_session_mode.setText(getResources().getString(R.string.training));
						}else if(result.getResult().getSessionMode().equalsIgnoreCase(CONST.SESSION_MODE_YOGA)){
							tv_session_mode.setText(getResources().getString(R.string.yoga));
						}else tv_session_mode.setText(Utilities.getFirstUpperCase(result.getResult().getSessionMode()));
						if(result.getResult().getTrainerPreference().equalsIgnoreCase(CONST.PREFERRED_MALE)){
							tv_trainer_preferences.setText(getResources().getString(R.string.trainer_preference)+": "+getResources().getString(R.string.preferred_male));
						}else if(result.getResult().getTrainerPreference().equalsIgnoreCase(CONST.ONLY_MALE)){
							tv_trainer_preferences.setText(getResources().getString(R.string.trainer_preference)+": "+getResources().getString(R.string.only_male));
						}else if(result.getResult().getTrainerPreference().equalsIgnoreCase(CONST.EITHER)){
							tv_trainer_preferences.setText(getResources().getString(R.string.trainer_preference)+": "+getResources().getString(R.string.either));
						}else if(result.getResult().getTrainerPreference().equalsIgnoreCase(CONST.ONLY_FEMALE)){
							tv_trainer_preferences.setText(getResources().getString(R.string.trainer_preference)+": "+getResources().getString(R.string.only_female));
						}else if(result.getResult().getTrainerPreference().equalsIgnoreCase(CONST.PREFERRED_FEMALE)){
							tv_trainer_preferences.setText(getResources().getString(R.string.trainer_preference)+": "+getResources().getString(R.string.preferred_female));
						}else
							tv_trainer_preferences.setText(getResources().getString(R.string.trainer_preference)+": "+Utilities.getFirstUpperCase(result.getResult().getTrainerPreference()));

						// The preference line is shown only when the server's flag equals
						// CONST.YES exactly; any other value, including a different case, hides
						// it.
						if(result.getResult().getShowTrainerPreference().equals(CONST.YES)){
							tv_trainer_preferences.setVisibility(View.VISIBLE);
						}else{
							tv_trainer_preferences.setVisibility(View.GONE);
						}
						if(result.getResult().getWorkoutType().equalsIgnoreCase(CONST.BUILD_MUSCLE)){
							tv_workout_type.setText(getResources().getString(R.string.build_muscle));
						}else if(result.getResult().getWorkoutType().equalsIgnoreCase(CONST.BURN_FAT)){
							tv_workout_type.setText(getResources().getString(R.string.burn_fat));
						}else if(result.getResult().getWorkoutType().equalsIgnoreCase(CONST.TONE_UP)){
							tv_workout_type.setText(getResources().getString(R.string.tone_up));
						}else if(result.getResult().getWorkoutType().equalsIgnoreCase(CONST.RECOVERY)){
							tv_workout_type.setText(getResources().getString(R.string.recovery));
						}else tv_workout_type.setText(Utilities.getFirstUpperCase(result.getResult().getWorkoutType()));

						tv_address_title.setText(Utilities.getFirstUpperCase(""+result.getResult().getAddressType()));
						tv_address_description.setText(result.getResult().getAddress());
						tv_stairs.setText(Utilities.getFirstUpperCase(result.getResult().getStairs()));
						tv_equipment.setText(Utilities.getFirstUpperCase(result.getResult().getEquipment()));
						tv_pets.setText(Utilities.getFirstUpperCase(result.getResult().getPets()));
						// The creator decides the layout: a booking created by a member shows
						// health notes, location, equipment, pets, session mode and fitness level,
						// and labels the accept button as apply.
						if(result.getResult().getCreatedBy().equals(CONST.PN_MEMBER)){
							ll_health.setVisibility(View.VISIBLE);
							ll_partner_info.setVisibility(View.GONE);
							tv_title.setText(getResources().getString(R.string.member_detail));
							tv_accept.setText(R.string.apply_);
							llLocation.setVisibility(View.VISIBLE);
							llEquip.setVisibility(View.VISIBLE);
							llPets.setVisibility(View.VISIBLE);
							viewline.setVisibility(View.VISIBLE);	
							tv_session_mode.setVisibility(View.VISIBLE);
							tv_Fitness.setText(getResources().getString(R.string.fitness_level)+": "+ result.getResult().getFitnessLevel());
						}else{
							ll_health.setVisibility(View.GONE);
							ll_partner_info.setVisibility(View.VISIBLE);
							tv_title.setText(getResources().getString(R.string.partner_detail));
							tv_guestName.setText(result.getResult().getGuestName());	
							tv_accept.setText(R.string.accept);
							llLocation.setVisibility(View.GONE);
							llEquip.setVisibility(View.GONE);
							llPets.setVisibility(View.GONE);
							viewline.setVisibility(View.GONE);
							tv_session_mode.setVisibility(View.GONE);	
							// Duration is appended with a fixed " Minutes" suffix, so a value of
							// 60 reads "Duration: 60 Minutes" with the label from resources.
							tv_Fitness.setText(getResources().getString(R.string.duration)+": "+ result.getResult().getDuration()+" Minutes");
						}
						// Empty or null notes show a single dash so the row never looks blank; the
						// same rule applies to medical history below.
						if(TextUtils.isEmpty(result.getResult().getParkingNotes())){
							tv_parking_direction_notes.setText("-");
						}else{
							tv_parking_direction_notes.setText(Utilities.getFirstUpperCase( ""+result.getResult().getParkingNotes()));
						}
						if(TextUtils.isEmpty(result.getResult().getMedicalHistory())){
							tv_health_direction_notes.setText("-");
						}else{
							tv_health_direction_notes.setText(Utilities.getFirstUpperCase( ""+result.getResult().getMedicalHistory()));
						}
						tv_member_name.setText(result.getResult().getMemberName());
						strMemberName = result.getResult().getMemberName();

						tv_member_comment.setText(result.getResult().getMemberComment());
						tv_your_comment.setText(""+result.getResult().getYourComment());

						tvAmount.setText(getResources().getString(R.string.price_unit)+utilities.getPrice(result.getResult().getAmount()));
						// The big icon follows the same creator split: member bookings pick it
						// from session mode, others from workout type.
						if(result.getResult().getCreatedBy().equals(CONST.PN_MEMBER)){
							if(result.getResult().getSessionMode()!=null && !result.getResult().getSessionMode().equalsIgnoreCase("")){
								if(result.getResult().getSessionMode().equalsIgnoreCase(CONST.SESSION_MODE_TRAINING)){
									Picasso.with(getActivity()).load(R.drawable.training_icon)
									.placeholder(R.drawable.training_icon)
									.resize(110, 110)
									.into(ivWorkType);
								}
								if(result.getResult().getSessionMode().equalsIgnoreCase(CONST.SESSION_MODE_YOGA)){
									Picasso.with(getActivity()).load(R.drawable.ic_yoga)
									.placeholder(R.drawable.ic_yoga)
									.resize(110, 110)
									.into(ivWorkType);
								}
							}
						}else{
							// The checks are separate ifs, not else-ifs, and no branch clears the
							// image, so an unmatched or empty workout type leaves ivWorkType with
							// whatever the layout or an earlier load set.
							if(result.getResult().getWorkoutType()!=null && !result.getResult().getWorkoutType().equalsIgnoreCase("")){	
								if(result.getResult().getWorkoutType().equalsIgnoreCase(CONST.BUILD_MUSCLE)){
									Picasso.with(getActivity()).load(R.drawable.ic_buildmuscle_big)
									.placeholder(R.drawable.ic_buildmuscle_big)
									.resize(110, 110)
									.into(ivWorkType);
								}
								if(result.getResult().getWorkoutType().equalsIgnoreCase(CONST.BURN_FAT)){
									Picasso.with(getActivity()).load(R.drawable.ic_burnfat_big)
									.placeholder(R.drawable.ic_burnfat_big)
									.resize(110, 110)
									.into(ivWorkType);
								}
								if(result.getResult().getWorkoutType().equalsIgnoreCase(CONST.TONE_UP)){
									Picasso.with(getActivity()).load(R.drawable.ic_toneup_big)
									.placeholder(R.drawable.ic_toneup_big)
									.resize(110, 110)
									.into(ivWorkType);
								}
								if(result.getResult().getWorkoutType().equalsIgnoreCase(CONST.RECOVERY)){
									Picasso.with(getActivity()).load(R.drawable.ic_recovery_big)
									.placeholder(R.drawable.ic_recovery_big)
									.resize(110, 110)
									.into(ivWorkType);
								}

								if(result.getResult().getWorkoutType().equalsIgnoreCase(CONST.SMALL_GROUP_TRAINING)){
									Picasso.with(getActivity()).load(R.drawable.group_trainer)
									.placeholder(R.drawable.group_trainer)
									.resize(110, 110)
									.into(ivWorkType);
								}

								if(result.getResult().getWorkoutType().equalsIgnoreCase(CONST.PRENATAL)
										|| result.getResult().getWorkoutType().equalsIgnoreCase(CONST.PREPOST_NATAL)){
									Picasso.with(getActivity()).load(R.drawable.pre)
									.placeholder(R.drawable.pre)
									.resize(110, 110)
									.into(ivWorkType);
								}

								if(result.getResult().getWorkoutType().equalsIgnoreCase(CONST.ASSISTED_STRECHING)){
									Picasso.with(getActivity()).load(R.drawable.assisted)
									.placeholder(R.drawable.assisted)
									.resize(110, 110)
									.into(ivWorkType);
								}

								if(result.getResult().getWorkoutType().equalsIgnoreCase(CONST.YOGA)){
									Picasso.with(getActivity()).load(R.drawable.yoga)
									.placeholder(R.drawable.yoga)
									.resize(110, 110)
									.into(ivWorkType);
								}

								if(result.getResult().getWorkoutType().equalsIgnoreCase(CONST.PERSONAL_TRAINING)){
									Picasso.with(getActivity()).load(R.drawable.personal_training)
									.placeholder(R.drawable.personal_training)
									.resize(110, 110)
									.into(ivWorkType);
								}

							}
						}


						// A rating is parsed only when it is non-empty and not the literal text
						// "null"; a non-numeric value throws, which the outer catch turns into a
						// toast and leaves the remaining views unfilled.
						if(result.getResult().getMemberReview()!=null && !result.getResult().getMemberReview().equalsIgnoreCase("") && !result.getResult().getMemberReview().equalsIgnoreCase("null")){
							rb_member_review.setRating(Float.parseFloat(result.getResult().getMemberReview()));
						}
						// Your review must also be non-blank after trimming, so "  " is skipped
						// instead of reaching parseFloat.
						if(!TextUtils.isEmpty(result.getResult().getYourReview()) && !TextUtils.isEmpty(result.getResult().getYourReview().trim()) && !result.getResult().getYourReview().equalsIgnoreCase("null") ){
							rb_your_review.setRating(Float.parseFloat(result.getResult().getYourReview()));
						}
						if(!TextUtils.isEmpty(result.getResult().getMemberRating()) && !TextUtils.isEmpty(result.getResult().getMemberRating().trim()) && !result.getResult().getMemberRating().equalsIgnoreCase("null")){
							rb_detail.setRating(Float.parseFloat(result.getResult().getMemberRating()));
						}
						Picasso.with(getActivity()).load(appSession.getUrls().getResult().getUserImage()+result.getResult().getMemberImage())
						.resize(100, 100)
						.centerCrop()
						.error(R.drawable.icon_user)
						.placeholder(R.drawable.icon_user)
						.into(iv_member);
						// Kept for dialogReview, which builds the member's image URL from it.
						strImage = result.getResult().getMemberImage();
						// Both review panels are hidden first so a reload starts from a known
						// state before the flags below reopen them.
						ll_member_review.setVisibility(View.GONE);
						ll_your_review.setVisibility(View.GONE);

						// Your review panel appears only when you have a review and showFeedback
						// equals CONST.SHOW; the member's panel can appear only inside that case,
						// so a member review alone is never shown.
						if(!TextUtils.isEmpty(result.getResult().getYourReview()) && !TextUtils.isEmpty(result.getResult().getShowFeedback()) && result.getResult().getShowFeedback().equals(CONST.SHOW)){
							ll_your_review.setVisibility(View.VISIBLE);
							if(!TextUtils.isEmpty(result.getResult().getMemberReview())){
								ll_member_review.setVisibility(View.VISIBLE);
							}
						}

						// Each action button's visibility is decided by its own server flag: equal
						// to CONST.SHOW means visible, any other value hides it.
						if(result.getResult().getAcceptHireStatus().equals(CONST.SHOW)){
							tvAcceptHire.setVisibility(View.VISIBLE);
						}else{
							tvAcceptHire.setVisibility(View.GONE);
						}
						if(result.getResult().getRejectHireStatus().equals(CONST.SHOW)){
							tvRejectHire.setVisibility(View.VISIBLE);
						}else{
							tvRejectHire.setVisibility(View.GONE);
						}

						if(result.getResult().getAccept().equals(CONST.SHOW)){
							tv_accept.setVisibility(View.VISIBLE);
						}else{
							tv_accept.setVisibility(View.GONE);
						}

						if(result.getResult().getCancelStatus().equals(CONST.SHOW)){
							tvCancel.setVisibility(View.VISIBLE);
						}else{
							tvCancel.setVisibility(View.GONE);
						}

						if(result.getResult().getOnWorkout().equals(CONST.SHOW)){
							tv_on_work_out.setVisibility(View.VISIBLE);
						}else{
							tv_on_work_out.setVisibility(View.GONE);
						}

						if(result.getResult().getComplete().equals(CONST.SHOW)){
							tv_complete.setVisibility(View.VISIBLE);
						}else{
							tv_complete.setVisibility(View.GONE);
						}

						if(result.getResult().getPaymentDetail().equals(CONST.SHOW)){
							tv_payment_detail.setVisibility(View.VISIBLE);
						}else{
							tv_payment_detail.setVisibility(View.GONE);
						}

						if(result.getResult().getGiveFeedback().equals(CONST.SHOW)){
							tv_feedback.setVisibility(View.VISIBLE);
						}else{
							tv_feedback.setVisibility(View.GONE);
						}

						if(result.getResult().getChat().equals(CONST.SHOW)){
							tv_chat.setVisibility(View.VISIBLE);
						}else{
							tv_chat.setVisibility(View.GONE);
						}
						
						// The member info block needs a member id; without one it is hidden.
						if(!TextUtils.isEmpty(result.getResult().getMemberId()))
							ll_user_info.setVisibility(View.VISIBLE);
						else
							ll_user_info.setVisibility(View.GONE);
						
						
						// For split bookings one row per other member is inflated into
						// llOtherInfo, each with name, rating and image.
						if(result.getResult().getIsSplit().equals(CONST.YES)){
							llOtherInfo.setVisibility(View.VISIBLE);

							if(result.getResult().getOtherMemberInfo()!=null){
								LayoutInflater inflater = ((Activity)context).getLayoutInflater();
								// The list is read from result on every pass; a null list leaves
								// the section visible with no rows.
								for (int i=0; i<result.getResult().getOtherMemberInfo().size(); i++) {
									// The row's local view shadows the fragment's root view field
									// inside this loop; inflating with attachToRoot false and then
									// calling addView keeps the parent's layout params for each
									// row.
									final View view = inflater.inflate(R.layout.list_item_other_member, llOtherInfo, false);
									TextView tvName = (TextView)view.findViewById(R.id.tv_trainer_name);
									TextView tvStatus = (TextView)view.findViewById(R.id.tv_trainer_status);
									ImageView ivImage = (ImageView)view.findViewById(R.id.iv_trainer);	
									RatingBar rb_your_review = (RatingBar)view.findViewById(R.id.rb_your_review);	
									rb_your_review.setVisibility(View.VISIBLE);
									tvName.setText(result.getResult().getOtherMemberInfo().get(i).getName());	
									
									// Same guard as above: ratings that are empty or the literal
									// "null" leave the bar at its default.
									if(!TextUtils.isEmpty(result.getResult().getOtherMemberInfo().get(i).getRating()) && !result.getResult().getOtherMemberInfo().get(i).getRating().equalsIgnoreCase("null")){
										rb_your_review.setRating(Float.parseFloat(result.getResult().getOtherMemberInfo().get(i).getRating()));
									}									
									Picasso.with(getActivity()).load(appSession.getUrls().getResult().getUserImage()+result.getResult().getOtherMemberInfo().get(i).getImage())
									.resize(100, 100)
									.centerCrop()
									.error(R.drawable.icon_user)
									.placeholder(R.drawable.icon_user)
									.into(ivImage);
									llOtherInfo.addView(view);
								}

							}

						}else{
							llOtherInfo.setVisibility(View.GONE);
						}


					}else
						loadingError(CONST.SUCCESS_UNKNOWN+" : "+result.getSuccess());
				}else
					loadingError(CONST.SUCCESS_UNKNOWN+" : "+result.getSuccess());

				// Marks the finished task as cancelled so the isCancelled guards in callTask and
				// onDestroy see it as done and skip it.
				cancel(true);
			}catch(Exception e){
				// Any exception while filling views, including a null flag or an unparsable
				// rating, is reported as a toast; views set before the failure keep their new
				// values.
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Dispatches the screen's buttons; most of them only set type and ask for confirmation, and
	 * the work happens in dialogYesNo.
	 */
	@Override
	public void onClick(View v) {

		Fragment fragment;
		Bundle bundle;
		switch (v.getId()) {

		// Opens the chat with the member's name, id and image; both "to" and "id" carry the member
		// id.
		case R.id.tv_chat:
			Intent intent = new Intent(getActivity(), MyChat.class);
			intent.putExtra("name",result.getResult().getMemberName());
			intent.putExtra("to", result.getResult().getMemberId());
			intent.putExtra("id", result.getResult().getMemberId());
			intent.putExtra("image", result.getResult().getMemberImage());
			intent.putExtra("className", "TrainerBookingDetail");
			startActivity(intent);

			break;
		// Puts the whole loaded detail as JSON into this fragment's own argument bundle and hands
		// that same bundle to PaymentDetail, so this fragment's arguments gain the JSON and title
		// too.
		case R.id.tv_payment_detail:	
			fragment = new PaymentDetail();
			arg.putString(CONST.PN_JSON_DATA, new Gson().toJson(result.getResult()));
			arg.putString(CONST.PN_TITLE, getResources().getString(R.string.payment_detail));
			arg.putString(CONST.PN_APPOINTMENT_ID, appointmentId);
			fragment.setArguments(arg);
			// Request code 9090 is matched in onActivityResult to restore this screen's header
			// when the payment screen reports back.
			fragment.setTargetFragment(this, 9090);
			addFragmentWithBack(fragment, "PaymentDetail");
			break;
		// Cancelling goes through the shared confirmation; type tells the Yes handler to send a
		// CANCEL status change.
		case R.id.tv_cancel:
			type = CONST.CANCEL;
			dialogYesNo(getActivity(), getResources().getString(R.string.are_you_sure_you_want_to_cancel),false);
			break;
		// Opens the member's profile; the member id is passed under both the trainer-id and
		// user-id keys, along with the member's rating, and 1111 is the request code matched in
		// onActivityResult.
		case R.id.iv_member:
			bundle = new Bundle();
			bundle.putString(CONST.PN_TRAINER_ID, result.getResult().getMemberId());
			bundle.putString(CONST.PN_NAME, result.getResult().getMemberName());
			bundle.putString(CONST.PN_USER_IMAGE, result.getResult().getMemberImage());
			bundle.putString(CONST.PN_USER_ID, result.getResult().getMemberId());
			bundle.putString(CONST.PN_TRAINER_RATING, result.getResult().getMemberRating());
			fragment = new MemberProfile();
			fragment.setTargetFragment(this, 1111);
			fragment.setArguments(bundle);
			changeFragmentWithTransaction(fragment, "MemberProfile");
			break;
		// The same ACCEPT type is used for both wordings; only the prompt differs by who created
		// the booking, matching the apply or accept label set when the detail loaded.
		case R.id.tv_accept:
			type = CONST.ACCEPT;
			if(result.getResult().getCreatedBy().equals(CONST.PN_MEMBER)){
				dialogYesNo(getActivity(), getResources().getString(R.string.are_you_sure_you_want_to_apply),false);
			}else{
				dialogYesNo(getActivity(), getResources().getString(R.string.are_you_sure_you_want_to_accept),false);
			}		
			break;		
		// Any feedback dialog still showing is dismissed before a new one is built, so only one
		// instance is live in dialogFeedback.
		case R.id.tv_feedback:
			if(dialogFeedback!=null && dialogFeedback.isShowing()) dialogFeedback.dismiss();
			dialogFeedback = new DialogFeedback(getActivity(),true);
			dialogFeedback.show();
			break;

		// Hire buttons store local keys in type; dialogYesNo later converts them into CONST.REJECT
		// or CONST.ACCEPT for the hire endpoint.
		case R.id.tv_reject_hire:
			type = REJECT_HIRE;
			dialogYesNo(getActivity(), getResources().getString(R.string.are_you_sure_you_want_to_reject),false);
			break;

		case R.id.tv_accept_hire:
			type = ACCEPT_HIRE;
			dialogYesNo(getActivity(), getResources().getString(R.string.are_you_sure_you_want_to_accept),false);
			break;

		case R.id.tv_on_work_out:
			type = CONST.ON_WORKOUT;
			dialogYesNo(getActivity(), getResources().getString(R.string.are_you_sure_you_want_to_start_workout),false);
			break;

		case R.id.tv_complete:
			type = CONST.COMPLETE;
			dialogYesNo(getActivity(), getResources().getString(R.string.are_you_sure_you_completed_this_work_out),false);
			break;

		default:
			break;
		}
	}

	/**
	 * Current feedback dialog; AddReviewTrainerTask dismisses it through this field after a
	 * successful submit, so it must be set before that task runs.
	 */
	Dialog dialogFeedback = null; 	
	/**
	 * Rating and comment dialog for the member; it writes its rating bar, submit button and
	 * comment box into fragment fields, and its submit fills comment and review before starting
	 * AddReviewTrainerTask.
	 */
	class DialogFeedback extends Dialog implements android.view.View.OnClickListener{

		Context context;
		TextView tvClose;

		public DialogFeedback(Context context, boolean isCancelable){
			super(context);
			try{
				this.context = context;
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.dialog_feedback);
				getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

				setCanceledOnTouchOutside(false);
				// Back-button cancel follows the flag, while touches outside never dismiss the
				// dialog.
				if(isCancelable) setCancelable(true);
				else	setCancelable(false);

				// The rating starts at 0, which isValid treats as missing, so the user must pick
				// at least one step.
				rb_rating = (RatingBar) findViewById(R.id.rb_rating);					
				rb_rating.setRating(0);

				TextView tvMessage = (TextView) findViewById(R.id.tv_message);
				TextView tv_name = (TextView) findViewById(R.id.tv_name);

				tv_submit= (TextView) findViewById(R.id.tv_submit);
				tv_submit.setOnClickListener(this);
				ImageView iv_member = (ImageView)findViewById(R.id.iv_member);
				et_comment = (EditText)findViewById(R.id.et_comment);	

				tvMessage.setText(getResources().getString(R.string.rate_your_experience_with_the_member));
				tvMessage.setMovementMethod(new ScrollingMovementMethod());

				// Reads the loaded detail, so this dialog can only be built after a successful
				// load; the catch below swallows any failure while building it.
				tv_name.setText(result.getResult().getMemberName());

				Picasso.with(getActivity()).load(appSession.getUrls().getResult().getUserImage()+result.getResult().getMemberImage())
				.resize(100, 100)
				.centerCrop()
				.error(R.drawable.icon_user)
				.placeholder(R.drawable.icon_user)
				.into(iv_member);

			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			// Submit reads the inputs, validates, hides the keyboard and starts the review
			// request, or shows the network error dialog when offline.
			case R.id.tv_submit:
				// Trimmed, so a comment of only spaces is sent as an empty string.
				comment = et_comment.getText().toString().trim();
				// RatingBar gives a float, so three and a half stars becomes the string "3.5" and
				// three stars "3.0".
				review = String.valueOf(rb_rating.getRating());
				if(isValid()) {
					mgr.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
					if(isNetworkAvailable()) {
						if(isNetworkAvailable()){
							if(addReviewTrainerTask!=null && !addReviewTrainerTask.isCancelled()) addReviewTrainerTask.cancel(true);
							addReviewTrainerTask = new AddReviewTrainerTask();
							// Only the URL and user id travel as parameters; the task takes
							// comment, review, appointmentId and the member id from the fragment's
							// fields.
							addReviewTrainerTask.execute(appSession.getUrls().getResult().getBaseurl()+CONST.METHOD_ADD_REVIEW_TRAINER,appSession.getUser().getResult().getId());
						}
					}else{
						if(dialogOk!=null && dialogOk.isShowing())dialogOk.dismiss();
						dialogOk = new DialogOkClass(context, getResources().getString(R.string.network_error),false);
						dialogOk.show();
					}
				}
				break;

			default:
				break;
			}		
		}

		/**
		 * Only the rating is required; the comment may be empty. On failure a validation dialog
		 * lists the messages and the feedback dialog stays open.
		 */
		private boolean isValid() {
			boolean flag = true;
			ArrayList<String> aryValidationMessages = new ArrayList<String>();

			if(rb_rating.getRating() == 0) { aryValidationMessages.add(getResources().getString(R.string.please_give_ratting)); flag = false;}

			if(!flag){
				if(dialogValidation!=null && dialogValidation.isShowing())dialogValidation.dismiss();
				dialogValidation = new DialogFeedbackClass(context, getResources().getString(R.string.whoops), aryValidationMessages);
				dialogValidation.show();
			}

			return flag;
		}
	}

	/**
	 * Sends the trainer's review of the member and, on success, closes the feedback dialog,
	 * confirms, and reloads the screen.
	 */
	class AddReviewTrainerTask extends AsyncTask<String, Void, UserDTO>{

		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			if(mProgressDialog!=null && mProgressDialog.isShowing())mProgressDialog.dismiss();
			// A fresh progress dialog per task; back may close it, but that does not stop the
			// request.
			mProgressDialog =  ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}

		@Override
		protected UserDTO doInBackground(String... params) {
			// BASE_URL/pageName, USER_ID 
			UserDTO userDTO = new UserDTO();
			try{
				// Reads the fragment fields at run time, so the values are whatever the feedback
				// dialog stored just before execute was called.
				userDTO =  new TrainerDAO().addReviewTrainer(params[0], params[1], comment, review, appointmentId,result.getResult().getMemberId());
			}catch(Exception e){
				e.printStackTrace();
				userDTO.setSuccess(CONST.SUCCESS_0);
				userDTO.setMsg(CONST.EXCEPTION+"\n"+e.getMessage());
			}
			return userDTO;
		}

		@Override
		protected void onPostExecute(UserDTO result) {

			try{

				if(mProgressDialog!=null && mProgressDialog.isShowing())mProgressDialog.dismiss();
				if(result==null){
					if(dialogOk!=null && dialogOk.isShowing())dialogOk.dismiss();
					dialogOk = new DialogOkClass(context, getResources().getString(R.string.server_error),false);
					dialogOk.show();
				}else if(result.getSuccess().equals(CONST.SUCCESS_0)){
					if(dialogOk!=null && dialogOk.isShowing())dialogOk.dismiss();
					dialogOk = new DialogOkClass(context, result.getMsg(),false);
					dialogOk.show();
				}else if(result.getSuccess().equals(CONST.SUCCESS_2)){
					if(dialogOk!=null && dialogOk.isShowing())dialogOk.dismiss();
					dialogOk = new DialogOkClass(context, result.getMsg(),false);
					dialogOk.show();
				}else if(result.getSuccess().equals(CONST.SUCCESS_1)){
					// Success closes the feedback dialog through the shared field, shows the
					// server message, and then calls refresh.
					dialogFeedback.dismiss();
					utilities.dialogOK(context, result.getMsg(), false);
					hideKeyboard();
					refresh();
				}else{
					if(dialogOk!=null && dialogOk.isShowing())dialogOk.dismiss();
					dialogOk = new DialogOkClass(context, CONST.SUCCESS_UNKNOWN+" : "+ result.getSuccess(),false);
					dialogOk.show();
				}
				// Marks the task cancelled once done so the guard in the submit handler sees it as
				// finished.
				cancel(true);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Completion dialog: collects a rating and comment for the member and sends them with the
	 * status change held in type, which is COMPLETE when this is reached from dialogYesNo.
	 */
	public void dialogReview(Context context, String name, boolean isFinish) {
		dialogReview = new Dialog(context);

		Window window = dialogReview.getWindow();
		// isFinish only controls back-button cancelling; touches outside never close it, and it
		// stays open after submit until a rate-app choice dismisses it.
		if(isFinish){
			dialogReview.setCancelable(false);
		}
		dialogReview.setCanceledOnTouchOutside(false);
		dialogReview.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogReview.setContentView(R.layout.dialog_box_review);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		final RatingBar rb_efficiency = (RatingBar) window.findViewById(R.id.rb_efficiency);

		LinearLayout ll_button = (LinearLayout) window.findViewById(R.id.ll_button);
		ImageViewCircular iv_user = (ImageViewCircular) window.findViewById(R.id.iv_user);
		// Uses strImage saved when the detail loaded, with the session's image base URL in front.
		Picasso.with(getActivity()).load(appSession.getUrls().getResult().getUserImage()+strImage)
		.resize(100, 100)
		.centerCrop()
		.error(R.drawable.icon_user)
		.placeholder(R.drawable.icon_user)
		.into(iv_user);
		TextView tv_name = (TextView) window.findViewById(R.id.tv_name);
		tv_name.setText(name);
		final EditText et_rating = (EditText) window.findViewById(R.id.et_rating);

		// There is no rating check here, so a rating of 0 is sent as "0.0".
		ll_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String comment = et_rating.getText().toString();
				Float rating = rb_efficiency.getRating();
				// The values go into strComment and strRating because ChangeStatusByTrainerTask
				// reads them from fields rather than from its parameters.
				strComment = comment.toString();
				strRating = rating+"";

				if(changeStatusByTrainerTask!=null && !changeStatusByTrainerTask.isCancelled()) changeStatusByTrainerTask.cancel(true);
				changeStatusByTrainerTask = new ChangeStatusByTrainerTask();
				// Parameter order must match the task: URL, appointment id, user id, full name,
				// type, member id, booking id; the booking id is turned into a string by appending
				// "".
				changeStatusByTrainerTask.execute(appSession.getUrls().getResult().getBaseurl()+CONST.METHOD_CHANGE_STATUS_BY_TRAINER,appointmentId,appSession.getUser().getResult().getId(),appSession.getUser().getResult().getFullName(),type,result.getResult().getMemberId(),result.getResult().getBookingId()+"");
				Log.i(getClass().getName(), "=======================>>>>>>>>>>>>>"+rb_efficiency.getRating()+" ===>"+et_rating.getText().toString());
				Log.i(getClass().getName(), "=====================================:"+et_rating.getText().toString());
			}
		});
		dialogReview.show();
	}

	/**
	 * Single-button message dialog; when open is true, OK leads on to the rate-app dialog, which
	 * is how a successful completion continues.
	 */
	public void dialogOkMessage(final Context context,String message, final boolean open, boolean isFinish) {
		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		if(isFinish) dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_ok_message);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
		tv_message.setText(message);

		TextView tv_yes = (TextView) window.findViewById(R.id.tv_yes);
		tv_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The rate-app step relies on dialogReview, which exists because this path starts
				// from the completion dialog.
				if(open) dialogRateApp(context, false);
			}
		});
		dialog.show();
	}

	/**
	 * Final step after completion; every button closes this dialog and the completion dialog and
	 * then pops back from this screen.
	 */
	public void dialogRateApp(Context context, boolean isFinish) {
		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		if(isFinish){
			dialog.setCancelable(false);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_box_rate_app);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		TextView tv_rate_app  = (TextView) window.findViewById(R.id.tv_rate_app);
		TextView tv_not_now  = (TextView) window.findViewById(R.id.tv_not_now);
		TextView tv_no_thanks  = (TextView) window.findViewById(R.id.tv_no_thanks);

		// Besides closing and going back, this button opens a store page through a plain
		// ACTION_VIEW intent.
		tv_rate_app.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogReview.dismiss();
				getActivity().onBackPressed();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store?hl=en"));
				startActivity(i);
			}
		});

		// Not now and no thanks behave the same: close both dialogs and go back, with no other
		// effect in the code shown.
		tv_not_now.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogReview.dismiss();
				getActivity().onBackPressed();
			}
		});

		tv_no_thanks.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogReview.dismiss();
				getActivity().onBackPressed();
			}
		});

		dialog.show();
	}

	/**
	 * Shared confirmation for every action; Yes dispatches on the type field set by onClick, so
	 * type must be set before this dialog is shown.
	 */
	public void dialogYesNo(final Context context, String message, boolean isFinish) {

		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		if(isFinish)dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		final TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
		// The message is parsed as HTML; the "" prefix turns a null message into the text "null"
		// rather than a null argument.
		tvMessage.setText(Html.fromHtml(""+message));
		tvMessage.setMovementMethod(new ScrollingMovementMethod());

		TextView tvYes = (TextView) window.findViewById(R.id.tv_yes);
		final TextView tvNo = (TextView) window.findViewById(R.id.tv_no);
		tvYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before checking the network, so offline taps show an
				// error with no confirmation left open.
				dialog.dismiss();
				if(isNetworkAvailable()){
					// Completion does not call the server yet; it first opens the review dialog,
					// whose submit sends the COMPLETE status with the rating and comment.
					if(type.equalsIgnoreCase(CONST.COMPLETE)){
						dialogReview(context,strMemberName, false);
					}else if(type.equalsIgnoreCase(CONST.ON_WORKOUT)){
						if(changeStatusByTrainerTask!=null && !changeStatusByTrainerTask.isCancelled()) changeStatusByTrainerTask.cancel(true);
						changeStatusByTrainerTask = new ChangeStatusByTrainerTask();
						// Reassigns the same value type already holds; the status task reads type
						// again when it finishes to choose its follow-up.
						type = CONST.ON_WORKOUT;
						changeStatusByTrainerTask.execute(appSession.getUrls().getResult().getBaseurl()+CONST.METHOD_CHANGE_STATUS_BY_TRAINER,appointmentId,appSession.getUser().getResult().getId(),appSession.getUser().getResult().getFullName(),type,result.getResult().getMemberId(),result.getResult().getBookingId()+"");
					}else if(type.equalsIgnoreCase(CONST.CANCEL)){
						if(changeStatusByTrainerTask!=null && !changeStatusByTrainerTask.isCancelled()) changeStatusByTrainerTask.cancel(true);
						changeStatusByTrainerTask = new ChangeStatusByTrainerTask();
						type = CONST.CANCEL;
						changeStatusByTrainerTask.execute(appSession.getUrls().getResult().getBaseurl()+CONST.METHOD_CHANGE_STATUS_BY_TRAINER,appointmentId,appSession.getUser().getResult().getId(),appSession.getUser().getResult().getFullName(),type,result.getResult().getMemberId(),result.getResult().getBookingId()+"");
					}else if(type.equalsIgnoreCase(CONST.ACCEPT)){
						if(acceptAppointmentTask!=null && !acceptAppointmentTask.isCancelled()) acceptAppointmentTask.cancel(true);
						acceptAppointmentTask = new AcceptAppointmentTask();
						acceptAppointmentTask.execute(appSession.getUrls().getResult().getBaseurl()+CONST.METHOD_ACCEPT_APPOINTMENT,appSession.getUser().getResult().getId(),appSession.getUser().getResult().getFullName());
					}else if(type.equalsIgnoreCase(REJECT_HIRE)){
						if(changeStatusByTrainerTask!=null && !changeStatusByTrainerTask.isCancelled()) changeStatusByTrainerTask.cancel(true);
						changeStatusByTrainerTask = new ChangeStatusByTrainerTask();
						// For reject, a successful response shows the message and pops back from
						// this screen.
						changeStatusByTrainerTask.execute(appSession.getUrls().getResult().getBaseurl()+CONST.METHOD_CHANGE_STATUS_HIRE_APPOINTMENT,appointmentId,appSession.getUser().getResult().getId(),appSession.getUser().getResult().getFullName(),CONST.REJECT,result.getResult().getMemberId(),result.getResult().getBookingId()+"");
					}else if(type.equalsIgnoreCase(ACCEPT_HIRE)){
						if(changeStatusByTrainerTask!=null && !changeStatusByTrainerTask.isCancelled()) changeStatusByTrainerTask.cancel(true);
						changeStatusByTrainerTask = new ChangeStatusByTrainerTask();
						changeStatusByTrainerTask.execute(appSession.getUrls().getResult().getBaseurl()+CONST.METHOD_CHANGE_STATUS_HIRE_APPOINTMENT,appointmentId,appSession.getUser().getResult().getId(),appSession.getUser().getResult().getFullName(),CONST.ACCEPT,result.getResult().getMemberId(),result.getResult().getBookingId()+"");
					}else{
						// Any type not listed, including the empty starting value, shows the
						// invalid-type message with that value.
						utilities.dialogOK(context,"INVALID TYPE : "+type, false);
					}
				}else{
					// Offline taps send nothing and show the network error instead.
					utilities.dialogOK(context,getResources().getString(R.string.network_error), false);
				}
			}
		});

		tvNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Sends a status change for the appointment (workout start, complete, cancel or hire
	 * accept/reject) and follows up according to the type field.
	 */
	class ChangeStatusByTrainerTask extends AsyncTask<String, Void, UserDTO>{

		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			if(mProgressDialog!=null && mProgressDialog.isShowing())mProgressDialog.dismiss();
			mProgressDialog =  ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}

		@Override
		protected UserDTO doInBackground(String... params) {
			// BASE_URL/pageName, APPOINTMENT_ID, USER_ID, FULL_NAME, TYPE, MEMBER_ID, BOOKING_ID
			UserDTO result = new UserDTO();
			try{
				// Its local result shadows the fragment's loaded detail; strComment and strRating
				// are appended from fields, so the completion rating and comment travel with every
				// status change.
				result =  new TrainerDAO().changeStatusByTrainer(params[0], params[1], params[2], params[3], params[4],params[5],params[6],strComment,strRating);
			}catch(Exception e){
				e.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION+"\n"+e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserDTO result) {
			try{
				if(mProgressDialog!=null && mProgressDialog.isShowing())mProgressDialog.dismiss();
				if(result==null){
					utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
				}else if(result.getSuccess().equals(CONST.SUCCESS_0)){
					utilities.dialogOK(context, result.getMsg(), false);
				}else if(result.getSuccess().equals(CONST.SUCCESS_2)){
					utilities.dialogOK(context, result.getMsg(), false);
				}else if(result.getSuccess().equals(CONST.SUCCESS_1)){
					// Success follow-ups: completion hides its button and shows the message that
					// leads to the rate-app dialog; reject-hire shows the message and pops back;
					// workout start reloads quietly; any other type, such as cancel or
					// accept-hire, shows the message and reloads.
					if(type.equalsIgnoreCase(CONST.COMPLETE)){
						tv_complete.setVisibility(View.GONE);
						dialogOkMessage(context,context.getString(R.string.appointment_completed_successful), true, false);
					}else if(type.equalsIgnoreCase(REJECT_HIRE)){
						utilities.dialogOK(context, result.getMsg(), false);
						getActivity().onBackPressed();			
					}else if(type.equalsIgnoreCase(CONST.ON_WORKOUT)){
						refresh();
					}else{
						utilities.dialogOK(context, result.getMsg(), false);
						refresh();
					}
				}else{
					utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN+" : "+ result.getSuccess(), false);
				}
				cancel(true);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the trainer's apply or accept for the booking; success goes to this fragment's
	 * dialogOK, which leaves for the booking requests list.
	 */
	class AcceptAppointmentTask extends AsyncTask<String, Void, UserDTO>{

		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			if(mProgressDialog!=null && mProgressDialog.isShowing())mProgressDialog.dismiss();
			mProgressDialog =  ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}

		@Override
		protected UserDTO doInBackground(String... params) {
			// BASE_URL/pageName, USER_ID, FULL_NAME
			UserDTO userDTO = new UserDTO();
			try{
				// Appointment id, member id and booking id come from fragment fields read on the
				// background thread, so the detail must have loaded before this runs.
				userDTO =  new TrainerDAO().acceptAppointment(params[0], params[1], params[2],appointmentId,result.getResult().getMemberId(),result.getResult().getBookingId()+"");
			}catch(Exception e){
				e.printStackTrace();
				userDTO.setSuccess(CONST.SUCCESS_0);
				userDTO.setMsg(CONST.EXCEPTION+"\n"+e.getMessage());
			}
			return userDTO;
		}

		@Override
		protected void onPostExecute(UserDTO result) {
			try{
				if(mProgressDialog!=null && mProgressDialog.isShowing())mProgressDialog.dismiss();
				if(result==null){
					utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
				}else if(result.getSuccess().equals(CONST.SUCCESS_0)){
					utilities.dialogOK(context, result.getMsg(), false);
				}else if(result.getSuccess().equals(CONST.SUCCESS_2)){
					utilities.dialogOK(context, result.getMsg(), false);
				}else if(result.getSuccess().equals(CONST.SUCCESS_1)){
					// Only success uses the local dialogOK with its navigation; every failure uses
					// the shared utilities dialog and the user stays on this screen.
					dialogOK(context, result.getMsg(), false);
				}else{
					// Unlike the other tasks, an unknown status shows the server's message instead
					// of the unknown-status text.
					utilities.dialogOK(context, result.getMsg(), false);	
				}
				cancel(true);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * OK dialog whose button, after dismissing, optionally finishes the activity and then resets
	 * navigation to the booking requests list.
	 */
	public void dialogOK(final Context context, String message, final boolean isFinish) {
		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		if(isFinish)dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_box_ok_new);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
		tvMessage.setText(Html.fromHtml(""+message));
		tvMessage.setMovementMethod(new ScrollingMovementMethod());
		TextView	ok = (TextView) window.findViewById(R.id.tv_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The activity is finished first when isFinish is set, and the back-stack and
				// fragment changes below still run.
				if(isFinish)((Activity)context).finish();

				// Clears the back stack so going back from the requests list cannot return to this
				// detail, selects menu entry 8 in the host activity, and replaces the content
				// without adding to the stack.
				clearBackStack();
				((MainActivity) getActivity()).setMenuSelection(8);
				replaceFragmentWithoutBack(new FindBookingRequests(), "FindBookingRequests");

			}
		});

		dialog.show();
	}

	/**
	 * Every fragment opened through this path receives this fragment's own arguments bundle, and
	 * the transaction is put on the back stack under the name "MyBookingsMainFragment".
	 */
	@Override
	public void changeFragment(Fragment fragment, String className) {
		fragment.setArguments(arg);
		getActivity().getSupportFragmentManager().beginTransaction()
		.replace(R.id.container,fragment,className)
		.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
		.addToBackStack("MyBookingsMainFragment")
		.commit();
	}

	/**
	 * Stops the detail task and the status task, closing the status task's progress dialog, before
	 * the fragment goes away.
	 */
	@Override
	public void onDestroy() {
		if(trainerBookDetailTask!=null && !trainerBookDetailTask.isCancelled()) trainerBookDetailTask.cancel(true);
		if(changeStatusByTrainerTask!=null && !changeStatusByTrainerTask.isCancelled()) {
			changeStatusByTrainerTask.cancel(true);
			if(changeStatusByTrainerTask.mProgressDialog!=null && changeStatusByTrainerTask.mProgressDialog.isShowing())changeStatusByTrainerTask.mProgressDialog.dismiss();
		}
		super.onDestroy();

		Log.i(getClass().getName(), "getTargetFragment() : "+getTargetFragment());
		Log.i(getClass().getName(), "getTargetRequestCode() : "+getTargetRequestCode());

		// When opened with a target and a non-zero request code, this fragment reports RESULT_OK
		// with an empty intent to its target as it is destroyed, so the caller can react.
		if(getTargetFragment() != null && getTargetRequestCode()!=0){
			this.getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());

		}
	}

	/**
	 * Handles reports from the payment screen (9090) and the member profile (1111), which this
	 * fragment starts with setTargetFragment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.i(getClass().getName(), "onActivityResult requestCode : "+requestCode);
		Log.i(getClass().getName(), "onActivityResult resultCode : "+resultCode);

		// On RESULT_OK from either child, initHeader re-applies this screen's back icon, title and
		// hidden option to the activity's shared header.
		if (requestCode == 9090 && resultCode == Activity.RESULT_OK) {
			initHeader();
		}
		if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
			initHeader();
		}

	}

}
