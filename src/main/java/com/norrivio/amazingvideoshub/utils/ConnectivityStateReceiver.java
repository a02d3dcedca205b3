/*
 * Reports network connectivity in two ways. As a broadcast receiver, onReceive reads the current
 * status and forwards it to whichever listener the static field holds. isConnected instead polls
 * the connectivity service directly through the application context.
 */
package com.norrivio.amazingvideoshub.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norrivio.amazingvideoshub.applicationfiles.GlobalApplication;

public class ConnectivityStateReceiver extends BroadcastReceiver {

    private static final String TAG = "ConnectivityStateReceiver";

    /**
     * One listener is shared by all receiver instances; while it is null, status changes are only
     * logged.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean isConnected = NetworkUtil.getConnectivityStatus(context);

        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
        // Logcat only writes this while its ALLOW_LOG flag is true.
        Logcat.e(TAG, "ConnectivityStateReceiver status : " + isConnected);
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    /**
     * To check the network connectivity
     *
     * @return boolean value true if network connectivity is available else false
     */
    public static boolean isConnected() {

        ConnectivityManager manager = (ConnectivityManager) GlobalApplication.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        // No active network gives null and so false; a network that is still connecting counts as
        // connected.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();

    }
}
