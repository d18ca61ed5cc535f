/*
 * Shows the chosen trainer's name, photo and rating (when a trainer id came in the arguments)
 * above six yoga style buttons, and turns a tap on a style into a saved appointment choice before
 * moving on to date selection. onCreate copies trainer fields from the arguments. onViewCreated
 * loads the session's appointment, binds the layout views, rewrites the host activity's header and
 * fills the trainer panel, in that order. Each click reuses the session appointment or creates
 * one, copies session type and mode from static fields of two other screens, saves it to
 * AppSession and opens AppointmentDate with the same argument bundle. On destroy it reports
 * RESULT_OK to any target fragment, and a 9090 result rebuilds the header.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for display workout list for the option yoga
 */
public class YogaWorkout extends BaseFragment implements View.OnClickListener {

    Context context;
    View view;
    LinearLayout ll_info, ll_main, llMainActivity, llAnimation, llContent;
    ImageView iv_profile_img, ivWorkout, ivOptionHeader;
    TextView tv_name, tvDescription, tvOptionHeader, tvTitleHeader, tvPower, tvVinyasa,
            tvRestorative, tvPrepostNatal, tvGentle, tvChairYoga, tv_next;
    /**
     * Trainer strings start as "" so a missing argument key leaves an empty value, which
     * setInformationView treats as no trainer; workType keeps the last picked workout code.
     */
    String trainerId = "", trainerName = "", trainerImage = "", trainerAvgRating = "", workType = "";
    RatingBar ratingBar1;
    /**
     * Loaded from AppSession in onViewCreated; it can be null, in which case onClick creates a
     * fresh AppointmentDTO.
     */
    AppointmentDTO appointment;
    AppSession appSession;
    /**
     * Holds this fragment's own arguments and is handed unchanged to AppointmentDate, so the
     * trainer details travel on to the next screen.
     */
    Bundle bundle;
    String trainerGender = "";
    private ResideMenu resideMenu;
    Fragment fragment;
    Utilities utilities;
    private Animation animZoomIn, animZoomOut;
    RelativeLayout rlWorkOut;
    List<UrlDTO.Duration> durationList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        if (bundle != null) {
            // Each key is copied only if present; a key stored with a null value still sets the
            // field to null, which the TextUtils.isEmpty checks later treat the same as "".
            if (bundle.containsKey(CONST.PN_TRAINER_ID))
                trainerId = bundle.getString(CONST.PN_TRAINER_ID);
            if (bundle.containsKey(CONST.PN_TRAINER_IMAGE))
                trainerImage = bundle.getString(CONST.PN_TRAINER_IMAGE);
            if (bundle.containsKey(CONST.PN_TRAINER_NAME))
                trainerName = bundle.getString(CONST.PN_TRAINER_NAME);
            if (bundle.containsKey(CONST.PN_TRAINER_RATING))
                trainerAvgRating = bundle.getString(CONST.PN_TRAINER_RATING);
            if (bundle.containsKey(CONST.PN_GENDER))
                trainerGender = bundle.getString(CONST.PN_GENDER);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.yoga_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The activity is attached by now, so context, AppSession and Utilities are built here
        // rather than in onCreate.
        context = getActivity();
        appSession = new AppSession(context);
        appointment = appSession.getAppointmentDTO();

        utilities = Utilities.getInstance(context);

        // initView must run before setInformationView, because that method writes to the views
        // initView binds; initHeader only touches views of the parent activity.
        initView();
        initHeader();
        setInformationView();
    }

    private void initHeader() {
        // The cast ties this fragment to MainActivity as host; any other activity makes it throw
        // ClassCastException.
        MainActivity parentActivity = (MainActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();
        // Clearing first drops ignored views left by a previous screen, so only this activity's
        // main layout stays on the menu's ignore list.
        resideMenu.clearIgnoredViewList();
        llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
        resideMenu.addIgnoredView(llMainActivity);

        ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
        tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
        tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);
        // The right-hand header option is hidden, its text cleared and its compound drawables
        // removed, so nothing from the previous screen shows there.
        tvOptionHeader.setVisibility(View.INVISIBLE);

        ivOptionHeader.setImageResource(R.drawable.ic_action_back);
        // The tag records the drawable id set here, so the icon the header button currently shows
        // can be read back from the view.
        ivOptionHeader.setTag(R.drawable.ic_action_back);

        tvTitleHeader.setText(getResources().getString(R.string.book_an_appointment));
        tvOptionHeader.setText("");
        tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvOptionHeader.setOnClickListener(this);
    }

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

