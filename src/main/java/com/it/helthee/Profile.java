/*
 * Shows the signed-in user's own profile inside MainActivity, filled from the stored session user.
 * onCreate reads an optional type argument. onViewCreated then sets up context, session and
 * utilities and calls initHeader, initView and setView in that order, because setView reads the
 * view fields that initView assigns. The header views belong to the activity, so the fragment
 * rewrites their title, edit option and left icon each time it is shown. Taps on the header edit
 * option and on the profile rows all go through one onClick switch, which opens the matching
 * screen through changeFragment.
 */
package com.it.helthee;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;
import com.squareup.picasso.Picasso;

public class Profile extends BaseFragment implements View.OnClickListener
{
	View							view;
	AppSession						appSession;
	Context							context;
	LinearLayout					ll_main;
	TextView						tv_profile_name, tv_show_phone_number, tv_show_email, tv_address_book, tv_saved_cards, tv_change_password, tv_about_me_and_certification,
			tv_edit_bank_account_info;
	ImageView						iv_profile_img, ivOptionHeader;

	/**
	 * Rebuilt on each click that passes arguments, so it only ever holds the bundle for the latest
	 * screen opened.
	 */
	Bundle							arg;
	/**
	 * Starts as an empty string so the settings check in initHeader has a value even when no
	 * arguments were supplied.
	 */
	String							type	= "";

