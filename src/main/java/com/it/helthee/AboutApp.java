/*
 * A fragment that loads the app's contact details from the server and shows them, and turns taps
 * on those details into phone, email, browser and map actions. After the layout is inflated,
 * onViewCreated sets up the shared activity header and this screen's views, then builds the
 * session and utilities objects and starts an AboutAppTask through callTask. The task shows a
 * loading panel, fetches an AboutAppDTO through UserDAO off the main thread, and then either fills
 * the text views or shows an error with a retry button that calls callTask again. The four tap
 * handlers pass the trimmed text of a filled field to an intent.
 */
package com.it.helthee;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.AboutAppDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;

public class AboutApp extends Fragment implements View.OnClickListener{

	View view;
	TextView tvTitleHeader;
	TextView tvOptionHeader;
	ImageView ivOptionHeader;
	
	TextView tv_phone, tv_email, tv_site, tv_address, tv_copy_right, tv_message, tv_feedback;
	
	private ResideMenu resideMenu;
	LinearLayout llMainActivity;
	
	/**
	 * Holds the most recent fetch, so callTask can cancel a running one before starting its
	 * replacement.
	 */
	private AboutAppTask aboutAppTask;
	
	LinearLayout ll_main, ll_loading;
	Button btn_retry;
	ProgressBar pb_loading;
	
	Context context;
	AppSession appSession;
	Utilities utilities;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.about_app, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		context = getActivity();
		
