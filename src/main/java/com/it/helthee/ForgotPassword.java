/*
 * Lets a user request a password reset by entering an email address or mobile number. When the
 * view is created it wires the submit and back controls and measures the screen to shift the logo
 * upward instantly. It also starts fetching the base server URL if the session has none yet.
 * Submitting validates the input, checks the network and the stored URL, then runs
 * ForgotPasswordTask in the background, which calls UserDAO and reports the server's message in a
 * dialog. onDestroy cancels both tasks so no dialog is shown after the screen is gone.
 */
package com.it.helthee;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.TaskForBaseURL;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;

public class ForgotPassword extends BaseFragment implements View.OnClickListener {

	View view;
	Context context;

	TaskForBaseURL taskForBaseURL;

	RelativeLayout rlMain;
	ImageView ivLogo, ivHeaderBack;
	TextView tvSubmit;
	EditText etLoginId;

	private int height, width;

	AppSession appSession;
	Utilities utilities;
	private InputMethodManager mgr;

	/**
	 * Trimmed text of the login field, refreshed on each submit before isValid reads it.
	 */
	String loginId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.forgot_password, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		initView();
		// Must run before setLogo, which offsets the logo by a quarter of the measured height.
		getDeviceHeightWidth();
		setLogo();
		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);
		mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The base URL is needed to build the request URL on submit, so it is fetched early in the
		// background.
		if (appSession.getUrls() == null) {
			taskForBaseURL = new TaskForBaseURL(getActivity());
			taskForBaseURL.execute();
		}
	}

	private void getDeviceHeightWidth() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		this.height = displaymetrics.heightPixels;
		this.width = displaymetrics.widthPixels;
	}

	void initView() {
		rlMain = (RelativeLayout) view.findViewById(R.id.rl_main);
		rlMain.setBackgroundColor(Color.TRANSPARENT);
		ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
		tvSubmit = (TextView) view.findViewById(R.id.tv_submit);
		tvSubmit.setOnClickListener(this);
		etLoginId = (EditText) view.findViewById(R.id.et_login_id);
		ivHeaderBack = (ImageView) view.findViewById(R.id.iv_header_back);
		ivHeaderBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.tv_submit:
				loginId = etLoginId.getText().toString().trim();
				if (isValid()) {
					mgr.hideSoftInputFromWindow(etLoginId.getWindowToken(), 0);
					if (utilities.isNetworkAvailable()) {
						// Without a base URL the request cannot be built, so the fetch is
						// restarted and the user is asked to check the connection and retry.
						if (appSession.getUrls() == null) {
							if (taskForBaseURL != null && !taskForBaseURL.isCancelled()) {
								taskForBaseURL.cancel(true);
							}
							taskForBaseURL = new TaskForBaseURL(getActivity());
							taskForBaseURL.execute();
							utilities.dialogOK(
									context,
									getResources().getString(
											R.string.check_connection), false);
						} else {
							// Cancelling any earlier request keeps only one reset request in
							// flight when submit is tapped repeatedly.
							if (forgotPasswordTask != null
									&& !forgotPasswordTask.isCancelled()) {
								forgotPasswordTask.cancel(true);
							}
							forgotPasswordTask = new ForgotPasswordTask();
							// The parameters are the full endpoint URL (base URL plus method name)
							// at index 0 and the login id at index 1, matching what doInBackground
							// reads.
							forgotPasswordTask.execute(appSession.getUrls()
									.getResult().getBaseurl()
									+ CONST.METHOD_FORGOT_PASSWORD, loginId);
						}
					} else {
						utilities.dialogOK(
								context,
								getResources().getString(
										R.string.network_error), false);
					}
				}
				break;

			case R.id.iv_header_back:
				mgr.hideSoftInputFromWindow(etLoginId.getWindowToken(), 0);
				getActivity().onBackPressed();
				break;

		}
	}

	/**
	 * Accepts input that passes either the email check or the mobile check; an empty field gives
	 * the empty message instead. A failure is shown as one validation dialog listing the collected
	 * messages.
	 */
	private boolean isValid() {
		boolean isSuccess = true;
		ArrayList<String> messages = new ArrayList<>();
		if (loginId != null && !loginId.equals("")) {
			if (utilities.checkEmail(loginId)
					|| utilities.checkMobile(loginId)) {
			} else {
				messages.add(getResources().getString(R.string.email_invalid));
				isSuccess = false;
			}
		} else {
			messages.add(getResources().getString(R.string.email_empty));
			isSuccess = false;
		}

		if (!isSuccess) {
			utilities.dialogValidation(context,
					getResources().getString(R.string.whoops), messages);
		}
		return isSuccess;
	}

	class ForgotPasswordTask extends AsyncTask<String, Void, UserDTO> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context,
					null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			// The dialog can be dismissed with the back key but not by touches outside it.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
		}

		@Override
		protected UserDTO doInBackground(String... param) {
			// A blank UserDTO is created first so the catch block has an object to mark as failed.
			UserDTO result = new UserDTO();
			try {
				result = new UserDAO().forgotPassword(param[0], param[1]);
			} catch (Exception e) {
				e.printStackTrace();
				// An exception becomes a failure result carrying the exception message, so
				// onPostExecute shows it the same way as a server failure.
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (result == null) {
					utilities.dialogOK(context, getResources().getString(R.string.server_error),
							false);
				} else {
					// Failure and success both show the server's message. Any other code, or none,
					// is shown as unknown along with its raw value.
					if (CONST.SUCCESS_0.equals(result.getSuccess())) {
						utilities.dialogOK(context, result.getMsg(), false);
					} else if (CONST.SUCCESS_1.equals(result.getSuccess())) {
						utilities.dialogOK(context, result.getMsg(), false);
					} else {
						utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess(), false);
					}
				}
				// Marks the finished task as cancelled, so the isCancelled checks in onClick and
				// onDestroy skip it.
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		// The progress dialog is dismissed here as well, because a cancelled AsyncTask runs
		// onCancelled instead of onPostExecute and so never reaches the dismiss there.
		if (forgotPasswordTask != null && !forgotPasswordTask.isCancelled()) {
			forgotPasswordTask.cancel(true);
			if (forgotPasswordTask.mProgressDialog != null
					&& forgotPasswordTask.mProgressDialog.isShowing()) {
				forgotPasswordTask.mProgressDialog.dismiss();
			}
		}
		if (taskForBaseURL != null
				&& !taskForBaseURL.isCancelled()) {
			taskForBaseURL.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Held as a field so a new submit or onDestroy can cancel the running request.
	 */
	private ForgotPasswordTask forgotPasswordTask;

	void setLogo() {
		AnimatorSet animatorSet = new AnimatorSet();
		// Moves the logo up by a quarter of the screen height; on a 1920 px tall screen, 1920 / 4
		// = 480, so it ends at translationY -480. The integer division drops any remainder.
		animatorSet.playTogether(ObjectAnimator.ofFloat(ivLogo, "translationY", 0, -(height / 4)));
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {

			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		// A zero duration applies the offset at once, with no visible motion.
		animatorSet.setDuration(0).start();
	}
}
