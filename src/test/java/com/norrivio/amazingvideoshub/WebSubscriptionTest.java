package com.norrivio.amazingvideoshub;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrivio.amazingvideoshub.uifiles.FVideoDataActivity;
import com.norrivio.amazingvideoshub.uifiles.MainActivityNew;
import com.norrivio.amazingvideoshub.uifiles.SplashScreenActivity;
import com.norrivio.amazingvideoshub.utils.Utility;

import org.junit.Test;

import java.util.ArrayList;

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

    private void redirect(String url) {
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.shouldOverrideUrlLoading(page, url);
    }

    @Test
    public void successfulRedirectStoresTheSubscriberAndOpensTheMainScreen() {
        openFlow();
        String loaded = shadowOf(page).getLastLoadedUrl();
        assertTrue(loaded.startsWith("https://videos-web.example/index.html?"));
        assertTrue(loaded.contains("flowName=SchemeHTML"));

        String phone = newPhone();
        MainActivityNew.lc_AllVideos = new ArrayList<>();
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

        idle();
        assertEquals(4, MainActivityNew.lc_AllVideos.size());
        assertEquals(MainActivityNew.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(flow.isFinishing());
    }

    @Test
    public void lookupFailureFailedResultAndForeignUrls() {
        openFlow();
        redirect("amazingvideos://done?result=SUCCESS&lookupStatus=1&MSISDN=" + newPhone());
        assertTrue(Utility.getPremiumSDK(app));
        assertFalse(Utility.isActiveUser);

        redirect("https://videos-web.example/next?result=FAILED&bChannelId=9");
        assertTrue(Utility.getPremiumSDK(app));
        assertEquals("", Utility.getBillingChannelId(app));

        redirect("amazingvideos://done?result=FAILED");
        assertFalse(Utility.getPremiumSDK(app));
    }
}
