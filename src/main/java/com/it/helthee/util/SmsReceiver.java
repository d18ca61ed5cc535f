/*
 * Listens for incoming SMS broadcasts, turns each PDU into a message, pulls a four-character code
 * from its body and hands that code to every listener held in a static list. Callers add and
 * remove listeners through the static methods, so the list is shared by every receiver instance. A
 * listener gets null when a message has no ':' or is too short to hold the code.
 */
package com.it.helthee.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class SmsReceiver extends BroadcastReceiver {
    /**
     * Duplicates are allowed, so a listener registered twice is called twice per message; remove
     * drops only the first matching entry.
     */
    private static List<OnSmsReceivedListener> listeners = new LinkedList<OnSmsReceivedListener>();

    public static void registerSmsReceivedListener(OnSmsReceivedListener downloadListener) {
        listeners.add(downloadListener);
    }

    public static void unregisterSmsReceivedListener(OnSmsReceivedListener downloadListener) {
        listeners.remove(downloadListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(getClass().getName(), "SmsReceiver..............................................");
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;

        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];

            for (int i = 0; i < msgs.length; i++) {
                // Each PDU is handled on its own, so a message split over several PDUs gives one
                // callback per part, each with its own extracted code.
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String sender = msgs[i].getOriginatingAddress();
                String message = msgs[i].getMessageBody().toString();
                Log.i(getClass().getName(), "SmsReceiver sender : " + sender);
                String otp = getVerificationCode(message);
                if (listeners != null) {
                    for (OnSmsReceivedListener listener : listeners) {
                        if (listener != null) {
                            Log.i(getClass().getName(), "in listener : " + listener);
                            // Called once per PDU, possibly with null.
                            listener.onSmsReceived(otp);
                        }
                    }
                }
            }
        }
    }

    // Takes the 4 characters that start two positions after the first ':' in the message.
    private String getVerificationCode(String message) {
        String code = null;
        int index = message.indexOf(":");

        if (index != -1) {
            int start = index + 2;
            int length = 4;
            if (message.length() >= start + length) {
                // Example: "Code: 1234" has ':' at 4, so start is 6 and the length check needs 10
                // characters; the substring from 6 to 10 gives "1234".
                code = message.substring(start, start + length);
            }
        }
        return code;
    }

    public interface OnSmsReceivedListener {
        void onSmsReceived(String otp);
    }

}
