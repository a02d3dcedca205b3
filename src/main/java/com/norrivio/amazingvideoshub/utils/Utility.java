/*
 * Collects static helpers. Most methods read or write one named preference through PreferenceData,
 * pairing a setter with a getter under the same key. Others check connectivity, read device fields
 * and build dialogs. getPackageName and getDeviceIdFromDevice cache what they find, and
 * isUserPremium, isOrganic and processAdjustParams combine the purchase and flow flags.
 */
package com.norrivio.amazingvideoshub.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;

import com.norrivio.amazingvideoshub.R;
import com.norrivio.amazingvideoshub.objects.PreferenceData;

import java.net.URLEncoder;

public class Utility {

	public static boolean isActiveUser = true;

	/** value as a URL query value ("null" for null, as the URLs were built before). */
	public static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (Exception e) {
			// If encoding throws, the raw value is returned unencoded, and null stays null rather
			// than becoming "null".
			return value;
		}
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null service or no active network gives false, and a network that is still connecting
		// counts as online.
		if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public static void setGoogleWalletSubscibe(Context context, boolean isSubscribed) {
		PreferenceData.setBooleanPref("isGoogleWalletSubscribed", context, isSubscribed);
	}

	public static boolean isGoogleWalletSubscribed(Context context) {
		return PreferenceData.getBooleanPref("isGoogleWalletSubscribed", context);
	}

	public static String getPassword(Context context) {
		return PreferenceData.getStringPref("password", context);
	}

	public static void savePassword(Context context, String password) {
		PreferenceData.setStringPref("password", context, password);
	}

	public static String getPhoneNumber(Context context) {
		return PreferenceData.getStringPref("phonenumber", context);
	}

	public static void savePhoneNumber(Context context, String phonenumber) {
		PreferenceData.setStringPref("phonenumber", context, phonenumber);
	}

	/**
	 * Returns a boxed Boolean under the isPremiumSDK key, which isUserPremium and isOrganic also
	 * read.
	 */
	public static Boolean getPremiumSDK(Context context) {
		return PreferenceData.getBooleanPref("isPremiumSDK", context);
	}

	public static void savePremiumSDK(Context context, boolean isPremiumSDK) {
		PreferenceData.setBooleanPref("isPremiumSDK", context, isPremiumSDK);
	}

	public static Boolean getInAppPurchase(Context context) {
		return PreferenceData.getBooleanPref("isAppInPurchase", context);
	}

	public static void saveInAppPurchase(Context context, boolean isSubscribed) {
		PreferenceData.setBooleanPref("isAppInPurchase", context, isSubscribed);
	}

	public static void setReferringLink(Context context, String referringURL) {
		PreferenceData.setStringPref("referringLink", context, referringURL);
	}

	public static String getReferringLink(Context context) {
		return PreferenceData.getStringPref("referringLink", context);
	}

	public static Boolean isShowUnsub(Context context) {
		return PreferenceData.getBooleanPref("showUnsub", context);
	}

	public static void setIsShowUnsub(Context context, boolean showUnsub) {
		PreferenceData.setBooleanPref("showUnsub", context, showUnsub);
	}

	public static Boolean isShowMyAccount(Context context) {
		return PreferenceData.getBooleanPref("ShowMyAccount", context);
	}

	public static void setIsShowMyAccount(Context context, boolean showMyAccount) {
		PreferenceData.setBooleanPref("ShowMyAccount", context, showMyAccount);
	}

	public static void setBillingChannelId(Context context, String channelId) {
		PreferenceData.setStringPref("IDBillingChannel", context, channelId);
	}

	public static String getBillingChannelId(Context context) {
		return PreferenceData.getStringPref("IDBillingChannel", context);
	}

	public static void setSecondTime(Context context, boolean isSecond) {
		PreferenceData.setBooleanPref("isSecondTime", context, isSecond);
	}

	public static boolean isSecondTime(Context context) {
		return PreferenceData.getBooleanPref("isSecondTime", context);
	}

