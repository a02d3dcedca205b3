/*
 * Shows a full-screen WebView whose start page is built from device, build and tracking
 * identifiers, then waits for that page to navigate to a link in the app's own scheme. That link's
 * query parameters are copied into stored settings through Utility: unsubscribe and account flags,
 * password, billing channel, phone number and premium state. Handled scheme links end in
 * callContentAPI. callContentAPI builds a content request from the stored state and runs VideosApi
 * on a background thread. Its result is parsed into categories, placed in static fields of
 * MainActivityNew and FavoritesActivityNew, and MainActivityNew then replaces this screen.
 */
package com.norrivio.amazingvideoshub.uifiles;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;
import com.norrivio.amazingvideoshub.R;
import com.norrivio.amazingvideoshub.objects.Category;
import com.norrivio.amazingvideoshub.objects.PreferenceData;
import com.norrivio.amazingvideoshub.objects.TinyDB;
import com.norrivio.amazingvideoshub.objects.Video;
import com.norrivio.amazingvideoshub.objects.VideoCategoryNew;
import com.norrivio.amazingvideoshub.util.JSONParser;
import com.norrivio.amazingvideoshub.utils.Logcat;
import com.norrivio.amazingvideoshub.utils.Utility;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FVideoDataActivity extends AppCompatActivity {
    public static final String TAG = "FVideoDataActivity";
    /**
     * Last content request URL built by callContentAPI; it is only logged and passed to VideosApi.
     */
    private String get_content_url;
    /**
     * Phone number sent with the content request; it is set to empty when the stored signed-out
     * flag is set.
     */
    private String phonenumber;
    private WebView webview;
    /**
     * Info view shown in place of the WebView when the main page fails to load.
     */
    private RelativeLayout infoScreenshot;
    /**
     * Start URL for the WebView, assembled in onCreate from the base page plus query parameters.
     */
    private String aVideoFlink = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fvideo);
        infoScreenshot = findViewById(R.id.infoScreenshot);

        // JavaScript and DOM storage are enabled for the loaded page; this plain client is
        // replaced by the custom client installed after loadUrl.
        this.webview = findViewById(R.id.webv_guard);
        this.webview.setWebViewClient(new WebViewClient());
        this.webview.getSettings().setJavaScriptEnabled(true);
        this.webview.getSettings().setDomStorageEnabled(true);
        this.webview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        try {
            // The Adjust ID is stored only when none is saved yet, so an existing value is kept;
            // any exception is swallowed so setup continues.
            if (Utility.getAdjustId(this).equals("")) {
                String adJustId = Adjust.getAdid();
                Utility.setAdjustId(this, adJustId);
            }
        } catch (Exception e) {
        }
        try {
            // The advertising ID arrives through a callback and is saved only if none is stored
            // yet; the start URL below reads whatever is stored at that moment.
            Adjust.getGoogleAdId(this, new OnDeviceIdsRead() {
                public void onGoogleAdIdRead(String googleAdId) {
                    if (Utility.getAdvertisingID(FVideoDataActivity.this).equals("")) {
                        Utility.setAdvertisingID(FVideoDataActivity.this, googleAdId);
                    }
                }
            });
        } catch (Exception e) {
        }
        aVideoFlink = "https://videos-web.example/index.html?";
        // Model, device ID, advertising ID and Adjust ID go through Utility.encode before being
        // appended; platformId=1, isPremium=false and flowName are fixed values.
        aVideoFlink = aVideoFlink + "packageName=" + Utility.getPackageName(this) + "&osVersion=" + Utility.getOsVersion() + "&appVersionCode=" + Utility.getAppVersionCode() + "&typeOfBuild=" + Utility.getTypeOfBuild() + "&model=" + Utility.encode(Utility.getModel()) + "&platformId=1&lang=" + Locale.getDefault().getLanguage() +
                "&deviceId=" + Utility.encode(Utility.getDeviceIdFromDevice(this)) + "&isPremium=false&gpsAdid=" + Utility.encode(Utility.getAdvertisingID(this)) + "&adjustId=" + Utility.encode(Utility.getAdjustId(this)) + "&flowName=SchemeHTML&referringLink=" + Utility.getReferringLink(this);

        // The page is requested before the callback client below is attached; both steps run in
        // onCreate on the main thread.
        this.webview.loadUrl(aVideoFlink);
        this.webview.setWebChromeClient(new WebChromeClient());
        this.webview.setWebViewClient(new WebViewClient() {
            // Reassigned on every scheme link; Uri.getQueryParameter returns null when the
            // parameter is absent, so a link without result leaves it null rather than keeping an
            // older value.
            String result = "";

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                // Only a failure of the top-level page hides the WebView; errors for sub-resources
                // such as images or scripts leave it visible.
                if (request.isForMainFrame()) {
                    webview.setVisibility(View.GONE);
                    infoScreenshot.setVisibility(View.VISIBLE);
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link counts as a scheme link when it contains the scheme from
                // R.string.app_scheme followed by "://" anywhere in the URL. Such links are
                // consumed here and never loaded, while any other URL gets the default handling.
                if (url.contains(getResources().getString(R.string.app_scheme) + "://")) {
                    Uri aUri = Uri.parse(url);
                    try {
                        result = aUri.getQueryParameter("result");
                    } catch (Exception e) {
                    }
                    try {
                        // The flag is set only when the value is exactly "true"; any other value
                        // leaves the stored flag unchanged rather than clearing it.
                        String showUnsub = aUri.getQueryParameter("showU");
                        if (showUnsub != null && showUnsub.length() > 0 && showUnsub.equals("true")) {
                            Utility.setIsShowUnsub(FVideoDataActivity.this, true);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // A password from the link is stored here only when no password is saved
                        // yet.
                        if (Utility.getPassword(FVideoDataActivity.this).equals("") || Utility.getPassword(FVideoDataActivity.this) == null) {
                            String password = aUri.getQueryParameter("password");
                            if (password != null && password.length() > 0) {
                                Utility.savePassword(FVideoDataActivity.this, password);
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        String showMyAccountDetails = aUri.getQueryParameter("showMyAccountDetails");
                        if (showMyAccountDetails != null && showMyAccountDetails.length() > 0 && showMyAccountDetails.equals("true")) {
                            Utility.setIsShowMyAccount(FVideoDataActivity.this, true);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // Any non-empty bChannelId overwrites the stored billing channel.
                        String billingChannelId = aUri.getQueryParameter("bChannelId");
                        if (billingChannelId != null && billingChannelId.length() > 0) {
                            Utility.setBillingChannelId(FVideoDataActivity.this, billingChannelId);
                        }
                    } catch (Exception e) {
                    }
                    // A SUCCESS result (case-insensitive) leads to the lookupStatus handling; any
                    // other or missing result takes the else branch.
                    if (result != null && result.equalsIgnoreCase("SUCCESS") && url.contains(getResources().getString(R.string.app_scheme) + "://")) {
                        try {
                            String comImsiVerConfirmStatus = aUri.getQueryParameter("lookupStatus");
                            // A missing, empty or literal "null" lookupStatus unlocks premium,
                            // clears in-app purchase and marks the user active. Content then loads
                            // without touching the stored phone number.
                            if (comImsiVerConfirmStatus == null || comImsiVerConfirmStatus.equalsIgnoreCase("null") || comImsiVerConfirmStatus.length() <= 0) {
                                Utility.savePremiumSDK(FVideoDataActivity.this, true);
                                Utility.saveInAppPurchase(FVideoDataActivity.this, false);
                                Utility.isActiveUser = true;
                                callContentAPI();
                            } else if (comImsiVerConfirmStatus.equals("0")) {
                                Utility.savePremiumSDK(FVideoDataActivity.this, true);
                                Utility.saveInAppPurchase(FVideoDataActivity.this, false);
                                Utility.isActiveUser = true;
                                try {
                                    // MSISDN is saved as both login and subscribed number only if
                                    // it differs, ignoring case, from the stored subscribed
                                    // number. In that case a password from the link overwrites the
                                    // stored one and the signed-out flag is set, which
                                    // callContentAPI checks when choosing phonenumber.
                                    String msisdn = aUri.getQueryParameter("MSISDN");
                                    if (msisdn != null && msisdn.length() > 0 && !msisdn.equalsIgnoreCase(Utility.getSubscribePhoneNumber(FVideoDataActivity.this))) {
                                        Utility.savePhoneNumber(FVideoDataActivity.this, msisdn);
                                        Utility.setSubscribePhoneNumber(FVideoDataActivity.this, msisdn);
                                        String password = aUri.getQueryParameter("password");
                                        if (password != null && password.length() > 0) {
                                            Utility.savePassword(FVideoDataActivity.this, password);
                                            Utility.setUserSignedOut(FVideoDataActivity.this, true);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                try {
                                    // The lower-case msisdn key is checked separately under the
                                    // same rule. For example, with stored C, MSISDN=A and
                                    // msisdn=B, A is saved first, then B differs from A and
                                    // replaces it; if both keys were A, the second check skips.
                                    String msisdn2 = aUri.getQueryParameter("msisdn");
                                    if (msisdn2 != null && msisdn2.length() > 0 && !msisdn2.equalsIgnoreCase(Utility.getSubscribePhoneNumber(FVideoDataActivity.this))) {
                                        Utility.savePhoneNumber(FVideoDataActivity.this, msisdn2);
                                        Utility.setSubscribePhoneNumber(FVideoDataActivity.this, msisdn2);
                                        String password = aUri.getQueryParameter("password");
                                        if (password != null && password.length() > 0) {
                                            Utility.savePassword(FVideoDataActivity.this, password);
                                            Utility.setUserSignedOut(FVideoDataActivity.this, true);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                callContentAPI();
                            } else if (comImsiVerConfirmStatus.equals("1")) {
                                Utility.savePremiumSDK(FVideoDataActivity.this, true);
                                Utility.saveInAppPurchase(FVideoDataActivity.this, false);
                                Utility.isActiveUser = false;
                                try {
                                    String msisdn = aUri.getQueryParameter("MSISDN");
                                    if (msisdn != null && msisdn.length() > 0 && !msisdn.equalsIgnoreCase(Utility.getSubscribePhoneNumber(FVideoDataActivity.this))) {
                                        Utility.savePhoneNumber(FVideoDataActivity.this, msisdn);
                                        Utility.setSubscribePhoneNumber(FVideoDataActivity.this, msisdn);
                                        String password = aUri.getQueryParameter("password");
                                        if (password != null && password.length() > 0) {
                                            Utility.savePassword(FVideoDataActivity.this, password);
                                            Utility.setUserSignedOut(FVideoDataActivity.this, true);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                try {
                                    String msisdn2 = aUri.getQueryParameter("msisdn");
                                    if (msisdn2 != null && msisdn2.length() > 0 && !msisdn2.equalsIgnoreCase(Utility.getSubscribePhoneNumber(FVideoDataActivity.this))) {
                                        Utility.savePhoneNumber(FVideoDataActivity.this, msisdn2);
                                        Utility.setSubscribePhoneNumber(FVideoDataActivity.this, msisdn2);
                                        String password = aUri.getQueryParameter("password");
                                        if (password != null && password.length() > 0) {
                                            Utility.savePassword(FVideoDataActivity.this, password);
                                            Utility.setUserSignedOut(FVideoDataActivity.this, true);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                callContentAPI();
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // A non-success result clears the premium SDK flag but still loads
                        // content.
                        if (url.contains(getResources().getString(R.string.app_scheme) + "://")) {
                            Utility.savePremiumSDK(FVideoDataActivity.this, false);
                            callContentAPI();
                        }
                    }
                    // Returning true tells the WebView the app handled the link, so the scheme URL
                    // itself is not loaded.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks the WebView history, and the activity closes only when no
        // earlier page is left; the event is consumed in both cases.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (this.webview.canGoBack()) {
                        this.webview.goBack();
                    } else {
                        this.finish();
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Builds the content request from stored state and starts VideosApi; it is called from each
     * handled scheme-link branch.
     */
    private void callContentAPI() {
        // The shared video list is reset before the online check, so it is empty even when the
        // device is offline or the request later fails.
        SplashScreenActivity.Videos = new ArrayList<>();
        try {
            if (Utility.isOnline(this)) {
                TinyDB tinydb = new TinyDB(this);
                // The stored favourites and ratings lists are cleared; VideosApi rebuilds ALLFAV
                // from the response, but ALLRAT is not refilled here.
                tinydb.remove("ALLFAV");
                tinydb.remove("ALLRAT");
                // A saved language preference wins; a missing or empty one falls back to the
                // device locale's language code, for example "en".
                String lang = PreferenceData.getStringPref("language", FVideoDataActivity.this);
                if (lang == null || lang.isEmpty()) {
                    lang = Locale.getDefault().getLanguage();
                }
                if (!Utility.isUserSignedOut(FVideoDataActivity.this)) {
                    phonenumber = Utility.getPhoneNumber(FVideoDataActivity.this);
                } else {
                    phonenumber = "";
                }
                // isPremium, isOrganic and isUnlocked are appended as returned by Utility, and the
                // phone, language and ID values go through Utility.encode. phonenumber and
                // loginPhoneNumber both come from the stored phone number, but only phonenumber is
                // blanked for signed-out users.
                get_content_url = "https://content-api.example/amazingvideos/Apis/getContent?" + "apisource=0&packageid=com.norrivio.amazingvideoshub" + "&platformId=1" + "&isPremium=" + Utility.isUserPremium(this) + "&phonenumber=" + Utility.encode(phonenumber) + "&isOrganic=" + Utility.isOrganic(this) + "&language=" + Utility.encode(lang) + "&isUnlocked=" + Utility.getPremiumSDK(this) + "&gpsAdid=" + Utility.encode(Utility.getAdvertisingID(this)) + "&model=" + Utility.encode(Utility.getModel()) + "&deviceId=" + Utility.encode(Utility.getDeviceIdFromDevice(this)) + "&subPhoneNumber=" + Utility.encode(Utility.getSubscribePhoneNumber(this)) + "&loginPhoneNumber=" + Utility.encode(Utility.getPhoneNumber(this));
                Logcat.e(TAG, "url: " + get_content_url);
                new VideosApi().execute(get_content_url);
            } else {
                // When offline, a dialog is shown through Utility.alertFinishActivity and no
                // request runs.
                Utility.alertFinishActivity(FVideoDataActivity.this, "", getString(R.string.No_Internet_Connection));
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * An AsyncTask class to retrieve and load listview with videos
     */
    public class VideosApi extends AsyncTask<String, Void, ArrayList<VideoCategoryNew>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread: fetches JSON from urls[0], reads only the first element of the
         * Content array, and turns each entry of its Videos array into a VideoCategoryNew. Returns
         * null when Content is missing or on any exception; onPostExecute turns null into an error
         * dialog.
         */
        @Override
        protected ArrayList<VideoCategoryNew> doInBackground(String... urls) {

            JSONParser jParser = new JSONParser(FVideoDataActivity.this);

            try {

                TinyDB tinydb = new TinyDB(FVideoDataActivity.this);

                // Holds IDs already counted as favourite, so a video appearing in several
                // categories enters Favoritelist only once.
                ArrayList<String> allfav = new ArrayList<>();

                ArrayList<VideoCategoryNew> videoCategories = new ArrayList<>();

                ArrayList<Video> Favoritelist = new ArrayList<>();

                // getting JSON string from URL
                // to have category, content
                JSONObject json = jParser.getJSONFromUrl(urls[0], 1, null);
                if (json.has("Content")) {

                    JSONArray contentsArray = json.getJSONArray("Content");

                    // Only index 0 is read; an empty Content array throws here, so the method
                    // returns null.
                    JSONObject lc_jObject = contentsArray.getJSONObject(0);
                    if (lc_jObject.has("Videos")) {
                        JSONArray lc_jArray = lc_jObject.getJSONArray("Videos");
                        for (int j = 0; j < lc_jArray.length(); j++) {

                            JSONObject categoryObject = lc_jArray.getJSONObject(j);

                            Category category = Category.getCategory(categoryObject);

                            // Categories whose Content is missing or JSON null are skipped
                            // entirely and do not appear in the result.
                            if (categoryObject.has("Content") && !categoryObject.isNull("Content")) {
                                JSONArray contentArray = categoryObject.getJSONArray("Content");

                                // videosArray is a shared static; after the loop it holds the
                                // videos of the last category that had content.
                                SplashScreenActivity.videosArray = new ArrayList<>();

                                SplashScreenActivity.videosArray = Video.getGVideosNew(contentArray, category.getName(), category.getId() + "");

                                for (int y = 0; y < SplashScreenActivity.videosArray.size(); y++) {
                                    Video video = SplashScreenActivity.videosArray.get(y);

                                    // The favourite test is an exact, case-sensitive match on the
                                    // string "True".
                                    if (video.getIsFavorite() != null && video.getIsFavorite().equals("True")) {
                                        if (!allfav.contains(video.getId())) {
                                            allfav.add(video.getId());
                                            Favoritelist.add(video);
                                        }
                                    }
                                }

                                //now add videos array to category and to Videoscategory array
                                String category_id = "", category_name = "", category_icon = "";
                                // ID, Name and Icon are read straight from the JSON with empty
                                // defaults, separately from the Category object parsed above.
                                if (categoryObject.has("ID")) {
                                    category_id = categoryObject.getString("ID");
                                }
                                if (categoryObject.has("Name")) {
                                    category_name = categoryObject.getString("Name");
                                }
                                if (categoryObject.has("Icon")) {
                                    category_icon = categoryObject.getString("Icon");
                                }

                                videoCategories.add(new VideoCategoryNew(category_id, category_name, category_icon, SplashScreenActivity.videosArray));

                                // The favourites list and the stored ALLFAV are rewritten after
                                // each category, so after the loop they cover every category
                                // processed.
                                FavoritesActivityNew.Videos = Favoritelist;

                                tinydb.putListString("ALLFAV", allfav);
                            }

                        }
                        Logcat.e(TAG, "VideosArray loaded ");
                    }
                    // A response with Content but no Videos key yields an empty list rather than
                    // null, so the main screen still opens.
                    return videoCategories;
                } else {
                    return null;
                }
            } catch (Exception e) {
                Logcat.e(TAG, "VideosApi error: " + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<VideoCategoryNew> lc_AllVideos) {
            try {
                // Any non-null result, even an empty one, is handed to MainActivityNew through its
                // static field. This screen then finishes, so back does not return to it.
                if (lc_AllVideos != null) {

                    MainActivityNew.lc_AllVideos = lc_AllVideos;
                    PreferenceData.setBooleanPref("exit", FVideoDataActivity.this, true);
                    final Intent mainIntent = new Intent(FVideoDataActivity.this, MainActivityNew.class);
                    FVideoDataActivity.this.startActivity(mainIntent);
                    FVideoDataActivity.this.finish();
                } else {
                    // A null result means the request or the parsing failed, and the error dialog
                    // is shown.
                    Utility.alertFinishActivity(FVideoDataActivity.this, "", FVideoDataActivity.this.getString(R.string.error_in_connect_with_amazingvideos));

                }
            } catch (Exception e) {
                Logcat.e(TAG, "GridVideos Error : " + e.toString());
                Utility.alertFinishActivity(FVideoDataActivity.this, "", FVideoDataActivity.this.getString(R.string.error_in_connect_with_amazingvideos));
            }
            super.onPostExecute(lc_AllVideos);
        }
    }


}
