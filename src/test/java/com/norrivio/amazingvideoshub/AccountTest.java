/*
 * Robolectric tests of the account flows. They cover a successful password change, every way a
 * change can be refused, and the automatic sign-up that opening the main screen performs for a
 * signed-out premium user. The AppTestBase helpers sign in, start activities, let pending work
 * finish with idle() and call the API directly. signInError then shows which password the server
 * now accepts.
 */
package com.norrivio.amazingvideoshub;

import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import com.norrivio.amazingvideoshub.uifiles.ChangePasswordActivity;
import com.norrivio.amazingvideoshub.utils.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTestBase {

    @Test
    public void changePasswordSavesTheNewOneWhichTheServerNowTakes() {
        String phone = signInPremium();
        ChangePasswordActivity a = start(ChangePasswordActivity.class, null);
        // The new password contains '&', so it must survive encoding in the query for the later
        // sign-in with it to succeed.
        change(a, "pw1", "pw&2", "pw&2");

        assertEquals("pw&2", Utility.getPassword(app));
        assertEquals(app.getString(R.string.password_changed), latestAlertMessage());
        // Pressing the success dialog's neutral button is what finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(a.isFinishing());
        // Error 0 means the server accepts the new password, and Error 1 means it now refuses the
        // old one.
        assertEquals(0, signInError(phone, "pw&2"));
        assertEquals(1, signInError(phone, "pw1"));
    }

    @Test
    public void changePasswordRefusalsKeepTheOldPassword() throws Exception {
        signInPremium();
        ChangePasswordActivity a = start(ChangePasswordActivity.class, null);
        EditText current = a.findViewById(R.id.edittext_current_password), confirm = a.findViewById(R.id.edittext_confirm_password);

        // These cases follow the activity's check order. An empty current field shows its hint,
        // "p2" is shorter than 3 characters, an empty confirmation shows its hint, and a mismatch
        // shows a toast.
        change(a, "", "pw2", "pw2");
        assertEquals(current.getHint().toString(), current.getError().toString());
        change(a, "pw1", "p2", "p2");
        assertEquals(app.getString(R.string.enter_min_3_digit), ((EditText) a.findViewById(R.id.edittext_new_password)).getError().toString());
        change(a, "pw1", "pw2", "");
        assertEquals(confirm.getHint().toString(), confirm.getError().toString());
        change(a, "pw1", "pw2", "pw3");
        assertEquals(app.getString(R.string.password_not_matched), ShadowToast.getTextOfLatestToast());
        // No alert after the four local refusals shows that none of them reached the server.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A wrong current password shows the server's Result text as the alert message.
        change(a, "bad", "pw2", "pw2");
        assertEquals("Current password is wrong", latestAlertMessage());
        // With the server down the task gets null and shows error_retrieving_user.
        serverDown();
        change(a, "pw1", "pw2", "pw2");
        assertEquals(app.getString(R.string.error_retrieving_user), latestAlertMessage());
        // Offline, only the connectivity toast appears, because that check comes before
        // validation.
        offline();
        change(a, "pw1", "pw2", "pw2");
        assertEquals(app.getString(R.string.No_Internet_Connection), ShadowToast.getTextOfLatestToast());

        // After every refused attempt the stored password is unchanged and the screen is still
        // open.
        assertEquals("pw1", Utility.getPassword(app));
        assertFalse(a.isFinishing());
    }

    @Test
    public void signedOutPremiumUserGetsAnAccountWhenMainOpensAndIsOfferedAPasswordChange() {
        String phone = newPhone();
        autoSignUp(phone, "a+b&c");

        assertEquals(0, signInError(phone, "a+b&c"));
        assertFalse(Utility.isUserSignedOut(app));
        String message = latestAlertMessage();
        // The alert must tell the user both the phone number and the password that were used for
        // the new account.
        assertTrue(message, message.contains(phone) && message.contains("a+b&c"));
        Button change = ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.change_password), change.getText().toString());
        change.performClick();
        idle();
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void autoSignUpRefusedByTheServerShowsItsMessageAndKeepsTheUserSignedOut() {
        String phone = newPhone();
        // Registering the number first with another password makes the automatic sign-up conflict
        // with an existing account.
        api("Login?type=signup&phonenumber=" + phone + "&password=other");
        autoSignUp(phone, "auto1");
        assertEquals("An account with this number already exists", latestAlertMessage());
        assertTrue(Utility.isUserSignedOut(app));
    }

    private void autoSignUp(String phone, String password) {
        // Sets up the state this test class uses for automatic sign-up: a premium flag, signed
        // out, with a saved phone number and password, before the main screen opens.
        Utility.savePremiumSDK(app, true);
        Utility.setUserSignedOut(app, true);
        Utility.savePhoneNumber(app, phone);
        Utility.savePassword(app, password);
        openMain();
    }

    private int signInError(String phone, String password) {
        // The password is passed through Uri.encode for the query. optInt returns -1 when the
        // answer has no Error.
        return api("Login?type=signin&phonenumber=" + phone + "&password=" + Uri.encode(password)).optInt("Error", -1);
    }

    /**
     * The texts go in order to the current, new and confirm fields before the button is clicked.
     */
    private static void change(ChangePasswordActivity a, String... texts) {
        int[] ids = {R.id.edittext_current_password, R.id.edittext_new_password, R.id.edittext_confirm_password};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(texts[i]);
        }
        a.findViewById(R.id.button_change_password).performClick();
        // idle() lets the clicked task run through to onPostExecute before the test makes its
        // assertions.
        idle();
    }
}
