/*
 * Runs the launch screen: it hides the action bar, passes the device ID to Adjust, binds the Play
 * billing service to refresh the stored subscription flags, localizes resources and shows the
 * version name. Deeplink launches go straight to startHomeActivity, while other launches go
 * through performApp, which on a first run polls every 500 ms for up to about 12 seconds for a
 * deeplink flag before moving on. startHomeActivity fills in missing Adjust and advertising IDs
 * and then calls navigateToHome, which opens PremiumActivity, opens FVideoDataActivity or starts a
 * content download. VideosApi runs the download and hands its result to MainActivityNew through a
 * static field before this activity finishes.
 */
package com.norrivio.amazingvideoshub.uifiles;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;
import com.android.vending.billing.IInAppBillingService;
import com.norrivio.amazingvideoshub.R;
import com.norrivio.amazingvideoshub.objects.Category;
import com.norrivio.amazingvideoshub.objects.PreferenceData;
import com.norrivio.amazingvideoshub.objects.TinyDB;
import com.norrivio.amazingvideoshub.objects.Video;
import com.norrivio.amazingvideoshub.objects.VideoCategoryNew;
import com.norrivio.amazingvideoshub.util.JSONParser;
import com.norrivio.amazingvideoshub.utils.ConnectivityStateReceiver;
import com.norrivio.amazingvideoshub.utils.Logcat;
import com.norrivio.amazingvideoshub.utils.Utility;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity implements ConnectivityStateReceiver.ConnectivityReceiverListener {

    //region Global Variables List
    public static boolean IsOpenB = false;
    IInAppBillingService mService;
    private String get_content_url;
    /**
     * Cleared on the deeplink paths.
     */
    public boolean showNative = true;
    ConnectivityStateReceiver receiver;
    public static ArrayList<Video> Videos;
    public static ArrayList<Video> videosArray;
    public static final String tag = "SplashScreenActivity";
    private String phonenumber;
    /**
     * Counts the polling ticks in performApp; each tick adds one, 500 ms apart.
     */
    int second = 0;
    ScheduledExecutorService scheduleTaskExecutor;
    private TextView mTextVersionName;
    /**
     * Language code chosen by setLocale; it stays null if setLocale fails before storing it.
     */
    String mLanguage;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_splashscreen);
            this.getSupportActionBar().hide();

            mTextVersionName = findViewById(R.id.text_version_name);

            //region ActivityFlag
            int ActivityFlag = getIntent().getFlags();
            // The system sets this flag when the launcher brings an existing task to the front;
            // finishing here resumes that task instead of running a second splash flow.
            if ((ActivityFlag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                return;
            }
            //endregion

            //region: Set Device ID to Adjust Id
            try {
                // The empty-string prefix turns a null device ID into the text "null" rather than
                // throwing.
                Adjust.addSessionCallbackParameter("App_To_Adjust_DeviceId", "" + Utility.getDeviceIdFromDevice(SplashScreenActivity.this));
            } catch (Exception ex) {
                Logcat.e("Application", "exception device :" + ex.toString());
            }
            //endregion

            //region Calling google play store service for get user subscription
            Adjust.getGoogleAdId(this, new OnDeviceIdsRead() {
                @Override
                public void onGoogleAdIdRead(String googleAdId) {
                    // Runs asynchronously, so the ID may still be missing when startHomeActivity
                    // checks it; that method then asks again.
                    Utility.setAdvertisingID(SplashScreenActivity.this, googleAdId);
                }
            });
            // Binding is asynchronous, so the subscription flags update in mServiceConn at some
            // later point, possibly after navigation has already begun.
            callServiceGoogle();
            //endregion

            //region Check User is Deeplink Users
            try {
                Uri uri = getIntent().getData();
                // A launch with data is treated as a deeplink: the Adjust parameters are processed
                // and the timed wait in performApp is skipped.
                if (uri != null) {
                    try {
                        Utility.processAdjustParams(this, uri);
                        showNative = false;
                        startHomeActivity();
                    } catch (Exception ex) {
                        // If the deeplink parameters cannot be processed, the launch falls back to
                        // the normal flow.
                        performApp();
                    }
                } else
                    performApp();
            } catch (Exception ex) {
                performApp();
            }
            //endregion

            //region Localize the application
            setLocale();

            //set version name on splashScreen
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // For example, versionName "1.2" shows as "V1.2".
            mTextVersionName.setText("V" + pInfo.versionName);
            //endregion

            PreferenceData.setStringPref("language", SplashScreenActivity.this, mLanguage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //region perform App
    public void performApp() {
        // The wait runs only when the first-run flag is not yet set and the premium SDK flag is
        // off; otherwise navigation starts at once.
        if (!Utility.isSecondTime(this) && !Utility.getPremiumSDK(this)) {
            scheduleTaskExecutor = Executors.newScheduledThreadPool(5);
            // With no initial delay and a 500 ms period, the n-th run happens at (n-1)*500 ms, so
            // the 24th run, where second reaches 24, comes at 11.5 s.
            scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    second += 1;

                    // Another part of the app sets the deeplink flag; when it appears, polling
                    // stops at once and home starts on the UI thread.
                    if (Utility.isDeeplinkUser(SplashScreenActivity.this)) {
                        try {
                            // Shutdown stops further runs, so startHomeActivity is queued only
                            // once from this branch.
                            scheduleTaskExecutor.shutdown();
                        } catch (Exception ex) {
                        }
                        showNative = false;
                        runOnUiThread(SplashScreenActivity.this::startHomeActivity);
                    } else {
                        if (second >= 24) {
                            try {
                                scheduleTaskExecutor.shutdown();
                            } catch (Exception ex) {
                            }

                            // Marks the first run as done so later launches skip this wait.
                            if (!Utility.isSecondTime(SplashScreenActivity.this))
                                Utility.setSecondTime(SplashScreenActivity.this, true);

                            runOnUiThread(SplashScreenActivity.this::startHomeActivity);
                        }
                    }
                }
            }, 0, 500, TimeUnit.MILLISECONDS);
        } else {
            if (Utility.isDeeplinkUser(this))
                showNative = false;

            startHomeActivity();
        }
    }
    //endregion

    //region Calling google play store service for get user subscription

    private void callServiceGoogle() {
        // Uses the AIDL billing bind action, limited to the Play Store package so that only that
        // app can answer.
        Intent lc_Intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        lc_Intent.setPackage("com.android.vending");
        bindService(lc_Intent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Called on the main thread once the bind succeeds; mService stays non-null until a
            // disconnect, which onDestroy checks before unbinding.
            mService = IInAppBillingService.Stub.asInterface(service);

            try {
                // API version 3 with type "subs" and a null continuation token asks for the first
                // page of owned subscriptions.
                Bundle activeSubs = mService.getPurchases(3, SplashScreenActivity.this.getPackageName(), "subs", null);
                ArrayList<String> subsList = activeSubs.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                // No owned subscriptions clears the stored flag, so a lapsed subscription is
                // turned off on the next launch.
                if (subsList == null || subsList.size() <= 0) {

                    Utility.setGoogleWalletSubscibe(SplashScreenActivity.this, false);

                } else {

                    // The follow-up flags are reset only on the change from not subscribed to
                    // subscribed, not on every launch that finds a subscription.
                    if (!Utility.isGoogleWalletSubscribed(SplashScreenActivity.this)) {
                        Utility.setGoogleWalletSubscibe(SplashScreenActivity.this, true);
                        Utility.isActiveUser = true;
                        Utility.saveIsOpenPageFlow(SplashScreenActivity.this, false);
                        Utility.setUserSignedOut(SplashScreenActivity.this, false);
                    }

                }

            } catch (Exception e) {
                // Any failure, including a null bundle, leaves the stored subscription flag as it
                // was.
                Logcat.e(tag, "onServiceConnected" + " error while query subscription");
            }

        }
    };
    //endregion

    @Override
    protected void onResume() {
        super.onResume();
        // Registers through a static field; the callback below only logs.
        ConnectivityStateReceiver.connectivityReceiverListener = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);

        // Unbinds only when the connection has been made, since mService is set in
        // onServiceConnected.
        if (mService != null)
            unbindService(mServiceConn);

        // The try also covers the case where performApp never created the executor and the field
        // is null.
        try {
            scheduleTaskExecutor.shutdown();
        } catch (Exception ex) {
        }
    }

    //region Call Content Api
    private void callContentAPI() {
        Videos = new ArrayList<>();

        try {
            // When offline, an alert is shown that finishes the activity and no request is made.
            if (Utility.isOnline(this)) {
                TinyDB tdb = new TinyDB(this);
                // Cached favorite and rating IDs are dropped before the request; VideosApi writes
                // ALLFAV again from the new data.
                tdb.remove("ALLFAV");
                tdb.remove("ALLRAT");

                String mCurrentLanguage = PreferenceData.getStringPref("language", SplashScreenActivity.this);

                // Falls back to the device language when no language is stored, such as "en" for
                // an en_US device.
                if (mCurrentLanguage == null || mCurrentLanguage.isEmpty())
                    mCurrentLanguage = Locale.getDefault().getLanguage();

                // A signed-out user sends an empty phone number in the phonenumber parameter.
                if (!Utility.isUserSignedOut(SplashScreenActivity.this))
                    phonenumber = Utility.getPhoneNumber(this);
                else
                    phonenumber = "";

                // Each text value is passed through Utility.encode before it goes into the query
                // string; boolean flags are added as "true" or "false".
                get_content_url = "https://content.example/amazingvideos/Apis/getContent?apisource=0&packageid=com.norrivio.amazingvideoshub" +
                        "&platformId=1&isPremium=" + Utility.isUserPremium(SplashScreenActivity.this) +
                        "&phonenumber=" + Utility.encode(phonenumber) + "&isOrganic=" + Utility.isOrganic(SplashScreenActivity.this) +
                        "&language=" + Utility.encode(mCurrentLanguage) + "&isUnlocked=" + Utility.getPremiumSDK(SplashScreenActivity.this) +
                        "&gpsAdid=" + Utility.encode(Utility.getAdvertisingID(SplashScreenActivity.this)) + "&model=" + Utility.encode(Utility.getModel()) +
                        "&deviceId=" + Utility.encode(Utility.getDeviceIdFromDevice(SplashScreenActivity.this)) +
                        "&subPhoneNumber=" + Utility.encode(Utility.getSubscribePhoneNumber(this)) +
                        "&loginPhoneNumber=" + Utility.encode(Utility.getPhoneNumber(this));

                Logcat.e(tag, "url: " + get_content_url);
                // The request runs off the UI thread; onPostExecute then opens the main screen or
                // shows an error.
                new VideosApi().execute(get_content_url);
            } else
                Utility.alertFinishActivity(SplashScreenActivity.this, "", getString(R.string.No_Internet_Connection));
        } catch (Exception ex) {
            Logcat.e(tag, "Exception: " + ex.getMessage());
            ex.printStackTrace();
        }
    }
    //endregion

    //region Localize App
    private void setLocale() {
        try {

            Locale systemLocale = Locale.getDefault();
            // toString gives forms such as "ar_EG" or "en_US"; those are cut down to "ar" or "en",
            // and any other locale uses its language code.
            String language = systemLocale.toString();

            String str_language;
            if (language.startsWith("ar"))   // ar_AR, ar
                str_language = "ar";
            else if (language.startsWith("en"))
                str_language = "en";    // en_US, en_EN, en
            else
                str_language = systemLocale.getLanguage();

            Locale locale = new Locale(str_language);
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();

            // Before API 17 the locale field is set directly, since setLocale is not available
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                configuration.setLocale(locale);
            else
                configuration.locale = locale;

            // Changes the configuration of this activity's resources so that strings load in the
            // chosen language.
            resources.updateConfiguration(configuration, displayMetrics);

            PreferenceData.setStringPref("language", SplashScreenActivity.this, str_language);
            // Read back from preferences so that mLanguage matches exactly what was stored.
            mLanguage = PreferenceData.getStringPref("language", SplashScreenActivity.this);
        } catch (Exception ex) {
        }
    }
    //endregion

    //region Async Task
    public class VideosApi extends AsyncTask<String, Void, ArrayList<VideoCategoryNew>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<VideoCategoryNew> doInBackground(String... arg) {
            JSONParser jParser = new JSONParser(SplashScreenActivity.this);
            JSONObject json;
            try {
                TinyDB tdb = new TinyDB(SplashScreenActivity.this);

                ArrayList<String> lc_FavIds = new ArrayList<>();
                ArrayList<VideoCategoryNew> lc_VideocategoryList = new ArrayList<>();
                ArrayList<Video> Videosfav = new ArrayList<>();
                // A null response throws at the next line, and the catch below turns that into a
                // null result.
                json = jParser.getJSONFromUrl(arg[0], 1, null);
                if (json.has("Content")) {
                    JSONArray contentArray = json.getJSONArray("Content");

                    // Only the first Content entry is read; an empty array throws and produces a
                    // null result.
                    JSONObject jsonObject = contentArray.getJSONObject(0);
                    if (jsonObject.has("Videos")) {
                        JSONArray categoriesArray = jsonObject.getJSONArray("Videos");

                        for (int i = 0; i < categoriesArray.length(); i++) {
                            JSONObject categoryObject = categoriesArray.getJSONObject(i);

                            Category category = Category.getCategory(categoryObject);
                            // Categories with a missing or null Content field are skipped and do
                            // not appear in the result.
                            if (categoryObject.has("Content") && !categoryObject.isNull("Content")) {
                                JSONArray videosArr = categoryObject.getJSONArray("Content");

                                //region Process on Video Data
                                videosArray = new ArrayList<>();
                                // The video list is kept in a static field as well, which ends up
                                // holding the last category processed.
                                videosArray = Video.getGVideosNew(videosArr, category.getName(), category.getId() + "");
                                for (int t = 0; t < videosArray.size(); t++) {
                                    Video video = videosArray.get(t);
                                    if (video.getIsFavorite() != null) {
                                        if (video.getIsFavorite().equals("True")) {
                                            //region Add Video Data to Global List
                                            if (!lc_FavIds.contains(video.getId())) {
                                                lc_FavIds.add(video.getId());
                                                Videosfav.add(video);
                                            }
                                            //endregion
                                        }
                                    }
                                }
                                //endregion

                                //region Data Processing
                                String lc_Id = "";
                                String lc_Title = "";
                                String lc_Icon = "";

                                // Missing ID, Name or Icon fields stay empty strings instead of
                                // failing the category.
                                if (categoryObject.has("ID")) {
                                    lc_Id = categoryObject.getString("ID");
                                }

                                if (categoryObject.has("Name")) {
                                    lc_Title = categoryObject.getString("Name");
                                }

                                if (categoryObject.has("Icon")) {
                                    lc_Icon = categoryObject.getString("Icon");
                                }

                                lc_VideocategoryList.add(new VideoCategoryNew(lc_Id, lc_Title, lc_Icon, videosArray));
                                //endregion

                                FavoritesActivityNew.Videos = Videosfav;
                                tdb.putListString("ALLFAV", lc_FavIds);
                            }
                        }
                        Logcat.e(tag, "VideosArray loaded ");
                    }

                    // If Content has no Videos field, an empty list is returned, which
                    // onPostExecute still treats as success.
                    return lc_VideocategoryList;
                }
                // A response without Content gives null, which leads to the connection error
                // alert.
                return null;
            } catch (Exception e) {
                Logcat.e(tag, "VideosApi error: " + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<VideoCategoryNew> lc_AllVideos) {
            try {
                if (lc_AllVideos != null) {
                    // The next screen reads the categories from this static field, so it must be
                    // set before startActivity.
                    MainActivityNew.lc_AllVideos = lc_AllVideos;

                    IsOpenB = false;
                    // Sets the exit preference to true, as onBackPressed also does.
                    PreferenceData.setBooleanPref("exit", SplashScreenActivity.this, true);

                    Intent intent = new Intent(SplashScreenActivity.this, MainActivityNew.class);
                    startActivity(intent);
                    finish();
                } else
                    Utility.alertFinishActivity(SplashScreenActivity.this, "", getString(R.string.error_in_connect_with_amazingvideos));
            } catch (Exception ex) {
                // Failures while starting the main screen show the same connection error alert as
                // a null result.
                Utility.alertFinishActivity(SplashScreenActivity.this, "", getString(R.string.error_in_connect_with_amazingvideos));
            }
            super.onPostExecute(lc_AllVideos);
        }
    }
    //endregion

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        IsOpenB = false;
        PreferenceData.setBooleanPref("exit", SplashScreenActivity.this, true);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Logcat.e(tag, "onNetworkConnectionC status : " + isConnected);
    }

    //region Start Home Activity
    private void startHomeActivity() {
        try {
            // A null stored Adjust ID throws here, and the catch skips the update.
            if (Utility.getAdjustId(this).equals(""))
                Utility.setAdjustId(this, Adjust.getAdid());
        } catch (Exception ex) {
        }

        // Asks again only when no advertising ID is stored yet, which covers the case where the
        // request made in onCreate has not answered.
        if (Utility.getAdvertisingID(this) == null || Utility.getAdvertisingID(this).equals(""))
            Adjust.getGoogleAdId(this, new OnDeviceIdsRead() {
                @Override
                public void onGoogleAdIdRead(String googleAdId) {
                    String currentAdId = Utility.getAdvertisingID(SplashScreenActivity.this);
                    // Checks again inside the callback so that an ID stored in the meantime by the
                    // onCreate request is not overwritten.
                    if (currentAdId == null || currentAdId.equals(""))
                        Utility.setAdvertisingID(SplashScreenActivity.this, googleAdId);
                }
            });

        navigateToHome();
    }
    //endregion

    private void navigateToHome() {
        // Deeplink users with the in-app purchase flag who are not premium go to PremiumActivity
        // with from=1, and the splash is not finished.
        if (Utility.isDeeplinkUser(SplashScreenActivity.this) && Utility.getInAppPurchase(SplashScreenActivity.this) && !Utility.isUserPremium(SplashScreenActivity.this)) {
            Intent intent = new Intent(this, PremiumActivity.class);
            intent.putExtra("from", 1);
            startActivity(intent);
        } else if (Utility.isDeeplinkUser(SplashScreenActivity.this)) {
            // Other deeplink users go straight to video data and skip the content download.
            startActivity(new Intent(this, FVideoDataActivity.class));
            finish();
        } else {
            // Regular users wait for the content download, and VideosApi then opens the main
            // screen.
            callContentAPI();
        }
    }
}
