package com.norrivio.amazingvideoshub.objects;

import android.content.Context;

import com.norrivio.amazingvideoshub.utils.Utility;

public class Global {

    /** VideosDB.getVideos's mode for a reload started by SeeAllActivity. */
    public static Integer Seeall = 5;

    /** The "page" extra of SeeAllActivity: the TinyDB key of the row's whole list. */
    public static final String SEEALL_TR = "toprate";
    public static final String SEEALL_TN = "topnew";
    public static final String SEEALL_TA = "allgame";
    public static final String SEEALL_TP = "topplayed";

    /** The store's product id of the premium subscription. */
    public static final String GOOGLE_WALLET_SUBSCIPTION_ID = "amazingvideos_premium_subscription";

    /** The parameters that every call to the app's API sends after its own. */
    public static String getCommonParams(Context context) {
        return "&language=" + Utility.encode(PreferenceData.getStringPref("language", context)) + "&isPremium=" + Utility.isUserPremium(context)
                + "&isOrganic=" + Utility.isOrganic(context) + "&isUnlocked=" + Utility.getPremiumSDK(context)
                + "&gpsAdid=" + Utility.encode(Utility.getAdvertisingID(context)) + "&model=" + Utility.encode(Utility.getModel())
                + "&deviceId=" + Utility.encode(Utility.getDeviceIdFromDevice(context)) + "&subPhoneNumber=" + Utility.encode(Utility.getSubscribePhoneNumber(context))
                + "&loginPhoneNumber=" + Utility.encode(Utility.getPhoneNumber(context));
    }

    /** The catalog's URL, for the signed-in user's phone number. */
    public static String getContentUrl(Context context) {
        String phonenumber = Utility.isUserSignedOut(context) ? "" : Utility.getPhoneNumber(context);
        return "https://content.example/amazingvideos/Apis/getContent?apisource=0&packageid=com.norrivio.amazingvideoshub"
                + "&platformId=1&phonenumber=" + Utility.encode(phonenumber) + getCommonParams(context);
    }
}