	public static void saveIsOpenPageFlow(Context context, boolean isOpenpageFlow) {
		PreferenceData.setBooleanPref("OpenPageFlow", context, isOpenpageFlow);
	}

	public static boolean isOpenPageFlow(Context context) {
		return PreferenceData.getBooleanPref("OpenPageFlow", context);
	}

	public static String getAdvertisingID(Context context) {
		return PreferenceData.getStringPref("AdvertisingId", context);
	}

	public static void setAdvertisingID(Context context, String advertisingId) {
		PreferenceData.setStringPref("AdvertisingId", context, advertisingId);
	}

	public static String getFlowName(Context context) {
		String flowname;
		// Falls back to "BScreenExternal" only when the stored value equals the empty string; any
		// other stored value is returned as is.
		if (PreferenceData.getStringPref("flowName", context).equals("")) {
			flowname = "BScreenExternal";
		} else {
			flowname = PreferenceData.getStringPref("flowName", context);
		}
		return flowname;
	}

	public static void setFlowName(Context context, String flowName) {
		PreferenceData.setStringPref("flowName", context, flowName);
	}

	/**
	 * Returns the cached packageId when it is non-empty; otherwise it reads the package name from
	 * the context and caches it. A null context gives "" without caching, and any exception is
	 * logged and also gives "".
	 */
	public static String getPackageName(Context context) {
		String packageID = getPackageID(context);
		if (packageID != null && !packageID.isEmpty())
			return packageID;

		try {
			if (context != null) {
				packageID = context.getPackageName();
				setPackageID(context, packageID);
				
			} else {
				packageID = "";
			}
			return packageID;

		} catch (Exception e) {
			Logcat.e("getPackageName error", "" + e.toString());
		}
		return "";
	}

	public static void setPackageID(Context context, String packageID) {
		PreferenceData.setStringPref("packageId", context, packageID);
	}

