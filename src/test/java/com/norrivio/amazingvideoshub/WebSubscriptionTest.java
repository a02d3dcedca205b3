/*
 * Drives the web subscription flow that a non-premium deep link opens. openFlow goes through the
 * splash to FVideoDataActivity and keeps its web view. The tests then call that view's
 * WebViewClient directly, passing it load errors and redirect URLs as the page would. Results are
 * read back through Utility's stored values, so each redirect in a test sees the state the one
 * before it left.
 */
package com.norrivio.amazingvideoshub;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrivio.amazingvideoshub.uifiles.FVideoDataActivity;
import com.norrivio.amazingvideoshub.uifiles.MainActivityNew;
import com.norrivio.amazingvideoshub.uifiles.SplashScreenActivity;
import com.norrivio.amazingvideoshub.utils.Utility;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebSubscriptionTest extends AppTestBase {

    private FVideoDataActivity flow;
    private WebView page;

    private void openFlow() {
        start(SplashScreenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("amazingvideos://open?flowName=SchemeHTML")));
        flow = start(FVideoDataActivity.class, nextStarted());
        page = flow.findViewById(R.id.webv_guard);
    }

    /**
     * Passes the URL to the client's override check as if the page had navigated there; only the
     * state it leaves is checked, not the return value.
     */
    private void redirect(String url) {
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.shouldOverrideUrlLoading(page, url);
    }

    /**
     * Builds the request and a host-lookup error by hand; mainFrame tells whether the failure is
     * for the page itself or for one of its resources.
     */
    private void loadFails(String url, boolean mainFrame) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        shadowOf(page).getWebViewClient().onReceivedError(page, request, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
    }

    @Test
    public void aFailedImageKeepsThePageAndAFailedPageShowsTheErrorScreen() {
        openFlow();
        View errorScreen = flow.findViewById(R.id.infoScreenshot);
        // A failed resource keeps the page showing with the error screen gone; a failed main frame
        // swaps the two.
        loadFails("https://videos-web.example/logo.png", false);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, errorScreen.getVisibility());

        loadFails("https://videos-web.example/index.html", true);
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, errorScreen.getVisibility());
    }

    @Test
    public void successfulRedirectStoresTheSubscriberAndOpensTheMainScreen() {
        openFlow();
        String loaded = shadowOf(page).getLastLoadedUrl();
        // The flow page is loaded with the deep link's flow name among its query parameters.
        assertTrue(loaded.startsWith("https://videos-web.example/index.html?"));
        assertTrue(loaded.contains("flowName=SchemeHTML"));

        String phone = newPhone();
        // Emptied so the size checked after idle() can only come from a load made after the
        // redirect.
        MainActivityNew.lc_AllVideos = new ArrayList<>();
        // A SUCCESS with lookupStatus=0 makes the user premium through the web, not in-app. It
        // stores the MSISDN as both login and subscribe number along with the password, leaves the
        // user signed out, sets the unsubscribe and account flags and the billing channel, and
        // keeps the user active.
        redirect("amazingvideos://done?result=SUCCESS&lookupStatus=0&MSISDN=" + phone
                + "&password=secret&showU=true&showMyAccountDetails=true&bChannelId=7");

        assertTrue(Utility.getPremiumSDK(app));
        assertFalse(Utility.getInAppPurchase(app));
        assertEquals(phone, Utility.getPhoneNumber(app));
        assertEquals(phone, Utility.getSubscribePhoneNumber(app));
        assertEquals("secret", Utility.getPassword(app));
        assertTrue(Utility.isUserSignedOut(app));
        assertTrue(Utility.isShowUnsub(app));
        assertTrue(Utility.isShowMyAccount(app));
        assertEquals("7", Utility.getBillingChannelId(app));
        assertTrue(Utility.isActiveUser);

        // The catalog reload and the move to the main screen only happen once the looper runs.
        idle();
        assertEquals(4, MainActivityNew.lc_AllVideos.size());
        assertEquals(MainActivityNew.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(flow.isFinishing());
    }

    @Test
    public void lookupFailureFailedResultAndForeignUrls() {
        openFlow();
        // lookupStatus=1 still grants premium but clears isActiveUser.
        redirect("amazingvideos://done?result=SUCCESS&lookupStatus=1&MSISDN=" + newPhone());
        assertTrue(Utility.getPremiumSDK(app));
        assertFalse(Utility.isActiveUser);

        // On a URL outside the app's scheme the result and channel are not applied: premium stays
        // on and the billing channel stays empty.
        redirect("https://videos-web.example/next?result=FAILED&bChannelId=9");
        assertTrue(Utility.getPremiumSDK(app));
        assertEquals("", Utility.getBillingChannelId(app));

        // A FAILED result on the app's own scheme is what removes premium.
        redirect("amazingvideos://done?result=FAILED");
        assertFalse(Utility.getPremiumSDK(app));
    }
}
