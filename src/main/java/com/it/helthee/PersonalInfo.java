/*
 * Collects a user's first and last name and an optional cropped profile photo, then posts the user
 * record to a registration endpoint or a trainer-edit endpoint. The record comes from JSON in the
 * arguments or saved state, or, in the become-a-trainer flow, from the session user, which setView
 * copies into the form. Sign-up validates the names, copies the form, image and location values
 * into userDTO, and runs RegistrationTask. On success that task stores the user in the session and
 * opens CompleteProfile or Verification. The photo path runs camera or gallery, then a crop
 * activity, then a saved PNG whose path becomes profileImage.
 */
package com.it.helthee;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.TaskForBaseURL;
import com.it.helthee.util.Utilities;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Fragment whose type field, read in onCreate, picks the header, the endpoint and the next screen.
 */
public class PersonalInfo extends BaseFragment implements OnClickListener {
	View view;
	Context context;
	AppSession appSession;
	Utilities utilities;
	ImageView ivOptionHeader;
	TextView tvTitleHeader;
	TextView tvOptionHeader;
	LinearLayout llMainActivity;
	EditText etFirstName, etLastName;
	TextView tvSignUp;
	TaskForBaseURL taskForBaseURL;

	/**
	 * Filled with trimmed text only when sign-up is clicked; isValid checks these fields, not the
	 * EditTexts.
	 */
	String firstName = "";
	String lastName = "";
	/**
	 * Both are copied into userDTO on submit; profileImage holds the session value from setInfo
	 * until a crop replaces it with a local file path.
	 */
	String profileImage = "";
	String licenceImage = "";
	String ssn = "";
	/**
	 * Flow selector, compared with the become_a_trainer string in setView, onClick and
	 * onPostExecute.
	 */
	String type = "";
	private RegistrationTask registrationTask;
	private InputMethodManager mgr;
	RelativeLayout header_container;
	ImageView ivHeaderBack;
	ImageView ivProfilePicture;
	ImageView ivProfileEdit;
	private UserDTO userDTO;
	Bitmap bitmap;
	/**
	 * Static, so the last resolved pick path is shared by every instance of this fragment.
	 */
	static String picturePath = "";
	/**
	 * Output file handed to the camera; onActivityResult reads it back and may swap it for a
	 * MediaStore content URI.
	 */
	private Uri cameraUri = null;
	/**
	 * Set to 1 before the picker opens; 1 gives a square 256x256 crop that is shown in
	 * ivProfilePicture and stored as profileImage.
	 */
	private int SELECTED_IMAGE = 0;
	private ResideMenu resideMenu;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		FacebookSdk.sdkInitialize(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Saved state, when it holds the user JSON, replaces the fragment arguments as the source
		// of the user JSON and the type.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(CONST.PN_JSON_DATA)) {
			bundle = savedInstanceState;
		}
		if (bundle != null && bundle.containsKey(CONST.PN_JSON_DATA)) {
			String data = bundle.getString(CONST.PN_JSON_DATA);
			// The TypeToken captures the target type for Gson; the JSON is parsed into a new
			// UserDTO.
			Type type = new TypeToken<UserDTO>() {
			}.getType();
			userDTO = new Gson().fromJson(data, type);
		}
		// getString's default applies only when the key exists but maps to null, because
		// containsKey is checked first.
		if (bundle != null && bundle.containsKey(CONST.PN_TYPE)) {
			type = bundle.getString(CONST.PN_TYPE,
					getResources().getString(R.string.book_an_appointment));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_info, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// setView must run last, because it needs the views from initView and the appSession
		// created after it.
		context = getActivity();
		initView();
		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);
		mgr = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		setView();
	}

	private void setView() {

		// Trainer flow: the fragment's own header is hidden and the activity header is used
		// instead. The session user is loaded and forced to TRAINER before it fills the form, so
		// the later request carries that user type.
		if (!TextUtils.isEmpty(type)
				&& type.equals(getResources().getString(
						R.string.become_a_trainer))) {
			initHeader();
			header_container.setVisibility(View.GONE);
			userDTO = appSession.getUser();
			if (userDTO != null && userDTO.getResult() != null) {
				userDTO.getResult().setUserType(CONST.TRAINER);
				setInfo(userDTO);
			}
		} else {

			// Other flows use the userDTO parsed in onCreate; for members the keyboard action on
			// last name becomes Done.
			if (userDTO.getResult().getUserType().equals(CONST.PN_MEMBER)) {
				etLastName.setImeOptions(EditorInfo.IME_ACTION_DONE);
			}
		}
	}

	/**
	 * Names come from data, but both image names are read from the session user. The picture URL
	 * is the session image base URL followed by the user's image name, loaded at 100x100
	 * center-crop, with icon_user shown while loading and on error.
	 */
	private void setInfo(UserDTO data) {

		etFirstName.setText(data.getResult().getFirstName());
		etLastName.setText(data.getResult().getLastName());
		licenceImage = appSession.getUser().getResult().getLicenseImage();
		profileImage = appSession.getUser().getResult().getUserImage();
		Picasso.with(getActivity())
				.load(appSession.getUrls().getResult().getUserImage()
						+ data.getResult().getUserImage()).resize(100, 100)
				.centerCrop().error(R.drawable.icon_user)
				.placeholder(R.drawable.icon_user).into(ivProfilePicture);

	}

	/**
	 * Header views are looked up only in the become_a_trainer case, and the lines after the if use
	 * them, so this is called only from that branch of setView.
	 */
	private void initHeader() {
		if (type != null
				&& type.equalsIgnoreCase(getResources().getString(
						R.string.become_a_trainer))) {
			MainActivity parentActivity = (MainActivity) getActivity();

			resideMenu = parentActivity.getResideMenu();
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
			tvTitleHeader.setText(getResources().getString(
					R.string.personal_info));

		}
		tvOptionHeader.setVisibility(View.INVISIBLE);
		ivOptionHeader.setImageResource(R.drawable.ic_action_back);
		// The tag stores the drawable id so the icon's current image can be read back from the
		// view.
		ivOptionHeader.setTag(R.drawable.ic_action_back);
		tvOptionHeader.setText("");
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	/**
	 * Requires view, set in onCreateView; registers this fragment as click listener for back,
	 * sign-up and both picture views.
	 */
	void initView() {
		etFirstName = (EditText) view.findViewById(R.id.et_first_name);
		etLastName = (EditText) view.findViewById(R.id.et_last_name);
		tvSignUp = (TextView) view.findViewById(R.id.tv_sign_up);
		tvSignUp.setOnClickListener(this);
		ivHeaderBack = (ImageView) view.findViewById(R.id.iv_header_back);
		ivHeaderBack.setOnClickListener(this);
		ivProfilePicture = (ImageView) view
				.findViewById(R.id.iv_profile_picture);
		ivProfileEdit = (ImageView) view.findViewById(R.id.iv_profile_edit);
		ivProfilePicture.setOnClickListener(this);
		ivProfileEdit.setOnClickListener(this);
		header_container = (RelativeLayout) view
				.findViewById(R.id.header_container);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_back:
			getActivity().onBackPressed();
			break;
		case R.id.iv_profile_picture:
		case R.id.iv_profile_edit:
			// The picker opens only when the camera permission check returns true.
			boolean is = utilities.checkCameraPermissions();
			if (is) {
				SELECTED_IMAGE = 1;
				dialogCamera(getActivity(),
						"Click a camera or choose from gallery");
			}

			break;
		case R.id.tv_sign_up:
			// Trimming makes whitespace-only names fail isValid.
			firstName = etFirstName.getText().toString().trim();
			lastName = etLastName.getText().toString().trim();
			if (isValid()) {
				mgr.hideSoftInputFromWindow(etFirstName.getWindowToken(), 0);
				if (!utilities.isNetworkAvailable()) {
					utilities.dialogOK(context,
							getResources().getString(R.string.network_error),
							false);
				} else {
					// Without the stored URL configuration nothing is submitted on this click: the
					// configuration fetch starts and the user is asked to check the connection.
					if (appSession.getUrls() == null) {
						taskForBaseURL = new TaskForBaseURL(getActivity());
						taskForBaseURL.execute();
						utilities.dialogOK(context,
								getResources()
										.getString(R.string.check_connection),
								false);

					} else {
						// userDTO is the object passed to UserDAO, so every form value must be
						// copied in before the task starts.
						userDTO.getResult().setFirstName(firstName);
						userDTO.getResult().setLastName(lastName);
						userDTO.getResult().setSsnId(ssn);
						userDTO.getResult().setUserImage(profileImage);
						userDTO.getResult().setLicenseImage(licenceImage);
						userDTO.getResult()
								.setLatitude("" + gpsTracker.getLatitude());
						userDTO.getResult()
								.setLongitude("" + gpsTracker.getLongitude());
						// A previous task still running is cancelled, so only the latest
						// submission delivers a result.
						if (registrationTask != null
								&& !registrationTask.isCancelled()) {
							registrationTask.cancel(true);
						}
						// Trainers post to the edit-trainer method; everyone else posts to user
						// registration, both appended to the stored base URL.
						if (!TextUtils.isEmpty(type)
								&& type.equals(getResources().getString(
										R.string.become_a_trainer))) {

							registrationTask = new RegistrationTask();
							registrationTask.execute(new String[] { appSession
									.getUrls().getResult().getBaseurl()
									+ CONST.METHOD_EDIT_TRAINER });

						} else {
							registrationTask = new RegistrationTask();
							registrationTask.execute(new String[] { appSession
									.getUrls().getResult().getBaseurl()
									+ CONST.METHOD_USER_REGISTRATION });
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Both checks run before returning, so two empty names give one dialog with two messages and a
	 * false result.
	 */
	private boolean isValid() {
		boolean isValid = true;
		ArrayList<String> messages = new ArrayList<String>();
		if (firstName == null || firstName.equals("")) {
			messages.add(getResources().getString(R.string.first_name_empty));
			isValid = false;
		}
		if (lastName == null || lastName.equals("")) {
			messages.add(getResources().getString(R.string.last_name_empty));
			isValid = false;
		}
		if (!isValid) {
			utilities.dialogValidation(context,
					getResources().getString(R.string.whoops), messages);
		}
		return isValid;
	}

	/**
	 * Sends the fragment's userDTO through UserDAO off the main thread; exceptions come back as a
	 * SUCCESS_0 DTO rather than a thrown error.
	 */
	class RegistrationTask extends AsyncTask<String, Void, UserDTO> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			// The loader is cancelable, but dismissing it with back does not stop the task, which
			// still reaches onPostExecute.
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
		}

		@Override
		protected UserDTO doInBackground(String... params) {
			// A fresh DTO exists up front so the catch block has an object to mark as failed.
			UserDTO result = new UserDTO();
			try {
				result = new UserDAO().userRegistration(params[0], userDTO);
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
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// Null gives a server error, SUCCESS_0 shows the server message, SUCCESS_1 logs
				// in, and any other code is shown with SUCCESS_UNKNOWN.
				if (result == null) {
					utilities.dialogOK(context, getResources().getString(
							R.string.server_error), false);
				} else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
					utilities.dialogOK(context, result.getMsg(), false);
				} else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
					// Login flag and returned user are saved before navigation, so the next screen
					// reads the updated session.
					appSession.setLogin(true);
					appSession.setUser(result);
					if (!TextUtils.isEmpty(type)
							&& type.equals(getResources().getString(
									R.string.become_a_trainer))) {

						// The trainer flow clears the back stack and replaces the fragment without
						// a back entry, passing the type on; the other flow adds Verification on
						// top of this screen.
						clearBackStack();
						Bundle b = new Bundle();
						b.putString(
								CONST.PN_TYPE,
								getResources().getString(
										R.string.become_a_trainer));
						CompleteProfile completeProfile = new CompleteProfile();
						completeProfile.setArguments(b);
						replaceFragmentWithoutBack(completeProfile,
								"CompleteProfile");
					} else {
						addFragment(new Verification(), "Verification");
					}
				} else {
					utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : "
							+ result.getSuccess(), false);
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so neither task
		// touches a destroyed fragment.
		if (registrationTask != null && !registrationTask.isCancelled()) {
			registrationTask.cancel(true);
		}
		if (taskForBaseURL != null && !taskForBaseURL.isCancelled()) {
			taskForBaseURL.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Bottom-anchored, full-width dialog offering camera or gallery; tapping outside closes it
	 * with no action.
	 */
	public void dialogCamera(Context context, String header) {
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
		ImageView iv_gallery = (ImageView) dialog.findViewById(R.id.iv_gallery);
		iv_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Each capture gets a unique IMG_<millis>.jpg file; cameraUri is kept because
				// onActivityResult needs it to find the photo.
				String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
				cameraUri = null;
				cameraUri = Uri.fromFile(getFile(fileName));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, CONST.CAMERA);
			}
		});
		iv_gallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Picks from external images through a chooser with an empty title; the result
				// arrives under CONST.GALLERY.
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(
						Intent.createChooser(intent, ""), CONST.GALLERY);
			}
		});

		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles three request codes: CROP saves the bitmap, while GALLERY and CAMERA resolve a
		// URI and start the crop.
		context = getActivity();
		Log.i("onActivityResult", "onActivityResult carrier " + resultCode);
		if (requestCode == CONST.CROP && resultCode == Activity.RESULT_OK) {
			try {
				// The crop result arrives as a bitmap in the "data" extra because performCrop asks
				// for return-data.
				bitmap = data.getExtras().getParcelable("data");
				if (bitmap != null) {
					String fileName = "SIG_" + System.currentTimeMillis()
							+ ".png";
					File f = getFile(fileName);

					FileOutputStream os = new FileOutputStream(f);
					// Written as PNG to SIG_<millis>.png; PNG is lossless, so the quality value of
					// 100 has no effect.
					bitmap.compress(CompressFormat.PNG, 100, os);
					os.close();

					if (SELECTED_IMAGE == 1) {
						Picasso.with(getActivity()).load(f)
								.into(ivProfilePicture);
						profileImage = f.getPath();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, getString(R.string.crop_action_error),
						Toast.LENGTH_LONG).show();
			}

		} else {
			// RESULT_CANCELED is 0, so cancelled picks and captures are ignored.
			if (resultCode != 0) {
				if (requestCode == CONST.GALLERY) {
					try {
						Uri uriImage = data.getData();
						if (uriImage != null) {
							// Falls back to the URI's own path when no absolute path can be
							// resolved.
							picturePath = getAbsolutePath(uriImage);
							if (picturePath == null || picturePath.equals(""))
								picturePath = uriImage.getPath();
							// Map the file path to a MediaStore content URI for the crop intent
							String[] projection = { MediaStore.MediaColumns._ID };
							Cursor cursor = context
									.getContentResolver()
									.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											projection, MediaStore.MediaColumns.DATA + "=? ", new String[] { picturePath }, null);

							if (cursor != null && cursor.moveToFirst()) {
								int id = cursor.getInt(cursor
										.getColumnIndex(MediaStore.MediaColumns._ID));
								uriImage = Uri
										.parse("content://media/external/images/media/"
												+ id);
							}
							// Closed whether or not a row matched.
							if (cursor != null) {
								cursor.close();
							}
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
						if (cameraUri != null) {
							picturePath = null;
							// Same path-to-MediaStore lookup as the gallery branch; when no row
							// matches, the file URI is passed to the crop unchanged.
							picturePath = getAbsolutePath(cameraUri);
							if (picturePath == null || picturePath.equals(""))
								picturePath = cameraUri.getPath();
							String[] projection = { MediaStore.MediaColumns._ID };
							Cursor cursor = context
									.getContentResolver()
									.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											projection, MediaStore.MediaColumns.DATA + "=? ", new String[] { picturePath }, null);
							if (cursor != null && cursor.moveToFirst()) {
								int id = cursor.getInt(cursor
										.getColumnIndex(MediaStore.MediaColumns._ID));
								cameraUri = Uri
										.parse("content://media/external/images/media/"
												+ id);
							}
							if (cursor != null) {
								cursor.close();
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

	}

	/**
	 * Profile images are cropped square at 256x256; other images are cropped to 420x256, an aspect
	 * ratio of 1.64 (420/256 is about 1.64).
	 */
	private void performCrop(Uri picUri) {
		try {
			// Start Crop Activity

			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			// Setting dataType and Type of data about to be cropped
			cropIntent.setDataAndType(picUri, "image/*");
			cropIntent.putExtra("crop", "true");
			if (SELECTED_IMAGE == 1) {
				cropIntent.putExtra("outputX", 256);
				cropIntent.putExtra("outputY", 256);
				cropIntent.putExtra("aspectX", 1);
				cropIntent.putExtra("aspectY", 1);
			} else {

				cropIntent.putExtra("outputX", 420);
				cropIntent.putExtra("outputY", 256);
				cropIntent.putExtra("aspectX", 1.64);
				cropIntent.putExtra("aspectY", 1);

			}
			cropIntent.putExtra("scale", true);
			// return-data makes the cropper return the bitmap in extras, which the CROP branch
			// reads.
			cropIntent.putExtra("return-data", true);
			// Start Activity Result
			startActivityForResult(cropIntent, CONST.CROP);
		}

		catch (Exception e) {
			// Reached when no activity handles the crop action (ActivityNotFoundException), which
			// shows crop_action_support.
			e.printStackTrace();
			// display an error message
			Toast.makeText(getActivity(),
					getString(R.string.crop_action_support), Toast.LENGTH_SHORT)
					.show();
		}
	}
}
