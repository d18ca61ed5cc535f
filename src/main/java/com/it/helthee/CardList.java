/*
 * Shows the user's saved payment cards, keeps one selected, and works out how much the user still
 * has to pay after wallet credit and an optional even split with friends, then books the
 * appointment. onCreate copies the navigation arguments into fields, and onViewCreated loads the
 * session user, URLs, appointment and friend list, binds views, and computes the amounts. It then
 * either fetches cards or reselects cards already held in the static list. The next button writes
 * the payment choice into the session appointment and opens a confirmation dialog, whose yes
 * button starts one of three booking tasks depending on type. The amount fields (amount,
 * walletAmount, yourAmount, totalAmount, walletUsedAmount) are shared state that setvalue,
 * setSplittedAmount, calculateSplitAmount and setImage overwrite each time a checkbox, friend or
 * wallet balance changes.
 */
package com.it.helthee;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.it.helthee.adapter.AddFriendListAdapter;
import com.it.helthee.adapter.CardListAdapter;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.AddFriendDTO;
import com.it.helthee.dto.AppointmentDTO;
import com.it.helthee.dto.CardDTO;
import com.it.helthee.dto.CardDTO.Result;
import com.it.helthee.dto.UrlDTO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.OnItemClickListener.OnItemClickCallback;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;

/**
 * Acts as its own click listener for the retry button, next button, wallet and split checkboxes,
 * redeem link, add-friend link and the activity header's add-card option, all routed through
 * onClick by view id.
 */
public class CardList extends BaseFragment implements OnClickListener {
	View view;
	LinearLayout llMain, llTotalPayment, llAmount, llMainActivity, llMessage, llTotalPay, llSplitMain, llExtraPay;
	ProgressBar pbLoading;
	TextView tvNext, tvTitleHeader, tvMessage, tvOptionHeader, tv_note, tvWallet, tvWalletAmount, tvAmount,
			tvTotalAmount, tvRedeem;
	ImageView ivOptionHeader, imgCheck, imgCheckSp;
	private ResideMenu resideMenu;
	ListView lvList;
	CardListAdapter adapter;
	/**
	 * Static, so the loaded cards are shared by every CardList instance and outlive a destroyed
	 * fragment; onViewCreated uses a non-empty list as the sign that cards are already loaded and
	 * skips the network fetch.
	 */
	static ArrayList<Result> list = new ArrayList<CardDTO.Result>();
	UserDTO user;
	DeleteDataTask deleteDataTask;
	GetDataTask getDataTask;
	/**
	 * The card that payment will use; set by a row click, resetList or setValues, and set to null
	 * when the last card is deleted, which makes the next button do nothing.
	 */
	Result cardDTO;
	Context context;
	AppSession appSession;
	Utilities utilities;
	Bundle bundle;
	UrlDTO urlDTO;
	Fragment fragment;
	Button btnRetry;
	// AddFriend
	TextView tvSp, tvSplitAmount, tvYourAmount, tvTotalSplit, tvExtraPay;
	private ListView lvListFriend;
	private LinearLayoutManager mLinearLayoutManager;
	AddFriendListAdapter friendAdapter;
	/**
	 * Number of people sharing the bill, the friends plus the user; it is the divisor in
	 * calculateSplitAmount.
	 */
	int freindListsize = 0;
	private ArrayList<AddFriendDTO> friendList = new ArrayList<AddFriendDTO>();

	// For Split Amount
	LinearLayout llSplit;
	/**
	 * Read from arguments and multiplied by eachMemberAmount in the member_detail_1 branch of
	 * setView.
	 */
	int friendCount = 0;
	/**
	 * amount is the base price being paid, walletAmount the wallet balance or 0.0 while the wallet
	 * is switched off, newAmount the price plus extraFees when friends share it, yourAmount the
	 * user's share, and defaultAmount stays 0.0 and is shown as the friends' share when split is
	 * off.
	 */
	Double amount = 0.0, newAmount = 0.0, yourAmount = 0.0, walletAmount = 0.0, latitude = 0.0, longitude = 0.0,
			currentLatitude = 0.0, currentLongitude = 0.0, extraFees = 0.0, defaultAmount = 0.0; // For NearBy Distance
	TextView tvSelect;
	/**
	 * totalAmount holds the amount still payable by card after wallet credit, as a string for
	 * display; the member amounts come from the arguments as strings and are parsed where used.
	 */
	String type = "", totalAmount = "", appointmentId = "", eachMemberAmount = "", totalMemberAmount = "",
			promo_code = "", promoAmount = "", trainerId = "", trainerName = "", trainerImage = "",
			trainerAvgRating = "";
	AppointmentDTO appointment;
	private TaskForBookNow taskForBookNow;
	private TaskForBookNowFotOtherMember taskForBookNowFotOtherMember;
	ProgressDialog mProgressDialog;
	/**
	 * walletUse mirrors the wallet checkbox as CONST.YES or CONST.NO for the server, and
	 * walletUsedAmount records how much of the price the wallet covers.
	 */
	String walletUse = CONST.YES, currentTimezone = "", giftCode = "", walletUsedAmount = "";
	private RedeemTask redeemTask;// For gift Code
	EditText etGift;
	String memberAmount, memberemails = "";
	Double extraPay = 0.0;
	/**
	 * useWallet and splitWithFriends are the two checkbox states; haveDistance becomes true once
	 * the appointment address lies inside the radius of any configured point.
	 */
	private boolean useWallet = true, splitWithFriends = false, isActivityResult = true, haveDistance = false;// For
																											// Click
	private InputMethodManager mgr;
	private TaskForBookNowFotRemoveMember forBookNowFotRemoveMember;

	/**
	 * OnItemClickCallback to select the clicked card
	 */

	private OnItemClickCallback onItemClickCallback = new OnItemClickCallback() {
		// Keeps a single selection: every card's select flag is cleared, the clicked one is set,
		// and the adapter redraws before cardDTO is pointed at that card.
		@Override
		public void onItemClicked(View v, int position) {
			if (list != null) {
				if (list.size() > position) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).isSelect()) {
							list.get(i).setSelect(false);
						}
					}
					list.get(position).setSelect(true);