		// initView must run before callTask because the task's callbacks write into the views it
		// finds, and utilities and appSession must be assigned before callTask reads them.
		initHeader();
		initView();
		
		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);
		
		callTask();
	}
	
	private void initHeader(){
		// The cast requires the host activity to be MainActivity, because the header views and the
		// ResideMenu belong to it.
		MainActivity parentActivity = (MainActivity) getActivity();
		resideMenu = parentActivity.getResideMenu();
		// Clearing first makes the activity's main layout the only ignored view of the menu,
		// dropping any that an earlier screen registered.
		resideMenu.clearIgnoredViewList();
		llMainActivity = (LinearLayout)parentActivity.findViewById(R.id.ll_main_activity);
		resideMenu.addIgnoredView(llMainActivity);
		
		ivOptionHeader = (ImageView)parentActivity.findViewById(R.id.iv_option_header);
		tvTitleHeader = (TextView)parentActivity.findViewById(R.id.tv_title_header);
		tvOptionHeader = (TextView)parentActivity.findViewById(R.id.tv_option_header);
		
		tvOptionHeader.setVisibility(View.INVISIBLE);
		
		ivOptionHeader.setImageResource(R.drawable.ic_action_back);
		// The tag records which drawable is set, so other code can read the icon back from the
		// view.
		ivOptionHeader.setTag(R.drawable.ic_action_back);
		
		tvTitleHeader.setText(getResources().getString(R.string.about_helthee));
		
		tvOptionHeader.setText("");
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}
	
	private void initView(){
		
		tv_phone = (TextView)view.findViewById(R.id.tv_phone);
		tv_phone.setOnClickListener(this);
		
		tv_email = (TextView)view.findViewById(R.id.tv_email);
		tv_email.setOnClickListener(this);
		
		tv_site = (TextView)view.findViewById(R.id.tv_site);
		tv_site.setOnClickListener(this);
		
		tv_address = (TextView)view.findViewById(R.id.tv_address);
		tv_address.setOnClickListener(this);
		
		tv_feedback = (TextView)view.findViewById(R.id.tv_feedback);
		tv_copy_right = (TextView)view.findViewById(R.id.tv_copy_right);
		
		tv_message = (TextView)view.findViewById(R.id.tv_message);
		btn_retry = (Button)view.findViewById(R.id.btn_retry);
		ll_loading = (LinearLayout)view.findViewById(R.id.ll_loading);
		pb_loading = (ProgressBar)view.findViewById(R.id.pb_loading);
		
		btn_retry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callTask();
			}
		});
	}
	
	private void callTask(){
		if(utilities.isNetworkAvailable()){
			// onPostExecute cancels its own task when it finishes, so a finished task already
			// counts as cancelled and is not cancelled again here.
			if(aboutAppTask != null && !aboutAppTask.isCancelled()){
				aboutAppTask.cancel(true);
			}
			aboutAppTask = new AboutAppTask();
			// The request URL is the base URL stored in the session plus the about-app method
			// path, so the session must already hold a URL result.
			aboutAppTask.execute(appSession.getUrls().getResult().getBaseurl()+CONST.METHOD_ABOUT_APP);
		}else{
			loadingError(getResources().getString(R.string.network_error));
		}
	}
	
	/**
	 * Loading state: the panel covers the content with only the spinner visible.
	 */
	private void showLoading(){
		ll_loading.setVisibility(View.VISIBLE);
		btn_retry.setVisibility(View.GONE);
		pb_loading.setVisibility(View.VISIBLE);
		tv_message.setVisibility(View.GONE);
	}
	
	/**
	 * Error state: the panel stays up, shows the message and the retry button, and hides the
	 * spinner.
	 */
	private void loadingError(String msg){
		tv_message.setText(msg);
		ll_loading.setVisibility(View.VISIBLE);
		btn_retry.setVisibility(View.VISIBLE);
		pb_loading.setVisibility(View.GONE);
		tv_message.setVisibility(View.VISIBLE);
	}
	
	private void loadingSuccess(){
		ll_loading.setVisibility(View.GONE);
	}
	
	
	class AboutAppTask extends AsyncTask<String, Void, AboutAppDTO>{

		@Override
		protected void onPreExecute() {
			showLoading();
		};
		
		@Override
		protected AboutAppDTO doInBackground(String... params) {
			// A DTO is created up front so that, if the DAO throws, the catch still has an object
			// to fill with the failure code and the exception text.
			AboutAppDTO result = new AboutAppDTO();
			try {
				result = new UserDAO().aboutApp(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION+"\n"+e.getMessage());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(AboutAppDTO result) {
			try {
				// The checks run in order: null gives the server error, SUCCESS_0 and SHOW_ERROR
				// show the server's message, and SUCCESS_1 fills the fields only when a result is
				// present. A SUCCESS_1 reply with no result falls to the last branch and is
				// reported as an unknown code.
				if(result == null){
					loadingError(getResources().getString(R.string.server_error));
				}else if(result.getSuccess().equals(CONST.SUCCESS_0)){
					loadingError(result.getMsg());
				}else if(result.getSuccess().equals(CONST.SHOW_ERROR)){
					loadingError(result.getMsg());
				}else if(result.getSuccess().equals(CONST.SUCCESS_1) && result.getResult() != null){
					loadingSuccess();
					
					tv_phone.setText(result.getResult().getPhone());
					tv_site.setText(result.getResult().getWebsite());
					tv_email.setText(result.getResult().getEmail());
					tv_address.setText(result.getResult().getAddress());
					
					tv_copy_right.setText(result.getResult().getCopyright());
					
				}else{
					// If getSuccess() returns null, the earlier equals calls throw and the outer
					// catch shows the exception message.
					loadingError(CONST.SUCCESS_UNKNOWN+" : "+result.getSuccess());
				}
				// Marks the finished task as cancelled, which is the state callTask checks before
				// cancelling.
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
				loadingError(CONST.EXCEPTION+"\n"+e.getMessage());
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// Each case reads the current text of the tapped view, so taps before a successful load
		// pass whatever text the layout holds.
		switch (v.getId()) {
		case R.id.tv_phone:
			makeCall(tv_phone.getText().toString().trim());
			break;
		case R.id.tv_email:
			sendEmail(tv_email.getText().toString().trim());
			break;
		case R.id.tv_site:
			showUrl(tv_site.getText().toString().trim());
			break;
		case R.id.tv_address:
			showOnMap(tv_address.getText().toString().trim());
			break;
			

		default:
			break;
		}
	}
	
	public void makeCall(String phone) {
		try {
			// The tel: URI dials the number through ACTION_CALL. A missing handler shows a dialog,
			// and any other exception, such as a SecurityException, is only printed.
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(callIntent);
		} catch (ActivityNotFoundException activityException) {
			utilities.dialogOK(context, context.getResources().getString(R.string.phone_error), false);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}// End of makeCall(String phone) function.


	/** Function show differnt email applications.
	 */
	public void sendEmail(String to) {
		// The address becomes the mailto URI's scheme-specific part, and the chooser lets the user
		// pick among the email apps that accept ACTION_SENDTO.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","" + to, null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		try {
			context.startActivity(Intent.createChooser(emailIntent, "Email:"));
		} catch (ActivityNotFoundException activityException) {
			utilities.dialogOK(context, getResources().getString(R.string.email_client_error), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}// End of sendEmail(String to) function.

	/** Function opens the url in default browser.
	 * 
	 * @param url
	 *            represents source of website.
	 */

	public void showUrl(String url) {
		try {
			// The site text is parsed as it is, so whether a browser accepts it depends on its
			// scheme.
			Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(callIntent);
		} catch (ActivityNotFoundException activityException) {
			utilities.dialogOK(context, context.getResources().getString(R.string.browser_error), false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}// End of showUrl(String url) function.

	/** Function opens location on google maps.
	 * 
	 * @param address
	 *            represents address of location.
	 */

	public void showOnMap(String address) {
		try {
			// The address is appended to the maps query as it is, and setClassName pins the Google
			// Maps activity, so without that app the map error dialog is shown.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q="	+ address)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
			context.startActivity(intent);
		} catch (ActivityNotFoundException activityException) {
			utilities.dialogOK(context, context.getResources().getString(R.string.map_error), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
