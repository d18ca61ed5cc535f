/*
 * Shows a note editor for the current user, prefilled from the fragment arguments, and saves the
 * edited text to the server as the user's medical history. Arguments are read in onCreate into
 * type and message, and setValues later uses them to fill the editor and pick the titles. Save and
 * retry trim the text and start UpdateMedicalTask, which posts it with the user id. On success the
 * task copies the returned medical history into the session user, hands the type and text to the
 * target fragment, and closes the screen. Failures show an error panel.
 */
package com.it.helthee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.AppointmentDTO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.TaskForBaseURL;
import com.it.helthee.util.Utilities;

public class HealthMedical extends BaseFragment implements View.OnClickListener {

	private ResideMenu resideMenu;
	private LinearLayout llMain, llMainActivity,llMessage;
	ImageView ivClose,ivOptionHeader;
	TextView tvSave;
	TextView tvTitleHeader,tvOptionHeader;
	TextView  tvTitle,tvSubTitle,tvMessage,tv_note;
	EditText etMessage;
	AppSession appSession;
	Utilities utilities;
	InputMethodManager mgr;
	Context context;
	ProgressBar pbLoading;
	Button btnRetry;
	TaskForBaseURL taskForBaseURL;
	Bundle bundle;
	String type = "";
	AppointmentDTO appointmentDTO;
	/**
	 * Holds the prefilled text from the arguments until a save replaces it with the trimmed editor
	 * text; the same value is returned to the target fragment.
	 */
	String message = "";
	
