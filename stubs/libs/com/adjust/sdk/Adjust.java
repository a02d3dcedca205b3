/*
 * Stand-in for the Adjust attribution SDK (not served by any registry here), with only the
 * members the app calls. This machine has no advertising id: the callback gets null, getAdid()
 * is null, and parameters and events are only logged (tag "Adjust").
 */
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

public class Adjust {

    private static final String TAG = "Adjust";

    public static void addSessionCallbackParameter(String key, String value) {
        Log.i(TAG, "session parameter " + key + "=" + value);
    }

    public static void getGoogleAdId(Context context, OnDeviceIdsRead onDeviceIdsRead) {
        onDeviceIdsRead.onGoogleAdIdRead(null);
    }

    public static String getAdid() {
        return null;
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "event " + event);
    }
}
