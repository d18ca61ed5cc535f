/*
 * Loads the signed-in user's stored bank, identity and address details, lets the user edit them,
 * and posts the edited values back to the server. onViewCreated wires the activity header and the
 * form, starts BankDetailTask, and builds both spinners with only a placeholder row. A successful
 * load fills the form through setValues, rebuilds the spinners from the returned country and state
 * lists, and preselects the stored ids. The string fields act as shared state: spinner listeners,
 * the date picker and the license-image flow (dialogCamera, then camera or gallery, then
 * performCrop, then onActivityResult) write them, isValid checks them on save, and
 * EditBankInfoTask sends them.
 */
package com.it.helthee;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.it.helthee.adapter.CustomSpinnerCountry;
import com.it.helthee.adapter.CustomSpinnerState;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.BankDTO;
import com.it.helthee.dto.BankDTO.Result.CountryInfo;
import com.it.helthee.dto.BankDTO.Result.StateInfo;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.BaseInterface;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for its own form; onClick dispatches on the clicked view's id.
 */
public class EditBankInformation extends BaseFragment implements OnClickListener{

	/**
	 * Edit texts are read into the matching s* strings only when save is pressed.
	 */
	EditText et_bank_name,et_account_number,et_routing_number,et_social_security_no,et_city,et_address_line,et_zipcode,etAccountHolderFirstName,etAccountHolderLastName;

	ImageView ivLicense;
	View view;
	TextView tv_save,tv_cancel,tvBrowse,tvCountry,tvState,tv_message,tvTitleHeader,tvOptionHeader,tvDob;
	AppSession appSession;
	Context context;
	LinearLayout ll_main,llMainActivity;
	ProgressBar pb_loading;
	LinearLayout ll_loading;
	Button btn_retry;
	private ResideMenu resideMenu;
	ImageView ivOptionHeader;
	private InputMethodManager mgr;

	/**
	 * The strings below hold what is validated and sent on save; an empty string means not entered
	 * or not chosen, and isValid rejects it.
	 */
	String sBankName 				= "";
	/**
	 * country, state and their ids and short codes are written only by the spinner listeners and
	 * the preselection methods, never by a text field.
	 */
	String country 					= "";
	String state 						= "";
	/**
	 * Date of birth as MM_DD_YYYY text, set from the stored date or from the picker.
	 */
	String date 						= "";
	String sAccountHolderFirstName 	= "";
	String sAccountHolderLastName 	= "";
	String sAccountNumber 			= "";
	String sRoutingNumber 			= "";
	/**
	 * Holds either the license file name from the server, which is appended to the license image
	 * base URL for display, or the local path of a newly cropped PNG; the value is passed to
	 * editBankInfo unchanged.
	 */
	String profileImage 				= "";
	String countryId					= "";
	String sCity						= "";
	String sZipcode						= "";
	String sAddressLine				= "";
	String sSsnNo						= "";
	String stateId						= "";
	String stateShortCode			= "";
	String countryShortCode			= "";
    
	
	Utilities utilities;
	
	/**
	 * Path of the last picked or captured image, used only to look up its media-store id before
	 * cropping.
	 */
	static String picturePath="";
	/**
	 * Replaced by the server response in setValues; setSelectedCountry and setSelectedState read
	 * the stored ids from it.
	 */
	BankDTO bankDTO=new BankDTO();
	BankDTO result;
	/**
	 * Date shown when the picker opens; starts as now, then becomes the stored or the picked date
	 * of birth.
	 */
	Calendar calPickUp;
	Spinner spnCountry,spnState;
	/**
	 * Once a spinner is built, index 0 is the placeholder row, so list positions match adapter
	 * positions and the listeners index these lists directly.
	 */
	List<CountryInfo> countryInfoList=new ArrayList<BankDTO.Result.CountryInfo>();
	List<StateInfo> stateInfoList=new ArrayList<BankDTO.Result.StateInfo>();
	
	Bitmap bitmap;
	            
