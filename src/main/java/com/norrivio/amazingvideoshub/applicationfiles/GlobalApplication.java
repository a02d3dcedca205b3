package com.norrivio.amazingvideoshub.applicationfiles;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.norrivio.amazingvideoshub.utils.ConnectivityStateReceiver;

public class GlobalApplication extends Application {

    private static GlobalApplication instance;

    public static GlobalApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A manifest entry no longer receives this broadcast; the current listener hears it here.
        registerReceiver(new ConnectivityStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
