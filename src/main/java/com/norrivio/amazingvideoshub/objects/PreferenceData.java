package com.norrivio.amazingvideoshub.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, in its default shared preferences. A missing string reads as "", a missing
 * boolean as false; storing a null string removes it.
 */
public class PreferenceData {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringPref(String key, Context context) {
        return preferences(context).getString(key, "");
    }

    public static void setStringPref(String key, Context context, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPref(String key, Context context) {
        return preferences(context).getBoolean(key, false);
    }

    public static void setBooleanPref(String key, Context context, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
