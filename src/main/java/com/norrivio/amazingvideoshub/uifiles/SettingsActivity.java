/*
 * Renders the settings screen and refreshes account-related content after sign-out. UpdateUI shows
 * or hides each row, together with its divider, from flags read through Utility. The click
 * handlers open other activities, start a share chooser, confirm sign-out, or fetch billing HTML
 * that openShowDetails displays in a WebView dialog. Confirming sign-out sets callApiContent and
 * calls UpdateUI, which calls callContentAPI; that starts VideosApi, whose result replaces
 * MainActivityNew.lc_AllVideos, FavoritesActivityNew.Videos and the stored favorite ids. The
 * activity's pd field is shown by callContentAPI and dismissed only by VideosApi.onPostExecute.
 */
package com.norrivio.amazingvideoshub.uifiles;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrivio.amazingvideoshub.R;
import com.norrivio.amazingvideoshub.objects.Category;
import com.norrivio.amazingvideoshub.objects.PreferenceData;
import com.norrivio.amazingvideoshub.objects.TinyDB;
import com.norrivio.amazingvideoshub.objects.Video;
import com.norrivio.amazingvideoshub.objects.VideoCategoryNew;
import com.norrivio.amazingvideoshub.util.HttpPostClient;
import com.norrivio.amazingvideoshub.util.JSONParser;
import com.norrivio.amazingvideoshub.utils.Logcat;
import com.norrivio.amazingvideoshub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {

    private static final String tag = "SettingsActivity";
    private LinearLayout layoutShare;
    private View dividerChangePassword, mLayoutDividerUnSub, mLayoutDividerMyAccount;
    private LinearLayout layoutChangePassword, mLayoutHowToUnSub, mLayoutMyAccount;
    private ActionBar mActionBar;
    /**
     * mLanguage is read in initViews and again on each resume, and CallShowDetails sends it as
     * langCode. get_content_url keeps the last URL that callContentAPI built.
     */
    private String mLanguage, get_content_url;
    /**
     * The progress dialog for the content reload. It is created in callContentAPI and dismissed in
     * VideosApi.onPostExecute. CallShowDetails declares its own pd, which hides this one inside
     * that class.
     */
    private ProgressDialog pd;
    /**
     * Set true only in the sign-out confirmation. The next UpdateUI call then runs callContentAPI
     * once and sets it back to false.
     */
    private boolean callApiContent = false;
    private ImageView mImageViewSignInOut;
    private TextView txtUserPhoneNumber;
    private TextView txtSignout;
    private LinearLayout mLayoutSignOut;
    private View mLayoutDividerSignOut;
    /**
     * VideosApi reassigns this for every category that has content, so after a load it holds the
     * list of the last such category.
     */
    public static ArrayList<Video> videosArray;
    private LinearLayout mLayoutPrivacyPolicy;
    private View divider_privacy_policy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from inflating or wiring the views is printed and swallowed, so the
        // activity still opens.
        try {
            this.setContentView(R.layout.activity_settings);
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Must run after setContentView because every lookup uses findViewById. UpdateUI runs before
     * the listeners are attached, so the rows already have their correct visibility when the
     * screen first appears.
     */
    private void initViews() {
        try{
            mActionBar = getSupportActionBar();
            // If getSupportActionBar returns null, the exception lands in the outer catch and
            // every later lookup and listener in this method is skipped.
            mActionBar.setElevation(0);
            // The localized title is wrapped in a font tag and passed through Html.fromHtml so the
            // action bar text renders white.
            mActionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.action_settings) + "</font>"));

            mLanguage = PreferenceData.getStringPref("language", this);

            mActionBar.setHomeAsUpIndicator(R.drawable.ic_app_bar_back);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            layoutShare = findViewById(R.id.relative_share);
            layoutChangePassword = findViewById(R.id.relative_change_password);
            dividerChangePassword = findViewById(R.id.divider_change_password);
            mLayoutHowToUnSub = findViewById(R.id.layout_how_to_unSub);
            mLayoutDividerUnSub = findViewById(R.id.divider_how_to_unSub);
            mLayoutMyAccount = findViewById(R.id.layout_my_account_details);
            mLayoutDividerMyAccount = findViewById(R.id.divider_my_account_details);
            divider_privacy_policy = findViewById(R.id.divider_privacy_policy);
            mLayoutSignOut = findViewById(R.id.relative_sign_out);
            mLayoutDividerSignOut = findViewById(R.id.divider_sign_out);
            txtSignout = findViewById(R.id.txtSignout);
            mImageViewSignInOut = findViewById(R.id.image_sign_out);
            txtUserPhoneNumber = findViewById(R.id.txtUserPhoneNumber);
            mLayoutPrivacyPolicy = findViewById(R.id.relative_privacy_policy);

            // At this point callApiContent is still false, so this first pass only sets visibility
            // and makes no network call.
            UpdateUI();
            layoutChangePassword.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(SettingsActivity.this, ChangePasswordActivity.class);
                    startActivity(intent);
                }
            });
            mLayoutPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW); intent.setData(Uri.parse("https://privacy.example/policy")); startActivity(intent); }
            });
            layoutShare.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The subject is share_title followed by the app name in double quotes. The
                    // body is share_text followed by the package name.
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title) + "\"" + getString(R.string.app_name) + "\"");
                    shareIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            getString(R.string.share_text)
                                    + getPackageName());
                    startActivity(Intent
                            .createChooser(shareIntent, "Share using"));
                }
            });

            // The same row acts as both sign-in and sign-out. When offline, only a toast is shown.
            // A premium user who is signed out goes to SignInUpActivity on tab 0 with signup
            // disabled and marked as an existing user. Every other online user gets the sign-out
            // confirmation.
            mLayoutSignOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Utility.isOnline(SettingsActivity.this)){
                            if(Utility.isUserPremium(SettingsActivity.this)  && Utility.isUserSignedOut(SettingsActivity.this)){
                                Intent mIntent = new Intent(SettingsActivity.this, SignInUpActivity.class);
                                mIntent.putExtra("tab_type", 0);
                                mIntent.putExtra("disableSignup", true);
                                mIntent.putExtra("isAlreadyUser", true);
                                startActivity(mIntent);
                            }else{
                                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                                builder.setMessage(getString(R.string.user_sign_out));
                                builder.setCancelable(false);

                                // create() builds a second dialog that is never shown, and hide()
                                // acts on that one. The visible dialog closes through
                                // AlertDialog's normal dismissal after a button listener runs.
                                builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        builder.create().hide();
                                    }
                                });

                                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The stored state is cleared before UpdateUI so that
                                        // callContentAPI sees the user as signed out and sends an
                                        // empty phonenumber. The flag is set before the call so
                                        // that UpdateUI's last block triggers exactly one reload.
                                        Utility.savePhoneNumber(SettingsActivity.this, "");
                                        Utility.savePassword(SettingsActivity.this, null);
                                        Utility.setUserSignedOut(SettingsActivity.this, true);
                                        callApiContent = true;
                                        UpdateUI();
                                    }
                                });
                                AlertDialog signOutDialog = builder.create();
                                signOutDialog.show();
                            }
                        }else {
                            Toast.makeText(SettingsActivity.this, getResources().getString(R.string.No_Internet_Connection),
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

            // Both billing rows run CallShowDetails. false selects the account-details endpoint,
            // and the how-to-unsubscribe row passes true for the unsubscribe endpoint.
            mLayoutMyAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utility.isOnline(SettingsActivity.this)) {
                        new CallShowDetails(false).execute();
                    } else {
                        Toast.makeText(SettingsActivity.this, R.string.No_Internet_Connection, Toast.LENGTH_SHORT).show();
                    }                }
            });

            mLayoutHowToUnSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utility.isOnline(SettingsActivity.this)) {
                        new CallShowDetails(true).execute();
                    } else {
                        Toast.makeText(SettingsActivity.this, R.string.No_Internet_Connection, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and the event is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Both values are re-read on every resume. A language changed elsewhere reaches
            // CallShowDetails, and the rows reflect state changed in SignInUpActivity or
            // ChangePasswordActivity.
            mLanguage = PreferenceData.getStringPref("language", this);
            UpdateUI();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each row is toggled together with its divider. Unsubscribe needs isShowUnsub and
     * getPremiumSDK, my-account needs isShowMyAccount and getPremiumSDK, and change-password needs
     * a premium user who is not signed out.
     */
    private void UpdateUI() {

        if (Utility.isShowUnsub(SettingsActivity.this) && Utility.getPremiumSDK(SettingsActivity.this)) {
            mLayoutHowToUnSub.setVisibility(View.VISIBLE);
            mLayoutDividerUnSub.setVisibility(View.VISIBLE);
        } else {
            mLayoutHowToUnSub.setVisibility(View.GONE);
            mLayoutDividerUnSub.setVisibility(View.GONE);
        }

        if (Utility.isShowMyAccount(SettingsActivity.this) && Utility.getPremiumSDK(SettingsActivity.this)) {
            mLayoutMyAccount.setVisibility(View.VISIBLE);
            mLayoutDividerMyAccount.setVisibility(View.VISIBLE);
        } else {
            mLayoutMyAccount.setVisibility(View.GONE);
            mLayoutDividerMyAccount.setVisibility(View.GONE);
        }

        if (Utility.isUserPremium(SettingsActivity.this)   && !Utility.isUserSignedOut(SettingsActivity.this)){
            layoutChangePassword.setVisibility(View.VISIBLE);
            dividerChangePassword.setVisibility(View.VISIBLE);
        }else {
            layoutChangePassword.setVisibility(View.GONE);
            dividerChangePassword.setVisibility(View.GONE);
        }

        // The row has three states. A premium user who is signed in gets the sign-out icon and
        // text plus the phone number. A premium user who is signed out gets the sign-in icon and
        // text with the phone hidden. A non-premium user has the row hidden. For example, premium
        // true and signedOut true takes the middle branch.
        if (Utility.isUserPremium(SettingsActivity.this)   && !Utility.isUserSignedOut(SettingsActivity.this)) {
            mImageViewSignInOut.setImageResource(R.drawable.ic_sign_out);
            mLayoutSignOut.setVisibility(View.VISIBLE);
            mLayoutDividerSignOut.setVisibility(View.VISIBLE);
            // The text is set before the null check, which only decides visibility. With a null
            // number the view keeps its previous visibility, for example GONE left by an earlier
            // signed-out pass.
            txtUserPhoneNumber.setText(Utility.getPhoneNumber(SettingsActivity.this));
            txtSignout.setText(getString(R.string.sign_out));
            if (Utility.getPhoneNumber(SettingsActivity.this) != null) {
                txtUserPhoneNumber.setVisibility(View.VISIBLE);
                txtUserPhoneNumber.setText(Utility.getPhoneNumber(SettingsActivity.this));
            }
        } else if (Utility.isUserPremium(SettingsActivity.this)  && Utility.isUserSignedOut(SettingsActivity.this)) {
            mImageViewSignInOut.setImageResource(R.drawable.ic_sign_in);
            mLayoutSignOut.setVisibility(View.VISIBLE);
            mLayoutDividerSignOut.setVisibility(View.VISIBLE);
            txtSignout.setText(getString(R.string.sign_in));
            txtUserPhoneNumber.setVisibility(View.GONE);
        } else {
            mLayoutSignOut.setVisibility(View.GONE);
            mLayoutDividerSignOut.setVisibility(View.GONE);
        }

        // Users flagged as deeplink users never see the privacy-policy row or its divider.
        if(Utility.isDeeplinkUser(SettingsActivity.this)){
            divider_privacy_policy.setVisibility(View.GONE);
            mLayoutPrivacyPolicy.setVisibility(View.GONE);
        }else{
            divider_privacy_policy.setVisibility(View.VISIBLE);
            mLayoutPrivacyPolicy.setVisibility(View.VISIBLE);
        }
        // Reload content after the user has signed out
        if(callApiContent){
            callApiContent = false;
            callContentAPI();
        }
    }

    /**
     * Reached only from UpdateUI once the sign-out confirmation has set callApiContent.
     */
    private void callContentAPI() {
        try{
            Logcat.e(tag, "callContentAPI");
            if (Utility.isOnline(SettingsActivity.this)) {
                pd = new ProgressDialog(SettingsActivity.this);
                pd.setMessage(getString(R.string.please_wait));
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();

                TinyDB tinydb = new TinyDB(SettingsActivity.this);
                // The stored favorite and rating keys are removed so the old account's entries are
                // not kept. VideosApi writes ALLFAV again only if some category has content.
                tinydb.remove("ALLFAV");
                tinydb.remove("ALLRAT");

                String currLang = PreferenceData.getStringPref("language", this);
                if (currLang == null) {
                    currLang = PreferenceData.getStringPref("language", this);
                }
                // subPhone is empty once signed out. loginPhoneNumber, by contrast, uses
                // getPhoneNumber whatever the sign-out state.
                String subPhone = Utility.isUserSignedOut(SettingsActivity.this) ? "" : Utility.getPhoneNumber(SettingsActivity.this);
                // The boolean flags are appended by string concatenation, so they appear as true
                // or false, for example isPremium=true. The text values pass through
                // Utility.encode, and the model and device id are also sent.
                get_content_url = "https://content-cdn.example/amazingvideos/Apis/getContent?apisource=0&" +
                        "packageid="
                        + "com.norrivio.amazingvideoshub"
                        + "&platformId="
                        + "1"
                        + "&isPremium="
                        + Utility.isUserPremium(SettingsActivity.this)
                        + "&phonenumber="+Utility.encode(subPhone)
                        + "&isOrganic=" + Utility.isOrganic(SettingsActivity.this)
                        + "&language="
                        + Utility.encode(currLang)
                        + "&isUnlocked=" + Utility.getPremiumSDK(SettingsActivity.this)
                        + "&gpsAdid="
                        + Utility.encode(Utility.getAdvertisingID(SettingsActivity.this))
                        + "&model="
                        + Utility.encode(Utility.getModel()) + "&deviceId="
                        + Utility.encode(Utility.getDeviceIdFromDevice(SettingsActivity.this))
                        + "&subPhoneNumber=" + Utility.encode(Utility.getSubscribePhoneNumber(SettingsActivity.this)) + "&loginPhoneNumber=" + Utility.encode(Utility.getPhoneNumber(SettingsActivity.this));
                Logcat.e(tag, "url: " + get_content_url);
                // The URL reaches VideosApi as params[0], and the progress dialog stays up until
                // its onPostExecute.
                new VideosApi().execute(get_content_url);
            } else{
                // In this branch no dialog was created by the current call, so only one left over
                // from an earlier call can be dismissed. A toast and a finishing alert then
                // follow.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Toast.makeText(SettingsActivity.this,
                        R.string.No_Internet_Connection, Toast.LENGTH_LONG).show();
                Utility.alertFinishActivity(SettingsActivity.this, "", getString(R.string.No_Internet_Connection));
            }
        }catch (Exception e){
            Logcat.e(tag, "Exception: " +e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Renders the server's HTML in a non-cancelable dialog with JavaScript enabled and an empty
     * base URL. Only the OK button closes it.
     */
    public void openShowDetails(String content) {
        try {
            final Dialog dialog = new Dialog(SettingsActivity.this);
            dialog.setContentView(R.layout.layout_show_details);
            dialog.setCancelable(false);

            Button ok = dialog.findViewById(R.id.buttonOk);
            WebView wvDetails = dialog.findViewById(R.id.show_webview_details);
            wvDetails.getSettings().setJavaScriptEnabled(true);
            wvDetails.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
            dialog.show();

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches either the unsubscribe page or the account-details page off the UI thread, then
     * shows the response through openShowDetails.
     */
    public class CallShowDetails extends AsyncTask<String, Integer, String> {

        ProgressDialog pd;
        boolean isHowToUnSub;

        CallShowDetails(boolean isHowToUnSub) {
            this.isHowToUnSub = isHowToUnSub;
        }

        @Override
        protected void onPreExecute() {

            // This is the task's own progress dialog, separate from the activity's pd used for the
            // content reload.
            pd = new ProgressDialog(SettingsActivity.this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The base URL is assigned before the query is appended. If building the query throws,
            // the exception is swallowed and the request goes to the bare base URL.
            String url = "";
            try {
                if (isHowToUnSub) {
                    url = "https://billing-cdn.example/API/InAppWAP/Uns/?";
                    // Both branches send the same bcid, MSISDN, langCode, flowName and packageName
                    // parameters and differ only in the endpoint path. packageName is not encoded.
                    url = url + "bcid=" + Utility.encode(Utility.getBillingChannelId(SettingsActivity.this))
                            + "&MSISDN=" +
                            Utility.encode(Utility.getSubscribePhoneNumber(SettingsActivity.this)) + "&langCode=" + Utility.encode(mLanguage) + "&flowName=" + Utility.encode(Utility.getFlowName(SettingsActivity.this)) + "&packageName=" + Utility.getPackageName(SettingsActivity.this);
                } else {
                    url = "https://billing-cdn.example/API/InAppWAP/MAD/?";
                    url = url + "bcid=" + Utility.encode(Utility.getBillingChannelId(SettingsActivity.this))
                            + "&MSISDN=" +
                            Utility.encode(Utility.getSubscribePhoneNumber(SettingsActivity.this)) + "&langCode=" + Utility.encode(mLanguage) + "&flowName=" + Utility.encode(Utility.getFlowName(SettingsActivity.this)) + "&packageName=" + Utility.getPackageName(SettingsActivity.this);
                }
                Logcat.e("SettingsActivity", "url: " + url);

            } catch (Exception e) {
            }
            return HttpPostClient.SendHTTPUrl(url);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Logcat.e("SettingsActivity", "show details result: " + result);
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // A null response just closes the progress dialog, with no details dialog.
                if (result != null)
                    openShowDetails(result);
            }catch(Exception e){
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

    }


    /**
     * Downloads the content JSON and turns it into a category list. Along the way it collects
     * favorite videos and stores their ids.
     */
    public class VideosApi extends AsyncTask<String, Void, ArrayList<VideoCategoryNew>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();



        }

        @Override
        protected ArrayList<VideoCategoryNew> doInBackground(String... params) {
            JSONParser jsonParser = new JSONParser(SettingsActivity.this);
            try {
                JSONObject jsonObject;
                TinyDB tinyDB = new TinyDB(SettingsActivity.this);
                ArrayList<String> allFavoriteItems = new ArrayList<>();
                ArrayList<VideoCategoryNew> categories = new ArrayList<>();
                ArrayList<Video> allFavoriteVideos = new ArrayList<Video>();

                // If this returns null, the has call throws, the catch returns null, and
                // onPostExecute shows the connection error.
                jsonObject = jsonParser.getJSONFromUrl(params[0], 1, null);
                Category category;
                JSONArray contentArray;
                // Only the first element of the top-level Content array is read.
                if (jsonObject.has("Content")) {
                    jsonObject = jsonObject
                            .getJSONArray("Content")
                            .getJSONObject(0);
                    if (jsonObject.has("Videos")) {

                        JSONArray jsonArray = jsonObject
                                .getJSONArray("Videos");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject subObject = jsonArray.getJSONObject(i);

                            category = Category
                                    .getCategory(subObject);
                            // Categories whose Content is missing or JSON null are skipped, so
                            // they add nothing to the result or to the favorites.
                            if (subObject.has("Content") &&
                                    !subObject.isNull("Content")) {
                                contentArray = subObject
                                        .getJSONArray("Content");
                                videosArray = new ArrayList<Video>();

                                // The empty list created just above is replaced by the parsed
                                // videos, tagged with the category's name and id.
                                videosArray = Video
                                        .getGVideosNew(contentArray,
                                                category.getName(),
                                                category.getId() + "");
                                for (int j = 0; j < videosArray.size(); j++) {
                                    Video video = videosArray.get(j);
                                    // A video counts as a favorite only when its flag equals
                                    // exactly the string True. Ids are collected once, so a video
                                    // with id 7 marked favorite in two categories gives one entry.
                                    if (video.getIsFavorite() != null && video.getIsFavorite().equals("True")) {
                                        if (!allFavoriteItems.contains(video.getId())) {
                                            allFavoriteItems.add(video.getId());
                                            allFavoriteVideos.add(video);
                                        }
                                    }
                                }
                                // ID, Name and Icon fall back to empty strings when absent.
                                // Category.getCategory is used only for the name and id passed to
                                // getGVideosNew.
                                String catId = "";
                                String catName = "";
                                String catIcon = "";
                                if (subObject.has("ID"))
                                    catId = subObject
                                            .getString("ID");
                                if (subObject.has("Name"))
                                    catName = subObject
                                            .getString("Name");
                                if (subObject.has("Icon"))
                                    catIcon = subObject
                                            .getString("Icon");

                                categories
                                        .add(new VideoCategoryNew(catId,
                                                catName, catIcon, videosArray));

                                // Both are rewritten for each category with content, so the final
                                // values are the list accumulated up to the last such category.
                                // With none, ALLFAV stays removed and FavoritesActivityNew.Videos
                                // is left as it was.
                                FavoritesActivityNew.Videos = allFavoriteVideos;
                                tinyDB.putListString("ALLFAV", allFavoriteItems);
                            }

                        }


                        Logcat.e(tag, "VideosArray loaded ");
                    }
                    // Whenever the top-level Content key exists, a list is returned, possibly
                    // empty, even if there is no Videos array. Null means that key was missing or
                    // parsing threw.
                    return categories;
                }else{
                    return null;
                }
            } catch (Exception e) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(ArrayList<VideoCategoryNew> lc_AllVideos) {
            try {
                // Dismisses the activity-level dialog that callContentAPI showed.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // An empty list still counts as success and replaces MainActivityNew.lc_AllVideos.
                // Only null triggers the error alert.
                if (lc_AllVideos != null) {
                    MainActivityNew.lc_AllVideos = lc_AllVideos;
                } else {

                    Utility.alertFinishActivity(SettingsActivity.this, "", getString(R.string.error_in_connect_with_amazingvideos));
                }
            } catch (Exception e) {
                Logcat.e(tag, "GridVideos Error : " + e.toString());
                Utility.alertFinishActivity(SettingsActivity.this, "", getString(R.string.error_in_connect_with_amazingvideos));
            }
            super.onPostExecute(lc_AllVideos);
        }
    }
}
