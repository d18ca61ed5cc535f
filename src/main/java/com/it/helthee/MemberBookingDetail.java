/*
 * Shows one appointment to a member: it loads the booking from the server, fills the screen, and
 * offers only the actions the server's flags allow. onViewCreated binds the header and views, then
 * callTask runs TrainerBookDetailTask, whose payload is kept in the shared result field and read
 * later by the click handlers and dialogs. Taps on cancel, open-to-all, resend and
 * complete-payment set the shared type field and open dialogYesNo; on confirmation the task
 * matching that type starts. Reject goes through dialogYesReject and RejectByMemberTask. For split
 * bookings the co-member list supports a selection mode whose checked emails are handed to
 * CardList, and feedback is collected in DialogFeedback and sent by AddReviewTask.
 */
package com.it.helthee;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.it.helthee.adapter.OtherMemberInfoListAdapter;
import com.it.helthee.dao.TrainerDAO;
import com.it.helthee.dto.TrainerBookingDetailDTO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.OnItemClickListener;
import com.it.helthee.util.Utilities;
import com.it.helthee.view.ImageViewCircular;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

/**
 * The fragment is its own click listener: initHeader and initView register it on most buttons, and
 * onClick dispatches on the view id.
 */
public class MemberBookingDetail extends BaseFragment implements OnClickListener{
	/**
	 * type carries the pending action from a tap, through its confirmation dialog, to the status
	 * task's result handler. It holds CONST.CANCEL, OPEN_TO_ALL, RESEND or CONST.COMPLETE_PAYMENT,
	 * and is cleared for reject. The three amount strings are copied from each loaded booking and
	 * forwarded to CardList. comment and review are filled by the feedback dialog just before
	 * AddReviewTask reads them.
	 */
	String type = "", comment = "", review="", youPayAmount="", totalAmount = "", eachFriendPayment = "", appointmentId = "", OPEN_TO_ALL = "open_to_all", RESEND = "resend", ISSPLIT = "";
	TextView tv_date, tv_booking_id, tv_status, tv_fitness, tv_address_title, tv_address_description, tv_submit, tv_other_detail,  
	tv_stairs, tv_equipment, tv_pets, tv_parking_direction_notes, tv_health_direction_notes,
	tv_trainer_preferences, tv_trainer_name, tv_workout_type, tv_cancel, tv_view_applicants, tvRebook, tv_feedback, tv_chat, tv_session_type, tv_session_mode,
	tvAmount, tvAcceptHire, tvRejectHire, tvYouPay, tvOptionHeader, tvTitleHeader, tv_message, tvOpenToAll, tvResend, tv_trainer_comment, tv_your_comment, tv_view_receipt, tv_complete_payment;
	Button btn_retry;
	RatingBar rb_detail, rb_your_review, rb_trainer_review;
	EditText et_comment;
	ImageView ivOptionHeader;
	ImageViewCircular iv_trainer, ivWorkType;
	View view, vSpace;
	LinearLayout ll_loading, ll_trainer_review, ll_your_review, llMainActivity, llMain, ll_user_info, llOtherInfo, llAccept;
	ProgressBar pb_loading;
	Utilities utilities;
	Context context;
	RatingBar rb_rating;
	Dialog dialogOk, dialogValidation;
	/**
	 * Starts as the fragment arguments. The delete and accept taps replace it with a new bundle,
	 * and the applicants and receipt taps reuse whatever it holds at that moment.
	 */
	Bundle arg;
	Fragment fragment;
	AppSession appSession;
	private InputMethodManager mgr;
	private ResideMenu resideMenu;
	/**
	 * Latest booking detail, assigned in TrainerBookDetailTask.doInBackground on the worker
	 * thread. The click handlers, dialogs and AddReviewTask read trainer and booking fields from
	 * it, so they rely on a load having returned a payload.
	 */
	TrainerBookingDetailDTO result = null;
	/**
	 * One reference per task kind, so a new run can cancel the previous run of the same kind
	 * before it starts.
	 */
	TrainerBookDetailTask trainerBookDetailTask;
	AddReviewTask addReviewTask;
	ChangeStatusByMemberTask changeStatusByMemberTask;
	RejectByMemberTask rejectByMemberTask;
	TaskForCompletePayment taskForCompletePayment;
	RelativeLayout rl_you_pay;
	private OtherMemberInfoListAdapter memberInfoListAdapter;
	/**
	 * True while the co-member list is in selection mode with the delete button shown.
	 * onItemClickDelete sets and clears it, and onItemViewClick reads it.
	 */
	boolean isOpen = false;
	/**
	 * Working copy of the booking's co-members. setData rebuilds it on every load with all
	 * selection and animation flags cleared, and the adapter and all three callbacks index into it
	 * by position.
	 */
	private ArrayList<TrainerBookingDetailDTO.OtherMemberInfo> otherList;
	private ListView  lvListFriend;
	private TextView tvDelete;
	
