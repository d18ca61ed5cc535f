/*
 * On each token refresh, reads the current FCM registration token from FirebaseInstanceId and
 * stores it in AppSession, logging any failure only as a stack trace.
 */
package com.it.helthee.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.it.helthee.util.AppSession;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService{

	@Override
	public void onTokenRefresh() {
		try{
			String fcmToken = FirebaseInstanceId.getInstance().getToken();
			Log.i(getClass().getName(), "fcmToken refreshed");
			AppSession appSession=new AppSession(this);
			appSession.setFCMToken(fcmToken);
		}catch(Exception e){e.printStackTrace();}
	}
}
