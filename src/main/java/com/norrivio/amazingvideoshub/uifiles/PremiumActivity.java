/*
 * Sells a premium subscription through the Play in-app billing service and then loads the app's
 * content. onCreate binds the billing service, and on connection any owned subscription marks the
 * user subscribed and closes the screen. The purchase button requests a buy intent and starts it
 * with request code 1001. onActivityResult records success or cancellation with analytics events,
 * and on success calls callGetDataAPI. That method either sends signed-out users to sign-in or
 * starts the VideosApi task, which builds the category list and favourites. On success the task
 * passes the list to MainActivityNew through a static field and opens it.
 */
package com.norrivio.amazingvideoshub.uifiles;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.wallet.PaymentData;
import com.norrivio.amazingvideoshub.R;
import com.norrivio.amazingvideoshub.objects.Category;
import com.norrivio.amazingvideoshub.objects.Global;
import com.norrivio.amazingvideoshub.objects.PreferenceData;
import com.norrivio.amazingvideoshub.objects.TinyDB;
import com.norrivio.amazingvideoshub.objects.Video;
import com.norrivio.amazingvideoshub.objects.VideoCategoryNew;
import com.norrivio.amazingvideoshub.util.JSONParser;
import com.norrivio.amazingvideoshub.utils.ConnectivityStateReceiver;
import com.norrivio.amazingvideoshub.utils.Logcat;
import com.norrivio.amazingvideoshub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PremiumActivity extends AppCompatActivity implements ConnectivityStateReceiver.ConnectivityReceiverListener {
    /**
     * Overwritten for every category that has content in doInBackground, so afterwards it holds
     * the last parsed category's videos.
     */
    public static ArrayList<Video> videosArray;
    /**
     * Replaced with a new empty list at the start of each callContentAPI.
     */
    public static ArrayList<Video> Videos;
    private static final String TAG = "PremiumActivity";
    /**
     * Request code that onActivityResult matches to recognise the billing purchase result.
     */
    private final int GOOGLE_BILLING_CODE = 1001;
    /**
     * Null until onServiceConnected runs and again after a disconnect; showGoogleWallet
     * dereferences it.
     */
    IInAppBillingService mService;
    private ProgressBar mProgressBar;
    private Context mContext;
    private Button buttonPurchase;
    private String phonenumber, get_content_url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        // The intent names its package explicitly because newer Android versions reject binding a
        // service with an implicit intent.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Binding is asynchronous, so mService is filled later in onServiceConnected; a purchase
        // tap before that goes through the delayed retry.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        mContext = this;
        initViews();

    }

    private void initViews() {

        buttonPurchase = findViewById(R.id.button_google_wallet);
        // initViews can run again from onNetworkConnectionChanged; it only replaces this listener.
        buttonPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchingGoogleWallet();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GOOGLE_BILLING_CODE) {
            try {

                // Falls back to an empty string when there is no referring link; the lookup is
                // called a second time to read the value.
                String affiliateId = "";
                if (Utility.getReferringLink(PremiumActivity.this) != null) {
                    affiliateId = Utility.getReferringLink(PremiumActivity.this);
                }
                // The subscribed flag is stored before tracking, and tracking errors are caught
                // inside. So a failed analytics call still reaches callGetDataAPI.
                if (resultCode == RESULT_OK) {

                    Utility.setGoogleWalletSubscibe(PremiumActivity.this, true);
                    try {
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        AdjustEvent adjustInGooglePayment = new AdjustEvent("google_wallet_purchase_success");
                        adjustInGooglePayment.addCallbackParameter("referringLink", affiliateId);
                        adjustInGooglePayment.addCallbackParameter("transactionId", paymentData.getGoogleTransactionId());
                        // If getInAppPurchase returns null, toString throws, and the inner catch
                        // skips the event.
                        adjustInGooglePayment.addCallbackParameter("isDeeplink", Utility.getInAppPurchase(PremiumActivity.this).toString());
                        Adjust.trackEvent(adjustInGooglePayment);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    callGetDataAPI();
                }
                // Result codes other than OK or CANCELED are ignored apart from the referring-link
                // lookup.
                if (resultCode == RESULT_CANCELED) {
                    Logcat.e(TAG, "Result: Payment Unsucess");
                    try {
                        AdjustEvent adjustInXsollaPaymentFailure = new AdjustEvent("google_wallet_purchase_failed");
                        adjustInXsollaPaymentFailure.addCallbackParameter("referringLink", affiliateId);
                        adjustInXsollaPaymentFailure.addCallbackParameter("error", "Payment unsuccessful");
                        adjustInXsollaPaymentFailure.addCallbackParameter("isDeeplink", Utility.getInAppPurchase(PremiumActivity.this).toString());
                        Adjust.trackEvent(adjustInXsollaPaymentFailure);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A signed-out user has the signed-out flag reset to false and is sent to sign-in with free,
     * new-user, tab "1" and sign-up-enabled extras, and this screen finishes. Anyone else goes
     * straight to the content request.
     */
    public void callGetDataAPI() {

        String language = PreferenceData.getStringPref("language", this);
        if (Utility.isUserSignedOut(this)) {
            Utility.setUserSignedOut(PremiumActivity.this, false);
            Intent signInIntent = new Intent(PremiumActivity.this, SignInUpActivity.class);
            signInIntent.putExtra("isFree", true);
            signInIntent.putExtra("isAlreadyUser", false);
            signInIntent.putExtra("tab_type", "1");
            signInIntent.putExtra("disableSignUp", false);
            startActivity(signInIntent);
            finish();

        } else {
            callContentAPI();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume registers this activity as the static connectivity listener, so network
        // changes call onNetworkConnectionChanged.
        ConnectivityStateReceiver.connectivityReceiverListener = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home closes the screen and consumes the event; other items go to super.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            try {
                // Queries owned subscriptions with billing API version 3 and a null continuation
                // token, which returns the first page of results.
                Bundle ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);
                ArrayList<String> mySkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                // Any owned subscription SKU counts as active: the flag and the static active-user
                // marker are set and the screen closes. A missing or empty list stores false.
                if (mySkus != null && mySkus.size() > 0) {
                    Utility.setGoogleWalletSubscibe(PremiumActivity.this, true);
                    Utility.isActiveUser = true;
                    finish();
                } else {
                    Utility.setGoogleWalletSubscibe(PremiumActivity.this, false);
                }
            } catch (Exception ex) {
                Logcat.e(TAG, "onServiceConnected error while query subscription");
            }
        }
    };

    /**
     * If the service is not bound yet, there is exactly one retry after 1000 ms. If it is still
     * unbound then, the exceptions inside showGoogleWallet are caught and no purchase flow starts.
     */
    private void launchingGoogleWallet() {
        Logcat.e(TAG, "launchingGoogleWallet");
        if (mService != null) {
            Logcat.e(TAG, "mService: not null ");
            showGoogleWallet();

        } else {
            Logcat.e(TAG, "mService: null");
            // Billing service not bound yet; retry shortly
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    showGoogleWallet();
                }
            }, 1000);

        }

    }

    private void showGoogleWallet() {
        Logcat.e(TAG, "showGoogleWallet");
        Bundle buyIntentBundle = null;
        try {
            // Requests a buy intent for the configured subscription id as type "subs" with no
            // developer payload; a failure leaves the bundle null.
            buyIntentBundle = mService.getBuyIntent(3, getPackageName(), Global.GOOGLE_WALLET_SUBSCIPTION_ID,
                    "subs", null);
        } catch (Exception e) {
            Logcat.e(TAG, "showGoogleWallet Exception: " + e.getMessage());
        }
        try {

            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Only response code 0 launches the purchase; for any other code nothing happens and
            // the user gets no message.
            if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                try {
                    // The three zeros are the flags mask, flag values and extra flags. The
                    // purchase result returns to onActivityResult under GOOGLE_BILLING_CODE.
                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                            GOOGLE_BILLING_CODE, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(),
                            Integer.valueOf(0).intValue());
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only while mService is non-null, that is after a connection and before any
        // disconnect.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // On reconnect the button listener is set again, unless the "exit" preference is true;
        // VideosApi sets it after a successful content load.
        if (isConnected) {

            if (!PreferenceData.getBooleanPref("exit", PremiumActivity.this)) {
                initViews();
            }
        }

    }

    /**
     * Puts a back arrow and a white title taken from the change_password string on the action bar.
     */
    public void setupActionbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_app_bar_back);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        String title = getString(R.string.change_password);
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + title + "</font>"));

    }

    private void callContentAPI() {

        Videos = new ArrayList<Video>();
        try {

            Logcat.e(TAG, "callContentAPI");
            if (Utility.isOnline(PremiumActivity.this)) {
                TinyDB tinyDB = new TinyDB(this);
                // Cached favourite and rating lists are removed before fetching; doInBackground
                // rewrites "ALLFAV" only if some category has content.
                tinyDB.remove("ALLFAV");
                tinyDB.remove("ALLRAT");
                String language = PreferenceData.getStringPref("language", PremiumActivity.this);
                if (language == null) {
                    language = PreferenceData.getStringPref("language", PremiumActivity.this);
                }

                // A signed-out user sends an empty phone number. The loginPhoneNumber parameter
                // below still reads the stored number either way.
                if (!Utility.isUserSignedOut(PremiumActivity.this)) {
                    phonenumber = Utility.getPhoneNumber(PremiumActivity.this);
                } else {
                    phonenumber = "";
                }

                // String values go through Utility.encode. The premium, organic and unlocked
                // values are concatenated as they are.
                get_content_url = "https://content.example/amazingvideos/Apis/getContent"
                        + "?apisource=0" + "&packageid=com.norrivio.amazingvideoshub"
                        + "&platformId=1" + "&isPremium=" + Utility.isUserPremium(PremiumActivity.this)
                        + "&isOrganic=" + Utility.isOrganic(PremiumActivity.this) + "&language="
                        + Utility.encode(language) + "&phonenumber=" + Utility.encode(phonenumber) + "&isUnlocked=" + Utility.getPremiumSDK(PremiumActivity.this)
                        + "&gpsAdid=" + Utility.encode(Utility.getAdvertisingID(PremiumActivity.this))

                        + "&model=" + Utility.encode(Utility.getModel()) + "&deviceId=" + Utility.encode(Utility.getDeviceIdFromDevice(PremiumActivity.this)) +
                        "&subPhoneNumber=" + Utility.encode(Utility.getSubscribePhoneNumber(PremiumActivity.this)) + "&loginPhoneNumber=" + Utility.encode(Utility.getPhoneNumber(PremiumActivity.this));


                Logcat.e(TAG, "url: " + get_content_url);
                // The request runs off the main thread; its outcome is handled in onPostExecute.
                new VideosApi().execute(get_content_url);
            } else {
                // Offline, the user gets an alert through alertFinishActivity instead of a
                // request.
                Utility.alertFinishActivity(PremiumActivity.this, "", getString(R.string.No_Internet_Connection));

            }

        } catch (Exception ex) {
            Logcat.e(TAG, "Exception: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Fetches and parses the content JSON in the background and then hands the result to
     * MainActivityNew or shows an error.
     */
    public class VideosApi extends AsyncTask<String, Void, ArrayList<VideoCategoryNew>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ArrayList<VideoCategoryNew> doInBackground(String... params) {
            JSONParser parser = new JSONParser(PremiumActivity.this);

            try {
                TinyDB tinyDB = new TinyDB(PremiumActivity.this);

                ArrayList<String> favIds = new ArrayList<>();
                ArrayList<VideoCategoryNew> lc_AllVideos = new ArrayList<>();
                ArrayList<Video> listFavouriteVideos = new ArrayList<>();

                // A null response makes the has call throw, and the outer catch turns that into a
                // null result.
                JSONObject MainJsonObject = parser.getJSONFromUrl(params[0], 1, null);
                // The expected shape is Content[0].Videos[], where each category carries its own
                // Content array. Only the first element of the top-level Content array is read.
                if (MainJsonObject.has("Content")) {
                    JSONArray ContentArray = MainJsonObject.getJSONArray("Content");
                    JSONObject contentObject = ContentArray.getJSONObject(0);
                    if (contentObject.has("Videos")) {
                        JSONArray categoriesArray = contentObject.getJSONArray("Videos");
                        JSONObject categoryObject;
                        // Categories whose Content is missing or JSON null are skipped entirely
                        // and produce no entry.
                        for (int j = 0; j < categoriesArray.length(); j++) {
                            categoryObject = categoriesArray.getJSONObject(j);
                            String categoryName = "", categoryIcon = "", categoryId = "";
                            Category category = Category.getCategory(categoryObject);
                            if (categoryObject.has("Content") && !categoryObject.isNull("Content")) {
                                JSONArray videoJsonArray = categoryObject.getJSONArray("Content");
                                videosArray = new ArrayList<Video>();
                                // Each video is tagged with its category's name and id; the list
                                // allocated on the line above is discarded.
                                videosArray = Video.getGVideosNew(videoJsonArray, category.getName(), category.getId() + "");
                                for (int i = 0; i < videosArray.size(); i++) {
                                    Video video = videosArray.get(i);
                                    // A favourite needs isFavorite equal to "True" exactly,
                                    // case-sensitive. Ids are de-duplicated across categories and
                                    // the first occurrence is kept. For example, id "7" marked
                                    // favourite in two categories gives favIds ["7"] and one list
                                    // entry.
                                    if (video.getIsFavorite() != null && video.getIsFavorite().equals("True")) {
                                        if (!favIds.contains(video.getId())) {
                                            favIds.add(video.getId());
                                            listFavouriteVideos.add(video);
                                        }
                                    }
                                }
                                // ID, Name and Icon are read again from the raw object; any absent
                                // field stays an empty string.
                                if (categoryObject.has("ID")) {
                                    categoryId = categoryObject.getString("ID");
                                }
                                if (categoryObject.has("Name")) {
                                    categoryName = categoryObject.getString("Name");
                                }
                                if (categoryObject.has("Icon")) {
                                    categoryIcon = categoryObject.getString("Icon");
                                }

                                VideoCategoryNew videoCategoryNew = new VideoCategoryNew(categoryId, categoryName, categoryIcon, videosArray);
                                lc_AllVideos.add(videoCategoryNew);
                                // Both stores are rewritten after every category with content, so
                                // they end up holding the cumulative favourites. If no category
                                // qualifies, neither is written.
                                FavoritesActivityNew.Videos = listFavouriteVideos;
                                tinyDB.putListString("ALLFAV", favIds);
                            }
                        }

                        Logcat.e(TAG, "VideosArray loaded ");
                    }
                    // When Videos is missing, an empty non-null list comes back, and onPostExecute
                    // treats it as success.
                    return lc_AllVideos;
                }

            } catch (Exception ex) {

            }
            // Reached when the response has no top-level Content or when any exception was
            // swallowed above.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoCategoryNew> lc_AllVideos) {
            try {
                // Any non-null list, even an empty one, is handed off. "exit" is set true so later
                // reconnects skip initViews, then the main screen opens and this one finishes. A
                // null result shows the connection error alert.
                if (lc_AllVideos != null) {
                    MainActivityNew.lc_AllVideos = lc_AllVideos;
                    PreferenceData.setBooleanPref("exit", PremiumActivity.this, true);
                    Intent mainIntent = new Intent(PremiumActivity.this, MainActivityNew.class);
                    PremiumActivity.this.startActivity(mainIntent);
                    PremiumActivity.this.finish();

                } else {

                    Utility.alertFinishActivity(PremiumActivity.this, "", getString(R.string.error_in_connect_with_amazingvideos));

                }
            } catch (Exception ex) {
                // An exception during the hand-off shows the same connection error alert as a null
                // result.
                Logcat.e(TAG, "GridVideos Error : " + ex.toString());
                Utility.alertFinishActivity(PremiumActivity.this, "", getString(R.string.error_in_connect_with_amazingvideos));

            }

            super.onPostExecute(lc_AllVideos);
        }
    }

}
