/*
 * Covers PremiumActivity's Google Play subscription path. Purchases are simulated by calling
 * onActivityResult with request code 1001, and the tests check the stored subscription flag,
 * events logged under the Adjust tag, the catalog reload into MainActivityNew.lc_AllVideos and the
 * next activity started. The last test binds a fake in-app billing service whose purchase list
 * holds the subscription id, and expects both PremiumActivity and the splash screen to set the
 * flag from it.
 */
package com.norrivio.amazingvideoshub;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.norrivio.amazingvideoshub.objects.Global;
import com.norrivio.amazingvideoshub.uifiles.MainActivityNew;
import com.norrivio.amazingvideoshub.uifiles.PremiumActivity;
import com.norrivio.amazingvideoshub.uifiles.SignInUpActivity;
import com.norrivio.amazingvideoshub.uifiles.SplashScreenActivity;
import com.norrivio.amazingvideoshub.utils.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PremiumTest extends AppTestBase {

    /** A store that reports the app's subscription as bought. */
    static class PaidStore extends IInAppBillingService.Stub {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            // The bundle lists only the app's subscription id under INAPP_PURCHASE_ITEM_LIST.
            Bundle owned = new Bundle();
            owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(List.of(Global.GOOGLE_WALLET_SUBSCIPTION_ID)));
            return owned;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            return null;
        }
    }

    private static boolean adjustLogged(String event) {
        // Any message under the Adjust tag that contains the event name counts.
        return ShadowLog.getLogsForTag("Adjust").stream().anyMatch(l -> l.msg.contains(event));
    }

    @Test
    public void withoutAStoreThePurchaseButtonBuysNothing() {
        PremiumActivity premium = start(PremiumActivity.class, null);
        premium.findViewById(R.id.button_google_wallet).performClick();
        // Runs the main looper two seconds ahead, so tasks the click posted with a delay also run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNull(nextStarted());
        assertFalse(Utility.isGoogleWalletSubscribed(app));
    }

    @Test
    public void purchaseSubscribesReloadsTheCatalogAndOpensTheMainScreen() {
        PremiumActivity premium = start(PremiumActivity.class, null);
        // An empty catalog lets the size check below show that the purchase triggered a reload.
        MainActivityNew.lc_AllVideos = new ArrayList<>();
        // A RESULT_OK with an empty intent for request code 1001 must be taken as a completed
        // purchase.
        shadowOf(premium).callOnActivityResult(1001, Activity.RESULT_OK, new Intent());
        idle();

        assertTrue(Utility.isGoogleWalletSubscribed(app));
        assertTrue(adjustLogged("google_wallet_purchase_success"));
        assertEquals(4, MainActivityNew.lc_AllVideos.size());
        assertEquals(MainActivityNew.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(premium.isFinishing());
    }

    @Test
    public void signedOutBuyerIsSentToSignIn() {
        // A signed-out buyer must be sent to sign-in with isFree set, rather than to the main
        // screen.
        Utility.setUserSignedOut(app, true);
        PremiumActivity premium = start(PremiumActivity.class, null);
        shadowOf(premium).callOnActivityResult(1001, Activity.RESULT_OK, new Intent());
        idle();

        Intent signIn = nextStarted();
        assertEquals(SignInUpActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("isFree", false));
        // The signed-out flag must be cleared, while the subscription stays recorded.
        assertFalse(Utility.isUserSignedOut(app));
        assertTrue(Utility.isGoogleWalletSubscribed(app));
    }

    @Test
    public void cancelledPurchaseLogsTheFailureAndSubscribesNobody() {
        PremiumActivity premium = start(PremiumActivity.class, null);
        shadowOf(premium).callOnActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
        idle();

        assertTrue(adjustLogged("google_wallet_purchase_failed"));
        assertFalse(Utility.isGoogleWalletSubscribed(app));
        assertNull(nextStarted());
    }

    @Test
    public void paidStoreSubscriptionIsFoundByPremiumAndSplash() {
        // The binding is matched by the billing action and the com.android.vending package, and
        // the shadow hands PaidStore to the activity's connection.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), new PaidStore());
        PremiumActivity premium = start(PremiumActivity.class, null);
        assertTrue(Utility.isGoogleWalletSubscribed(app));
        // Finding an owned subscription must close the premium screen.
        assertTrue(premium.isFinishing());

        // The flag is cleared and the returning-user path is chosen, so the splash screen has to
        // find the purchase on its own.
        Utility.setGoogleWalletSubscibe(app, false);
        Utility.setSecondTime(app, true);
        start(SplashScreenActivity.class, null);
        assertTrue(Utility.isGoogleWalletSubscribed(app));
    }
}