	/**
	 * Keeps the last upload started, so a new save can cancel one that is still running.
	 */
	UpdateMedicalTask updateMedicalTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read before any view exists; if a key is absent, type stays "" and message
		// stays "".
		bundle  = this.getArguments();
		if(bundle != null){
			if(bundle.containsKey(CONST.PN_TYPE))
				type = bundle.getString(CONST.PN_TYPE);
			
			
			if(bundle.containsKey(CONST.PN_MEDICAL_HISTORY))
				message  =bundle.getString(CONST.PN_MEDICAL_HISTORY);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.health_medical_note, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);
		appointmentDTO = new AppointmentDTO();
		// Used to hide the soft keyboard before an upload and before closing.
		mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Order matters: initLayout binds the views that setValues then fills.
		initHeader();
		initLayout(view);
		setValues();
		llMain.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_from_below_to_top));
	}

	private void initHeader() {
		// The cast requires the host to be MainActivity, or a ClassCastException is thrown.
		MainActivity parentActivity = (MainActivity) getActivity();
		resideMenu = parentActivity.getResideMenu();
		// Clears the reside menu's ignored views and then registers the activity's main container
		// as the only one.
		resideMenu.clearIgnoredViewList();
		llMainActivity = (LinearLayout) parentActivity
				.findViewById(R.id.ll_main_activity);
		// Add ignored view
		resideMenu.addIgnoredView(llMainActivity);
		
		ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
		tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
		tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);

		tvOptionHeader.setVisibility(TextView.INVISIBLE);
		ivOptionHeader.setImageResource(R.drawable.ic_action_back);
		// The tag stores the same drawable id as the image, so the icon now shown can be read back
		// from the view.
		ivOptionHeader.setTag(R.drawable.ic_action_back);
		tvTitleHeader.setText(getResources().getString(R.string.book_an_appointment));
		tvOptionHeader.setText("");
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	private void initLayout(View view) {
		llMain = (LinearLayout) view.findViewById(R.id.ll_main);
		ivClose = (ImageView) view.findViewById(R.id.iv_close);
		ivClose.setOnClickListener(this);
		
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvSubTitle = (TextView) view.findViewById(R.id.tv_sub_title); 
		
		etMessage = (EditText) view.findViewById(R.id.et_message);
	    tvSave = (TextView) view.findViewById(R.id.tv_save);
	    tvSave.setOnClickListener(this);
	    
	    llMessage = (LinearLayout) view.findViewById(R.id.ll_message);
        pbLoading = (ProgressBar)view.findViewById(R.id.pb_loading); 
        tvMessage = (TextView) view.findViewById(R.id.tv_message);
		// Lets long error text scroll inside the message area.
		tvMessage.setMovementMethod(new ScrollingMovementMethod()); 
		btnRetry = (Button) view.findViewById(R.id.btn_retry);
		btnRetry.setOnClickListener(this);
		
		// Starts with no error text or retry button; showLoading and loadingError toggle them
		// afterwards.
		tvMessage.setVisibility(TextView.GONE);
		btnRetry.setVisibility(Button.GONE);
	}

	void setValues(){
		
		 // message is null only when the argument itself held null.
		 if(message != null)
			etMessage.setText(message);
		 
		// Type "2" shows goal prompts and type "1" shows health-direction prompts, with the hint
		// and example joined by a newline; any other type keeps the titles from the layout.
		if(type.equals("2")) {
			tvTitle.setText(getResources().getString(R.string.tell_as_your_goals_for_this_session));
			tvSubTitle.setText(getResources().getString(R.string.goal_hint));
		} else if(type.equals("1")) {
			tvTitle.setText(getResources().getString(R.string.health_direction_notes));
			tvSubTitle.setText(getResources().getString(R.string.health_direction_notes_hint) + "\n" + getResources().getString(R.string.health_direction_notes_eg));
			
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry falls through to save, so a retry resends whatever the editor holds at that
		// moment.
		case R.id.btn_retry:
		case R.id.tv_save:
			
			message = etMessage.getText().toString().trim();
			mgr.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
			
			// With no base URLs in the session, this starts fetching them, tells the user to check
			// the connection and drops this save; the user must tap again.
			if(appSession.getUrls() == null){
				taskForBaseURL = new TaskForBaseURL(getActivity());
				taskForBaseURL.execute();
				utilities.dialogOK(context, getResources().getString(R.string.check_connection), false);
				return;
			}
			
			if(utilities.isNetworkAvailable()) {
				// onPostExecute marks a finished task cancelled, so only a task still running is
				// cancelled here.
				if(updateMedicalTask!= null && !updateMedicalTask.isCancelled())
					updateMedicalTask.cancel(true);
				
				updateMedicalTask = new UpdateMedicalTask();
				// Parameter order is URL (base URL plus method), user id, text, matching
				// params[0..2] in doInBackground.
				updateMedicalTask.execute(appSession.getUrls().getResult()
						.getBaseurl()+CONST.METHOD_MEDICAL_HISTORY, appSession.getUser().getResult().getId(), message);
				
				
			} else {
				loadingError(getResources().getString(R.string.network_error));
			}
			
			
			
			break;

		case R.id.iv_close:
			mgr.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
			// Closing goes through the activity's back handling and uploads nothing.
			getActivity().onBackPressed();
			break;

		default:
			break;
		}
	}
	
	private void loadingError(String msg){
		tvMessage.setText(msg);
		llMessage.setVisibility(View.VISIBLE);
		btnRetry.setVisibility(Button.VISIBLE);
		pbLoading.setVisibility(View.GONE);
		tvMessage.setVisibility(View.VISIBLE);
	}
	
	private void showLoading(){
		llMessage.setVisibility(View.VISIBLE);
		btnRetry.setVisibility(Button.GONE);
		pbLoading.setVisibility(View.VISIBLE);
		tvMessage.setVisibility(View.GONE);
	}
	
	private void loadingSuccess(){
		llMessage.setVisibility(View.GONE);
	}
	
	
	private class UpdateMedicalTask extends AsyncTask<String, Void, UserDTO>{
		ProgressDialog mProgressDialog;
		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected UserDTO doInBackground(String... params) {
			// Created up front so the catch block has an object to mark as failed ("0" plus the
			// exception message); a null from the DAO passes through to onPostExecute.
			UserDTO result = new UserDTO();
			try {
				result = new UserDAO().updateMedicalHistory(params[0], params[1], params[2]);

			} catch (Exception e) {
				e.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserDTO result) {

			try {
				// Outcomes: null gives a server error with retry; "0" shows the message with retry
				// hidden; "2" shows it with retry; "1" with a result succeeds; anything else,
				// including "1" with no result, reports the unknown code.
				if (result == null)
					loadingError(getResources().getString(R.string.server_error));
				else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
					loadingError(result.getMsg());
					btnRetry.setVisibility(Button.GONE);
				} else if (result.getSuccess().equals(CONST.SUCCESS_2)) {
					loadingError(result.getMsg());
				} else if (result.getSuccess().equals(CONST.SUCCESS_1) && result.getResult() != null) {
					loadingSuccess();
					// Only the medical history is merged into the stored user; its other fields
					// are kept and the user is saved back to the session.
					UserDTO userDTO = appSession.getUser();
					if(userDTO == null)
						userDTO = new UserDTO();
						
					userDTO.getResult().setMedicalHistory(result.getResult().getMedicalHistory());
					appSession.setUser(userDTO);
					Log.i(getClass().getName(), "====Medical History New==="+ result.getMedicalHistory());
					Log.i(getClass().getName(), "====Medical History==="+ appSession.getUser().getResult().getMedicalHistory());
					// bundle is the arguments object when one was given, so the result extras also
					// carry the original arguments next to type and message.
					if(bundle == null) 
						bundle = new Bundle();
					
					bundle.putString(CONST.PN_TYPE, type);
					bundle.putString(CONST.PN_MESSAGE, message);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					// The result reaches the target fragment only if one was set with a nonzero
					// request code; the screen closes either way.
					if (getTargetFragment() != null
							&& getTargetRequestCode() != 0) {
						getTargetFragment().onActivityResult(
								getTargetRequestCode(), Activity.RESULT_OK,
								intent);
					}
					getActivity().onBackPressed();
				} else {
					loadingError(CONST.SUCCESS_UNKNOWN + " : "
							+ result.getSuccess());
				}

				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * An empty message with type "1" fails silently, and with type "3" fails after a dialog; any
	 * other type shows a dialog but still returns true, as does any non-empty message.
	 */
	private boolean isValid() {
		if(TextUtils.isEmpty(message)){ 
			if(type.equals("1"))
				return false;
			else if(type.equals("3"))  {
				utilities.dialogOK(getActivity(), getResources().getString(R.string.parking_direction_notes_empty), false);
				return false;
			} else {
				utilities.dialogOK(getActivity(), "INVALID TYPE : " + type, false);
			}
		}
		
		return true;
	}

}
