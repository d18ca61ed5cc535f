/*
 * On each start, checks the stored session. With a logged-in user id, it opens the shared XMPP
 * connection in the background when the network is up and that connection is absent, dropped or
 * unauthenticated. Without one, it stops the chat service and tears the shared connection down.
 * Binding is not supported.
 */
package com.it.helthee.util;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.it.helthee.BaseActivity;
import com.it.helthee.task.XMPPConnectionRequestTask;

public class ChatService extends Service {

    Utilities utilities;
    AppSession appSession = null;

    @Override
    public void onStart(Intent intent, int startId) {
        try {
            appSession = new AppSession(getBaseContext());
            utilities = Utilities.getInstance(getBaseContext());
            if (appSession != null && appSession.getUser() != null && appSession.getUser().getResult().getId() != null && !appSession.getUser().getResult().getId().equals("")) {
                try {
                    // Reconnects only when needed, so a repeated start with a live, authenticated
                    // connection does not launch another task.
                    if (utilities.isNetworkAvailable() && (BaseActivity.xmppConnection == null || !BaseActivity.xmppConnection.isConnected() || !BaseActivity.xmppConnection.isAuthenticated())) {
                        new XMPPConnectionRequestTask(getBaseContext()).execute();
                    }
                    if (Build.VERSION.SDK_INT > 19) {
                        utilities.startChatService(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                utilities.stopChatService();
                if (BaseActivity.xmppConnection != null) {
                    BaseActivity.xmppConnection.disconnect();
                    // Nulling the shared field makes the next logged-in start see no connection
                    // and request a new one.
                    BaseActivity.xmppConnection = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
