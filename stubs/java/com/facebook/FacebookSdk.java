// Stand-in for the Facebook Android SDK's FacebookSdk (the SDK is not served on Maven Central).
// There is no Facebook here: the sign-in stand-in (LoginManager) needs no set-up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
