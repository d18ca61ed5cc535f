/*
 * Collects sign-up details for a new account, either from a form or from a Facebook login, and
 * passes them on as a Gson-serialised UserDTO. The form path trims and validates email, phone and
 * password. It then checks the network, the notification token and the cached service URLs, and
 * opens PersonalInfo with the DTO. The Facebook path runs the same three checks, clicks the
 * LoginButton, reads the profile through a Graph request and posts it to the social-login endpoint
 * on a LoginTask, whose status code picks an error dialog, SignUpFacebook, or a logged-in start of
 * MainActivity. Name, email and token fields are shared by both paths, and the callback manager
 * must exist before initView registers the button.
 */
package com.it.helthee;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.ClickableSpanApp;
import com.it.helthee.util.TaskForBaseURL;
import com.it.helthee.util.Utilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Acts as its own click listener; onClick switches on the view id of the back arrow, the sign-up
 * button and the Facebook button.
 */
public class SignUp extends BaseFragment implements View.OnClickListener {
    Context context;
    View view;
    EditText etEmail, etPassword, etConfirmPassword, etPhone, etPhoneCountryCode;
    TextView tvFacebook, tvSignUp, tvTermsConditionPrivacyPolicy;
    ImageView ivHeaderBack;
    TaskForBaseURL taskForBaseURL;
    AppSession appSession;
    Utilities utilities;
    private InputMethodManager mgr;
    /**
     * Form values are copied into these fields on each sign-up tap, while socialId, firstName and
     * lastName are written by the Facebook callback. The fields outlive a single attempt, so a
     * form sign-up made after a Facebook response carries that response's first and last name into
     * its DTO.
     */
    String socialId = "", firstName = "", lastName = "", email = "", phoneCountryCode = "", phone = "", password = "", confirmPassword = "";
    String deviceId = "", appVersion = "";
    String userType = "";
    /**
     * Holds the Firebase token, or the literal "ANDROID_EMULATOR" on an emulator. It can still be
     * null or empty while no token is available, so each entry point re-checks it before going on.
     */
    String gcmRegistrationId = "";
    private UserDTO userDTO;
    /**
     * Holds at most one social-login request; a new Facebook response cancels the previous task
     * before starting another.
     */
    private LoginTask loginTask;
    private LoginButton loginButton;
    private CallbackManager callbackManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // SDK setup and the callback manager belong here because onAttach runs before
        // onViewCreated, where initView registers the login button against callbackManager. If it
        // were created later, the button would be registered with a null manager.
        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userType = bundle.getString(CONST.PN_USER_TYPE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ((SplashActivity) getActivity()).setFragmentRefreshListener(new SplashActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh(int requestCode, int resultCode, Intent data) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        });
        view = inflater.inflate(R.layout.signup, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity context is used by every dialog, toast and the LoginTask progress dialog
        // that follow.
        context = getActivity();
        initView();
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);
        mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // On an emulator a fixed placeholder stands in for the token, so the token checks below
        // pass without Firebase.
        if (utilities.isAndroidEmulator()) gcmRegistrationId = "ANDROID_EMULATOR";
        else gcmRegistrationId = FirebaseInstanceId.getInstance().getToken();
        deviceId = utilities.getIMEIorDeviceId();
        appVersion = utilities.getAppVersion();
        phoneCountryCode = utilities.getCountryPhoneCode();
        if (phoneCountryCode != null) {
            // Strips every non-digit, so a code returned as "+44" becomes "44". A null code leaves
            // the field untouched for the user to fill in.
            phoneCountryCode = phoneCountryCode.replaceAll("[^0-9]", "");
            etPhoneCountryCode.setText(phoneCountryCode);
        }
        setClickableTermsCondition();
    }

    void initView() {
        etEmail = (EditText) view.findViewById(R.id.et_email);
        etPhone = (EditText) view.findViewById(R.id.et_phone);
        etPhoneCountryCode = (EditText) view.findViewById(R.id.et_country_code);
        etPassword = (EditText) view.findViewById(R.id.et_password);
        etPassword.setTypeface(Typeface.DEFAULT);
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etConfirmPassword = (EditText) view.findViewById(R.id.et_confirm_password);
        etConfirmPassword.setTypeface(Typeface.DEFAULT);
        etConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());

        tvSignUp = (TextView) view.findViewById(R.id.tv_sign_up);
        tvSignUp.setOnClickListener(this);

        ivHeaderBack = (ImageView) view.findViewById(R.id.iv_header_back);
        ivHeaderBack.setOnClickListener(this);

        tvFacebook = (TextView) view.findViewById(R.id.tv_facebook);
        tvFacebook.setOnClickListener(this);

        loginButton = (LoginButton) view.findViewById(R.id.fb_login_button);
        // Results forwarded through callbackManager reach facebookCallback only because of this
        // registration, which relies on the manager created in onAttach.
        loginButton.registerCallback(callbackManager, facebookCallback);
        loginButton.setReadPermissions(Arrays.asList("public_profile, email"));

        tvTermsConditionPrivacyPolicy = (TextView) view.findViewById(R.id.tv_tc_pp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_back:
                // The keyboard is hidden before the fragment is popped so it does not stay over
                // the previous screen.
                mgr.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
                getActivity().onBackPressed();
                break;
            case R.id.tv_sign_up:

                // Values are trimmed before being stored in the fields isValid reads. Leading or
                // trailing spaces therefore neither break the email check nor count toward the
                // password length.
                email = etEmail.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                confirmPassword = etConfirmPassword.getText().toString().trim();
                phone = etPhone.getText().toString().trim();
                phoneCountryCode = etPhoneCountryCode.getText().toString().trim();
                // isValid also tries to fill in a missing token, so the token check below sees its
                // result.
                if (isValid()) {
                    mgr.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
                    if (!utilities.isNetworkAvailable()) {
                        utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
                    } else if (gcmRegistrationId == null || gcmRegistrationId.equals("")) {
                        utilities.dialogOK(context, getResources().getString(R.string.notificationid_validation), false);
                        gcmRegistrationId = FirebaseInstanceId.getInstance().getToken();
                    } else if (appSession.getUrls() == null) {
                        taskForBaseURL = new TaskForBaseURL(getActivity());
                        taskForBaseURL.execute();
                        utilities.dialogOK(context, getResources().getString(R.string.check_connection), false);
                    } else {
                        // The DTO gets an empty socialId, the trimmed form values and device data.
                        // Latitude and longitude become strings by concatenation with an empty
                        // string.
                        userDTO = new UserDTO();
                        userDTO.setResult(userDTO.new Result());
                        userDTO.getResult().setSocialId("");
                        userDTO.getResult().setFirstName(firstName);
                        userDTO.getResult().setLastName(lastName);
                        userDTO.getResult().setEmail(email);
                        userDTO.getResult().setPassword(password);
                        userDTO.getResult().setDeviceType(CONST.DEVICE_TYPE);
                        userDTO.getResult().setDeviceId(deviceId);
                        userDTO.getResult().setNotificationId(gcmRegistrationId);
                        userDTO.getResult().setAppVersion(appVersion);
                        userDTO.getResult().setCountryCode(phoneCountryCode);
                        userDTO.getResult().setPhoneNumber(phone);
                        userDTO.getResult().setUserType(userType);
                        userDTO.getResult().setLatitude("" + gpsTracker.getLatitude());
                        userDTO.getResult().setLongitude("" + gpsTracker.getLongitude());
                        Bundle bundle = new Bundle();
                        // PersonalInfo receives the DTO only as this JSON string under
                        // PN_JSON_DATA.
                        bundle.putString(CONST.PN_JSON_DATA, new Gson().toJson(userDTO));
                        PersonalInfo personalInfo = new PersonalInfo();
                        personalInfo.setArguments(bundle);
                        changeFragment(personalInfo, "PersonalInfo");
                    }
                }
                break;
            case R.id.tv_facebook:
                mgr.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
                // The Facebook path does not go through isValid, so it repeats the token refresh
                // itself before the same three checks.
                if (gcmRegistrationId == null || gcmRegistrationId.equals("")) {
                    if (utilities.isAndroidEmulator())
                        gcmRegistrationId = "ANDROID_EMULATOR";
                    else gcmRegistrationId = FirebaseInstanceId.getInstance().getToken();
                }
                if (!utilities.isNetworkAvailable()) {
                    utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
                } else if (gcmRegistrationId == null || gcmRegistrationId.equals("")) {
                    utilities.dialogOK(context, getResources().getString(R.string.notificationid_validation), false);
                    gcmRegistrationId = FirebaseInstanceId.getInstance().getToken();
                } else if (appSession.getUrls() == null) {
                    taskForBaseURL = new TaskForBaseURL(getActivity());
                    taskForBaseURL.execute();
                    utilities.dialogOK(context, getResources().getString(R.string.check_connection), false);
                } else {
                    // Login starts only after the network, token and URL checks pass. That is why,
                    // on this path, the success callback can read appSession.getUrls() without a
                    // null check.
                    loginButton.performClick();
                }
                break;
        }
    }

    /**
     * Receives the outcome of the login started by loginButton; cancel and error only show a
     * toast, while success continues with the Graph profile request.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            try {
                AccessToken accessToken = loginResult.getAccessToken();
                Log.i(getClass().getName(), "USER ID : " + accessToken.getUserId());
                // The profile is fetched asynchronously. onCompleted runs later with the user's
                // JSON, or with null when the Graph call yields no object, which shows a dialog
                // instead.
                GraphRequest graphRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject response, GraphResponse graphResponse) {
                        try {
                            if (response == null) {
                                utilities.dialogOK(context, "User info is not getting!", false);
                            } else {
                                Log.i(getClass().getName(), "response : " + response.toString());
                                String email, id, name;
                                email = response.optString("email");
                                id = response.optString("id");
                                name = response.optString("name");
                                Log.i(getClass().getName(), "id : " + id);
                                Log.i(getClass().getName(), "email : " + email);
                                Log.i(getClass().getName(), "name : " + name);
                                // Only the first two space-separated words are used. A two-word
                                // name fills both firstName and lastName, while a single word sets
                                // firstName and leaves lastName at whatever value it already held.
                                if (!TextUtils.isEmpty(name)) {
                                    String[] fullName = name.split(" ");
                                    if (fullName != null) {
                                        if (fullName.length > 0)
                                            firstName = fullName[0];
                                        if (fullName.length > 1)
                                            lastName = fullName[1];
                                    }
                                }
                                socialId = id;
                                SignUp.this.email = email;
                                // Unlike the form path, this DTO carries no password, phone or
                                // country code. It is also the object that a SUCCESS_2 reply later
                                // forwards to SignUpFacebook.
                                userDTO = new UserDTO();
                                userDTO.setResult(userDTO.new Result());
                                userDTO.getResult().setSocialId(socialId);
                                userDTO.getResult().setFirstName(firstName);
                                userDTO.getResult().setLastName(lastName);
                                userDTO.getResult().setEmail(SignUp.this.email);
                                userDTO.getResult().setDeviceType(CONST.DEVICE_TYPE);
                                userDTO.getResult().setDeviceId(deviceId);
                                userDTO.getResult().setNotificationId(gcmRegistrationId);
                                userDTO.getResult().setAppVersion(appVersion);
                                userDTO.getResult().setUserType(userType);
                                userDTO.getResult().setLatitude(gpsTracker.getLatitude() + "");
                                userDTO.getResult().setLongitude(gpsTracker.getLongitude() + "");
                                // A still-running earlier request is cancelled, so its
                                // onPostExecute does not run and only the latest response decides
                                // the next screen.
                                if (loginTask != null)
                                    if (!loginTask.isCancelled())
                                        loginTask.cancel(true);
                                loginTask = new LoginTask();
                                // The endpoint is the cached base URL with METHOD_SOCIAL_LOGIN
                                // appended, passed as the task's only parameter.
                                loginTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_SOCIAL_LOGIN);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // Asks Graph for these profile fields. Of them, only id, name and email are read
                // in onCompleted.
                parameters.putString("fields", "id,name,link,email,picture");
                graphRequest.setParameters(parameters);
                graphRequest.executeAsync();
                // Logs out of Facebook right after the request is dispatched, so no Facebook
                // session remains. The pending request already holds the token it was built with.
                LoginManager.getInstance().logOut();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(context, "Login cancelled by user!", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(FacebookException exception) {
            Toast.makeText(context, "Login unsuccessful!", Toast.LENGTH_LONG).show();
            exception.printStackTrace();
        }
    };

    /**
     * For each signing certificate of the named package, logs the Base64 form of its SHA digest to
     * both Logcat and standard output. An unknown package or a missing algorithm ends the method
     * without output.
     */
    public void getFbKeyHash(String packageName) {
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // digest() resets the MessageDigest, so compute the hash once
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d(getClass().getName(), packageName + " YourKeyHash : " + keyHash);
                System.out.println(getClass().getName() + "YourKeyHash : " + keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Checks every field and collects all failures, showing them together in one dialog rather
     * than stopping at the first. For example, an empty email and a five-character password add
     * email_empty and password_valid and return false. It also refreshes a missing token as a side
     * effect.
     */
    private boolean isValid() {
        boolean isValid = true;
        ArrayList<String> messages = new ArrayList<>();
        if (gcmRegistrationId == null || gcmRegistrationId.equals("")) {
            if (utilities.isAndroidEmulator())
                gcmRegistrationId = "ANDROID_EMULATOR";
            else gcmRegistrationId = FirebaseInstanceId.getInstance().getToken();
        }
        if (email == null || email.equals("")) {
            messages.add(getResources().getString(R.string.email_empty));
            isValid = false;
        } else if (!utilities.checkEmail(email)) {
            messages.add(getResources().getString(R.string.email_invalid));
            isValid = false;
        }
        if (phoneCountryCode == null || phoneCountryCode.equals("")) {
            messages.add(getResources().getString(R.string.phone_country_code_empty));
            isValid = false;
        }
        if (phone == null || phone.equals("")) {
            messages.add(getResources().getString(R.string.mobile_number_empty));
            isValid = false;
        } else if (!utilities.checkMobile(phone)) {
            messages.add(getResources().getString(R.string.mobile_number_invalid));
            isValid = false;
        }
        if (password == null || password.equals("")) {
            messages.add(getResources().getString(R.string.password_empty));
            isValid = false;
        } else if (password.length() < 6 || password.length() > 20) {
            messages.add(getResources().getString(R.string.password_valid));
            isValid = false;
        }
        if (confirmPassword == null || confirmPassword.equals("")) {
            messages.add(getResources().getString(R.string.confirm_password_empty));
            isValid = false;
        } else if (!password.equals(confirmPassword)) {
            messages.add(getResources().getString(R.string.password_not_match));
            isValid = false;
        }
        if (!isValid)
            utilities.dialogValidation(context, getResources().getString(R.string.whoops), messages);
        return isValid;
    }

    @Override
    public void onDestroy() {
        // Cancelling a running AsyncTask means onPostExecute is not called for it. This keeps
        // LoginTask from touching dialogs or the activity after the fragment is destroyed.
        if (taskForBaseURL != null)
            if (!taskForBaseURL.isCancelled())
                taskForBaseURL.cancel(true);
        if (loginTask != null)
            if (!loginTask.isCancelled())
                loginTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Posts the fragment's userDTO to the URL given as its first parameter on a background thread,
     * then routes the server's success code on the main thread.
     */
    class LoginTask extends AsyncTask<String, Void, UserDTO> {
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            // Shows a loader that uses a custom layout on a transparent window. It can be
            // dismissed with back but not by touching outside.
            mProgressDialog = ProgressDialog.show(context, null, null);
            mProgressDialog.setContentView(R.layout.progress_loader);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        @Override
        protected UserDTO doInBackground(String... arg0) {
            UserDTO result = new UserDTO();
            try {
                UserDAO userDAO = new UserDAO();
                // userDTO is read from the fragment field, which the Facebook callback fills just
                // before execute.
                result = userDAO.userLogin(arg0[0], userDTO);
            } catch (Exception e) {
                e.printStackTrace();
                // An exception becomes a SUCCESS_0 result carrying its message, so onPostExecute
                // shows it as an ordinary error dialog.
                result.setSuccess(CONST.SUCCESS_0);
                result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(UserDTO success) {
            try {
                // The loader is dismissed before any branch runs, so every outcome clears it.
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                if (success == null) {
                    utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
                } else if (success.getSuccess().equals(CONST.SUCCESS_0)) {
                    utilities.dialogOK(context, success.getMsg(), false);
                } else if (success.getSuccess().equals(CONST.SUCCESS_2)) {
                    FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString(CONST.PN_JSON_DATA, new Gson().toJson(userDTO));
                    SignUpFacebook signUpFacebook = new SignUpFacebook();
                    signUpFacebook.setArguments(bundle);
                    fragmentTransaction.add(R.id.container, signUpFacebook, "SignUpFacebook");
                    fragmentTransaction.addToBackStack("SignUp");
                    fragmentTransaction.commit();
                } else if (success.getSuccess().equals(CONST.SUCCESS_1)) {
                    // SUCCESS_1 stores the login flag and the returned user in the session, then
                    // finishes the host activity and starts MainActivity.
                    appSession.setLogin(true);
                    appSession.setUser(success);
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    // OPEN HOME ACTIVITY
                } else {
                    // Any other code is shown with the SUCCESS_UNKNOWN prefix so the raw value is
                    // visible.
                    utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : " + success.getSuccess(), false);
                }
                this.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the two phrases inside the terms text into links that open TCPP with a title and a
     * page URL built from the cached base URL.
     */
    private void setClickableTermsCondition() {
        try {
            tvTermsConditionPrivacyPolicy.setText(Html.fromHtml(getResources().getString(R.string.tc_pp)));
            // Setting a movement method makes the TextView keep its text as a Spannable, which the
            // cast below relies on.
            tvTermsConditionPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            String tnc = getResources().getString(R.string.terms_conditions);
            // Each link covers the phrase's first occurrence in the displayed text. For instance,
            // a phrase of length 18 found at index 10 spans 10 to 28, with end exclusive.
            int ind = tvTermsConditionPrivacyPolicy.getText().toString().indexOf(tnc);
            int end = ind + tnc.length();
            String pp = getResources().getString(R.string.privacy_policy_);
            int ind1 = tvTermsConditionPrivacyPolicy.getText().toString().indexOf(pp);
            int end1 = ind1 + pp.length();

            // If a phrase is absent, indexOf gives -1 and setSpan throws, which the catch below
            // prints. When that happens to the first phrase, the second link is not added either.
            Spannable spannableName = (Spannable) tvTermsConditionPrivacyPolicy.getText();
            spannableName.setSpan(
                    new ClickableSpanApp(ContextCompat.getColor(context, R.color.black), true) {
                        public void onClick(View tv) {
                            Fragment fragment = new TCPP();
                            Bundle bundle = new Bundle();
                            // Each link needs the base URL. Without it, a fetch starts, the user
                            // is asked to retry, and this tap opens nothing.
                            if (appSession.getUrls() == null) {
                                taskForBaseURL = new TaskForBaseURL(getActivity());
                                taskForBaseURL.execute();
                                utilities.dialogOK(context, getResources().getString(R.string.check_connection), false);
                                return;
                            }
                            bundle.putString(CONST.PN_TITLE, getResources().getString(R.string.terms_conditions));
                            // TCPP receives its title and the full page address in the bundle
                            // under PN_TITLE and "url".
                            bundle.putString("url", appSession.getUrls().getResult().getBaseurl()
                                    + CONST.METHOD_TERMS_AND_CONDITIONS);
                            fragment.setArguments(bundle);
                            addFragment(fragment, "TermsAndConditions");
                        }
                    }, ind, end, 0);
            // Same as the terms link, but for the privacy-policy phrase and endpoint.
            spannableName.setSpan(
                    new ClickableSpanApp(ContextCompat.getColor(context, R.color.black), true) {
                        public void onClick(View tv) {
                            Fragment fragment = new TCPP();
                            Bundle bundle = new Bundle();
                            if (appSession.getUrls() == null) {
                                taskForBaseURL = new TaskForBaseURL(getActivity());
                                taskForBaseURL.execute();
                                utilities.dialogOK(context, getResources().getString(R.string.check_connection), false);
                                return;
                            }
                            bundle.putString(CONST.PN_TITLE, getResources().getString(R.string.privacy_policy_));
                            bundle.putString("url", appSession.getUrls().getResult().getBaseurl()
                                    + CONST.METHOD_PRIVACY_POLICY);
                            fragment.setArguments(bundle);
                            addFragment(fragment, "PrivacyPolicy");
                        }
                    }, ind1, end1, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
