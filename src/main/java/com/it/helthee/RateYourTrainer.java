/*
 * Lets a member rate the trainer at the head of the session user's pending-feedback list, then
 * submits the rating and comment in the background. onViewCreated loads the user from AppSession,
 * and setValue copies the first pending entry's appointment, trainer, name and image into fields.
 * onClick checks the input and starts AddReviewTask, which reads those same fields on its worker
 * thread. On success the task removes the head entry and saves the user back, then either opens a
 * fresh RateYourTrainer for the next entry or returns to MainActivity, depending on the list size
 * captured when the view was created.
 */
package com.it.helthee;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.it.helthee.dao.TrainerDAO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;
import com.it.helthee.view.ImageViewCircular;
import com.squareup.picasso.Picasso;

public class RateYourTrainer extends BaseFragment implements View.OnClickListener {

	ImageViewCircular iv_user;
	TextView tv_name;
	LinearLayout ll_button, ll_layout ;
	AddReviewTask addReviewTask;
	Dialog dialogOk;
	Context context;
	View view;
	EditText et_rating;
	RatingBar rb_efficiency;
	/**
	 * These strings are read by AddReviewTask on its background thread, so onClick must set them
	 * before execute; strRating comes from the bar's float, e.g. 3.5 becomes "3.5".
	 */
	String strRating = "", strComment = "", strAppointmentId = "", strTrainerId="";
	String strName = "";
	String strImage = "";
	AppSession appSession;
	Utilities utilities;
	/**
	 * Count of pending feedback entries when the view was created; on success a value above 1
	 * means an entry remains after the head is removed.
	 */
	int listSize = 0;
	boolean isRepeat = false;
	UserDTO userDTO = new UserDTO();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.rate_your_trainer, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		context = getActivity();

		initView();

		strName = "";
		strImage = "";
		isRepeat = false;

		appSession = new AppSession(context);
		userDTO = appSession.getUser();
		
		Log.i(getClass().getName(), "==========================>>"
				+userDTO.getFeedbackRemaining().size());
		// setValue reads index 0, so the pending list must be non-empty here, or get(0) throws
		// IndexOutOfBoundsException.
		listSize = userDTO.getFeedbackRemaining().size();
		
		utilities = Utilities.getInstance(context);

		setValue();

