// Stand-in for the Facebook SDK's LoginManager: a sign-in with no Facebook. It signs in the account
// that the system property facebook.id names (its other details: facebook.name, facebook.email,
// facebook.picture, read by GraphRequest); with no facebook.id set, the user cancels.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

public class LoginManager {

    public static final String PROPERTY_ID = "facebook.id";

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Answers the callback at once with the account that is set, or a cancel. */
    public void logIn(FacebookCallback<LoginResult> callback) {
        String id = System.getProperty(PROPERTY_ID);
        if (id == null || id.isEmpty()) {
            callback.onCancel();
        } else {
            callback.onSuccess(new LoginResult(new AccessToken(id)));
        }
    }

    public void logOut() {
        // No session is kept between logins: each one reads the setting again.
    }
}
