/*
 * Trainer details tab that shows a trainer's about text and certification names, built entirely
 * from fragment arguments. newInstance stores the tab position in the arguments. onCreateView
 * parses the PN_JSON_DATA string into a TrainerDTO with Gson and fills the views from it.
 * Scrolling comes from ScrollViewFragment: mPosition and mScrollView are set here before
 * setScrollViewOnScrollListener is called.
 */
package com.it.helthee;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.it.helthee.dto.TrainerDTO;
import com.it.helthee.parallaxheader.NotifyingScrollView;
import com.it.helthee.parallaxheader.ScrollViewFragment;
import com.it.helthee.util.BaseInterface;
import com.it.helthee.util.CONST;

import java.lang.reflect.Type;

public class ProfileTrainer extends ScrollViewFragment implements BaseInterface
{
	Context			context;
	TextView		tvAboutMe, tvAboutYou, tvEducation, tvWorkExperience;
	LinearLayout	llCertifications;
	String			aboutYou		= "", education = "", workExperience = "", userType = "";
	TrainerDTO		trainerDTO		= new TrainerDTO();
	LinearLayout	llHeaderPlaceHolder;
	Bundle			bundle;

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
		ProfileTrainer trainerDetailsTabFragment = new ProfileTrainer();
		// A null bundle is replaced with a fresh one; when the caller passes a bundle, the
		// position is written into that same object.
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
		mPosition = getArguments().getInt("position");
		aboutYou = getArguments().getString(CONST.PN_ABOUT);

		String data = getArguments().getString(CONST.PN_JSON_DATA);
		// The anonymous TypeToken subclass captures the full TrainerDTO type for Gson.
		Type type = new TypeToken<TrainerDTO>() {}.getType();
		trainerDTO = new Gson().fromJson(data, type);
		Log.i(getClass().getName(), "getAbout()..........." + trainerDTO.getResult().getAbout());

		final View view = inflater.inflate(R.layout.profile_trainer, container, false);
		// mScrollView and mPosition are inherited fields; both must be set before
		// setScrollViewOnScrollListener at the end.
		mScrollView = (NotifyingScrollView) view.findViewById(R.id.scrollview);

		llHeaderPlaceHolder = (LinearLayout) view.findViewById(R.id.ll_header_place_holder);
		tvAboutYou = (TextView) view.findViewById(R.id.tv_about_you);
		llCertifications = (LinearLayout) view.findViewById(R.id.ll_certifications);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llHeaderPlaceHolder.getLayoutParams();
		// The placeholder's height is set from the header dimension, so the content starts below
		// the parallax header.
		params.height = getResources().getDimensionPixelSize((R.dimen.parallax_header_height_2));
		llHeaderPlaceHolder.setLayoutParams(params);

		// A null or empty about text leaves the field blank; any other value is shown as given.
		if (trainerDTO.getResult().getAbout() == null || trainerDTO.getResult().getAbout().equals(""))
		{
			tvAboutYou.setText("");
		}
		else
		{
			tvAboutYou.setText("" + trainerDTO.getResult().getAbout());
		}
		LayoutInflater listInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (trainerDTO.getResult() != null && trainerDTO.getResult().getCertifications() != null)
		{
			for (int i = 0; i < trainerDTO.getResult().getCertifications().size(); i++)
			{
				// Each certification gets its own row, inflated without attaching and then added,
				// so the rows keep the list's order.
				View myView = listInflater.inflate(R.layout.certifications_list_item_2, llCertifications, false);
				TextView tv = (TextView) myView.findViewById(R.id.tv_name);
				tv.setText(trainerDTO.getResult().getCertifications().get(i).getName());
				Log.i(getClass().getName(), "getCertifications().get(i).getName()..........." + trainerDTO.getResult().getCertifications().get(i).getName());
				llCertifications.addView(myView);
			}
		}

		setScrollViewOnScrollListener();
		return view;
	}
}
