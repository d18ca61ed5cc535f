package com.it.helthee;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.it.helthee.util.CONST;

/**
 * One tutorial page: the drawable whose id is in the CONST.PN_ID argument, full page. An id of 0
 * shows nothing.
 */
public class TutorialFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int drawableId = getArguments() != null ? getArguments().getInt(CONST.PN_ID) : 0;
		if (drawableId != 0) {
			imageView.setImageResource(drawableId);
		}
		return imageView;
	}
}
