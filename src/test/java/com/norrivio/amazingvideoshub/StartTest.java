/*
 * Drives the splash screen's start paths against the BackendServer: the first run's wait into the
 * main screen with the catalog loaded, the offline and server-down alerts, the deep links that
 * lead to premium, the web flow or straight to the main screen, and which screen hears the
 * connectivity broadcast. Each test stores its state through Utility before it starts the splash,
 * because the splash acts on that state while it is being set up. A single idle() does not end the
 * first run's wait, so afterTheSplash polls until a result appears.
 */
package com.norrivio.amazingvideoshub;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import com.norrivio.amazingvideoshub.objects.PreferenceData;
import com.norrivio.amazingvideoshub.uifiles.FVideoDataActivity;
import com.norrivio.amazingvideoshub.uifiles.MainActivityNew;
import com.norrivio.amazingvideoshub.uifiles.PremiumActivity;
import com.norrivio.amazingvideoshub.uifiles.SplashScreenActivity;
import com.norrivio.amazingvideoshub.utils.ConnectivityStateReceiver;
import com.norrivio.amazingvideoshub.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void firstRunWaitsOutTheSplashThenOpensTheMainScreenWithTheCatalog() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Setup alone, before any idling, already shows the version text and stores "en" as the
        // language preference.
        assertEquals("V1.0", ((TextView) splash.findViewById(R.id.text_version_name)).getText().toString());
        assertEquals("en", PreferenceData.getStringPref("language", app));
        idle();
        // No setSecondTime call, so this is a first run, and one idle() is not enough to start the
        // next screen.
        assertNull(nextStarted());

        Intent main = afterTheSplash(this::nextStarted);
        assertEquals(MainActivityNew.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Reaching the main screen marks later starts as second runs, the state that openMain and
        // the other tests set by hand.
        assertTrue(Utility.isSecondTime(app));
        assertFalse(Utility.isGoogleWalletSubscribed(app));
        // "Soon" has no Content and is left out
        assertEquals(4, MainActivityNew.lc_AllVideos.size());
        assertEquals("Comedy", MainActivityNew.lc_AllVideos.get(0).getName());
    }

    @Test
    public void offlineStartAlertsAndFinishes() throws Exception {
        // The active network is cleared before the splash is built, so both the first-run path and
        // the second-run path find no connection.
        offline();
        SplashScreenActivity firstRun = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The first run's alert only comes after its wait, so this polls for an alert message and
        // not for a started screen.
        afterTheSplash(AppTestBase::latestAlertMessage);
        assertOfflineAlertFinishes(firstRun);

        // Reset so that latestAlertMessage reports the second run's dialog and not the first
        // run's, which is still on record.
        ShadowAlertDialog.reset();
        Utility.setSecondTime(app, true);
        assertOfflineAlertFinishes(start(SplashScreenActivity.class, null));
    }

    /** Idles the main looper until the first run's splash has waited out its timer and seen gives something. */
    private static <T> T afterTheSplash(Supplier<T> seen) throws InterruptedException {
        // Checks once before any sleep, then every 200 ms idles the main looper and checks again;
        // after 30 seconds it returns null, so the caller's assertion fails instead of the test
        // hanging.
        T value = seen.get();
        for (long deadline = System.currentTimeMillis() + 30_000; value == null && System.currentTimeMillis() < deadline; value = seen.get()) {
            Thread.sleep(200);
            idle();
        }
        return value;
    }

    /**
     * The neutral button of the no-internet alert finishes the splash and starts no other screen.
     */
    private void assertOfflineAlertFinishes(SplashScreenActivity splash) {
        assertEquals(app.getString(R.string.No_Internet_Connection), latestAlertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(splash.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void serverErrorShowsTheConnectionError() throws Exception {
        // Nothing listens on that port, so SendHTTPUrl returns null for the catalog request while
        // the shadow network still reports a connection.
        serverDown();
        Utility.setSecondTime(app, true);
        start(SplashScreenActivity.class, null);

        // A failed fetch with the network up shows the connection-error message, not the
        // no-internet one, and no screen opens.
        assertEquals(app.getString(R.string.error_in_connect_with_amazingvideos), latestAlertMessage());
        assertNull(nextStarted());
    }

    @Test
    public void inAppPurchaseDeepLinkOpensPremium() {
        // The flowName inAppPurchases opens PremiumActivity with from=1 and marks the user both as
        // a deep-link user and as an in-app purchase.
        start(SplashScreenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("amazingvideos://open?flowName=inAppPurchases")));

        Intent next = nextStarted();
        assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("from", 0));
        assertTrue(Utility.isDeeplinkUser(app));
        assertTrue(Utility.getInAppPurchase(app));
    }

    @Test
    public void otherDeepLinkOpensTheWebSubscriptionFlow() {
        // Any other flowName goes to the web flow; the flow name is saved along with the whole
        // incoming link in percent-encoded form.
        SplashScreenActivity splash = start(SplashScreenActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("amazingvideos://open?flowName=SchemeHTML")));

        assertEquals(FVideoDataActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("SchemeHTML", Utility.getFlowName(app));
        assertEquals("amazingvideos%3A%2F%2Fopen%3FflowName%3DSchemeHTML", Utility.getReferringLink(app));
    }

    @Test
    public void premiumUsersDeepLinkIsNotTakenAsANewFlow() {
        // A user already premium through savePremiumSDK goes to the main screen, and the link does
        // not make them a deep-link user.
        Utility.savePremiumSDK(app, true);
        start(SplashScreenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("amazingvideos://open?flowName=SchemeHTML")));

        assertEquals(MainActivityNew.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(Utility.isDeeplinkUser(app));
    }

    @Test
    public void connectivityChangesReachTheCurrentListener() {
        Utility.setSecondTime(app, true);
        SplashScreenActivity splash = start(SplashScreenActivity.class, null);
        // Each started activity puts itself in the receiver's single static listener field and
        // replaces the one before it.
        assertSame(splash, ConnectivityStateReceiver.connectivityReceiverListener);
        PremiumActivity premium = start(PremiumActivity.class, null);
        assertSame(premium, ConnectivityStateReceiver.connectivityReceiverListener);

        List<Boolean> heard = new ArrayList<>();
        // The lambda records what each broadcast reports: true while the default shadow network is
        // connected, false after offline().
        ConnectivityStateReceiver.connectivityReceiverListener = heard::add;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        offline();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Cleared so the lambda does not carry over into later tests through the static field.
        ConnectivityStateReceiver.connectivityReceiverListener = null;
        assertEquals(List.of(true, false), heard);
    }
}
