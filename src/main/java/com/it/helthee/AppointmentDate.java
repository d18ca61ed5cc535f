/*
 * Lets the user pick a day, a start time and a fitness level for a booking, then passes them on to
 * the next step. onCreate keeps trainer details from the fragment arguments. onViewCreated builds
 * the views, reuses the activity header, fills the two wheels, shows the trainer panel and picks
 * the price for the session type. The day list is built once. Each day change runs
 * updateOnDayWheels, which sets the shared calendar to that day's first slot and rebuilds the
 * start-time list and its adapter from it. Next copies the chosen values into the session's
 * AppointmentDTO and opens BookAppointmentTrainer with the same arguments.
 */
package com.it.helthee;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.it.helthee.dto.AppointmentDTO;
import com.it.helthee.dto.UrlDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.MyDateUtils;
import com.it.helthee.util.Utilities;
import com.it.helthee.view.ImageViewCircular;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pk.wheel.widget.OnWheelChangedListener;
import pk.wheel.widget.OnWheelScrollListener;
import pk.wheel.widget.WheelView;
import pk.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Fragment to pick the date and start time when booking an appointment
 */
public class AppointmentDate extends BaseFragment implements View.OnClickListener {

    /**
     * Number of consecutive days offered on the date wheel. It is passed to
     * MyDateUtils.getNextNumberOfDays, starting from today, or from tomorrow once setWheels finds
     * the evening cutoff has passed.
     */
    private final int TOTAL_DAYS = 30;
    /**
     * General Vars
     */
    View view;
    Context context;
    /**
     * Fragment arguments kept from onCreate. onClick forwards this same Bundle, or a new empty one
     * when there were none, to BookAppointmentTrainer, so the trainer keys travel on to the next
     * step.
     */
    Bundle bundle;
    Fragment fragment;
    Utilities utilities;
    UrlDTO urlDTO;

    /**
     * Working time shared by the wheel code. updateOnDayWheels sets it to the first start slot for
     * the selected day, initStartAndEndWheels reads its hour and minute, and updateOnStartWheels
     * overwrites it with the chosen slot plus timeStamp minutes.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * days backs the date wheel and startList backs the start-time wheel. Wheel positions index
     * straight into these lists, so a list and its adapter must always be replaced together.
     */
    List<Date> days, startList;
    /**
     * Header vars *
     */
    private ResideMenu resideMenu;
    ImageView ivOptionHeader;
    TextView tvTitleHeader, tvOptionHeader;
    LinearLayout llMainActivity;

    /**
     * View Vars
     */
    WheelView dateWheel, startWheel;
    StartWheelAdapter startWheelAdapter, endWheelAdapter;
    TextView tv_next, tvDay, tvStartTime;
    LinearLayout ll_main, ll_info;
    TextView tvBeginner, tvIntermediate, tvAdvanced;
    AppSession appSession;
    ImageViewCircular iv_profile_img;
    RatingBar ratingBar1;
    TextView tv_name;
    ScrollView scrollView;
    RelativeLayout rlDateTime;
    /**
     * Appointment being built. It is loaded from AppSession in onViewCreated, filled in onClick
     * and written back to the session before moving on.
     */
    AppointmentDTO appointment;

    /**
     * Minutes added to the chosen start slot in updateOnStartWheels; 60 turns an 11:15 slot into
     * 12:15.
     */
    private int timeStamp = 60;
    /**
     * Step in minutes between start slots. It is also the granularity that updateOnDayWheels uses
     * when it rounds the current time up.
     */
    private int timeInterval = 15;
    private int currentItemTime, currentItemDate;
    /**
     * 5:30 is the first slot offered on any day that is not treated as today.
     */
    private int startHours = 5;
    private int startMinutes = 30;
    /**
     * 21:30 is the upper bound handed to MyDateUtils.getOfTime for every start list.
     */
    private int endHours = 21;
    private int endMinutes = 30;

