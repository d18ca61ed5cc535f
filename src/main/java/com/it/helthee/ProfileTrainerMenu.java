/*
 * Profile tab for the signed-in trainer that combines the activity header handling of the plain
 * profile screen with the parallax scroll layout. It reads email and phone from the session user
 * instead of parsed JSON. onCreateView reads position and type from the arguments, inflates the
 * layout, then runs initHeader and initView, sizes the header placeholder, runs setView and
 * finally attaches the scroll listener. Clicks on the header edit option and the rows go through
 * onClick. That switch calls this class's own changeFragment, which removes the fragment currently
 * in the container and adds the target.
 */
package com.it.helthee;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.it.helthee.dto.TrainerDTO;
import com.it.helthee.parallaxheader.NotifyingScrollView;
import com.it.helthee.parallaxheader.ScrollViewFragment;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.BaseInterface;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;

public class ProfileTrainerMenu extends ScrollViewFragment implements BaseInterface, View.OnClickListener
{
	View					view;
	Context					context;
	TextView				tvAboutMe, tvAboutYou, tvEducation, tvWorkExperience, tv_profile_name;
	LinearLayout			llCertifications;
	String					aboutYou		= "", education = "", workExperience = "", userType = "";
	TrainerDTO				trainerDTO		= new TrainerDTO();
	LinearLayout			llHeaderPlaceHolder;
	/**
	 * bundle is never assigned in this class. arg first holds the fragment arguments, then is
	 * replaced by each click that passes arguments.
	 */
	Bundle					bundle, arg;
	LinearLayout			ll_main;
	TextView				tv_show_phone_number, tv_show_email, tv_address_book, tv_saved_cards, tv_change_password, tv_about_me_and_certification,
			tv_edit_bank_account_info;
	ImageView				iv_profile_img, ivOptionHeader;

	AppSession				appSession;
	String					type			= "";
	private ResideMenu		resideMenu;
	LinearLayout			llMainActivity;
	TextView				tvTitleHeader, tvOptionHeader;
	RatingBar				rb_profile;

	Utilities				utilities;

	/**
	 * Factory method to create a new instance of the fragment for the given
	 * position.
	 * 
	 * @param position
	 *            position stored in the fragment arguments
	 * @return Fragment
	 */
	public static Fragment newInstance(int position, Bundle bundle)
	{
		ProfileTrainerMenu trainerDetailsTabFragment = new ProfileTrainerMenu();
		// A null bundle is replaced with a fresh one; a passed bundle receives the position key
		// directly.
		if (bundle == null)
			bundle = new Bundle();
		bundle.putInt("position", position);
		trainerDetailsTabFragment.setArguments(bundle);
		return trainerDetailsTabFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		context = getActivity();
		appSession = new AppSession(getActivity());
		arg = getArguments();
		// Without arguments, mPosition keeps its inherited value and type stays the empty default.
		if (arg != null)
		{
			mPosition = arg.getInt("position");
			// getString has no default here, so type becomes null when the key is missing;
			// initHeader checks for that.
			type = arg.getString(CONST.PN_TYPE);

		}
		Log.i(getClass().getName(), "getAbout()..........." + appSession.getUser().getResult().getAbout());

		// The inflated view goes into the field before initView, which finds its children through
		// it.
		view = inflater.inflate(R.layout.profile_trainer_menu, container, false);

		// initHeader only touches activity views, but initView needs the field assigned just
		// above.
		initHeader();
		initView();

		mScrollView = (NotifyingScrollView) view.findViewById(R.id.scrollview);

		llHeaderPlaceHolder = (LinearLayout) view.findViewById(R.id.ll_header_place_holder);
		tvAboutYou = (TextView) view.findViewById(R.id.tv_about_you);
		llCertifications = (LinearLayout) view.findViewById(R.id.ll_certifications);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llHeaderPlaceHolder.getLayoutParams();
		// The placeholder's height is set from the header dimension so the scrolling content
		// starts below the parallax header.
		params.height = getResources().getDimensionPixelSize((R.dimen.parallax_header_height_2));
		llHeaderPlaceHolder.setLayoutParams(params);
		// setView must follow initView because it writes to the text views that initView assigns.
		setView();
		// Called last, once mScrollView and mPosition have been set.
		setScrollViewOnScrollListener();
		return view;
	}

	/**
	 * this will initialize header
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initHeader()
	{
		MainActivity parentActivity = (MainActivity) getActivity();
		resideMenu = parentActivity.getResideMenu();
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
		ivOptionHeader.setTag(R.drawable.ic_action_menu);
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_white, 0, 0, 0);

		// Uses a null check rather than isEmpty because type can be null here; only the settings
		// string switches the header to the back icon.
		if (type != null && type.equals(getResources().getString(R.string.settings)))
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
		tv_show_phone_number = (TextView) view.findViewById(R.id.tv_show_phone_number);
		tv_show_email = (TextView) view.findViewById(R.id.tv_show_email);
		tv_about_me_and_certification = (TextView) view.findViewById(R.id.tv_about_me_and_certification);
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
		tv_show_email.setText(appSession.getUser().getResult().getEmail());
		tv_show_phone_number.setText(appSession.getUser().getResult().getPhoneNumber());
		// Both trainer rows are always made visible here, with no status or user-type check.
		tv_edit_bank_account_info.setVisibility(View.VISIBLE);
		tv_about_me_and_certification.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v)
	{
		// Same destinations as the plain profile screen, but reached through the changeFragment
		// defined below.
		switch (v.getId())
		{
		case R.id.tv_option_header:
			changeFragment(new EditProfile(), "EditProfile");
			break;

		case R.id.tv_address_book:
			arg = new Bundle();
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
			// CompleteProfile receives the edit-profile string as its type, while the address and
			// card screens receive the profile string.
			arg.putString(CONST.PN_TYPE, getResources().getString(R.string.edit_profile));
			CompleteProfile completeProfile = new CompleteProfile();
			completeProfile.setArguments(arg);
			changeFragment(completeProfile, "CompleteProfile");
			break;

		case R.id.tv_edit_bank_account_info:
			changeFragment(new EditBankInformation(), "EditBankInformation");
			break;

		default:
			break;
		}
	}

	/**
	 * This will change fragment
	 * 
	 * @param targetFragment
	 *            parameter to pass fragment Object
	 * @param f_tag
	 *            parameter to pass fragment tag
	 */
	public void changeFragment(Fragment targetFragment, String f_tag)
	{
		// remove latest added fragment
		Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
		// The tag of whatever fragment is in the container is used twice: to find that fragment
		// for removal and as the back stack entry name.
		String fragmentTag = fragment.getTag();
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		fragmentTransaction.remove(getActivity().getSupportFragmentManager().findFragmentByTag(fragmentTag));

		// add new fragment
		fragmentTransaction.add(R.id.container, targetFragment, f_tag);
		// Because the transaction is on the back stack, popping it reverses both steps: the target
		// is removed and the earlier fragment is added back.
		fragmentTransaction.addToBackStack(fragmentTag);
		// commit only schedules the transaction; it runs later on the main thread, not before this
		// method returns.
		fragmentTransaction.commit();
	}
}
