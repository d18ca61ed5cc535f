/*
 * Shows the signed-in user's referral code and six share icons, each of which starts a send intent
 * carrying its own per-channel message. The code and messages are first read from the session user
 * in initview, and only when the stored code is empty does callTask start a ReferalTask against
 * the server. On success, onPostExecute overwrites the code and the six message fields, writes
 * them back into the session user and calls refresh, so onClick sends whichever values were
 * assigned last. The loading panel (ll_loading with its spinner, message and retry button) is
 * switched by showLoading, loadingError and loadingSuccess, and retry simply reruns callTask.
 */
package com.it.helthee;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.ShareDTO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;

/**
 * Allow user to share with friends via social networking
 * 
 */

public class ShareFriends extends BaseFragment implements View.OnClickListener{

private ImageView imgFace, imgTwitter, imgMessage,imgMsz, imgWhatsapp, imgInsta;
	
	View view;
    private ResideMenu resideMenu;
	LinearLayout llMainActivity;
	ImageView ivOptionHeader;
	TextView tvTitleHeader, tvOptionHeader;
	/**
	 * Per-channel share texts, seeded from the session user in initview and replaced by a
	 * successful ReferalTask.
	 */
	private String faceMessage="";
	private String twitterMessage="";
	private String mailMessage="";
	private String textMessage="";
	private String whatsappMessage="";
	private String instaMessage="";
	/**
	 * Sent as the email subject, and an empty value is what triggers the server fetch in initview.
	 */
	private String referalCode="";
	private TextView tvShareCode;
	/**
	 * Written by ReferalTask.doInBackground on the worker thread, while onPostExecute works on its
	 * own parameter of the same name rather than this field.
	 */
	ShareDTO result;
	/**
	 * Kept so that onDestroyView and callTask can cancel a fetch that is still running.
	 */
	private ReferalTask referalTask;
	Context context;
	Button btn_retry;
	TextView tv_message;
	ProgressBar pb_loading;
	LinearLayout ll_loading;
	AppSession appSession;
	Utilities utilities;
	
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public ShareFriends(){
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field because initview looks up all its widgets through
		// it.
		view = inflater.inflate(R.layout.share_friends, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Created before initview, which reads the user from the session, and before any click,
		// since onClick uses utilities for its error dialogs.
		appSession = new AppSession(getActivity());
		utilities = new Utilities();
		initHeader();
		initview();
	}

	@Override
	public void onDestroyView() {
		// A cancelled AsyncTask skips onPostExecute, so a late response cannot touch the loading
		// views after they are gone.
		if (referalTask != null) {
			referalTask.cancel(true);
		}
		super.onDestroyView();
	}
	private void initview() {
		
		imgFace = (ImageView) view.findViewById(R.id.img_face);
		imgTwitter = (ImageView) view.findViewById(R.id.img_twitter);
		imgMessage = (ImageView) view.findViewById(R.id.img_message);
		imgMsz = (ImageView) view.findViewById(R.id.img_msz);
		imgWhatsapp = (ImageView) view.findViewById(R.id.img_whatsapp);
		imgInsta = (ImageView) view.findViewById(R.id.img_insta);
		tvShareCode = (TextView) view.findViewById(R.id.tv_share_code);
		// Expects the session to hold a user with a non-null result, and the same code is shown
		// here and kept for the email subject.
		tvShareCode.setText(appSession.getUser().getResult().getReferralCode());
		referalCode = appSession.getUser().getResult().getReferralCode();
		imgFace.setOnClickListener(this);
		imgTwitter.setOnClickListener(this);
		imgMessage.setOnClickListener(this);
		imgMsz.setOnClickListener(this);
		imgWhatsapp.setOnClickListener(this);
		imgInsta.setOnClickListener(this);
		
		tv_message = (TextView) view.findViewById(R.id.tv_message);
		btn_retry = (Button) view.findViewById(R.id.btn_retry);
		ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
		pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
		// Retry reruns the whole fetch, including the network check, so it can land back in the
		// error state.
		btn_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callTask();
				
			}
		});
		// These stored texts are what the share buttons send until a fetch replaces them.
		faceMessage = appSession.getUser().getResult().getFacebookMessage();
		twitterMessage = appSession.getUser().getResult().getTwitterMessage();
		mailMessage = appSession.getUser().getResult().getMailMessage();
		textMessage = appSession.getUser().getResult().getTextMessage();
		whatsappMessage = appSession.getUser().getResult().getWhatsappMessage();
		instaMessage = appSession.getUser().getResult().getInstagramMessage();
		// no stored referral code yet: fetch it from the server
		if(referalCode.isEmpty()){
			callTask();
		}
		
		Log.i(getClass().getName(), "============FACEBOOK MESSAGE====="+faceMessage);
	}
	
	private void initHeader() {
		// The cast requires the host to be MainActivity, and the header views are looked up in the
		// activity's layout, not in this fragment's view.
		MainActivity parentActivity = (MainActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();
        resideMenu.clearIgnoredViewList();
        llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
        ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
        tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
        tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);
		tvOptionHeader.setVisibility(View.INVISIBLE);
		ivOptionHeader.setImageResource(R.drawable.ic_action_menu);
		ivOptionHeader.setTag(R.drawable.ic_action_menu);
		tvTitleHeader.setText(getResources().getString(R.string.menu_share));
		tvOptionHeader.setText("");
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	@Override
	public void onClick(View v) {
		Intent whatappIntent;
		// Each send case names a target package, so a missing app raises
		// ActivityNotFoundException, which is shown as a dialog through utilities, except for SMS,
		// which shows a toast.
		switch (v.getId()) {
		case R.id.img_face:
			Intent facebookIntent = new Intent(android.content.Intent.ACTION_SEND);
			facebookIntent.setType("text/plain");
			facebookIntent.setPackage("com.facebook.katana");
			facebookIntent.putExtra(android.content.Intent.EXTRA_TEXT, faceMessage);

			try {
			    startActivity(facebookIntent);
			} catch (ActivityNotFoundException ex) {
				ArrayList<String> messages = new ArrayList<String>();
    			messages.add(getResources().getString(R.string.facebook_error));
    			utilities.dialogValidation(getActivity(),getResources().getString(R.string.whoops), messages);
			}
			break;
			
		case R.id.img_twitter:
			Intent twitterIntent = new Intent(android.content.Intent.ACTION_SEND);
			twitterIntent.setType("text/plain");
			twitterIntent.setPackage("com.twitter.android");
			twitterIntent.putExtra(android.content.Intent.EXTRA_TEXT, twitterMessage);
			try {
			    startActivity(twitterIntent);
			} catch (ActivityNotFoundException ex) {
				ArrayList<String> messages = new ArrayList<String>();
    			messages.add(getResources().getString(R.string.twitter_error));
    			utilities.dialogValidation(getActivity(),getResources().getString(R.string.whoops), messages);
			}
			break;
			
		case R.id.img_message:
			// ACTION_SENDTO with a mailto URI limits handlers to email apps, and the referral code
			// goes in as the subject with mailMessage as the body.
			Intent messageIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
			messageIntent.putExtra(Intent.EXTRA_EMAIL, "someone@example.com");
			messageIntent.putExtra(Intent.EXTRA_SUBJECT, referalCode);
			messageIntent.putExtra(Intent.EXTRA_TEXT, mailMessage);
			try {
			    startActivity(messageIntent);
			} catch (ActivityNotFoundException ex) {
				ArrayList<String> messages = new ArrayList<String>();
    			messages.add(getResources().getString(R.string.gmail_error));
    			utilities.dialogValidation(getActivity(),getResources().getString(R.string.whoops), messages);
			}
			break;

		case R.id.img_msz:
			// The sms: URI has no number, so the user picks recipients, and the text travels in
			// the sms_body extra rather than EXTRA_TEXT.
			Intent textIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("sms:"));
			textIntent.putExtra("sms_body", textMessage); 
			try{
				startActivity(textIntent);
			}catch(ActivityNotFoundException ex){
				Toast.makeText(getActivity(), "Text Message have not been installed.", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.img_whatsapp:
			 whatappIntent = new Intent(Intent.ACTION_SEND);
			whatappIntent.setType("text/plain");
			whatappIntent.setPackage("com.whatsapp");
			whatappIntent.putExtra(Intent.EXTRA_TEXT,whatsappMessage);
			try {
			    startActivity(whatappIntent);
			} catch (ActivityNotFoundException ex) {
				ArrayList<String> messages = new ArrayList<String>();
    			messages.add(getResources().getString(R.string.whatsapp_error));
    			utilities.dialogValidation(getActivity(),getResources().getString(R.string.whoops), messages);
			}
			break;

		case R.id.img_insta:
			Intent instaIntent = new Intent(Intent.ACTION_SEND);
			instaIntent.setType("text/plain");
			instaIntent.setPackage("com.instagram.android");
			instaIntent.putExtra(Intent.EXTRA_TEXT, instaMessage);
			try {
				startActivity(instaIntent);
			} catch (ActivityNotFoundException ex) {
				ArrayList<String> messages = new ArrayList<String>();
    			messages.add(getResources().getString(R.string.insta_error));
    			utilities.dialogValidation(getActivity(),getResources().getString(R.string.whoops), messages);
			}
			break;
		default:
			break;
		}
	}
	
	private void callTask() {
		// With no network, the panel shows the error and retry button instead of starting a task.
		if (isNetworkAvailable()) {
			// Any previous task still running is cancelled, so only the newest fetch can reach
			// onPostExecute and update the fields.
			if (referalTask != null && !referalTask.isCancelled()) {
				referalTask.cancel(true);
			}
			referalTask = new ReferalTask();
			// params[0] is the base URL from the session plus the referral method, and params[1]
			// is the user id, and doInBackground hands them to UserDAO in that order.
			referalTask.execute(new String[] {appSession.getUrls().getResult().getBaseurl() +CONST.METHOD_REFERAL_CODE,appSession.getUser().getResult().getId()});
        } else {
        	loadingError(getResources().getString(R.string.network_error));
        }
	}
	/**
	 * Loading state: the panel shows only the spinner, with message and retry hidden.
	 */
	private void showLoading() {
    	ll_loading.setVisibility(View.VISIBLE);
    	btn_retry.setVisibility(View.GONE);
    	pb_loading.setVisibility(View.VISIBLE);
    	tv_message.setVisibility(View.GONE);
    }
    /**
     * Error state: the panel stays visible with the message and retry button, and the spinner is
     * hidden.
     */
    private void loadingError(String msg) {
    	tv_message.setText(msg);
    	ll_loading.setVisibility(View.VISIBLE);
    	btn_retry.setVisibility(View.VISIBLE);
    	pb_loading.setVisibility(View.GONE);
    	tv_message.setVisibility(View.VISIBLE);
    }
    private void loadingSuccess() {
    	// Hides the whole panel, while its children keep their last visibility until the next
    	// showLoading or loadingError resets them.
    	ll_loading.setVisibility(View.GONE);
    }
    /**
     * Fetches the referral code and share messages off the main thread, and then applies them to
     * the fields and the session on the main thread.
     */
    class ReferalTask extends AsyncTask<String, Void, ShareDTO> {
		
		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected ShareDTO doInBackground(String... params) {
			// Created up front so the catch block has an object to mark as failed, meaning any
			// exception from the DAO becomes success code 0 with the exception text, which
			// onPostExecute reports through loadingError.
			result =new ShareDTO();
			try {
				UserDAO dao = new UserDAO();
				result = dao.getReferalCode(params[0],params[1]);
			} catch (Exception e) {
				e.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION+"\n"+e.getMessage());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(ShareDTO result) {
			try {
				// A null result shows the server error, codes 0 and 2 show the server's message,
				// and code 1 with a non-null result is the success path. Anything else, including
				// code 1 with a null result, shows the unknown-status text with the code.
				if (result == null) {
					loadingError(getResources().getString(R.string.server_error));
				}else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
					loadingError(result.getMsg());
				} else if(result.getSuccess().equals(CONST.SUCCESS_2)) {
					loadingError(result.getMsg());
				} else if(result.getSuccess().equals(CONST.SUCCESS_1)&&result.getResult()!=null) {
					loadingSuccess();
					referalCode=result.getResult();
					// If getCodeMessage returns null, the NullPointerException here falls into the
					// catch below and is reported as an exception message.
					faceMessage = result.getCodeMessage().getFacebookMessage();
					whatsappMessage = result.getCodeMessage().getWhatsappMessage();
					instaMessage = result.getCodeMessage().getInstagramMessage();
					textMessage = result.getCodeMessage().getTextMessage();
					twitterMessage = result.getCodeMessage().getTwitterMessage();
					mailMessage = result.getCodeMessage().getMailMessage();
					Log.i(getClass().getName(), "===================LOG==========="+result.getResult());
					// Saving into the session user means the next initview finds a non-empty code
					// and skips the fetch.
					UserDTO userDTO = appSession.getUser();
					if(userDTO == null){
						userDTO = new UserDTO();
					}
					userDTO.getResult().setReferralCode(result.getResult());
					userDTO.getResult().setFacebookMessage(result.getCodeMessage().getFacebookMessage());
					userDTO.getResult().setTwitterMessage(result.getCodeMessage().getTwitterMessage());
					userDTO.getResult().setMailMessage(result.getCodeMessage().getMailMessage());
					userDTO.getResult().setTextMessage(result.getCodeMessage().getTextMessage());
					userDTO.getResult().setInstagramMessage(result.getCodeMessage().getInstagramMessage());
					userDTO.getResult().setWhatsappMessage(result.getCodeMessage().getWhatsappMessage());
					appSession.setUser(userDTO);
					refresh();
				} else {	
					loadingError(CONST.SUCCESS_UNKNOWN + " : "+ result.getSuccess());
				}
				cancel(true);
			} catch (Exception e) {
				loadingError(CONST.EXCEPTION+"\n"+e.getMessage());
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}

}