	public static String getPackageID(Context context) {
		return PreferenceData.getStringPref("packageId", context);
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getModel() {
		// Strips spaces from the device model; for example, "A B C" becomes "ABC".
		return Build.MODEL.replace(" ", "");
	}

	public static void setDeviceID(Context context, String deviceId) {
		PreferenceData.setStringPref("deviceId", context, deviceId);
	}

	public static String getDeviceID(Context context) {
		return PreferenceData.getStringPref("deviceId", context);
	}

	/**
	 * Prefers the stored deviceId; otherwise it reads ANDROID_ID and stores it when non-empty. A
	 * null ANDROID_ID is stored and returned as "". An empty one is returned without being stored,
	 * so the lookup repeats on the next call.
	 */
	public static String getDeviceIdFromDevice(Context context) {
		String deviceID = getDeviceID(context);
		if (deviceID != null && !deviceID.isEmpty()) {
			return deviceID;
		} else {
			deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (deviceID != null && !deviceID.isEmpty()) {
				setDeviceID(context, deviceID);
				return deviceID;
			} else {
				if(null == deviceID) {
					deviceID = "";
					setDeviceID(context, deviceID);
				}
				return deviceID;
			}
		}
	}

	/**
	 * True when either the premium-SDK flag or the subscribed flag is set; any exception while
	 * reading them makes the result false.
	 */
	public static boolean isUserPremium(Context context) {
		try {
			if (getPremiumSDK(context) || isGoogleWalletSubscribed(context)) {
				return true;
			}
		} catch (Exception e) {
	
		}
		return false;
	}

	/**
	 * True only when the in-app purchase, premium-SDK and open-page-flow flags are all false;
	 * unlike isUserPremium it has no catch, so a failure reading a flag propagates.
	 */
	public static boolean isOrganic(Context context) {
		if (!Utility.getInAppPurchase(context)) {
			if (!Utility.getPremiumSDK(context)) {
				if (!Utility.isOpenPageFlow(context)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Both this and getTypeOfBuild return the constant 1.
	 */
	public static int getAppVersionCode() {
		return 1;
	}

	public static int getTypeOfBuild() {
		return 1;
	}

	public static void alert(final Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// title must be non-null, since its length is read; an empty title leaves the dialog
		// without one. The neutral button has no listener, so it only dismisses.
		if (title.length() != 0)
			builder.setTitle(title);

		builder.setMessage(message);

		builder.setNeutralButton(context.getString(R.string.ok_dialog), null);

		builder.create().show();

	}

	public static Dialog createDialog(Context context) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.view_progress);
		// Back presses and outside touches cannot cancel the dialog, so the caller must close it
		// with removeDialog.
		dialog.setCancelable(false);
		return dialog;
	}

	public static void removeDialog(Dialog mDialog) {
		// Accepts null and dialogs that are already dismissed.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public static void alertFinishActivity(final Context context, String title, String message) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (title.length() != 0){
				builder.setTitle(title);
			}
			builder.setMessage(message);

			builder.setCancelable(false);
			// Pressing OK casts context to Activity and finishes it, so context must be an
			// Activity. Failures while building or showing the dialog are printed and swallowed.
			builder.setNeutralButton(context.getString(R.string.ok_dialog), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						((Activity) context).finish();
					}
			});
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void alertRecharge(final Context context) {

		// Uses the support-library AlertDialog builder: non-cancelable, with a fixed message and
		// an OK button that only dismisses.
		final android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(context);
		adb.setCancelable(false);
		adb.setMessage(context.getString(R.string.lookup_fail_msg_new));

		adb.setPositiveButton(context.getString(R.string.ok_dialog), null);

		adb.create().show();

	}

	public static void setDeeplinkUser(Context context, boolean isDeeplinkuser) {
		PreferenceData.setBooleanPref("isDeeplinkUser", context, isDeeplinkuser);
	}

	public static boolean isDeeplinkUser(Context context) {
		return PreferenceData.getBooleanPref("isDeeplinkUser", context);
	}

	public static void setSubscribePhoneNumber(Context context, String subscribePhoneNumber) {
		PreferenceData.setStringPref("subscribePhoneNumber", context, subscribePhoneNumber);
	}

	public static String getSubscribePhoneNumber(Context context) {
		return PreferenceData.getStringPref("subscribePhoneNumber", context);
	}

	/**
	 * Does nothing for premium users. A flowName of "inAppPurchases" marks an in-app purchase
	 * user; any other non-empty flowName is stored as the flow with the purchase flag cleared.
	 * Both cases store the whole uri, URL-encoded, as the referring link and mark a deeplink user.
	 * If flowName is absent, getQueryParameter returns null, equals throws, and the empty catch
	 * leaves every preference unchanged; an empty flowName also changes nothing.
	 */
	public static void processAdjustParams(Context context, Uri uri) {
		try {
			if (!Utility.isUserPremium(context)) {
				if (uri.getQueryParameter("flowName").equals("inAppPurchases")) {
					Utility.saveInAppPurchase(context, true);
					Utility.setReferringLink(context, URLEncoder.encode(uri.toString(), "UTF-8"));
					Utility.setFlowName(context, "inAppPurchases");
					Utility.setDeeplinkUser(context, true);
				} else if (!uri.getQueryParameter("flowName").equals("")) {
					Utility.setFlowName(context, uri.getQueryParameter("flowName"));
					Utility.setDeeplinkUser(context, true);
					Utility.setReferringLink(context, URLEncoder.encode(uri.toString(), "UTF-8"));
					Utility.saveInAppPurchase(context, false);
				}
			}
		} catch (Exception e) {

		}
	}

	public static void setAdjustId(Context context, String adjustId) {
		PreferenceData.setStringPref("adjustid", context, adjustId);
	}

	public static String getAdjustId(Context context) {
		return PreferenceData.getStringPref("adjustid", context);
	}

	public static boolean isUserSignedOut(Context context) {
		return PreferenceData.getBooleanPref("usersignedout", context);
	}

	public static void setUserSignedOut(Context context, boolean isSignedOut) {
		PreferenceData.setBooleanPref("usersignedout", context, isSignedOut);
	}
}
