/*
 * Drives SignInUpActivity and OTPActivity against the backend server through their text fields and
 * buttons. The helpers at the bottom type into fields, and click then idle the main looper so that
 * posted AsyncTask results arrive before the asserts. Sign-up validation is checked field by field
 * through EditText errors, toasts and alerts; a valid sign-up hands off to OTPActivity, whose
 * correct code creates the account; sign-in and forgot-password show the server's answers in
 * alerts. Outcomes are checked both in Utility's saved values and by calling the server's Login
 * API directly. newPhone() keeps accounts apart across tests.
 */
package com.norrivio.amazingvideoshub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.norrivio.amazingvideoshub.uifiles.MainActivityNew;
import com.norrivio.amazingvideoshub.uifiles.OTPActivity;
import com.norrivio.amazingvideoshub.uifiles.SignInUpActivity;
import com.norrivio.amazingvideoshub.utils.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInUpTest extends AppTestBase {

    @Test
    public void signUpSendsACodeAndTheRightCodeCreatesTheAccountAndOpensMain() {
        String phone = newPhone();
        // The number is typed as a plus sign, the first two digits, a space and the rest; for
        // example "5700001" becomes "+57 00001". The saved number must still equal the plain
        // digits.
        String typed = "+" + phone.substring(0, 2) + " " + phone.substring(2);
        SignInUpActivity a = start(SignInUpActivity.class, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_signup_main).getVisibility());
        // The ampersand in the password checks that it reaches the server encoded.
        signUp(a, typed, "se&cret", "se&cret");

        Intent otpIntent = nextStarted();
        assertEquals(OTPActivity.class.getName(), otpIntent.getComponent().getClassName());
        assertEquals("1", otpIntent.getStringExtra("viewType"));
        assertEquals(phone, Utility.getPhoneNumber(app));
        assertEquals("se&cret", Utility.getPassword(app));

        // Nulling the catalog lets the size check below show that verification reloaded it.
        MainActivityNew.lc_AllVideos = null;
        OTPActivity otp = start(OTPActivity.class, otpIntent);
        // codeSentTo reads the code the server issued for this number.
        type(otp, R.id.edittext_otp, server().codeSentTo(phone));
        click(otp, R.id.button_verify);
        // The server must now accept a sign-in with the saved password, which is sent here with &
        // as %26.
        assertEquals(0, api("Login?type=signin&phonenumber=" + phone + "&password=se%26cret").optInt("Error", -1));
        assertEquals(4, MainActivityNew.lc_AllVideos.size());
        assertEquals(MainActivityNew.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(otp.isFinishing());
    }

    @Test
    public void otpRefusesAnEmptyOrWrongCode() {
        String phone = newPhone();
        // The number is registered through CheckUser, and phone and password are saved the way a
        // sign-up leaves them.
        api("CheckUser?username=" + phone + "&password=secret");
        Utility.savePhoneNumber(app, phone);
        Utility.savePassword(app, "secret");
        OTPActivity otp = start(OTPActivity.class, new Intent(app, OTPActivity.class).putExtra("viewType", "1"));

        click(otp, R.id.button_verify);
        // An empty code is refused with a field error, without a request.
        assertEquals(app.getString(R.string.otp_required), error(otp, R.id.edittext_otp));
        type(otp, R.id.edittext_otp, "0000");
        click(otp, R.id.button_verify);
        assertEquals("Invalid verification code", latestAlertMessage());
        assertNull(nextStarted());
        // The server must still refuse sign-in, so no account was created.
        assertEquals(1, api("Login?type=signin&phonenumber=" + phone + "&password=secret").optInt("Error", -1));
    }

    @Test
    public void signUpChecksTheFieldsInOrderAndShowsRefusals() {
        String taken = newPhone();
        api("Login?type=signup&phonenumber=" + taken + "&password=pw1");
        SignInUpActivity a = start(SignInUpActivity.class, null);

        // Each call refills all three fields, so only the first bad field decides the error; an
        // empty field's error equals its hint.
        signUp(a, "", "secret", "secret");
        assertEquals(hint(a, R.id.edittext_phonenumber), error(a, R.id.edittext_phonenumber));
        // A five-digit number is refused as invalid.
        signUp(a, "12345", "secret", "secret");
        assertEquals(app.getString(R.string.invalid_phone), error(a, R.id.edittext_phonenumber));
        signUp(a, taken, "", "secret");
        assertEquals(hint(a, R.id.edittext_password_signup), error(a, R.id.edittext_password_signup));
        signUp(a, taken, "ab", "ab");
        assertEquals(app.getString(R.string.enter_min_3_digit), error(a, R.id.edittext_password_signup));
        signUp(a, taken, "secret", "");
        assertEquals(hint(a, R.id.edittext_confirm_password_signup), error(a, R.id.edittext_confirm_password_signup));
        // The passwords differ only in case, so the comparison is case-sensitive; a mismatch shows
        // a toast, not an alert.
        signUp(a, taken, "secret", "secreT");
        assertEquals(app.getString(R.string.password_not_matched), ShadowToast.getTextOfLatestToast());
        // No alert so far shows that every check above ran locally without reaching the server.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        signUp(a, taken, "secret", "secret");
        assertEquals("This number is already registered", latestAlertMessage());
        offline();
        // With all fields valid, a missing network gives a toast and nothing starts.
        signUp(a, newPhone(), "secret", "secret");
        assertEquals(app.getString(R.string.no_network_connection_detected), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void signInShowsSuccessThenSavesTheUserReloadsAndOpensMain() {
        String phone = newPhone();
        // The password is p+w&1, URL-encoded for this direct call; the app must send it so that
        // the server matches.
        api("Login?type=signup&phonenumber=" + phone + "&password=p%2Bw%261");
        Utility.setUserSignedOut(app, true);
        SignInUpActivity a = start(SignInUpActivity.class, new Intent(app, SignInUpActivity.class).putExtra("tab_type", "0"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_login).getVisibility());
        signIn(a, phone, "p+w&1");
        // The success alert comes first; the user is saved and the catalog reloaded only when its
        // neutral button is pressed.
        assertEquals(app.getString(R.string.successfull_login), latestAlertMessage());

        MainActivityNew.lc_AllVideos = null;
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(phone, Utility.getPhoneNumber(app));
        assertEquals("p+w&1", Utility.getPassword(app));
        assertFalse(Utility.isUserSignedOut(app));
        assertEquals(4, MainActivityNew.lc_AllVideos.size());
        assertEquals(MainActivityNew.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** The app's adapters send tab_type as an int, which must open the sign-in tab too. */
    @Test
    public void signInRefusalsAndFailures() throws Exception {
        String phone = newPhone();
        api("Login?type=signup&phonenumber=" + phone + "&password=secret");
        // An int extra, unlike the string one used above.
        SignInUpActivity a = start(SignInUpActivity.class, new Intent(app, SignInUpActivity.class).putExtra("tab_type", 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_login).getVisibility());

        // An unknown number gives the app's own message, while a wrong password shows the server's
        // text.
        signIn(a, newPhone(), "secret");
        assertEquals(app.getString(R.string.invalid_sign_in), latestAlertMessage());
        signIn(a, phone, "wrong");
        assertEquals("Wrong password", latestAlertMessage());
        // A reachable network with no server gives the retrieval error, while a missing network
        // gives a toast without a request.
        serverDown();
        signIn(a, phone, "secret");
        assertEquals(app.getString(R.string.error_retrieving_user), latestAlertMessage());
        offline();
        signIn(a, phone, "secret");
        assertEquals(app.getString(R.string.no_network_connection_detected), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // No failed attempt may save a phone number.
        assertEquals("", Utility.getPhoneNumber(app));
    }

    @Test
    public void forgotPasswordShowsTheServersAnswerOrAsksForThePhone() {
        String phone = newPhone();
        api("Login?type=signup&phonenumber=" + phone + "&password=secret");
        SignInUpActivity a = start(SignInUpActivity.class, new Intent(app, SignInUpActivity.class).putExtra("tab_type", "0"));

        // With the field empty and no saved number, the app asks for the phone.
        click(a, R.id.textview_forgot_password);
        assertEquals(app.getString(R.string.no_phonenumber), latestAlertMessage());
        type(a, R.id.edittext_phonenumber_signin, phone);
        click(a, R.id.textview_forgot_password);
        assertEquals(app.getString(R.string.forgetpassword_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Your password has been sent by SMS to " + phone, latestAlertMessage());
        type(a, R.id.edittext_phonenumber_signin, newPhone());
        click(a, R.id.textview_forgot_password);
        assertEquals("No account found for this number", latestAlertMessage());
        // The field still holds an unregistered number, yet the reply names the saved number, so
        // the saved number takes priority over the field.
        Utility.savePhoneNumber(app, phone);
        click(a, R.id.textview_forgot_password);
        assertEquals("Your password has been sent by SMS to " + phone, latestAlertMessage());
    }

    /** A tap focuses the field before its click; Robolectric's getCurrentFocus needs telling. */
    @Test
    public void phoneFieldClickOpensNoPickerAndTakesTypedText() {
        SignInUpActivity a = start(SignInUpActivity.class, null);
        EditText phone = a.findViewById(R.id.edittext_phonenumber);
        // Robolectric does not move focus on a click, so the focused field is set by hand first.
        shadowOf(a).setCurrentFocus(phone);
        phone.performClick();
        idle();
        // Clicking the phone field must not start another activity.
        assertNull(nextStarted());
        assertTrue(phone.isFocused());
        phone.setText("5712345");
        assertEquals("5712345", phone.getText().toString());
    }

    private static void signUp(Activity a, String phone, String password, String confirm) {
        type(a, R.id.edittext_phonenumber, phone);
        type(a, R.id.edittext_password_signup, password);
        type(a, R.id.edittext_confirm_password_signup, confirm);
        click(a, R.id.button_signup);
    }

    private static void signIn(Activity a, String phone, String password) {
        type(a, R.id.edittext_phonenumber_signin, phone);
        type(a, R.id.edittext_password, password);
        click(a, R.id.button_signin);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Idling after each click lets AsyncTask results and dialogs appear before the caller asserts.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String hint(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getHint().toString();
    }

    private static String error(Activity a, int id) {
        // String.valueOf turns a missing error into "null" rather than throwing.
        return String.valueOf(((EditText) a.findViewById(id)).getError());
    }
}
