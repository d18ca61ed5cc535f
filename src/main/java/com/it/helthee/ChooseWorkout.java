/*
 * Runs one step of booking an appointment: it lets the user pick one of four workout types, shows
 * the chosen trainer's card, and hands off to the date step. Trainer details come from the
 * fragment arguments in onCreate. onViewCreated then builds the screen in a fixed order: initView
 * first, because setDefault and setInformationView use the views it finds. On Next, the chosen
 * workout type is written into the AppointmentDTO shared through AppSession, and the same
 * arguments bundle is passed on to AppointmentDate. The class also passes results between
 * fragments: when destroyed it reports back to its target fragment, and a result with request code
 * 9090 rebuilds the header.
 */
package com.it.helthee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.it.helthee.util.TaskForBaseURL;
import com.it.helthee.util.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChooseWorkout extends BaseFragment implements View.OnClickListener {

    Bundle bundle;
    /**
     * An empty trainerId means no trainer was passed in, and setInformationView then hides the
     * trainer card. The other trainer strings also default to empty so later isEmpty checks work.
     */
    String trainerId = "";
    String trainerName = "";
    String trainerImage = "";
    String trainerAvgRating = "";
    /**
     * Holds the CONST value of the selected option. setDefault starts it at CONST.BUILD_MUSCLE, so
     * it is set even if the user never taps an option.
     */
    String workType = "";
    String trainerGender = "";
    /**
     * Loaded from AppSession in onViewCreated and may be null there. onClick creates it when it is
     * missing.
     */
    AppointmentDTO appointment;
    Utilities utilities;

    AppSession appSession;

    Fragment fragment;
    LinearLayout ll_main;
    LinearLayout ll_info;
    TextView tv_next;

    ImageView iv_profile_img;
    TextView tv_name;
    RatingBar ratingBar1;

    LinearLayout llAnimation;
    LinearLayout llContent;
    TextView tvDescription;
    ImageView ivWorkout;

    RelativeLayout rlWorkOut;
    // currently selected workout option
    LinearLayout selectedOption;
    /**
     * The four option rows. Each row's listener keeps selectedOption and workType in step.
     */
    LinearLayout ll1, ll2, ll3, ll4;
    /**
     * Loaded once in setDefault and reused by all four listeners for every selection change.
     */
    private Animation animZoomIn;
    private Animation animZoomOut;

    Context context;
    View view;
    private ResideMenu resideMenu;
    LinearLayout llMainActivity;
    ImageView ivOptionHeader;
    TextView tvOptionHeader, tvTitleHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() can return null, and each key is read only when present. Any missing
        // value keeps its empty-string default.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because initView and setDefault find their children through this view,
        // not through the onViewCreated parameter.
        view = inflater.inflate(R.layout.choose_workout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        appSession = new AppSession(context);
        appointment = appSession.getAppointmentDTO();

        utilities = Utilities.getInstance(context);

        // The order matters. initView must fill ll_main, ll_info, tvDescription and ivWorkout
        // before setDefault, setInformationView and the animation below use them.
        initView();
        initHeader();
        setDefault();
        setInformationView();

        Animation addLeftAnim = AnimationUtils.loadAnimation(context, R.anim.slide_from_below_to_top);
        ll_main.startAnimation(addLeftAnim);
    }

    private void initHeader() {
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        MainActivity parentActivity = (MainActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();
        // The ignored-view list is cleared before llMainActivity is added, so calling this again,
        // for example from onActivityResult, does not keep stacking entries.
        resideMenu.clearIgnoredViewList();

        llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
        resideMenu.addIgnoredView(llMainActivity);

        ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
        tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
        tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);
        tvOptionHeader.setVisibility(View.INVISIBLE);

        // set Header details
        ivOptionHeader.setImageResource(R.drawable.ic_action_back);
        // The tag stores the icon's resource id next to the image, because an ImageView does not
        // report which resource it is showing.
        ivOptionHeader.setTag(R.drawable.ic_action_back);
        tvTitleHeader.setText(getResources().getString(R.string.book_an_appointment));

        // add Header listener
        tvOptionHeader.setText("");
        tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The header option text is invisible and empty. Clicks on it reach onClick, whose switch
        // only handles tv_next, so they have no effect.
        tvOptionHeader.setOnClickListener(this);
    }

    void initView() {
        ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        tv_next = (TextView) view.findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);
        ll_info = (LinearLayout) view.findViewById(R.id.ll_info);
        iv_profile_img = (ImageView) view.findViewById(R.id.iv_profile_img);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        ratingBar1 = (RatingBar) view.findViewById(R.id.ratingBar1);
        tvDescription = (TextView) view.findViewById(R.id.tv_description);
        llAnimation = (LinearLayout) view.findViewById(R.id.ll_animation);
        llContent = (LinearLayout) view.findViewById(R.id.ll_content);
        ivWorkout = (ImageView) view.findViewById(R.id.iv_workout);
    }

    void setDefault() {

        animZoomIn = AnimationUtils.loadAnimation(context,
                R.anim.zoom_in_button);
        animZoomOut = AnimationUtils.loadAnimation(context,
                R.anim.zoom_out_button);

        rlWorkOut = (RelativeLayout) view.findViewById(R.id.rl_workout);

        ll1 = (LinearLayout) view.findViewById(R.id.ll1);
        ll1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // In every option listener, tapping the row that is already selected returns
                // early, so nothing re-animates. Otherwise the previous row zooms out and turns
                // black, and the tapped row gets the hover background and zooms in. Example: with
                // ll1 selected, tapping ll3 shrinks ll1 and makes it black, highlights ll3, and
                // sets workType to TONE_UP along with its description and image.
                if (selectedOption != null) {
                    if (selectedOption == ll1)
                        return;
                    selectedOption.startAnimation(animZoomOut);
                    selectedOption.setBackgroundColor(Color.BLACK);
                }
                ll1.setBackgroundResource(R.drawable.hover);
                ll1.startAnimation(animZoomIn);
                selectedOption = ll1;
                workType = CONST.BUILD_MUSCLE;
                tvDescription.setText(getResources().getString(R.string.build_muscle_description));
                ivWorkout.setImageResource(R.drawable.build_muscle);
            }
        });
        ll2 = (LinearLayout) view.findViewById(R.id.ll2);
        ll2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedOption != null) {
                    if (selectedOption == ll2)
                        return;
                    selectedOption.startAnimation(animZoomOut);
                    selectedOption.setBackgroundColor(Color.BLACK);
                }
                ll2.setBackgroundResource(R.drawable.hover);
                ll2.startAnimation(animZoomIn);
                selectedOption = ll2;
                workType = CONST.BURN_FAT;
                tvDescription.setText(getResources().getString(R.string.burn_fat_description));
                ivWorkout.setImageResource(R.drawable.burn_fat);
            }
        });
        ll3 = (LinearLayout) view.findViewById(R.id.ll3);
        ll3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedOption != null) {
                    if (selectedOption == ll3)
                        return;
                    selectedOption.startAnimation(animZoomOut);
                    selectedOption.setBackgroundColor(Color.BLACK);
                }
                ll3.setBackgroundResource(R.drawable.hover);
                ll3.startAnimation(animZoomIn);
                selectedOption = ll3;
                workType = CONST.TONE_UP;
                tvDescription.setText(getResources().getString(
                        R.string.tone_up_description));
                ivWorkout.setImageResource(R.drawable.toneup);
            }
        });
        ll4 = (LinearLayout) view.findViewById(R.id.ll4);
        ll4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedOption != null) {
                    if (selectedOption == ll4)
                        return;
                    selectedOption.startAnimation(animZoomOut);
                    selectedOption.setBackgroundColor(Color.BLACK);
                }
                ll4.setBackgroundResource(R.drawable.hover);
                ll4.startAnimation(animZoomIn);
                selectedOption = ll4;
                workType = CONST.RECOVERY;
                tvDescription.setText(getResources().getString(
                        R.string.recovery_description));
                ivWorkout.setImageResource(R.drawable.recovery);
            }
        });

        // This mirrors ll1's listener without the deselect step, so the screen opens with Build
        // Muscle highlighted. If the user taps Next right away, BUILD_MUSCLE is sent.
        ll1.setBackgroundResource(R.drawable.hover);
        ll1.startAnimation(animZoomIn);
        selectedOption = ll1;
        workType = CONST.BUILD_MUSCLE;
        tvDescription.setText(getResources().getString(R.string.build_muscle_description));
        ivWorkout.setImageResource(R.drawable.build_muscle);
    }

    private void setInformationView() {
        // Without a trainer id the whole trainer card is hidden, and the name, image and rating
        // are left unset.
        if (TextUtils.isEmpty(trainerId)) {
            ll_info.setVisibility(View.GONE);
        } else {
            ll_info.setVisibility(View.VISIBLE);
            tv_name.setText(Utilities.getFirstUpperCase(trainerName));

            try {

                if (!TextUtils.isEmpty(trainerImage)) {
                    // This branch only runs for a non-empty trainerImage. The URL is built as the
                    // user-image base from AppSession's URLs plus trainerImage. The image is
                    // loaded into a 110x110 view, with icon_user shown while it loads.
                    Picasso.with(getActivity())
                            .load(trainerImage == null
                                    || trainerImage.equals("") ? ""
                                    : appSession.getUrls().getResult()
                                    .getUserImage() + trainerImage)
                            .placeholder(R.drawable.icon_user)
                            .resize(110, 110)
                            .into(iv_profile_img);
                } else {
                    // With no image value, the bundled icon_user drawable is shown at the same
                    // 110x110 size.
                    Picasso.with(getActivity())
                            .load(R.drawable.icon_user)
                            .placeholder(R.drawable.icon_user)
                            .resize(110, 110)
                            .into(iv_profile_img);
                }
                // The rating is reset to 0 before parsing. "3.5" shows three and a half stars,
                // while an unparseable value such as "3.5x" throws NumberFormatException and
                // leaves it at 0.
                ratingBar1.setRating(0);
                try {
                    if (!TextUtils.isEmpty(trainerAvgRating)) {
                        ratingBar1.setRating(Float.parseFloat(trainerAvgRating));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } catch (NullPointerException e) {
                // If getUrls() or getResult() returned null in the image step, the
                // NullPointerException lands here. The rating lines after the image step are then
                // skipped.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_next:
                // Starts as an empty list, so a missing URLs object or duration list ends up in
                // the empty check below.
                List<UrlDTO.Duration> durationList = new ArrayList<>();
                // The session type is read from a static field on BookAnAppointment and compared
                // without regard to case. A null value or any value other than the pair type falls
                // back to the single-session durations.
                if (BookAnAppointment.sessionType != null
                        && BookAnAppointment.sessionType
                        .equalsIgnoreCase(CONST.SESSION_TYPE_PAIR)) {
                    if (appSession.getUrls() != null) {
                        if (appSession.getUrls().getPairDuration() != null) {
                            durationList = appSession.getUrls().getPairDuration();
                        }
                    }
                } else {
                    if (appSession.getUrls() != null) {
                        if (appSession.getUrls().getSingleDuration() != null) {
                            durationList = appSession.getUrls().getSingleDuration();
                        }
                    }
                }
                // The duration list is only checked here, not passed on. When it is empty, the
                // user sees a connection dialog, TaskForBaseURL is started to fetch the URLs
                // again, and the screen stays put. The user has to tap Next again after the fetch.
                if (durationList == null || durationList.size() == 0) {
                    utilities.dialogOK(getActivity(), "" + getResources().getString(R.string.check_connection), false);
                    new TaskForBaseURL(getActivity())
                            .execute();
                    return;
                }
                if (appointment == null) {
                    appointment = new AppointmentDTO();
                }
                // The workout type and the workout type id both receive the same workType value.
                // The updated DTO is then saved back to AppSession so later steps can read it.
                appointment.setSessionType(BookAnAppointment.sessionType);
                appointment.setWorkoutType(workType);
                appointment.setWorkoutTypeId(workType);
                appSession.setAppointmentDTO(appointment);
                // The original arguments bundle is reused so AppointmentDate receives the same
                // trainer keys. A new empty bundle is made only when no arguments were given.
                if (bundle == null) {
                    bundle = new Bundle();
                }
                fragment = new AppointmentDate();
                fragment.setArguments(bundle);
                changeFragmentWithTransaction(fragment, "AppointmentDate");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(getClass().getName(), "getTargetFragment() : " + getTargetFragment());
        Log.i(getClass().getName(), "getTargetRequestCode() : " + getTargetRequestCode());
        // The target fragment is notified only when one is set and its request code is non-zero.
        // It receives RESULT_OK with an empty Intent.
        if (getTargetFragment() != null && getTargetRequestCode() != 0) {

            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.i(getClass().getName(), "onActivityResult requestCode : " + requestCode);
        Log.i(getClass().getName(), "onActivityResult resultCode : " + resultCode);
        // Only request code 9090 with RESULT_OK rebuilds the header. This restores this screen's
        // back icon, title and click listener in the shared activity header.
        if (requestCode == 9090 && resultCode == Activity.RESULT_OK) {
            initHeader();
        }
    }
}
