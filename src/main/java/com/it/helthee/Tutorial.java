package com.it.helthee;

import android.os.Bundle;
import android.view.View;

import com.it.helthee.util.AppSession;

/**
 * The tutorial opened from SplashWelcome before sign-in, inside SplashActivity. It shows
 * TutorialNew's pager (with no user signed in, the general pages) without the MainActivity
 * header; back and close return to SplashWelcome.
 */
public class Tutorial extends TutorialNew {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// TutorialNew's version also sets up MainActivity's header, which SplashActivity lacks,
		// so only its pager set-up is reused here.
		context = getActivity();
		appSession = new AppSession(context);
		initView();
		ivBack.setVisibility(View.VISIBLE);
		iv_cross.setVisibility(View.VISIBLE);
		iv_cross.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_cross) {
			getActivity().onBackPressed();
		} else {
			super.onClick(v);
		}
	}
}
