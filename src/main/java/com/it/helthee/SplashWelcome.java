/*
 * Welcome screen that animates in choices for login, member or trainer sign-up, a tutorial, and a
 * continue button. It reads the PN_STATE argument unless the static skipStateArgument is 1, and
 * fetches the base URLs only if the session has none. When the state is PN_OPEN and the session is
 * logged in, LoginTask logs in again in the background with the stored credentials and device
 * details. Its result then routes to Verification, CompleteProfile, RateYourTrainer, or
 * MainActivity. Continue and a successful login both end the hosting SplashActivity, and that
 * activity's isFinish() decides whether MainActivity is started first.
 */
package com.it.helthee;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.TaskForBaseURL;
import com.it.helthee.util.Utilities;

public class SplashWelcome extends BaseFragment implements View.OnClickListener {
    RelativeLayout rlMain;
    LinearLayout llWelcome, llContinue;
    TextView tvLogin, tvTrainer, tvMember, tvTutorial;
    ImageView ivLogo;
    View view;
    Context context;
    Utilities utilities;
    TaskForBaseURL taskForBaseURL;
    Fragment fragment;
    Bundle bundle;
    /**
     * Static, so shared by every instance; Splash resets it to 0. While it equals 1, the arguments
     * are ignored and type stays empty.
     */
    public static int skipStateArgument = 0;
    /**
     * Instance fields zeroed after the first reveal. If onViewCreated runs again on the same
     * instance, the welcome appears at once and the animation has zero length.
     */
    long SPLASH_DURATION = 1000;
    long ANIMATION_DURATION = 1500;
    String gcmRegistrationId = "";
    AppSession appSession;
    private UserDTO userDTO;
    private LoginTask loginTask;
    private int width, height;
    String type = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.splash_welcome, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        initView();

        // If skipStateArgument is 1, or getArguments() returns null, type stays "" and no
        // auto-login happens.
        bundle = new Bundle();
        type = "";
        if (skipStateArgument != 1) {
            bundle = getArguments();
            if (bundle != null && bundle.containsKey(CONST.PN_STATE)) {
                type = bundle.getString(CONST.PN_STATE);

            }
        }