	private ResideMenu				resideMenu;
	LinearLayout					llMainActivity;
	TextView						tvTitleHeader, tvOptionHeader;
	RatingBar						rb_profile;
	Utilities						utilities;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Kept in a field because initView runs later, in onViewCreated, and looks up its child
		// views through this reference.
		view = inflater.inflate(R.layout.profile, container, false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			// The profile string is used only when the key is absent; with no arguments at all,
			// type keeps its empty default.
			type = bundle.getString(CONST.PN_TYPE, getResources().getString(R.string.profile));
			Log.i("type", "type " + type);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Context and session are created here rather than in onCreate because setView, which runs
		// just after, reads the user from the session.
		context = getActivity();
		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);
		initHeader();
		initView();
		setView();
	}

	/**
	 * this will initialize header
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initHeader()
	{
		// The cast assumes the host is MainActivity; the header widgets are looked up on the
		// activity because they are not part of this fragment's layout.
		MainActivity parentActivity = (MainActivity) getActivity();
		resideMenu = parentActivity.getResideMenu();
		// The ignore list is cleared first, so only the settings case below ends up with
		// llMainActivity registered.
		resideMenu.clearIgnoredViewList();
		llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
		ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
		tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
		tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);
		tvOptionHeader.setVisibility(View.VISIBLE);
		tvTitleHeader.setText(getResources().getString(R.string.profile));
		tvOptionHeader.setText("");
		tvOptionHeader.setOnClickListener(this);
		ivOptionHeader.setImageResource(R.drawable.ic_action_menu);
		// The tag mirrors the drawable id just set, so the current icon can be read back from the
		// view itself.
		ivOptionHeader.setTag(R.drawable.ic_action_menu);
		// The header option has empty text and only the edit drawable on its left; tapping it
		// reaches the tv_option_header case in onClick.
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_white, 0, 0, 0);

		// isEmpty covers both the empty default and null. Only an exact match with the settings
		// string switches to the back icon.
		if (!TextUtils.isEmpty(type) && type.equals(getResources().getString(R.string.settings)))
		{
			ivOptionHeader.setImageResource(R.drawable.ic_action_back);
			ivOptionHeader.setTag(R.drawable.ic_action_back);
			resideMenu.addIgnoredView(llMainActivity);
		}
	}

	/**
	 * This will initialize view
	 */
	private void initView()
	{
		iv_profile_img = (ImageView) view.findViewById(R.id.iv_profile_img);
		iv_profile_img = (ImageView) view.findViewById(R.id.iv_profile_img);
		tv_profile_name = (TextView) view.findViewById(R.id.tv_profile_name);
		rb_profile = (RatingBar) view.findViewById(R.id.rb_profile);
		tv_show_phone_number = (TextView) view.findViewById(R.id.tv_show_phone_number);
		tv_show_email = (TextView) view.findViewById(R.id.tv_show_email);
		tv_about_me_and_certification = (TextView) view.findViewById(R.id.tv_about_me_and_certification);
		// Each row listener is this fragment, so every row click ends in the onClick switch below.
		tv_about_me_and_certification.setOnClickListener(this);
		tv_address_book = (TextView) view.findViewById(R.id.tv_address_book);
		tv_address_book.setOnClickListener(this);
		tv_saved_cards = (TextView) view.findViewById(R.id.tv_saved_cards);
		tv_saved_cards.setOnClickListener(this);
		tv_change_password = (TextView) view.findViewById(R.id.tv_change_password);
		tv_change_password.setOnClickListener(this);
		tv_edit_bank_account_info = (TextView) view.findViewById(R.id.tv_edit_bank_account_info);
		tv_edit_bank_account_info.setOnClickListener(this);
	}

	/**
	 * This will set view
	 */
	private void setView()
	{
		// Every value is read afresh through appSession.getUser().getResult(); the screen shows
		// the session state as of this call.
		tv_show_email.setText(appSession.getUser().getResult().getEmail());
		tv_show_phone_number.setText(appSession.getUser().getResult().getPhoneNumber());
		tv_profile_name.setText(appSession.getUser().getResult().getFullName());

		// The full image URL is the stored user-image base from the session urls followed by the
		// user's image name. The image is resized to 100 by 100, and icon_user is shown while it
		// loads and again if loading fails.
		Picasso.with(getActivity()).load(appSession.getUrls().getResult().getUserImage() + appSession.getUser().getResult().getUserImage()).resize(100, 100)
				.error(R.drawable.icon_user).placeholder(R.drawable.icon_user).into(iv_profile_img);

		// The trainer branch needs both conditions: profile status equal to CONST.ON and user type
		// equal to CONST.PN_TRAINER, each null-checked first. Any other user, including a trainer
		// whose status is not ON, takes the else branch.
		if (appSession.getUser().getResult().getTrainerProfileStatus() != null && appSession.getUser().getResult().getTrainerProfileStatus().equals(CONST.ON)
				&& appSession.getUser().getResult().getUserType() != null && appSession.getUser().getResult().getUserType().equals(CONST.PN_TRAINER))
		{
			// The rating is skipped when it is null, empty, or the text "null" in any letter case;
			// otherwise a string such as "4.5" becomes 4.5f on the bar.
			if (appSession.getUser().getResult().getAverageTrainerRating() != null && !appSession.getUser().getResult().getAverageTrainerRating().equalsIgnoreCase("")
					&& !appSession.getUser().getResult().getAverageTrainerRating().equalsIgnoreCase("null"))
			{
				rb_profile.setRating(Float.parseFloat(appSession.getUser().getResult().getAverageTrainerRating()));
			}
		}
		else
		{
			// Outside the trainer branch, the bank and about-me rows are hidden, so their click
			// cases cannot be reached.
			tv_edit_bank_account_info.setVisibility(View.GONE);
			tv_about_me_and_certification.setVisibility(View.GONE);
			if (appSession.getUser().getResult().getAverageMemberRating() != null && !appSession.getUser().getResult().getAverageMemberRating().equalsIgnoreCase("")
					&& !appSession.getUser().getResult().getAverageMemberRating().equalsIgnoreCase("null"))
			{
				rb_profile.setRating(Float.parseFloat(appSession.getUser().getResult().getAverageMemberRating()));
			}

		}
	}

	@Override
	public void onClick(View v)
	{
		// The header option and the rows share this switch; ids not listed fall to the default and
		// do nothing.
		switch (v.getId())
		{
		case R.id.tv_edit_bank_account_info:
			changeFragment(new EditBankInformation(), "EditBankInformation");
			break;

		case R.id.tv_option_header:
			changeFragment(new EditProfile(), "EditProfile");
			break;

		case R.id.tv_address_book:
			arg = new Bundle();
			// AddressList receives the profile string as its type, the same way CardList does
			// below.
			arg.putString(CONST.PN_TYPE, getResources().getString(R.string.profile));
			AddressList addressList = new AddressList();
			addressList.setArguments(arg);
			changeFragment(addressList, "AddressListProfile");
			break;

		case R.id.tv_saved_cards:
			arg = new Bundle();
			arg.putString(CONST.PN_TYPE, getResources().getString(R.string.profile));
			CardList cardList = new CardList();
			cardList.setArguments(arg);
			changeFragment(cardList, "CardListProfile");
			break;

		case R.id.tv_change_password:
			changeFragment(new ChangePassword(), "ChangePassword");
			break;

		case R.id.tv_about_me_and_certification:
			arg = new Bundle();
			// Unlike the address and card cases, CompleteProfile receives the edit-profile string
			// as its type.
			arg.putString(CONST.PN_TYPE, getResources().getString(R.string.edit_profile));
			CompleteProfile completeProfile = new CompleteProfile();
			completeProfile.setArguments(arg);
			changeFragment(completeProfile, "CompleteProfile");
			break;
		default:
			break;
		}
	}
}