	/**
	 * Tap on a row outside the selection controls. In selection mode it hides the delete button
	 * and clears the visible and checked flags of every row; outside selection mode it does
	 * nothing.
	 */
	private OnItemClickListener.OnItemClickCallback onItemViewClick = new OnItemClickListener.OnItemClickCallback() {
		
		@Override
		public void onItemClicked(View view, int position) {
			if(isOpen)
			{
				tvDelete.setVisibility(View.GONE);
				
					for(int i=0;i<otherList.size();i++)
					{
						otherList.get(i).setVisibleAnimation(false);
						otherList.get(i).setIsChecked(false);
					}
				
				memberInfoListAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Toggles the checked flag of the tapped row, then scans for any row still checked; once the
	 * last one is unchecked, selection mode ends for the whole list. Example: rows 0 and 2 are
	 * checked. Tapping row 2 leaves row 0 checked, so the mode stays. Tapping row 0 then leaves
	 * none checked, so the delete button is hidden and all flags are reset.
	 */
	private OnItemClickListener.OnItemClickCallback onItemClick = new OnItemClickListener.OnItemClickCallback() {

		@Override
		public void onItemClicked(View view, int position) {
			boolean isChecked = false;
				
				if(otherList.get(position).isChecked())
				{
					otherList.get(position).setIsChecked(false);
				}
				else
				{
					otherList.get(position).setIsChecked(true);
				}
				
				// Stops at the first checked row, since one is enough to keep selection mode.
				for(int i=0;i<otherList.size();i++)
				{
					if(otherList.get(i).isChecked())
					{
						isChecked = true;
						break;
					}
				}
				
				// Unlike the reset in onItemViewClick, this one also sets each row's animation
				// flag to true.
				if(!isChecked)
				{
					tvDelete.setVisibility(View.GONE);
					for(int i=0;i<otherList.size();i++)
					{
						otherList.get(i).setVisibleAnimation(false);
						otherList.get(i).setAnimation(true);
						otherList.get(i).setIsChecked(false);
					}
					
				}
				memberInfoListAdapter.notifyDataSetChanged();
			}
	};
	
	/*
	 * on item delete click callback 
	 * */
	private OnItemClickListener.OnItemClickCallback onItemClickDelete = new OnItemClickListener.OnItemClickCallback() {

		@Override
		public void onItemClicked(View view, int position) {
			
			// Guards against a list that was never built or is empty. The tapped row is checked
			// first. If the rows are not yet in selection mode, every row gets visibleAnimation
			// and animation set and the delete button appears, so the tapped row is the first
			// selection. If they already are, the same tap leaves selection mode and clears all
			// flags, including the check just set.
			if (otherList != null && otherList.size() > 0) {
				otherList.get(position).setIsChecked(true);
				if(!otherList.get(position).isVisibleAnimation())
				{
					tvDelete.setVisibility(View.VISIBLE);
					isOpen  = true;
					for(int i=0;i<otherList.size();i++)
					{
						otherList.get(i).setVisibleAnimation(true);
						otherList.get(i).setAnimation(true);
					}
				}
				else
				{
					isOpen = false;
					tvDelete.setVisibility(View.GONE);
					for(int i=0;i<otherList.size();i++)
					{
						otherList.get(i).setVisibleAnimation(false);
						otherList.get(i).setAnimation(true);
						otherList.get(i).setIsChecked(false);
					}
				}
				memberInfoListAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Only inflates the layout; the view lookups wait for onViewCreated, where initView reads the
	 * stored view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.member_booking_detail, container, false);
		return view;
	}
	
	/**
	 * Reads the appointment id once from the fragment arguments. The arguments must be set before
	 * the fragment is created, and appointmentId stays empty when the key is missing.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arg = getArguments();
		if (arg.containsKey(CONST.PN_APPOINTMENT_ID)) {
			appointmentId = arg.getString(CONST.PN_APPOINTMENT_ID);
		}
	}
	
	/**
	 * Order matters here. context must be set before AppSession, Utilities and the input manager
	 * are created. The header and views must be bound before callTask, because the load path
	 * toggles the loading views and reads the session's URLs and user.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);
		mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		initHeader();
		initView();
		arg = getArguments();
		callTask();
	}

	/**
	 * Binds header views owned by the hosting activity, so this fragment must sit in MainActivity.
	 * The side menu's ignored list is cleared and the main layout added back. The back icon is set
	 * with its resource id as tag, and the option text is emptied and hidden. onActivityResult
	 * calls this again to restore the header after a child screen.
	 */
	private void initHeader()
	{
		MainActivity parentActivity = (MainActivity) getActivity();
		resideMenu = parentActivity.getResideMenu();
		resideMenu.clearIgnoredViewList();
		llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
		resideMenu.addIgnoredView(llMainActivity);
		ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
		tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
		tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);
		tvOptionHeader.setVisibility(View.INVISIBLE);
		
		ivOptionHeader.setImageResource(R.drawable.ic_action_back);
		ivOptionHeader.setTag(R.drawable.ic_action_back);
		tvTitleHeader.setText(getResources().getString(R.string.booking_detail));
		tvOptionHeader.setText("");
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		tvOptionHeader.setOnClickListener(this);
	}
	
	/**
	 * Binds views from the inflated layout and registers this fragment as click listener for each
	 * action, while the retry button reruns the load. The accept row starts hidden until the
	 * server's split-accept flag shows it.
	 */
	void initView()
	{
		tvDelete = (TextView)view.findViewById(R.id.tv_delete);
		lvListFriend = (ListView)view.findViewById(R.id.lv_list_friend);
		tvDelete.setOnClickListener(this);
		llMain = (LinearLayout) view.findViewById(R.id.ll_main);
		llMain = (LinearLayout) view.findViewById(R.id.ll_main);
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		tv_booking_id = (TextView) view.findViewById(R.id.tv_booking_id);
		tv_status = (TextView) view.findViewById(R.id.tv_status);
		tv_session_mode = (TextView) view.findViewById(R.id.tv_session_mode);
		tv_session_type = (TextView) view.findViewById(R.id.tv_session_type);
		tv_trainer_preferences = (TextView) view.findViewById(R.id.tv_trainer_preferences);
		tv_fitness = (TextView) view.findViewById(R.id.tv_fitness);
		tv_workout_type = (TextView) view.findViewById(R.id.tv_workout_type);
		tv_address_title = (TextView) view.findViewById(R.id.tv_address_type);
		tv_address_description = (TextView) view.findViewById(R.id.tv_address);
		tv_stairs = (TextView) view.findViewById(R.id.tv_stairs);
		tv_equipment = (TextView) view.findViewById(R.id.tv_equipment);
		tv_pets = (TextView) view.findViewById(R.id.tv_pets);
		tv_parking_direction_notes = (TextView) view.findViewById(R.id.tv_parking_direction_notes);
		tv_health_direction_notes = (TextView) view.findViewById(R.id.tv_health_direction_notes);
		
		tv_trainer_name = (TextView) view.findViewById(R.id.tv_trainer_name);
		iv_trainer = (ImageViewCircular) view.findViewById(R.id.iv_trainer);
		iv_trainer.setOnClickListener(this);
		
		rb_detail = (RatingBar) view.findViewById(R.id.rb_detail);
		rb_trainer_review = (RatingBar) view.findViewById(R.id.rb_trainer_review);
		rb_your_review = (RatingBar) view.findViewById(R.id.rb_your_review);
		
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		tv_view_applicants = (TextView) view.findViewById(R.id.tv_view_applicants);
		tv_view_applicants.setOnClickListener(this);
		tv_view_receipt = (TextView) view.findViewById(R.id.tv_view_receipt);
		tv_view_receipt.setOnClickListener(this);
		tvRebook = (TextView) view.findViewById(R.id.tv_rebook);
		tvRebook.setOnClickListener(this);
		vSpace = view.findViewById(R.id.v_space);
		
		ll_your_review = (LinearLayout) view.findViewById(R.id.ll_your_review);
		ll_trainer_review = (LinearLayout) view.findViewById(R.id.ll_trainer_review);
		
		tv_feedback = (TextView) view.findViewById(R.id.tv_feedback);
		tv_feedback.setOnClickListener(this);
		tv_trainer_comment = (TextView) view.findViewById(R.id.tv_trainer_comment);
		tv_your_comment = (TextView) view.findViewById(R.id.tv_your_comment);
		tv_chat = (TextView) view.findViewById(R.id.tv_chat);
		tv_chat.setOnClickListener(this);
		tv_complete_payment = (TextView) view.findViewById(R.id.tv_complete_payment);
		tv_complete_payment.setOnClickListener(this);
		ll_user_info = (LinearLayout) view.findViewById(R.id.ll_user_info);
		
		rl_you_pay = (RelativeLayout) view.findViewById(R.id.rl_you_pay);
		tvAmount = (TextView) view.findViewById(R.id.tv_amount);
		tvYouPay = (TextView) view.findViewById(R.id.tv_you_pay);
		llOtherInfo = (LinearLayout) view.findViewById(R.id.ll_other_info);
		tvAcceptHire = (TextView) view.findViewById(R.id.tv_accept_hire);
		tvAcceptHire.setOnClickListener(this);
		tvRejectHire = (TextView) view.findViewById(R.id.tv_reject_hire);
		tvRejectHire.setOnClickListener(this);
		llAccept = (LinearLayout) view.findViewById(R.id.ll_accept);
		llAccept.setVisibility(View.GONE);
		ivWorkType = (ImageViewCircular) view.findViewById(R.id.iv_worktype);
		
		
		tv_message = (TextView) view.findViewById(R.id.tv_message);
		btn_retry = (Button) view.findViewById(R.id.btn_retry);
		ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
		pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
		btn_retry.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callTask();
			}
		});
		
		tvOpenToAll = (TextView) view.findViewById(R.id.tv_open_to_all);
		tvOpenToAll.setOnClickListener(this);
		tvResend = (TextView) view.findViewById(R.id.tv_resend);
		tvResend.setOnClickListener(this);
		tv_other_detail = (TextView) view.findViewById(R.id.tv_other_detail);
	}
	
