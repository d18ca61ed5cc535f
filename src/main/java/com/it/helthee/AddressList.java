/*
 * Shows the user's saved addresses, loading them from the server only when the shared list is
 * empty, and lets the user pick one, edit one or add a new one. The list is static, so it outlives
 * this fragment and is reused on the next visit, where resetList re-marks the selection from the
 * address id in the arguments. Pressing next copies the chosen address into the session's
 * appointment object, hands it to the target fragment through onActivityResult and goes back. Add
 * and edit screens target this fragment with request code 9090, and a result carrying isUpdate
 * true clears the list and reloads it.
 */
package com.it.helthee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.it.helthee.adapter.AddressAdapter;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.AddressDTO;
import com.it.helthee.dto.AppointmentDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.OnItemClickListener;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;

public class AddressList extends BaseFragment implements View.OnClickListener {
	Context context;
	Fragment fragment;
	Utilities utilities;
	AppSession appSession;
	ImageView ivOptionHeader;
	TextView tvTitleHeader;
	TextView tvOptionHeader;
	LinearLayout llMainActivity;
	Bundle bundle;
	LinearLayout llMain, ll_loading;
	String type = "", addressId = "";
	AddressDataTask getDataTask;
	/**
	 * Static and shared by every instance, so a populated list survives the fragment being
	 * recreated and onViewCreated reuses it instead of calling the server. The adapter wraps this
	 * same object, so changes appear after notifyDataSetChanged.
	 */
	static ArrayList<AddressDTO.Result> list = new ArrayList<AddressDTO.Result>();
	AddressAdapter adapter;
	RelativeLayout rlMain;
	ListView lvList;
	View view;
	TextView tv_next, tvSelect, tv_note, tv_message;
	Button btn_retry;
	ProgressBar pb_loading;
	private ResideMenu resideMenu;

