/*
 * Completes a sign-up that starts from Facebook data. onCreate turns a user JSON string into
 * userDTO, and onViewCreated relies on it to prefill the form and to load the profile picture,
 * either from a cached file named after the social id or by downloading it first. The user can
 * replace the picture through the camera or the gallery; each image is cropped and saved as a PNG
 * whose path goes into profileImage. On sign-up the fields are validated and copied into userDTO,
 * which RegistrationTask posts to the server, and a success result is stored in AppSession before
 * moving to Verification.
 */
package com.it.helthee;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.TaskForBaseURL;
import com.it.helthee.util.Utilities;
import com.it.helthee.view.FloatLabelLayoutCenter;
import com.it.helthee.view.RateTextCircularProgressBar;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * addFragment and isNetworkAvailable are called unqualified here, so they are inherited through
 * BaseFragment.
 */
public class SignUpFacebook extends BaseFragment implements OnClickListener {

	/* For Task/Fragment/View/Activity */
	View view;
	Context context;
	/* Views */
	FloatLabelLayoutCenter fllEmail, fllFirstName, fllLastName;
	EditText etEmail, etPhone, etFirstName, etLastName,
			etPhoneCountryCode;
	TextView tvSignUp;
	RateTextCircularProgressBar cpbLoading;
	ImageView ivHeaderBack, ivProfilePicture, ivProfileEdit;
	/* Images */
	Bitmap bitmap;
	/**
	 * Static, so every instance shares it; onActivityResult overwrites it with the path of the
	 * last camera or gallery image.
	 */
	static String picturePath = "";
	/**
	 * Facebook picture URL built in onViewCreated and read by TaskForDownloadImage.
	 */
	String socialImage = "";
	/* For Application */
	private UserDTO userDTO;
	AppSession appSession;
	Utilities utilities;
	/* For Input Field */
	private InputMethodManager mgr;
	/**
	 * profileImage is the local path of the picture sent at sign-up: the cached or downloaded
	 * Facebook image, or the latest cropped image. licenceImage and ssn are never set in this
	 * class, so their empty values are sent as they stand.
	 */
	String email = "", phoneCountryCode = "", phone = "",
			firstName = "", lastName = "", profileImage = "", licenceImage = "";
	String ssn = "";
	/* For Task Class */
	private RegistrationTask registrationTask;
	TaskForBaseURL taskForBaseURL;
	TaskForDownloadImage taskForDownloadImage;
	/* To Set Image */
	private Uri cameraUri = null;
	/**
	 * A value of 1 selects the square profile crop and lets a crop result update ivProfilePicture;
	 * onClick sets it before opening the picker.
	 */
	private int SELECTED_IMAGE = 0;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Runs as soon as a context exists, before any view of this fragment is built.
		FacebookSdk.sdkInitialize(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = null;
		bundle = getArguments();
		// Saved state, when it holds the user JSON, takes priority over the original arguments.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(CONST.PN_JSON_DATA)) {
			bundle = savedInstanceState;
		}
		if (bundle != null && bundle.containsKey(CONST.PN_JSON_DATA)) {
			String data = bundle.getString(CONST.PN_JSON_DATA);
			Type type = new TypeToken<UserDTO>() {
			}.getType();
			// Gson gives null for empty JSON, so a blank UserDTO with a Result is built instead.
			// Later code calls getResult() without a null check.
			userDTO = new Gson().fromJson(data, type);
			if (userDTO == null) {
				userDTO = new UserDTO();
				// Result is an inner class of UserDTO, so it must be created through an existing
				// UserDTO.
				userDTO.setResult(userDTO.new Result());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sign_up_facebook, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		initView();
		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);
		mgr = (InputMethodManager) context
				.getSystemService(Service.INPUT_METHOD_SERVICE);
		// For members, the keyboard action on the last-name field becomes Done rather than the
		// layout's default.
		if (userDTO.getResult().getUserType().equals(CONST.PN_MEMBER)) {
			etLastName.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		// setValue uses utilities, so it must run after the assignments above.
		setValue();
		// filePath() is empty when there is no social id, and then no picture is loaded. A cached
		// file is shown straight away; otherwise the image is downloaded, but only when the
		// network is up.
		if (!TextUtils.isEmpty(filePath())) {
			if (new File(filePath()).exists()) {
				profileImage = filePath();
				Picasso.with(getActivity()).load(new File(profileImage))
						.placeholder(R.drawable.icon_user)
						.into(ivProfilePicture);
			} else {
				// The placeholder name inside the URL template is replaced by the social id,
				// giving the address of that user's Facebook picture.
				socialImage = CONST.FACEBOOK_PICTURE_PATH.replace(
						CONST.FACEBOOK_PICTURE_NAME, userDTO.getResult()
								.getSocialId());
				if (isNetworkAvailable()) {
					taskForDownloadImage = new TaskForDownloadImage();
					taskForDownloadImage.execute();
				}
			}
		}
	}

	/**
	 * Fills each field the Facebook data already provides and hides its float-label wrapper, so
	 * only the missing fields stay visible. The country code keeps only its digits: "+91" becomes
	 * "91".
	 */
	private void setValue() {
		if (!TextUtils.isEmpty(userDTO.getResult().getEmail())) {
			etEmail.setText(userDTO.getResult().getEmail());
			fllEmail.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(userDTO.getResult().getFirstName())) {
			etFirstName.setText(userDTO.getResult().getFirstName());
			fllFirstName.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(userDTO.getResult().getLastName())) {
			etLastName.setText(userDTO.getResult().getLastName());
			fllLastName.setVisibility(View.GONE);
		}
		phoneCountryCode = utilities.getCountryPhoneCode();
		if (phoneCountryCode != null) {
			phoneCountryCode = phoneCountryCode.replaceAll("[^0-9]", "");
			etPhoneCountryCode.setText(phoneCountryCode);
		}
	}

	/**
	 * Needs view from onCreateView. The progress bar stays hidden until a download reports
	 * progress.
	 */
	void initView() {
		cpbLoading = (RateTextCircularProgressBar) view
				.findViewById(R.id.cpb_loading);
		cpbLoading.setVisibility(View.GONE);
		/* Views Finding For Parent */
		fllEmail = (FloatLabelLayoutCenter) view.findViewById(R.id.fll_email);
		fllFirstName = (FloatLabelLayoutCenter) view
				.findViewById(R.id.fll_first_name);
		fllLastName = (FloatLabelLayoutCenter) view
				.findViewById(R.id.fll_last_name);
		/* EditText */
		etEmail = (EditText) view.findViewById(R.id.et_email);
		etPhone = (EditText) view.findViewById(R.id.et_phone);
		etPhoneCountryCode = (EditText) view.findViewById(R.id.et_country_code);
		etFirstName = (EditText) view.findViewById(R.id.et_first_name);
		etLastName = (EditText) view.findViewById(R.id.et_last_name);
		/* TextView */
		tvSignUp = (TextView) view.findViewById(R.id.tv_sign_up);
		tvSignUp.setOnClickListener(this);
		ivHeaderBack = (ImageView) view.findViewById(R.id.iv_header_back);
		ivHeaderBack.setOnClickListener(this);
		ivProfilePicture = (ImageView) view
				.findViewById(R.id.iv_profile_picture);
		ivProfileEdit = (ImageView) view.findViewById(R.id.iv_profile_edit);
		ivProfilePicture.setOnClickListener(this);
		ivProfileEdit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_back:
			getActivity().onBackPressed();
			break;
		case R.id.iv_profile_picture:
		case R.id.iv_profile_edit:
			SELECTED_IMAGE = 1;
			dailogCamera(getActivity(), "Click a camera or choose from gallery");
			break;
		case R.id.tv_sign_up:
			// These fields are read by isValid and then copied into userDTO, so they must be
			// refreshed on every click.
			email = etEmail.getText().toString().trim();
			phone = etPhone.getText().toString().trim();
			phoneCountryCode = etPhoneCountryCode.getText().toString().trim();
			firstName = etFirstName.getText().toString().trim();
			lastName = etLastName.getText().toString().trim();
			if (isValid()) {
				mgr.hideSoftInputFromWindow(etFirstName.getWindowToken(), 0);
				if (!utilities.isNetworkAvailable()) {
					utilities.dialogOK(context, getResources().getString(
							R.string.network_error), false);
				} else {
					// When the base URLs are not loaded yet, this click only starts fetching them
					// and asks the user to try again; no registration is sent.
					if (appSession.getUrls() == null) {
						taskForBaseURL = new TaskForBaseURL(getActivity());
						taskForBaseURL.execute();
						utilities.dialogOK(context, getResources().getString(
								R.string.check_connection), false);
					} else {
						// RegistrationTask sends userDTO itself, so the form values must be copied
						// in before it starts.
						userDTO.getResult().setFirstName(firstName);
						userDTO.getResult().setEmail(email);
						userDTO.getResult().setLastName(lastName);
						userDTO.getResult().setSsnId(ssn);
						userDTO.getResult().setUserImage(profileImage);
						userDTO.getResult().setLicenseImage(licenceImage);
						userDTO.getResult().setCountryCode(phoneCountryCode);
						userDTO.getResult().setPhoneNumber(phone);
						// A previous request still running is cancelled, so its onPostExecute does
						// not also run.
						if (registrationTask != null
								&& !registrationTask.isCancelled()) {
							registrationTask.cancel(true);
						}
						if (userDTO.getResult().getUserType()
								.equals(CONST.PN_MEMBER)) {
							registrationTask = new SignUpFacebook.RegistrationTask();
							registrationTask.execute(appSession.getUrls()
									.getResult().getBaseurl()
									+ CONST.METHOD_USER_REGISTRATION);
						} else {
							registrationTask = new SignUpFacebook.RegistrationTask();
							registrationTask.execute(appSession.getUrls()
									.getResult().getBaseurl()
									+ CONST.METHOD_USER_REGISTRATION);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/* Validation */
	private boolean isValid() {
		// The checks run in a fixed order and stop at the first failure, so messages holds at most
		// one entry. For example, an empty email reports only email_empty, and the phone is not
		// checked.
		boolean isValid = true;
		ArrayList<String> messages = new ArrayList<String>();
		if (email == null || email.equals("")) {
			messages.add(getResources().getString(R.string.email_empty));
			isValid = false;
		} else if (!utilities.checkEmail(email)) {
			messages.add(getResources().getString(R.string.email_invalid));
			isValid = false;
		} else if (phoneCountryCode == null || phoneCountryCode.equals("")) {
			messages.add(getResources().getString(
					R.string.phone_country_code_empty));
			isValid = false;
		} else if (phone == null || phone.equals("")) {
			messages.add(getResources().getString(R.string.mobile_number_empty));
			isValid = false;
		} else if (!utilities.checkMobile(phone)) {
			messages.add(getResources()
					.getString(R.string.mobile_number_invalid));
			isValid = false;
		} else if (firstName == null || firstName.equals("")) {
			messages.add(getResources().getString(R.string.first_name_empty));
			isValid = false;
		} else if (lastName == null || lastName.equals("")) {
			messages.add(getResources().getString(R.string.last_name_empty));
			isValid = false;
		}
		if (!isValid) {
			utilities.dialogValidation(context, getResources().getString(
					R.string.whoops), messages);
		}
		return isValid;
	}

	/**
	 * Registers the user with the server.
	 */
	class RegistrationTask extends AsyncTask<String, Void, UserDTO> {

		/**
		 * Shown in onPreExecute and dismissed in onPostExecute on the UI thread.
		 */
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			// The back key can close the dialog, but that does not cancel the request.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected UserDTO doInBackground(String... params) {
			// An exception becomes a failure result with SUCCESS_0 and the exception message, so
			// onPostExecute reports it like a server refusal.
			UserDTO result = new UserDTO();
			try {
				result = new UserDAO().userRegistration(params[0], userDTO);
			} catch (Exception e1) {
				e1.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION + "\n" + e1.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (result == null) {
					utilities.dialogOK(context, getResources().getString(
							R.string.server_error), false);
				} else {
					// SUCCESS_0 shows the server message. SUCCESS_1 stores the user, marks the
					// session logged in and opens Verification. Any other code is shown as unknown
					// together with its value.
					if (result.getSuccess().equals(CONST.SUCCESS_0)) {
						utilities.dialogOK(context, result.getMsg(), false);
					} else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
						appSession.setUser(result);
						appSession.setLogin(true);
						addFragment(new Verification(), "Verification");
					} else {
						utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN
								+ " : " + result.getSuccess(), false);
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
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so none of the three
		// tasks updates views after the fragment is gone.
		if (registrationTask != null && !registrationTask.isCancelled()) {
			registrationTask.cancel(true);
		}
		if (taskForBaseURL != null && !taskForBaseURL.isCancelled()) {
			taskForBaseURL.cancel(true);
		}
		if (taskForDownloadImage != null && !taskForDownloadImage.isCancelled()) {
			taskForDownloadImage.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Shows a dialog with two choices. Camera saves to a new file given through EXTRA_OUTPUT;
	 * gallery uses ACTION_PICK. Both results return to onActivityResult under CONST.CAMERA or
	 * CONST.GALLERY, which then starts the crop.
	 */
	public void dailogCamera(Context context, String header) {
		final Dialog dailogdt = new Dialog(context);
		dailogdt.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dailogdt.setContentView(R.layout.imagedialog);
		ImageView iv_camera = (ImageView) dailogdt.findViewById(R.id.iv_camera);
		TextView text = (TextView) dailogdt.findViewById(R.id.tv_dailog_header);
		text.setText(header);
		ImageView iv_gallery = (ImageView) dailogdt.findViewById(R.id.iv_gallery);
		// set camera
		iv_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dailogdt.dismiss();
				Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The timestamp gives each capture its own file. The Uri is kept in cameraUri
				// because, with EXTRA_OUTPUT, the camera's result intent usually carries no data.
				String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
				cameraUri = null;
				cameraUri = Uri.fromFile(getFile(fileName));
				intent1.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				intent1.putExtra("return-data", true);
				startActivityForResult(intent1, CONST.CAMERA);
			}
		});
		// set gallery
		iv_gallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dailogdt.dismiss();
				Intent intent1 = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(
						Intent.createChooser(intent1, ""),
						CONST.GALLERY);
			}
		});
		dailogdt.show();
	}

	/**
	 * Handles three stages: a camera or gallery result is resolved to a media content Uri and
	 * passed to performCrop, and the CROP result is saved as a PNG and shown.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/* Get the Context */
		context = getActivity();
		File f;
		Log.i("onActivityResult", "onActivityResult carrier " + resultCode);
		if (requestCode == CONST.CROP && resultCode == Activity.RESULT_OK) {
			try {
				// With return-data set, the crop activity returns the cropped bitmap in the "data"
				// extra.
				bitmap = (Bitmap) data.getExtras().getParcelable("data");
				if (bitmap != null) {
					String fileName = "SIG_" + System.currentTimeMillis()
							+ ".png";
					f = getFile(fileName);
					FileOutputStream os = new FileOutputStream(f);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
					os.close();
					// Only the profile slot is handled, and the saved path becomes the
					// profileImage sent at sign-up.
					if (SELECTED_IMAGE == 1) {
						Picasso.with(getActivity()).load(f)
								.into(ivProfilePicture);
						profileImage = f.getPath();
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
				Toast.makeText(context, getString(R.string.crop_action_error),
						Toast.LENGTH_LONG).show();
			}
		} else if (resultCode != 0) {
			if (requestCode == CONST.GALLERY) {
				try {
					Uri uriImage = data.getData();
					if (uriImage != null) {

						String[] fileColumns = { MediaStore.Images.Media._ID };
						picturePath = getAbsolutePath(uriImage);
						if (picturePath == null || picturePath.equals("")) {
							picturePath = uriImage.getPath();
						}
						Cursor cur = context.getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								fileColumns, "_data=? ",
								new String[] { picturePath }, null);
						// When no row matches, the picked Uri is cropped unchanged.
						if ((cur != null) && cur.moveToFirst()) {
							final int columnIndex = cur.getColumnIndex(
									MediaStore.Images.Media._ID);
							final int id = cur.getInt(columnIndex);
							uriImage = Uri
									.parse("content://media/external/images/media/"
											+ id);
						}
						if (cur != null) {
							cur.close();
						}
						performCrop(uriImage);
					} else {
						Toast.makeText(
								context,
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
					if (cameraUri != null) {
						final String[] fileColumns = { MediaStore.Images.Media._ID };
						// Same lookup as the gallery branch, using the file the camera wrote to
						// through cameraUri.
						picturePath = null;
						picturePath = getAbsolutePath(cameraUri);
						if (picturePath == null || picturePath.equals("")) {
							picturePath = cameraUri.getPath();
						}
						Cursor cur = context.getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								fileColumns, "_data=? ",
								new String[] { picturePath }, null);
						if ((cur != null) && cur.moveToFirst()) {
							final int columnIndex = cur.getColumnIndex(
									MediaStore.Images.Media._ID);
							final int id = cur.getInt(columnIndex);
							cameraUri = Uri
									.parse("content://media/external/images/media/"
											+ id);
						}
						if (cur != null) {
							cur.close();
						}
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
	}

	/* Image crop look */
	private void performCrop(Uri picUri) {
		// Devices without an activity for this crop action throw here, and the user only sees a
		// toast.
		try {
			// Start Crop Activity
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			// set image and crop type
			cropIntent.setDataAndType(picUri, "image/*");
			// Enable crop property
			cropIntent.putExtra("crop", "true");
			// The profile picture is cropped to 256 by 256 at a 1:1 ratio. Any other slot gets 420
			// by 256, and 420 / 256 is about 1.64, the aspect given.
			if (SELECTED_IMAGE == 1) {
				// size and scale for image
				cropIntent.putExtra("outputX", 256);
				cropIntent.putExtra("outputY", 256);
				// aspect ratio
				cropIntent.putExtra("aspectX", 1);
				cropIntent.putExtra("aspectY", 1);
			} else {
				// size and scale for image
				cropIntent.putExtra("outputX", 420);
				cropIntent.putExtra("outputY", 256);
				// aspect ratio
				cropIntent.putExtra("aspectX", 1.64);
				cropIntent.putExtra("aspectY", 1);
			}
			// Retain scale
			cropIntent.putExtra("scale", true);
			cropIntent.putExtra("return-data", true);
			// Start crop
			startActivityForResult(cropIntent, CONST.CROP);
		} catch (final Exception e) {
			e.printStackTrace();
			Toast toast = Toast.makeText(getActivity(),
					getString(R.string.crop_action_support), Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Gives the cache location "<receive directory>/<socialId>.jpg"; for social id 123 it ends in
	 * "/123.jpg". It is empty without a social id. onViewCreated checks this path, and the
	 * download writes to it.
	 */
	private String filePath() {
		return !TextUtils.isEmpty(userDTO.getResult().getSocialId()) ? Utilities
				.getInstance(context).getReceiveFileDirectory()
				+ "/"
				+ userDTO.getResult().getSocialId()
				+ ".jpg"
				: "";
	}

	/**
	 * Copies socialImage into the file at filePath(), publishing percentages while it reads. The
	 * result is true only when the whole stream was written.
	 */
	public class TaskForDownloadImage extends AsyncTask<Void, String, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			String Fullurl = socialImage;
			boolean isTaskSuccess = false;
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(Fullurl);
				URLConnection conection = url.openConnection();
				conection.connect();
				// The content length comes from this connection, while the bytes are read through
				// url.openStream(). A length of 0 or less suppresses progress updates.
				int lenghtOfFile = conection.getContentLength();
				input = new BufferedInputStream(url.openStream(),
						8192);
				output = new FileOutputStream(filePath());
				byte data[] = new byte[512];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					if (lenghtOfFile > 0) {
						// total is a long, so total * 100 does not overflow on large files. For
						// example, 2048 of 8192 bytes gives 25.
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					}
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				isTaskSuccess = true;
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				isTaskSuccess = false;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Error: ", e.getMessage());
				isTaskSuccess = false;
			} finally {
				try {
					if (output != null) {
						output.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (input != null) {
						input.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed download deletes the partly written file, so a later onViewCreated does
				// not treat it as a cached picture.
				if (!isTaskSuccess && output != null) {
					new File(filePath()).delete();
				}
			}
			return isTaskSuccess;
		}

		@Override
		protected void onCancelled() {
			Log.i("onCancelled ", "onCancelled ");
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// The bar first appears on the first progress update, and onPostExecute hides it
			// again.
			if (cpbLoading.getVisibility() == View.GONE) {
				cpbLoading.setVisibility(View.VISIBLE);
			}
			cpbLoading.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			cpbLoading.setVisibility(View.GONE);
			// On failure profileImage is cleared, so no picture path is sent unless the user picks
			// one.
			if (result) {
				profileImage = filePath();
				Picasso.with(getActivity()).load(new File(profileImage))
						.placeholder(R.drawable.icon_user)
						.into(ivProfilePicture);
			} else {
				profileImage = "";
			}
		}
	}

}
