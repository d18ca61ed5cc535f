/*
 * Shows a list of earnings entries for the signed-in user on a date passed in the fragment
 * arguments, with a date and total amount heading, and opens a member profile when a row is
 * tapped. onCreate reads the date, onViewCreated builds the shared header and the list, and
 * getValues checks the preconditions before starting MyEarningRequestListTask. The task calls
 * UserDAO off the main thread, then routes the response either to the message panel with its Retry
 * button or to setValues, which fills the list shared with the adapter. The isClick flag stops
 * more than one profile from opening until onActivityResult receives request code 3333 with
 * RESULT_OK.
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

import com.it.helthee.adapter.MyBookingRequestAdapter;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.TrainerBookingDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.OnItemClickListener;
import com.it.helthee.util.TaskForBaseURL;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;

public class MyEarningsRequest extends BaseFragment implements View.OnClickListener {
	
	private TextView tvTitleHeader, tvOptionHeader,tvDate,tvPrice, tvMessage;
    private ImageView ivOptionHeader;
    private ResideMenu resideMenu;
    private LinearLayout llMainActivity,ll_back,llMessage;
    private View view;
	private Context context;
	private AppSession appSession;
	private Utilities utilities;
	private MyEarningRequestListTask myEarningRequestListTask;
	private Button btnRetry;
	private RecyclerView rvList;
	private LinearLayoutManager mLinearLayoutManager;
	private MyBookingRequestAdapter adapter;
	/**
	 * The adapter is built with this same list instance, so setValues adds rows to it and then
	 * only needs to call notifyDataSetChanged.
	 */
	private ArrayList<TrainerBookingDTO.Result> list = new ArrayList<TrainerBookingDTO.Result>();
	Bundle bundle = new Bundle();
	/**
	 * Sent as the third argument of the earnings request, and stays empty when the arguments carry
	 * no date.
	 */
	String strListDate = "";
	/**
	 * Becomes true on the first row tap so that later taps do nothing. It is reset when the view
	 * is rebuilt and when the profile screen returns RESULT_OK.
	 */
	boolean isClick = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments returns null when the fragment was created without arguments, which is why
		// bundle is null-checked before use.
		bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey(CONST.PN_LIST_DATE)) {
				strListDate = bundle.getString(CONST.PN_LIST_DATE);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_earnings_request, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		isClick = false;
		initHeader();

		initView();
		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);

		// The list field lives as long as the fragment instance, so a view rebuilt on an instance
		// that already loaded rows shows them again without a new request.
		if (list == null || list.size() == 0) {
			getValues();
		}
	}

	/**
	 * The header views belong to MainActivity and are shared by every screen, so each visit sets
	 * the back icon and title again. The reside menu's ignore list is reset so that only the main
	 * layout is excluded from its swipe handling.
	 */
	private void initHeader() {
		MainActivity parentActivity = (MainActivity) getActivity();
		resideMenu = parentActivity.getResideMenu();
		resideMenu.clearIgnoredViewList();
		llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
		resideMenu.addIgnoredView(llMainActivity);
		ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
		tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
		tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);
		tvOptionHeader.setVisibility(View.INVISIBLE);

		ivOptionHeader.setImageResource(R.drawable.ic_action_back);
		ivOptionHeader.setTag(R.drawable.ic_action_back);
		tvTitleHeader.setText(getResources().getString(R.string.my_earnings));
		tvOptionHeader.setText("");
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		tvOptionHeader.setOnClickListener(this);
	}

	/**
	 * Starts in the content state, with ll_back shown and the message panel, text and Retry button
	 * hidden.
	 */
	void initView() {
		tvDate = (TextView) view.findViewById(R.id.tv_date);
		tvPrice = (TextView) view.findViewById(R.id.tv_price);
		llMessage = (LinearLayout) view.findViewById(R.id.ll_message);
		ll_back = (LinearLayout) view.findViewById(R.id.ll_back);
		tvMessage = (TextView) view.findViewById(R.id.tv_message);
		btnRetry = (Button) view.findViewById(R.id.btn_retry);
		btnRetry.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
		llMessage.setVisibility(View.GONE);
		btnRetry.setVisibility(View.GONE);
		tvMessage.setVisibility(View.GONE);

		rvList = (RecyclerView) view.findViewById(R.id.rv_list);
		mLinearLayoutManager = new LinearLayoutManager(getActivity());
		rvList.setLayoutManager(mLinearLayoutManager);

		adapter = new MyBookingRequestAdapter(getActivity(),list,onItemClickCallback);
		rvList.setAdapter(adapter);

	}

	/**
	 * Runs three checks in order, and each failure shows the message panel with Retry: no network,
	 * then no stored base URL, then no session user. Only when all three pass does it start the
	 * request, using the base URL plus the earnings method as the address and the user id as the
	 * second parameter.
	 */
	void getValues(){
		if (!utilities.isNetworkAvailable()) {
			llMessage.setVisibility(View.VISIBLE);
			ll_back.setVisibility(View.GONE);
			tvMessage.setVisibility(View.VISIBLE);
			btnRetry.setVisibility(View.VISIBLE);
			tvMessage.setText(getResources().getString(R.string.network_error));
		} else if (appSession.getUrls() == null || appSession.getUrls().getResult().getBaseurl() == null || appSession.getUrls().getResult().getBaseurl().equals("")) {
			// Starts a lookup of the base URL alongside the message, so that a later tap on Retry
			// can reach the final branch.
			new TaskForBaseURL(context).execute();
			llMessage.setVisibility(View.VISIBLE);
			ll_back.setVisibility(View.GONE);
			tvMessage.setVisibility(View.VISIBLE);
			btnRetry.setVisibility(View.VISIBLE);
			tvMessage.setText(getResources().getString(R.string.check_connection));
		} else if (appSession.getUser() == null){

			llMessage.setVisibility(View.VISIBLE);
			ll_back.setVisibility(View.GONE);
			tvMessage.setVisibility(View.VISIBLE);
			btnRetry.setVisibility(View.VISIBLE);
			tvMessage.setText(getResources().getString(R.string.user_info_missing));
		} else {
			// Cancels any earlier run first, so that two responses cannot both add their rows to
			// the list.
			if (myEarningRequestListTask != null && !myEarningRequestListTask.isCancelled()) {
				myEarningRequestListTask.cancel(true);
			}
			myEarningRequestListTask = new MyEarningRequestListTask();
			myEarningRequestListTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_MY_EARNINGS_REQUEST, appSession.getUser().getResult().getId());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_retry:
				getValues();
				break;
		}
	}

	/**
	 * Does nothing when the response has no result list. Rows are added to what is already there.
	 * The date and amount labels change only when a non-empty value arrives; an amount of "120",
	 * for example, is shown as "$120".
	 */
	void setValues(TrainerBookingDTO result) {
		if (result.getResult() != null) {
			if (list == null) {
				list = new ArrayList<>();
			}
			Log.i(getClass().getName(),"===============SIZE: "+result.getResult().size());
			list.addAll(result.getResult());

			if (result.getDatestring() != null && !result.getDatestring().equals("")){
				tvDate.setText(result.getDatestring());
			} if (result.getAllDayAmount() != null && !result.getAllDayAmount().equals("")){
				tvPrice.setText("$"+result.getAllDayAmount());
			}

			rvList.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void changeFragmentWithTransaction(Fragment fragment, String fragmentName) {
		Fragment fr = getActivity().getSupportFragmentManager()
				.findFragmentById(R.id.container);
		String tag = fr.getTag();
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		// The new screen slides up from below when it enters and slides down when it is popped;
		// the other two transitions have no animation.
		fragmentTransaction.setCustomAnimations(R.anim.slide_from_below_to_top, 0, 0, R.anim.slide_out_down);
		fragmentTransaction.add(R.id.container, fragment, fragmentName);
		fragmentTransaction.addToBackStack(tag);
		fragmentTransaction.commit();
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.i(getClass().getName(), "onActivityResult requestCode : " + requestCode);
		Log.i(getClass().getName(), "onActivityResult resultCode : " + resultCode);

		// 3333 is the request code passed to setTargetFragment in onItemClicked. The header is
		// re-applied because its views are shared with the activity.
		if (requestCode == 3333 && resultCode == Activity.RESULT_OK) {
			isClick = false;
			initHeader();
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the running request and closes its loader, so that neither outlives this
		// fragment.
		if (myEarningRequestListTask != null && !myEarningRequestListTask.isCancelled()) {
			myEarningRequestListTask.cancel(true);
			if (myEarningRequestListTask.mProgressDialog != null && myEarningRequestListTask.mProgressDialog.isShowing()) {
				myEarningRequestListTask.mProgressDialog.dismiss();
			}
		}
		// Reports back to any fragment that set this one as its target, in the same way this
		// screen is notified through onActivityResult.
		if (getTargetFragment() != null && getTargetRequestCode() != 0)
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());

		super.onDestroy();

	}

	class MyEarningRequestListTask extends AsyncTask<String, Void, TrainerBookingDTO> {
		/**
		 * Package-visible so that onDestroy can close the loader.
		 */
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			ll_back.setVisibility(View.VISIBLE);
			llMessage.setVisibility(View.GONE);
			tvMessage.setVisibility(View.GONE);
			btnRetry.setVisibility(View.GONE);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Shows the dialog with no title or message, then replaces its content with the custom
			// loader over a transparent window. Back can close it, but a touch outside cannot.
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}

		@Override
		protected TrainerBookingDTO doInBackground(String... params) {

			// Created before the call so that the catch block can fill in SUCCESS_0 and the
			// exception text, which onPostExecute then shows like a server message.
			TrainerBookingDTO result = new TrainerBookingDTO();
			try {
				result = new UserDAO().myEarningsRequest(params[0], params[1], strListDate);

			} catch (Exception e) {
				e.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION+ "\n" + e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(final TrainerBookingDTO result) {

			// Any exception here is logged, and the server error is shown with Retry.
			try {

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				// Reached only when the DAO itself returns null.
				if (result == null) {
					ll_back.setVisibility(View.GONE);
					llMessage.setVisibility(View.VISIBLE);
					tvMessage.setVisibility(View.VISIBLE);
					btnRetry.setVisibility(View.VISIBLE);
					tvMessage.setText(getResources().getString(R.string.server_error));
				} else {

					// SHOW_ERROR and SUCCESS_0 show the server's message without Retry, SUCCESS_1
					// fills the list, and any other code opens a dialog. A null success code
					// throws here and ends in the catch block.
					if (result.getSuccess().equals(CONST.SHOW_ERROR)) {

						llMessage.setVisibility(View.VISIBLE);
						ll_back.setVisibility(View.GONE);
						tvMessage.setVisibility(View.VISIBLE);
						tvMessage.setText(""+result.getMsg());

					} else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
						llMessage.setVisibility(View.VISIBLE);
						ll_back.setVisibility(View.GONE);
						tvMessage.setVisibility(View.VISIBLE);
						tvMessage.setText(""+result.getMsg());
					} else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
						ll_back.setVisibility(View.VISIBLE);
						llMessage.setVisibility(View.GONE);
						tvMessage.setVisibility(View.GONE);
						setValues(result);
					} else {
						utilities.dialogOK(context,CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess(), false);
					}
				}
				// After this call, isCancelled returns true, so getValues and onDestroy skip
				// cancelling a task that has already finished.
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
				ll_back.setVisibility(View.GONE);
				llMessage.setVisibility(View.VISIBLE);
				tvMessage.setVisibility(View.VISIBLE);
				btnRetry.setVisibility(View.VISIBLE);
				tvMessage.setText(getResources().getString(R.string.server_error));
			}
		}
	}

	/**
	 * Opens MemberProfile for the tapped row with this fragment as its target, which lets the
	 * profile screen report back under code 3333.
	 */
	private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
		@Override
		public void onItemClicked(View view, int position) {

			if (!isClick) {
				isClick = true;
				Bundle bundle = new Bundle();
				// The trainer id and user id keys both carry the row's member id.
				bundle.putString(CONST.PN_TRAINER_ID, list.get(position).getMemberId());
				bundle.putString(CONST.PN_USER_ID, list.get(position).getMemberId());
				bundle.putString(CONST.PN_NAME, list.get(position).getMemberName());
				bundle.putString(CONST.PN_USER_IMAGE, list.get(position).getMemberImage());

				Log.i(getClass().getName(), "=======================>" + list.get(position).getMemberId());

				Fragment fragment = new MemberProfile();
				fragment.setTargetFragment(MyEarningsRequest.this, 3333);
				fragment.setArguments(bundle);
				changeFragmentWithTransaction(fragment, "MemberProfile");
			}
		}
	};

}
