// Stand-in for the Facebook SDK's CallbackManager. The sign-in stand-in answers the registered
// callback at once, so no activity result ever has to be routed back here.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
