/*
 * Shows one week's earnings rows for the logged-in user, with the week and year taken from the
 * arguments MyEarnings passes. MyEarningWeekListTask sends these with the user id; on success
 * setValues appends the rows and fills the date and total texts. Failures show a message and hide
 * the back row. Tapping a row adds MyEarningsRequest on top for that row's date, and isClick
 * blocks repeat taps until code 2222 comes back. On destroy the fragment stops its request and
 * calls its target's onActivityResult, which is how MyEarnings restores its header.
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

import com.it.helthee.adapter.MyEarningsNewAdapter;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.MyEarningsNewListDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.OnItemClickListener;
import com.it.helthee.util.TaskForBaseURL;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;

public class MyEarningsNext extends BaseFragment implements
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

	private LinearLayout llMessage;
	private TextView tvMessage;
	private TextView tvDate;
	private TextView tvPrice;

	private RecyclerView rvList;
	private MyEarningsNewAdapter adapter;
	private LinearLayoutManager mLinearLayoutManager;
	/**
	 * Holds the latest request so that getValues can cancel it and onDestroy can stop it and close
	 * its loader.
	 */
	private MyEarningWeekListTask myEarningWeekListTask;

	/**
	 * Reset both in onViewCreated and when onActivityResult receives code 2222.
	 */
	private boolean isClick = false;
	/**
	 * Lives on the fragment, so rows already loaded survive a view rebuild and skip the reload in
	 * onViewCreated.
	 */
	private ArrayList<MyEarningsNewListDTO.Result> list = new ArrayList<MyEarningsNewListDTO.Result>();
	private LinearLayout ll_back;
	private Bundle arg;
	private Bundle bundle = new Bundle();
	/**
	 * Week and year stay empty strings when the arguments lack their keys, and are sent unchanged
	 * in every request.
	 */
	private String strWeek = "";
	private String strYear = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read once in onCreate, so the values outlast view rebuilds. This overwrites the field's
		// initial empty Bundle; if getArguments returns null, week and year keep their defaults.
		bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey(CONST.PN_WEEK)) {
				strWeek = bundle.getString(CONST.PN_WEEK);
			}
			if (bundle.containsKey(CONST.PN_YEAR)) {
				strYear = bundle.getString(CONST.PN_YEAR);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_earnings_next, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		// Clearing it here lets a rebuilt view open rows again.
		isClick = false;
		initHeader();
		initView();
		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);

		if (list == null || list.size() == 0) {
			getValues();
		}
	}

	/**
	 * Like MyEarnings' header setup, but it shows a back icon, adds the activity's main layout to
	 * the ResideMenu ignored list after clearing it, and registers this fragment as the option
	 * text's click listener.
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
		tvTitleHeader.setText(getResources().getString(R.string.my_earnings));
		tvOptionHeader.setText("");
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		tvOptionHeader.setOnClickListener(this);
	}

	void initView() {
		ll_back = (LinearLayout) view.findViewById(R.id.ll_back);

		tvDate = (TextView) view.findViewById(R.id.tv_date);
		tvPrice = (TextView) view.findViewById(R.id.tv_price);

		llMessage = (LinearLayout) view.findViewById(R.id.ll_message);
		tvMessage = (TextView) view.findViewById(R.id.tv_message);

		btnRetry = (Button) view.findViewById(R.id.btn_retry);
		btnRetry.setOnClickListener(this);

		// ll_back starts visible. Every failure path hides it, and onPreExecute and the success
		// branch show it again.
		ll_back.setVisibility(View.VISIBLE);
		llMessage.setVisibility(View.GONE);
		btnRetry.setVisibility(View.GONE);
		tvMessage.setVisibility(View.GONE);
		
		rvList = (RecyclerView) view.findViewById(R.id.rv_list);
		mLinearLayoutManager = new LinearLayoutManager(getActivity());
		rvList.setLayoutManager(mLinearLayoutManager);
		adapter = new MyEarningsNewAdapter(getActivity(), list,
				onItemClickCallback);
		rvList.setAdapter(adapter);
	}

	/**
	 * Same ordered checks as MyEarnings: network, base URL, then user. Here each failing check
	 * also hides ll_back.
	 */
	void getValues() {
		if (!utilities.isNetworkAvailable()) {
			llMessage.setVisibility(View.VISIBLE);
			ll_back.setVisibility(View.GONE);
			tvMessage.setVisibility(View.VISIBLE);
			btnRetry.setVisibility(View.VISIBLE);
			tvMessage.setText(getResources()
					.getString(R.string.network_error));

		} else if (appSession.getUrls() == null
				|| appSession.getUrls().getResult().getBaseurl() == null
				|| appSession.getUrls().getResult().getBaseurl().equals("")) {
			new TaskForBaseURL(context).execute();
			llMessage.setVisibility(View.VISIBLE);
			ll_back.setVisibility(View.GONE);
			tvMessage.setVisibility(View.VISIBLE);
			btnRetry.setVisibility(View.VISIBLE);
			tvMessage.setText(getResources().getString(
					R.string.check_connection));

		} else if (appSession.getUser() == null) {
			llMessage.setVisibility(View.VISIBLE);
			ll_back.setVisibility(View.GONE);
			tvMessage.setVisibility(View.VISIBLE);
			btnRetry.setVisibility(View.VISIBLE);
			tvMessage.setText(getResources().getString(
					R.string.user_info_missing));

		} else {

			if (myEarningWeekListTask != null) {
				if (!myEarningWeekListTask.isCancelled()) {
					myEarningWeekListTask.cancel(true);
				}
			}
			myEarningWeekListTask = new MyEarningWeekListTask();
			// Only the URL and the user id travel as params; doInBackground reads the week and
			// year from the fragment's fields.
			myEarningWeekListTask.execute(appSession.getUrls().getResult()
					.getBaseurl()
					+ CONST.METHOD_MY_EARNINGS_WEEK, appSession.getUser()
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
	 * Appends the returned rows. The date and total texts are overwritten only when the new values
	 * are non-null and non-empty, otherwise the previous text stays.
	 */
	void setValues(MyEarningsNewListDTO result) {
		if (result.getResult() != null) {
			if (list == null) {
				list = new ArrayList<MyEarningsNewListDTO.Result>();
			}

			Log.i(getClass().getName(), "===============SIZE: " + result.getResult().size());
			list.addAll(result.getResult());

			if (result.getDatestring() != null && !result.getDatestring().equals("")) {
				tvDate.setText(result.getDatestring());
			}
			if (result.getAllWeekAmount() != null && !result.getAllWeekAmount().equals("")) {
				tvPrice.setText("\u0024"+result.getAllWeekAmount());
			}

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
		ft.add(R.id.container, fragment,cTAG);
		ft.addToBackStack(currentFragmentTAG);
		ft.commit();
	}

	/**
	 * Runs the week request. doInBackground reads strWeek and strYear from the enclosing fragment,
	 * so those must be set before execute.
	 */
	class MyEarningWeekListTask extends
			AsyncTask<String, Void, MyEarningsNewListDTO> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			llMessage.setVisibility(View.GONE);
			ll_back.setVisibility(View.VISIBLE);
			tvMessage.setVisibility(View.GONE);
			btnRetry.setVisibility(View.GONE);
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
		protected MyEarningsNewListDTO doInBackground(String... params) {
			// Starts from an empty DTO so an exception still yields SUCCESS_0 plus the exception
			// text for onPostExecute to show.
			MyEarningsNewListDTO result = new MyEarningsNewListDTO();
			try {
				result = new UserDAO().myEarningsWeek(params[0], params[1],
						strWeek, strYear);
			} catch (Exception e) {
				e.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(MyEarningsNewListDTO result) {

			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (result == null) {
					llMessage.setVisibility(View.VISIBLE);
					ll_back.setVisibility(View.GONE);
					tvMessage.setVisibility(View.VISIBLE);
					btnRetry.setVisibility(View.VISIBLE);
					tvMessage.setText(getResources().getString(
							R.string.server_error));
				} else {
					// Of the result branches, only the null one shows Retry. The other failures show the message
					// alone, and an unknown code opens a dialog naming it.
					if (result.getSuccess().equals(CONST.SHOW_ERROR)) {
						llMessage.setVisibility(View.VISIBLE);
						ll_back.setVisibility(View.GONE);
						tvMessage.setVisibility(View.VISIBLE);
						tvMessage.setText("" + result.getMsg());
					} else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
						llMessage.setVisibility(View.VISIBLE);
						ll_back.setVisibility(View.GONE);
						tvMessage.setVisibility(View.VISIBLE);
						tvMessage.setText("" + result.getMsg());
					} else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
						ll_back.setVisibility(View.VISIBLE);
						llMessage.setVisibility(View.GONE);
						tvMessage.setVisibility(View.GONE);
						setValues(result);
					} else {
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
				ll_back.setVisibility(View.GONE);
				tvMessage.setVisibility(View.VISIBLE);
				btnRetry.setVisibility(View.VISIBLE);
				tvMessage.setText(getResources().getString(
						R.string.server_error));
			}
		}
	}

	/**
	 * Passes the row's list date under CONST.PN_LIST_DATE. Target code 2222 is the value
	 * onActivityResult waits for before clearing isClick.
	 */
	private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {

		@Override
		public void onItemClicked(View view, int iPos) {
			
			// Ignore further taps until the opened detail screen reports back
			if (!isClick) {
				isClick = true;

				Bundle bundle = new Bundle();
				bundle.putString(CONST.PN_LIST_DATE, list.get(iPos).getListDate());

				Fragment fragment = new MyEarningsRequest();
				fragment.setTargetFragment(MyEarningsNext.this, 2222);
				fragment.setArguments(bundle);
				changeFragmentWithTransaction(fragment, "MyEarningsRequest");
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(getClass().getName(), "onActivityResult requestCode : "
				+ requestCode);
		Log.i(getClass().getName(), "onActivityResult resultCode : "
				+ resultCode);

		if (requestCode == 2222 && resultCode == Activity.RESULT_OK) {
			isClick = false;
			initHeader();
		}
	}
	
	@Override
	public void onDestroy() {
		if (myEarningWeekListTask != null) {
			if (!myEarningWeekListTask.isCancelled()) {
				myEarningWeekListTask.cancel(true);
			}
			// The dialog belongs to the task instance, so it is reached through the task field.
			if (myEarningWeekListTask.mProgressDialog != null
					&& myEarningWeekListTask.mProgressDialog.isShowing()) {
				myEarningWeekListTask.mProgressDialog.dismiss();
			}
		}
		// Let the calling fragment restore its header
		if (getTargetFragment() != null && getTargetRequestCode() != 0) {
			getTargetFragment().onActivityResult(getTargetRequestCode(),
					Activity.RESULT_OK, new Intent());
		}
		super.onDestroy();
	}

}