    /**
     * Trainer details taken from the fragment arguments. An empty string means the value was
     * absent, and an empty trainerId hides the trainer panel.
     */
    String trainerId = "", trainerName = "", trainerImage = "", trainerAvgRating = "", trainerGender = "";
    /**
     * duration and cost are set by setAmount, and fitness by the level chips. All three are copied
     * into the appointment on Next.
     */
    String duration = "", tax = "", cost = "", fitness = "";

    final int DURATION_1 = 1, DURATION_2 = 2, DURATION_3 = 3;
    int comingFrom = 1;

    List<UrlDTO.Duration> durationList = new ArrayList<>();

    /**
     * Pattern used when handing the chosen start time to Utilities.getDateLocalToUTC.
     */
    SimpleDateFormat YYYY_MM_DD_HH_MM_SS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Twelve-hour time with a marker. Callers upper-case a lowercase am or pm after formatting, so
     * the wheel rows and the label both show AM or PM.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());

    public AppointmentDate() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each known key overrides its empty-string default only when present; a missing key
        // leaves its field as "".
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

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. All view lookups wait for onViewCreated, because they need the
        // context and session set there.
        view = inflater.inflate(R.layout.appointment_date, container, false);
        return view;
    }

    @Override public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. context and appSession must exist before initView reads resources,
        // initView must find the wheels before setWheels fills them, and setAmount relies on the
        // appointment loaded here.
        context = getActivity();
        appSession = new AppSession(context);
        urlDTO = appSession.getUrls();
        appointment = appSession.getAppointmentDTO();
        utilities = Utilities.getInstance(context);
        initView();
        initHeader();
        setWheels();
        setInformationView();
        setAmount();

        // Slides the whole content up from below once every part has been populated.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_from_below_to_top);
        ll_main.startAnimation(animation);

    }

    /**
     * Init Header
     */
    private void initHeader() {
        MainActivity parentActivity = (MainActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();
        // The ignored-view list is cleared before this screen's main layout is added, so views
        // registered by earlier screens no longer stay ignored.
        resideMenu.clearIgnoredViewList();
        llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
        resideMenu.addIgnoredView(llMainActivity);
        ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
        tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
        tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);
        // The header belongs to MainActivity and is reused. The option text is hidden and emptied,
        // and the left icon becomes a back arrow tagged with its own drawable id.
        tvOptionHeader.setVisibility(View.INVISIBLE);
        ivOptionHeader.setImageResource(R.drawable.ic_action_back);
        ivOptionHeader.setTag(R.drawable.ic_action_back);
        tvTitleHeader.setText(getResources().getString(R.string.book_an_appointment));
        tvOptionHeader.setText("");
        tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvOptionHeader.setOnClickListener(this);
    }

    /**
     * Init views
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) void initView() {
        ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        tv_next = (TextView) view.findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);

        // The start-time wheel is the view with id month; the day wheel is wv_day.
        startWheel = (WheelView) view.findViewById(R.id.month);
        dateWheel = (WheelView) view.findViewById(R.id.wv_day);

        tvBeginner = (TextView) view.findViewById(R.id.tv_beginner);
        tvIntermediate = (TextView) view.findViewById(R.id.tv_intermediate);
        tvAdvanced = (TextView) view.findViewById(R.id.tv_advanced);

        tvAdvanced.setOnClickListener(this);
        tvBeginner.setOnClickListener(this);
        tvIntermediate.setOnClickListener(this);

        // Beginner is the default level, so the orange highlight and the fitness string start out
        // matching. onClick keeps them matched after that.
        fitness = context.getResources().getString(R.string.beginner);
        tvBeginner.setBackground(ContextCompat.getDrawable(context, R.drawable.orange));
        tvIntermediate.setBackground(ContextCompat.getDrawable(context, R.drawable.gray));
        tvAdvanced.setBackground(ContextCompat.getDrawable(context, R.drawable.gray));

        ll_info = (LinearLayout) view.findViewById(R.id.ll_info);
        iv_profile_img = (ImageViewCircular) view.findViewById(R.id.iv_profile_img);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        ratingBar1 = (RatingBar) view.findViewById(R.id.ratingBar1);
        tvDay = (TextView) view.findViewById(R.id.tv_day);
        tvStartTime = (TextView) view.findViewById(R.id.tv_start_time);
        scrollView = (ScrollView) view.findViewById(R.id.sv);
        rlDateTime = (RelativeLayout) view.findViewById(R.id.rl_date_time);
        // Keeping the ScrollView from intercepting while a finger is down or moving inside the
        // date and time area lets the wheels receive vertical drags instead of the page scrolling.
        rlDateTime.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    default:
                        return true;
                }

            }
        });
    }

    private void setInformationView() {
        // With no trainer id the whole trainer panel is hidden and nothing else in this method
        // runs.
        if (TextUtils.isEmpty(trainerId)) {
            ll_info.setVisibility(View.GONE);
        } else {
            ll_info.setVisibility(View.VISIBLE);
            tv_name.setText(Utilities.getFirstUpperCase(trainerName));
            try {
                if (!TextUtils.isEmpty(trainerImage)) {
                    // The picture URL is the user-image base from the session URLs plus the stored
                    // file name. It is scaled to 110x110, with the default icon shown while it
                    // loads.
                    Picasso
                            .with(getActivity())
                            .load((trainerImage != null && !trainerImage.equals("")) ? (appSession.getUrls().getResult().getUserImage() + trainerImage) : "")
                            .placeholder(R.drawable.icon_user).resize(110, 110).into(iv_profile_img);
                } else {
                    Picasso.with(getActivity()).load(R.drawable.icon_user).placeholder(R.drawable.icon_user).resize(110, 110).into(iv_profile_img);
                }
                // The rating is reset to 0 first, so a missing value, or one that fails to parse
                // such as "n/a", leaves zero stars instead of a stale rating.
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
     * For setting amount and duration according to session type
     */
    public void setAmount() {
        // Only the price depends on the session type; all three branches take the same duration.
        // Any type other than single or pair falls through to the small-group amount.
        if (appointment.getSessionType().equals(CONST.SESSION_TYPE_SINGLE)) {
            cost = appSession.getUrls().getResult().getSingleAmount();
            duration = appSession.getUrls().getResult().getDuration();
            Log.i(getClass().getName(), "=========Single AMOUNT======" + cost + "   Duration  " + duration);
        } else if (appointment.getSessionType().equals(CONST.SESSION_TYPE_PAIR)) {
            cost = appSession.getUrls().getResult().getPairAmount();
            duration = appSession.getUrls().getResult().getDuration();
            Log.i(getClass().getName(), "=========Pair AMOUNT======" + cost + "   Duration  " + duration);
        } else {
            cost = appSession.getUrls().getResult().getSmallGroupAmount();
            duration = appSession.getUrls().getResult().getDuration();
            Log.i(getClass().getName(), "=========GROUP AMOUNT======" + cost + "   Duration  " + duration);
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // Next needs a start list with an entry at the wheel's current position. An empty
                // list shows the time_empty dialog instead.
                if (startList != null && startList.size() > startWheel.getCurrentItem()) {
                    // A logged-in user with a non-empty id is required. Otherwise MainActivity's
                    // login prompt is shown and given the trainerId.
                    if (appSession.getUser() != null && appSession.getUser().getResult() != null && appSession.getUser().getResult().getId() != null && !appSession
                            .getUser().getResult().getId().equals("")) {
                        if (isValid()) {
                            // The start time is the selected day with the hour and minute of the
                            // selected slot. The seconds come from the selected day's Date.
                            Calendar sCalendar = Calendar.getInstance();
                            sCalendar.setTime(days.get(dateWheel.getCurrentItem()));
                            sCalendar.set(Calendar.HOUR_OF_DAY, startList.get(startWheel.getCurrentItem()).getHours());
                            sCalendar.set(Calendar.MINUTE, startList.get(startWheel.getCurrentItem()).getMinutes());

                            // lCalendar holds the selected day unchanged, without the slot's time.
                            Calendar lCalendar = Calendar.getInstance();
                            lCalendar.setTime(days.get(dateWheel.getCurrentItem()));

                            Log.i(getClass().getName(), "duration : " + timeStamp + "  " + duration);

                            if (appointment == null) {
                                appointment = new AppointmentDTO();
                            }

                            // Session type and mode are read from static fields on the earlier
                            // booking screens, not from this fragment.
                            appointment.setSessionType(BookAnAppointment.sessionType);
                            appointment.setSessionMode(ChooseSessionType.sessionMode);
                            appointment.setFitness(fitness);
                            appointment.setDuration(duration);
                            appointment.setAmount(cost);
                            appointment.setsCalendar(sCalendar);
                            appointment.setlCalendar(lCalendar);

                            // The stored start time is sCalendar's time passed through
                            // Utilities.getDateLocalToUTC with the yyyy-MM-dd HH:mm:ss pattern.
                            appointment.setAvailableStartTime(Utilities.getDateLocalToUTC(YYYY_MM_DD_HH_MM_SS, sCalendar.getTime()));

                            Log.i(getClass().getName(), "setAvailableStartTime : " + appointment.getAvailableStartTime());
                            Log.i(getClass().getName(), "setAvailableEndTime : " + appointment.getAvailableEndTime());

                            // Saved before navigating, so the next screen reads the filled
                            // appointment from AppSession.
                            appSession.setAppointmentDTO(appointment);

                            long millisecond = (lCalendar.getTimeInMillis() - sCalendar.getTimeInMillis());
                            Log.i(getClass().getName(), "millisecond : " + millisecond);
                            long second = millisecond / 1000;
                            Log.i(getClass().getName(), "second : " + second);
                            long minute = second / 60;
                            Log.i(getClass().getName(), "minute : " + minute);
                            // The arguments are reused when present, so the trainer keys reach
                            // BookAppointmentTrainer.
                            if (bundle == null) {
                                bundle = new Bundle();
                            }
                            fragment = new BookAppointmentTrainer();
                            fragment.setArguments(bundle);
                            changeFragmentWithTransaction(fragment, "BookAppointmentTrainer");
                        }
                    } else {
                        MainActivity parentActivity = (MainActivity) getActivity();
                        parentActivity.loginConfirm(getActivity(), getResources().getString(R.string.login_message), false, trainerId);
                    }


                } else {
                    utilities.dialogOK(getActivity(), getResources().getString(R.string.time_empty), false);
                }
                break;

            // Each level chip sets fitness to its own string, paints itself orange and paints the
            // other two gray, so exactly one chip stays highlighted.
            case R.id.tv_beginner:
                fitness = context.getResources().getString(R.string.beginner);
                tvBeginner.setBackground(ContextCompat.getDrawable(context, R.drawable.orange));
                tvIntermediate.setBackground(ContextCompat.getDrawable(context, R.drawable.gray));
                tvAdvanced.setBackground(ContextCompat.getDrawable(context, R.drawable.gray));
                break;
            case R.id.tv_intermediate:
                fitness = context.getResources().getString(R.string.intermediate);
                tvBeginner.setBackground(ContextCompat.getDrawable(context, R.drawable.gray));
                tvIntermediate.setBackground(ContextCompat.getDrawable(context, R.drawable.orange));
                tvAdvanced.setBackground(ContextCompat.getDrawable(context, R.drawable.gray));
                break;
            case R.id.tv_advanced:
                fitness = context.getResources().getString(R.string.advanced);
                tvBeginner.setBackground(ContextCompat.getDrawable(context, R.drawable.gray));
                tvIntermediate.setBackground(ContextCompat.getDrawable(context, R.drawable.gray));
                tvAdvanced.setBackground(ContextCompat.getDrawable(context, R.drawable.orange));
                break;
        }
    }

    private boolean isValid() {
        boolean isValid = true;
        ArrayList<String> messages = new ArrayList<>();
        if (!(TextUtils.isEmpty(fitness) && fitness.equals(""))) {

        } else {
            messages.add(getResources().getString(R.string.select_your_fitness));
            isValid = false;
        }

        // When a check fails, all collected messages are shown together in one validation dialog
        // under the whoops title.
        if (!isValid) {
            utilities.dialogValidation(this.context, getResources().getString(R.string.whoops), messages);
        }
        return isValid;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        Log.i(getClass().getName(), "getTargetFragment() : " + getTargetFragment());
        Log.i(getClass().getName(), "getTargetRequestCode() : " + getTargetRequestCode());
        // When another fragment set this one as its target with a non-zero request code, that
        // fragment receives RESULT_OK and an empty Intent as this one is destroyed, whether or not
        // a booking was made.
        if (getTargetFragment() != null && getTargetRequestCode() != 0) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
        }
    }

    /**
     * Initialize the wheels
     */
    private void setWheels() {

        Calendar startCalendar = Calendar.getInstance();

        // 20:30 today is the cutoff. At or after it the day list starts tomorrow, so at 20:45
        // today is not offered.
        final Calendar endCalender = Calendar.getInstance();
        endCalender.set(Calendar.HOUR_OF_DAY, 20);
        endCalender.set(Calendar.MINUTE, 30);
        endCalender.set(Calendar.SECOND, 0);

        // Index of the day row drawn in black by DayWheelAdapter: the first entry.
        final int startValue = 0;
        if (startCalendar.getTimeInMillis() >= endCalender.getTimeInMillis()) {
            startCalendar.add(Calendar.DATE, 1);
        }
        days = MyDateUtils.getNextNumberOfDays(startCalendar, TOTAL_DAYS); // list of days

        dateWheel.setViewAdapter(new DayWheelAdapter(getActivity(), days, startValue));
        // Every day change reruns updateOnDayWheels, which rebuilds the start wheel for that day.
        dateWheel.addChangingListener(daysWheelListener);

        // Called once up front, so the start wheel is filled for the initial day before any
        // scroll.
        updateOnDayWheels();
        // The label shows the first day, or the today text when the list came back empty.
        if (days.size() > 0) {
            tvDay.setText(getDisplayDay(days.get(0)));
        } else {
            tvDay.setText(R.string.today);
        }

        dateWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override public void onScrollingStarted(WheelView wheel) {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }

            // The day label is updated only when a scroll settles, not on each intermediate
            // change.
            @Override public void onScrollingFinished(WheelView wheel) {
                scrollView.requestDisallowInterceptTouchEvent(false);
                tvDay.setText(getDisplayDay(days.get(dateWheel.getCurrentItem())));
            }
        });
    }

    final OnWheelChangedListener daysWheelListener = new OnWheelChangedListener() {
        @Override public void onChanged(WheelView wheel, int oldValue, int newValue) {
            updateOnDayWheels();
        }
    };

    void updateOnDayWheels() {
        Calendar startCalender = Calendar.getInstance();
        startCalender.set(Calendar.HOUR_OF_DAY, 4);
        startCalender.set(Calendar.MINUTE, 30);
        startCalender.set(Calendar.SECOND, 0);
        // When the selected day is today and its time is at or after 4:30 today, the first slot is
        // the current time rounded up to the next quarter hour plus one hour. For example, 10:07
        // gives 8 plus 60, so the first slot is 11:15. 10:40 gives 11:45, and 10:50 gives 12:00.
        if (DateUtils.isToday(days.get(dateWheel.getCurrentItem()).getTime()) && days.get(dateWheel.getCurrentItem()).getTime() >= startCalender.getTimeInMillis()) {
            int minute = 0;
            calendar = Calendar.getInstance();
            // A time already on a quarter still moves up a full step, so 10:00 gives 15 plus 60,
            // which is 11:15. The first bucket is used only while timeInterval is 15; otherwise
            // minutes below 15 round up to :30.
            if (timeInterval == 15 && calendar.get(Calendar.MINUTE) < 15) {
                minute = 15 - calendar.get(Calendar.MINUTE);
            } else if (calendar.get(Calendar.MINUTE) < 30) {
                minute = 30 - calendar.get(Calendar.MINUTE);
            } else if (calendar.get(Calendar.MINUTE) < 45) {
                minute = 45 - calendar.get(Calendar.MINUTE);
            } else if (calendar.get(Calendar.MINUTE) < 60) {
                minute = 60 - calendar.get(Calendar.MINUTE);
            }
            calendar.add(Calendar.MINUTE, minute + 60);
        } else {
            // Any other day starts at startHours:startMinutes on the current date.
            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, startHours);
            calendar.set(Calendar.MINUTE, startMinutes);
        }

        initStartAndEndWheels();
    }

    private void initStartAndEndWheels() {
        Log.i(getClass().getName(), "================Hours====" + calendar.get(Calendar.HOUR_OF_DAY) + "================Minutes=====" + calendar.get(
                Calendar.MINUTE));
        // The calendar's hour and minute become the start of the list, endHours:endMinutes the end
        // and timeInterval the step, all passed as arguments to MyDateUtils.getOfTime.
        startList = MyDateUtils.getOfTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), endHours, endMinutes, timeInterval);
        startWheelAdapter = new StartWheelAdapter(getActivity(), startList, 0);
        startWheel.setViewAdapter(startWheelAdapter);
        // Listeners are removed before being added because this runs on every day change. Without
        // the removal, each rebuild would add yet another copy.
        startWheel.removeChangingListener(startWheelListener);
        startWheel.addChangingListener(startWheelListener);
        startWheel.removeScrollingListener(startWheelScrollListener);
        startWheel.addScrollingListener(startWheelScrollListener);
        if (startList.size() > 0) {
            // A new list always starts with its first slot selected, and the label is set to that
            // slot straight away.
            startWheel.setCurrentItem(0);
        }
        currentItemTime = startWheel.getCurrentItem();
        String strTime = timeFormat.format(startList.get(startWheel.getCurrentItem()));
        if (strTime != null) {
            strTime = strTime.replace("am", "AM").replace("pm", "PM");
        }
        tvStartTime.setText(strTime + "");
    }

    /**
     * Applies the same ScrollView lock as the date wheel. When scrolling ends, the start label
     * shows the slot the wheel settled on.
     */
    final OnWheelScrollListener startWheelScrollListener = new OnWheelScrollListener() {
        @Override public void onScrollingStarted(WheelView wheel) {
            scrollView.requestDisallowInterceptTouchEvent(true);
        }

        @Override public void onScrollingFinished(WheelView wheel) {
            scrollView.requestDisallowInterceptTouchEvent(false);
            String strTime = timeFormat.format(startList.get(startWheel.getCurrentItem()));
            if (strTime != null) {
                strTime = strTime.replace("am", "AM").replace("pm", "PM");
            }
            tvStartTime.setText(strTime + "");
        }
    };

    /**
     * Fires on every position change of the start wheel, including changes during a scroll.
     */
    final OnWheelChangedListener startWheelListener = new OnWheelChangedListener() {
        @Override public void onChanged(WheelView wheel, int oldValue, int newValue) {
            updateOnStartWheels();
        }
    };

    /**
     * Points the shared calendar at the chosen slot plus timeStamp minutes. The next day change
     * resets it to that day's first slot.
     */
    void updateOnStartWheels() {
        calendar = Calendar.getInstance();
        calendar.setTime(startList.get(startWheel.getCurrentItem()));
        calendar.add(Calendar.MINUTE, timeStamp);

    }

    // custom AbstractWheelAdapter for the days
    public class DayWheelAdapter extends AbstractWheelTextAdapter {
        /**
         * currentItem is the index last passed to getItem. configureTextView compares it with
         * currentValue to choose black or gray text.
         */
        int currentItem, currentValue;
        private final List<Date> mDateList;

        /**
         * currentValue is the row index drawn in black; setWheels passes 0.
         */
        public DayWheelAdapter(Context context, List<Date> dateList, int currentValue) {
            super(context, R.layout.wheel_item_time);
            this.mDateList = dateList;
            this.currentValue = currentValue;
        }

        /**
         * The index is stored before super.getItem, so configureTextView sees this row's index if
         * it runs while the row is built.
         */
        @Override public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            View view = super.getItem(index, cachedView, parent);
            TextView weekday = (TextView) view.findViewById(R.id.time_item);
            // Rows read Today, Tomorrow, or a weekday and date, all through getDisplayDay.
            weekday.setText(getDisplayDay(mDateList.get(index)));
            Log.i(getClass().getName() + "getCurrentItem", mDateList.get(index).getDate() + "");
            Log.i(getClass().getName() + "currentItem", currentItem + "");
            return view;
        }

        @Override protected void configureTextView(TextView view) {
            super.configureTextView(view);
            Log.i(getClass().getName(), currentItem + " ==configureTextView== " + currentValue);
            if (currentItem == currentValue) {
                Log.i(getClass().getName() + "TEXT", view.getText().toString());
                view.setTextColor(Color.BLACK);
            } else {
                view.setTextColor(Color.GRAY);
            }
        }

        /**
         * Empty because getItem writes each row's text itself.
         */
        @Override protected CharSequence getItemText(int i) {
            return "";
        }

        @Override public int getItemsCount() {
            // A null list counts as zero rows.
            return mDateList != null ? mDateList.size() : 0;
        }

    }

    // custom AbstractWheelAdapter for the start times
    public class StartWheelAdapter extends AbstractWheelTextAdapter {
        /**
         * Uses the same black-or-gray highlight scheme as DayWheelAdapter, keyed on the index last
         * built.
         */
        int currentItem, currentValue;
        private final List<Date> mDateList;

        public StartWheelAdapter(Context context, List<Date> dateList, int currentValue) {
            super(context, R.layout.wheel_item_time);
            this.mDateList = dateList;
            this.currentValue = currentValue;
        }

        @Override public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            View view = super.getItem(index, cachedView, parent);
            TextView weekday = (TextView) view.findViewById(R.id.time_item);
            // Start rows are centered and show the slot in twelve-hour form with upper-case AM or
            // PM.
            weekday.setGravity(Gravity.CENTER);

            String strTime = timeFormat.format(mDateList.get(index));
            if (strTime != null) {
                strTime = strTime.replace("am", "AM").replace("pm", "PM");
            }
            weekday.setText(strTime + "");
            return view;
        }

        @Override protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (currentItem == currentValue) {
                Log.i(getClass().getName() + "TEXT222222", view.getText().toString());
                view.setTextColor(Color.BLACK);
            } else {
                view.setTextColor(Color.GRAY);
            }
        }

        @Override protected CharSequence getItemText(int i) {
            return "";
        }

        @Override public int getItemsCount() {
            return mDateList != null ? mDateList.size() : 0;
        }

    }

    /**
     * For check whether contains index in list
     */
    public static int containsPosition(List<Date> list, Date date) {
        // kk is the hour in the 1 to 24 range, so only hour and minute are compared and the date
        // part is ignored. Midnight formats as 24:00.
        SimpleDateFormat dd = new SimpleDateFormat("kk:mm", Locale.getDefault());
        for (int i = 0; i < list.size(); i++) {
            if (dd.format(list.get(i)).equals(dd.format(date))) {
                return i;
            }
        }
        // Returns 0 when nothing matches, the same value as a match at the first position. Looking
        // up 09:15 in a list holding only 05:30 and 05:45 yields 0.
        return 0;
    }

    /**
     * Today and tomorrow use their string resources. Any other day shows the abbreviated weekday,
     * month and two-digit day of month in the default locale.
     */
    String getDisplayDay(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd", Locale.getDefault());
        String day;
        if (DateUtils.isToday(date.getTime())) {
            day = getResources().getString(R.string.today);
        } else if (Utilities.isTomorrow(date.getTime())) {
            day = getResources().getString(R.string.tomorrow);
        } else {
            day = dateFormat.format(date);
        }

        return day;
    }


}
