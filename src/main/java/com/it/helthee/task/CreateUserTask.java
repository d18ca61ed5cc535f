/*
 * Creates a chat account on the XMPP server in the background, then starts a fresh sign-in.
 * doInBackground opens a short-lived connection with host, port and service read from string
 * resources, creates the account through createUser and disconnects in finally. onPostExecute
 * drops BaseActivity's shared connection and, when the server was reached, runs
 * XMPPConnectionRequestTask.
 */
package com.it.helthee.task;

import android.content.Context;
import android.os.AsyncTask;

import com.it.helthee.BaseActivity;
import com.it.helthee.R;

import java.util.HashMap;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * A background task of registering user to the XMPP server. Creates user for
 * chat.
 */
public class CreateUserTask extends AsyncTask<String, Void, String> {

	Context context;

	public CreateUserTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(String... params) {
		XMPPConnection connection = null;
		try {
			ConnectionConfiguration conf = new ConnectionConfiguration(
					context.getResources().getString(R.string.host),
					Integer.parseInt(context.getResources().getString(
							R.string.port)), context.getResources().getString(
							R.string.service));
			connection = new XMPPConnection(conf);
			conf.setSASLAuthenticationEnabled(true);
			connection.connect();

			Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
			createUser(connection, params[0], params[1], params[2]);
			return "1";
		} catch (XMPPException e) {
			e.printStackTrace();
		} finally {
			// Runs on both the success and the error path, so the registration connection is never
			// reused.
			if (connection != null) {
				connection.disconnect();
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// Clears the shared connection before the sign-in task starts, leaving no stale
			// session behind.
			if (BaseActivity.xmppConnection != null) {
				BaseActivity.xmppConnection.disconnect();
				BaseActivity.xmppConnection = null;
			}
			// Signs in again only when the chat server was reached. One that can't be reached is
			// left until ChatService runs next.
			if (result != null) {
				new XMPPConnectionRequestTask(context).execute();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		cancel(true);
	}

	/**
	 * Sends username, password and name as registration attributes; a failure, such as an account
	 * that already exists, is only printed, so the caller carries on and signs in again.
	 */
	private void createUser(XMPPConnection connection, String loginId,
			String password, String name) {
		try {
			AccountManager manager = connection.getAccountManager();
			HashMap<String, String> attr = new HashMap<String, String>();
			attr.put("username", loginId);
			attr.put("password", password);
			attr.put("name", name);
			manager.createAccount(loginId, password, attr);
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}
}
