/*
 * Sets up the app session for every subclass activity and, when the device is online and no URL
 * configuration is cached, starts TaskForBaseURL to fetch it. It also keeps an XMPP connection and
 * chat user name in static fields shared across the whole app.
 */
package com.it.helthee;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.it.helthee.util.AppSession;
import com.it.helthee.util.BaseInterface;
import com.it.helthee.util.TaskForBaseURL;

import org.jivesoftware.smack.XMPPConnection;

public class BaseActivity extends FragmentActivity implements BaseInterface,
		View.OnClickListener {
	private final Context context = this;
	AppSession appSession = null;
    public static XMPPConnection xmppConnection = null;
    public static String chatUserName = "";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		appSession = new AppSession(context);
		if (isNetworkAvailable() && (appSession.getUrls() == null || appSession.getUrls().equals(""))) {
			new TaskForBaseURL(getBaseContext()).execute();
		}
	}

	/**
	 * True only when an active network exists and reports connected; a missing network or any
	 * exception gives false.
	 */
	public boolean isNetworkAvailable() {

		try {
			ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			// ARE WE CONNECTED TO THE NET
			NetworkInfo info = conMgr.getActiveNetworkInfo();

			if (info != null && info.isConnected()) {
				return true;
			} else {
				return false;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Empty so the listener interface is satisfied; subclasses override it to handle clicks.
	 */
	@Override
	public void onClick(View view) {
	}
}
