// Stand-in for aSmack's SmackAndroid (absent from smack 3.2.1, which is used as it is for the rest).
// Smack 3.2.1 needs no Android set-up, so init only hands back an instance.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

    private static SmackAndroid instance;

    private SmackAndroid() {
    }

    public static synchronized SmackAndroid init(Context context) {
        if (instance == null) {
            instance = new SmackAndroid();
        }
        return instance;
    }
}
