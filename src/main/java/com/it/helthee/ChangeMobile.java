/*
 * Lets the signed-in user change the stored phone number and country code. The country code field
 * is prefilled from Utilities with its non-digits removed. Submit trims and validates both fields,
 * hides the keyboard and checks the network. If the base URLs are missing, it starts
 * TaskForBaseURL and asks the user to retry; otherwise it starts UpdateTask. UpdateTask calls
 * UserDAO.changePhone in the background; on success it writes the sent values into the saved user
 * in AppSession and leaves the screen. onDestroy cancels both tasks and closes any open progress
 * dialog.
 */
package com.it.helthee;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.TaskForBaseURL;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;

public class ChangeMobile extends BaseFragment implements View.OnClickListener{
	
	View view;
	Context context;
	TaskForBaseURL taskForBaseURL;
	AppSession appSession;
	Utilities utilities;

	EditText etPhone,etPhoneCountryCode;
	String phoneCountryCode="",phone="";
	
	private InputMethodManager mgr;
	TextView tvSubmit;
	ImageView ivHeaderBack;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The Facebook SDK is initialised as soon as the fragment is attached, before any view is
		// created.
		FacebookSdk.sdkInitialize(context);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.change_mobile, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context=getActivity();
		initView();
		appSession=new AppSession(context);
		utilities=Utilities.getInstance(context);
		
		mgr=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		phoneCountryCode=utilities.getCountryPhoneCode();
		if (phoneCountryCode!=null) {
			// Only digits are kept, so "+44" becomes "44".
			phoneCountryCode=phoneCountryCode.replaceAll("[^0-9]", "");
			etPhoneCountryCode.setText(phoneCountryCode);
		}
	}
	
	/**
	 * This reads from the view field assigned in onCreateView, so it must run after the layout is
	 * inflated.
	 */
	void initView(){
		etPhone=(EditText)view.findViewById(R.id.et_phone);
		etPhoneCountryCode=(EditText)view.findViewById(R.id.et_country_code);
		
		tvSubmit=(TextView)view.findViewById(R.id.tv_submit);
		tvSubmit.setOnClickListener(this);
		
		ivHeaderBack=(ImageView)view.findViewById(R.id.iv_header_back);
		ivHeaderBack.setOnClickListener(this);
	}

	private UpdateTask updateTask;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			phone=etPhone.getText().toString().trim();
			phoneCountryCode=etPhoneCountryCode.getText().toString().trim();
			
			// phone and phoneCountryCode are refreshed only here. The success handler later saves
			// exactly the values that were sent.
			if (isValid()) {
				mgr.hideSoftInputFromWindow(etPhone.getWindowToken(),0);
				
				if (!utilities.isNetworkAvailable()) {
					utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
				}else {
	    			// Without base URLs no request URL can be built. Loading them is started and
	    			// the user is told to try again instead of waiting.
	    			if (appSession.getUrls()==null) {
	    				taskForBaseURL=new TaskForBaseURL(getActivity());
	    				taskForBaseURL.execute();
	    				utilities.dialogOK(context, getResources().getString(R.string.check_connection), false);
					}else{
						// A request still in progress is cancelled first. A cancelled AsyncTask
						// does not run onPostExecute, so only the newest reply updates the
						// session.
						if (updateTask!=null&&!updateTask.isCancelled()) {
							updateTask.cancel(true);
						}
						updateTask=new UpdateTask();
						// The argument order is URL, user id, country code, phone, matching
						// params[0] to params[3] in doInBackground.
						updateTask.execute(appSession.getUrls().getResult().getBaseurl()+CONST.METHOD_CHANGE_MOBILE_NO,appSession.getUser().getResult().getId(),phoneCountryCode,phone);
					}
				}
			}
			break;
			
		case R.id.iv_header_back:
			getActivity().onBackPressed();
			break;
			
		default:
			break;
		}
	}

	/**
	 * Every failed rule adds a message, so one dialog lists all the problems. The phone format is
	 * checked only when the phone is not empty.
	 */
	private boolean isValid() {
    	boolean isValid=true;
    	
    	ArrayList<String> messages=new ArrayList<String>();
    	
    	if (phoneCountryCode==null||phoneCountryCode.equals("")) {
			messages.add(getResources().getString(R.string.phone_country_code_empty));
			isValid=false;
		}
    	
    	if (phone==null||phone.equals("")) {
			messages.add(getResources().getString(R.string.mobile_number_empty));
			isValid=false;
		}else{
			if (!utilities.checkMobile(phone)) {
				messages.add(getResources().getString(R.string.mobile_number_invalid));
				isValid=false;
			}
		}
    	
    	if (!isValid) {
			utilities.dialogValidation(context, getResources().getString(R.string.whoops), messages);
		}
    	
    	return isValid;
    }
	
	class UpdateTask extends AsyncTask<String, Void, UserDTO> {

		ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			// The dialog can be dismissed with back, but not by a tap outside it.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
		}

		@Override
		protected UserDTO doInBackground(String... params) {
			UserDTO result=new UserDTO();
			try {
				UserDAO dao=new UserDAO();
				result=dao.changePhone(params[0], params[1], params[2], params[3]);
			}catch (Exception e) {
				e.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION+"\n"+e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserDTO result) {
			try {
				if(mProgressDialog!=null&&mProgressDialog.isShowing()){
					
					mProgressDialog.dismiss();
				}
				// A null from the DAO is shown as a server error. Success codes other than 0 or 1
				// are shown together with the code received.
				if (result==null) {
					utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
				}else {
					if (result.getSuccess().equals(CONST.SUCCESS_0)) {
						utilities.dialogOK(context, result.getMsg(), false);
					}else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
						utilities.dialogOK(context, result.getMsg(), false);
						
						// The saved user is updated in place, so other screens reading AppSession
						// see the new number without reloading it.
						UserDTO userDTO=appSession.getUser();
						userDTO.getResult().setPhoneNumber(phone);
						userDTO.getResult().setCountryCode(phoneCountryCode);
						appSession.setUser(userDTO);
						
						getActivity().onBackPressed();
					}else {
						utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN+" : "+result.getSuccess(), false);
					}
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		if (taskForBaseURL!=null&&!taskForBaseURL.isCancelled()) {
			taskForBaseURL.cancel(true);
		}
		if (updateTask!= null&&!updateTask.isCancelled()) {
			updateTask.cancel(true);
			// The dialog is dismissed here because a cancelled task never reaches the dismiss call
			// in onPostExecute.
			if(updateTask.mProgressDialog!=null&&updateTask.mProgressDialog.isShowing()){
				updateTask.mProgressDialog.dismiss();
			}
		}
		super.onDestroy();
	}
}
