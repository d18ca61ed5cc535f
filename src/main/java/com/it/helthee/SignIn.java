/*
 * Sign-in screen hosted by SplashActivity that logs a user in with an email or mobile number plus
 * password, or through Facebook. Both paths fill the shared userDTO request and run LoginTask
 * against the base URL held in AppSession, using either the login or the social-login endpoint. If
 * those URLs are not loaded yet, TaskForBaseURL is started and the user is asked to try again.
 * LoginTask's result code chooses between an error dialog, a Facebook confirmation dialog, or a
 * stored login that routes to verification, profile completion, trainer rating or MainActivity.
 * Facebook results reach the CallbackManager through the activity's refresh listener, so onAttach
 * must create it before the view registers the login button.
 */
package com.it.helthee;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.TaskForBaseURL;
import com.it.helthee.util.Utilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class SignIn extends BaseFragment implements View.OnClickListener {
	Context context;
	RelativeLayout rlMain;
	ImageView ivLogo;
	TextView tvLogin, tvForgotPassword, tvRememberMe, tvNewUser, tvFacebook;
	EditText etLoginId, etPassword;
	/**
	 * Request inputs taken from the form or the device. gcmRegistrationId holds the Firebase
	 * token, or a fixed text on an emulator, and is fetched again wherever it is found null or
	 * empty, because no token may exist yet when the view is created.
	 */
	String loginId = "", password = "", deviceId = "", strOpen = "",
			appVersion = "", gcmRegistrationId = "";
	AppSession appSession;

	Utilities utilities;
	private InputMethodManager mgr;
	LinearLayout ll_continue;

	/**
	 * Remember-me state is loaded from AppSession in getRememberMe and toggled by tv_remember_me.
	 * It is written back to the session only after a successful login.
	 */
	private boolean isRememberMe = false;

	TaskForBaseURL taskForBaseURL;
	private LoginTask loginTask;

	Bundle bundle = new Bundle();

	View view;
	/**
	 * Screen size in pixels, filled by getDeviceHeightWidth and read only by setLogo, so it has to
	 * be measured first.
	 */
	private int height, width;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The CallbackManager is created here because initView later registers the Facebook
		// callback against it and onRefresh forwards activity results to it, and both happen after
		// attach.
		FacebookSdk.sdkInitialize(context);
		callbackManager = CallbackManager.Factory.create();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		((SplashActivity) getActivity())
				.setFragmentRefreshListener(new SplashActivity.FragmentRefreshListener() {
					// The Facebook login activity result comes back to SplashActivity, which hands
					// it to this listener; the cast requires the host activity to be
					// SplashActivity.
					@Override
					public void onRefresh(int requestCode, int responseCode,
										  Intent intent) {
						// Forward activity results to the Facebook callback manager
						callbackManager.onActivityResult(requestCode,
								responseCode, intent);
					}
				});
		view = inflater.inflate(R.layout.signin, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		// initView must run before getRememberMe and setLogo because both use widgets it looks up,
		// and getDeviceHeightWidth must precede setLogo so the offset uses the real height.
		initView();
		getDeviceHeightWidth();
		setLogo();
		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);
		mgr = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// On an emulator a fixed text is sent as the notification id. Elsewhere getToken can
		// return null before Firebase has issued a token, which is why the click handlers and
		// isValid retry it.
		if (utilities.isAndroidEmulator()) {
			gcmRegistrationId = "ANDROID_EMULATOR";
		} else {
			gcmRegistrationId = FirebaseInstanceId.getInstance().getToken();
		}

		deviceId = utilities.getIMEIorDeviceId();
		appVersion = utilities.getAppVersion();
		// Loads the saved remember-me flag and credentials into the fields, then redraws the
		// checkbox icon to match.
		getRememberMe();
		setRememberMe();

	}

	private void getDeviceHeightWidth() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;
	}

	void initView() {
		rlMain = (RelativeLayout) view.findViewById(R.id.rl_main);
		rlMain.setBackgroundColor(Color.TRANSPARENT);
		ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
		tvLogin = (TextView) view.findViewById(R.id.tv_login);
		tvForgotPassword = (TextView) view
				.findViewById(R.id.tv_forgot_password);

		tvLogin.setOnClickListener(this);
		tvForgotPassword.setOnClickListener(this);

		etLoginId = (EditText) view.findViewById(R.id.et_login_id);
		etPassword = (EditText) view.findViewById(R.id.et_password);
		// Setting the default typeface keeps the password field in the normal font instead of the
		// monospace font that password inputs otherwise get.
		etPassword.setTypeface(Typeface.DEFAULT);
		etPassword.setTransformationMethod(new PasswordTransformationMethod());
		tvRememberMe = (TextView) view.findViewById(R.id.tv_remember_me);
		tvRememberMe.setOnClickListener(this);
		tvNewUser = (TextView) view.findViewById(R.id.tv_new_user);
		tvNewUser.setOnClickListener(this);

		tvFacebook = (TextView) view.findViewById(R.id.tv_facebook);
		tvFacebook.setOnClickListener(this);

		// This Facebook button is driven by tvFacebook through performClick, so its callback only
		// fires after the checks in onClick have passed.
		loginButton = (LoginButton) view.findViewById(R.id.fb_login_button);
		loginButton.registerCallback(callbackManager, facebookCallback);
		loginButton.setReadPermissions(Arrays.asList("public_profile, email"));

		ll_continue = (LinearLayout) view.findViewById(R.id.ll_continue);
		ll_continue.setOnClickListener(this);

	}

	/**
	 * Request DTO shared by the click handler, the Facebook callback and LoginTask.doInBackground;
	 * each path replaces it just before starting a new task.
	 */
	private UserDTO userDTO;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Flips the flag and redraws the check icon; nothing is saved until a login succeeds.
			case R.id.tv_remember_me:
				if (isRememberMe) {
					isRememberMe = false;
				} else {
					isRememberMe = true;
				}
				setRememberMe();
				break;
			case R.id.tv_login: {
				loginId = etLoginId.getText().toString().trim();
				password = etPassword.getText().toString().trim();
				// Checks run in this order: form validity, network, notification token, then
				// loaded base URLs. The request is built and sent only when all of them pass.
				if (isValid()) {
					mgr.hideSoftInputFromWindow(etLoginId.getWindowToken(), 0);

					if (!utilities.isNetworkAvailable()) {
						utilities.dialogOK(context, getResources()
								.getString(R.string.network_error), false);
					} else if (gcmRegistrationId == null
							|| gcmRegistrationId.equals("")) {
						// With no token yet, missing Play Services shows its own error dialog.
						// Otherwise the user is told about the token and a new fetch is tried, so
						// a later tap may succeed. This tap sends no request either way.
						if (checkGooglePlayServices()) {
							utilities.dialogOK(
									context,
									getResources().getString(
											R.string.notificationid_validation),
									false);
							gcmRegistrationId = FirebaseInstanceId
									.getInstance().getToken();
						}
					} else if (appSession.getUrls() == null) {
						// Base URLs are fetched in the background and the user must tap again once
						// they arrive; this tap sends nothing.
						taskForBaseURL = new TaskForBaseURL(getActivity());
						taskForBaseURL.execute();
						utilities.dialogOK(context, getResources().getString(
								R.string.check_connection), false);
					} else {
						userDTO = new UserDTO();
						userDTO.setResult(userDTO.new Result());
						userDTO.getResult().setEmail(loginId);
						userDTO.getResult().setPassword(password);
						userDTO.getResult().setDeviceType(CONST.DEVICE_TYPE);
						userDTO.getResult().setDeviceId(deviceId);
						userDTO.getResult().setNotificationId(gcmRegistrationId);
						userDTO.getResult().setAppVersion(appVersion);

						// Any earlier login still in flight is cancelled, so only the newest
						// request's result reaches onPostExecute.
						if (loginTask != null
								&& !loginTask.isCancelled())
							loginTask.cancel(true);
						loginTask = new LoginTask();
						loginTask.execute(appSession.getUrls().getResult()
								.getBaseurl() + CONST.METHOD_LOGIN);

					}
				}
				break;
			}
			case R.id.tv_forgot_password: {

				addFragment(new ForgotPassword(), "ForgotPassword");
				break;
			}
			case R.id.tv_new_user: {
				finishFragment();
				break;
			}

			case R.id.tv_facebook:
				mgr.hideSoftInputFromWindow(etLoginId.getWindowToken(), 0);
				// The Facebook path first tries to obtain a missing token itself. It then repeats
				// the network, token and URL checks before clicking the Facebook button.
				if (gcmRegistrationId == null
						|| gcmRegistrationId.equals("")) {
					if (utilities.isAndroidEmulator()) {
						gcmRegistrationId = "ANDROID_EMULATOR";
					} else {
						gcmRegistrationId = FirebaseInstanceId.getInstance().getToken();
					}
				}

				if (!utilities.isNetworkAvailable()) {
					utilities.dialogOK(context, getResources()
							.getString(R.string.network_error), false);
				} else if (gcmRegistrationId == null
						|| gcmRegistrationId.equals("")) {
					utilities.dialogOK(context, getResources().getString(
							R.string.notificationid_validation), false);
					gcmRegistrationId = FirebaseInstanceId.getInstance().getToken();
				} else {
					if (appSession.getUrls() == null) {
						taskForBaseURL = new TaskForBaseURL(getActivity());
						taskForBaseURL.execute();
						utilities.dialogOK(context, getResources().getString(
								R.string.check_connection), false);
					} else {
						loginButton.performClick();
					}
				}

				break;

			case R.id.ll_continue: {
				mgr.hideSoftInputFromWindow(etLoginId.getWindowToken(), 0);

				// Continue skips login. MainActivity starts with the NT_BOOK_AN_APPOINTMENT
				// notification type only when SplashActivity reports isFinish, but the host
				// activity is finished in every case.
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.putExtra(CONST.PN_NOTIFICATION_TYPE,
						CONST.NT_BOOK_AN_APPOINTMENT);

				SplashActivity splashActivity = ((SplashActivity) getActivity());
				if (splashActivity.isFinish()) {
					startActivity(intent);
				}
				getActivity().finish();

				break;
			}
			default:
				break;
		}
	}


	/**
	 * Collects every failure into one list so a single dialog shows all of them. For example, an
	 * empty login id with a 4-character password produces two messages.
	 */
	private boolean isValid() {

		boolean isValid = true;
		ArrayList<String> messages = new ArrayList<String>();

		// As a side effect this also refreshes a missing token, so the token check that follows in
		// onClick may pass without another tap.
		if (gcmRegistrationId == null
				|| gcmRegistrationId.equals("")) {
			if (utilities.isAndroidEmulator()) {
				gcmRegistrationId = "ANDROID_EMULATOR";
			} else {
				gcmRegistrationId = FirebaseInstanceId.getInstance().getToken();
			}
		}
		// The login id must be non-empty and must pass either the email check or the mobile check
		// in Utilities.
		if (loginId == null || loginId.equals("")) {
			messages.add(getResources().getString(R.string.login_id_empty));
			isValid = false;
		} else if (!utilities.checkEmail(loginId)
				&& !utilities.checkMobile(loginId)) {
			messages.add(getResources().getString(R.string.login_id_invalid));
			isValid = false;
		}
		if (password == null || password.equals("")) {
			messages.add(getResources().getString(R.string.password_empty));
			isValid = false;
		} else if (password.length() < 6 || password.length() > 20) {
			messages.add(getResources().getString(R.string.password_valid));
			isValid = false;
		}

		if (!isValid)
			utilities.dialogValidation(context, getResources().getString(
					R.string.whoops), messages);
		return isValid;
	}

	/**
	 * Posts the shared userDTO to the URL given as the first parameter, then turns the reply into
	 * a dialog or a navigation step on the UI thread.
	 */
	class LoginTask extends AsyncTask<String, Void, UserDTO> {

		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// The loader uses a custom layout on a transparent window. Back can dismiss it but a
			// touch outside cannot, and dismissing it does not cancel the request.
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			mProgressDialog.setContentView(R.layout.progress_loader);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected UserDTO doInBackground(String... params) {
			// A fresh DTO is prepared first so that, if userLogin throws, the failure comes back
			// as success code 0 with the exception text appended to CONST.EXCEPTION.
			UserDTO userDTO = new UserDTO();
			try {
				userDTO = new UserDAO().userLogin(params[0],
						SignIn.this.userDTO);
			} catch (Exception e) {
				e.printStackTrace();
				userDTO.setSuccess(CONST.SUCCESS_0);
				userDTO.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
			}
			return userDTO;
		}

		@Override
		protected void onPostExecute(UserDTO userDTO) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// A null result shows the generic server error. Code 0 shows the server or
				// exception message, code 2 asks for Facebook confirmation, and any other unknown
				// code is shown with CONST.SUCCESS_UNKNOWN.
				if (userDTO == null) {
					utilities.dialogOK(context, getResources().getString(
							R.string.server_error), false);
				} else if (userDTO.getSuccess().equals(CONST.SUCCESS_0)) {
					utilities.dialogOK(context, userDTO.getMsg(), false);
				} else if (userDTO.getSuccess().equals(CONST.SUCCESS_2)) {
					dialogFacebookConfirm(context, userDTO.getMsg(), false);
				} else if (userDTO.getSuccess().equals(CONST.SUCCESS_1)) {
					// Credentials are saved or cleared according to the checkbox, and the user is
					// stored as logged in, before the next screen is chosen.
					setRememberMe(isRememberMe, loginId, password);
					appSession.setLogin(true);
					appSession.setUser(userDTO);

					Log.i(getClass().getName(),
							"=============================================TTTT:"
									+ userDTO.getFeedbackRemaining().size());

					// Routing order matters. An unverified mobile is checked first, and any value
					// other than exactly "true", including empty or "TRUE", counts as unverified.
					// Next, a trainer with no gender goes to CompleteProfile, then pending
					// feedback opens RateYourTrainer, and otherwise MainActivity opens.
					if (appSession.getUser() != null
							&& appSession.getUser().getResult() != null
							&& (TextUtils.isEmpty(appSession.getUser()
							.getResult().getMobileverify()) || !appSession
							.getUser().getResult().getMobileverify()
							.equals("true"))) {
						replaceFragmentWithoutBack(new Verification(),
								"Verification");
					} else if (appSession.getUser() != null
							&& appSession.getUser().getResult() != null
							&& TextUtils.isEmpty(appSession.getUser()
							.getResult().getGender())
							&& appSession.getUser().getResult()
							.getUserType().equalsIgnoreCase(CONST.TRAINER)) {
						Log.i(getClass().getName(),
								"=============================================AAAAA:"
										+ userDTO.getFeedbackRemaining().size());
						Bundle bundle = new Bundle();
						bundle.putString(CONST.PN_TYPE, getResources()
								.getString(R.string.complete_profile));
						CompleteProfile completeProfile = new CompleteProfile();
						completeProfile.setArguments(bundle);
						replaceFragmentWithoutBack(completeProfile,
								"CompleteProfile");
					} else if (userDTO.getFeedbackRemaining().size() > 0) {
						Log.i(getClass().getName(),
								"===========================================CCCCCCCCCC:"
										+ userDTO.getFeedbackRemaining().size());
						addFragment(new RateYourTrainer(), "RateYourTrainer");
					} else {
						Log.i(getClass().getName(),
								"===========================================BBBBBB:"
										+ userDTO.getFeedbackRemaining().size());
						// MainActivity is brought to the front only when SplashActivity reports
						// isFinish; the host activity closes either way.
						SplashActivity splashActivity = ((SplashActivity) getActivity());
						if (splashActivity.isFinish()) {
							startActivity(new Intent(getActivity(),
									MainActivity.class)
									.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
						}
						getActivity().finish();

					}
				} else {
					utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : "
							+ userDTO.getSuccess(), false);
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Logs the Base64 SHA-1 digest of each signing certificate of the given package, which is the
	 * key-hash form Facebook uses to match an app's signature. Lookup and digest errors are
	 * ignored.
	 */
	public void getFbKeyHash(String packageName) {
		try {
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(
					packageName,
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d(getClass().getName(), packageName + " YourKeyHash : " + keyHash);
				System.out.println(getClass().getName() + "YourKeyHash : " + keyHash);
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}

	// ================================Facebook===================================================================
	private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult loginResult) {
			try {
				AccessToken accessToken = loginResult.getAccessToken();
				Log.i(getClass().getName(), "USER ID : " + accessToken.getUserId());
				// Requests the user's profile with the new token; the server login happens in
				// onCompleted once the Graph reply arrives.
				GraphRequest graphRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject jsonObject, GraphResponse response) {
						try {
							if (jsonObject == null) {
								utilities.dialogOK(context, "User info is not getting!", false);
							} else {
								// If base URLs are still absent when the profile arrives, they are
								// fetched and the Facebook login has to be repeated.
								if (appSession.getUrls() == null) {
									taskForBaseURL = new TaskForBaseURL(getActivity());
									taskForBaseURL.execute();
									utilities.dialogOK(context, getResources().getString(
											R.string.check_connection), false);
								} else {
									// optString returns an empty string for a missing field, so a
									// profile without email is sent with an empty email.
									String email = jsonObject.optString("email");
									String id = jsonObject.optString("id");
									String name = jsonObject.optString("name");
									Log.i(getClass().getName(), "id : " + id);
									Log.i(getClass().getName(), "email : " + email);
									Log.i(getClass().getName(), "name : " + name);

									userDTO = new UserDTO();
									userDTO.setResult(userDTO.new Result());
									userDTO.getResult().setSocialId(id);
									userDTO.getResult().setDeviceType(CONST.DEVICE_TYPE);
									userDTO.getResult().setDeviceId(deviceId);
									userDTO.getResult().setNotificationId(gcmRegistrationId);
									userDTO.getResult().setAppVersion(appVersion);

									userDTO.getResult().setEmail(email);
									// Social login sends the Facebook id with an empty password to
									// METHOD_SOCIAL_LOGIN instead of METHOD_LOGIN.
									userDTO.getResult().setPassword("");

									if (loginTask != null
											&& !loginTask.isCancelled())
										loginTask.cancel(true);
									loginTask = new LoginTask();
									loginTask.execute(appSession.getUrls().getResult()
											.getBaseurl() + CONST.METHOD_SOCIAL_LOGIN);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				Bundle fbBundle = new Bundle();
				fbBundle.putString("fields", "id,name,link,email,picture");
				graphRequest.setParameters(fbBundle);
				graphRequest.executeAsync();
				// The SDK session is logged out right after the request is queued; the request
				// already carries its own token, and the SDK keeps no current login between
				// attempts.
				LoginManager.getInstance().logOut();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(context, "Login cancelled by user!",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(FacebookException e) {
			Toast.makeText(context, "Login unsuccessful!", Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
		}
	};


	private CallbackManager callbackManager;
	private LoginButton loginButton;

	//============================facebook Dialog=================================================

	public void dialogFacebookConfirm(final Context context, String strMessage,
									  boolean isBack) {
		// Yes/No dialog used for server code 2. Yes dismisses it and triggers the activity's back
		// action, while No only dismisses it. A true isBack blocks the back key, but LoginTask
		// passes false.
		final Dialog dialog = new Dialog(context);
		final Window window = dialog.getWindow();
		if (isBack) {
			dialog.setCancelable(false);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_box_yes_no);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
		// The message is rendered as HTML, and the empty-string concatenation turns a null message
		// into the text "null" instead of throwing.
		tvMessage.setText(Html.fromHtml("" + strMessage));
		tvMessage.setMovementMethod(new ScrollingMovementMethod());
		final TextView tvYes = (TextView) window.findViewById(R.id.tv_yes);
		final TextView tvNo = (TextView) window.findViewById(R.id.tv_no);
		tvYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				getActivity().onBackPressed();
			}
		});
		tvNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Only redraws the icon from isRememberMe; the three-argument overload below is the one that
	 * saves the setting.
	 */
	void setRememberMe() {
		if (isRememberMe)
			tvRememberMe.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.check, 0, 0, 0);
		else
			tvRememberMe.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.uncheck, 0, 0, 0);

	}

	/**
	 * Fills the fields from AppSession. After a login made with the box unchecked these are empty
	 * strings, because setRememberMe clears them.
	 */
	private void getRememberMe() {
		if (appSession == null) {
			appSession = new AppSession(context);
		}
		isRememberMe = appSession.isRememberMe();
		etLoginId.setText(appSession.getLoginId());
		etPassword.setText(appSession.getPassword());
	}

	/**
	 * Saves the flag with the login id and password when it is checked, and clears both to empty
	 * strings when it is not. Unchecking before the next successful login therefore erases the
	 * saved pair.
	 */
	private void setRememberMe(boolean isRememberMe, String loginId,
							   String password) {
		if (appSession == null) {
			appSession = new AppSession(context);
		}
		if (isRememberMe) {
			appSession.setRememberMe(isRememberMe);
			appSession.setLoginId(loginId);
			appSession.setPassword(password);
		} else {
			appSession.setRememberMe(false);
			appSession.setLoginId("");
			appSession.setPassword("");
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling both tasks makes AsyncTask call onCancelled instead of onPostExecute, so a
		// result still pending does not show dialogs or swap fragments after the fragment is
		// destroyed.
		if (loginTask != null && !loginTask.isCancelled())
			loginTask.cancel(true);
		if (taskForBaseURL != null && !taskForBaseURL.isCancelled())
			taskForBaseURL.cancel(true);
		super.onDestroy();
	}


	/**
	 * Moves the logo up by a third of the screen height with zero duration, so the shift is
	 * instant. On a 1920-pixel-high screen, 1920 / 3 gives a -640 pixel shift, and integer
	 * division drops any remainder.
	 */
	void setLogo() {
		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(ObjectAnimator.ofFloat(ivLogo, "translationY", 0,
				-(height / 3)));
		animSet.addListener(new Animator.AnimatorListener() {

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
		animSet.setDuration(0).start();
	}

	/**
	 * Returns true when Play Services is available. Otherwise it shows the library's error dialog
	 * with request code 10001 and returns false.
	 */
	private boolean checkGooglePlayServices() {
		boolean isPlayServicePresent = true;
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (status != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(status, getActivity(), 10001).show();
			isPlayServicePresent = false;
		}
		return isPlayServicePresent;
	}
}
