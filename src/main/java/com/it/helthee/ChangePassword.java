/*
 * Shows a form for changing the signed-in user's password and sends the change to the server. On
 * save, onClick copies the three fields into the sCurrentPass, sNewPass and sReNewPass fields and
 * runs isValid. If the input passes and the network is up, it starts a ChangePasswordTask with the
 * base URL plus the change-password method and the user id. The background task reads the current
 * and re-entered passwords from those same fields rather than from its parameters. onPostExecute
 * shows the server's message. On success it also updates the remembered password and leaves the
 * screen.
 */
package com.it.helthee;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;

public class ChangePassword extends Fragment implements View.OnClickListener {

	View view;

	Context context;
	
	private ResideMenu resideMenu;
	ImageView ivOptionHeader;
	TextView tvTitleHeader,tvOptionHeader;
	LinearLayout llMainActivity;
	Utilities utilities;
	AppSession appSession;
	

	LinearLayout ll_main;
	EditText et_current_password, et_new_password, et_re_enter_new_password;
	TextView tv_cancel, tv_save;
	/**
	 * Holds a copy of the form taken at the moment Save is pressed. The task reads this copy, so
	 * edits made after Save do not change the request.
	 */
	String sCurrentPass, sNewPass, sReNewPass;

	/**
	 * Holds the most recent task. A later save replaces it, and onDestroy cancels it.
	 */
	private ChangePasswordTask changePasswordTask;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.change_password, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The task's dialogs use this context, so it must be set before any click can start a
		// task.
		context = getActivity();
		
		initHeader();
		
		initView();
		
		// These are created after initView, but only click handlers and the task use them, and
		// those run after this method returns.
		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);

	}
	
	/**
	 * Reconfigures header views owned by the hosting MainActivity. The cast throws
	 * ClassCastException under any other activity. The menu's ignored list is cleared first so
	 * that only llMainActivity is ignored by it.
	 */
	private void initHeader() {
		MainActivity parentActivity = (MainActivity) getActivity();
		resideMenu = parentActivity.getResideMenu();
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
		// The tag records which drawable id the header icon now shows.
		ivOptionHeader.setTag(R.drawable.ic_action_back);
		tvTitleHeader.setText(getResources().getString(R.string.change_password));
		tvOptionHeader.setText("");
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

	}
	
		
	private void initView() {
		et_current_password = (EditText) view.findViewById(R.id.et_current_password);
		et_new_password = (EditText) view.findViewById(R.id.et_new_password);
		et_re_enter_new_password = (EditText) view.findViewById(R.id.et_re_enter_new_password);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		tv_save = (TextView) view.findViewById(R.id.tv_save);
		tv_save.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			getActivity().onBackPressed();
			break;
		case R.id.tv_save:
			sCurrentPass = et_current_password.getText().toString();
			sNewPass = et_new_password.getText().toString();
			sReNewPass = et_re_enter_new_password.getText().toString();
			// isValid shows its own dialog listing the problems, so an invalid form only needs to
			// stop here.
			if (isValid()) {
				if (utilities.isNetworkAvailable()) {
					// A finished task has already called cancel(true) on itself, so only a request
					// still in flight is interrupted here.
					if (changePasswordTask != null && !changePasswordTask.isCancelled()) {
						changePasswordTask.cancel(true);
					} 
					changePasswordTask = new ChangePasswordTask();
					// params[0] is the full endpoint URL and params[1] is the user id.
					changePasswordTask.execute(appSession.getUrls().getResult().getBaseurl()
							+ CONST.METHOD_CHANGE_PASSWORD,appSession.getUser().getResult().getId());

				} else {
					utilities.dialogOK(context,
							getResources().getString(R.string.network_error),
							false);
				}
			}
			break;
		}
	}

	
	/**
	 * Each field is checked on its own, and every message is gathered so all problems appear in
	 * one dialog. For example, current "abc", new "abc" and re-entry "" give three messages:
	 * current too short (3 < 6), new too short, and re-entry missing. The same-as-current check
	 * runs only when the new password has at least 6 characters.
	 */
	private boolean isValid() {
		boolean valid = true;
		ArrayList<String> message = new ArrayList<String>();
		if (sCurrentPass == null || sCurrentPass.equals("")) {
			message.add(getResources().getString(R.string.please_enter_current_password));
			valid = false;
		} else if (sCurrentPass.length() < 6) {
			message.add(getResources().getString(R.string.password_length_should_be_minimum_six_characters));
			valid = false;
		}
		
		if (sNewPass == null || sNewPass.equals("")) {
			message.add(getResources().getString(R.string.please_enter_new_password));
			valid = false;
		} else if (sNewPass.length() < 6) {
			message.add(getResources().getString(R.string.password_length_should_be_minimum_six_characters));
			valid = false;
		} else if(sNewPass.equals(sCurrentPass)) {
			message.add(getResources().getString(R.string.current_new_password_match));
			valid = false;
		}
		
		if (sReNewPass == null || sReNewPass.equals("")) {
			message.add(getResources().getString(R.string.please_re_enter_new_password));
			valid = false;
		} else if(!sReNewPass.equals(sNewPass)) {
			message.add(getResources().getString(R.string.please_enter_password_same_as_new_password));
			valid = false;
		} 
		
		if (!valid) {
			utilities.dialogValidation(context, getResources().getString(R.string.whoops), message);
		}
		return valid;
	}
	
	/**
	 * Cancels a live task and closes its loader so that the dialog does not outlive the fragment.
	 */
	@Override
	public void onDestroy() {
		if (changePasswordTask != null && !changePasswordTask.isCancelled()) {
			changePasswordTask.cancel(true);
			if (changePasswordTask.mProgressDialog != null
					&& changePasswordTask.mProgressDialog.isShowing()) {
				changePasswordTask.mProgressDialog.dismiss();
			}
		}
		super.onDestroy();
	}

	class ChangePasswordTask extends AsyncTask<String, Void, UserDTO> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			// Back can close the loader, but a touch outside cannot.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
		}

		@Override
		protected UserDTO doInBackground(String... params) {
			// The result is created up front so the catch block can turn any failure into a
			// SUCCESS_0 result carrying the exception text. The post step then shows it like a
			// server refusal.
			UserDTO result = new UserDTO();
			try {
				UserDAO userDao = new UserDAO();
				// sReNewPass is sent as the new password. Validation has already made it equal to
				// sNewPass.
				result = userDao.changePassword(params[0], params[1], sCurrentPass, sReNewPass);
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
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// The result is null only when the DAO returns null. Exceptions are turned into a
				// result object above.
				if (result == null) {
					utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
				} else {
					// Codes 0 and 2 both show the server's message and keep the user on the form.
					if (CONST.SUCCESS_0.equals(result.getSuccess())) {
						utilities.dialogOK(context, result.getMsg(), false);
					} else if (CONST.SUCCESS_2.equals(result.getSuccess())){
						utilities.dialogOK(context, result.getMsg(), false);
					} else if (CONST.SUCCESS_1.equals(result.getSuccess())) {
						utilities.dialogOK(context, result.getMsg(), false);
						// The stored password is kept in step with the new one only when
						// remember-me is set.
						if (appSession.isRememberMe()) appSession.setPassword(sReNewPass);
						getActivity().onBackPressed();
					} else {
						// Any code other than 0, 1 or 2, or none, is shown raw, for example
						// "<SUCCESS_UNKNOWN> : 5".
						utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : "
								+ result.getSuccess(), false);
					}
				}
				// Marking the finished task as cancelled makes the !isCancelled checks in onClick
				// and onDestroy skip it.
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};

	}
}