		SplashWelcome.skipStateArgument = 1;

	}

	void initView() {

		tv_name = (TextView) view.findViewById(R.id.tv_name);
		ll_button = (LinearLayout) view.findViewById(R.id.ll_button);
		ll_layout = (LinearLayout) view.findViewById(R.id.ll_layout);
		ll_button.setOnClickListener(this);
		rb_efficiency = (RatingBar) view.findViewById(R.id.rb_efficiency);
		iv_user = (ImageViewCircular) view.findViewById(R.id.iv_user);
		et_rating = (EditText) view.findViewById(R.id.et_rating);

	}

	/** Shows the first trainer still waiting for feedback */
	private void setValue() {
		strAppointmentId = userDTO.getFeedbackRemaining().get(0).getAppointmentId();
		strTrainerId = userDTO.getFeedbackRemaining().get(0).getTrainerId();
		strName = userDTO.getFeedbackRemaining().get(0).getTrainerName();
		strImage = userDTO.getFeedbackRemaining().get(0).getTrainerImage();
		tv_name.setText(strName);
		
		Log.i(getClass().getName(), "------------------------->>"
				+ appSession.getUrls().getResult().getUserImage() + strImage);

		// The image URL is the session's user-image base plus the stored image name; the default
		// user icon shows while loading and on failure.
		Picasso.with(getActivity())
				.load(appSession.getUrls().getResult().getUserImage()
						+ strImage).resize(100, 100).centerCrop()
				.error(R.drawable.icon_user).placeholder(R.drawable.icon_user)
				.into(iv_user);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_button:

			String comment = et_rating.getText().toString();
			Float rating = rb_efficiency.getRating();
			// Both a non-empty comment and a nonzero rating are required; otherwise a message
			// dialog appears and no request starts.
			if ((comment == null || comment.equals(""))
					|| rating == 0) {
				dialogOkMessage(context, context.getString(R.string.review_message), false, false);
			} else {
				strComment = comment.toString();
				strRating = "" + rating ;

				// Cancels any earlier submission that is still pending, so only one task handles
				// results and owns mProgressDialog.
				if (addReviewTask != null
						&& !addReviewTask.isCancelled())
					addReviewTask.cancel(true);
				addReviewTask = new AddReviewTask();
				// params[0] is the review endpoint URL and params[1] the logged-in user's id; the
				// review content travels through the fields set above.
				addReviewTask.execute(appSession.getUrls().getResult()
						.getBaseurl()
						+ CONST.METHOD_ADD_REVIEW_MEMBER,
						appSession.getUser().getResult().getId());
			}
			break;

		default:
			break;
		}

	}
	
	/**
	 * Shows a one-button message dialog that tv_yes dismisses; outside touches never close it, and
	 * isFinish true also blocks closing with Back.
	 */
	public void dialogOkMessage(Context context, String message,
			boolean open, boolean isFinish) {

		final Dialog dialog = new Dialog(context);

		final Window window = dialog.getWindow();

		if (isFinish)
			dialog.setCancelable(false);

		dialog.setCanceledOnTouchOutside(false);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_ok_message);

		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);

		// define the layout for dialog box size
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		// set transparent background
		window.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));

		TextView tv_message = (TextView) window
				.findViewById(R.id.tv_message);
		tv_message.setText(message);

		TextView tv_yes = (TextView) window
				.findViewById(R.id.tv_yes);

		tv_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});

		dialog.show();

	}

	@Override
	public void onDestroy() {
		// Cancels the submission and dismisses its loader, so the progress dialog does not outlive
		// the fragment.
		if (addReviewTask != null) {
			addReviewTask.cancel(true);
			if (addReviewTask.mProgressDialog != null
					&& addReviewTask.mProgressDialog.isShowing())
				addReviewTask.mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	/** Submits the review for the current trainer */
	class AddReviewTask extends AsyncTask<String, Void, UserDTO> {

		/**
		 * Loader shown while the request runs; onDestroy also reads it to dismiss it.
		 */
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			// Null title and message, with the content swapped for the custom loader layout; Back
			// can cancel it but an outside touch cannot.
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
		}

		@Override
		protected UserDTO doInBackground(String... params) {

			// On an exception this DTO is returned marked SUCCESS_0 with the exception text, so
			// onPostExecute shows a message instead of receiving null.
			UserDTO userDTO = new UserDTO();

			try {
				TrainerDAO trainerDAO = new TrainerDAO();
				userDTO = trainerDAO.addReviewMember(params[0], params[1],
						strComment, strRating, strAppointmentId, strTrainerId);

			} catch (Exception e) {
				e.printStackTrace();

				userDTO.setSuccess(CONST.SUCCESS_0);
				userDTO.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
			}
			return userDTO;

		}

		@Override
		protected void onPostExecute(UserDTO result) {

			try {

				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();

				// Null shows a server-error dialog, SUCCESS_0 and SUCCESS_2 show the server
				// message, SUCCESS_1 advances, and any other code shows it as unknown; each dialog
				// case first dismisses the previous dialogOk so only one is visible.
				if (result == null) {

					if (dialogOk != null && dialogOk.isShowing())
						dialogOk.dismiss();

					dialogOk = new DialogOkClass(context, getResources()
							.getString(R.string.server_error), false);
					dialogOk.show();

				} else if (result.getSuccess().equals(CONST.SUCCESS_0)) {

					if (dialogOk != null && dialogOk.isShowing())
						dialogOk.dismiss();

					dialogOk = new DialogOkClass(context, result.getMsg(),
							false);
					dialogOk.show();

				} else if (result.getSuccess().equals(CONST.SUCCESS_2)) {

					if (dialogOk != null && dialogOk.isShowing())
						dialogOk.dismiss();

					dialogOk = new DialogOkClass(context, result.getMsg(),
							false);
					dialogOk.show();

				} else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
					
					// Example: listSize 2 sets isRepeat, and removing the head leaves one entry
					// for a new fragment; listSize 1 leads back to MainActivity.
					if(listSize>1)
						isRepeat = true;
					
					// userDTO is the field loaded from the session, so setUser persists the
					// removal and the next fragment's setValue reads the new head.
					userDTO.getFeedbackRemaining().remove(0);
					appSession.setUser(userDTO);
					
					Log.i(getClass().getName(),
							"=========================onPostExecute=>>"
							+ userDTO.getFeedbackRemaining()
									.size());

					hideKeyboard();

					if(isRepeat) {
						replaceFragmentWithoutBack(new RateYourTrainer(), "RateYourTrainer");
					} else {
						// REORDER_TO_FRONT brings an existing MainActivity in the task forward
						// rather than stacking a new one, and this activity then finishes.
						startActivity(new Intent(getActivity(),
								MainActivity.class).setFlags(
										Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
						getActivity().finish();
					}
				
				} else {

					if (dialogOk != null && dialogOk.isShowing())
						dialogOk.dismiss();

					dialogOk = new DialogOkClass(context,
							CONST.SUCCESS_UNKNOWN + " : "
									+ result.getSuccess(), false);
					dialogOk.show();

				}

				cancel(true);
			} catch (Exception e) {
				// Exceptions while handling the result, such as a null success code, are only
				// printed, leaving the screen as it is.
				e.printStackTrace();
			}
		}

	}

}