	/**
	 * Keeps the selection single: every other row's flag is cleared before the tapped row is
	 * marked. The size check ignores a position left over after the list was cleared.
	 */
	private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
		@Override
		public void onItemClicked(View v, int pos) {
			if (list != null && list.size() > pos) {

				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).isSelect())
						list.get(i).setSelect(false);
				}

				list.get(pos).setSelect(true);

				adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Sends the tapped address to AddAddress as JSON with the edit type, targeting this fragment
	 * with 9090 so a saved edit can trigger a reload in onActivityResult.
	 */
	private OnItemClickListener.OnItemClickCallback onItemEditCallback = new OnItemClickListener.OnItemClickCallback() {
		@Override
		public void onItemClicked(View v, int pos) {
			if (list != null && list.size() > pos) {
				Bundle bundle = new Bundle();
				bundle.putString(CONST.PN_TYPE, getResources().getString(R.string.edit_address));
				bundle.putString(CONST.PN_JSON_DATA, new Gson().toJson(list.get(pos)));
				fragment = new AddAddress();
				fragment.setTargetFragment(AddressList.this, 9090);
				fragment.setArguments(bundle);
				addFragmentWithBack(fragment, "AddAddress");
			}
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// type picks the screen mode: the profile string hides the selection UI and "3" adds the
		// slide-in animation. addressId marks which cached address starts selected.
		bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey(CONST.PN_TYPE)) {
				type = bundle.getString(CONST.PN_TYPE);
			}
			if (bundle.containsKey(CONST.PN_ADDRESS_ID)) {
				addressId = bundle.getString(CONST.PN_ADDRESS_ID);
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.address_list, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);
		if (list == null) {
			list = new ArrayList<>();
		}
		// initView must run first because it creates the views and adapter used below, and setView
		// runs after initHeader because it may replace the header title.
		initView();
		initHeader();
		setView();
		if (list != null && list.size() != 0)
			resetList();
		else
			callTask();

		// measure(0, 0) passes unspecified specs, so each label reports its natural height before
		// layout. The list's top padding becomes the sum of the two heights.
		if (type != null && type.equalsIgnoreCase("3")) {


			rlMain.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_from_below_to_top));
			tv_note.measure(0, 0);
			tvSelect.measure(0, 0);
			lvList.setPadding(0, tv_note.getMeasuredHeight() + tvSelect.getMeasuredHeight(), 0, 0);
		}

	}

	private void initHeader() {
		// The header views belong to the hosting activity and are shared with other fragments, so
		// this cast requires MainActivity as host and the header must be reset on each visit.
		MainActivity parentActivity = (MainActivity) getActivity();
		resideMenu = parentActivity.getResideMenu();
		resideMenu.clearIgnoredViewList();
		llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
		resideMenu.addIgnoredView(llMainActivity);
		ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
		tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
		tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);
		tvOptionHeader.setVisibility(View.VISIBLE);
		ivOptionHeader.setImageResource(R.drawable.ic_action_back);
		ivOptionHeader.setTag(R.drawable.ic_action_back);
		tvTitleHeader.setText(getResources().getString(R.string.book_an_appointment));
		tvOptionHeader.setText("");
		// The shared header's option view becomes an add button here; onDestroy removes the icon
		// again.
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add, 0, 0, 0);
		tvOptionHeader.setOnClickListener(this);
	}

	private void setView() {
		// Profile mode is browse-only, so next and the selection labels are hidden. In other modes
		// the visibility of next is decided in onPostExecute.
		if (!TextUtils.isEmpty(type) && type.equals(getResources().getString(R.string.profile))) {
			tvTitleHeader.setText(getResources().getString(R.string.address_book));
			tv_next.setVisibility(View.GONE);
			tv_note.setVisibility(View.GONE);
			tvSelect.setVisibility(View.GONE);
		} else {
			tv_note.setVisibility(View.VISIBLE);
			tvSelect.setVisibility(View.VISIBLE);
		}
	}

	void initView() {
		rlMain = (RelativeLayout) view.findViewById(R.id.rl_main);
		lvList = (ListView) view.findViewById(R.id.lv_list);
		adapter = new AddressAdapter(getActivity(), list, type, onItemClickCallback, onItemEditCallback);
		lvList.setAdapter(adapter);
		tv_next = (TextView) view.findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		tvSelect = (TextView) view.findViewById(R.id.select);
		tv_note = (TextView) view.findViewById(R.id.tv_note);
		tv_message = (TextView) view.findViewById(R.id.tv_message);
		btn_retry = (Button) view.findViewById(R.id.btn_retry);
		ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
		pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
		btn_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callTask();
			}
		});
	}


	/**
	 * Finds the entry whose id equals addressId, falling back to index 0, then leaves only that
	 * entry selected. With ids A, B, C and addressId "B", position is 1 and only B ends up
	 * selected. It is only called when the list is non-empty.
	 */
	void resetList() {
		if (list != null) {

			int position = 0;

			for (int i = 0; i < list.size(); i++) {

				if (addressId != null && !addressId.equals("")) {
					if (list.get(i).getAddressId().equals(addressId)) {
						position = i;
					}
				}

				if (list.get(i).isSelect())
					list.get(i).setSelect(false);
			}

			list.get(position).setSelect(true);

			adapter.notifyDataSetChanged();
		}
	}

	private void callTask() {
		// A running task is cancelled before a new one starts so two loads cannot both append to
		// the list. The task gets the address-list URL and the user id.
		if (utilities.isNetworkAvailable()) {
			if (getDataTask != null && !getDataTask.isCancelled())
				getDataTask.cancel(true);
			getDataTask = new AddressDataTask();
			getDataTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_ADDRESS_LIST, appSession.getUser().getResult().getId());
		} else
			loadingError(getResources().getString(R.string.network_error));
	}

	private void showLoading() {
		ll_loading.setVisibility(View.VISIBLE);
		btn_retry.setVisibility(View.GONE);
		pb_loading.setVisibility(View.VISIBLE);
		tv_message.setVisibility(View.GONE);
	}

	/**
	 * Error state: message and retry button shown, spinner hidden. Callers may hide retry
	 * afterwards when a retry cannot help.
	 */
	private void loadingError(String msg) {
		tv_message.setText(msg);
		ll_loading.setVisibility(View.VISIBLE);
		btn_retry.setVisibility(View.VISIBLE);
		pb_loading.setVisibility(View.GONE);
		tv_message.setVisibility(View.VISIBLE);
	}

	private void loadingSuccess() {
		ll_loading.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_option_header:
				fragment = new AddAddress();
				fragment.setTargetFragment(this, 9090);
				// Profile mode pushes AddAddress without arguments; otherwise the current type is
				// passed on and the fragment is swapped through a transaction.
				if (!TextUtils.isEmpty(type) && type.equals(getResources().getString(R.string.profile))) {
					addFragmentWithBack(fragment, "AddAddress");
				} else {
					bundle = new Bundle();
					bundle.putString(CONST.PN_TYPE, type);
					fragment.setArguments(bundle);
					changeFragmentWithTransaction(fragment, "AddAddress");
				}
				break;
			case R.id.tv_next:
				// Reuses the arguments bundle from onCreate, or the one made by the add button, so
				// keys already in it go back to the caller as well.
				if (bundle == null) {
					bundle = new Bundle();
				}
				bundle.putString(CONST.PN_TYPE, type);
				// Only the first selected entry is copied. Country, state and city are copied only
				// when non-empty and not the text "null", so earlier values on the appointment are
				// kept otherwise. Coordinates become strings by concatenation.
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).isSelect()) {
							bundle.putString(CONST.PN_ADDRESS, list.get(i).getAddress());
							bundle.putString(CONST.PN_ADDRESS_ID, list.get(i).getAddressId());
							AppointmentDTO appointmentDTO = appSession.getAppointmentDTO();
							appointmentDTO.setAddressId(list.get(i).getAddressId());
							appointmentDTO.setAddress(list.get(i).getAddress());
							appointmentDTO.setAddressLat("" + list.get(i).getAddressLat());
							appointmentDTO.setAddressLong("" + list.get(i).getAddressLong());
							appointmentDTO.setAppartmentRoom(list.get(i).getAppartmentRoom());
							appointmentDTO.setAddressType(list.get(i).getAddressType());
							appointmentDTO.setZipcode(list.get(i).getZipcode());
							if (!TextUtils.isEmpty(list.get(i).getCountry()) && !list.get(i).getCountry().equalsIgnoreCase("null")) {
								appointmentDTO.setCountry(list.get(i).getCountry());
							}
							if (!TextUtils.isEmpty(list.get(i).getState()) && !list.get(i).getState().equalsIgnoreCase("null")) {
								appointmentDTO.setState(list.get(i).getState());
							}
							if (!TextUtils.isEmpty(list.get(i).getCity()) && !list.get(i).getCity().equalsIgnoreCase("null")) {
								appointmentDTO.setCity(list.get(i).getCity());
							}
							appSession.setAppointmentDTO(appointmentDTO);
							break;
						}
					}

					Intent data = new Intent();
					data.putExtras(bundle);
					// The result is delivered by calling the target's onActivityResult directly,
					// and only when a target and a non-zero request code were set. If no entry is
					// selected, the result carries just the type.
					if (getTargetFragment() != null && getTargetRequestCode() != 0) {
						getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
					}
					getActivity().onBackPressed();
				} else {
					utilities.dialogOK(context, getResources().getString(R.string.please_select_a_address), false);
				}
				break;
		}
	}

	void setValues(AddressDTO loadvalue) {
		// Appends rather than replaces, so callers must start from an empty list to avoid
		// duplicates, and the first entry is marked as the default choice.
		if (loadvalue.getResult() != null) {

			if (list == null) {
				list = new ArrayList<AddressDTO.Result>();
			}
			Log.i(this.getClass().getName(), "CARD LIST SIZE : " + loadvalue.getResult().size());
			list.addAll(loadvalue.getResult());

			if (list.size() > 0) {
				list.get(0).setSelect(true);
			}

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		// Removes the add icon from the shared header so the next fragment does not inherit it,
		// and cancels any load still running.
		if (tvOptionHeader != null) {
			tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		if (getDataTask != null && !getDataTask.isCancelled())
			getDataTask.cancel(true);

		super.onDestroy();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(getClass().getName(), "onActivityResult requestCode : " + requestCode);
		Log.i(getClass().getName(), "onActivityResult resultCode : " + resultCode);
		// 9090 matches the request code given to AddAddress. The header is set up again because
		// the child screen may have changed it.
		if (requestCode == 9090 && resultCode == Activity.RESULT_OK) {
			initHeader();
			setView();
			if (data != null) {
				boolean isUpdate = data.getBooleanExtra("isUpdate", false);
				if (isUpdate) {
					if (list != null) {
						list.clear();
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					callTask();
				}
			}
		}
	}

	/**
	 * Loads the address list off the main thread: onPreExecute shows the spinner, doInBackground
	 * calls the DAO and onPostExecute maps the response onto the loading panel and the list.
	 */
	class AddressDataTask extends AsyncTask<String, Void, AddressDTO> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected AddressDTO doInBackground(String... param) {
			// Created up front so the catch block can turn any exception into a SUCCESS_0 result
			// carrying the exception message.
			AddressDTO result = new AddressDTO();
			try {
				result = new UserDAO().addressList(param[0], param[1]);
			} catch (Exception ex) {
				ex.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION + "\n" + ex.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(AddressDTO result) {
			// Maps the outcome: null means server error with retry, SUCCESS_0 shows the message
			// without retry, SUCCESS_2 shows it with retry, SUCCESS_1 with data fills the list,
			// and any other code is reported as unknown. Exceptions here, such as getResources on
			// a detached fragment, are only printed.
			try {
				tv_next.setVisibility(View.GONE);
				if (result == null) {
					loadingError(getResources().getString(R.string.server_error));
				} else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
					loadingError(result.getMsg());
					btn_retry.setVisibility(View.GONE);
				} else if (result.getSuccess().equals(CONST.SUCCESS_2)) {
					loadingError(result.getMsg());
				} else if (result.getSuccess().equals(CONST.SUCCESS_1) && result.getResult() != null) {
					loadingSuccess();
					if (!TextUtils.isEmpty(type) && type.equals(getResources().getString(R.string.profile))) {
						tv_next.setVisibility(View.GONE);
					} else {
						tv_next.setVisibility(View.VISIBLE);
					}
					setValues(result);
				} else {
					loadingError(CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess());
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