        tvPower = (TextView) view.findViewById(R.id.tv_power);
        tvVinyasa = (TextView) view.findViewById(R.id.tv_vinyasa);
        tvRestorative = (TextView) view.findViewById(R.id.tv_restorative);
        tvPrepostNatal = (TextView) view.findViewById(R.id.tv_prepost_natal);
        tvGentle = (TextView) view.findViewById(R.id.tv_gentle);
        tvChairYoga = (TextView) view.findViewById(R.id.tv_chair_yoga);

        tvPower.setOnClickListener(this);
        tvVinyasa.setOnClickListener(this);
        tvRestorative.setOnClickListener(this);
        tvPrepostNatal.setOnClickListener(this);
        tvGentle.setOnClickListener(this);
        tvChairYoga.setOnClickListener(this);
    }

    /**
     * Loads the zoom-in and zoom-out animations and binds the workout layout; it needs both
     * context and view, so it can only run after onViewCreated has set them.
     */
    void setDefault() {
        animZoomIn = AnimationUtils.loadAnimation(context, R.anim.zoom_in_button);
        animZoomOut = AnimationUtils.loadAnimation(context, R.anim.zoom_out_button);
        rlWorkOut = (RelativeLayout) view.findViewById(R.id.rl_workout);
    }

    private void setInformationView() {
        // An empty or null trainer id hides the whole trainer panel; otherwise the name, photo and
        // rating are filled in.
        if (TextUtils.isEmpty(trainerId)) {
            ll_info.setVisibility(View.GONE);
        } else {
            ll_info.setVisibility(View.VISIBLE);
            tv_name.setText(Utilities.getFirstUpperCase(trainerName));
            try {
                if (!TextUtils.isEmpty(trainerImage)) {
                    // The photo URL is the user image base path from the session's URL config
                    // followed by the image name, e.g. base plus "abc.jpg", drawn at 110 by 110
                    // with the user icon as placeholder.
                    Picasso.with(getActivity()).load(trainerImage != null && !trainerImage.equals("") ?
                            appSession.getUrls().getResult().getUserImage() + trainerImage : "").placeholder(R.drawable.icon_user).resize(110, 110).into(iv_profile_img);
                } else {
                    // With no image name, the bundled user icon itself is loaded at the same size.
                    Picasso.with(getActivity()).load(R.drawable.icon_user).placeholder(R.drawable.icon_user).resize(110, 110).into(iv_profile_img);
                }
                // The rating is reset to zero first, so an empty or unparsable value shows no
                // stars: "4.5" gives 4.5, while "n/a" throws NumberFormatException, is caught
                // below and leaves 0.
                ratingBar1.setRating(0f);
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

    /**
     * Every case follows the same steps and differs only in the CONST workout code it stores; the
     * ids match the six text views that initView wires to this listener.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_prepost_natal:
                workType = CONST.PREPOST_NATAL;
                // No appointment was in the session, so a new one is started with just this
                // screen's fields set.
                if (appointment == null) {
                    appointment = new AppointmentDTO();
                }
                // Session type and mode come from static fields on BookAnAppointment and
                // ChooseSessionType, so those screens must have set them before a workout is
                // picked. workType is a CONST workout code, stored as both type and id.
                appointment.setSessionType(BookAnAppointment.sessionType);
                appointment.setSessionMode(ChooseSessionType.sessionMode);
                appointment.setWorkoutType(workType);
                appointment.setWorkoutTypeId(workType);
                // The updated appointment is written back to AppSession before navigating, so the
                // choice lasts beyond this fragment.
                appSession.setAppointmentDTO(appointment);
                // Without arguments, an empty bundle is created so AppointmentDate always receives
                // a non-null Bundle.
                if (bundle == null) {
                    bundle = new Bundle();
                }
                fragment = new AppointmentDate();
                fragment.setArguments(bundle);
                // The tag "AppointmentDate" is passed along to BaseFragment's transaction helper
                // together with the new fragment.
                changeFragmentWithTransaction(fragment, "AppointmentDate");
                break;
            case R.id.tv_power:
                workType = CONST.POWER;
                if (appointment == null) {
                    appointment = new AppointmentDTO();
                }
                appointment.setSessionType(BookAnAppointment.sessionType);
                appointment.setSessionMode(ChooseSessionType.sessionMode);
                appointment.setWorkoutType(workType);
                appointment.setWorkoutTypeId(workType);
                appSession.setAppointmentDTO(appointment);
                if (bundle == null) {
                    bundle = new Bundle();
                }
                fragment = new AppointmentDate();
                fragment.setArguments(bundle);
                changeFragmentWithTransaction(fragment, "AppointmentDate");
                break;
            case R.id.tv_vinyasa:
                workType = CONST.VINYASA_FLOW;
                if (appointment == null) {
                    appointment = new AppointmentDTO();
                }
                appointment.setSessionType(BookAnAppointment.sessionType);
                appointment.setSessionMode(ChooseSessionType.sessionMode);
                appointment.setWorkoutType(workType);
                appointment.setWorkoutTypeId(workType);
                appSession.setAppointmentDTO(appointment);
                if (bundle == null) {
                    bundle = new Bundle();
                }
                fragment = new AppointmentDate();
                fragment.setArguments(bundle);
                changeFragmentWithTransaction(fragment, "AppointmentDate");
                break;
            case R.id.tv_restorative:
                workType = CONST.RESTORATIVE;
                if (appointment == null) {
                    appointment = new AppointmentDTO();
                }
                appointment.setSessionType(BookAnAppointment.sessionType);
                appointment.setSessionMode(ChooseSessionType.sessionMode);
                appointment.setWorkoutType(workType);
                appointment.setWorkoutTypeId(workType);
                appSession.setAppointmentDTO(appointment);
                if (bundle == null) {
                    bundle = new Bundle();
                }
                fragment = new AppointmentDate();
                fragment.setArguments(bundle);
                changeFragmentWithTransaction(fragment, "AppointmentDate");
                break;
            case R.id.tv_gentle:
                workType = CONST.GENTLE;
                // Only this case also replaces durationList with a new empty list before saving
                // the appointment.
                durationList = new ArrayList<UrlDTO.Duration>();
                if (appointment == null) {
                    appointment = new AppointmentDTO();
                }
                appointment.setSessionType(BookAnAppointment.sessionType);
                appointment.setSessionMode(ChooseSessionType.sessionMode);
                appointment.setWorkoutType(workType);
                appointment.setWorkoutTypeId(workType);
                appSession.setAppointmentDTO(appointment);
                if (bundle == null) {
                    bundle = new Bundle();
                }
                fragment = new AppointmentDate();
                fragment.setArguments(bundle);
                changeFragmentWithTransaction(fragment, "AppointmentDate");
                break;
            case R.id.tv_chair_yoga:
                workType = CONST.CHAIR_YOGA;
                if (appointment == null) {
                    appointment = new AppointmentDTO();
                }
                appointment.setSessionType(BookAnAppointment.sessionType);
                appointment.setSessionMode(ChooseSessionType.sessionMode);
                appointment.setWorkoutType(workType);
                appointment.setWorkoutTypeId(workType);
                appSession.setAppointmentDTO(appointment);
                if (bundle == null) {
                    bundle = new Bundle();
                }
                fragment = new AppointmentDate();
                fragment.setArguments(bundle);
                changeFragmentWithTransaction(fragment, "AppointmentDate");
                break;
            default:
                break;
        }
    }

    /**
     * Runs on every destroy, whether or not a workout was picked: a target fragment with a
     * non-zero request code always receives RESULT_OK and an empty Intent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(getClass().getName(), "getTargetFragment() : " + getTargetFragment());
        Log.i(getClass().getName(), "getTargetRequestCode() : " + getTargetRequestCode());
        if (getTargetFragment() != null && getTargetRequestCode() != 0)
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
    }

    /**
     * Only the pair 9090 and RESULT_OK acts here; initHeader then resets the shared header's back
     * icon, title and option view for this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(getClass().getName(), "onActivityResult requestCode : " + requestCode);
        Log.i(getClass().getName(), "onActivityResult resultCode : " + resultCode);
        if (requestCode == 9090 && resultCode == Activity.RESULT_OK) {
            initHeader();
        }
    }
}