	/**
	 * Starts a fresh detail load for appointmentId with the session's base URL, user id and email.
	 * A running load is cancelled first so only the newest response reaches onPostExecute.
	 */
	private void callTask() {
		if(isNetworkAvailable())
		{
			if(trainerBookDetailTask != null && !trainerBookDetailTask.isCancelled())
			{
				trainerBookDetailTask.cancel(true);
			}
			trainerBookDetailTask = new TrainerBookDetailTask();
			trainerBookDetailTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_MEMBER_BOOKING_DETAIL, appSession.getUser().getResult().getId(), appSession.getUser().getResult().getEmail(), appointmentId);
		}
		else
		{
			// Without network the message appears in the loading panel with a retry button, not in
			// a dialog.
			loadingError(getResources().getString(R.string.network_error));
		}
	}
	
	/**
	 * The loading panel covers the details in three states: spinner only here, message with retry
	 * in loadingError, and hidden in loadingSuccess.
	 */
	private void showLoading()
	{
		ll_loading.setVisibility(View.VISIBLE);
		btn_retry.setVisibility(View.GONE);
		pb_loading.setVisibility(View.VISIBLE);
		tv_message.setVisibility(View.GONE);
	}
	
	private void loadingError(String msg)
	{
		tv_message.setText(msg);
		ll_loading.setVisibility(View.VISIBLE);
		btn_retry.setVisibility(View.VISIBLE);
		pb_loading.setVisibility(View.GONE);
		tv_message.setVisibility(View.VISIBLE);
	}
	
	private void loadingSuccess()
	{
		ll_loading.setVisibility(View.GONE);
	}
	
	/**
	 * Dispatches taps by view id. Actions that change the booking only set type and open a
	 * confirmation dialog, while navigation actions build a bundle and switch fragments directly.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			
			// Current time in whole seconds, so it can be compared with the accept time, which
			// this code treats as seconds.
			long currentTime = Calendar.getInstance().getTimeInMillis()/1000;
			
			// Without an accept time the default is one second ahead of now, so the deadline
			// always lands in the future and the ordinary cancel message is chosen.
			long acceptTime = (currentTime+1);
			
			if(result.getResult().getAcceptTime()!=null && !result.getResult().getAcceptTime().equals(""))
				acceptTime = (Long.parseLong(result.getResult().getAcceptTime()));
			
			// The deadline is ten minutes (600 s) after acceptance, and time holds the seconds
			// left, used only in the logs. Example: accepted at 1000 and now 1500 gives a deadline
			// of 1600, and 1500 < 1600 picks the ordinary message; at 1700 the after-ten-minutes
			// message is shown instead.
			long current = acceptTime+(10*60);
			long time =  current - currentTime;
			
			
			Log.i(getClass().getName(),","+"...................11.........."+current);
			Log.i(getClass().getName(),currentTime+",...................22.........."+current);
			Log.i(getClass().getName(),","+"...................33.........."+time);
			
			// Set before the dialog opens so dialogYesNo and its Yes handler route to the cancel
			// status call.
			type = CONST.CANCEL;
			if (currentTime < current) {
				dialogYesNo(getActivity(), getResources().getString(R.string.are_you_sure_you_want_to_cancel), false);
			}
			else {
				dialogYesNo(getActivity(), getResources().getString(R.string.are_you_sure_you_want_to_cancel_after_10mnt), false);
			}
			break;
		case R.id.iv_trainer:
			goToProfile();
			break;
		case R.id.tv_chat:
			// Opens the chat activity with the trainer, putting the trainer id into both the to
			// and id extras and naming this screen in className.
			Intent intent = new Intent(getActivity(), MyChat.class);
			intent.putExtra("name", result.getResult().getTrainerName());
			intent.putExtra("to", result.getResult().getTrainerId());
			intent.putExtra("id", result.getResult().getTrainerId());
			intent.putExtra("image", result.getResult().getTrainerImage());
			intent.putExtra("className", "MemberBookingDetail");
			startActivity(intent);
			break;
		
		case R.id.tv_feedback:
			// Any feedback dialog still showing is closed so only one exists; this one is created
			// with isCancelable true.
			if (dialogFeedback!=null && dialogFeedback.isShowing()){
				dialogFeedback.dismiss();
			}
			dialogFeedback = new DialogFeedback(getActivity(), true);
			dialogFeedback.show();
			break;
		
		case R.id.tv_delete:
			
			// friendCount counts the checked co-members, the same rows whose emails
			// getAddFriendJson collects. Example: three rows with the second and third checked
			// give friendCount 2 and a JSON array of those two emails.
			int friendCount = 0;
			String email = getAddFriendJson(otherList);
			for(int i=0; i<otherList.size(); i++)
			{
				if(otherList.get(i).isChecked())
				{
					friendCount ++;
				}
			}
			Log.i(getClass().getName(), "friendCount:=   "+friendCount);
			Log.i(getClass().getName(), "eachFriendPayment:=   "+eachFriendPayment);
			Log.i(getClass().getName(), "youPayAmount:=   "+youPayAmount);
			Log.i(getClass().getName(), "totalAmount:=   "+totalAmount);
			// Clears the friend list stored in the session, then passes the amounts and the
			// selection to CardList under the member_detail_1 type.
			appSession.setAddFriend(null);
			arg = new Bundle(); 
			arg.putString(CONST.PN_TYPE, getResources().getString(R.string.member_detail_1));
			arg.putString(CONST.PN_APPOINTMENT_ID, appointmentId);
			arg.putString(CONST.PN_YOU_PAY_AMOUNT, youPayAmount);
			arg.putString(CONST.PN_EACH_FRIEND_AMOUNT, eachFriendPayment);
			arg.putString(CONST.PN_AMOUNT, totalAmount);
			arg.putString(CONST.PN_EMAIL, email);
			arg.putInt(CONST.PN_FRIEND_COUNT, friendCount);
			CardList cardList = new CardList();
			cardList.setArguments(arg);
			changeFragment(cardList, "CardList");
			
			Log.i(getClass().getName(), "getAddFriendJson:=   "+getAddFriendJson(otherList));
			break;
		case R.id.tv_reject_hire:
			// Cleared so the shared confirm layout keeps its default texts; the reject dialog
			// starts its own task whatever type holds.
			type = "";
			dialogYesReject(getActivity(), getResources().getString(R.string.are_you_sure_you_want_to_reject), false);
			break;
		case R.id.tv_accept_hire:
			// Accept takes the member straight to CardList with only their own share,
			// youPayAmount, under the member_detail type.
			appSession.setAddFriend(null);
			arg = new Bundle(); 
			arg.putString(CONST.PN_TYPE, getResources().getString(R.string.member_detail));
			arg.putString(CONST.PN_APPOINTMENT_ID, appointmentId);
			arg.putString(CONST.PN_YOU_PAY_AMOUNT, youPayAmount);
			CardList cardList1 = new CardList();
			cardList1.setArguments(arg);
			changeFragment(cardList1, "CardList");
			break;
			
		case R.id.tv_open_to_all:
			type = OPEN_TO_ALL;
			dialogYesNo(getActivity(), getResources().getString(R.string.confirm_open_to_all), false);
			break;
			
		case R.id.tv_resend:
			type = RESEND;
			dialogYesNo(getActivity(), getResources().getString(R.string.confirm_resend), false);
			break;
			
		case R.id.tv_view_applicants:
			// Passes arg as it stands, which is the fragment arguments unless an earlier delete or
			// accept tap replaced it.
			ViewApplicants vApplicants = new ViewApplicants();
			vApplicants.setArguments(arg);
			changeFragment(vApplicants, "ViewApplicants");
			break;
			
		case R.id.tv_complete_payment:
			type = CONST.COMPLETE_PAYMENT;
			dialogYesNo(getActivity(), getResources().getString(R.string.are_you_sure_you_want_to_complete_payment), false);
			break;
			
		case R.id.tv_view_receipt:
			PaymentDetail paymentDetail = new PaymentDetail();
			// Adds the whole loaded payload as Gson JSON, a title and the appointment id to arg,
			// which may be the fragment's own arguments bundle. Target request code 9090 lets
			// onActivityResult restore the header afterwards.
			arg.putString(CONST.PN_JSON_DATA, new Gson().toJson(result.getResult()));
			arg.putString(CONST.PN_TITLE, getResources().getString(R.string.receipt));
			arg.putString(CONST.PN_APPOINTMENT_ID, appointmentId);
			paymentDetail.setArguments(arg);
			paymentDetail.setTargetFragment(MemberBookingDetail.this, 9090);
			addFragmentWithBack(paymentDetail, "PaymentDetail");
			break;
			
		case R.id.tv_rebook:
			// Rebook opens the booking form prefilled with this trainer. A null rating is passed
			// as null and any other rating is trimmed.
			fragment = new BookAnAppointment();
			Bundle bundle = new Bundle();
			bundle.putString(CONST.PN_TYPE, getResources().getString(R.string.rebook));
			bundle.putString(CONST.PN_TRAINER_ID, result.getResult().getTrainerId());
			bundle.putString(CONST.PN_TRAINER_IMAGE, result.getResult().getTrainerImage());
			bundle.putString(CONST.PN_TRAINER_NAME, result.getResult().getTrainerName());
			bundle.putString(CONST.PN_TRAINER_RATING, result.getResult().getTrainerRating() == null ? null : result.getResult().getTrainerRating().trim());
			fragment.setArguments(bundle);
			fragment.setTargetFragment(MemberBookingDetail.this, 9090);
			addFragmentWithBack(fragment, "BookAnAppointment");
			break;

		default:
			break;
		}
	}
	
	/**
	 * Returns the emails of the checked rows as a JSON array string, in list order. With no row
	 * checked it returns "[]"; if building fails, the error is printed and an empty string is
	 * returned.
	 */
	String getAddFriendJson(ArrayList<TrainerBookingDetailDTO.OtherMemberInfo> friends) {

		String emailsJson = "";
		try {

			JSONArray emails = new JSONArray();
			
			for (int i = 0; i < friends.size(); i++) {
				if(friends.get(i).isChecked())
				emails.put(friends.get(i).getEmail());
			}

			emailsJson = emails.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return emailsJson;
	}
	
	/**
	 * Replaces this screen with the trainer's profile, passing the near-by-trainer type and
	 * CONST.HIDE status along with the trainer fields from result. Unlike rebook, the rating is
	 * passed untrimmed.
	 */
	private void goToProfile() {
		fragment = new TrainerProfile();
		Bundle bundle = new Bundle();
		bundle.putString(CONST.PN_TYPE, getResources().getString(R.string.near_by_trainer));
		bundle.putString(CONST.PN_STATUS, CONST.HIDE);
		bundle.putString(CONST.PN_TRAINER_ID, result.getResult().getTrainerId());
		bundle.putString(CONST.PN_TRAINER_IMAGE, result.getResult().getTrainerImage());
		bundle.putString(CONST.PN_TRAINER_NAME, result.getResult().getTrainerName());
		bundle.putString(CONST.PN_TRAINER_RATING, result.getResult().getTrainerRating());
		fragment.setArguments(bundle);
		replaceFragment(fragment, "TrainerProfile");
	}

	/**
	 * Shared confirmation dialog for the type-driven actions. The value of type when the dialog is
	 * shown picks its texts, and its value when Yes is tapped picks the server call. isFinish true
	 * also blocks the back key, and an outside touch never dismisses it. The message is parsed as
	 * HTML.
	 */
	public void dialogYesNo(final Context context, final String message, final boolean isFinish) {
		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		
		if(isFinish)
			dialog.setCancelable(false);
		
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm);
		
		// Panel window type, wrap-content size and a transparent background, so only the inflated
		// layout's own drawing shows.
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		TextView tvTitle = (TextView)window.findViewById(R.id.tv_title);
		TextView tvMessage = (TextView)window.findViewById(R.id.tv_message);
		tvMessage.setText(Html.fromHtml(""+message));
		tvMessage.setMovementMethod(new ScrollingMovementMethod());
		TextView tvYes = (TextView)window.findViewById(R.id.tv_yes);
		TextView tvNo = (TextView)window.findViewById(R.id.tv_no);
		
		// Complete payment replaces the HTML message with the total amount exactly as shown in
		// tvAmount, and renames the buttons.
		if(type.equals(CONST.COMPLETE_PAYMENT)) 
		{
			tvTitle.setText(context.getResources().getString(R.string.complete_payment).toUpperCase());
			tvMessage.setText(context.getResources().getString(R.string.total_amount) + ": "+ tvAmount.getText());
			tvNo.setText(context.getResources().getString(R.string.cancel));
			tvYes.setText(context.getResources().getString(R.string.complete));
		}
		
		tvYes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Dismissed first so the dialog is gone before the network check or a task's
				// progress loader appears.
				dialog.dismiss();
				if(isNetworkAvailable())
				{
					// Reassigning type turns it into the exact constant, since the match here
					// ignores case but the value is sent to the server as the status. Parameters
					// in order: URL, appointment id, user id, full name, status, trainer id,
					// booking id as text, trainer image.
					if(type.equalsIgnoreCase(CONST.CANCEL))
					{
						if(changeStatusByMemberTask != null && !changeStatusByMemberTask.isCancelled())
						{
							changeStatusByMemberTask.cancel(true);
						}
						changeStatusByMemberTask = new ChangeStatusByMemberTask();
						type = CONST.CANCEL;
						changeStatusByMemberTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_CHANGE_STATUS_BY_MEMBER, 
								appointmentId, 
								appSession.getUser().getResult().getId(), 
								appSession.getUser().getResult().getFullName(), 
								type,
								result.getResult().getTrainerId(),
								""+result.getResult().getBookingId(),
								result.getResult().getTrainerImage());
					}
					else if(type.equalsIgnoreCase(CONST.COMPLETE_PAYMENT))
					{
						// Complete payment sends six values: URL, appointment id, user id, full
						// name, type and trainer id.
						if(taskForCompletePayment != null && !taskForCompletePayment.isCancelled())
						{
							taskForCompletePayment.cancel(true);
						}
						taskForCompletePayment = new TaskForCompletePayment();
						
						taskForCompletePayment.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_COMPLETE_PAYMENT, 
								appointmentId, 
								appSession.getUser().getResult().getId(), 
								appSession.getUser().getResult().getFullName(),
								type, 
								result.getResult().getTrainerId());
					}
					else if(type.equalsIgnoreCase(OPEN_TO_ALL))
					{
						// Open-to-all and resend reuse the status task with their own endpoints
						// and send their constant as the status; ChangeStatusByMemberTask later
						// reads type to decide whether to call refresh.
						if(changeStatusByMemberTask != null && !changeStatusByMemberTask.isCancelled())
						{
							changeStatusByMemberTask.cancel(true);
						}
						changeStatusByMemberTask = new ChangeStatusByMemberTask();
						changeStatusByMemberTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_OPEN_TO_ALL, 
								appointmentId, 
								appSession.getUser().getResult().getId(), 
								appSession.getUser().getResult().getFullName(),
								OPEN_TO_ALL,
								result.getResult().getTrainerId(),
								""+result.getResult().getBookingId(),
								result.getResult().getTrainerImage());
					}
					else if(type.equalsIgnoreCase(RESEND))
					{
						if(changeStatusByMemberTask != null && !changeStatusByMemberTask.isCancelled())
						{
							changeStatusByMemberTask.cancel(true);
						}
						changeStatusByMemberTask = new ChangeStatusByMemberTask();
						changeStatusByMemberTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_RESEND, 
								appointmentId, 
								appSession.getUser().getResult().getId(), 
								appSession.getUser().getResult().getFullName(),
								RESEND,
								result.getResult().getTrainerId(),
								""+result.getResult().getBookingId(),
								result.getResult().getTrainerImage());
					}
					else
					{
						// Any other type ends here, including the empty one, and is shown in an
						// error dialog instead of being sent.
						utilities.dialogOK(context, "INVALID TYPE : "+type, false);
					}
				}
				else
				{
					utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
				}
			}
		});
		
		tvNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Same confirmation layout and window setup as dialogYesNo, but Yes always starts
	 * RejectByMemberTask for this appointment, whatever type holds.
	 */
	public void dialogYesReject(final Context context, final String message, final boolean isFinish) {
		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		
		if(isFinish)
			dialog.setCancelable(false);
		
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm);
		
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		TextView tvTitle = (TextView)window.findViewById(R.id.tv_title);
		TextView tvMessage = (TextView)window.findViewById(R.id.tv_message);
		tvMessage.setText(Html.fromHtml(""+message));
		tvMessage.setMovementMethod(new ScrollingMovementMethod());
		TextView tvYes = (TextView)window.findViewById(R.id.tv_yes);
		TextView tvNo = (TextView)window.findViewById(R.id.tv_no);
		
		// The reject tap clears type before opening this dialog. Only if type holds
		// COMPLETE_PAYMENT does this dialog take the payment title, amount and button texts.
		if(type.equals(CONST.COMPLETE_PAYMENT)) 
		{
			tvTitle.setText(context.getResources().getString(R.string.complete_payment).toUpperCase());
			tvMessage.setText(context.getResources().getString(R.string.total_amount) + ": "+ tvAmount.getText());
			tvNo.setText(context.getResources().getString(R.string.cancel));
			tvYes.setText(context.getResources().getString(R.string.complete));
		}
		
		tvYes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				if(isNetworkAvailable())
				{
						// Any earlier reject run is cancelled first. Parameters: reject endpoint
						// URL, user id, user email and appointment id.
						if(rejectByMemberTask != null && !rejectByMemberTask.isCancelled())
						{
							rejectByMemberTask.cancel(true);
						}
						rejectByMemberTask = new RejectByMemberTask();
						rejectByMemberTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_REJECT_SESSION_FRIEND, 
								appSession.getUser().getResult().getId(), 
								appSession.getUser().getResult().getEmail(), 
								appointmentId);
				}
				else
				{
					utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
				}
			}
		});
		
		tvNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	
	/**
	 * Sets up the co-member list for split bookings and runs last in the detail task's success
	 * path. The row width passed to the adapter follows the screen width: above 800 px gives 60,
	 * above 500 gives 50, otherwise 40. Example: a 720 px screen gets 50 and a 1080 px screen gets
	 * 60.
	 */
	private void setData(TrainerBookingDetailDTO result)
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		MemberBookingDetail.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenSize = displaymetrics.widthPixels;
		int widthPixel  = 40;
		
		if(screenSize > 800)
		{
			widthPixel = 60;
		}
		else if(screenSize > 500)
		{
			widthPixel = 50;
		}
		else
		{
			widthPixel = 40;
		}	
		
		// Non-split bookings hide the list and its headings. For split bookings the list is built
		// only when the payload carries a co-member list.
		if(result.getResult().getIsSplit().equals(CONST.YES))
		{
			lvListFriend.setVisibility(View.VISIBLE);
			llOtherInfo.setVisibility(View.VISIBLE);
			if(result.getResult().getOtherMemberInfo() != null)
			{
				// A fresh copy on each load, with every flag reset, so no row keeps a selection
				// from before the reload.
				otherList = new ArrayList<TrainerBookingDetailDTO.OtherMemberInfo>();
				otherList.addAll(result.getResult().getOtherMemberInfo());
				for(int i=0;i<otherList.size();i++)
				{
					otherList.get(i).setVisibleAnimation(false);
					otherList.get(i).setAnimation(false);
					otherList.get(i).setIsChecked(false);
				}
				
				// The other-detail heading appears only when there is at least one co-member.
				if(otherList.size()>0)
				{
					tv_other_detail.setVisibility(View.VISIBLE);
				}
				// The adapter gets the three selection callbacks and the computed row width.
				memberInfoListAdapter = new OtherMemberInfoListAdapter(getActivity(), otherList, onItemViewClick, onItemClick, onItemClickDelete, widthPixel);
				
				lvListFriend.setAdapter(memberInfoListAdapter);
				Utilities.setDynamicHeight(lvListFriend);
			}
		}
		else
		{
			llOtherInfo.setVisibility(View.GONE);
			tv_other_detail.setVisibility(View.GONE);
			lvListFriend.setVisibility(View.GONE);
		}
			
		
	}
	
	/**
	 * Loads the booking detail off the main thread with four parameters in order: URL, user id,
	 * email, appointment id. It writes the shared result field as well as returning it, so the
	 * click handlers see the same object the screen was filled from.
	 */
	class TrainerBookDetailTask extends AsyncTask<String, Void, TrainerBookingDetailDTO>
	{
		@Override
		protected void onPreExecute() 
		{
			showLoading();
		}
		
		@Override
		protected TrainerBookingDetailDTO doInBackground(String... params) 
		{
			// A default object is made first, so an exception from the DAO still yields a
			// SUCCESS_0 result whose message is the exception text, which onPostExecute shows with
			// retry.
			result = new TrainerBookingDetailDTO();
			try 
			{
				result = new TrainerDAO().bookingDetail(params[0], params[1], params[2], params[3]);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION + "\n"+e.getMessage());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(TrainerBookingDetailDTO result) 
		{
			try 
			{
				Log.i(getClass().getName(), "onPostExecute");
				if(result == null)
				{
					loadingError(getResources().getString(R.string.server_error));
				}
				else if(result.getSuccess().equals(CONST.SUCCESS_0))
				{
					loadingError(result.getMsg());
				}
				else if(result.getSuccess().equals(CONST.SUCCESS_2))
				{
					loadingError(result.getMsg());
				}
				else if(result.getSuccess().equals(CONST.SUCCESS_1) && result.getResult()!=null)
				{
					loadingSuccess();
					tv_date.setText(Utilities.getInstance(context).getBookingTime(""+result.getResult().getAvailableStartTime()));
					tv_booking_id.setText(getResources().getString(R.string.booking_id_) + " " + result.getResult().getBookingId());
					tv_status.setText(getResources().getString(R.string.status_) + " " + Utilities.getFirstUpperCase(result.getResult().getShowStatus()));
					
					// The amounts are kept in fields for the accept and delete taps, which forward
					// them to CardList.
					youPayAmount = result.getResult().getYouPay();
					totalAmount = result.getResult().getAmount();
					eachFriendPayment = result.getResult().getEachFriendPayment();
					
					// Known codes map to localized labels, and any other value is shown with its
					// first letter upper-cased. Session mode, trainer preference and workout type
					// follow the same pattern.
					if(result.getResult().getSessionType().equalsIgnoreCase(CONST.SESSION_TYPE_SINGLE))
					{
						tv_session_type.setText(getResources().getString(R.string.session_type) + ": " + getResources().getString(R.string.single));
					}
					else if(result.getResult().getSessionType().equalsIgnoreCase(CONST.SESSION_TYPE_PAIR))
					{
						tv_session_type.setText(getResources().getString(R.string.session_type) + ": " + getResources().getString(R.string.pair));
					}
					else
					{
						tv_session_type.setText(getResources().getString(R.string.session_type) + ": " + Utilities.getFirstUpperCase(result.getResult().getSessionType()));
					}
					
					if(result.getResult().getSessionMode().equalsIgnoreCase(CONST.SESSION_MODE_TRAINING))
						tv_session_mode.setText(getResources().getString(R.string.training));
					else if(result.getResult().getSessionMode().equalsIgnoreCase(CONST.SESSION_MODE_YOGA))
						tv_session_mode.setText(getResources().getString(R.string.yoga));
					else
						tv_session_mode.setText(Utilities.getFirstUpperCase(result.getResult().getSessionMode()));
					
					if(result.getResult().getTrainerPreference().equalsIgnoreCase(CONST.PREFERRED_MALE))
					{
						tv_trainer_preferences.setText(getResources().getString(R.string.trainer_preference) + ": " + getResources().getString(R.string.preferred_male));
					}
					else if(result.getResult().getTrainerPreference().equalsIgnoreCase(CONST.ONLY_MALE))
					{
						tv_trainer_preferences.setText(getResources().getString(R.string.trainer_preference) + ": " + getResources().getString(R.string.only_male));
					}
					else if(result.getResult().getTrainerPreference().equalsIgnoreCase(CONST.EITHER))
					{
						tv_trainer_preferences.setText(getResources().getString(R.string.trainer_preference) + ": " + getResources().getString(R.string.either));
					}
					else if(result.getResult().getTrainerPreference().equalsIgnoreCase(CONST.ONLY_FEMALE))
					{
						tv_trainer_preferences.setText(getResources().getString(R.string.trainer_preference) + ": " + getResources().getString(R.string.only_female));
					}
					else if(result.getResult().getTrainerPreference().equalsIgnoreCase(CONST.PREFERRED_FEMALE))
					{
						tv_trainer_preferences.setText(getResources().getString(R.string.trainer_preference) + ": " + getResources().getString(R.string.preferred_female));
					}
					else
					{
						tv_trainer_preferences.setText(getResources().getString(R.string.trainer_preference) + ": " + Utilities.getFirstUpperCase(result.getResult().getTrainerPreference()));
					}
					tv_fitness.setText(getResources().getString(R.string.fitness_level) + ": "  + result.getResult().getFitnessLevel());
					
					if(result.getResult().getWorkoutType().equalsIgnoreCase(CONST.BUILD_MUSCLE))
						tv_workout_type.setText(getResources().getString(R.string.build_muscle));
					else if(result.getResult().getWorkoutType().equalsIgnoreCase(CONST.BURN_FAT))
						tv_workout_type.setText(getResources().getString(R.string.burn_fat));
					else if(result.getResult().getWorkoutType().equalsIgnoreCase(CONST.TONE_UP))
						tv_workout_type.setText(getResources().getString(R.string.tone_up));
					else if(result.getResult().getWorkoutType().equalsIgnoreCase(CONST.RECOVERY))
						tv_workout_type.setText(getResources().getString(R.string.recovery));
					else
						tv_workout_type.setText(Utilities.getFirstUpperCase(result.getResult().getWorkoutType()));
					
					tv_address_title.setText(Utilities.getFirstUpperCase(""+result.getResult().getAddressType()));
					tv_address_description.setText(result.getResult().getAddress());
					tv_stairs.setText(Utilities.getFirstUpperCase(result.getResult().getStairs()));
					tv_equipment.setText(Utilities.getFirstUpperCase(result.getResult().getEquipment()));
					tv_pets.setText(Utilities.getFirstUpperCase(result.getResult().getPets()));
					
					// Empty parking or medical notes show a dash instead of a blank line.
					if(TextUtils.isEmpty(result.getResult().getParkingNotes()))
					{
						tv_parking_direction_notes.setText("-");
					}
					else
					{
						tv_parking_direction_notes.setText(Utilities.getFirstUpperCase(""+result.getResult().getParkingNotes()));
					}
					if(TextUtils.isEmpty(result.getResult().getMedicalHistory()))
					{
						tv_health_direction_notes.setText("-");
					}
					else
					{
						tv_health_direction_notes.setText(Utilities.getFirstUpperCase(""+result.getResult().getMedicalHistory()));
					}
					// The preference line is visible only when the server's flag equals CONST.YES.
					if(result.getResult().getShowTrainerPreference().equals(CONST.YES))
					{
						tv_trainer_preferences.setVisibility(View.VISIBLE);
					}
					else
					{
						tv_trainer_preferences.setVisibility(View.GONE);
					}
					tv_trainer_name.setText(result.getResult().getTrainerName());
					tv_trainer_comment.setText(""+result.getResult().getTrainerComment());
					tv_your_comment.setText(""+result.getResult().getYourComment());
					// The total price is the price unit plus the formatted amount, and dialogYesNo
					// later reads this exact text for the complete-payment confirmation.
					tvAmount.setText(getResources().getString(R.string.price_unit)+utilities.getPrice(result.getResult().getAmount()));
					
					// The trainer photo URL is the session's user-image base plus the image name,
					// cropped to 100 by 100, with the default user icon while loading or on
					// failure.
					Picasso.with(getActivity())
					.load(appSession.getUrls().getResult().getUserImage() + result.getResult().getTrainerImage())
					.resize(100, 100).centerCrop()
					.error(R.drawable.icon_user)
					.placeholder(R.drawable.icon_user).into(iv_trainer);
					
					// Only training and yoga have icons; any other mode leaves the work-type image
					// unchanged.
					if(result.getResult().getSessionMode() != null && !result.getResult().getSessionMode().equalsIgnoreCase(""))
					{
						if (result.getResult().getSessionMode().equalsIgnoreCase(CONST.SESSION_MODE_TRAINING))
						{
							Picasso.with(getActivity()).load(R.drawable.training_icon).placeholder(R.drawable.training_icon).resize(110, 110).into(ivWorkType);
						}
						
						if (result.getResult().getSessionMode().equalsIgnoreCase(CONST.SESSION_MODE_YOGA))
						{
							Picasso.with(getActivity()).load(R.drawable.ic_yoga).placeholder(R.drawable.ic_yoga).resize(110, 110).into(ivWorkType);
						}
					}
					// Each rating is parsed only when it is non-empty and not the literal text
					// null, so missing values leave the bars untouched. The trainer-rating and
					// own-review checks also reject whitespace.
					if(!TextUtils.isEmpty(result.getResult().getTrainerRating()) && !TextUtils.isEmpty(result.getResult().getTrainerRating().trim()) && !result.getResult().getTrainerRating().equalsIgnoreCase("null"))
					{
						rb_detail.setRating(Float.parseFloat(result.getResult().getTrainerRating().trim()));
					}
					if(result.getResult().getTrainerReview() != null && !result.getResult().getTrainerReview().equalsIgnoreCase("") && !result.getResult().getTrainerReview().equalsIgnoreCase("null"))
					{
						rb_trainer_review.setRating(Float.parseFloat(result.getResult().getTrainerReview()));
					}
					if(!TextUtils.isEmpty(result.getResult().getYourReview()) && !TextUtils.isEmpty(result.getResult().getYourReview().trim()) && !result.getResult().getYourReview().equalsIgnoreCase("null"))
					{
						rb_your_review.setRating(Float.parseFloat(result.getResult().getYourReview()));
					}
					
					// Both review rows are hidden first. The member's row shows once they have
					// reviewed, and the trainer's row only alongside it. Example: own review 4
					// with an empty trainer review shows just the member's row.
					ll_trainer_review.setVisibility(View.GONE);
					ll_your_review.setVisibility(View.GONE);
					
					if(!TextUtils.isEmpty(result.getResult().getYourReview()))
					{
						ll_your_review.setVisibility(View.VISIBLE);
						if(!TextUtils.isEmpty(result.getResult().getTrainerReview()))
						{
							ll_trainer_review.setVisibility(View.VISIBLE);
						}
					}
					
					result.getResult().getAccept();
					
					// Each action button follows its server flag: visible only when the flag
					// equals CONST.SHOW, hidden for any other value.
					if(result.getResult().getResend().equals(CONST.SHOW))
					{
						tvResend.setVisibility(View.VISIBLE);
					}
					else
					{
						tvResend.setVisibility(View.GONE);
					}
					
					if(result.getResult().getOpenToAll().equals(CONST.SHOW))
					{
						tvOpenToAll.setVisibility(View.VISIBLE);
					}
					else
					{
						tvOpenToAll.setVisibility(View.GONE);
					}
					
					if(result.getResult().getPaymentDetail().equals(CONST.SHOW))
					{
						tv_view_receipt.setVisibility(View.VISIBLE);
					}
					else
					{
						tv_view_receipt.setVisibility(View.GONE);
					}
					
					if(result.getResult().getRebookStatus().equals(CONST.SHOW))
					{
						tvRebook.setVisibility(View.VISIBLE);
					}
					else
					{
						tvRebook.setVisibility(View.GONE);
					}
					
					if(result.getResult().getCancel().equals(CONST.SHOW))
					{
						tv_cancel.setVisibility(View.VISIBLE);
					}
					else
					{
						tv_cancel.setVisibility(View.GONE);
					}
					
					
					if(result.getResult().getViewApplicants().equals(CONST.SHOW))
					{
						tv_view_applicants.setVisibility(View.VISIBLE);
					}
					else
					{
						tv_view_applicants.setVisibility(View.GONE);
					}
					
					if(result.getResult().getGiveFeedback().equals(CONST.SHOW))
					{
						tv_feedback.setVisibility(View.VISIBLE);
					}
					else
					{
						tv_feedback.setVisibility(View.GONE);
					}
					
					if(result.getResult().getChat().equals(CONST.SHOW))
					{
						tv_chat.setVisibility(View.VISIBLE);
					}
					else
					{
						tv_chat.setVisibility(View.GONE);
					}
					
					if(result.getResult().getCompletePayment().equals(CONST.SHOW))
					{
						tv_complete_payment.setVisibility(View.VISIBLE);
					}
					else
					{
						tv_complete_payment.setVisibility(View.GONE);
					}
					
					result.getResult().getTrainerId();
					// The trainer block is shown only once a trainer id is assigned.
					if(!TextUtils.isEmpty(result.getResult().getTrainerId()))
					{
						ll_user_info.setVisibility(View.VISIBLE);
					}
					else
					{
						ll_user_info.setVisibility(View.GONE);
					}
					
					// The spacer is visible only when both rebook and receipt are visible.
					if(tvRebook.getVisibility() == View.VISIBLE && tv_view_receipt.getVisibility() == View.VISIBLE)
					{
						vSpace.setVisibility(View.VISIBLE);
					}
					else
					{
						vSpace.setVisibility(View.GONE);
					}
					
					// Split bookings also show the member's own share as a second price.
					if(result.getResult().getIsSplit().equals(CONST.YES))
					{
						rl_you_pay.setVisibility(View.VISIBLE);
						tvYouPay.setText(getResources().getString(R.string.price_unit)+utilities.getPrice(result.getResult().getYouPay()));
					}
					else
					{
						rl_you_pay.setVisibility(View.GONE);
					}
					
					if(result.getResult().getSplitAcceptBtn().equals(CONST.SHOW))
					{
						llAccept.setVisibility(View.VISIBLE);
					}
					else
					{
						llAccept.setVisibility(View.GONE);
					}
					
					// setData runs last because it reads isSplit again and builds the co-member
					// list from the same payload.
					setData(result);
				}
				else
				{
					loadingError(CONST.SUCCESS_UNKNOWN + " : "+result.getSuccess());
				}
				
				// Marks the finished task as cancelled, so the isCancelled checks in callTask and
				// onDestroy treat it as done and skip cancelling it.
				this.cancel(true);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stops the detail load and any status change still running, and closes the status task's
	 * progress loader so it does not outlive the fragment.
	 */
	@Override
	public void onDestroy() 
	{
		if(trainerBookDetailTask != null && !trainerBookDetailTask.isCancelled())
		{
			trainerBookDetailTask.cancel(true);
		}
		if(changeStatusByMemberTask != null && !changeStatusByMemberTask.isCancelled())
		{
			changeStatusByMemberTask.cancel(true);
			if(changeStatusByMemberTask.mProgressDialog != null && changeStatusByMemberTask.mProgressDialog.isShowing())
			{
				changeStatusByMemberTask.mProgressDialog.dismiss();
			}
		}
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(getClass().getName(), "onActivityResult requestCode : "+requestCode);
		Log.i(getClass().getName(), "onActivityResult resultCode : "+resultCode);
		// 9090 is the target request code set for the receipt and rebook screens; with RESULT_OK
		// the shared activity header is set up again for this screen.
		if(requestCode == 9090 && resultCode == MainActivity.RESULT_OK)
		{
			initHeader();
		}
			
	}
	/**
	 * The one feedback dialog in use. The feedback tap and the payment task replace it, and
	 * AddReviewTask dismisses it on success.
	 */
	Dialog dialogFeedback = null;
	/**
	 * Rating and comment dialog about the trainer. Its rating bar, comment box and submit button
	 * are stored in fragment fields, which the submit handler and AddReviewTask read.
	 */
	class DialogFeedback extends Dialog implements OnClickListener
	{
		TextView tvClose;
		Context context;

		/**
		 * All setup happens in the constructor; any exception during it is printed, and the dialog
		 * stays as far as it got.
		 */
		public DialogFeedback(Context context, boolean isCancelable) {
			super(context);
			try
			{
				this.context = context;
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.dialog_feedback);
				getWindow().setBackgroundDrawable(new ColorDrawable( android.graphics.Color.TRANSPARENT));
				setCanceledOnTouchOutside(false);
				setCancelable(false);

				rb_rating = (RatingBar) findViewById(R.id.rb_rating);
				// Starts at zero so isValid rejects a submit made without choosing a rating.
				rb_rating.setRating(0);
				TextView tvMessage = (TextView) findViewById(R.id.tv_message);
				TextView tv_name = (TextView) findViewById(R.id.tv_name);
				tv_submit = (TextView) findViewById(R.id.tv_submit);
				tv_submit.setOnClickListener(this);
				ImageView iv_member = (ImageView)findViewById(R.id.iv_member);
				et_comment = (EditText)findViewById(R.id.et_comment);

				
				tvMessage.setText(getResources().getString(R.string.rate_your_experience_with_the_trainer));
				tvMessage.setMovementMethod(new ScrollingMovementMethod());
				
				// Trainer name and photo come from the loaded result, with the same photo request
				// as the detail screen.
				tv_name.setText(result.getResult().getTrainerName());
				
				Picasso.with(getActivity())
				.load(appSession.getUrls().getResult().getUserImage() + result.getResult().getTrainerImage())
				.resize(100, 100).centerCrop()
				.error(R.drawable.icon_user)
				.placeholder(R.drawable.icon_user).into(iv_member);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_submit:
				// comment is trimmed, and review is the float rating as text, so four stars give
				// "4.0".
				comment = et_comment.getText().toString().trim();
				review = String.valueOf(rb_rating.getRating());
				if(isValid())
				{
					// The keyboard is hidden before sending, and the review task replaces any
					// earlier run. It takes only the URL and user id as parameters and reads the
					// comment, review, appointment id and trainer id from fields.
					mgr.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
					if(isNetworkAvailable())
					{
						if(addReviewTask != null && !addReviewTask.isCancelled())
						{
							addReviewTask.cancel(true);
						}
						addReviewTask = new AddReviewTask();
						addReviewTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_ADD_REVIEW_MEMBER, 
								appSession.getUser().getResult().getId());
					}
					else
					{
						// Without network the message goes into the fragment's OK dialog,
						// replacing any one shown, and the feedback dialog stays open.
						if(dialogOk != null && dialogOk.isShowing())
						{
							dialogOk.dismiss();
						}
						dialogOk = new DialogOkClass(context, getResources().getString(R.string.network_error), false);
						dialogOk.show();
					}
				}
				break;

			default:
				break;
			}
		}

		/**
		 * A non-zero rating is the only rule. On failure the collected messages are shown in one
		 * validation dialog that replaces any earlier one, and false is returned.
		 */
		private boolean isValid()
		{
			boolean isValid = true;
			ArrayList<String> messages = new ArrayList<String>();
			
			if(rb_rating.getRating() == 0)
			{
				messages.add(getResources().getString(R.string.please_give_ratting));
				isValid = false;
			}
			
			if(!isValid)
			{
				if(dialogValidation != null && dialogValidation.isShowing())
				{
					dialogValidation.dismiss();
				}
				dialogValidation = new DialogFeedbackClass(context, getResources().getString(R.string.whoops), messages);
				dialogValidation.show();
			}
			return isValid;
		}
	}
	
	/**
	 * Sends the member's review. onPreExecute shows a transparent progress loader that the back
	 * key can close but an outside touch cannot; the other action tasks repeat this setup.
	 */
	class AddReviewTask extends AsyncTask<String, Void, UserDTO>
	{
		ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() 
		{
			if(mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		
		@Override
		protected UserDTO doInBackground(String... params) 
		{
			UserDTO userDTO = new UserDTO();
			try 
			{
				// comment, review and appointmentId come from fragment fields set on submit, and
				// the trainer id from the loaded result.
				userDTO = new TrainerDAO().addReviewMember(params[0], params[1], comment, review, appointmentId, result.getResult().getTrainerId());
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				userDTO.setSuccess(CONST.SUCCESS_0);
				userDTO.setMsg(CONST.EXCEPTION + "\n"+e.getMessage());
			}
			return userDTO;
		}
		
		@Override
		protected void onPostExecute(UserDTO result) 
		{
			try 
			{
				if(mProgressDialog != null && mProgressDialog.isShowing())
				{
					mProgressDialog.dismiss();
				}
				if(result == null)
				{
					if(dialogOk != null && dialogOk.isShowing())
					{
						dialogOk.dismiss();
					}
					dialogOk = new DialogOkClass(context, getResources().getString(R.string.server_error), false);
					dialogOk.show();
				}
				else if(result.getSuccess().equals(CONST.SUCCESS_0))
				{
					if(dialogOk != null && dialogOk.isShowing())
					{
						dialogOk.dismiss();
					}
					dialogOk = new DialogOkClass(context, result.getMsg(), false);
					dialogOk.show();
				}
				else if(result.getSuccess().equals(CONST.SUCCESS_2))
				{
					if(dialogOk != null && dialogOk.isShowing())
					{
						dialogOk.dismiss();
					}
					dialogOk = new DialogOkClass(context, result.getMsg(), false);
					dialogOk.show();
				}
				else if(result.getSuccess().equals(CONST.SUCCESS_1))
				{
					dialogFeedback.dismiss();
					if(dialogOk != null && dialogOk.isShowing())
					{
						dialogOk.dismiss();
					}
					dialogOk = new DialogOkClass(context, result.getMsg(), false);
					dialogOk.show();
					hideKeyboard();
					refresh();
				}
				else
				{
					if(dialogOk != null && dialogOk.isShowing())
					{
						dialogOk.dismiss();
					}
					dialogOk = new DialogOkClass(context, CONST.SUCCESS_UNKNOWN + " : "+result.getSuccess(), false);
					dialogOk.show();
				}
				this.cancel(true);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Runs cancel, open-to-all and resend with the eight strings built in dialogYesNo, passed to
	 * the DAO in the same order. Its progress loader is a field so onDestroy can close it.
	 */
	class ChangeStatusByMemberTask extends AsyncTask<String, Void, UserDTO>
	{
		ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() 
		{
			if(mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		
		@Override
		protected UserDTO doInBackground(String... params) 
		{
			UserDTO result = new UserDTO();
			try 
			{
				result = new TrainerDAO().changeStatusByMember(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7]);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION + "\n"+e.getMessage());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(UserDTO result) 
		{
			try 
			{
				if(mProgressDialog != null && mProgressDialog.isShowing())
				{
					mProgressDialog.dismiss();
				}
				if(result == null)
				{
					utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
				}
				else if(result.getSuccess().equals(CONST.SUCCESS_0))
				{
					utilities.dialogOK(context, result.getMsg(), false);
				}
				else if(result.getSuccess().equals(CONST.SUCCESS_2))
				{
					utilities.dialogOK(context, result.getMsg(), false);
				}
				else if(result.getSuccess().equals(CONST.SUCCESS_1))
				{
					// On success the shared type picks the follow-up: resend only shows the
					// message, while other types show it and call refresh.
					if(type.equalsIgnoreCase(CONST.COMPLETE))
					{
						// nothing is shown for the complete type
					}
					else if(type.equalsIgnoreCase(RESEND))
					{
						utilities.dialogOK(context, result.getMsg(), false);
					}
					else
					{
						utilities.dialogOK(context, result.getMsg(), false);
						refresh();
					}
					
				}
				else
				{
					utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : "+result.getSuccess(), false);
				}
				this.cancel(true);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends the reject request built in dialogYesReject. On success it shows the message, hides
	 * the keyboard and calls refresh; failures only show a message.
	 */
	class RejectByMemberTask extends AsyncTask<String, Void, UserDTO>
	{
		ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() 
		{
			if(mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		
		@Override
		protected UserDTO doInBackground(String... params) 
		{
			UserDTO result = new UserDTO();
			try 
			{
				result = new TrainerDAO().rejectByMember(params[0], params[1], params[2], params[3]);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION + "\n"+e.getMessage());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(UserDTO result) 
		{
			try 
			{
				if(mProgressDialog != null && mProgressDialog.isShowing())
				{
					mProgressDialog.dismiss();
				}
				if(result == null)
				{
					utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
				}
				else if(result.getSuccess().equals(CONST.SUCCESS_0))
				{
					utilities.dialogOK(context, result.getMsg(), false);
				}
				else if(result.getSuccess().equals(CONST.SUCCESS_2))
				{
					utilities.dialogOK(context, result.getMsg(), false);
				}
				else if(result.getSuccess().equals(CONST.SUCCESS_1))
				{
					utilities.dialogOK(context, result.getMsg(), false);
					hideKeyboard();
					refresh();
				}
				else
				{
					utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : "+result.getSuccess(), false);
				}
				this.cancel(true);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Completes payment with the six values from dialogYesNo. On success it hides the
	 * complete-payment button and opens a new feedback dialog, created with isCancelable false,
	 * closing any one still showing. Other outcomes go to the utility OK dialog.
	 */
	class TaskForCompletePayment extends AsyncTask<String, Void, UserDTO>
	{
		ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() 
		{
			if(mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		
		@Override
		protected UserDTO doInBackground(String... params) 
		{
			UserDTO result = new UserDTO();
			try 
			{
				result = new TrainerDAO().completePayment(params[0], params[1], params[2], params[3], params[4], params[5]);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION + "\n"+e.getMessage());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(UserDTO result) 
		{
			try 
			{
				if(mProgressDialog != null && mProgressDialog.isShowing())
				{
					mProgressDialog.dismiss();
				}
				if(result == null)
				{
					utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
				}
				else if(result.getSuccess().equals(CONST.SUCCESS_0))
				{
					utilities.dialogOK(context, result.getMsg(), false);
				}
				else if(result.getSuccess().equals(CONST.SUCCESS_2))
				{
					utilities.dialogOK(context, result.getMsg(), false);
				}
				else if(result.getSuccess().equals(CONST.SUCCESS_1))
				{
					tv_complete_payment.setVisibility(View.GONE);
					
					if (dialogFeedback!=null && dialogFeedback.isShowing()){
						dialogFeedback.dismiss();
					}
					dialogFeedback = new DialogFeedback(getActivity(), false);
					dialogFeedback.show();
				}
				else
				{
					utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : "+result.getSuccess(), false);
				}
				this.cancel(true);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

}