        Log.i(getClass().getName(), "------------------------------------------->" + type);


        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);
        FirebaseInstanceId.getInstance().getToken();


        // The login URL built below is taken from these stored base URLs.
        if (appSession.getUrls() == null) {

            taskForBaseURL = new TaskForBaseURL(getActivity());
            taskForBaseURL.execute();
        }

        getDeviceHeightWidth();
        // Delays the reveal by SPLASH_DURATION (1000 ms the first time), then zeroes both
        // durations.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSplashWelcome();
                SPLASH_DURATION = 0;
                ANIMATION_DURATION = 0;
            }
        }, SPLASH_DURATION);


        // Auto-login happens only when Splash opened this fragment with PN_OPEN for a logged-in
        // session; otherwise the user chooses an action.
        if (type.equals(CONST.PN_OPEN)) {
            if (appSession.isLogin()) {


                if (isNetworkAvailable()) {
                    // On an emulator a fixed placeholder is sent as the notification id instead of
                    // the Firebase token.
                    if (utilities.isAndroidEmulator()) {
                        gcmRegistrationId = "ANDROID_EMULATOR";
                    } else {
                        gcmRegistrationId = FirebaseInstanceId.getInstance().getToken();
                    }

                    // The request is built from the stored login id and password plus device type,
                    // device id, notification id and app version. LoginTask sends this field.
                    userDTO = new UserDTO();
                    userDTO.setResult(userDTO.new Result());
                    userDTO.getResult().setEmail(appSession.getLoginId());
                    userDTO.getResult().setPassword(appSession.getPassword());
                    userDTO.getResult().setDeviceType(CONST.DEVICE_TYPE);
                    userDTO.getResult().setDeviceId(utilities.getIMEIorDeviceId());
                    userDTO.getResult().setNotificationId(gcmRegistrationId);
                    userDTO.getResult().setAppVersion(utilities.getAppVersion());

                    // Any earlier login still in progress is cancelled before a new one starts.
                    if (loginTask != null && !loginTask.isCancelled()) {
                        loginTask.cancel(true);
                    }
                    loginTask = new LoginTask();
                    // The full endpoint, base URL plus METHOD_LOGIN, becomes param[0] in
                    // doInBackground.
                    loginTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_LOGIN);
                } else {
                    utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
                }

            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the base URL fetch is cancelled here.
        if (taskForBaseURL != null && !taskForBaseURL.isCancelled()) {
            taskForBaseURL.cancel(true);
        }
    }

    /**
     * Pixel sizes of the default display, used as distances in setSplashWelcome.
     */
    private void getDeviceHeightWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
    }

    /**
     * The welcome and continue views start hidden and are shown only when setSplashWelcome runs.
     */
    void initView() {
        rlMain = (RelativeLayout) view.findViewById(R.id.rl_main);
        rlMain.setBackgroundColor(Color.TRANSPARENT);

        llWelcome = (LinearLayout) view.findViewById(R.id.ll_welcome);
        llWelcome.setVisibility(View.GONE);


        ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
        tvLogin = (TextView) view.findViewById(R.id.tv_login);
        tvTrainer = (TextView) view.findViewById(R.id.tv_trainer);
        tvMember = (TextView) view.findViewById(R.id.tv_member);
        tvTutorial = (TextView) view.findViewById(R.id.tv_tutorial);
        llContinue = (LinearLayout) view.findViewById(R.id.ll_continue);
        llContinue.setVisibility(View.GONE);

        tvLogin.setOnClickListener(this);
        tvTrainer.setOnClickListener(this);
        tvMember.setOnClickListener(this);
        llContinue.setOnClickListener(this);
        tvTutorial.setOnClickListener(this);


    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.tv_login:
                addFragment(new SignIn(), "SignIn");
                break;


            // Starts MainActivity with the NT_BOOK_AN_APPOINTMENT notification type only if
            // isFinish() allows it; the splash activity is finished in either case.
            case R.id.ll_continue:
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra(CONST.PN_NOTIFICATION_TYPE, CONST.NT_BOOK_AN_APPOINTMENT);
                SplashActivity splashActivity = (SplashActivity) getActivity();
                if (splashActivity.isFinish()) {
                    startActivity(intent);
                }

                getActivity().finish();
                break;

            // Trainer and member share the SignUp fragment and differ only in the PN_USER_TYPE
            // argument.
            case R.id.tv_trainer:
                bundle = new Bundle();
                bundle.putString(CONST.PN_USER_TYPE, CONST.PN_TRAINER);
                fragment = new SignUp();
                fragment.setArguments(bundle);
                addFragment(fragment, "SignUp");

                break;

            case R.id.tv_member:
                bundle = new Bundle();
                bundle.putString(CONST.PN_USER_TYPE, CONST.PN_MEMBER);
                fragment = new SignUp();
                fragment.setArguments(bundle);
                addFragment(fragment, "SignUp");

                break;
            case R.id.tv_tutorial:
                changeFragmentWithTransaction(new Tutorial(), "Tutorial");
                break;


            default:
                break;
        }
    }

    /**
     * Runs five animators together. For a 1080x1920 screen, the logo moves up 640 px (int
     * division, 1920/3), member and trainer slide 540 px left and right, and continue rises from
     * 1930 px to its place. The welcome block fades through the alpha keyframes 0, 0.25, 0.5 and
     * 1.
     */
    void setSplashWelcome() {
        llWelcome.setVisibility(View.VISIBLE);
        llContinue.setVisibility(View.VISIBLE);


        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator logoMover = ObjectAnimator.ofFloat(ivLogo, "translationY", 0f, -(height / 3));
        ObjectAnimator memberMover = ObjectAnimator.ofFloat(tvMember, "translationX", 0f, -(width / 2));
        ObjectAnimator trainerMover = ObjectAnimator.ofFloat(tvTrainer, "translationX", 0f, (width / 2));
        ObjectAnimator continueMover = ObjectAnimator.ofFloat(llContinue, "translationY", (height + 10), 0f);
        ObjectAnimator fadeOuter = ObjectAnimator.ofFloat(llWelcome, "alpha", 0f, 0.25f, 0.5f, 1.0f);


        animatorSet.playTogether(logoMover, memberMover, trainerMover, continueMover, fadeOuter);

        // Every callback is empty, so this listener has no effect.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {

            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });

        // The set duration applies to every child animator; it is 1500 ms the first time and 0
        // afterwards.
        animatorSet.setDuration(ANIMATION_DURATION).start();
    }

    /**
     * Re-login request: the network call runs in doInBackground, and onPostExecute on the UI
     * thread routes by the returned success code.
     */
    class LoginTask extends AsyncTask<String, Void, UserDTO> {
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            // Dismisses a dialog left from an earlier show before a new one is shown.
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            mProgressDialog = ProgressDialog.show(context, null, null);
            mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            mProgressDialog.setContentView(R.layout.progress_loader);
            // Back can dismiss the loader but touching outside cannot; dismissing it does not stop
            // the task.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected UserDTO doInBackground(String... param) {
            // Pre-built so that a thrown exception still returns a DTO marked SUCCESS_0 with the
            // exception message.
            UserDTO	result = new UserDTO();
            try {
                UserDAO userDAO = new UserDAO();
                result = userDAO.userLogin(param[0], userDTO);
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
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                // Null means a server error. SUCCESS_0 shows the message, SUCCESS_2 does nothing,
                // SUCCESS_1 saves the session and routes, and any other code shows it as unknown.
                if (result == null) {
                    utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
                } else {
                    if (result.getSuccess().equals(CONST.SUCCESS_0)) {
                        utilities.dialogOK(context, result.getMsg(), false);
                    } else if (result.getSuccess().equals(CONST.SUCCESS_2)) {

                    } else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
                        // The user is stored first, because the routing checks below read it back
                        // through appSession.
                        appSession.setLogin(true);
                        appSession.setUser(result);
                        Log.i(getClass().getName(), "=============================================TTTT:" + result.getFeedbackRemaining().size());
                        // An empty mobileverify, or any value other than "true", sends the user to
                        // Verification first.
                        if (appSession.getUser() != null && appSession.getUser().getResult() != null && (TextUtils.isEmpty(appSession.getUser().getResult().getMobileverify()) || !appSession.getUser().getResult().getMobileverify().equals("true"))) {
                            replaceFragmentWithoutBack(new Verification(), "Verification");
                        } else if (appSession.getUser() != null && appSession.getUser().getResult() != null && TextUtils.isEmpty(appSession.getUser().getResult().getGender()) && appSession.getUser().getResult().getUserType().equalsIgnoreCase(CONST.TRAINER)) {
                            Log.i(getClass().getName(), "=============================================AAAAA:" + result.getFeedbackRemaining().size());
                            Bundle bundle = new Bundle();
                            bundle.putString(CONST.PN_TYPE, getResources().getString(R.string.complete_profile));
                            CompleteProfile completeProfile = new CompleteProfile();
                            completeProfile.setArguments(bundle);
                            replaceFragmentWithoutBack(completeProfile, "CompleteProfile");
                        } else {

                            // Pending feedback pushes RateYourTrainer. Otherwise MainActivity is
                            // brought to the front if isFinish() allows, and the splash activity
                            // is finished either way.
                            if (result.getFeedbackRemaining().size() > 0) {
                                Log.i(getClass().getName(), "===========================================CCCCCCCCCC:" + result.getFeedbackRemaining().size());
                                addFragment(new RateYourTrainer(), "RateYourTrainer");
                            } else {
                                Log.i(getClass().getName(), "===========================================BBBBBB:" + result.getFeedbackRemaining().size());
                                SplashActivity splashActivity = (SplashActivity) getActivity();
                                if (splashActivity.isFinish()) {
                                    startActivity(new Intent(getActivity(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

                                }
                                getActivity().finish();
                            }
                        }
                    } else {
                        utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess(), false);
                    }
                }
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
