/*
 * Checks which account rows SettingsActivity shows for premium, non-premium and signed-out users,
 * and what each row starts. Sign-out goes through a confirm dialog whose positive button clears
 * the saved phone and password, sets the signed-out flag, reloads the catalog and turns the
 * sign-out row into a sign-in row. The account-details and unsubscribe rows open a dialog with a
 * WebView whose loaded data must contain the subscriber's phone; without a network the same row
 * shows a toast instead. Flags set through Utility before start() decide which rows appear.
 */
package com.norrivio.amazingvideoshub;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrivio.amazingvideoshub.uifiles.ChangePasswordActivity;
import com.norrivio.amazingvideoshub.uifiles.MainActivityNew;
import com.norrivio.amazingvideoshub.uifiles.SettingsActivity;
import com.norrivio.amazingvideoshub.utils.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    private SettingsActivity settings() {
        return start(SettingsActivity.class, null);
    }

    private static int visibility(SettingsActivity s, int id) {
        return s.findViewById(id).getVisibility();
    }

    private static String text(SettingsActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    @Test
    public void signedInPremiumUserChangesPasswordAndSignsOut() {
        String phone = signInPremium();
        // The premium sign-in comes before openMain, so the main screen and its settings see a
        // signed-in user.
        MainActivityNew main = openMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity s = start(SettingsActivity.class, nextStarted());

        s.findViewById(R.id.relative_change_password).performClick();
        // The change-password row starts its own screen while settings stays open.
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(app.getString(R.string.sign_out), text(s, R.id.txtSignout));
        assertEquals(phone, text(s, R.id.txtUserPhoneNumber));

        s.findViewById(R.id.relative_sign_out).performClick();
        idle();
        assertEquals(app.getString(R.string.user_sign_out), latestAlertMessage());
        // An empty catalog lets the size check below show that signing out reloads it.
        MainActivityNew.lc_AllVideos = new ArrayList<>();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("", Utility.getPhoneNumber(app));
        assertEquals("", Utility.getPassword(app));
        assertTrue(Utility.isUserSignedOut(app));
        assertEquals(4, MainActivityNew.lc_AllVideos.size());
        // The views of the same open activity must change, without it being restarted.
        assertEquals(app.getString(R.string.sign_in), text(s, R.id.txtSignout));
        assertEquals(View.GONE, visibility(s, R.id.txtUserPhoneNumber));
        assertEquals(View.GONE, visibility(s, R.id.relative_change_password));
    }

    @Test
    public void signedOutPremiumUserSignsInAndNonPremiumUserSeesNoAccountRows() {
        Utility.savePremiumSDK(app, true);
        Utility.setUserSignedOut(app, true);
        SettingsActivity s = settings();
        assertEquals(app.getString(R.string.sign_in), text(s, R.id.txtSignout));
        assertEquals(View.GONE, visibility(s, R.id.relative_change_password));
        s.findViewById(R.id.relative_sign_out).performClick();
        Intent signIn = nextStarted();
        // The sign-in row must open sign-in on its first tab with sign-up disabled.
        assertSignInRedirect(signIn);

        Utility.savePremiumSDK(app, false);
        Utility.setUserSignedOut(app, false);
        s = settings();
        // A signed-in non-premium user gets neither the sign-out nor the change-password row.
        assertEquals(View.GONE, visibility(s, R.id.relative_sign_out));
        assertEquals(View.GONE, visibility(s, R.id.relative_change_password));
    }

    @Test
    public void accountDetailsAndUnsubscribePagesShowTheBillingPageForTheSubscriber() {
        String phone = newPhone();
        // These flags and the billing values are set while premium is off, so the first screen
        // shows that the flags alone do not reveal the rows.
        Utility.setIsShowMyAccount(app, true);
        Utility.setIsShowUnsub(app, true);
        Utility.setSubscribePhoneNumber(app, phone);
        Utility.setBillingChannelId(app, "7");
        SettingsActivity s = settings();
        assertEquals(View.GONE, visibility(s, R.id.layout_my_account_details));
        assertEquals(View.GONE, visibility(s, R.id.layout_how_to_unSub));

        // The same flags with premium on must show both rows.
        Utility.savePremiumSDK(app, true);
        s = settings();
        for (int row : new int[] {R.id.layout_my_account_details, R.id.layout_how_to_unSub}) {
            assertEquals(View.VISIBLE, visibility(s, row));
            s.findViewById(row).performClick();
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            WebView page = dialog.findViewById(R.id.show_webview_details);
            // The dialog's page must be loaded through loadDataWithBaseURL with data that includes
            // the subscriber phone set above.
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(phone));
            dialog.findViewById(R.id.buttonOk).performClick();
            // The OK button must dismiss the dialog before the loop moves on to the next row.
            assertFalse(dialog.isShowing());
        }

        // A null active network makes the row show a toast and open no dialog.
        offline();
        s.findViewById(R.id.layout_my_account_details).performClick();
        assertEquals(app.getString(R.string.No_Internet_Connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyPolicyAndShareRowsOpenTheirIntents() {
        SettingsActivity s = settings();
        s.findViewById(R.id.relative_privacy_policy).performClick();
        Intent policy = nextStarted();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://privacy.example/policy", policy.getDataString());

        s.findViewById(R.id.relative_share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing goes through a chooser whose EXTRA_INTENT is the send intent, with text ending
        // in the app's package name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));

        // Deep-link users must not see the privacy-policy row.
        Utility.setDeeplinkUser(app, true);
        assertEquals(View.GONE, visibility(settings(), R.id.relative_privacy_policy));
    }
}
