/*
 * Lists the logged-in user's earnings rows fetched from the server, and opens a detail screen for
 * the tapped row. onViewCreated sets up the host activity's header and the RecyclerView. It then
 * calls getValues, which checks network, base URL and user before starting MyEarningListTask. That
 * task's onPostExecute either appends rows through setValues or shows a message, with Retry on
 * some paths. A tap sends the row's week and year to MyEarningsNext, registered with this fragment
 * as target under request code 1111 so the header can be reset when that screen is destroyed.
 */
package com.it.helthee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.helthee.adapter.MyEarningsAdapter;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.MyEarningsListDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.OnItemClickListener;
import com.it.helthee.util.TaskForBaseURL;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;

public class MyEarnings extends BaseFragment implements
		View.OnClickListener {

	private View view;
	private Context context;
	private ResideMenu resideMenu;
	private LinearLayout llMainActivity;
	private ImageView ivOptionHeader;
	private TextView tvTitleHeader;
	private TextView tvOptionHeader;

	private AppSession appSession;
	private Utilities utilities;

	private Button btnRetry;

	private LinearLayout llMain;
	private LinearLayout llMessage;
	private TextView tvMessage;

	private RecyclerView rvList;
	private MyEarningsAdapter adapter;
	private LinearLayoutManager mLinearLayoutManager;
	/**
	 * Holds the latest request so that getValues can cancel it before starting a new one.
	 */
	private MyEarningListTask myEarningListTask;

	/**
	 * Rows given to the adapter in initView and extended by setValues. The field lives on the
	 * fragment rather than the view, so loaded rows are still here when the view is rebuilt after
	 * a back-stack return.
	 */
	private ArrayList<MyEarningsListDTO.Result> list = new ArrayList<MyEarningsListDTO.Result>();
	private LinearLayout llLoadMore;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because initView looks up every child view from it.
		view = inflater.inflate(R.layout.my_earnings, container, false);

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

		// After Back returns to this screen, the view is recreated but the list already holds
		// rows, so no second request is sent.
		if (list == null || list.size() == 0) {
			getValues();
		}
	}

	/**
	 * Restyles header views owned by MainActivity, so the fragment must be attached to that
	 * activity; any other host makes the cast throw ClassCastException. Sets the menu icon and the
	 * earnings title, and hides and blanks the option text.
	 */
	private void initHeader() {
		MainActivity parentActivity = (MainActivity) getActivity();

		resideMenu = parentActivity.getResideMenu();
		// Unlike MyEarningsNext, nothing is added back to the ignored list after clearing it.
		resideMenu.clearIgnoredViewList();
		llMainActivity = (LinearLayout) parentActivity
				.findViewById(R.id.ll_main_activity);
		ivOptionHeader = (ImageView) parentActivity
				.findViewById(R.id.iv_option_header);
		tvTitleHeader = (TextView) parentActivity
				.findViewById(R.id.tv_title_header);
		tvOptionHeader = (TextView) parentActivity
				.findViewById(R.id.tv_option_header);
		tvOptionHeader.setVisibility(View.INVISIBLE);
		ivOptionHeader.setImageResource(R.drawable.ic_action_menu);
		ivOptionHeader.setTag(R.drawable.ic_action_menu);
		tvTitleHeader.setText(getResources().getString(R.string.my_earnings));
		tvOptionHeader.setText("");
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

	}

	/**
	 * Must run before getValues, because the message views it toggles are found here. The message
	 * area and load-more row start hidden.
	 */
	void initView() {

		llMain = (LinearLayout) view.findViewById(R.id.ll_main);
		llMessage = (LinearLayout) view.findViewById(R.id.ll_message);
		tvMessage = (TextView) view.findViewById(R.id.tv_message);

		btnRetry = (Button) view.findViewById(R.id.btn_retry);
		btnRetry.setOnClickListener(this);
		llMessage.setVisibility(View.GONE);
		btnRetry.setVisibility(View.GONE);
		tvMessage.setVisibility(View.GONE);
		rvList = (RecyclerView) view.findViewById(R.id.rv_list);
		mLinearLayoutManager = new LinearLayoutManager(getActivity());
		rvList.setLayoutManager(mLinearLayoutManager);
		adapter = new MyEarningsAdapter(getActivity(), list, onItemClickCallback);
		rvList.setAdapter(adapter);

		llLoadMore = (LinearLayout) view.findViewById(R.id.ll_load_more);
		llLoadMore.setVisibility(View.GONE);
	}

	/**
	 * The checks run in a fixed order: network, then the stored base URL, then the stored user.
	 * The first one that fails shows its message with Retry, and a request is sent only when all
	 * three pass.
	 */
	void getValues() {
		if (!utilities.isNetworkAvailable()) {
			llMessage.setVisibility(View.VISIBLE);
			tvMessage.setVisibility(View.VISIBLE);
			btnRetry.setVisibility(View.VISIBLE);
			tvMessage.setText(getResources()
					.getString(R.string.network_error));

		} else if (appSession.getUrls() == null
				|| appSession.getUrls().getResult().getBaseurl() == null
				|| appSession.getUrls().getResult().getBaseurl().equals("")) {
			// Starts TaskForBaseURL without waiting for it, and the message is still shown. The
			// load is tried again only when the user presses Retry.
			new TaskForBaseURL(context).execute();
			llMessage.setVisibility(View.VISIBLE);
			tvMessage.setVisibility(View.VISIBLE);
			btnRetry.setVisibility(View.VISIBLE);
			tvMessage.setText(getResources().getString(
					R.string.check_connection));

		} else if (appSession.getUser() == null) {
			llMessage.setVisibility(View.VISIBLE);
			tvMessage.setVisibility(View.VISIBLE);
			btnRetry.setVisibility(View.VISIBLE);
			tvMessage.setText(getResources().getString(
					R.string.user_info_missing));

		} else {

			// A task that is already cancelled is left alone; any other earlier task is cancelled
			// so only the newest request is live.
			if (myEarningListTask != null) {
				if (!myEarningListTask.isCancelled()) {
					myEarningListTask.cancel(true);
				}
			}
			myEarningListTask = new MyEarningListTask();
			// Two params are passed, read back as params[0] and params[1]: the base URL joined
			// with the earnings method path, and the user id.
			myEarningListTask.execute(appSession.getUrls().getResult()
					.getBaseurl()
					+ CONST.METHOD_MY_EARNINGS, appSession.getUser()
					.getResult().getId());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_retry:
			getValues();
			break;

		default:
			break;
		}
	}

	/**
	 * Appends the returned rows after any existing ones rather than replacing them. A null result
	 * list leaves the screen unchanged.
	 */
	void setValues(MyEarningsListDTO result) {
		if (result.getResult() != null) {
			if (list == null) {
				list = new ArrayList<MyEarningsListDTO.Result>();
			}
			list.addAll(result.getResult());

			rvList.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void changeFragmentWithTransaction(Fragment fragment, String cTAG) {
		Fragment f = getActivity().getSupportFragmentManager()
				.findFragmentById(R.id.container);
		String currentFragmentTAG = f.getTag();

		FragmentTransaction ft = getActivity()
				.getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_from_below_to_top, 0, 0,
				R.anim.slide_out_down);
		ft.replace(R.id.container, fragment,cTAG);
		ft.addToBackStack(currentFragmentTAG);
		ft.commit();
	}


	/**
	 * Handles one request in three stages: a loader dialog on the UI thread, the UserDAO call off
	 * it, then routing on the returned success code.
	 */
	class MyEarningListTask extends AsyncTask<String, Void, MyEarningsListDTO> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			llMessage.setVisibility(View.GONE);
			tvMessage.setVisibility(View.GONE);
			btnRetry.setVisibility(View.GONE);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			// The dialog can be dismissed with Back but not by touching outside it.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
		}

		@Override
		protected MyEarningsListDTO doInBackground(String... params) {
			// Starts from an empty DTO so an exception still leaves an object to mark with
			// SUCCESS_0 and the exception text, which onPostExecute then shows.
			MyEarningsListDTO result = new MyEarningsListDTO();
			try {
				result = new UserDAO().myEarningsList(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(MyEarningsListDTO result) {

			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (result == null) {
					llMessage.setVisibility(View.VISIBLE);
					tvMessage.setVisibility(View.VISIBLE);
					btnRetry.setVisibility(View.VISIBLE);
					tvMessage.setText(getResources().getString(
							R.string.server_error));
				} else {
					// If the success code is null, equals throws here, and the catch below shows
					// the server error with Retry.
					if (result.getSuccess().equals(CONST.SHOW_ERROR)) {
						llMessage.setVisibility(View.VISIBLE);
						tvMessage.setVisibility(View.VISIBLE);
						tvMessage.setText("" + result.getMsg());
					} else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
						llMessage.setVisibility(View.VISIBLE);
						tvMessage.setVisibility(View.VISIBLE);
						tvMessage.setText("" + result.getMsg());
					} else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
						llMessage.setVisibility(View.GONE);
						tvMessage.setVisibility(View.GONE);
						setValues(result);
					} else {
						// An unrecognised code opens a dialog naming it, and the message area
						// stays hidden as onPreExecute left it.
						utilities
								.dialogOK(
										context,
										CONST.SUCCESS_UNKNOWN
												+ " : "
												+ result.getSuccess(),
										false);
					}
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
				llMessage.setVisibility(View.VISIBLE);
				tvMessage.setVisibility(View.VISIBLE);
				btnRetry.setVisibility(View.VISIBLE);
				tvMessage.setText(getResources().getString(R.string.server_error));
			}
		}
	}

	/**
	 * Passes the tapped row's week and year under CONST.PN_WEEK and CONST.PN_YEAR, the keys
	 * MyEarningsNext.onCreate reads. MyEarningsNext returns request code 1111 from its onDestroy.
	 */
	private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {

		@Override
		public void onItemClicked(View view, int iPos) {

			Bundle bundle = new Bundle();
			bundle.putString(CONST.PN_WEEK, list.get(iPos).getWeek());
			bundle.putString(CONST.PN_YEAR, list.get(iPos).getYear());

			Fragment fragment = new MyEarningsNext();
			fragment.setTargetFragment(MyEarnings.this, 1111);
			fragment.setArguments(bundle);
			changeFragmentWithTransaction(fragment, "MyEarningsNext");
		}
	};

	/**
	 * Called directly by MyEarningsNext.onDestroy, not by the activity. With code 1111 and
	 * RESULT_OK it re-applies this screen's menu icon and title, which the detail screen had
	 * replaced with a back icon.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(getClass().getName(), "onActivityResult requestCode : "
				+ requestCode);
		Log.i(getClass().getName(), "onActivityResult resultCode : "
				+ resultCode);

		if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
			initHeader();
		}
	}

}
