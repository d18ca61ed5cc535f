/*
 * Lets the user add a new saved address or edit an existing one, geocodes the typed address and
 * posts it to the server. onCreate reads an optional address JSON and a mode string from the
 * arguments, and onViewCreated wires the form and shared header, prefills it in edit mode and
 * loads locally stored suggestions. Typing starts remote autocomplete queries whose results are
 * stored in the local database and merged into searchList. Submit validates the form, then
 * GeoLocationTask runs, and on usable coordinates locationSuccess starts TaskForAddAddress.
 * onDestroy cancels every task and reports isUpdate to the target fragment.
 */
package com.it.helthee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.it.helthee.adapter.FilterWithSpaceAdapter;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dao.UtilDAO;
import com.it.helthee.dto.AddressDTO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.DBHelper;
import com.it.helthee.util.GeoAddress;
import com.it.helthee.util.TaskForBaseURL;
import com.it.helthee.util.Utilities;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddAddress extends BaseFragment implements View.OnClickListener {
	Context						context;
	AppSession					appSession;
	Utilities					utilities;
	View						view;
	TextView					tv_submit;
	EditText					et_title, et_apt_or_room, et_zip_code;
	String						title			= "", address = "", aptOrRoom = "";
	String						zipCode			= "";
	String						type			= "";
	/**
	 * Starts as an empty Result and is replaced by the argument JSON in edit mode; form values and
	 * geocoded fields are written into it before TaskForAddAddress sends it from a background
	 * thread.
	 */
	private AddressDTO.Result	addressDto		= new AddressDTO().new Result();
	TaskForBaseURL				taskForBaseURL;
	private TaskForAddAddress	taskForAddAddress;
	/**
	 * Becomes true only after the server reports SUCCESS_1, and is passed back to the target
	 * fragment in onDestroy.
	 */
	boolean						isUpdate		= false;
	private ResideMenu resideMenu;
	private InputMethodManager							mgr;
	RelativeLayout											rlMain;
	LinearLayout											llMainActivity;
	ImageView												ivOptionHeader;
	TextView												tvTitleHeader, tvOptionHeader;
	private AutoCompleteTextView							actvAddress;
	/**
	 * A pair of zeros means no known location; GeoLocationTask treats both still being 0 as a
	 * failure.
	 */
	double											latitude		= 0, longitude = 0;
	DBHelper										dbHelper;
	private AutoCompleteTask								autoCompleteTask;
	/**
	 * Backs the autocomplete adapter and grows from both the database and remote results; remote
	 * entries are skipped when an equal map is already present, since HashMap equality compares
	 * entries.
	 */
	public List<HashMap<String, String>>			searchList		= new ArrayList<HashMap<String, String>>();
	/**
	 * Text that last triggered a remote query, or the current text after a deletion;
	 * afterTextChanged compares new input against it.
	 */
	String											searchKey		= "";
	GeoLocationTask									geoLocationTask;
	ProgressDialog									pdLocation;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			if (bundle.containsKey(CONST.PN_JSON_DATA)) {
				String userJSONString = bundle.getString(CONST.PN_JSON_DATA);
				if (!TextUtils.isEmpty(userJSONString)) {
					Gson gson = new Gson();
					Type type = new TypeToken<AddressDTO.Result>() {
					}.getType();
					addressDto = gson.fromJson(userJSONString, type);
				}
			}
			if (bundle.containsKey(CONST.PN_TYPE)) {
				type = bundle.getString(CONST.PN_TYPE);
			}
		}
		// Keeps addressDto non-null for the setters used on submit, whatever the argument parsing
		// returned.
		if (addressDto == null) {
			addressDto = new AddressDTO().new Result();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.add_address, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);
		dbHelper = new DBHelper(context);
		mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Order matters: setView writes to views found by initView and overrides the add_address
		// title that initHeader sets.
		initView();
		initHeader();
		if (type != null && type.equalsIgnoreCase("3")) {
			rlMain.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_from_below_to_top));
		}
		setView();
		getAutocompleteLocal();
	}

	private void setView() {
		// Edit mode is recognised when type equals the edit_address string; locationSuccess uses
		// the same test to pick the endpoint.
		if (!TextUtils.isEmpty(type) && type.equals(context.getResources().getString(R.string.edit_address))) {
			tvTitleHeader.setText(getResources().getString(R.string.edit_address));
			if (addressDto != null) {
				if (!TextUtils.isEmpty(addressDto.getAddressType())) {
					et_title.setText(addressDto.getAddressType());
				}
				if (!TextUtils.isEmpty(addressDto.getAddress())) {
					actvAddress.setText(addressDto.getAddress());
				}
				if (!TextUtils.isEmpty(addressDto.getAppartmentRoom())) {
					et_apt_or_room.setText(addressDto.getAppartmentRoom());
				}
				if (!TextUtils.isEmpty(addressDto.getZipcode())) {
					et_zip_code.setText(addressDto.getZipcode());
				}
				// Keeping the stored coordinates lets an edit still save when geocoding returns
				// nothing usable, because GeoLocationTask only fails when both values are 0.
				latitude = addressDto.getAddressLat();
				longitude = addressDto.getAddressLong();
			}
		}
	}
	/**
	 * Reaches into the hosting MainActivity for the reside menu and header views; the cast fails
	 * if another activity hosts this fragment.
	 */
	private void initHeader() { 
		MainActivity parentActivity = (MainActivity) getActivity();
		resideMenu = parentActivity.getResideMenu();

		// Clearing first leaves llMainActivity as the only view on the menu's ignored list.
		resideMenu.clearIgnoredViewList();
		llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
		resideMenu.addIgnoredView(llMainActivity);
		ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
		tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
		tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);
		tvOptionHeader.setVisibility(View.INVISIBLE);

		ivOptionHeader.setImageResource(R.drawable.ic_action_back);
		ivOptionHeader.setTag(R.drawable.ic_action_back);
		tvTitleHeader.setText(getResources().getString(R.string.add_address));
		tvOptionHeader.setText("");
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		tvOptionHeader.setOnClickListener(this);
	}

	void initView() {
		rlMain = (RelativeLayout) view.findViewById(R.id.rl_main);
		et_title = (EditText) view.findViewById(R.id.et_title);
		et_apt_or_room = (EditText) view.findViewById(R.id.et_apt_or_room);
		et_zip_code = (EditText) view.findViewById(R.id.et_zip_code);
		tv_submit = (TextView) view.findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
		
		actvAddress=(AutoCompleteTextView)view.findViewById(R.id.actv_address);
		// Suggestions may drop down after a single typed character.
		actvAddress.setThreshold(1);
		actvAddress.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

				if (searchKey == null)
					searchKey = "";

				// A query needs the text to be non-empty, different from searchKey and longer than
				// it. Example: "a" queries, "ab" queries and sets searchKey to "ab", "abc" is odd
				// so nothing runs, "abcd" queries; deleting back to "abc" only sets searchKey.
				if (!(s.length() == 0) && !searchKey.equals(s.toString()) && s.length() > searchKey.length()) {

					// query the remote autocomplete only on the first character and on every even length
					if (s.length() == 1 || s.length() % 2 == 0) {
						searchKey = s.toString();
						autoCompleteTask = new AutoCompleteTask();
						autoCompleteTask.execute(searchKey);
					}
				}

				else
					searchKey = s.toString();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_submit:
				// Values are trimmed, so an address of only spaces counts as empty in isValid.
				title = et_title.getText().toString().trim();
				address = actvAddress.getText().toString().trim();
				aptOrRoom = et_apt_or_room.getText().toString().trim();
				zipCode = et_zip_code.getText().toString().trim();
				if (isValid()) {
					mgr.hideSoftInputFromWindow(et_title.getWindowToken(), 0);
					// for getting server url (end point api)
					if (appSession.getUrls() == null) {
						taskForBaseURL = new TaskForBaseURL(getActivity());
						taskForBaseURL.execute();
						utilities.dialogOK(context, getResources().getString(R.string.check_connection), false);
						return;
					}
					// The form is copied into addressDto before any task runs, and the user id
					// comes from the session.
					addressDto.setAddressType(title);
					addressDto.setAddress(address);
					addressDto.setZipcode(zipCode);
					addressDto.setAppartmentRoom(aptOrRoom);
					addressDto.setUserId(appSession.getUser().getResult().getId());
						// The loader stays up until geocoding fails or the save finishes; back can
						// cancel it, touches outside cannot.
						pdLocation = ProgressDialog.show(context, null, null);
					pdLocation.setContentView(R.layout.progress_loader);
					pdLocation.setCancelable(true);
					pdLocation.setCanceledOnTouchOutside(false);
					pdLocation.getWindow().setBackgroundDrawableResource(android.R.color.transparent);  
					// Cancelling the earlier lookup stops its onPostExecute from running, so only
					// the latest submit reaches locationSuccess.
					if(geoLocationTask != null && !geoLocationTask.isCancelled())
						geoLocationTask.cancel(true);
					geoLocationTask = new GeoLocationTask();
					geoLocationTask.execute(address);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Only the address is required; title, apartment and zip code may be empty. Messages are
	 * gathered in a list so one dialog can show all of them.
	 */
	private boolean isValid() {
		boolean isValid = true;
		ArrayList<String> list = new ArrayList<String>();
		
		if(TextUtils.isEmpty(address)){
			list.add(getResources().getString(R.string.title_address_empty_));
			isValid = false;
		}
		if (!isValid) {
			utilities.dialogValidation(context, getResources().getString(R.string.whoops), list);
		}
		return isValid;
	}

	@Override
	public void onDestroy() {
		// Each task is cancelled so none of their onPostExecute callbacks touches this fragment
		// after it is destroyed.
		if (taskForBaseURL != null && !taskForBaseURL.isCancelled()) {
			taskForBaseURL.cancel(true);
		}
		if (taskForAddAddress != null && !taskForAddAddress.isCancelled()) {
			taskForAddAddress.cancel(true);
		}
		if(geoLocationTask != null && !geoLocationTask.isCancelled())
			geoLocationTask.cancel(true);
		if (autoCompleteTask != null && !autoCompleteTask.isCancelled())
			autoCompleteTask.cancel(true);
		if(pdLocation != null && pdLocation.isShowing())
			pdLocation.dismiss();
		super.onDestroy();
		Log.i(getClass().getName(), "getTargetFragment() : " + getTargetFragment());
		Log.i(getClass().getName(), "getTargetRequestCode() : " + getTargetRequestCode());
		// The result goes to the target fragment only when one is set with a non-zero request
		// code; RESULT_OK is sent even when nothing was saved, so the receiver must read isUpdate.
		Intent i = new Intent();
		i.putExtra("isUpdate", isUpdate);
		if (getTargetFragment() != null && getTargetRequestCode() != 0) {
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
		}
	}

	private void locationSuccess(Double lat, Double lng) {
		if (taskForAddAddress != null && !taskForAddAddress.isCancelled()) {
			taskForAddAddress.cancel(true);
		}
		taskForAddAddress = new TaskForAddAddress();
		if (!TextUtils.isEmpty(type) && type.equals(context.getResources().getString(R.string.edit_address))) {
			// getUrls() was checked non-null in onClick before geocoding started, which this call
			// depends on.
			taskForAddAddress.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_EDIT_ADDRESS);
		} else {
			// Add mode sends an empty address id, even if the arguments carried one.
			addressDto.setAddressId("");
			taskForAddAddress.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_ADD_ADDRESS);
		}
	}

	class TaskForAddAddress extends AsyncTask<String, Void, UserDTO> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected UserDTO doInBackground(String... params) {
			UserDTO dto = new UserDTO();
			try {
				// Any exception becomes a DTO with SUCCESS_0 and the exception text, so
				// onPostExecute shows it as a normal failure message.
				dto = new UserDAO().addAddress(params[0], addressDto);
			} catch (Exception e) {
				e.printStackTrace();
				dto.setSuccess(CONST.SUCCESS_0);
				dto.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
			}
			return dto;
		}

		@Override
		protected void onPostExecute(UserDTO dto) {
			try {
				if(pdLocation!=null && pdLocation.isShowing())
					pdLocation.dismiss();
				if (dto == null) {
					utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
				} else if (dto.getSuccess().equals(CONST.SUCCESS_0)) {
					utilities.dialogOK(context, dto.getMsg(), false);
				} else if (dto.getSuccess().equals(CONST.SUCCESS_1)) {
					// isUpdate is set before popping the screen so that onDestroy, once it runs,
					// reports the save.
					isUpdate = true;
					getActivity().onBackPressed();
					utilities.dialogOK(context, dto.getMsg(), false);
				} else {
					utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : " + dto.getSuccess(), false);
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class GeoLocationTask extends AsyncTask<String, Void, GeoAddress> {

		@Override
		protected GeoAddress doInBackground(String... paramsArrayString) {
			return new UtilDAO().getFullAddress(paramsArrayString[0]);
		}

		@Override
		protected void onPostExecute(GeoAddress result) {
			super.onPostExecute(result);
			if (result != null && !result.equals("")) {
				// Coordinates are taken only when the status is "1" and neither value is 0; for
				// example a result with latitude 0 and a non-zero longitude is ignored entirely,
				// city and country included.
				if (result.getStatus().equals("1") && result.getLongitude() != 0 && result.getLatitude() != 0) {
					longitude = result.getLongitude();
					latitude = result.getLatitude();
					addressDto.setAddressLat(latitude);
					addressDto.setAddressLong(longitude);
					addressDto.setCountry(""+result.getCountry());
					addressDto.setState(""+result.getState());
					addressDto.setCity(""+result.getCity());
				}
				// Falls back on any coordinates already held: an edited address keeps its stored
				// ones, while a new address, or one picked from suggestions (which zeroes them),
				// shows location_msg.
				if (longitude == 0 && latitude == 0) {
					utilities.dialogOK(getActivity(), getResources().getString(R.string.location_msg), false);
					if(pdLocation!=null && pdLocation.isShowing())
						pdLocation.dismiss();
				} else {
						locationSuccess(latitude, longitude);
				}
				cancel(true);
			} else {
				if(pdLocation!=null && pdLocation.isShowing())
					pdLocation.dismiss();
				utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
			}
		}
	}

	private class AutoCompleteTask extends AsyncTask<String, Void, List<HashMap<String, String>>> {
		@Override
		protected List<HashMap<String, String>> doInBackground(String... params) {
			return new UtilDAO().getAutocomplete(params[0]);
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (searchList == null)
					searchList = new ArrayList<HashMap<String, String>>();

				// Each suggestion is written to the database by id, place_id and description, so
				// later screens load it in getAutocompleteLocal.
				for (int i = 0; i < result.size(); i++) {
					dbHelper.insertUpdateAddress(result.get(i).get("id"), result.get(i).get("place_id"), result.get(i).get("description"));
					if (!searchList.contains(result.get(i)))
						searchList.add(result.get(i));
				}
				setAutocompleteAdapter();
			}

		}
	}
	private void setAutocompleteAdapter() {
		// A fresh adapter is built over the whole searchList after every update.
		FilterWithSpaceAdapter<HashMap<String, String>> searchAdapter = new FilterWithSpaceAdapter<HashMap<String, String>>(getActivity(), R.layout.single_textview, android.R.id.text1, searchList);
		actvAddress.setAdapter(searchAdapter);
		// If the text has not changed since the query, setting it again makes the view filter
		// against the new adapter; the watcher then sees text equal to searchKey and starts no new
		// query.
		if (searchKey.equals(actvAddress.getText().toString())) {
			actvAddress.setText(searchKey);
			actvAddress.setSelection(actvAddress.length());
		}
		actvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				try {
					HashMap<String, String> hm = (HashMap<String, String>) parent.getItemAtPosition(position);
					// Picking a suggestion zeroes the coordinates so a new address must geocode
					// successfully. The description set next passes through the watcher and may
					// start another remote query if it is longer than searchKey.
					latitude = 0;
					longitude = 0;
					actvAddress.setText(hm.get("description"));
					actvAddress.setSelection(actvAddress.length());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}
	/**
	 * Runs once from onViewCreated. Columns 0 to 2 are stored under the same keys as remote
	 * results, so the contains check in AutoCompleteTask can match them; any exception is only
	 * logged and leaves the adapter unset.
	 */
	void getAutocompleteLocal() {
		try {
			Cursor cursor = dbHelper.getAutocomplete();
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("id", cursor.getString(0));
					hashMap.put("place_id", cursor.getString(1));
					hashMap.put("description", cursor.getString(2));
					searchList.add(hashMap);
					cursor.moveToNext();
				}
			}
			Log.i(getClass().getName(), "searchList.size() : " + searchList.size());
			if (cursor != null)
				cursor.close();
			setAutocompleteAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
