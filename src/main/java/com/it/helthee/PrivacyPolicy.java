/*
 * Shows the privacy policy as formatted HTML. When the view is created, it points the activity
 * header at a back icon and a privacy-policy title. It then fetches the policy from the stored
 * base URL in a background task. The order matters: the views come first, then the session that
 * supplies the URL, and last the task that writes into tv_privacy_policy. Server failures and
 * error codes appear in dialogs instead of the text.
 */
package com.it.helthee;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.TestAndPolicyDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;

/**
 * Fragment hosted by MainActivity, whose header views and reside menu it reconfigures.
 */
public class PrivacyPolicy extends Fragment {
	View view;
	Context context;
	AppSession appSession;
	Utilities utilities;
	ImageView ivOptionHeader;
	TextView tvTitleHeader;
	TextView tvOptionHeader;
	LinearLayout llMainActivity;
	TextView tv_privacy_policy;
	private PrivacyPolicyTask privacyPolicyTask;
	private ResideMenu resideMenu;
	LinearLayout ll_main;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.privacy_policy, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		initHeader();
		initView();
		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);

		// A task from an earlier view creation is cancelled, so only one request fills the text
		// view.
		if (privacyPolicyTask != null && !privacyPolicyTask.isCancelled()) {
			privacyPolicyTask.cancel(true);
		}
		privacyPolicyTask = new PrivacyPolicyTask();
		privacyPolicyTask
				.execute(new String[] { appSession.getUrls().getResult()
						.getBaseurl()
						+ CONST.METHOD_PRIVACY_POLICY });
	}

	/**
	 * Clears the reside menu's ignored views and registers the main layout, so only this layout is
	 * ignored while the screen is shown.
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
		ivOptionHeader.setTag(R.drawable.ic_action_back);
		tvTitleHeader.setText(getResources()
				.getString(R.string.privacy_policy));
		tvOptionHeader.setText("");
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	private void initView() {
		tv_privacy_policy = (TextView) view
				.findViewById(R.id.tv_privacy_policy);
	}

	class PrivacyPolicyTask extends AsyncTask<String, Void, TestAndPolicyDTO> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
		}

		@Override
		protected TestAndPolicyDTO doInBackground(String... params) {
			// Pre-built so the catch block can mark it SUCCESS_0 with the exception message.
			TestAndPolicyDTO result = new TestAndPolicyDTO();
			try {
				result = new UserDAO().privacyPolicy(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(TestAndPolicyDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// Null gives a server error; SUCCESS_0 and SUCCESS_2 show the server message;
				// other unknown codes are shown with SUCCESS_UNKNOWN.
				if (result == null) {
					utilities.dialogOK(context, getResources().getString(
							R.string.server_error), false);
				} else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
					utilities.dialogOK(context, result.getMsg(), false);
				} else if (result.getSuccess().equals(CONST.SUCCESS_2)) {
					utilities.dialogOK(context, result.getMsg(), false);
				} else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
					// The result's string form is parsed as HTML, so tags become styled text in
					// the view.
					tv_privacy_policy.setText(Html.fromHtml(result.getResult()
							.toString()));
				} else {
					utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : "
							+ result.getSuccess(), false);
				}
				cancel(true);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
