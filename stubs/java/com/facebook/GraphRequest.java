// Stand-in for the Facebook SDK's GraphRequest. The "me" request answers, on the main thread,
// with the signed-in account of LoginManager (the system properties facebook.id, facebook.name,
// facebook.email, facebook.picture), giving the fields asked for in the "fields" parameter.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me(), new GraphResponse());
            }
        });
    }

    /** The account the token was given for, or null when that account is no longer set. */
    private JSONObject me() {
        if (!accessToken.getUserId().equals(System.getProperty(LoginManager.PROPERTY_ID))) {
            return null;
        }
        try {
            JSONObject me = new JSONObject();
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                String value = System.getProperty("facebook." + field.trim());
                if (value != null) {
                    me.put(field.trim(), value);
                }
            }
            return me;
        } catch (JSONException e) {
            return null;
        }
    }
}