					adapter.notifyDataSetChanged();
				}
			}
			cardDTO = list.get(position);
		}
	};
	private OnItemClickCallback onDeleteClickCallback = new OnItemClickCallback() {
		// Asks for confirmation first; the card id and list position are carried into the dialog
		// so the row can be removed once the server confirms.
		@Override
		public void onItemClicked(View v, int position) {
			if (list != null) {
				if (list.size() > position) {
					dialogDeleteConfirm(context,
							context.getResources().getString(R.string.card_delete_confirm) + "", position,
							list.get(position).getId());
				}
			}
		}
	};
	private OnItemClickCallback onDeleteFriendClickCallback = new OnItemClickCallback() {
		// Friend removal is local to this screen and the session, so only the position is really
		// needed by the dialog.
		@Override
		public void onItemClicked(View v, int position) {
			dialogDeleteFreindConfirm(context,
					context.getResources().getString(R.string.friend_delete_confirm) + "", position,
					friendList.get(position).getId());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as a field because the add-card click forwards these same arguments to AddCard
		// outside the profile flow.
		bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey(CONST.PN_APPOINTMENT_ID)) {
				appointmentId = bundle.getString(CONST.PN_APPOINTMENT_ID);
			}
			if (bundle.containsKey(CONST.PN_YOU_PAY_AMOUNT)) {
				memberAmount = bundle.getString(CONST.PN_YOU_PAY_AMOUNT);
			}
			if (bundle.containsKey(CONST.PN_AMOUNT)) {
				totalMemberAmount = bundle.getString(CONST.PN_AMOUNT);
			}
			if (bundle.containsKey(CONST.PN_EACH_FRIEND_AMOUNT)) {
				eachMemberAmount = bundle.getString(CONST.PN_EACH_FRIEND_AMOUNT);
			}
			if (bundle.containsKey(CONST.PN_FRIEND_COUNT)) {
				friendCount = bundle.getInt(CONST.PN_FRIEND_COUNT);
			}
			if (bundle.containsKey(CONST.PN_TYPE)) {
				type = bundle.getString(CONST.PN_TYPE);
			}
			if (bundle.containsKey(CONST.PN_TOTAL_AMOUNT)) {
				// Parsed at once with Double.valueOf, so a non-numeric total throws here rather
				// than later.
				amount = Double.valueOf(bundle.getString(CONST.PN_TOTAL_AMOUNT));
			}
			if (bundle.containsKey(CONST.PN_EMAIL)) {
				memberemails = bundle.getString(CONST.PN_EMAIL);
			}
			if (bundle.containsKey(CONST.PN_PROMO_AMOUNT)) {
				promoAmount = bundle.getString(CONST.PN_PROMO_AMOUNT);
			}
			if (bundle.containsKey(CONST.PN_PROMO_CODE)) {
				promo_code = bundle.getString(CONST.PN_PROMO_CODE);
			}
			if (bundle.containsKey(CONST.PN_TRAINER_ID)) {
				trainerId = bundle.getString(CONST.PN_TRAINER_ID);
			}
			if (bundle.containsKey(CONST.PN_TRAINER_IMAGE)) {
				trainerImage = bundle.getString(CONST.PN_TRAINER_IMAGE);
			}
			if (bundle.containsKey(CONST.PN_TRAINER_NAME)) {
				trainerName = bundle.getString(CONST.PN_TRAINER_NAME);
			}
			if (bundle.containsKey(CONST.PN_TRAINER_RATING)) {
				trainerAvgRating = bundle.getString(CONST.PN_TRAINER_RATING);
			}
			Log.i(getClass().getName(), "friendCount===:=   " + friendCount);
			Log.i(getClass().getName(), "eachMemberAmount====:=   " + eachMemberAmount);
			Log.i(getClass().getName(), "memberAmount:====   " + memberAmount);
			Log.i(getClass().getName(), "totalMemberAmount====:=   " + totalMemberAmount);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is kept in the view field because initView looks up every child
		// through it.
		view = inflater.inflate(R.layout.card_list, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);
		appointment = appSession.getAppointmentDTO();
		if (appointment == null) {
			appointment = new AppointmentDTO();
		}

		user = appSession.getUser();
		urlDTO = appSession.getUrls();
		if (list == null) {
			list = new ArrayList<CardDTO.Result>();
		}
		// The old list is emptied and then replaced by the session's list; the friend adapter
		// built later in initView wraps this new instance.
		if (friendList != null) {
			friendList.clear();
		}
		AddFriendDTO addFriendDTO = appSession.getAddFriend();
		if (addFriendDTO == null) {
			addFriendDTO = new AddFriendDTO();
		}
		friendList = addFriendDTO.getFriendList();
		if (friendList == null) {
			friendList = new ArrayList<AddFriendDTO>();
		}
		initHeader();
		initView();
		setView();
		setvalue();
		// The split checkbox starts checked only when the session already holds friends; both
		// branches then recompute the displayed amounts the same way.
		if (friendList.size() > 0) {
			splitWithFriends = true;
			setSplittedAmount();
		} else {
			splitWithFriends = false;
			setSplittedAmount();
		}
		Log.i(getClass().getName(), "-----Latitude" + appointment.getAddressLat() + " , --------Longitude"
				+ appointment.getAddressLong());
		// With cards already in the static list, a fresh request is skipped and the first card is
		// reselected instead.
		if (list == null || list.size() == 0) {
			getValues();
		} else {
			// For reset list in case of card delete event
			resetList();
		}
		// The slide-up animation plays only when type is the string "4".
		if (type != null && type.equalsIgnoreCase("4")) {
			llMain.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_from_below_to_top));
		}
	}

	// Great-circle distance between two points, compared against the configured radius.
	private double distance(double lat1, double lon1, double lat2, double lon2) {

		// With the spherical law of cosines, the angle from acos is turned into degrees and then
		// scaled. One degree of arc gives 1 × 60 × 1.1515 / 0.621371 ≈ 111.19 km, and that value is
		// compared with the integer radius.
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
				+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		// Rounding can put the cosine of identical points a hair above 1, where acos gives NaN.
		dist = Math.acos(Math.min(dist, 1));
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		dist = dist / 0.621371;
		return (dist);
	}

	/* :: This function converts decimal degrees to radians : */
	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	/* :: This function converts radians to decimal degrees : */
	private double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	// TODO SET VALUE
	private void setvalue() {
		// The wallet balance comes from the session user and is parsed as a double, so a
		// non-numeric balance throws. If the wallet covers the whole price, all of it is applied
		// and nothing is left to pay; for example, wallet 50.0 and amount 30.0 give
		// walletUsedAmount "30.0" and totalAmount "0.0".
		Log.i(getClass().getName(), "=============WALLET-BALANCE==============" + user.getResult().getWalletBalance());
		walletAmount = Double.valueOf(user.getResult().getWalletBalance());
		appointment.setWalletBalance(String.valueOf(walletAmount));
		// For member_detail_1 the amount row shows the session's total member amount, while amount
		// itself already holds the extra pay set by setView.
		if (!TextUtils.isEmpty(type) && type.equals(getResources().getString(R.string.member_detail_1))) {
			tvAmount.setText(getResources().getString(R.string.price_unit)
					+ utilities.getPrice(String.valueOf(totalMemberAmount)));
		} else {
			tvAmount.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(String.valueOf(amount)));
		}
		tvWalletAmount
				.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(String.valueOf(walletAmount)));
		tvWallet.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(String.valueOf(walletAmount)));
		if (walletAmount >= amount) {
			walletUsedAmount = String.valueOf(amount);
			appointment.setWalletUsedAmount(walletUsedAmount);
			totalAmount = "0.0";
			tvTotalAmount.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(totalAmount));
		} else {
			calculateTotalAmount();
		}

	}

	// TODO For calculate Original Amount
	private void calculateTotalAmount() {
		// Applies the whole wallet balance against amount; for example, amount 45.0 and wallet
		// 20.0 give walletUsedAmount "20.0" and totalAmount "25.0". With the wallet off,
		// walletAmount is 0.0, so the full amount stays payable.
		walletUsedAmount = String.valueOf(walletAmount);
		appointment.setWalletUsedAmount(walletUsedAmount);
		totalAmount = String.valueOf(amount - walletAmount);
		tvTotalAmount.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(totalAmount));

	}

	/**
	 * Chooses which payment sections are visible by comparing type with string resources. The
	 * profile type shows only the card list, and the two member types replace amount before any
	 * wallet maths. Any other type keeps the split sections as initView set them. It is also rerun
	 * from onActivityResult after a card is added.
	 */
	private void setView() {
		if (!TextUtils.isEmpty(type) && type.equals(getResources().getString(R.string.profile))) {
			tvTitleHeader.setText(getResources().getString(R.string.saved_cards));

			tvNext.setVisibility(View.GONE);
			llTotalPayment.setVisibility(View.GONE);
			llSplitMain.setVisibility(View.GONE);
			llTotalPay.setVisibility(View.GONE);
			llExtraPay.setVisibility(View.GONE);

		} else if (!TextUtils.isEmpty(type) && type.equals(getResources().getString(R.string.member_detail))) {
			llTotalPayment.setVisibility(View.VISIBLE);
			llAmount.setVisibility(View.VISIBLE);
			llSplitMain.setVisibility(View.GONE);
			llTotalPay.setVisibility(View.GONE);
			llExtraPay.setVisibility(View.GONE);
			// memberAmount must hold a number here; it becomes the price the wallet and card are
			// applied to.
			amount = Double.valueOf(memberAmount);
			calculateTotalAmount();
		} else if (!TextUtils.isEmpty(type) && type.equals(getResources().getString(R.string.member_detail_1))) {

			llTotalPayment.setVisibility(View.VISIBLE);
			llAmount.setVisibility(View.VISIBLE);
			llSplitMain.setVisibility(View.GONE);
			llTotalPay.setVisibility(View.GONE);
			llExtraPay.setVisibility(View.VISIBLE);
			tvAmount.setText(getResources().getString(R.string.price_unit)
					+ utilities.getPrice(String.valueOf(totalMemberAmount)));
			tvTotalSplit.setText(
					getResources().getString(R.string.price_unit) + utilities.getPrice(String.valueOf(eachMemberAmount)));
			// Extra pay is one friend's share times the friend count; for example,
			// eachMemberAmount "25.0" with friendCount 2 gives 50.0, which becomes the amount to
			// pay.
			extraPay = (Double.parseDouble(eachMemberAmount) * friendCount);
			tvExtraPay.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(String.valueOf(extraPay)));
			amount = extraPay;
			calculateTotalAmount();
		} else {
			llAmount.setVisibility(View.VISIBLE);
			llTotalPayment.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The header views belong to the activity rather than this fragment's layout, so they are
	 * looked up through MainActivity and changed here: back icon, payment title, and the option
	 * view turned into an add-card button. Nothing happens while the fragment is detached and
	 * getActivity returns null.
	 */
	private void initHeader() {
		MainActivity parentActivity = (MainActivity) getActivity();
		if (parentActivity != null) {
			resideMenu = parentActivity.getResideMenu();
			// The ignore list is cleared first so views registered by an earlier screen no longer
			// stay ignored, and only this activity's main layout is added back.
			resideMenu.clearIgnoredViewList();
			llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
			resideMenu.addIgnoredView(llMainActivity);
			ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
			tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
			tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);
			ivOptionHeader.setImageResource(R.drawable.ic_action_back);
			ivOptionHeader.setTag(R.drawable.ic_action_back);
			tvTitleHeader.setText(getResources().getString(R.string.complete_payment));
			tvOptionHeader.setText("");
			tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add, 0, 0, 0);
			tvOptionHeader.setVisibility(View.VISIBLE);
			tvOptionHeader.setOnClickListener(this);
		}
	}

	/**
	 * Binds every view and registers the click listeners that onClick switches on.
	 */
	void initView() {
		tv_note = (TextView) view.findViewById(R.id.tv_note);
		llMain = (LinearLayout) view.findViewById(R.id.ll_main);
		llAmount = (LinearLayout) view.findViewById(R.id.ll_amount);
		llTotalPayment = (LinearLayout) view.findViewById(R.id.ll_totalPayment);
		llMessage = (LinearLayout) view.findViewById(R.id.ll_message);
		pbLoading = (ProgressBar) view.findViewById(R.id.pb_loading);
		tvMessage = (TextView) view.findViewById(R.id.tv_message);
		tvMessage.setMovementMethod(new ScrollingMovementMethod());
		btnRetry = (Button) view.findViewById(R.id.btn_retry);
		btnRetry.setOnClickListener(this);
		tvMessage.setVisibility(View.GONE);
		btnRetry.setVisibility(View.GONE);

		lvList = (ListView) view.findViewById(R.id.lv_list);
		adapter = new CardListAdapter(getActivity(), list, type, onItemClickCallback, onDeleteClickCallback);
		lvList.setAdapter(adapter);

		tvNext = (TextView) view.findViewById(R.id.tv_next);
		tvSelect = (TextView) view.findViewById(R.id.select);
		tvNext.setOnClickListener(this);
		tvAmount = (TextView) view.findViewById(R.id.tv_amount);
		tvWallet = (TextView) view.findViewById(R.id.tv_walletAmount);
		tvWalletAmount = (TextView) view.findViewById(R.id.tv_wallet_amount);
		tvTotalAmount = (TextView) view.findViewById(R.id.tv_payAmount);
		imgCheck = (ImageView) view.findViewById(R.id.img_check);
		imgCheck.setOnClickListener(this);
		tvRedeem = (TextView) view.findViewById(R.id.tv_redeem);
		tvRedeem.setOnClickListener(this);

		imgCheckSp = (ImageView) view.findViewById(R.id.img_check_sp);
		imgCheckSp.setOnClickListener(this);
		tvSp = (TextView) view.findViewById(R.id.tv_sp);
		tvSp.setOnClickListener(this);
		tvSplitAmount = (TextView) view.findViewById(R.id.tv_split_amount);
		tvYourAmount = (TextView) view.findViewById(R.id.tv_your_amount);

		// For SPLIT
		llSplit = (LinearLayout) view.findViewById(R.id.ll_split);
		llSplitMain = (LinearLayout) view.findViewById(R.id.ll_split_main);
		llTotalPay = (LinearLayout) view.findViewById(R.id.ll_TotalPay);
		llSplitMain.setVisibility(View.GONE);
		llTotalPay.setVisibility(View.GONE);

		llExtraPay = (LinearLayout) view.findViewById(R.id.ll_ExtraPay);
		tvTotalSplit = (TextView) view.findViewById(R.id.tv_splited_amount);
		tvExtraPay = (TextView) view.findViewById(R.id.tv_extra_amount);

		// The split sections appear only for group or pair sessions; the appointment's session
		// type must be non-null here. setView runs after this and hides them again for the member
		// types.
		if (appointment.getSessionType().equals(CONST.SESSION_TYPE_GROUP)
				|| appointment.getSessionType().equals(CONST.SESSION_TYPE_PAIR)) {
			llSplitMain.setVisibility(View.VISIBLE);
			llTotalPay.setVisibility(View.VISIBLE);
			llExtraPay.setVisibility(View.GONE);
		} else {
			llSplitMain.setVisibility(View.GONE);
			llTotalPay.setVisibility(View.GONE);
			llExtraPay.setVisibility(View.GONE);
		}

		lvListFriend = (ListView) view.findViewById(R.id.lv_list_friend);
		mLinearLayoutManager = new LinearLayoutManager(getActivity());
		// friendAdapter keeps this exact friendList instance, and the friend-delete dialog removes
		// entries from it in place.
		friendAdapter = new AddFriendListAdapter(getActivity(), friendList, onDeleteFriendClickCallback);
		lvListFriend.setAdapter(friendAdapter);
		friendAdapter.notifyDataSetChanged();
		Utilities.setDynamicHeight(lvListFriend);

		// The configured extra fee is formatted with getPrice and parsed back to a double;
		// calculateSplitAmount adds it once to the price whenever at least one friend shares the
		// bill.
		extraFees = Double
				.valueOf(utilities.getPrice(appSession.getUrls().getResult().getExtraFees()));
	}

	/**
	 * Forces the first card to be the selected one and makes it cardDTO; callers only reach this
	 * with at least one card in the list.
	 */
	void resetList() {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isSelect()) {
					list.get(i).setSelect(false);
				}
			}
			list.get(0).setSelect(true);

			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).isSelect()) {
						cardDTO = list.get(i);
					}
				}
			}
			adapter.notifyDataSetChanged();
			Utilities.setDynamicHeight(lvList);
		}
	}

	/**
	 * Without a network or a session user, an error message and retry button are shown instead;
	 * otherwise the card list is requested with the list URL and the user id.
	 */
	void getValues() {
		if (!utilities.isNetworkAvailable()) {
			llMessage.setVisibility(View.VISIBLE);
			tvMessage.setVisibility(View.VISIBLE);
			btnRetry.setVisibility(View.VISIBLE);
			tvMessage.setText(getResources().getString(R.string.network_error));
			pbLoading.setVisibility(View.GONE);
		} else if (appSession.getUser() == null) {
			llMessage.setVisibility(View.VISIBLE);
			tvMessage.setVisibility(View.VISIBLE);
			btnRetry.setVisibility(View.VISIBLE);
			tvMessage.setText(getResources().getString(R.string.user_info_missing));
			pbLoading.setVisibility(View.GONE);
		} else {
			// Any fetch still running is cancelled so that only the newest request fills the list.
			if (getDataTask == null || getDataTask.isCancelled()) {

			} else {
				getDataTask.cancel(true);
			}
			getDataTask = new GetDataTask();
			getDataTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_CARD_LIST,
					appSession.getUser().getResult().getId());
		}
	}

	@Override
	public void onClick(View view) {
		// Each clickable view shares this handler; ids that are not listed fall through to the
		// empty default.
		switch (view.getId()) {

		case R.id.btn_retry:
			getValues();
			break;
		case R.id.tv_next:
			if (cardDTO != null && !cardDTO.equals("")) {
				// The time zone id is captured only here, and the confirmation dialog that sends
				// it to the booking tasks can only be opened from this branch.
				TimeZone tz = TimeZone.getDefault();
				currentTimezone = tz.getID();
				Log.i(getClass().getName(),
						"TimeZone   " + tz.getDisplayName(false, TimeZone.LONG) + " Timezon id :: " + tz.getID());
				appointment.setWalletBalance(user.getResult().getWalletBalance());
				appointment.setWalletUsed(walletUse);
				appointment.setTotalAmount(String.valueOf(amount));
				appointment.setAmount(String.valueOf(amount));
				appointment.setTrainerId(trainerId);
				appointment.setTrainerName(trainerName);
				appointment.setTrainerImage(trainerImage);
				// The card is left out only when the wallet balance is strictly greater than the
				// price; for example, wallet 30.0 and amount 30.0 still send the selected card's
				// id, brand and last four digits.
				if (walletUse.equals(CONST.YES)) {
					if (walletAmount > amount) {
						appointment.setCardId("");
						appointment.setBrand("");
						appointment.setLast4("");
					} else {
						appointment.setCardId(cardDTO.getId());
						appointment.setBrand(cardDTO.getBrand());
						appointment.setLast4(cardDTO.getLast4());
					}
				} else {
					appointment.setCardId(cardDTO.getId());
					appointment.setBrand(cardDTO.getBrand());
					appointment.setLast4(cardDTO.getLast4());
				}
				Log.i(getClass().getName(), "---------------SetADDFRIEND--------" + appSession.getAddFriend());
				appointment.setDeviceType(CONST.DEVICE_TYPE);
				Log.i(getClass().getName(), "------------SIZE ------" + friendList.size());
				Log.i(getClass().getName(), "------------friendList ------" + friendList);
				// When splitting, the friends' emails go to the server as a JSON array string
				// built by getAddFriendJson.
				if (splitWithFriends) {
					if (!(friendList.equals("[]")) && !(friendList.equals("")) && !(friendList.equals("null"))
							&& !(friendList.size() == 0)) {
						appointment.setIsSplit(CONST.YES);
						appointment.setSplitEmail(getAddFriendJson(friendList));
						Log.i(getClass().getName(), "------------SIZE ------" + friendList.size());
						Log.i(getClass().getName(), "------------friendList ------" + friendList);
					} else {
						appointment.setIsSplit(CONST.NO);
						Log.i(getClass().getName(), "------------SIZE ------" + friendList.size());
						Log.i(getClass().getName(), "------------friendList ------" + friendList);
					}
				} else {
					appointment.setIsSplit(CONST.NO);
				}
				// The appointment is saved to the session before the network and login checks, so
				// the chosen payment details persist even when booking does not start.
				appSession.setAppointmentDTO(appointment);
				if (!isNetworkAvailable()) {
					utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
				} else {
					// A session without a usable user id leads to MainActivity's login prompt,
					// which also receives the trainer id.
					if (appSession.getUser() == null || appSession.getUser().getResult() == null
							|| appSession.getUser().getResult().getId() == null
							|| appSession.getUser().getResult().getId().equals("")) {

						MainActivity parentActivity = (MainActivity) getActivity();
						parentActivity.loginConfirm(getActivity(), getResources().getString(R.string.login_message), false,
								trainerId);

					} else {
						dialogYesNo(getActivity(), getResources().getString(R.string.are_you_sure_for_appointments), false);
					}
				}
			}
			break;
		case R.id.img_check:
			// Flipping the flag alone changes nothing on screen; setImage recomputes wallet use
			// and the payable amount from it.
			if (useWallet) {
				useWallet = false;
				setImage();
			} else {
				useWallet = true;
				setImage();
			}

			break;
		case R.id.tv_redeem:
			dialogRedeem(getActivity(), false);
			break;
		case R.id.img_check_sp:
			// setSplittedAmount redraws the split section and amounts for the new checkbox state.
			if (splitWithFriends) {
				splitWithFriends = false;
				setSplittedAmount();
			} else {
				splitWithFriends = true;
				setSplittedAmount();
			}

			break;
		case R.id.tv_sp:
			changeFragment(new AddFriend(), "AddFriend");
			break;
		case R.id.tv_option_header:
			// AddCard gets this fragment as its target with request code 8085, the code
			// onActivityResult checks. In the profile flow it is added with back navigation;
			// otherwise it replaces this screen and receives the same arguments.
			fragment = new AddCard();
			fragment.setTargetFragment(this, 8085);
			if (!TextUtils.isEmpty(type) && type.equals(getResources().getString(R.string.profile))) {
				addFragmentWithBack(fragment, "AddCard");
			} else {
				fragment.setArguments(bundle);
				changeFragmentWithTransaction(fragment, "AddCard");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Collects each friend's email in list order into a JSON array, so two friends give a
	 * two-element array string; if building it throws, an empty string is returned.
	 */
	String getAddFriendJson(ArrayList<AddFriendDTO> friends) {
		String emailsJson = "";
		try {
			JSONArray emails = new JSONArray();
			for (int i = 0; i < friends.size(); i++) {
				emails.put(friends.get(i).getEmail());
			}
			emailsJson = emails.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return emailsJson;
	}

	// TODO SPLIT AMOUNT
	public void setSplittedAmount() {
		// splitWithFriends drives the split checkbox. Turning it off shows the full amount as the
		// user's share and defaultAmount as the friends' share.
		if (splitWithFriends) {
			llSplit.setVisibility(View.VISIBLE);
			imgCheckSp.setImageResource(R.drawable.check_fill);
			Log.i(getClass().getName(), "------------------Total-Amount--------------------------" + amount);
			// Fills the amount, split, own-share and payable rows from the current friend list.
			calculateSplitAmount();
		} else {
			imgCheckSp.setImageResource(R.drawable.uncheck_fill);
			llSplit.setVisibility(View.GONE);

			// With split off, the user's share is the full amount, and the wallet logic matches
			// setvalue unless the wallet checkbox is off, in which case the full amount stays
			// payable.
			if (!TextUtils.isEmpty(type) && type.equals(getResources().getString(R.string.member_detail_1))) {
				tvAmount.setText(getResources().getString(R.string.price_unit)
						+ utilities.getPrice(String.valueOf(totalMemberAmount)));
			} else {
				tvAmount.setText(
						getResources().getString(R.string.price_unit) + utilities.getPrice(String.valueOf(amount)));
			}
			tvSplitAmount
					.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(String.valueOf(defaultAmount)));
			tvYourAmount
					.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(String.valueOf(amount)));
			// useWallet is the wallet checkbox. When it is off, the full amount is shown as
			// payable and no wallet deduction is made.
			if (useWallet) {
				if (walletAmount >= amount) {
					walletUsedAmount = String.valueOf(amount);
					appointment.setWalletUsedAmount(walletUsedAmount);
					totalAmount = "0.0";
					tvTotalAmount.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(totalAmount));
				} else {
					calculateTotalAmount();
				}
			} else {
				tvTotalAmount.setText(
						getResources().getString(R.string.price_unit) + utilities.getPrice(String.valueOf(amount)));
			}
		}
	}

	// TODO calculateSplitAmount
	public void calculateSplitAmount() {
		// Divides the price evenly between the friends and the user. For example, amount 100.0,
		// extraFees 10.0 and two friends give newAmount 110.0, a divisor of 3, yourAmount about
		// 36.67 and splitAmount about 73.33. With no friends, the divisor is 1 and splitAmount is
		// 0.0.
		freindListsize = friendList.size() + 1;
		Log.i(getClass().getName(), "----------------Friend-List- Size --------------------------" + freindListsize);
		Double splitAmount = 0.0;
		// The extra fee is charged only when someone actually shares the bill.
		newAmount = (friendList.size() == 0) ? amount : (amount + extraFees);
		tvAmount.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(String.valueOf(newAmount)));
		yourAmount = (newAmount / freindListsize);
		splitAmount = (newAmount - yourAmount);
		tvSplitAmount.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(String.valueOf(splitAmount)));
		tvYourAmount.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(String.valueOf(yourAmount)));
		// The wallet is weighed against the user's own share, not the whole price; a wallet of
		// 40.0 covers a 36.67 share completely and leaves "0.0" to pay.
		if (useWallet) {
			if (walletAmount >= yourAmount) {
				walletUsedAmount = String.valueOf(yourAmount);
				appointment.setWalletUsedAmount(walletUsedAmount);
				totalAmount = "0.0";
				tvTotalAmount.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(totalAmount));
			} else {
				calculateAmount();
			}
		} else {
			tvSplitAmount
					.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(String.valueOf(splitAmount)));
			tvYourAmount.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(String.valueOf(yourAmount)));
			tvTotalAmount.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(String.valueOf(yourAmount)));
		}

	}

	/**
	 * Same as calculateTotalAmount but against the user's split share; for example, yourAmount
	 * 36.67 and wallet 20.0 leave 16.67 payable.
	 */
	private void calculateAmount() {
		walletUsedAmount = String.valueOf(walletAmount);
		appointment.setWalletUsedAmount(walletUsedAmount);
		totalAmount = String.valueOf(yourAmount - walletAmount);
		tvTotalAmount.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(totalAmount));
	}

	/**
	 * Switching the wallet on reloads the balance from the session user, which undoes the zeroing
	 * done when it was switched off, and then recomputes with the split or plain rules. Switching
	 * it off zeroes walletAmount and walletUsedAmount, so the full price or share becomes payable.
	 */
	private void setImage() {
		if (useWallet) {
			walletUse = CONST.YES;
			imgCheck.setImageResource(R.drawable.check_fill);
			walletAmount = Double.valueOf(user.getResult().getWalletBalance());
			appointment.setWalletBalance(String.valueOf(walletAmount));
			tvWalletAmount
					.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(String.valueOf(walletAmount)));
			tvWallet.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(String.valueOf(walletAmount)));
			// Only the non-split case with a balance covering the full price skips straight to
			// zero payable; the split case defers to calculateSplitAmount.
			if (!splitWithFriends && walletAmount >= amount) {
				walletUsedAmount = String.valueOf(amount);
				appointment.setWalletUsedAmount(walletUsedAmount);
				totalAmount = "0.0";
				tvTotalAmount.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(totalAmount));

			} else if (splitWithFriends) {
				calculateSplitAmount();
			}

			else {
				calculateTotalAmount();
			}
		} else {
			imgCheck.setImageResource(R.drawable.uncheck_fill);
			walletUse = CONST.NO;
			walletUsedAmount = "0.0";
			walletAmount = 0.0;
			// In split mode calculateAmount runs with walletAmount already 0.0, so the payable
			// amount equals yourAmount.
			if (splitWithFriends) {
				newAmount = yourAmount;
				calculateAmount();
			} else {
				calculateTotalAmount();
			}

		}
	}

	/**
	 * Appends the server's cards to the static list, which GetDataTask has just cleared, and
	 * preselects the first one. The next button stays hidden on the profile screen because nothing
	 * is paid there.
	 */
	void setValues(CardDTO dto) {
		if (dto.getResult() != null) {
			if (list == null) {
				list = new ArrayList<Result>();
			}
			Log.i(getClass().getName(), "CARD LIST SIZE : " + dto.getResult().size());
			list.addAll(dto.getResult());
			if (list.size() > 0) {
				list.get(0).setSelect(true);
				if (type != null && type.equals(getResources().getString(R.string.profile))) {
					tvNext.setVisibility(View.GONE);
				} else {
					tvNext.setVisibility(View.VISIBLE);
				}
			}
			adapter.notifyDataSetChanged();
			if (list != null && list.size() > 0) {
				// After the loop, cardDTO points at the selected card, which is always the first
				// one here.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).isSelect()) {
						cardDTO = list.get(i);
						Utilities.setDynamicHeight(lvList);
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		if (getTargetFragment() != null && getTargetRequestCode() != 0) {
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
		}
		if (tvOptionHeader != null) {
			tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		if (getDataTask == null || getDataTask.isCancelled()) {
		} else {
			getDataTask.cancel(true);
		}
		if (deleteDataTask == null || deleteDataTask.isCancelled()) {
		} else {
			deleteDataTask.cancel(true);
		}
		super.onDestroy();
	}

	// TODO DELETE FRIEND
	public void dialogDeleteFreindConfirm(final Context context, String message, final int position, final String id) {
		// Yes removes the friend at the given position from the same list the friend adapter
		// shows, writes the shortened list back into the session, and recomputes the split;
		// removing the last friend turns splitting off.
		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_box_yes_no);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
		tvMessage.setText(Html.fromHtml("" + message));
		tvMessage.setMovementMethod(new ScrollingMovementMethod());

		// Declare views
		TextView tvYes = (TextView) window.findViewById(R.id.tv_yes);
		TextView tvNo = (TextView) window.findViewById(R.id.tv_no);

		tvYes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// The size check guards against the position no longer existing by the time the
				// user confirms.
				if (friendList != null && friendList.size() > position) {
					friendList.remove(position);
					friendAdapter.notifyDataSetChanged();
					Utilities.setDynamicHeight(lvListFriend);

					AddFriendDTO addFriendDTO = appSession.getAddFriend();
					if (addFriendDTO == null) {
						addFriendDTO = new AddFriendDTO();
					}
					addFriendDTO.setFriendList(friendList);
					appSession.setAddFriend(addFriendDTO);
					if (friendList.size() > 0) {
						splitWithFriends = true;
						setSplittedAmount();
					} else {
						splitWithFriends = false;
						setSplittedAmount();
					}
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

	// TODO DELETE CARD
	public void dialogDeleteConfirm(final Context context, String message, final int position, final String id) {
		// Yes checks the network and the session user, then starts DeleteDataTask with the card id
		// and user id; the position is kept so only that row is removed on success.
		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_box_yes_no);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
		tvMessage.setText(Html.fromHtml("" + message));
		tvMessage.setMovementMethod(new ScrollingMovementMethod());

		// Declare views
		TextView tvYes = (TextView) window.findViewById(R.id.tv_yes);
		TextView tvNo = (TextView) window.findViewById(R.id.tv_no);

		tvYes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (!utilities.isNetworkAvailable()) {
					utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
				} else if (appSession.getUser() == null || appSession.getUser().getResult().getId() == null
						|| appSession.getUser().getResult().getId().equals("")) {
					utilities.dialogOK(context, getResources().getString(R.string.user_info_missing), false);
				} else {
					// A delete still running is cancelled so that only one removal is in flight.
					if (deleteDataTask == null || deleteDataTask.isCancelled()) {
					} else {
						deleteDataTask.cancel(true);
					}
					deleteDataTask = new DeleteDataTask(position);
					deleteDataTask.execute(
							appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_REMOVE_CREDIT_CARD, id,
							appSession.getUser().getResult().getId());
				}
			}
		});

		tvNo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();

			}
		});
		dialog.show();

	}

	/**
	 * Runs the card-removal request off the UI thread and, on success, removes the confirmed row
	 * and keeps a valid card selected.
	 */
	class DeleteDataTask extends AsyncTask<String, Void, CardDTO> {
		ProgressDialog mProgressDialog;
		int position = 0;

		DeleteDataTask(int position) {
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			// The loader can be dismissed with back but not by touching outside it.
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}

		@Override
		protected CardDTO doInBackground(String... param) {
			CardDTO dto = new CardDTO();
			try {
				// param[0]: url, param[1]: user's cardId, param[2]: userid
				dto = new UserDAO().deleteCard(param[0], param[1], param[2]);
			} catch (Exception exception) {
				exception.printStackTrace();
				dto.setSuccess(CONST.SUCCESS_0);
				dto.setMsg(CONST.EXCEPTION + "\n" + exception.getMessage());
			}
			return dto;
		}

		@Override
		protected void onPostExecute(CardDTO dto) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// The response is read as null for a server error, SUCCESS_0 for a failure
				// message, SUCCESS_1 for done, and any other code is shown as unknown.
				if (dto == null) {
					utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
				} else if (dto.getSuccess().equals(CONST.SUCCESS_0)) {
					utilities.dialogOK(context, dto.getMsg(), false);
				} else if (dto.getSuccess().equals(CONST.SUCCESS_1)) {
					utilities.dialogOK(context, dto.getMsg(), false);
					// Only the row is removed here. After this, the first remaining card is the
					// selected one and the card to pay with.
					list.remove(position);
					Log.i(getClass().getName(), "DeleteDataTask : " + list.size());
					// Deleting the last card leaves nothing to pay with, so cardDTO is cleared,
					// the next button hidden and the empty-list message shown.
					if (list.size() == 0) {
						cardDTO = null;
						tvNext.setVisibility(View.INVISIBLE);
						tvMessage.setText(getResources().getString(R.string.card_list_empty));
						llMessage.setVisibility(View.VISIBLE);
						tvMessage.setVisibility(View.VISIBLE);
					} else {
						resetList();
					}
					adapter.notifyDataSetChanged();
				} else {
					utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : " + dto.getSuccess(), false);
				}
				// Marking the finished task cancelled lets the isCancelled checks before the next
				// run skip cancelling it again.
				cancel(true);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Loads the user's cards and shows loading, error or retry states in the message area.
	 */
	class GetDataTask extends AsyncTask<String, Void, CardDTO> {
		@Override
		protected void onPreExecute() {
			llMessage.setVisibility(View.VISIBLE);
			tvMessage.setVisibility(View.GONE);
			btnRetry.setVisibility(View.GONE);
			pbLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected CardDTO doInBackground(String... param) {
			CardDTO dto = new CardDTO();
			try {
				dto = new UserDAO().cardList(param[0], param[1]);
			} catch (Exception exception) {
				exception.printStackTrace();
				dto.setSuccess(CONST.SUCCESS_0);
				dto.setMsg(CONST.EXCEPTION + "\n" + exception.getMessage());
			}
			return dto;
		}

		@Override
		protected void onPostExecute(CardDTO dto) {
			try {
				pbLoading.setVisibility(View.GONE);
				llMessage.setVisibility(View.GONE);

				// The list is emptied before the result is handled, so a failed fetch leaves no
				// stale cards on screen.
				if (list != null) {
					list.clear();
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// Only a null response offers retry; a SUCCESS_0 response shows the server's
				// message without the retry button.
				if (dto == null) {
					tvNext.setVisibility(View.GONE);
					llMessage.setVisibility(View.VISIBLE);
					tvMessage.setVisibility(View.VISIBLE);
					btnRetry.setVisibility(View.VISIBLE);
					tvMessage.setText(getResources().getString(R.string.server_error));
				} else if (dto.getSuccess().equals(CONST.SUCCESS_0)) {
					llMessage.setVisibility(View.VISIBLE);
					tvNext.setVisibility(View.GONE);
					tvMessage.setVisibility(View.VISIBLE);
					tvMessage.setText("" + dto.getMsg());
				} else if (dto.getSuccess().equals(CONST.SUCCESS_1)) {
					setValues(dto);
				} else {
					tvNext.setVisibility(View.GONE);
					utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : " + dto.getSuccess(), false);
				}
				cancel(true);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Reacts only to request code 8085 with RESULT_OK. The header is rebuilt because AddCard had
	 * changed it, and cards are refetched only when the result carries isUpdate set to true, with
	 * setView reapplying sections and amounts first.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(getClass().getName(), "onActivityResult requestCode : " + requestCode);
		Log.i(getClass().getName(), "onActivityResult resultCode : " + resultCode);
		if (requestCode == 8085 && resultCode == Activity.RESULT_OK) {
			initHeader();
			if (data != null) {
				boolean isUpdate = data.getBooleanExtra("isUpdate", false);
				if (isUpdate) {
					setView();
					if (list != null) {
						list.clear();
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					getValues();
				}
			}
		}
	}

	// TODO RedeemTask
	public void dialogRedeem(Context context, boolean isCancel) {
		// When isCancel is true the dialog cannot be dismissed with back. Submit closes the
		// dialog, reads the trimmed code, validates it, and only with a network and loaded URLs
		// starts RedeemTask with the user id and code.
		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		if (isCancel) {
			dialog.setCancelable(false);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_redeem);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
		tvTitle.setText("" + context.getResources().getString(R.string.gift_code).toUpperCase());
		etGift = (EditText) window.findViewById(R.id.et_gift_code);

		TextView tvSubmit = (TextView) window.findViewById(R.id.tv_submit);
		TextView tvCancel = (TextView) window.findViewById(R.id.tv_close);
		tvSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				giftCode = etGift.getText().toString().trim();
				if (isValid()) {
					if (!utilities.isNetworkAvailable()) {
						utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
					} else if (appSession.getUrls() == null) {
						utilities.dialogOK(context, getResources().getString(R.string.check_connection), false);
					} else {
						// A redeem still running is cancelled before a new one starts.
						if (redeemTask == null || redeemTask.isCancelled()) {
						} else {
							redeemTask.cancel(true);
						}
						redeemTask = new RedeemTask();
						redeemTask.execute(
								appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_REDEEM_GIFT_CODE,
								appSession.getUser().getResult().getId(), giftCode);
					}
				}
			}
		});
		tvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The only rule is a non-empty gift code; errors are collected into a list so the validation
	 * dialog can show them together.
	 */
	private boolean isValid() {
		boolean isValid = true;
		ArrayList<String> errorList = new ArrayList<String>();
		if (giftCode == null || giftCode.equals("")) {
			errorList.add(getResources().getString(R.string.please_enter_gift_code));
			isValid = false;
		}
		if (!isValid) {
			utilities.dialogValidation(context, getResources().getString(R.string.whoops), errorList);
		}
		return isValid;
	}

	/**
	 * Redeems a gift code and, on success, stores the returned wallet balance in walletAmount and
	 * in the session user before refreshing this screen and the side menu.
	 */
	class RedeemTask extends AsyncTask<String, Void, UserDTO> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			// The dialog field is fresh for each task instance, so this check only matters if the
			// same instance were reused.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			mProgressDialog.setContentView(R.layout.progress_loader);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected UserDTO doInBackground(String... param) {
			UserDTO dto = new UserDTO();
			try {
				// param[0]: url, param[1]: userid, param[2]: giftCode
				dto = new UserDAO().getRedeemGiftCode(param[0], param[1], param[2]);
			} catch (Exception exception) {
				exception.printStackTrace();
				dto.setSuccess(CONST.SUCCESS_0);
				dto.setMsg(CONST.EXCEPTION + "\n" + exception.getMessage());
			}
			return dto;
		}

		@Override
		protected void onPostExecute(UserDTO dto) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (dto == null) {
					utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
				} else if (dto.getSuccess().equals(CONST.SUCCESS_0)) {
					utilities.dialogOK(context, dto.getMsg(), false);
				} else if (dto.getSuccess().equals(CONST.SUCCESS_1)) {
					utilities.dialogOK(context, dto.getMsg(), false);
					walletAmount = Double.valueOf(dto.getWalletBalance());
					user.getResult().setWalletBalance(String.valueOf(walletAmount));
					appSession.setUser(user);
					refresh();
					MainActivity parentActivity = (MainActivity) getActivity();
					parentActivity.refreshMenu();
				} else {
					utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : " + dto.getSuccess(), false);
				}
				cancel(true);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * On yes, the wallet state is copied into the appointment and then one of three requests is
	 * chosen by type: member_detail posts a card for the friend session, member_detail_1 posts the
	 * session-friend removal with memberemails, and any other type checks the address against the
	 * configured radius points before booking.
	 */
	public void dialogYesNo(final Context context, String message, boolean isCancel) {
		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		if (isCancel) {
			dialog.setCancelable(false);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
		tvTitle.setText("" + context.getResources().getString(R.string.confirm).toUpperCase());
		TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
		tvMessage.setText(Html.fromHtml("" + message));
		tvMessage.setMovementMethod(new ScrollingMovementMethod());
		// Declare views
		TextView tvYes = (TextView) window.findViewById(R.id.tv_yes);
		TextView tvNo = (TextView) window.findViewById(R.id.tv_no);

		tvYes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// setAppoinment call
				appointment.setWalletBalance(user.getResult().getWalletBalance());
				appointment.setWalletUsed(walletUse);
				if (type.equals(getResources().getString(R.string.member_detail))) {
					if (isNetworkAvailable()) {
						String cardId = "";
						// The card id is blank only when the wallet strictly exceeds the price,
						// which is the same rule the next button applies to the appointment.
						if (walletUse.equals(CONST.YES)) {
							if (walletAmount > amount) {
								cardId = "";
							} else {
								cardId = cardDTO.getId();
							}
						} else {
							cardId = cardDTO.getId();
						}
						// A request of the same kind still running is cancelled before the new one
						// is sent.
						if (taskForBookNowFotOtherMember == null || taskForBookNowFotOtherMember.isCancelled()) {
						} else {
							taskForBookNowFotOtherMember.cancel(true);
						}
						taskForBookNowFotOtherMember = new TaskForBookNowFotOtherMember();
						taskForBookNowFotOtherMember.execute(
								appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_ADD_CARD_FRIEND,
								appSession.getUser().getResult().getId(), appSession.getUser().getResult().getEmail(),
								appointmentId, user.getResult().getWalletBalance(), walletUse, cardId, cardDTO.getLast4(),
								cardDTO.getBrand(), currentTimezone);
					} else {
						utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
					}
				} else if (type.equals(getResources().getString(R.string.member_detail_1))) {
					if (isNetworkAvailable()) {
						String cardId = "";
						if (walletUse.equals(CONST.YES)) {
							if (walletAmount > amount) {
								cardId = "";
							} else {
								cardId = cardDTO.getId();
							}
						} else {
							cardId = cardDTO.getId();
						}
						if (forBookNowFotRemoveMember == null || forBookNowFotRemoveMember.isCancelled()) {
						} else {
							forBookNowFotRemoveMember.cancel(true);
						}
						forBookNowFotRemoveMember = new TaskForBookNowFotRemoveMember();
						forBookNowFotRemoveMember.execute(
								appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_REMOVE_SESSION_FRIEND,
								appSession.getUser().getResult().getId(), appSession.getUser().getResult().getEmail(),
								appointmentId, user.getResult().getWalletBalance(), walletUse, cardId, cardDTO.getLast4(),
								cardDTO.getBrand(), currentTimezone, memberemails);
					} else {
						utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
					}
				} else {
					// The appointment's address coordinates are stored as strings and must parse
					// as doubles.
					currentLatitude = Double.parseDouble(appointment.getAddressLat());
					currentLongitude = Double.parseDouble(appointment.getAddressLong());
					Log.i(getClass().getName(), "-----LIST SIZE--------" + urlDTO.getRadiusLatlng().size());
					Log.i(getClass().getName(),
							"--ADD---Latitude-----------" + currentLatitude + " , ---ADD-----Longitude" + currentLongitude);
					// An empty list of radius points puts no area limit on booking; otherwise one
					// point within range is enough. For example, with radius "10", a point 7.5
					// away sets haveDistance, while 12.0 away does not.
					if (urlDTO.getRadiusLatlng().size() == 0) {
						haveDistance = true;
					} else {

						for (int i = 0; i < urlDTO.getRadiusLatlng().size(); i++) {
							latitude = urlDTO.getRadiusLatlng().get(i).getLatitude();
							longitude = urlDTO.getRadiusLatlng().get(i).getLongitude();

							Log.i(getClass().getName(),
									"-----Latitude" + urlDTO.getRadiusLatlng().get(i).getLatitude() + " , --------Longitude"
											+ urlDTO.getRadiusLatlng().get(i).getLongitude());
							double distance = distance(currentLatitude, currentLongitude, latitude, longitude);
							Log.i(getClass().getName(), "=============DISTANCE==============" + distance);
							// The radius is parsed as an int on every pass, so a non-integer
							// radius string throws here.
							int rol = Integer.parseInt(urlDTO.getRadius());
							if (distance < rol) {
								haveDistance = true;
							}
						}
					}
					if (haveDistance) {
						if (isNetworkAvailable()) {
							if (taskForBookNow == null || taskForBookNow.isCancelled()) {
							} else {
								taskForBookNow.cancel(true);
							}
							taskForBookNow = new TaskForBookNow();
							// The appointment object built on the next click travels with the
							// user's id, name, image and time zone.
							taskForBookNow.execute(
									appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_BOOK_AN_APPOINTMENT,
									appSession.getUser().getResult().getId(), appSession.getUser().getResult().getFullName(),
									appSession.getUser().getResult().getUserImage(), currentTimezone);
						} else {
							utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
						}
					} else {
						utilities.dialogOK(context, getResources().getString(R.string.not_available), false);
					}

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
	 * Sends the prepared appointment; it shares the fragment-level mProgressDialog with the other
	 * two booking tasks.
	 */
	class TaskForBookNow extends AsyncTask<String, Void, UserDTO> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}

		@Override
		protected UserDTO doInBackground(String... param) {
			UserDTO dto = new UserDTO();
			try {
				dto = new UserDAO().bookAnAppointment(param[0], param[1], param[2], param[3], param[4], appointment);
			} catch (Exception exception) {
				exception.printStackTrace();
				dto.setSuccess(CONST.SUCCESS_0);
				dto.setMsg(CONST.EXCEPTION + "\n" + exception.getMessage());
			}
			return dto;
		}

		@Override
		protected void onPostExecute(UserDTO dto) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (dto == null) {
					utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
				} else if (dto.getSuccess().equals(CONST.SUCCESS_0)) {
					utilities.dialogOK(context, dto.getMsg(), false);
				} else if (dto.getSuccess().equals(CONST.SUCCESS_2)) {

					user.getResult().setWalletBalance(dto.getMyWallet());
					appSession.setUser(user);
					MainActivity mainActivity = (MainActivity) getActivity();
					mainActivity.refreshMenu();
					dialogOKForWallet(context, dto.getMsg());
				} else if (dto.getSuccess().equals(CONST.SUCCESS_1)) {
					appSession.setAddFriend(null);
					utilities.dialogOK(context, dto.getMsg(), false);
					isActivityResult = false;
					walletAmount = Double.valueOf(dto.getWalletBalance());
					user.getResult().setWalletBalance(String.valueOf(walletAmount));
					appSession.setUser(user);
					appSession.setAppointmentDTO(null);
					clearBackStack();
					MainActivity mainActivity = (MainActivity) getActivity();
					mainActivity.setMenuSelection(10);
					mainActivity.refreshMenu();
					replaceFragmentWithoutBack(new MemberMyBookingMainFragment(),
							"MemberMyBookingMainFragment");

				} else {
					utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : " + dto.getSuccess(), false);
				}

				cancel(true);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	// TODO WALLET ERROR DIALOG BOX
	public void dialogOKForWallet(final Context context, String message) {
		// Cannot be dismissed by back or outside touch; only the button row closes it, and that
		// recomputes wallet use through setImage.
		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_box_ok_new);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
		tvMessage.setText("" + message);
		tvMessage.setMovementMethod(new ScrollingMovementMethod());

		TextView tvOk = (TextView) window.findViewById(R.id.tv_ok);
		LinearLayout llButton = (LinearLayout) window.findViewById(R.id.ll_button);
		llButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				setImage();

			}
		});
		dialog.show();
	}

	// TODO TaskForBookNowFotOtherMember
	class TaskForBookNowFotOtherMember extends AsyncTask<String, Void, UserDTO> {

		/**
		 * Handles responses the same way as TaskForBookNow, except that success navigates back
		 * with onBackPressed and leaves the session appointment and friend list in place.
		 */
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}

		@Override
		protected UserDTO doInBackground(String... param) {
			UserDTO dto = new UserDTO();
			try {
				dto = new UserDAO().bookAnAppointmentForOtherMember(param[0], param[1], param[2], param[3], param[4],
						param[5], param[6], param[7], param[8], param[9]);
			} catch (Exception exception) {
				exception.printStackTrace();
				dto.setSuccess(CONST.SUCCESS_0);
				dto.setMsg(CONST.EXCEPTION + "\n" + exception.getMessage());
			}
			return dto;
		}

		@Override
		protected void onPostExecute(UserDTO dto) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (dto == null) {
					utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
				} else if (dto.getSuccess().equals(CONST.SUCCESS_0)) {
					utilities.dialogOK(context, dto.getMsg(), false);
				} else if (dto.getSuccess().equals(CONST.SUCCESS_2)) {

					user.getResult().setWalletBalance(dto.getMyWallet());
					appSession.setUser(user);
					MainActivity mainActivity = (MainActivity) getActivity();
					mainActivity.refreshMenu();
					dialogOKForWallet(context, dto.getMsg());
				} else if (dto.getSuccess().equals(CONST.SUCCESS_1)) {
					utilities.dialogOK(context, dto.getMsg(), false);
					isActivityResult = false;
					walletAmount = Double.valueOf(dto.getWalletBalance());
					user.getResult().setWalletBalance(String.valueOf(walletAmount));
					appSession.setUser(user);
					clearBackStack();
					MainActivity mainActivity = (MainActivity) getActivity();
					mainActivity.setMenuSelection(10);
					mainActivity.refreshMenu();
					getActivity().onBackPressed();
				} else {
					utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : " + dto.getSuccess(), false);
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// TODO TASK FOR REMOVE MEMBER
	class TaskForBookNowFotRemoveMember extends AsyncTask<String, Void, UserDTO> {
		/**
		 * Same flow as TaskForBookNowFotOtherMember, but with an eleventh parameter carrying the
		 * member emails from the arguments.
		 */
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}

		@Override
		protected UserDTO doInBackground(String... params) {
			UserDTO dto = new UserDTO();
			try {
				dto = new UserDAO().bookAnAppointmentRemoveMember(params[0], params[1], params[2], params[3], params[4],
						params[5], params[6], params[7], params[8], params[9], params[10]);
			} catch (Exception exception) {
				exception.printStackTrace();
				dto.setSuccess(CONST.SUCCESS_0);
				dto.setMsg(CONST.EXCEPTION + "\n" + exception.getMessage());
			}
			return dto;
		}

		@Override
		protected void onPostExecute(UserDTO dto) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (dto == null) {
					utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
				} else if (dto.getSuccess().equals(CONST.SUCCESS_0)) {
					utilities.dialogOK(context, dto.getMsg(), false);
				} else if (dto.getSuccess().equals(CONST.SUCCESS_2)) {

					user.getResult().setWalletBalance(dto.getMyWallet());
					appSession.setUser(user);
					MainActivity mainActivity = (MainActivity) getActivity();
					mainActivity.refreshMenu();
					dialogOKForWallet(context, dto.getMsg());
				} else if (dto.getSuccess().equals(CONST.SUCCESS_1)) {
					utilities.dialogOK(context, dto.getMsg(), false);
					isActivityResult = false;
					walletAmount = Double.valueOf(dto.getWalletBalance());
					user.getResult().setWalletBalance(String.valueOf(walletAmount));
					appSession.setUser(user);
					clearBackStack();
					MainActivity mainActivity = (MainActivity) getActivity();
					mainActivity.setMenuSelection(10);
					mainActivity.refreshMenu();
					getActivity().onBackPressed();
				} else {
					utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : " + dto.getSuccess(), false);
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
