/*
 * Shows a share screen that fetches an invite title, description and store links from the server
 * and offers them through the system share chooser. The fetch runs when the view is created, but
 * only if the title or description is still empty. The values live in static fields, so later
 * instances reuse them. GetDataTask fills those fields, and a loading panel shows progress, errors
 * and a retry button. Tapping the invite image builds a plain-text share from whatever values are
 * stored.
 */
package com.it.helthee;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.InviteFriendsDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.TaskForBaseURL;

public class InviteFriends extends BaseFragment implements View.OnClickListener {

	private ResideMenu resideMenu;
	LinearLayout llMainActivity,ll_loading;
	ProgressBar pb_loading;
	AppSession appSession;
	Button btn_retry;
	private ImageView imgEmail;
	ImageView ivOptionHeader;
	TextView tvTitleHeader,tvOptionHeader,tv_message;
	GetDataTask getDataTask;
	/**
	 * Static, so once a fetch fills these, later instances of this screen skip the request.
	 */
	static String title = "";
	static String description = "";
	static String androidLink = "";
	static String iosLink = "";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.invite_friends, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		appSession = new AppSession(getActivity());
		initLayout(view);
		initHeader();
		if(TextUtils.isEmpty(title) || TextUtils.isEmpty(description))
			callTask();

	}
	
	private void initLayout(View view){
		imgEmail = (ImageView) view.findViewById(R.id.iv_invite_friend);
		imgEmail.setOnClickListener(this);
		tv_message = (TextView) view.findViewById(R.id.tv_message);
		btn_retry = (Button) view.findViewById(R.id.btn_retry);
		ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
		pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
		// Retry reruns the whole check-and-fetch sequence.
		btn_retry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callTask();
			}
		});
	}

	private void initHeader() {

		MainActivity parentActivity = (MainActivity) getActivity();
		resideMenu = parentActivity.getResideMenu();
		resideMenu.clearIgnoredViewList();
		llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
		ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
		tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
		tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);

		tvOptionHeader.setVisibility(TextView.INVISIBLE);
		ivOptionHeader.setImageResource(R.drawable.ic_action_menu);
		ivOptionHeader.setTag(R.drawable.ic_action_menu);
		tvTitleHeader.setText(getResources().getString(R.string.menu_share));
		tvOptionHeader.setText("");
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		tvOptionHeader.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_invite_friend:
			shareTextUrl();
			break;

		default:
			break;
		}
	}
	
	private void callTask(){

		// Offline, this shows the network error with retry and starts no request.
		if (!isNetworkAvailable()) {
			loadingError(getResources().getString(R.string.network_error));
		} else {
			// Both the URL holder and its result must be present; otherwise base URLs are fetched
			// in the background and the error is shown, so a later retry can proceed.
			if(appSession.getUrls() != null && appSession.getUrls().getResult() != null){
				// Cancels an earlier fetch that has not been marked cancelled before a new one
				// starts.
				if(getDataTask != null && !getDataTask.isCancelled())
					getDataTask.cancel(true);
				
				getDataTask = new GetDataTask();
				getDataTask.execute(appSession.getUrls().getResult()
						.getBaseurl() + CONST.METHOD_INVITE_FRIENDS);


			} else {

				new TaskForBaseURL(getActivity()).execute();
				loadingError(getResources().getString(R.string.check_connection));
			}
		}
	}
	
	private void showLoading() {
		ll_loading.setVisibility(View.VISIBLE);
		btn_retry.setVisibility(Button.GONE);
		pb_loading.setVisibility(View.VISIBLE);
		tv_message.setVisibility(TextView.GONE);
	}

	private void loadingError(String msg) {
		tv_message.setText(msg);
		ll_loading.setVisibility(View.VISIBLE);
		btn_retry.setVisibility(Button.VISIBLE);
		pb_loading.setVisibility(View.GONE);
		tv_message.setVisibility(TextView.VISIBLE);
	}

	private void loadingSuccess() {
		ll_loading.setVisibility(View.GONE);
	}

	class GetDataTask extends AsyncTask<String, Void, InviteFriendsDTO> {

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected InviteFriendsDTO doInBackground(String... params) {
			// Gives the catch block an object to mark as failed, with "0" and the exception
			// message.
			InviteFriendsDTO result = new InviteFriendsDTO();
			try {
				result = new UserDAO().inviteFriends(params[0]);

			} catch (Exception e) {
				e.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(InviteFriendsDTO result) {

			try {
				// Outcomes: null gives a server error; "0" or SHOW_ERROR shows the server message;
				// "1" stores the share values; any other code is reported as unknown. Every error
				// path leaves retry visible.
				if (result == null)
					loadingError(getResources().getString(R.string.server_error));
				else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
					loadingError(result.getMsg());
				} else if (result.getSuccess().equals(CONST.SHOW_ERROR)) {
					loadingError(result.getMsg());
				} else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
					loadingSuccess();
					title = result.getAndroidTitle();
					description = result.getAndroidMessage();
					androidLink = result.getAndroidApp();
					iosLink = result.getIphoneApp();
					
				} else {
					loadingError(CONST.SUCCESS_UNKNOWN + " : "
							+ result.getSuccess());
				}

				// Marks the finished task cancelled, so callTask will not call cancel on it again.
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void shareTextUrl() {
	    Intent share = new Intent(android.content.Intent.ACTION_SEND);
	    share.setType("text/plain");
	    share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    // Add data to the intent, the receiving app will decide  what to do with it.
	    share.putExtra(Intent.EXTRA_SUBJECT, "" + title);
	    // The body is the description, Android link and iOS link, one per line; before any fetch
	    // succeeds, the empty defaults give just two newlines.
	    share.putExtra(Intent.EXTRA_TEXT, description + "\n" + androidLink + "\n" + iosLink);
	    // The chooser is titled with the same text as the subject.
	    startActivity(Intent.createChooser(share, ""+title));
	}
	
	@Override
	public void onDestroy() {
		// Cancelling a running fetch here makes AsyncTask skip onPostExecute, so no views of the
		// destroyed fragment are updated.
		if(getDataTask != null && !getDataTask.isCancelled())
			getDataTask.cancel(true);
		super.onDestroy();
	}

}