	/**
	 * File Uri handed to the camera as EXTRA_OUTPUT, kept here because the camera result carries
	 * no path; it may later be swapped for a media-store content Uri.
	 */
	private Uri cameraUri = null;
	/**
	 * Starts at 3 and is set to 3 again before the image dialog opens; with 3, performCrop asks
	 * for a square crop and the crop result updates ivLicense.
	 */
	private int SELECTED_IMAGE 		= 3;

	/**
	 * Both tasks are kept so a new run can cancel the old one and onDestroy can cancel whatever is
	 * still running.
	 */
	BankDetailTask bankDetailTask;
	private EditBankInfoTask editBankInfoTask;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.edit_bank_information, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context=getActivity();
		calPickUp = Calendar.getInstance();
		appSession=new AppSession(context);
		utilities = Utilities.getInstance(context);
		mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		initHeader();
		initView();
		callTask();
		setCountrySpinner();
		setStateSpinner();
	}
	/**
	 * The header views belong to the host activity, not this layout, so the cast means this
	 * fragment must be shown inside MainActivity.
	 */
	private void initHeader(){
		MainActivity parentActivity=(MainActivity)getActivity();
		resideMenu=parentActivity.getResideMenu();
		resideMenu.clearIgnoredViewList();
		llMainActivity=(LinearLayout)parentActivity.findViewById(R.id.ll_main_activity);
		// Clears views registered by earlier screens, then registers the activity's main layout as
		// an ignored view of the reside menu.
		resideMenu.addIgnoredView(llMainActivity);

		ivOptionHeader=(ImageView)parentActivity.findViewById(R.id.iv_option_header);
		tvTitleHeader=(TextView) parentActivity.findViewById(R.id.tv_title_header);
		tvOptionHeader=(TextView) parentActivity.findViewById(R.id.tv_option_header);
		tvOptionHeader.setVisibility(View.INVISIBLE);
		ivOptionHeader.setImageResource(R.drawable.ic_action_back);
		// The tag records which drawable is shown, since an ImageView does not report its resource
		// id.
		ivOptionHeader.setTag(R.drawable.ic_action_back);
		tvTitleHeader.setText(getResources().getString(R.string.edit_bank_information));
		tvOptionHeader.setText("");
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	/*initilize view */
	private void initView(){
			
		et_bank_name					= (EditText)view.findViewById(R.id.et_bank_name);
		etAccountHolderFirstName		= (EditText)view.findViewById(R.id.et_account_holder_first_name);
		etAccountHolderLastName		= (EditText)view.findViewById(R.id.et_account_holder_last_name);
		et_account_number			= (EditText)view.findViewById(R.id.et_account_number);
		et_routing_number			= (EditText)view.findViewById(R.id.et_routing_number);
		et_social_security_no		= (EditText)view.findViewById(R.id.et_social_security_no);
		et_city						= (EditText)view.findViewById(R.id.et_city);
		et_zipcode					= (EditText)view.findViewById(R.id.et_zip);
		et_address_line				= (EditText)view.findViewById(R.id.et_address_line);

		tvDob						= (TextView)view.findViewById(R.id.tv_dob);
		tvDob.setOnClickListener(this);
		tvBrowse					= (TextView)view.findViewById(R.id.tv_license_edit);
		tvBrowse.setOnClickListener(this);
		tvCountry					= (TextView)view.findViewById(R.id.tv_select_country);
		tvCountry.setOnClickListener(this);
		tvState						= (TextView)view.findViewById(R.id.tv_select_state);
		tvState.setOnClickListener(this);
		tv_cancel					= (TextView)view.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		tv_save						= (TextView)view.findViewById(R.id.tv_save);
		tv_save.setOnClickListener(this);

		ivLicense					=(ImageView)view.findViewById(R.id.iv_license);

		tv_message		= (TextView)view.findViewById(R.id.tv_message);
		btn_retry		= (Button)view.findViewById(R.id.btn_retry);
		ll_loading		= (LinearLayout)view.findViewById(R.id.ll_loading);
		pb_loading		= (ProgressBar)view.findViewById(R.id.pb_loading);

		// Retry repeats the whole load, which also cancels a load still running.
		btn_retry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callTask();
			}
		});

		spnCountry=(Spinner) view.findViewById(R.id.spn_country);
		spnState=(Spinner) view.findViewById(R.id.spn_state);
	}


	/*set edit bank values */
	void setValues(BankDTO result){
		// Does nothing on null; otherwise result.getResult() and its bank info must be non-null,
		// since every getter below is chained on them.
		if(result != null){

			bankDTO=result;
			countryInfoList=new ArrayList<BankDTO.Result.CountryInfo>();

			et_bank_name.setText(result.getResult().getBankInfo().getBankName());
			etAccountHolderFirstName.setText(result.getResult().getBankInfo().getBankHolderFirstName());
			etAccountHolderLastName.setText(result.getResult().getBankInfo().getBankHolderLastName());
			et_account_number.setText(result.getResult().getBankInfo().getAccountNumber());
			et_routing_number.setText(result.getResult().getBankInfo().getRoutingNumber());
			// tvDob shows the formatted stored value, while calPickUp and date come from the
			// parsed calendar below.
			tvDob.setText(utilities.formatDob(result.getResult().getBankInfo().getDob()));

			// A null calendar, meaning the stored value gave no date, falls back to now in the
			// English locale and leaves date as it was.
			calPickUp=utilities.getCal(result.getResult().getBankInfo().getDob());
			if(calPickUp==null){
				calPickUp = Calendar.getInstance(Locale.ENGLISH);
			}else{
				// date holds the text that isValid checks; tvDob only shows it. Without a stored date
				// of birth it stays empty, so isValid asks for one.
				date 		= BaseInterface.MM_DD_YYYY.format(calPickUp.getTime());
			}
			et_social_security_no.setText(result.getResult().getBankInfo().getSsnId());
			
			// Assigned even when empty, so a user with no stored license must upload one before
			// isValid passes.
			profileImage=result.getResult().getBankInfo().getLicenseImage();
			if(!TextUtils.isEmpty(result.getResult().getBankInfo().getLicenseImage())){
				Picasso.with(getActivity()).load(appSession.getUrls().getResult().getUserLicenseImage()+profileImage)
				.error(R.drawable.ic_default_id).placeholder(R.drawable.ic_default_id).into(ivLicense);
			}
			Log.i(getClass().getName(), "======================PROFILEIMAGE============"+appSession.getUrls().getResult().getUserLicenseImage()+result.getResult().getBankInfo().getLicenseImage());

			//country
			countryInfoList = result.getResult().getCountry_info();
			Log.i(getClass().getName(), "=====================CountryInfo========="+countryInfoList.size());
			stateInfoList=result.getResult().getState_info();

			et_city.setText(result.getResult().getBankInfo().getCityName());
			et_zipcode.setText(result.getResult().getBankInfo().getZipCode());
			et_address_line.setText(result.getResult().getBankInfo().getAddressLine1());
		}

	}

	/**
	 * params[0] is the endpoint URL and params[1] the user id, read by
	 * BankDetailTask.doInBackground. Offline, the overlay shows the network error with its retry
	 * button instead.
	 */
	private void callTask(){
		if(isNetworkAvailable()){
			// Cancels a previous load first, so a retry never leaves two loads racing to fill the
			// form.
			if(bankDetailTask!=null && !bankDetailTask.isCancelled()){
				bankDetailTask.cancel(true);
			}
			bankDetailTask=new BankDetailTask();
			bankDetailTask.execute(appSession.getUrls().getResult().getBaseurl()+CONST.METHOD_EDIT_BANK,appSession.getUser().getResult().getId());
		}else{
			loadingError(getResources().getString(R.string.network_error));
		}
	} 


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_cancel:
			getActivity().onBackPressed();
			break;

		case R.id.tv_save:

			sBankName 						= et_bank_name.getText().toString();
			sAccountHolderFirstName 		= etAccountHolderFirstName.getText().toString();
			sAccountHolderLastName 		= etAccountHolderLastName.getText().toString();
			sAccountNumber 				= et_account_number.getText().toString();
			sRoutingNumber 				= et_routing_number.getText().toString();
			sSsnNo							= et_social_security_no.getText().toString();
			sCity							= et_city.getText().toString();
			sZipcode							= et_zipcode.getText().toString();
			sAddressLine					= et_address_line.getText().toString();

			if(isValid()){
				// Hides the keyboard only once validation has passed.
				mgr.hideSoftInputFromWindow(et_bank_name.getWindowToken(), 0);

				if(utilities.isNetworkAvailable()){
					// Cancels an earlier save still running before starting a new one.
					if(editBankInfoTask!=null && !editBankInfoTask.isCancelled()){
						editBankInfoTask.cancel(true);
					}
					editBankInfoTask = new EditBankInfoTask();
					editBankInfoTask.execute(appSession.getUrls().getResult().getBaseurl()+CONST.METHOD_TRAINER_EDIT_BANK_INFO,appSession.getUser().getResult().getId());
				}else{
					utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
				}
				
			}
			break;

		case R.id.tv_dob:
			showDatePickerDialog(view);
			break;

		case R.id.tv_license_edit:
			// The image dialog opens only when checkCameraPermissions returns true.
			if(utilities.checkCameraPermissions()){
				SELECTED_IMAGE = 3;
				dialogCamera(getActivity(),"Click a camera or choose from gallery");
			}
			break;

		case R.id.tv_select_country:
			// The visible label forwards the tap to its spinner, which opens the dropdown.
			spnCountry.performClick();
			break;

		case R.id.tv_select_state:
			spnState.performClick();
			break;

		default:
			break;
		}
	}
	private void setCountrySpinner(){
		// A null list becomes empty, so the placeholder can still be inserted; the cast below
		// needs the list to be an ArrayList.
		if(countryInfoList == null){
			countryInfoList = new ArrayList<BankDTO.Result.CountryInfo>();
		}
		// Adds the placeholder only when the list is empty or its first id is non-empty, so a
		// second call does not add a second one. Example: server list [A, B] becomes [placeholder,
		// A, B]; a later call sees id "" at index 0 and leaves it.
		if(countryInfoList.size() ==0 || !countryInfoList.get(0).getCountryId().equals("")){
			CountryInfo dto=(new BankDTO()).new Result().new CountryInfo();
			dto.setCountryId("");
			dto.setCountryName(getResources().getString(R.string.country));
			countryInfoList.add(0, dto);
		}
		CustomSpinnerCountry customSpinnerAdapter = new CustomSpinnerCountry(context, R.layout.spinner_textview,(ArrayList<CountryInfo>) countryInfoList);
		spnCountry.setAdapter(customSpinnerAdapter);
		spnCountry.setOnItemSelectedListener(new OnItemSelectedListener() {

			
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position,
					long id) {
				// Position 0 is the placeholder and clears the selection, so isValid then asks for
				// a country.
				if(position==0){
					countryId="";
					country="";
					countryShortCode="";
				}else{
					countryId=countryInfoList.get(position).getCountryId();
					countryShortCode=countryInfoList.get(position).getShortCode();
					country=countryInfoList.get(position).getCountryName();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}
	/*set state spinner data */
	private void setStateSpinner(){
		// Same scheme as setCountrySpinner: null becomes empty and an empty-id placeholder is kept
		// at index 0.
		if(stateInfoList == null){
			stateInfoList = new ArrayList<BankDTO.Result.StateInfo>();
		}
		if(stateInfoList.size() ==0 || !stateInfoList.get(0).getStateId().equals("")){
			StateInfo dto=(new BankDTO()).new Result().new StateInfo();
			dto.setStateId("");
			dto.setStateName(getResources().getString(R.string.state));
			stateInfoList.add(0, dto);
		}
		CustomSpinnerState customSpinnerAdapter = new CustomSpinnerState(context, R.layout.spinner_textview,(ArrayList<StateInfo>) stateInfoList);
		spnState.setAdapter(customSpinnerAdapter);
		spnState.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position,
					long id) {
				// Position 0 is the placeholder and clears the state, which isValid then rejects.
				if(position==0){
					stateId="";
					state="";
					stateShortCode="";
				}else{
					stateId=stateInfoList.get(position).getStateId();
					stateShortCode=stateInfoList.get(position).getShortCode();
					state=stateInfoList.get(position).getStateName();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/*set selected country */
	void setSelectedCountry(){
		// Takes the stored id from the last response and searches the current list
		// case-insensitively; the first match is selected, and the spinner then reports it to the
		// listener, which fills country and countryShortCode. Must run after setCountrySpinner so
		// indexes include the placeholder. Example: [placeholder, id 5, id 9] with stored 9
		// selects position 2; no match leaves the placeholder.
		if(bankDTO !=null)
			countryId=bankDTO.getResult().getBankInfo().getCountryId();
		if(countryInfoList!=null && countryId!=null && !countryId.equals("")){
			for(int i=0;i<countryInfoList.size();i++){
				if(countryInfoList.get(i).getCountryId().equalsIgnoreCase(countryId)){
					spnCountry.setSelection(i);
					break;
				}
			}
		}
	}

	/*set selected state */
	void setSelectedState(){
		// Works like setSelectedCountry against the state list; an empty or unmatched stored id
		// leaves the placeholder selected.
		if(bankDTO !=null)
			stateId=bankDTO.getResult().getBankInfo().getStateId();
		if(stateInfoList!=null && stateId!=null && !stateId.equals("")){
			for(int i=0;i<stateInfoList.size();i++){
				if(stateInfoList.get(i).getStateId().equalsIgnoreCase(stateId)){
					spnState.setSelection(i);
					break;
				}
			}
		}

	}
	/*display loading screen */
	private void showLoading(){
		// The loading overlay covers the form while data loads; the spinner shows and retry and
		// message stay hidden.
		ll_loading.setVisibility(View.VISIBLE);
		btn_retry.setVisibility(View.GONE);
		pb_loading.setVisibility(View.VISIBLE);
		tv_message.setVisibility(View.GONE);
	}

	private void loadingError(String msg){
		// Keeps the overlay up but swaps the spinner for the message and the retry button.
		tv_message.setText(msg);
		ll_loading.setVisibility(View.VISIBLE);
		btn_retry.setVisibility(View.VISIBLE);
		pb_loading.setVisibility(View.GONE);
		tv_message.setVisibility(View.VISIBLE);
	}
	private void loadingSuccess(){
		// Hiding the overlay is what reveals the filled form.
		ll_loading.setVisibility(View.GONE);
	}

	public void showDatePickerDialog(View v) {
		// The target fragment lets the picker read calPickUp and write the chosen date back; it
		// must be an EditBankInformation.
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.setTargetFragment(this, 0);
		newFragment.show(getFragmentManager(), "datePicker");
	}

	/**
	 * Picks the date of birth. The result is written straight into calPickUp, tvDob and date of
	 * the screen that opened it (its target fragment).
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Opens on calPickUp unless it lies after now, in which case it opens on today.
			Calendar calPickUp = ((EditBankInformation) getTargetFragment()).calPickUp;
			Calendar calendar =  new GregorianCalendar();
			DatePickerDialog dialog = null;

			try {
				// Create a new instance of DatePickerDialog and return it
				if(calPickUp.getTime().getTime() > calendar.getTime().getTime()){
					dialog = new DatePickerDialog(getActivity(),  R.style.DialogTheme, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

				} else {
					dialog = new DatePickerDialog(getActivity(),  R.style.DialogTheme, this, calPickUp.get(Calendar.YEAR),calPickUp.get(Calendar.MONTH) ,calPickUp.get(Calendar.DAY_OF_MONTH));
				}

				// Sizes the dialog to its content; before Lollipop its window background is also
				// made transparent.
				dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				}

				// latest selectable date is one day before 18 years ago
				calendar.add(Calendar.YEAR,-18);
				calendar.add(java.util.Calendar.DAY_OF_MONTH,-1);
				dialog.getDatePicker().setMaxDate(calendar.getTime().getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return dialog;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Acts only when the picker view is shown on screen.
			if (view.isShown()){
				try {
					EditBankInformation f = (EditBankInformation) getTargetFragment();
					// A fresh calendar keeps the current time of day while set() replaces the
					// year, the zero-based month and the day, which match DatePicker's values.
					f.calPickUp = Calendar.getInstance();
					f.calPickUp.set(year, month, day);
					f.tvDob.setText(""+BaseInterface.MM_DD_YYYY.format(f.calPickUp.getTime()));
					f.date 		= BaseInterface.MM_DD_YYYY.format(f.calPickUp.getTime());
					Log.i(getClass().getName(), "dob :"+f.date);
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/*check validation */
	private boolean isValid(){
		// Every check runs, so all failing messages are collected and shown together in one dialog
		// rather than stopping at the first.
		boolean isValid=true;
		ArrayList<String> messages=new ArrayList<>();

		if(sBankName==null || sBankName.equals("")){
			messages.add(getResources().getString(R.string.please_enter_bank_name));
			isValid=false;
		}

		if(sAccountHolderFirstName==null || sAccountHolderFirstName.equals("")){
			messages.add(getResources().getString(R.string.account_holder_first_name_empty));
			isValid=false;
		}

		if(sAccountHolderLastName==null || sAccountHolderLastName.equals("")){
			messages.add(getResources().getString(R.string.account_holder_name_last_empty));
			isValid=false;
		}

		if(sAccountNumber==null || sAccountNumber.equals("")){
			messages.add(getResources().getString(R.string.please_enter_account_number));
			isValid=false;
		} else if(sAccountNumber.length()<2){
			messages.add(getResources().getString(R.string.account_number_invalid));
			isValid=false;
		}

		if(sRoutingNumber==null || sRoutingNumber.equals("")){
			messages.add(getResources().getString(R.string.please_enter_routing_number));
			isValid=false;
		} else if(sRoutingNumber.length()!=9){
			messages.add(getResources().getString(R.string.routing_number_invalid));
			isValid=false;
		}

		if(TextUtils.isEmpty(date)){
			messages.add(getResources().getString(R.string.please_select_dob));
			isValid=false;
		}
		if(sSsnNo==null || sSsnNo.equals("")){
			messages.add(getResources().getString(R.string.ssn_empty));
			isValid=false;
		} else if(sSsnNo.length()!=4){
			messages.add(getResources().getString(R.string.ssn_invalid));
			isValid=false;
		}

		// Needs a stored license name or a newly cropped file path.
		if(profileImage==null || profileImage.equals("")){
			messages.add(getResources().getString(R.string.please_upload_license));
			isValid=false;
		}
		if(country==null || country.equals("")){
			messages.add(getResources().getString(R.string.please_select_country));
			isValid=false;
		}
		if(state==null || state.equals("")){
			messages.add(getResources().getString(R.string.please_select_state));
			isValid=false;
		}
		if(sCity==null || sCity.equals("")){
			messages.add(getResources().getString(R.string.please_enter_city));
			isValid=false;
		}
		// A zip code needs at least 4 characters: "123" fails and "1234" passes.
		if(sZipcode==null || sZipcode.equals("")  || sZipcode.length()<=3){
			messages.add(getResources().getString(R.string.please_enter_zipcode));
			isValid=false;
		}
		if(sAddressLine==null || sAddressLine.equals("")){
			messages.add(getResources().getString(R.string.please_enter_addressline));
			isValid=false;
		}

		if(!isValid){
			utilities.dialogValidation(context, getResources().getString(R.string.whoops), messages);
		}

		return isValid;
	}


	/*Bank Detail API */
	class BankDetailTask extends AsyncTask<String, Void, BankDTO>{
		@Override
		protected void onPreExecute() {
			showLoading();
		}
		@Override
		protected BankDTO doInBackground(String... params) {
			// An exception is turned into a SUCCESS_0 response carrying its message, so
			// onPostExecute shows it with the retry button.
			result=new BankDTO();
			try {
				result=new UserDAO().getBankInfo(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION+"\n"+e.getMessage());
			}
			return result;
		}
		@Override
		protected void onPostExecute(BankDTO result) {
			try {
				if(result == null){
					loadingError(getResources().getString(R.string.server_error));
				}else if(result.getSuccess().equals(CONST.SUCCESS_0)){
					loadingError(result.getMsg());
				}else if(result.getSuccess().equals(CONST.SUCCESS_2)){
					loadingError(result.getMsg());
				}else if(result.getSuccess().equals(CONST.SUCCESS_1) && result.getResult() != null){
					loadingSuccess();
					// setValues runs first because it replaces bankDTO and both lists; the
					// spinners are then rebuilt from the new lists, and only then can the stored
					// ids be matched to positions.
					setValues(result);
					setCountrySpinner();
					setStateSpinner();
					setSelectedCountry();
					setSelectedState();
				}else{
					loadingError(CONST.SUCCESS_UNKNOWN+" : "+result.getSuccess());
				}
				// Marks the finished task cancelled, so the isCancelled checks in callTask and
				// onDestroy skip it.
				cancel(true);
			} catch (Exception e) {
				// Any exception while applying the response is shown as a toast instead of
				// stopping the screen.
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}
	public void dialogCamera(Context context,String header) {
		// A bottom-anchored, full-width dialog offering camera or gallery; either choice dismisses
		// it before starting the picker activity.
		final Dialog dialog = new Dialog(context,R.style.MaterialDialogSheet);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.imagedialog);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		ImageView iv_camera=(ImageView)dialog.findViewById(R.id.iv_camera);
		TextView text = (TextView) dialog.findViewById(R.id.tv_dailog_header);
		text.setText(header);
		ImageView iv_gallery=(ImageView)dialog.findViewById(R.id.iv_gallery);

		iv_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// A timestamped name gives each capture its own file; the Uri is stored on the
				// fragment because onActivityResult needs it to find the photo.
				String fileName = "IMG_"+System.currentTimeMillis()+".jpg";
				cameraUri=null;
				cameraUri = Uri.fromFile(getFile(fileName));
				intent1.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				intent1.putExtra("return-data",true);
				startActivityForResult(intent1, CONST.CAMERA);
			}
		});

		iv_gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The gallery result returns under CONST.GALLERY with the picked image's Uri in
				// the intent data.
				Intent intent1 = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(Intent.createChooser(intent1, ""), CONST.GALLERY);
			}
		});
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		context=getActivity();
		Log.i("onActivityResult", "onActivityResult carrier " + resultCode );
		// A successful crop returns here last in the chain; any result code 0 that is not a
		// successful crop is ignored by the empty branch below, so the gallery and camera branches
		// run only for non-zero result codes.
		if (requestCode == CONST.CROP && resultCode == Activity.RESULT_OK) {
			try {
				Bundle extras = data.getExtras();
				// The cropped bitmap arrives in the "data" extra because performCrop asked for
				// return-data.
				bitmap = extras.getParcelable("data");
				if(bitmap != null){
					File f = null;
					String fileName = "SIG_"+System.currentTimeMillis()+".png";
					f = getFile(fileName);

					FileOutputStream os = new FileOutputStream(f);
					// Saved as a lossless PNG so the path can be sent as the license image.
					bitmap.compress(CompressFormat.PNG, 100, os);
					os.close();

					if(SELECTED_IMAGE == 3){
						Picasso.with(getActivity()).load(f).into(ivLicense);

						// Replaces the server file name, so the next save sends this local path.
						profileImage = f.getPath();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, getString(R.string.crop_action_error), Toast.LENGTH_LONG).show();
			}
		}else if(resultCode==0){
		} else if (requestCode == CONST.GALLERY) {
			try {
				Uri uriImage= data.getData();
				if(uriImage != null){
					// Falls back to the Uri's own path when no absolute path is found; the
					// media-store lookup then turns a matching row into a content Uri for the crop
					// activity, and with no match the original Uri is cropped.
					picturePath = getAbsolutePath(uriImage);
					if(picturePath == null || picturePath.equals("")){
						picturePath = uriImage.getPath();
					}
					Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { picturePath }, null);
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
						uriImage = Uri.parse("content://media/external/images/media/" + id);
					}
					if (cursor != null)
						cursor.close();
					performCrop(uriImage);
				}else{
					Toast.makeText(context, getString(R.string.gallery_pick_error), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, getString(R.string.gallery_pick_error), Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == CONST.CAMERA) {
			try {
				// A null cameraUri means no capture target was recorded, so an error toast is
				// shown instead of cropping.
				if(cameraUri != null){
					picturePath = null;
					picturePath = getAbsolutePath(cameraUri);
					if(picturePath == null || picturePath.equals("")){
						picturePath = cameraUri.getPath();
					}
					Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { picturePath }, null);
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
						cameraUri = Uri.parse("content://media/external/images/media/" + id);
					}
					if (cursor != null)
						cursor.close();

					performCrop(cameraUri);
				}else{
					Toast.makeText(context, getString(R.string.camera_capture_error), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, getString(R.string.camera_capture_error), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Starts the crop activity, whose result comes back under CONST.CROP; a device without it
	 * throws here and the user gets a toast. With SELECTED_IMAGE 3 the crop is a 256 by 256
	 * square; otherwise it is 420 by 256 with aspect 1.64, since 420 / 256 is about 1.64.
	 */
	private void performCrop(Uri picUri){
		try {
			//call the standard crop action intent 
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			//indicate image type and Uri
			cropIntent.setDataAndType(picUri, "image/*");
			//set crop properties
			cropIntent.putExtra("crop", "true");
			//indicate aspect of desired crop
			if(SELECTED_IMAGE == 3){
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
			//retrieve data on return
			cropIntent.putExtra("return-data", true);
			//start the activity - we handle returning in onActivityResult
			startActivityForResult(cropIntent, CONST.CROP);
		}
		//respond to users whose devices do not support the crop action
		catch (Exception anfe) {
			anfe.printStackTrace();
			//display an error message
			Toast toast = Toast.makeText(getActivity(), getString(R.string.crop_action_support), Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/*Edit bank information API */
	class EditBankInfoTask extends AsyncTask<String, Void,UserDTO>{
		/**
		 * Modal progress dialog shown while the save runs and dismissed when it ends.
		 */
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			// The dialog uses a custom layout over a transparent window; back can cancel it, but
			// touching outside cannot.
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			((mProgressDialog.getWindow())).setBackgroundDrawableResource(android.R.color.transparent);
		}
		@Override
		protected UserDTO doInBackground(String... params) {
			UserDTO result=new UserDTO();
			try {
				// Sends the text fields, the spinner choices with their ids and short codes, the
				// session user's full name, profileImage and date; an exception becomes a
				// SUCCESS_0 response with its message.
				result=new UserDAO().editBankInfo(params[0], params[1], sBankName, sAccountHolderFirstName,
						sAccountHolderLastName,sAccountNumber, sRoutingNumber,sSsnNo,country,countryId,
						countryShortCode,state,stateId,stateShortCode,sCity,sZipcode,sAddressLine,appSession.getUser().getResult().getFullName(),profileImage,date);
			} catch (Exception e) {
				e.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION+"\n"+e.getMessage());
			}
			return result;
		}
		@Override
		protected void onPostExecute(UserDTO result) {
			try {
				if(mProgressDialog != null){
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
				}
				if(result == null){
					utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
				}else if(result.getSuccess().equals(CONST.SUCCESS_0)){
					utilities.dialogOK(context, result.getMsg(), false);
				}else if(result.getSuccess().equals(CONST.SUCCESS_2)){
					utilities.dialogOK(context, result.getMsg(), false);
				}else if(result.getSuccess().equals(CONST.SUCCESS_1)){
					utilities.dialogOK(context, result.getMsg(), false);
					getActivity().onBackPressed();
				}else{
					utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN+" : "+result.getSuccess(), false);
				}
				// Marks the finished task cancelled, so later isCancelled checks skip it.
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// A load or save still running is cancelled, so its result never reaches the fragment once it
		// has left its activity.
		if(bankDetailTask!=null && !bankDetailTask.isCancelled()){
			bankDetailTask.cancel(true);
		}
		if(editBankInfoTask!=null && !editBankInfoTask.isCancelled()){
			editBankInfoTask.cancel(true);
		}
		super.onDestroy();
	}

}
