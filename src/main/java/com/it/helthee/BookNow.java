/*
 * Shows a review screen for an appointment that is being booked. It reads the pending appointment
 * from the app session and fills labels for workout type, session type, trainer preference,
 * address, extras, notes, date and price. Optional trainer details from the fragment arguments
 * decide whether a trainer card with photo and rating appears. A promo code is checked by a
 * background request; a successful reply sets promoAmount, promo_code and codeType, and
 * calculateTotalAmount then derives totalAmount. The book-now click writes these values back into
 * the appointment, saves it in the session and opens CardList with a bundle and this fragment as
 * its target under request code 9090.
 */
package com.it.helthee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.AppointmentDTO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;
import com.it.helthee.view.ImageViewCircular;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BookNow extends BaseFragment implements View.OnClickListener {
	View view;
	Context context;
	Bundle bundle;
	Fragment fragment;
	RatingBar ratingBar1;
	/**
	 * The latest promo request. A new apply click cancels it first if it has not already been
	 * cancelled, so a reply from an older code does not reach onPostExecute.
	 */
	private PromoTask promoTask;
	LinearLayout ll_info;
	private InputMethodManager mgr;
	LinearLayout llPromoFirst,llPromoSecond;
	
	/**
	 * Discount from the last successful promo reply, in price units. It is 0.0 at start and after
	 * the cross is tapped, and calculateTotalAmount subtracts it from the appointment amount.
	 */
	Double promoAmount = 0.0;
	
	private ResideMenu resideMenu;
	LinearLayout llMainActivity, llMain;
	ImageView ivOptionHeader;
	TextView tvOptionHeader;
	TextView tvTitleHeader;

	TextView tvTotalAmount, tv_date;
	TextView tv_name, tvPromoAmount;
	TextView tv_session_type;
	TextView tv_fitness;
	TextView tv_session_mode;
	TextView tv_workout_type;
	TextView tvAddressType;
	TextView tvAddress;
	TextView tv_stairs;
	TextView tv_equipment;
	TextView tv_pets;
	TextView tv_parking_direction_notes;
	TextView tv_health_direction_notes;
	TextView tvAmount;
	TextView tv_trainer_preferences;
	ProgressDialog mProgressDialog;
	AppSession appSession;
	Utilities utilities;
	ImageViewCircular iv_profile_img;
	TextView tv_book_now;
	ImageViewCircular ivWorkType;
	/**
	 * These default to "", so a missing argument counts as no trainer chosen in initView and
	 * setInformationView.
	 */
	String trainerId = "", trainerName = "", trainerImage = "",
			trainerAvgRating = "";
	/**
	 * promoCode holds the text the user typed and is sent to the server and put in the CardList
	 * bundle. promo_code and codeType come from the server reply and are stored on the
	 * appointment.
	 */
	String amount = "", totalAmount = "", promo_code = "", codeType = "",promoCode = "";
	AppointmentDTO appointment;
	/**
	 * Set to false when TaskForBookNow reports success.
	 */
	boolean isActivityResult = true;
	ImageView ivPromoApply,ivPromoCross;
	EditText etPromo;
	TextView tvPromo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each trainer value is copied only if its key exists, so an absent key keeps the ""
		// default.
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
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.book_now, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The host activity is kept as context for the dialogs, the input manager and both
		// AsyncTasks.
		context = getActivity();
		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);
		mgr = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
		// initView must run before setValue, calculateTotalAmount and setInformationView, because
		// all three write into the views it looks up. It also reads trainerId, which onCreate has
		// already filled.
		initView();
		initHeader();
		// setValue below calls getWorkoutType, getSessionType and other getters on this object, so
		// the session must already hold an appointment.
		appointment = appSession.getAppointmentDTO();
		Log.i(getClass().getName(), "-----Latitude"
				+ appointment.getAddressLat() + " , --------Longitude"
				+ appointment.getAddressLong());

		// setValue ends in setAmount, which resets the promo to "0" and the total to the base
		// amount. calculateTotalAmount then fills the totalAmount field that the book-now click
		// hands on; with promoAmount still 0.0, an amount of "50.0" gives "50.0".
		setValue();
		calculateTotalAmount();
		setInformationView();
		llMain.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.slide_from_below_to_top));
	}

	private void setInformationView() {
		// The trainer card appears only when a trainer id came in with the arguments. In that case
		// initView has hidden the trainer-preference row, so one of the two is visible.
		if (TextUtils.isEmpty(trainerId)) {
			ll_info.setVisibility(View.GONE);
		} else {
			ll_info.setVisibility(View.VISIBLE);
			tv_date.setTextColor(Color.WHITE);
			tv_name.setText(Utilities.getFirstUpperCase(trainerName));

			try {

				// The image URL is the user-image base from the session URLs with trainerImage
				// appended. If getUrls() returns null, the NullPointerException is caught below
				// and the card is left without a photo.
				if (!TextUtils.isEmpty(trainerImage)) {
					Picasso.with(getActivity())
							.load(trainerImage != null
									&& !trainerImage.equals("") ? (appSession
									.getUrls().getResult().getUserImage() + trainerImage)
									: "").placeholder(R.drawable.icon_user)
							.resize(110, 110).into(iv_profile_img);
				} else {
					Picasso.with(getActivity())
							.load(R.drawable.icon_user)
							.placeholder(R.drawable.icon_user).resize(110, 110)
							.into(iv_profile_img);
				}

				// The rating is reset to 0 first, so a missing or non-numeric rating string shows
				// no stars. A value of "4.5" shows four and a half stars.
				ratingBar1.setRating(0);

				try {
					if (!TextUtils.isEmpty(trainerAvgRating)) {
						ratingBar1
								.setRating(Float.parseFloat(trainerAvgRating));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}

	}

	private void initHeader() {
		// The header views belong to the host MainActivity, not to this fragment. That is why
		// onActivityResult runs this method again after CardList returns.
		MainActivity parentActivity = (MainActivity) getActivity();
		resideMenu = parentActivity.getResideMenu();
		// The ignored list is cleared and then only the main activity layout is added, so the
		// reside menu does not react to touches over that layout while this screen is open.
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
		// The drawable id is stored as the tag next to the back icon, so the header keeps a record
		// of which icon it shows.
		ivOptionHeader.setTag(R.drawable.ic_action_back);
		tvTitleHeader.setText(getResources()
				.getString(R.string.book_an_appointment));
		tvOptionHeader.setText("");
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		tvOptionHeader.setOnClickListener(this);
	}

	void initView() {
		llMain = (LinearLayout) view.findViewById(R.id.ll_main);
		tv_book_now = (TextView) view.findViewById(R.id.tv_book_now);
		tv_book_now.setOnClickListener(this);
		tv_session_type = (TextView) view.findViewById(R.id.tv_session_type);
		tv_trainer_preferences = (TextView) view
				.findViewById(R.id.tv_trainer_preferences);
		// With no specific trainer, the user's trainer preference is shown instead of the trainer
		// card.
		if (TextUtils.isEmpty(trainerId)) {
			tv_trainer_preferences.setVisibility(View.VISIBLE);
		} else {
			tv_trainer_preferences.setVisibility(View.GONE);
		}
		tv_fitness = (TextView) view.findViewById(R.id.tv_fitness);
		tv_session_mode = (TextView) view.findViewById(R.id.tv_session_mode);
		tv_workout_type = (TextView) view.findViewById(R.id.tv_workout_type);
		tvAddressType = (TextView) view.findViewById(R.id.tv_address_type);
		tvAddress = (TextView) view.findViewById(R.id.tv_address);
		tv_stairs = (TextView) view.findViewById(R.id.tv_stairs);
		tv_equipment = (TextView) view.findViewById(R.id.tv_equipment);
		tv_pets = (TextView) view.findViewById(R.id.tv_pets);
		tv_parking_direction_notes = (TextView) view
				.findViewById(R.id.tv_parking_direction_notes);
		tv_health_direction_notes = (TextView) view
				.findViewById(R.id.tv_health_direction_notes);
		tvAmount = (TextView) view.findViewById(R.id.tv_amount);
		tvPromoAmount = (TextView) view.findViewById(R.id.tv_promo_amount);
		tvTotalAmount = (TextView) view.findViewById(R.id.tv_total_amount);
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		ll_info = (LinearLayout) view.findViewById(R.id.ll_info);

		llPromoFirst = (LinearLayout) view.findViewById(R.id.ll_promo1);
		llPromoSecond = (LinearLayout) view.findViewById(R.id.ll_promo2);
		iv_profile_img = (ImageViewCircular) view
				.findViewById(R.id.iv_profile_img);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		ratingBar1 = (RatingBar) view.findViewById(R.id.ratingBar1);
		ivWorkType = (ImageViewCircular) view.findViewById(R.id.iv_worktype);
		// Both promo icons route through onClick: apply sends the typed code, and the cross
		// removes an applied code.
		ivPromoApply = (ImageView) view.findViewById(R.id.img_promo_apply);
		ivPromoCross = (ImageView) view.findViewById(R.id.img_promo_cross);
		ivPromoCross.setOnClickListener(this);
		ivPromoApply.setOnClickListener(this);
		etPromo = (EditText) view.findViewById(R.id.et_promo_code);
		tvPromo = (TextView) view.findViewById(R.id.tv_promo_success);
	}

	@SuppressWarnings("deprecation")
	private void setValue() {
		// The stored workout-type code is compared without regard to case and mapped to a
		// localized label, and an unknown code is shown as it is. getWorkoutType, getSessionType,
		// getTrainerPreference, getStairs, getEquipment and getPets must be non-null, because
		// equalsIgnoreCase is called on each result directly.
		if (appSession.getAppointmentDTO().getWorkoutType()
				.equalsIgnoreCase(CONST.BUILD_MUSCLE)) {
			tv_workout_type.setText(getResources().getString(
					R.string.build_muscle));
		} else if (appSession.getAppointmentDTO().getWorkoutType()
				.equalsIgnoreCase(CONST.BURN_FAT)) {
			tv_workout_type.setText(getResources()
					.getString(R.string.burn_fat));
		} else if (appSession.getAppointmentDTO().getWorkoutType()
				.equalsIgnoreCase(CONST.TONE_UP)) {
			tv_workout_type
					.setText(getResources().getString(R.string.tone_up));
		} else if (appSession.getAppointmentDTO().getWorkoutType()
				.equalsIgnoreCase(CONST.PREPOST_NATAL)) {
			tv_workout_type.setText(getResources().getString(
					R.string.pre_post_natal));
		} else if (appSession.getAppointmentDTO().getWorkoutType()
				.equalsIgnoreCase(CONST.ASSISTED_STRECHING)) {
			tv_workout_type.setText(getResources().getString(
					R.string.assisted_streching));
		} else if (appSession.getAppointmentDTO().getWorkoutType()
				.equalsIgnoreCase(CONST.POWER)) {
			tv_workout_type.setText(getResources().getString(R.string.power));
		} else if (appSession.getAppointmentDTO().getWorkoutType()
				.equalsIgnoreCase(CONST.VINYASA_FLOW)) {
			tv_workout_type.setText(getResources().getString(
					R.string.vinyasa_flow));
		} else if (appSession.getAppointmentDTO().getWorkoutType()
				.equalsIgnoreCase(CONST.RESTORATIVE)) {
			tv_workout_type.setText(getResources().getString(
					R.string.restorative));
		} else if (appSession.getAppointmentDTO().getWorkoutType()
				.equalsIgnoreCase(CONST.GENTLE)) {
			tv_workout_type.setText(getResources().getString(R.string.gentle));
		} else if (appSession.getAppointmentDTO().getWorkoutType()
				.equalsIgnoreCase(CONST.CHAIR_YOGA)) {
			tv_workout_type.setText(getResources().getString(
					R.string.chair_yoga));
		} else {
			tv_workout_type.setText(appSession.getAppointmentDTO()
					.getWorkoutType());
		}

		// The label joins two strings with ": ". For a single session it reads as the session_type
		// text, then ": ", then the single text. An unknown type is appended raw.
		if (appointment.getSessionType().equalsIgnoreCase(
				CONST.SESSION_TYPE_SINGLE)) {
			tv_session_type.setText(getResources().getString(
					R.string.session_type)
					+ ": "
					+ getResources().getString(R.string.single));
		} else if (appointment.getSessionType().equalsIgnoreCase(
				CONST.SESSION_TYPE_PAIR)) {
			tv_session_type.setText(getResources().getString(
					R.string.session_type)
					+ ": "
					+ getResources().getString(R.string.pair));
		} else if (appSession.getAppointmentDTO().getSessionType()
				.equalsIgnoreCase(CONST.SESSION_TYPE_GROUP)) {
			tv_session_type.setText(getResources().getString(
					R.string.session_type)
					+ ": "
					+ getResources().getString(R.string.small_group));
		} else {
			tv_session_type.setText(getResources().getString(
					R.string.session_type)
					+ ": " + appointment.getSessionType());
		}

		// The trainer-preference label is filled even when a trainer was chosen, though initView
		// hides that row in that case.
		if (appointment.getTrainerPreference().equalsIgnoreCase(
				CONST.PREFERRED_MALE)) {
			tv_trainer_preferences.setText(getResources().getString(
					R.string.trainer_preference)
					+ ": "
					+ getResources().getString(R.string.preferred_male));
		} else if (appointment.getTrainerPreference().equalsIgnoreCase(
				CONST.ONLY_MALE)) {
			tv_trainer_preferences.setText(getResources().getString(
					R.string.trainer_preference)
					+ ": "
					+ getResources().getString(R.string.only_male));
		} else if (appointment.getTrainerPreference().equalsIgnoreCase(
				CONST.EITHER)) {
			tv_trainer_preferences.setText(getResources().getString(
					R.string.trainer_preference)
					+ ": " + getResources().getString(R.string.either));
		} else if (appointment.getTrainerPreference().equalsIgnoreCase(
				CONST.ONLY_FEMALE)) {
			tv_trainer_preferences.setText(getResources().getString(
					R.string.trainer_preference)
					+ ": "
					+ getResources().getString(R.string.only_female));
		} else if (appointment.getTrainerPreference().equalsIgnoreCase(
				CONST.PREFERRED_FEMALE)) {
			tv_trainer_preferences.setText(getResources().getString(
					R.string.trainer_preference)
					+ ": "
					+ getResources().getString(R.string.preferred_female));
		} else {
			tv_trainer_preferences
					.setText(getResources().getString(
							R.string.trainer_preference)
							+ ": " + appointment.getTrainerPreference());
		}

		tv_fitness.setText(getResources().getString(R.string.fitness_level)
				+ ": " + appointment.getFitness());
		if (appSession.getAppointmentDTO().getSessionMode()
				.equalsIgnoreCase(CONST.SESSION_MODE_TRAINING)) {
			tv_session_mode
					.setText(getResources().getString(R.string.training));
		} else if (appSession.getAppointmentDTO().getSessionMode()
				.equalsIgnoreCase(CONST.SESSION_MODE_YOGA)) {
			tv_session_mode.setText(getResources().getString(R.string.yoga));
		} else {
			tv_session_mode.setText(appSession.getAppointmentDTO()
					.getSessionMode());
		}

		// The address type is shown exactly as it is stored.
		tvAddressType.setText(appointment.getAddressType());

		// The apartment or room is put first with a comma. A room "12B" and address "Main St" give
		// "12B, Main St"; an empty or null room shows the address alone.
		if (appointment.getAppartmentRoom() != null
				&& !appointment.getAppartmentRoom().equals("")) {
			tvAddress.setText(appointment.getAppartmentRoom() + ", "
					+ appointment.getAddress());
		} else {
			tvAddress.setText(appointment.getAddress());
		}

		if (appointment.getStairs().equalsIgnoreCase(CONST.YES)) {
			tv_stairs.setText(getResources().getString(R.string.yes));
		} else {
			tv_stairs.setText(getResources().getString(R.string.no));
		}

		if (appointment.getEquipment().equalsIgnoreCase(CONST.YES)) {
			tv_equipment.setText(getResources().getString(R.string.yes));
		} else {
			tv_equipment.setText(getResources().getString(R.string.no));
		}

		if (appointment.getPets().equalsIgnoreCase(CONST.YES)) {
			tv_pets.setText(getResources().getString(R.string.yes));
		} else {
			tv_pets.setText(getResources().getString(R.string.no));
		}

		// Empty or null parking notes and medical history are shown as "-".
		if (TextUtils.isEmpty(appointment.getParkingNotes())) {
			tv_parking_direction_notes.setText("-");
		} else {
			tv_parking_direction_notes.setText(appointment.getParkingNotes());
		}

		if (TextUtils.isEmpty(appointment.getMedicalHistory())) {
			tv_health_direction_notes.setText("-");
		} else {
			tv_health_direction_notes.setText(appointment.getMedicalHistory());
		}
		tv_date.setText(Utilities
				.getBookingTime(appointment.getsCalendar()));
		// The icon is set only for training or yoga mode; any other non-empty mode leaves the
		// layout's default image in place.
		if (appointment.getSessionMode() != null && !appointment.getSessionMode().equalsIgnoreCase("")) {
			
			if (appSession.getAppointmentDTO().getSessionMode()
					.equalsIgnoreCase(CONST.SESSION_MODE_TRAINING)) {
				Picasso.with(getActivity())
						.load(R.drawable.training_icon)
						.placeholder(R.drawable.training_icon).resize(110, 110)
						.into(this.ivWorkType);
			}
			if (appSession.getAppointmentDTO().getSessionMode()
					.equalsIgnoreCase(CONST.SESSION_MODE_YOGA)) {
				Picasso.with(getActivity())
						.load(R.drawable.ic_yoga)
						.placeholder(R.drawable.ic_yoga).resize(110, 110)
						.into(this.ivWorkType);
			}
			
		}

		setAmount();
	}

	void setAmount() {
		try {
			// Any promo amount left on the session appointment from an earlier visit is replaced
			// with "0", and the total is set back to the base amount. Any exception during this is
			// shown as a toast instead of being thrown.
			appointment.setPromoAmount("0");
			appointment
					.setTotalAmount(String.valueOf( appointment.getAmount()));
			tvAmount.setText(getResources().getString(R.string.price_unit)
					+ utilities.getPrice(appointment.getAmount()));

			tvPromoAmount.setText("-"
					+ getResources().getString(R.string.price_unit)
					+ utilities.getPrice(appointment.getPromoAmount()));
			tvTotalAmount.setText(getResources().getString(R.string.price_unit)
					+ utilities.getPrice(appointment.getTotalAmount()));
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  R.id.img_promo_apply:
			// The formatted base price is sent with the code so the server can compute the
			// discount against it.
			amount = utilities.getPrice(appointment.getAmount());
			promoCode = etPromo.getText().toString().trim();
			
			// isValid shows its own dialog when the code is empty, so nothing further happens here
			// in that case.
			if(isValid()){
				 mgr.hideSoftInputFromWindow(etPromo.getWindowToken(), 0);
				 // Each failed check shows a dialog and breaks out of the switch before any
				 // request is sent.
				 if (!utilities.isNetworkAvailable()) {
						utilities.dialogOK(
								context,
								getResources().getString(
										R.string.network_error), false);
						break;
					}
					if (appSession.getUrls() == null) {
						utilities.dialogOK(
								context,
								getResources().getString(
										R.string.check_connection), false);
						break;
					}
					
					if (promoTask != null && !promoTask.isCancelled()) {
						promoTask.cancel(true);
					}

					promoTask = new PromoTask();
					// The argument order is URL, user id, typed code, amount, and it must match
					// uri[0] to uri[3] in PromoTask.doInBackground.
					promoTask.execute(appSession.getUrls().getResult().getBaseurl()+CONST.METHOD_PROMO_CODE, 
							appSession.getUser().getResult().getId(),
							promoCode, amount);

			}
			break;
		case R.id.img_promo_cross:
			// Tapping the cross brings back the entry row, clears every promo value and
			// recalculates. For an amount of "50.0" the total returns to "50.0".
			llPromoSecond.setVisibility(View.GONE);
			llPromoFirst.setVisibility(View.VISIBLE);
			promoAmount = 0.0;
			promo_code = "";
			codeType = "";
			tvPromo.setText("");
			tvPromoAmount.setText("-"
					+ getResources().getString(R.string.price_unit)
					+ utilities.getPrice(String.valueOf(promoAmount)));
			
			calculateTotalAmount();
			break;
		case R.id.tv_book_now:
			// The promo and total values go onto the appointment before it is saved, so code that
			// reads the appointment from the session sees the discounted total.
			appSession.setAddFriend(null);
			appointment.setPromoAmount(String.valueOf(promoAmount));
			appointment.setPromoCode(promo_code);
			appointment.setCodeType(codeType);
			appointment.setTotalAmount(totalAmount);
			appSession.setAppointmentDTO(appointment);
			
			// The fragment's own arguments are reused, so the trainer keys travel on to CardList.
			// A new bundle is created only when this fragment had no arguments.
			if (bundle == null) {
				bundle = new Bundle();
			}
			
			bundle.putString(CONST.PN_TOTAL_AMOUNT, totalAmount);
			bundle.putString(CONST.PN_PROMO_AMOUNT,
					String.valueOf(promoAmount));
			bundle.putString(CONST.PN_PROMO_CODE, promoCode);
			
			bundle.putString(CONST.PN_TYPE, "4");

			fragment = new CardList();
			// Request code 9090 matches the check in onActivityResult, which restores this
			// screen's header.
			fragment.setTargetFragment(this, 9090);
			fragment.setArguments(bundle);

			changeFragmentWithTransaction(fragment, "CardList");

			break;

		default:
			break;
		}
	}

	/**
	 * Opens the Play Services place picker with the given request code. A repairable error builds
	 * an error dialog and shows the exception message as a toast, and a missing Play Services
	 * shows a fixed toast.
	 */
	private void pickFromMap(int placePosition) {
		try {
			PlacePicker.IntentBuilder intentBuilder = new PlacePicker.IntentBuilder();
			Intent intent = intentBuilder.build(getActivity());
			startActivityForResult(intent, placePosition);
		} catch (GooglePlayServicesRepairableException e) {
			GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(),
					getActivity(), 0);
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
		} catch (GooglePlayServicesNotAvailableException e) {

			Toast.makeText(getActivity(),
					"Google Play Services is not available.",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(getClass().getName(), "onActivityResult requestCode : "
				+ requestCode);
		Log.i(getClass().getName(), "onActivityResult resultCode : "
				+ resultCode);

		// Returning from CardList: restore this screen's header
		if (requestCode == 9090 && resultCode == -1) {
			initHeader();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// When this fragment was itself opened with a target, its destruction reports RESULT_OK
		// (-1) with an empty intent to that target. No report is sent when there is no target or
		// the request code is 0.
		if (getTargetFragment() == null || getTargetRequestCode() == 0)
			return;

		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
	}

	private boolean isValid() {
		boolean ret = true;
		// Messages are gathered in a list so that every failed check appears in a single
		// validation dialog; the only check here is that the code is not empty.
		ArrayList<String> message = new ArrayList<String>();

		if (promoCode == null || promoCode.equals("")) {
			ret = false;
			message.add(getResources().getString(
					R.string.please_enter_promo_code));
		}

		if (ret == false)
			utilities.dialogValidation(context, getResources()
					.getString(R.string.whoops),message);
		return ret;
	}

	class PromoTask extends AsyncTask<String, Void, UserDTO> {

		/**
		 * This dialog field hides the outer mProgressDialog, so this task only shows and dismisses
		 * its own loader.
		 */
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			// The dialog has no title or message and uses the custom loader layout on a
			// transparent window. Back can cancel it, but a touch outside cannot.
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			mProgressDialog.setContentView(R.layout.progress_loader);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);

		}

		@Override
		protected UserDTO doInBackground(String... uri) {
			UserDTO userDTO = new UserDTO();
			try {
				// On any exception a DTO with SUCCESS_0 and the exception text is returned
				// instead, so onPostExecute shows it like any other failed reply.
				userDTO = new UserDAO().getPromoCode(uri[0], uri[1], uri[2], uri[3]);
			} catch (Exception e) {
				e.printStackTrace();
				userDTO.setSuccess(CONST.SUCCESS_0);
				userDTO.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
			}

			return userDTO;
		}

		@Override
		protected void onPostExecute(UserDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();

				if (result == null) {
					utilities.dialogOK(
							context,
							getResources().getString(R.string.server_error),
							false);
				}

				else {
					// A null success value throws here and is caught by the outer catch, which
					// only prints the stack trace.
					if (result.getSuccess().equals(CONST.SUCCESS_0)) {
						utilities.dialogOK(context, result.getMsg(), false);
					}
					else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
						utilities.dialogOK(context, result.getMsg(), false);
						llPromoFirst.setVisibility(View.GONE);
						llPromoSecond.setVisibility(View.VISIBLE);
						etPromo.setText("");
						// After the rows are swapped, the server's promo amount is parsed and
						// stored. With a base amount of "50.0" and a promo of "10", the discount
						// label shows a minus sign, the price unit and the formatted 10.0, and
						// calculateTotalAmount makes the total "40.0". A non-numeric amount
						// throws, and the catch below only prints it.
						promoAmount = Double.parseDouble(result.getPromoAmount());
						promo_code = result.getPromoCode();
						codeType = result.getCodeType();
						tvPromoAmount.setText("-"
								+ getResources().getString(R.string.price_unit)
								+ utilities.getPrice(String.valueOf(promoAmount)));
						
						calculateTotalAmount();
						tvPromo.setText(result.getMsg());
						
					}
					else {
						String message = CONST.SUCCESS_UNKNOWN
								+ " : " + result.getSuccess();
						utilities.dialogOK(context, message, false);
					}
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	class TaskForBookNow extends AsyncTask<String, Void, UserDTO> {

		@Override
		protected void onPreExecute() {
			// Unlike PromoTask, this task shows its loader in the fragment's shared
			// mProgressDialog field.
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

		}

		@Override
		protected UserDTO doInBackground(String... params) {
			UserDTO userDTO = new UserDTO();
			try {
				// The trainer chosen in the arguments is copied onto the appointment; this step
				// does not send any network request.
				appointment.setTrainerId(trainerId);
				appointment.setTrainerName(trainerName);
				appointment.setTrainerImage(trainerImage);
			} catch (Exception e) {
				e.printStackTrace();
				userDTO.setSuccess(CONST.SUCCESS_0);
				userDTO.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
			}

			return userDTO;
		}

		@Override
		protected void onPostExecute(UserDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();

				if (result == null) {
					utilities.dialogOK(
							context,
							getResources().getString(R.string.server_error),
							false);
				}

				else {
					if (result.getSuccess().equals(CONST.SUCCESS_0)) {
						utilities.dialogOK(context, result.getMsg(), false);
					}
					else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
						utilities.dialogOK(context, result.getMsg(), false);
						isActivityResult = false;
						// On success the back stack is cleared, menu item 10 is selected and the
						// bookings screen replaces this one without a back entry, so Back cannot
						// return to this summary.
						clearBackStack();
						((MainActivity)getActivity()).setMenuSelection(10);
						replaceFragmentWithoutBack(
								new MemberMyBookingMainFragment(),
								"MemberMyBookingMainFragment");
					}
					else {
						String message = CONST.SUCCESS_UNKNOWN
								+ " : " + result.getSuccess();
						utilities.dialogOK(context, message, false);
					}
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Called from onViewCreated, from the promo cross and after a promo success. Each caller must
	 * run after initView, because the result is written into tvTotalAmount.
	 */
	public void calculateTotalAmount(){
		// Throws NumberFormatException if the appointment amount is not numeric. Example: amount
		// "50.0" with promoAmount 10.0 gives totalAmount "40.0".
		// totalAmount is the only field the book-now click hands on, so this method must run
		// before booking and again after every promo change.
		totalAmount = String.valueOf(Double.parseDouble(appointment.getAmount()) - promoAmount);
		tvTotalAmount.setText(getResources().getString(R.string.price_unit)
				+ utilities.getPrice(totalAmount));
	}
}
