/*
 * Collects trainer-specific booking details for an appointment and passes them on to the booking
 * screen. The trainer passed in the arguments decides whether a trainer card or a set of five
 * preference tiles is shown. The appointment object from AppSession is filled in as the user picks
 * a preference, toggles switches and opens sub-screens for address, parking notes and health
 * notes. Each sub-screen gets this fragment as its target with request code 9090 and a PN_TYPE
 * value of "1", "2" or "3". It reports back through onActivityResult, which updates the matching
 * field and label. Pressing Next writes the switch states and notes into the appointment and
 * validates it. If a user is logged in, it stores the appointment in the session and opens BookNow
 * with type "4".
 */
package com.it.helthee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Fragment for one booking step; it handles its own click targets in onClick and gets sub-screen
 * results in onActivityResult.
 */
public class BookAppointmentTrainer extends BaseFragment implements
        View.OnClickListener {

    /**
     * temp holds the preference tile that is currently highlighted, or null before any tile is
     * chosen; the tile click handlers use it to undo the previous highlight.
     */
    LinearLayout llMain, temp, ll_info, llTrainerPreference,
            llAddress, llParkingDirection, llHealth;
    LinearLayout ll1, ll2, ll3, ll4, ll5;

    ImageView iv_profile_img;
    TextView tv_name, tvAddress, tvParkingDirection, tvHealth, tvNext,
            tvOptionHeader, tvTitleHeader;
    RatingBar ratingBar1;
    ImageView ivOptionHeader, ivWorkType;

    /**
     * Views owned by MainActivity's header and menu, found through the parent activity rather than
     * this fragment's layout.
     */
    private LinearLayout llMainActivity;
    private ResideMenu resideMenu;
    private TextView tvWorkType, tvSessionType, tvFitness, tvSessionMode;
    private SwitchCompat swStairs, swEquipment, swPets;
    /**
     * Loaded once in onViewCreated and shared by all five tiles: zoom-in marks the new choice,
     * zoom-out releases the old one.
     */
    private Animation animZoomIn, animZoomOut;

    Context context;
    Utilities utilities;
    /**
     * Working copy of the appointment, taken from AppSession; it goes back to the session before
     * BookNow or AddressList opens so those screens see the latest values.
     */
    AppointmentDTO appointment;
    AppSession appSession;
    /**
     * The fragment's own arguments; the click handlers add PN_TYPE and other keys to this same
     * Bundle and hand it to each sub-screen, so the trainer keys read in onCreate go along too.
     */
    Bundle bundle;
    /**
     * Most recent sub-screen created by onClick; it is kept only as the fragment being shown next.
     */
    Fragment fragment;

    /**
     * Default to empty strings so that keys missing from the arguments read as "no trainer"
     * through TextUtils.isEmpty instead of null.
     */
    String trainerId = "", trainerName = "", trainerImage = "",
            trainerAvgRating = "", trainerGender = "";

    /**
     * Text values returned by sub-screens; goal is copied into the appointment on Next but is not
     * changed anywhere in this class.
     */
    String goal = "";
    String parkingDirection = "";
    String addressId = "";
    String address = "";
    String medical_history = "";

    /**
     * Reads the trainer fields before any view exists, so setInformationView and the preference
     * defaults in onViewCreated can rely on them. Each key is read only if present, so an absent
     * key keeps its empty default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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

    /**
     * Only inflates the layout; all lookups and listeners are set up in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.appointment_trainer, container,
                false);

        return view;
    }

    /**
     * Runs the setup in a set order. The appointment must be loaded before setInformationView
     * writes the trainer id into it. initLayout must run before initHeader, because initHeader
     * writes into tvHealth. The default tile highlight and the preference are applied last, after
     * the tile listeners are attached.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        appSession = new AppSession(getActivity());
        utilities = Utilities.getInstance(getActivity());

        appointment = appSession.getAppointmentDTO();

        initLayout(view);
        initHeader();

        setInformationView();

        setValues();
        animZoomIn = AnimationUtils.loadAnimation(context,
                R.anim.zoom_in_button);
        animZoomOut = AnimationUtils.loadAnimation(context,
                R.anim.zoom_out_button);

        // The five tile handlers are the same apart from the tile and preference constant. Tapping
        // the tile that is already highlighted returns early, so its animation does not replay.
        // Otherwise the previous tile goes back to black with a zoom-out before the new tile is
        // coloured, zoomed in and recorded in temp.
        ll1 = (LinearLayout) view.findViewById(R.id.ll1);
        ll1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (temp != null) {
                    if (temp == ll1) {
                        return;
                    } else {
                        temp.setBackgroundColor(Color.BLACK);
                        temp.startAnimation(animZoomOut);
                    }
                }

                ll1.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.base_color));
                ll1.startAnimation(animZoomIn);
                temp = ll1;
                // Selecting a tile is the only step here that changes the trainer preference after
                // view setup.
                appointment.setTrainerPreference(CONST.ONLY_MALE);
            }
        });

        ll2 = (LinearLayout) view.findViewById(R.id.ll2);
        ll2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (temp != null) {
                    if (temp == ll2) {
                        return;
                    } else {
                        temp.setBackgroundColor(Color.BLACK);
                        temp.startAnimation(animZoomOut);
                    }
                }

                ll2.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.base_color));
                ll2.startAnimation(animZoomIn);
                temp = ll2;
                appointment.setTrainerPreference(CONST.PREFERRED_MALE);
            }
        });

        ll3 = (LinearLayout) view.findViewById(R.id.ll3);
        ll3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (temp != null) {
                    if (temp == ll3) {
                        return;
                    } else {
                        temp.setBackgroundColor(Color.BLACK);
                        temp.startAnimation(animZoomOut);
                    }
                }

                ll3.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.base_color));
                ll3.startAnimation(animZoomIn);
                temp = ll3;
                appointment.setTrainerPreference(CONST.EITHER);
            }
        });

        ll4 = (LinearLayout) view.findViewById(R.id.ll4);
        ll4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (temp != null) {
                    if (temp == ll4) {
                        return;
                    } else {
                        temp.setBackgroundColor(Color.BLACK);
                        temp.startAnimation(animZoomOut);
                    }
                }

                ll4.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.base_color));
                ll4.startAnimation(animZoomIn);
                temp = ll4;
                appointment.setTrainerPreference(CONST.ONLY_FEMALE);
            }
        });

        ll5 = (LinearLayout) view.findViewById(R.id.ll5);
        ll5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (temp != null) {
                    if (temp == ll5) {
                        return;
                    } else {
                        temp.setBackgroundColor(Color.BLACK);
                        temp.startAnimation(animZoomOut);
                    }
                }

                ll5.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.base_color));
                ll5.startAnimation(animZoomIn);
                temp = ll5;
                appointment.setTrainerPreference(CONST.PREFERRED_FEMALE);
            }
        });

        // The middle tile (ll3) is highlighted by default without going through its click handler,
        // so temp starts as ll3 and a first tap on ll3 does nothing.
        ll3.setBackgroundColor(ContextCompat.getColor(context,
                R.color.base_color));
        ll3.startAnimation(animZoomIn);
        temp = ll3;

        // Default preference: no trainer gives EITHER. A trainer whose gender equals CONST.MALE
        // gives PREFERRED_MALE. Any other gender string, empty included, gives PREFERRED_FEMALE.
        // Example: arguments with a trainer id and gender CONST.MALE store PREFERRED_MALE while
        // ll3 stays highlighted.
        if (TextUtils.isEmpty(trainerId)) {
            appointment.setTrainerPreference(CONST.EITHER);
        } else {
            if (trainerGender.equals(CONST.MALE)) {
                appointment.setTrainerPreference(CONST.PREFERRED_MALE);
            } else {
                appointment.setTrainerPreference(CONST.PREFERRED_FEMALE);
            }
        }

        // The whole content slides up from below once setup is done.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_from_below_to_top);
        llMain.startAnimation(anim);
    }

    /**
     * Configures the shared header for this screen: back icon, booking title and a hidden, empty
     * option label. It also reloads the stored medical history into tvHealth. It casts the host to
     * MainActivity, so this fragment needs that activity. It runs again on each 9090 result,
     * before the result is applied.
     */
    private void initHeader() {
        MainActivity parentActivity = (MainActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();
        // Clearing first keeps views from earlier screens out of the menu's ignored list. After
        // this call the main activity layout is the only entry added here.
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
        // The tag records which drawable the header icon shows, since an ImageView does not report
        // the resource it displays.
        ivOptionHeader.setTag(R.drawable.ic_action_back);

        tvTitleHeader.setText(getResources().getString(
                R.string.book_an_appointment));
        tvOptionHeader.setText("");
        tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Takes the user's stored medical history only when a user is present and the history is
        // non-null and non-empty. Otherwise medical_history keeps its current value.
        if (appSession.getUser() != null
                && appSession.getUser().getResult() != null
                && appSession.getUser().getResult().getMedicalHistory() != null) {
            if (!appSession.getUser().getResult().getMedicalHistory().equals("")) {
                medical_history = appSession.getUser().getResult()
                        .getMedicalHistory();
            }
        }

        // The literal text "null" counts as empty, so a stored history with that value shows the
        // hint instead.
        if (medical_history.equals("") || medical_history.equals("null")) {
            tvHealth.setText(getResources().getString(R.string.health_direction_notes_hint));
        } else {
            tvHealth.setText(medical_history);
        }
    }

    /**
     * Looks up the layout views and registers this fragment as click listener for the switches,
     * the three note rows and Next.
     */
    private void initLayout(View view) {
        llMain = (LinearLayout) view.findViewById(R.id.ll_main);
        ll_info = (LinearLayout) view.findViewById(R.id.ll_info);
        llTrainerPreference = (LinearLayout) view
                .findViewById(R.id.ll_trainer_preference);


        iv_profile_img = (ImageView) view.findViewById(R.id.iv_profile_img);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        ratingBar1 = (RatingBar) view.findViewById(R.id.ratingBar1);

        tvWorkType = (TextView) view.findViewById(R.id.tv_worktype);
        tvSessionType = (TextView) view.findViewById(R.id.tv_sessiontype);
        tvFitness = (TextView) view.findViewById(R.id.tv_fitness);
        tvSessionMode = (TextView) view.findViewById(R.id.tv_sessionmode);

        ivWorkType = (ImageView) view.findViewById(R.id.iv_worktype);

        // All three switches start checked, so the appointment gets CONST.YES for stairs,
        // equipment and pets unless the user turns one off. Their clicks fall to the default
        // branch of onClick, and their state is read only when Next is pressed.
        swStairs = (SwitchCompat) view.findViewById(R.id.sw_stairs);
        swStairs.setChecked(true);
        swStairs.setOnClickListener(this);

        swEquipment = (SwitchCompat) view.findViewById(R.id.sw_equipment);
        swEquipment.setChecked(true);
        swEquipment.setOnClickListener(this);

        swPets = (SwitchCompat) view.findViewById(R.id.sw_pets);
        swPets.setChecked(true);
        swPets.setOnClickListener(this);

        llAddress = (LinearLayout) view.findViewById(R.id.ll_Address);
        llAddress.setOnClickListener(this);

        llParkingDirection = (LinearLayout) view
                .findViewById(R.id.ll_parking_direction);
        llParkingDirection.setOnClickListener(this);

        llHealth = (LinearLayout) view.findViewById(R.id.ll_health_direction);
        llHealth.setOnClickListener(this);

        tvAddress = (TextView) view.findViewById(R.id.tv_address);
        tvParkingDirection = (TextView) view
                .findViewById(R.id.tv_parking_direction);
        tvHealth = (TextView) view.findViewById(R.id.tv_health_direction);
        tvNext = (TextView) view.findViewById(R.id.tv_next);
        tvNext.setOnClickListener(this);

    }

    /**
     * Fills the summary rows from the appointment stored in the session. Known codes become
     * localized labels; any other value is shown as stored.
     */
    void setValues() {
        // Compared case-insensitively against each workout constant in turn. Example: a stored
        // workout type equal to CONST.TONE_UP in other letter case still shows R.string.tone_up.
        if (appSession.getAppointmentDTO().getWorkoutType()
                .equalsIgnoreCase(CONST.BUILD_MUSCLE)) {
            tvWorkType.setText(getResources().getString(R.string.build_muscle));
        } else if (appSession.getAppointmentDTO().getWorkoutType()
                .equalsIgnoreCase(CONST.BURN_FAT)) {
            tvWorkType.setText(getResources().getString(R.string.burn_fat));
        } else if (appSession.getAppointmentDTO().getWorkoutType()
                .equalsIgnoreCase(CONST.TONE_UP)) {
            tvWorkType.setText(getResources().getString(R.string.tone_up));
        } else if (appSession.getAppointmentDTO().getWorkoutType()
                .equalsIgnoreCase(CONST.PREPOST_NATAL)) {
            tvWorkType.setText(getResources()
                    .getString(R.string.pre_post_natal));
        } else if (appSession.getAppointmentDTO().getWorkoutType()
                .equalsIgnoreCase(CONST.ASSISTED_STRECHING)) {
            tvWorkType.setText(getResources().getString(
                    R.string.assisted_streching));
        } else if (appSession.getAppointmentDTO().getWorkoutType()
                .equalsIgnoreCase(CONST.POWER)) {
            tvWorkType.setText(getResources().getString(R.string.power));
        } else if (appSession.getAppointmentDTO().getWorkoutType()
                .equalsIgnoreCase(CONST.VINYASA_FLOW)) {
            tvWorkType.setText(getResources().getString(R.string.vinyasa_flow));
        } else if (appSession.getAppointmentDTO().getWorkoutType()
                .equalsIgnoreCase(CONST.RESTORATIVE)) {
            tvWorkType.setText(getResources().getString(R.string.restorative));
        } else if (appSession.getAppointmentDTO().getWorkoutType()
                .equalsIgnoreCase(CONST.GENTLE)) {
            tvWorkType.setText(getResources().getString(R.string.gentle));
        } else if (appSession.getAppointmentDTO().getWorkoutType()
                .equalsIgnoreCase(CONST.CHAIR_YOGA)) {
            tvWorkType.setText(getResources().getString(R.string.chair_yoga));
        } else {
            tvWorkType.setText(appSession.getAppointmentDTO().getWorkoutType());
        }


        // The session type row always starts with the "session type" label and ": ". The value is
        // Single, Pair or Small group for the three known codes, otherwise the stored text.
        if (appSession.getAppointmentDTO().getSessionType()
                .equalsIgnoreCase(CONST.SESSION_TYPE_SINGLE)) {
            tvSessionType.setText(getResources().getString(
                    R.string.session_type)
                    + ": "
                    + getResources().getString(R.string.single));
        } else if (appSession.getAppointmentDTO().getSessionType()
                .equalsIgnoreCase(CONST.SESSION_TYPE_PAIR)) {
            tvSessionType.setText(getResources().getString(
                    R.string.session_type)
                    + ": "
                    + getResources().getString(R.string.pair));
        } else if (appSession.getAppointmentDTO().getSessionType()
                .equalsIgnoreCase(CONST.SESSION_TYPE_GROUP)) {
            tvSessionType.setText(getResources().getString(
                    R.string.session_type)
                    + ": "
                    + getResources().getString(R.string.small_group));
        } else {
            tvSessionType
                    .setText(getResources().getString(R.string.session_type)
                            + ": "
                            + appSession.getAppointmentDTO().getSessionType());
        }

        // Fitness level is shown as stored, with no mapping.
        tvFitness.setText(getResources().getString(R.string.fitness_level)
                + ": " + appSession.getAppointmentDTO().getFitness());


        // Only the training and yoga modes have labels; the same two modes choose the icon below.
        if (appSession.getAppointmentDTO().getSessionMode()
                .equalsIgnoreCase(CONST.SESSION_MODE_TRAINING)) {
            tvSessionMode.setText(getResources().getString(R.string.training));
        } else if (appSession.getAppointmentDTO().getSessionMode()
                .equalsIgnoreCase(CONST.SESSION_MODE_YOGA)) {
            tvSessionMode.setText(getResources().getString(R.string.yoga));
        } else {
            tvSessionMode.setText(appSession.getAppointmentDTO()
                    .getSessionMode());
        }


        // A mode other than training or yoga, or an empty one, leaves ivWorkType with the image
        // from the layout.
        if (appSession.getAppointmentDTO().getSessionMode() != null && !appSession.getAppointmentDTO().getSessionMode().equalsIgnoreCase("")) {
            if (appSession.getAppointmentDTO().getSessionMode().equalsIgnoreCase(CONST.SESSION_MODE_TRAINING)) {
                Picasso.with(getActivity())
                        .load(R.drawable.training_icon)
                        .placeholder(R.drawable.training_icon)
                        .resize(110, 110).into(ivWorkType);
            }

            if (appSession.getAppointmentDTO().getSessionMode().equalsIgnoreCase(CONST.SESSION_MODE_YOGA)) {
                Picasso.with(getActivity())
                        .load(R.drawable.ic_yoga)
                        .placeholder(R.drawable.ic_yoga)
                        .resize(110, 110).into(ivWorkType);
            }
        }
    }

    /**
     * Shows either the trainer card (trainer id given) or the preference tiles (no trainer id),
     * never both.
     */
    private void setInformationView() {
        if (TextUtils.isEmpty(trainerId)) {
            ll_info.setVisibility(View.GONE);
            llTrainerPreference.setVisibility(View.VISIBLE);
        } else {
            // A chosen trainer is written into the appointment here, so Next sends it without any
            // further step.
            appointment.setTrainerId(trainerId);
            ll_info.setVisibility(View.VISIBLE);
            llTrainerPreference.setVisibility(View.GONE);

            tv_name.setText(Utilities.getFirstUpperCase(trainerName));

            try {
                if (!TextUtils.isEmpty(trainerImage)) {
                    // The full image address is the user-image base URL from the session's urls
                    // result plus the stored file name. An empty name loads the default user icon
                    // instead.
                    Picasso.with(getActivity())
                            .load(trainerImage != null
                                    && !trainerImage.equals("") ? appSession
                                    .getUrls().getResult().getUserImage()
                                    + trainerImage : "")
                            .placeholder(R.drawable.icon_user).resize(110, 110)
                            .into(iv_profile_img);
                } else {
                    Picasso.with(getActivity()).load(R.drawable.icon_user)
                            .placeholder(R.drawable.icon_user).resize(110, 110)
                            .into(iv_profile_img);
                }

                // The rating is reset to 0 first, so an empty or unparseable rating such as "abc"
                // leaves 0 stars. A value such as "4.5" gives four and a half.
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
     * Sends each click by view id. Next and Address require a logged-in user, meaning one with a
     * non-null, non-empty id. Parking and health notes open without login.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:

                // Each switch maps to CONST.YES or CONST.NO; there is no third state.
                if (swStairs.isChecked()) {
                    appointment.setStairs(CONST.YES);
                } else {
                    appointment.setStairs(CONST.NO);
                }

                if (swEquipment.isChecked()) {
                    appointment.setEquipment(CONST.YES);
                } else {
                    appointment.setEquipment(CONST.NO);
                }

                if (swPets.isChecked()) {
                    appointment.setPets(CONST.YES);
                } else {
                    appointment.setPets(CONST.NO);
                }

                // Notes are copied into the appointment before validation, so they are kept even
                // when isValid fails and the user stays on this screen.
                appointment.setGoals(goal);
                appointment.setParkingNotes(parkingDirection);
                appointment.setMedicalHistory(medical_history);


                // The login check comes after validation, so a logged-out user with a missing
                // address sees the validation dialog first.
                if (isValid()) {
                    //book an appointment
                    if (appSession.getUser() != null
                            && appSession.getUser().getResult() != null
                            && appSession.getUser().getResult().getId() != null
                            && !appSession.getUser().getResult().getId()
                            .equals("")) {


                        // The appointment is saved to the session before BookNow opens, so the
                        // next screen reads the current values.
                        appSession.setAppointmentDTO(appointment);
                        if (bundle == null) {
                            bundle = new Bundle();
                        }


                        // Type "4" marks the BookNow flow. Unlike types 1 to 3, onActivityResult
                        // has no branch for it and would show the invalid-type dialog if BookNow
                        // returned it.
                        bundle.putString(CONST.PN_TYPE, "4");
                        Log.i(getClass().getName(),
                                "===================ADDRESS LAT-LONG---------------------"
                                        + appointment.getAddressLat()
                                        + " , "
                                        + appointment.getAddressLong());
                        fragment = new BookNow();
                        // Request code 9090 ties the sub-screen's result to the check in
                        // onActivityResult.
                        fragment.setTargetFragment(BookAppointmentTrainer.this,
                                9090);
                        fragment.setArguments(bundle);
                        changeFragmentWithTransaction(fragment,
                                "BookNow");
                    } else {
                        // A logged-out user gets the login prompt, which carries the trainer id.
                        MainActivity parentActivity = (MainActivity) getActivity();
                        parentActivity
                                .loginConfirm(
                                        getActivity(),
                                        getResources().getString(
                                                R.string.login_message),
                                        false, trainerId);
                    }
                }

                break;

            // Sends the current address text and id so the address list can start from the current
            // choice; the result comes back as type "3".
            case R.id.ll_Address:
                if (appSession.getUser() != null
                        && appSession.getUser().getResult() != null
                        && appSession.getUser().getResult().getId() != null
                        && !appSession.getUser().getResult().getId().equals("")) {
                    appSession.setAppointmentDTO(appointment);
                    if (bundle == null) {
                        bundle = new Bundle();
                    }

                    bundle.putString(CONST.PN_ADDRESS, address);
                    bundle.putString(CONST.PN_ADDRESS_ID, addressId);

                    bundle.putString(CONST.PN_TYPE, "3");
                    fragment = new AddressList();
                    fragment.setTargetFragment(BookAppointmentTrainer.this, 9090);
                    fragment.setArguments(bundle);
                    changeFragmentWithTransaction(fragment, "AddressList");
                } else {
                    MainActivity parentActivity = (MainActivity) getActivity();
                    parentActivity
                            .loginConfirm(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.login_message), false,
                                    trainerId);
                }

                break;

            // Passes the current parking notes as PN_MESSAGE, which the type "2" branch of
            // onActivityResult reads back under the same key.
            case R.id.ll_parking_direction:

                if (bundle == null) {
                    bundle = new Bundle();
                }

                bundle.putString(CONST.PN_MESSAGE, parkingDirection);
                bundle.putString(CONST.PN_TYPE, "2");

                fragment = new GoalParkingDirectionNote();
                fragment.setTargetFragment(BookAppointmentTrainer.this, 9090);
                fragment.setArguments(bundle);
                changeFragmentWithTransaction(fragment,
                        "GoalParkingDirectionNote");

                break;

            // The health notes go out under PN_MEDICAL_HISTORY, but onActivityResult reads the
            // type "1" reply from PN_MESSAGE.
            case R.id.ll_health_direction:

                if (bundle == null) {
                    bundle = new Bundle();
                }

                bundle.putString(CONST.PN_TYPE, "1");
                bundle.putString(CONST.PN_MEDICAL_HISTORY, medical_history);

                fragment = new HealthMedical();
                fragment.setTargetFragment(BookAppointmentTrainer.this, 9090);
                fragment.setArguments(bundle);
                changeFragmentWithTransaction(fragment, "HealthMedical");

                break;


            // Switch clicks and other ids end here with no action.
            default:
                break;
        }

    }

    /**
     * Checks every rule before returning, so the dialog lists all failures together. Example: a
     * trainer preference is set but no address is chosen, so one message is shown and false is
     * returned.
     */
    private boolean isValid() {
        boolean isValid = true;
        ArrayList<String> messages = new ArrayList<String>();

        // Uses the preference stored in the appointment, not the highlighted tile.
        if (TextUtils.isEmpty(appointment.getTrainerPreference())) {
            isValid = false;
            messages.add(getResources().getString(
                    R.string.trainer_preferences_empty));
        }

        if (TextUtils.isEmpty(address)) {
            isValid = false;
            messages.add(getResources().getString(
                    R.string.please_select_your_address));
        }

        // The dialog appears only on failure; on success the caller goes straight on.
        if (!isValid) {
            utilities.dialogValidation(context, getResources().getString(
                    R.string.whoops), messages);
        }

        return isValid;
    }

    /**
     * Receives results from the sub-screens that used this fragment as target; any other request
     * code or a non-OK result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(getClass().getName(), "onActivityResult requestCode : "
                + requestCode);
        Log.i(getClass().getName(), "onActivityResult resultCode : "
                + resultCode);

        if (requestCode == 9090 && resultCode == Activity.RESULT_OK) {
            // initHeader reloads the stored medical history before the result is applied. A type
            // "1" message therefore overrides it, and other types leave the reloaded text in
            // tvHealth.
            initHeader();
            if (data != null) {
                Bundle bundle = data.getExtras();

                if (bundle != null) {
                    String type = bundle.getString(CONST.PN_TYPE);

                    if (type != null) {
                        String message = bundle.getString(CONST.PN_MESSAGE);

                        // PN_TYPE picks which field to update: "1" health notes, "2" parking
                        // notes, "3" address. A null message in types 1 and 2 leaves the old
                        // value.
                        if (type.equalsIgnoreCase("1")) {
                            if (message != null) {
                                // An empty message clears the notes and restores the hint.
                                medical_history = message;
                                if (message.equals("")) {
                                    tvHealth.setText(getResources().getString(R.string.health_direction_notes_hint));
                                } else {
                                    tvHealth.setText(medical_history);
                                }
                            }
                        } else if (type.equalsIgnoreCase("2")) {
                            // As with health notes, an empty parking message clears the notes.
                            if (message != null) {
                                parkingDirection = message;
                                tvParkingDirection.setText(parkingDirection);
                            }
                        } else if (type.equalsIgnoreCase("3")) {
                            // The appointment is re-read from the session so any changes stored
                            // there by the address screen, such as the apartment room used below,
                            // replace the local reference.
                            appointment = appSession.getAppointmentDTO();
                            String id = bundle.getString(CONST.PN_ADDRESS_ID);
                            String add = bundle.getString(CONST.PN_ADDRESS);

                            // The address id is taken only along with a non-null address text.
                            // Example: room "12B" with address "Main St" shows "12B, Main St";
                            // with no room only "Main St" is shown.
                            if (add != null) {
                                address = add;
                                addressId = id;
                                if (appointment.getAppartmentRoom() != null
                                        && !appointment.getAppartmentRoom()
                                        .equals("")) {
                                    tvAddress.setText(appointment
                                            .getAppartmentRoom() + ", "
                                            + address);
                                } else {
                                    tvAddress.setText(address);
                                }
                            }
                        } else {
                            // A type value outside "1" to "3" is shown to the user in an OK
                            // dialog.
                            utilities.dialogOK(getActivity(), "INVALID TYPE : "
                                    + type, false);
                        }
                    } else {
                        // A result without a type shows a dialog reading "TYPE : null".
                        utilities.dialogOK(getActivity(), "TYPE : " + type,
                                false);
                    }
                }
            }
        }
    }
}
