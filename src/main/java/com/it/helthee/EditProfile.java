/*
 * Lets the signed-in user change their first name, last name and profile picture, and sends the
 * changes to the server. onViewCreated sets up the host activity's shared header, binds the form
 * and fills the names from the session user. Tapping the picture opens a bottom dialog for camera
 * or gallery. That result goes through onActivityResult into a crop intent, and the cropped bitmap
 * is saved as a PNG whose path goes into profileImage. Save validates the names, builds the
 * userDTO field and runs EditTrainerTask against the trainer or user endpoint. On success the task
 * stores the returned user in the session, refreshes the menu header and pops back.
 */
package com.it.helthee;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class EditProfile extends BaseFragment implements View.OnClickListener
{
	/**
	 * Root view inflated in onCreateView; initView looks up every form widget through it.
	 */
	View view;
	Context context;
	/**
	 * Values collected for the request; profileImage is the local path of the last cropped picture
	 * and stays empty when no picture was chosen.
	 */
	String sFirstName = "", sLastName = "", sSsnumber = "", profileImage = "", licenceImage = "";
	EditText et_first_name, et_last_name;
	ImageView iv_profile_picture,iv_profile_edit;
	/**
	 * Request body built in onClick and read by EditTrainerTask.doInBackground on its worker
	 * thread, so it must be assigned before execute is called.
	 */
	private UserDTO.Result userDTO;
	/**
	 * Only one edit request is kept: a running one is cancelled before a new one starts and again
	 * in onDestroy.
	 */
	private EditTrainerTask editTrainerTask;
	TextView tv_cancel, tv_save ;

	ImageView ivOptionHeader;
	TextView tvTitleHeader;
	TextView tvOptionHeader;
	LinearLayout llMainActivity;

	Utilities utilities;
	AppSession appSession;

	private ResideMenu resideMenu;
	LinearLayout ll_main;

	Bitmap bitmap;

	/**
	 * Set to 1 when the profile picture is tapped; performCrop uses it to pick the square crop,
	 * and the crop result is applied to the picture only when it is 1.
	 */
	private int SELECTED_IMAGE = 0;

	/**
	 * Static, so the value is shared by all instances of this fragment.
	 */
	static String picturePath = "";
	/**
	 * File URI the camera app writes to; it is kept in a field because the CAMERA result branch
	 * reads it rather than the returned intent.
	 */
	private Uri cameraUri = null;
	private InputMethodManager mgr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.edit_profile, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);
		mgr = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Order matters: setView writes into the EditTexts bound by initView and reads appSession,
		// which is created above.
		initHeader();
		initView();
		setView();
	}

	private void initHeader() {
		// Assumes the host is MainActivity; any other host throws ClassCastException here.
		MainActivity parentActivity = (MainActivity) getActivity();
		resideMenu = parentActivity.getResideMenu();
		// Clearing first leaves llMainActivity as the only ignored view, whatever a previous
		// screen registered.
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
		// The tag mirrors the drawable id, since an ImageView cannot report back which resource it
		// shows.
		ivOptionHeader.setTag(R.drawable.ic_action_back);
		tvTitleHeader.setText(getResources().getString(R.string.edit_profile));
		tvOptionHeader.setText("");
	}

	private void initView() {
		iv_profile_picture = (ImageView) view
				.findViewById(R.id.iv_profile_picture);
		iv_profile_picture.setOnClickListener(this);
		iv_profile_edit = (ImageView) view.findViewById(R.id.iv_profile_edit);
		iv_profile_edit.setOnClickListener(this);

		et_first_name = (EditText) view.findViewById(R.id.et_first_name);
		et_last_name = (EditText) view.findViewById(R.id.et_last_name);

		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);

		tv_save = (TextView) view.findViewById(R.id.tv_save);
		tv_save.setOnClickListener(this);
	}

	private void setView() {
		// Requires a stored session user with a non-null result; otherwise this throws.
		et_last_name.setText(appSession.getUser().getResult().getLastName());
		et_first_name.setText(appSession.getUser().getResult().getFirstName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.tv_cancel:
				getActivity().onBackPressed();
				break;
			case R.id.tv_save:

				sFirstName = et_first_name.getText().toString();
				sLastName = et_last_name.getText().toString();
				// Keeps only digits, e.g. "12-34" becomes "1234".
				sSsnumber = sSsnumber.replaceAll("[^0-9]", "");
				if (isValid()) {
					// The keyboard is hidden only when validation passes, so after a failure the
					// user can keep typing.
					mgr.hideSoftInputFromWindow(et_first_name.getWindowToken(), 0);

					if (utilities.isNetworkAvailable()) {
						userDTO = new UserDTO().new Result();
						userDTO.setFirstName(sFirstName);
						userDTO.setLastName(sLastName);
						userDTO.setSsnId(sSsnumber);
						userDTO.setUserImage(profileImage);
						userDTO.setLicenseImage(licenceImage);

						// cancel(true) interrupts the earlier request, so two saves cannot both
						// finish and both pop the screen.
						if (editTrainerTask != null
								&& !editTrainerTask.isCancelled())
							editTrainerTask.cancel(true);
						editTrainerTask = new EditTrainerTask();
						// A missing user type, or any value other than PN_TRAINER, is sent as
						// MEMBER to the edit-user endpoint. The two execute arguments arrive in
						// doInBackground as params[0] (URL) and params[1] (user id).
						if(appSession.getUser().getResult().getUserType() != null && appSession.getUser().getResult().getUserType().equals(CONST.PN_TRAINER)) {
							userDTO.setUserType(CONST.TRAINER);
							editTrainerTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_EDIT_TRAINER, appSession.getUser().getResult().getId());
						}else{
							userDTO.setUserType(CONST.MEMBER);
							editTrainerTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_EDIT_USER, appSession.getUser().getResult().getId());

						}
					}else {
						utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
					}
				}
				break;

			case R.id.iv_profile_picture:
			case R.id.iv_profile_edit:
				// When checkCameraPermissions returns false, the tap does nothing further here.
				if(utilities.checkCameraPermissions()) {
					SELECTED_IMAGE = 1;
					dialogCamera(getActivity(), "Click a camera or choose from gallery");
				}

			break;
			default:
				break;
		}
	}

	/*IsValid Validation*/
	private boolean isValid() {
		// Every check runs, so two empty names produce both messages in one dialog; only the exact
		// empty string fails, and "  " passes.
		boolean isValid = true;
		ArrayList<String> messages = new ArrayList<>();

		if (sFirstName == null || sFirstName.equals("")) {
			messages.add(getResources().getString(R.string.first_name_empty));
			isValid = false;
		}
		if (sLastName == null || sLastName.equals("")) {
			messages.add(getResources().getString(R.string.last_name_empty));
			isValid = false;
		}

		if (!isValid)
			utilities.dialogValidation(context, getResources().getString(R.string.whoops), messages);

		return isValid;
	}

	@Override
	public void changeFragment(Fragment targetFragment, String name) {

		// Replaces the content of R.id.container with a fade and adds the change to the back
		// stack, so Back returns to this screen.
		getActivity()
				.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, targetFragment, name)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.addToBackStack("Notifications").commit();

	}

	@Override
	public void onDestroy() {
		// A cancelled AsyncTask does not call onPostExecute, so a late reply cannot touch this
		// destroyed fragment.
		if (editTrainerTask != null && !editTrainerTask.isCancelled())
			editTrainerTask.cancel(true);

		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	public void dialogCamera(Context context, String header) {
		// Full-width sheet pinned to the bottom of the screen, dismissible by Back or an outside
		// tap.
		final Dialog dialog = new Dialog(context, R.style.MaterialDialogSheet);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.imagedialog);

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		ImageView iv_camera = (ImageView) dialog.findViewById(R.id.iv_camera);
		TextView text = (TextView) dialog.findViewById(R.id.tv_dailog_header);
		text.setText(header);
		ImageView iv_gallery = (ImageView) dialog
				.findViewById(R.id.iv_gallery);
		iv_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Timestamped name such as IMG_<millis>.jpg, so each capture gets its own file.
				final String fileName = "IMG_" + System.currentTimeMillis()
						+ ".jpg";
				cameraUri = null;
				// Stored in the field because onActivityResult reads cameraUri when the CAMERA
				// result arrives.
				cameraUri = Uri.fromFile(getFile(fileName));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, CONST.CAMERA);

			}
		});
		iv_gallery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Picks from external images, shown through a chooser; the result returns with
				// CONST.GALLERY.
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(
						Intent.createChooser(intent, ""), CONST.GALLERY);

			}
		});
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		context = getActivity();
		Log.i("onActivityResult", "onActivityResult carrier " + resultCode);
		// Pictures pass through two results: CAMERA or GALLERY leads to performCrop, whose CROP
		// result lands here with the bitmap in the "data" extra.
		if (requestCode == CONST.CROP && resultCode == Activity.RESULT_OK) {
			try {
				final Bundle extras = data.getExtras();
				bitmap = extras.getParcelable("data");
				if (bitmap != null) {

					final String fileName = "SIG_" + System.currentTimeMillis()
							+ ".png";

					final File f = getFile(fileName);
					final FileOutputStream os = new FileOutputStream(f);
					// PNG is lossless, so the quality value 100 has no effect.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
					os.close();
					// Only a profile-picture selection updates the image view and the path that
					// Save sends.
					if (SELECTED_IMAGE == 1) {

						Picasso.with(getActivity()).load(f).into(iv_profile_picture);
						profileImage = f.getPath();

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context,
						getString(R.string.crop_action_error),
						Toast.LENGTH_LONG).show();
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {

		} else if (requestCode == CONST.GALLERY) {
			try {
				Uri uriImage = null;
				// A null result intent throws here; the catch below reports it as a gallery error.
				uriImage = data.getData();
				if (null != uriImage) {
					picturePath = getAbsolutePath(uriImage);
					// Falls back to the URI's own path when the lookup gives null or empty.
					if (null == picturePath || picturePath.equals(""))
						picturePath = uriImage.getPath();

					final Cursor cursor = context.getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { BaseColumns._ID },
							MediaStore.Images.Media.DATA + "=? ",
							new String[] { picturePath }, null);
					if (null != cursor && cursor.moveToFirst()) {
						final int id = cursor.getInt(cursor
								.getColumnIndex(BaseColumns._ID));
						uriImage = Uri
								.parse("content://media/external/images/media/"
										+ id);
					}
					// The cursor is closed whether or not a row matched.
					if (null != cursor)
						cursor.close();
					performCrop(uriImage);
				} else {
					Toast.makeText(context,
							getString(R.string.gallery_pick_error),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context,
						getString(R.string.gallery_pick_error),
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == CONST.CAMERA) {
			try {
				// Null when no capture was started from this fragment, which is reported as a
				// capture error.
				if (null != cameraUri) {
					picturePath = null;

					picturePath = getAbsolutePath(cameraUri);
					if (null == picturePath || picturePath.equals(""))
						picturePath = cameraUri.getPath();

					final Cursor cursor = context.getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { BaseColumns._ID },
							MediaStore.Images.Media.DATA + "=? ",
							new String[] { picturePath }, null);
					// Same path-to-content-URI lookup as the gallery branch, replacing cameraUri
					// when a row matches.
					if (null != cursor && cursor.moveToFirst()) {
						final int id = cursor.getInt(cursor
								.getColumnIndex(BaseColumns._ID));
						cameraUri = Uri
								.parse("content://media/external/images/media/"
										+ id);
					}
					if (null != cursor)
						cursor.close();

					performCrop(cameraUri);
				} else {
					Toast.makeText(context,
							getString(R.string.camera_capture_error),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();

				Toast.makeText(context,
						getString(R.string.camera_capture_error),
						Toast.LENGTH_LONG).show();

			}
		}
	}

	/**
	 * this method do crop operation of image
	 * 
	 * @param picUri
	 *            defines image uri
	 */
	private void performCrop(Uri picUri) {
		try {
			// No app may handle this crop action; startActivityForResult then throws and the catch
			// shows a toast.
			final Intent cropIntent = new Intent("com.android.camera.action.CROP");
			// indicate image type and Uri
			cropIntent.setDataAndType(picUri, "image/*");
			// set crop properties
			cropIntent.putExtra("crop", "true");
			// A value of 1 asks for a 256x256 square; otherwise the crop is 420x256 with aspect
			// 1.64:1 (420/256 ≈ 1.64).
			if (SELECTED_IMAGE == 1) {
				// indicate aspect of desired crop
				// dpi is not considered in computing outputX and outputY
				cropIntent.putExtra("outputX", 256);
				cropIntent.putExtra("outputY", 256);
				cropIntent.putExtra("aspectX", 1);
				cropIntent.putExtra("aspectY", 1);
			} else {
				// dpi is not considered in computing outputX and outputY
				cropIntent.putExtra("outputX", 420);
				cropIntent.putExtra("outputY", 256);
				cropIntent.putExtra("aspectX", 1.64);
				cropIntent.putExtra("aspectY", 1);
			}
			cropIntent.putExtra("scale", true);
			// Makes the crop app return the bitmap in the "data" extra, which the CROP branch
			// reads.
			cropIntent.putExtra("return-data", true);

			startActivityForResult(cropIntent, CONST.CROP);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(),
					getString(R.string.crop_action_support), Toast.LENGTH_SHORT)
					.show();

		}
	}

	/**
	 * Serves both trainer and member edits; the endpoint URL and user id come in as params, and
	 * the body comes from the userDTO field.
	 */
	class EditTrainerTask extends AsyncTask<String, Void, UserDTO> {
		 ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			 // Modal spinner with a transparent background; Back can cancel it, but an outside tap
			 // cannot.
			 mProgressDialog = ProgressDialog.show(context, null, null);
			 mProgressDialog.setContentView(R.layout.progress_loader);
			 mProgressDialog.setCancelable(true);
			 mProgressDialog.setCanceledOnTouchOutside(false);
			 mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}

		@Override
		protected UserDTO doInBackground(String... params) {
			// Preset result so any exception turns into a SUCCESS_0 reply carrying the message,
			// not null.
			UserDTO result = new UserDTO();
			try {

				result = new UserDAO().editProfileTrainer(params[0], params[1], userDTO);
			} catch (Exception e) {
				e.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(final UserDTO result) {
			try {
				 if(mProgressDialog != null && mProgressDialog.isShowing())
					 mProgressDialog.dismiss();

				// Null shows a server error; SUCCESS_0 shows the server message; SUCCESS_1 saves
				// the user, refreshes the menu header and pops back; any other code is shown as
				// unknown.
				if (result == null) {
					utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
				} else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
					utilities.dialogOK(context, result.getMsg(), false);
				} else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
					appSession.setUser(result);
					utilities.dialogOK(context, result.getMsg(), false);
					MainActivity parentActivity = (MainActivity) getActivity();
					parentActivity.refreshMenuHeader();
					getActivity().onBackPressed();
				} else {
					utilities.dialogOK(context, (CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess()), false);
				}

				cancel(true);
			} catch (Exception e) {
				// Any exception while handling the reply, such as one from a detached fragment, is
				// only logged.
				e.printStackTrace();
			}
		}
	}
}
