package com.norrivio.amazingvideoshub.utils;

import android.content.Context;

public class NetworkUtil {

    /** True when a network is connected or connecting. */
    public static boolean getConnectivityStatus(Context context) {
        return Utility.isOnline(context);
    }
}
