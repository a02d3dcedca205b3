/*
 * Plays the web page or video whose URL arrives in the "CONTENT_URL" intent extra inside a
 * WebView, with JavaScript, DOM storage and zoom turned on. The WebView is set up only when the
 * device is online. A video-aware chrome client moves video into a separate layout for fullscreen,
 * and its callback switches the orientation and window flags. The inner WebViewController keeps
 * every navigation in the same WebView, shows a loading dialog on the first page start, and clears
 * back history after loads the activity starts itself. The back key walks WebView history before
 * it leaves the activity.
 */
package com.norrivio.amazingvideoshub.uifiles;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrivio.amazingvideoshub.R;
import com.norrivio.amazingvideoshub.utils.Logcat;
import com.norrivio.amazingvideoshub.utils.Utility;
import com.norrivio.amazingvideoshub.utils.VideoEnabledWebChromeClient;
import com.norrivio.amazingvideoshub.utils.VideoEnabledWebView;

public class PlayVideoActivity extends AppCompatActivity {

    public static final String tag = "PlayVideoActivity";

    private ActionBar actionBar;
    RelativeLayout rLayoutAd;
    private VideoEnabledWebChromeClient webChromeClient;
    private VideoEnabledWebView webView;
    private Dialog dialog;
    /**
     * Stays true until the first onPageStarted creates the loading dialog, so the dialog is
     * created only once per activity. onPageFinished removes the dialog only after this has turned
     * false.
     */
    private boolean started = true;
    /**
     * Set after each loadUrl issued by this activity and consumed by the next onPageFinished. That
     * call wipes the back history, so Back cannot return to the page before an app-driven load.
     */
    boolean clearHistory = false;
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_playvideo);

            actionBar = getSupportActionBar();
            actionBar.setElevation(0);
            String title = getString(R.string.app_name);
            // The title is wrapped in a font tag so the action bar renders it in white.
            actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + title + "</font>"));
            actionBar.setHomeAsUpIndicator(R.drawable.ic_app_bar_back);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            webView = findViewById(R.id.webview_game);
            rLayoutAd = findViewById(R.id.relative_layout_ad);

            // The WebView background is fully transparent, so the layout behind it shows until
            // content paints.
            webView.setBackgroundColor(0x00000000);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.getSettings().setSupportZoom(true);
            // The plugin setting is applied only from API level FROYO upward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);

            }

            // If the extra is missing, url is null; it is logged and later passed to loadUrl
            // unchanged.
            url = getIntent().getStringExtra("CONTENT_URL");
            Logcat.e(tag, "video url: " + url);
            // When offline, neither client is attached and nothing is loaded; only a toast is
            // shown.
            if (Utility.isOnline(this)) {

                View nonVideoLayout = findViewById(R.id.nonVideoLayout);
                ViewGroup videoLayout = findViewById(R.id.videoLayout);
                View loadingView = getLayoutInflater().inflate(R.layout.video_enable_view, null);
                // The progress override has an empty body, so progress updates are ignored here.
                webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
                    @Override
                    public void onProgressChanged(WebView view, int progress) {

                    }
                };
                // Entering fullscreen forces user-landscape, hides the status bar, keeps the
                // screen on and dims the system UI. Leaving fullscreen reverses each of these and
                // returns to portrait.
                webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {

                    @Override
                    public void toggledFullscreen(boolean fullscreen) {
                        try {
                            if (fullscreen) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                                // OR-ing adds these bits and keeps the other window flags. The
                                // change takes effect only once setAttributes is called.
                                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                                getWindow().setAttributes(attrs);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                                }
                            } else {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                                // AND-ing with the complement clears just these two bits and
                                // leaves the other flags untouched.
                                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                                getWindow().setAttributes(attrs);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                });
                webView.setWebChromeClient(webChromeClient);
                webView.loadUrl(url);
                // Because of this flag, the first finished page clears history, so Back on the
                // starting page falls through to the activity.
                clearHistory = true;
                webView.setWebViewClient(new WebViewController());
            } else {
                Toast.makeText(PlayVideoActivity.this, R.string.api_didnot_respond_due_to_nointernet,
                        Toast.LENGTH_LONG).show();
            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the activity so page media and timers stop with it.
        webView.onPause();
        super.onPause();
    }


    @Override
    public void onResume() {

        try {
            // Each resume resets the screen to portrait and non-fullscreen, whatever the
            // fullscreen callback left behind.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The ad container is hidden only for premium users; otherwise its visibility is left
            // as it is.
            if (Utility.isUserPremium(this)) {
                rLayoutAd.setVisibility(View.GONE);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getWindow().setAttributes(attrs);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        } catch (Exception ex) {

        }
        webView.onResume();
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow closes the activity, and the result of super is still returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page is blanked and the WebView is detached from its parent before destroy, so
        // destroy runs on a view that is no longer in the hierarchy.
        webView.loadUrl("about:blank");
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back pops WebView history first. Since history is cleared after app-driven loads, the
        // key usually reaches super and leaves the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Page lifecycle callbacks that drive the loading dialog and the history clearing.
     */
    public class WebViewController extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every link is loaded in this same WebView, and returning true marks it as handled.
            // Setting clearHistory means followed links do not build back history either.
            view.loadUrl(url);
            clearHistory = true;
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Only the first page start of the activity shows the dialog; later starts skip this
            // block.
            if (started) {
                dialog = Utility.createDialog(PlayVideoActivity.this);
                dialog.show();
                started = false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                // After the first start, each finished page tries to remove the dialog; a failure
                // is only logged.
                if (!started) {
                    try {
                        Utility.removeDialog(dialog);
                    } catch (Exception ex) {
                        Logcat.e(tag, ex.getMessage());
                    }
                }

                // Pages served by the app's own API are not kept in the back history
                if (url.contains("https://content.example/amazingvideos/Apis/")) {
                    view.clearHistory();
                }
                // The flag is reset before clearing, so one app-driven load causes exactly one
                // history wipe.
                if (clearHistory) {
                    clearHistory = false;

                    view.clearHistory();
                }


            } catch (Exception ex) {

                ex.printStackTrace();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PlayVideoActivity.this);
            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setPositiveButton(R.string.continue_anyway, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton(R.string.cancel_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

}
