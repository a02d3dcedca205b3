/*
 * Runs a combined sign-in and sign-up screen that validates a phone number and password, sends
 * them to a remote service from background tasks, and then either opens OTPActivity or loads the
 * content catalog and starts MainActivityNew. The header clicks call loginViewSetup or
 * signUpViewSetup, which set flag to 0 or 1 and focus that panel's phone field; an empty phone
 * field opens the phone number hint picker when a GoogleApiClient exists, and onActivityResult
 * writes the picked number into the field that flag selects. A successful Login leads to
 * callContentAPI, whose VideosApi task parses categories into static fields of other activities
 * before switching screens. The boolean preference "isBack" is shared with other screens and
 * decides whether the up button and the back key may close this one.
 */
package com.norrivio.amazingvideoshub.uifiles;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.norrivio.amazingvideoshub.R;
import com.norrivio.amazingvideoshub.objects.Category;
import com.norrivio.amazingvideoshub.objects.PreferenceData;
import com.norrivio.amazingvideoshub.objects.TinyDB;
import com.norrivio.amazingvideoshub.objects.Video;
import com.norrivio.amazingvideoshub.objects.VideoCategoryNew;
import com.norrivio.amazingvideoshub.util.JSONParser;
import com.norrivio.amazingvideoshub.utils.Logcat;
import com.norrivio.amazingvideoshub.utils.Utility;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both GoogleApiClient callback interfaces because setupHintNumber passes this activity
 * to addConnectionCallbacks and enableAutoManage; all three callback bodies are empty, so
 * connection changes never alter the screen.
 */
public class SignInUpActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String tag = "SignInUpActivity";
    /**
     * Delay in milliseconds that showKeyboard waits before focusing a field and asking for the
     * soft keyboard, so the keyboard opens 250 ms after the hint picker has closed.
     */
    static final int POST_DELAY = 250;
    private RelativeLayout mLayoutLoginBG, mLayoutSignUpBG, mLayoutLogin, mLayoutSignUpMain, mLayoutLoginHeader, mLayoutSignUpHeader;
    private InputMethodManager manager;
    /**
     * Stays null until setupHintNumber runs, which onCreate and initViews only do on Android M and
     * newer; setupFocusView checks for null, so on older devices the hint picker is never opened.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * handler and manager are created in setupHintNumber as well; showKeyboard and hideKeyboard
     * use them, and both are reached only through the hint picker path, which also requires that
     * method to have run.
     */
    private Handler handler;
    private Context mContext;
    /**
     * Request code passed to startIntentSenderForResult in showHintPhone and matched in
     * onActivityResult to recognise the picker's answer.
     */
    private static final int RC_HINT_PHONE = 11;
    private TextView mTextViewForgotPassword;
    private Button mButtonSignIn, mButtonSignUp;
    private EditText mEditTextPhoneNumber, mEditTextPassword, mEditTextConfirmPassword, mEditTextPhoneLogin, mEditTextPasswordLogin;

    /**
     * 0 while the sign-in panel is active, 1 while the sign-up panel is active; onActivityResult
     * reads it to choose which phone field receives the picked number or the keyboard.
     */
    int flag = 0;
    /**
     * Sent as the type query parameter of the login request; Login.doInBackground overwrites it
     * with its fourth argument, which the sign-in button passes as "signin".
     */
    String type = "";
    /**
     * Set to true whenever the launching intent has a "checkLogin" extra, whatever value that
     * extra holds.
     */
    private boolean checkLogin = false;
    /**
     * Read from the "disableSignup" boolean extra; when true, initViews hides the sign-up header
     * so the user cannot tap over to the sign-up panel.
     */
    private boolean disableSignup = false;

    /**
     * True while the confirm field shows the green check; the password watcher uses it to decide
     * whether an edit should clear the check or set it.
     */
    private boolean matching = false;
    /**
     * Loading dialog created by the VideosApi constructor, shown in its onPreExecute and removed
     * in its onPostExecute on success.
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_signin_up);
            mContext = this;
            // The hint picker client is only built from Android M upward, and any exception it
            // raises is ignored so the rest of the screen still gets set up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    setupHintNumber();
                } catch (Exception e) {
                }
            }
            // initViews must run before setupActionbar, because it may copy the "isAlreadyUser"
            // extra into the "isBack" preference that setupActionbar reads to show or hide the up
            // arrow.
            initViews();
            setupActionbar();

        } catch (Exception e) {
            // A failure here is only printed; the activity stays open with whatever views were set
            // up before the exception.
            e.printStackTrace();
        }
    }

    /**
     * Builds the credentials client with enableAutoManage, which connects and disconnects it along
     * with this activity's lifecycle; it is called from onCreate and again at the end of initViews
     * when no phone number is stored, and any exception is printed rather than rethrown.
     */
    public void setupHintNumber() {
        try {
            mGoogleApiClient = new GoogleApiClient
                    .Builder(this)
                    .addConnectionCallbacks(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.CREDENTIALS_API)
                    .build();
            handler = new Handler();
            manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up all views, attaches the click and text listeners, picks the first panel from the
     * intent extras and finally pre-fills both phone fields from the stored number when one
     * exists.
     */
    public void initViews() {
        try {
            mLayoutLoginHeader = findViewById(R.id.layout_login_header);
            mLayoutSignUpHeader = findViewById(R.id.layout_signup_header);

            mLayoutLoginBG = findViewById(R.id.layout_login_bg);
            mLayoutSignUpBG = findViewById(R.id.layout_signup_bg);

            mLayoutLogin = findViewById(R.id.layout_login);
            mLayoutSignUpMain = findViewById(R.id.layout_signup_main);

            mButtonSignIn = findViewById(R.id.button_signin);
            mTextViewForgotPassword = findViewById(R.id.textview_forgot_password);
            mEditTextPhoneLogin = findViewById(R.id.edittext_phonenumber_signin);
            // The sign-in phone field starts non-focusable so that a first tap goes to its click
            // listener instead of straight into editing; setSignInPhoneNumberLoginView or a stored
            // number makes it focusable later.
            mEditTextPhoneLogin.setFocusable(false);
            mEditTextPhoneLogin.setFocusableInTouchMode(false);
            mEditTextPhoneLogin.setClickable(false);
            mEditTextPasswordLogin = findViewById(R.id.edittext_password);

            mButtonSignUp = findViewById(R.id.button_signup);
            mEditTextPhoneNumber = findViewById(R.id.edittext_phonenumber);

            mEditTextPassword = findViewById(R.id.edittext_password_signup);
            mEditTextConfirmPassword = findViewById(R.id.edittext_confirm_password_signup);

            // Tapping a header switches panels; each setup method also focuses that panel's phone
            // field and can open the hint picker.
            mLayoutLoginHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginViewSetup();
                }
            });
            mLayoutSignUpHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signUpViewSetup();
                }
            });
            // Tapping either phone field goes through setupFocusView, which opens the hint picker
            // only while the field is still empty.
            mEditTextPhoneLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupFocusView(mEditTextPhoneLogin);
                }
            });
            mEditTextPhoneNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupFocusView(mEditTextPhoneNumber);
                }
            });
            // Sign-up click: checks run in a fixed order and stop at the first failure, marking
            // only that field with an error.
            mButtonSignUp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Without a connection only a toast is shown and no field is
                                // checked.
                                if (Utility.isOnline(mContext)) {
                                    String phoneNumber = "", password = "", lang = "";
                                    if (mEditTextPhoneNumber.getText().toString().trim().length() > 0) {
                                        // Five or fewer characters after trimming count as
                                        // invalid, so "12345" is rejected and "123456" passes on
                                        // to the password checks.
                                        if (mEditTextPhoneNumber.getText().toString().trim().length() > 5) {
                                            if (mEditTextPassword.getText().toString().trim().length() > 0) {
                                                // The password needs at least three trimmed
                                                // characters; "ab" gets the minimum-length error and
                                                // "abc" passes.
                                                if (mEditTextPassword.getText().toString().trim().length() > 2) {
                                                    if (mEditTextConfirmPassword.getText().toString().trim().length() > 0) {
                                                        // Equality is checked on the untrimmed text, while
                                                        // the lengths above and the password that gets sent
                                                        // are trimmed, so "abc " and "abc" are treated as
                                                        // different here.
                                                        if (mEditTextPassword.getText().toString().equals(mEditTextConfirmPassword.getText().toString())) {
                                                            // Plus signs, spaces and hyphens are removed before
                                                            // sending, so "+44 20-7946" becomes "44207946"; the
                                                            // trimmed text is used so leading or trailing blanks
                                                            // are gone as well.
                                                            phoneNumber = mEditTextPhoneNumber.getText().toString().trim();
                                                            if (phoneNumber.contains("+")) {
                                                                phoneNumber = phoneNumber.replace("+", "");
                                                            }
                                                            if (phoneNumber.contains(" ")) {
                                                                phoneNumber = phoneNumber.replace(" ", "");
                                                            }
                                                            if (phoneNumber.contains("-")) {
                                                                phoneNumber = phoneNumber.replace("-", "");
                                                            }

                                                            password = mEditTextPassword.getText().toString().trim();
                                                            lang = PreferenceData.getStringPref("language", mContext);
                                                            type = "signup";
                                                            // The arguments are phone, password, language in
                                                            // that order, which CheckUserRegister.doInBackground
                                                            // reads as indexes 0, 1 and 2.
                                                            new CheckUserRegister().execute(phoneNumber, password, lang);
                                                        } else {
                                                            Toast.makeText(mContext, R.string.password_not_matched, Toast.LENGTH_LONG).show();
                                                        }

                                                    } else {
                                                        mEditTextConfirmPassword.setError(mEditTextConfirmPassword.getHint().toString());
                                                    }
                                                } else {
                                                    mEditTextPassword.setError(getString(R.string.enter_min_3_digit));
                                                }
                                            } else {
                                                mEditTextPassword.setError(mEditTextPassword.getHint().toString());
                                            }
                                        } else {
                                            mEditTextPhoneNumber.setError(getString(R.string.invalid_phone));
                                        }
                                    } else {
                                        mEditTextPhoneNumber.setError(mEditTextPhoneNumber.getHint().toString());
                                    }
                                } else {
                                    Toast.makeText(mContext, getResources().getString(R.string.no_network_connection_detected), Toast.LENGTH_LONG).show();
                                }
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
            // Sign-in click: the same phone and password checks as sign-up, without a confirm
            // field, and the same removal of plus signs, spaces and hyphens.
            mButtonSignIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Utility.isOnline(SignInUpActivity.this)) {
                            String phoneNumber = "", password = "", lang = "";
                            if (mEditTextPhoneLogin.getText().toString().trim().length() > 0) {
                                // As in sign-up, a number needs more than five trimmed characters
                                // to go further.
                                if (mEditTextPhoneLogin.getText().toString().trim().length() > 5) {
                                    if (mEditTextPasswordLogin.getText().toString().trim().length() > 0) {
                                        if (mEditTextPasswordLogin.getText().toString().trim().length() > 2) {
                                            phoneNumber = mEditTextPhoneLogin.getText().toString().trim();
                                            password = mEditTextPasswordLogin.getText().toString().trim();
                                            lang = PreferenceData.getStringPref("language", mContext);
                                            if (phoneNumber.contains("+")) {
                                                phoneNumber = phoneNumber.replace("+", "");
                                            }
                                            if (phoneNumber.contains(" ")) {
                                                phoneNumber = phoneNumber.replace(" ", "");
                                            }
                                            if (phoneNumber.contains("-")) {
                                                phoneNumber = phoneNumber.replace("-", "");
                                            }
                                            // The fourth argument "signin" becomes the shared type
                                            // field inside Login and is sent as the request's type
                                            // parameter.
                                            new Login().execute(phoneNumber, password, lang, "signin");
                                        } else {
                                            mEditTextPasswordLogin.setError(getString(R.string.enter_min_3_digit));
                                        }
                                    } else {
                                        mEditTextPasswordLogin.setError(mEditTextPasswordLogin.getHint().toString());
                                    }
                                } else {
                                    mEditTextPhoneLogin.setError(

                                            getString(R.string.invalid_phone));
                                }
                            } else {
                                mEditTextPhoneLogin.setError(mEditTextPhoneLogin.getHint().toString());
                            }
                        } else {
                            Toast.makeText(SignInUpActivity.this, getResources().getString(R.string.no_network_connection_detected), Toast.LENGTH_LONG).show();
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }

                }
            });
            // Forgot-password click: a stored phone number from Utility.getPhoneNumber is used
            // first, and the sign-in field is read only when that is null or empty.
            mTextViewForgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        String phoneNumber = Utility.getPhoneNumber(SignInUpActivity.this);
                        if (phoneNumber == null || phoneNumber.isEmpty()) {
                            if (mEditTextPhoneLogin.getText().toString().trim().length() > 0) {
                                // This length check uses the untrimmed text, unlike the emptiness
                                // check above it, so "  12345" passes with seven characters and
                                // the trimmed "12345" is then cleaned and sent.
                                if (mEditTextPhoneLogin.getText().toString().length() > 5) {
                                    phoneNumber = mEditTextPhoneLogin.getText().toString().trim();
                                    if (phoneNumber.contains("+")) {
                                        phoneNumber = phoneNumber.replace("+", "");
                                    }
                                    if (phoneNumber.contains(" ")) {
                                        phoneNumber = phoneNumber.replace(" ", "");
                                    }
                                    if (phoneNumber.contains("-")) {
                                        phoneNumber = phoneNumber.replace("-", "");
                                    }
                                    new forgetPasswordAPI().execute(phoneNumber);
                                } else {
                                    mEditTextPhoneLogin.setError(getString(R.string.phone_number_invalid));
                                }
                            } else {
                                mEditTextPhoneLogin.setError(mEditTextPhoneLogin.getHint().toString());
                                // With neither a stored number nor typed text, the field is marked
                                // and an alert explains that a phone number is needed.
                                Utility.alert(mContext, getString(R.string.forgetpassword_title), getString(R.string.no_phonenumber));
                            }
                        } else {
                            // A stored number is sent as it was saved, without the plus, space and
                            // hyphen removal applied to typed text.
                            new forgetPasswordAPI().execute(phoneNumber);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // Password watcher: with three or more trimmed characters the password gets the true
            // check, then the confirm check is toggled; a green confirm check is cleared by any
            // edit, and a cleared one turns green when both trimmed texts are equal.
            mEditTextPassword.addTextChangedListener(
                    new TextWatcher() {
                        public void afterTextChanged(Editable s) {
                            try {
                                if (mEditTextPassword.getText().toString().trim().length() >= 3) {
                                    mEditTextPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_true, 0);
                                    // Example: password "abc" and confirm "abc" set matching to
                                    // true; typing "abcd" then clears the confirm check and sets
                                    // matching to false, and "abcde" leaves it cleared because the
                                    // texts differ.
                                    if (matching) {
                                        mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                                        matching = false;
                                    } else {
                                        if (mEditTextPassword.getText().toString().trim().equals(mEditTextConfirmPassword.getText().toString().trim())) {
                                            mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_true, 0);
                                            matching = true;
                                        }
                                    }
                                } else {
                                    // Below three characters both fields fall back to the plain
                                    // check icon and matching is reset, whatever the confirm field
                                    // holds.
                                    mEditTextPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                                    mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                                    matching = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {

                        }
                    });
            // Confirm watcher recomputes from scratch on every edit: it first clears the check,
            // then turns it green only when both trimmed texts have at least three characters and
            // are equal.
            mEditTextConfirmPassword.addTextChangedListener(
                    new TextWatcher() {
                        public void afterTextChanged(Editable s) {
                            try {
                                mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                                matching = false;
                                if (mEditTextPassword.getText().toString().trim().length() >= 3 && mEditTextConfirmPassword.getText().toString().trim().length() >= 3) {
                                    // The comparison uses trimmed text, unlike the untrimmed
                                    // comparison in the sign-up click handler.
                                    if (mEditTextPassword.getText().toString().trim().equals(mEditTextConfirmPassword.getText().toString().trim())) {

                                        mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_true, 0);
                                        matching = true;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {

                        }
                    });

            // tab_type is read as a string and parsed: "1" opens sign-up, any other number opens
            // sign-in, and a missing string or non-numeric text throws into the catch, which also
            // opens sign-in; without the extra at all, sign-up opens.
            if (getIntent().hasExtra("tab_type")) {
                try {
                    if (Integer.parseInt(getIntent().getStringExtra("tab_type")) == 1) {
                        signUpViewSetup();
                    } else {
                        loginViewSetup();
                        // After opening sign-in, the sign-up phone field is also made focusable
                        // and goes through setupFocusView, so it ends up holding the focus
                        // request.
                        setSignUpPhoneNumberView();
                    }
                } catch (Exception e) {
                    loginViewSetup();
                    setSignUpPhoneNumberView();
                }
            } else {
                signUpViewSetup();
            }
            // Copies the "isAlreadyUser" boolean into the "isBack" preference, which
            // setupActionbar, onOptionsItemSelected and onBackPressed all read.
            if (getIntent().hasExtra("isAlreadyUser")) {
                Logcat.e(SignInUpActivity.tag, "isAlreadyUser :" + getIntent().getExtras().getBoolean("isAlreadyUser"));
                PreferenceData.setBooleanPref("isBack", SignInUpActivity.this, getIntent().getExtras().getBoolean("isAlreadyUser"));
            }
            // Only the presence of the extra is checked here, so an extra holding false still sets
            // checkLogin to true.
            if (getIntent().hasExtra("checkLogin")) {
                checkLogin = true;
            }
            if (getIntent().hasExtra("disableSignup")) {
                Logcat.e(SignInUpActivity.tag, "disableSignup");
                disableSignup = getIntent().getExtras().getBoolean("disableSignup");
            }
            // Hides only the header; the panel chosen above keeps whatever visibility it was
            // given.
            if (disableSignup) {
                mLayoutSignUpHeader.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here skips the phone pre-fill below whenever any view setup step failed.
            return;
        }
        try {
            // An empty stored number builds the hint client on Android M and newer; a null number
            // makes equals throw into the empty catch, so neither branch runs and the fields stay
            // as they are.
            if (Utility.getPhoneNumber(this).equals("")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setupHintNumber();
                }
            } else {
                Logcat.e(SignInUpActivity.tag, "phoneNumber :" + Utility.getPhoneNumber(this));
                // A stored number fills both phone fields and makes them directly focusable, and
                // because the fields are no longer empty, setupFocusView will not open the picker
                // for them.
                mEditTextPhoneLogin.setText(Utility.getPhoneNumber(this));
                mEditTextPhoneNumber.setText(Utility.getPhoneNumber(this));
                mEditTextPhoneLogin.setFocusable(true);
                mEditTextPhoneLogin.setFocusableInTouchMode(true);
                mEditTextPhoneLogin.setClickable(true);
                mEditTextPhoneNumber.setFocusable(true);
                mEditTextPhoneNumber.setFocusableInTouchMode(true);
                mEditTextPhoneNumber.setClickable(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Makes sign-in the active panel: flag 0, accent background on the sign-in tab, sign-in layout
     * visible, then its phone field is focused.
     */
    public void loginViewSetup() {
        flag = 0;
        mLayoutLoginBG.setBackgroundColor(this.getResources().getColor(R.color.colorAccent));
        mLayoutSignUpBG.setBackgroundColor(this.getResources().getColor(R.color.white));
        mLayoutLogin.setVisibility(View.VISIBLE);
        mLayoutSignUpMain.setVisibility(View.GONE);

        setSignInPhoneNumberLoginView();
    }

    /**
     * Mirror of loginViewSetup for sign-up: flag 1, accent on the sign-up tab, sign-up layout
     * visible, then its phone field is focused.
     */
    public void signUpViewSetup() {
        flag = 1;
        mLayoutLoginBG.setBackgroundColor(this.getResources().getColor(R.color.white));
        mLayoutSignUpBG.setBackgroundColor(this.getResources().getColor(R.color.colorAccent));
        mLayoutLogin.setVisibility(View.GONE);
        mLayoutSignUpMain.setVisibility(View.VISIBLE);

        setSignUpPhoneNumberView();
    }

    /**
     * Enables and focuses the field, then opens the hint picker only when the field is empty and
     * mGoogleApiClient exists; a pre-filled number or an older device skips the picker.
     */
    public void setupFocusView(EditText editText) {
        editText.setEnabled(true);
        editText.requestFocus();
        if (TextUtils.isEmpty(editText.getText().toString()) && mGoogleApiClient != null)
            showHintPhone();
    }

    // Opens the Google phone number hint picker; the result arrives in onActivityResult.
    private void showHintPhone() {
        // Both phone fields are passed because hideKeyboard acts only on the one that currently
        // has focus.
        hideKeyboard(mEditTextPhoneNumber);
        hideKeyboard(mEditTextPhoneLogin);
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build())
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(
                mGoogleApiClient, hintRequest);
        try {
            // The picker's answer comes back to onActivityResult under RC_HINT_PHONE; if it cannot
            // be started, the exception is ignored and the field simply stays focused.
            startIntentSenderForResult(intent.getIntentSender(),
                    RC_HINT_PHONE, null, 0, 0, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Posts the focus and soft-input request POST_DELAY milliseconds later on handler, so it runs
     * after the picker has closed; handler and manager come from setupHintNumber.
     */
    public void showKeyboard(final EditText view) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, POST_DELAY);
    }

    /**
     * Hides the soft keyboard only when the currently focused view is the given field; for any
     * other focus it does nothing.
     */
    public void hideKeyboard(EditText editText) {
        View v = getCurrentFocus();
        if (v.equals(editText)) {
            manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Makes the sign-up phone field focusable and clickable, then focuses it, which can open the
     * hint picker; any exception is ignored.
     */
    public void setSignUpPhoneNumberView() {
        try {
            mEditTextPhoneNumber.setFocusable(true);
            mEditTextPhoneNumber.setFocusableInTouchMode(true);
            mEditTextPhoneNumber.setClickable(true);
            setupFocusView(mEditTextPhoneNumber);
        } catch (Exception e) {

        }
    }

    /**
     * Same as setSignUpPhoneNumberView for the sign-in phone field.
     */
    public void setSignInPhoneNumberLoginView() {
        try {
            mEditTextPhoneLogin.setFocusable(true);
            mEditTextPhoneLogin.setFocusableInTouchMode(true);
            mEditTextPhoneLogin.setClickable(true);
            setupFocusView(mEditTextPhoneLogin);

        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The three client callbacks are empty; showHintPhone only checks that mGoogleApiClient
     * exists, not that it is connected.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Sets the title and shows the up arrow only when the "isBack" preference is true;
     * onOptionsItemSelected and onBackPressed follow the same preference.
     */
    public void setupActionbar() {
        Logcat.e(SignInUpActivity.tag, "setupActionbar");
        ActionBar actionbar = getSupportActionBar();
        actionbar.setTitle(getString(R.string.app_name));
        if (!PreferenceData.getBooleanPref("isBack", this)) {
            Logcat.e(SignInUpActivity.tag, "setupActionbar false");
            actionbar.setHomeButtonEnabled(false); // disable the button
            actionbar.setDisplayHomeAsUpEnabled(false); // remove the left caret
        } else {
            Logcat.e(SignInUpActivity.tag, "setupActionbar true");
            actionbar.setHomeButtonEnabled(true); // enable the button
            actionbar.setDisplayHomeAsUpEnabled(true); // show the left caret

        }
    }

    /**
     * Handles only RC_HINT_PHONE: a picked credential with an id is cleaned and written into the
     * active panel's phone field, while a cancel or a credential without id opens the keyboard on
     * that field after POST_DELAY.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Logcat.e(SignInUpActivity.tag, "onActivityResult");
            switch (requestCode) {
                case RC_HINT_PHONE:
                    if (resultCode == RESULT_OK) {
                        Credential cred = data.getParcelableExtra(Credential.EXTRA_KEY);
                        if (cred.getId() != null) {
                            String phoneNumber = cred.getId();
                            // Same cleanup as the click handlers, so a picked "+1 650-555-0100" is
                            // written as "16505550100".
                            if (phoneNumber.contains("+"))
                                phoneNumber = phoneNumber.replace("+", "");
                            if (phoneNumber.contains(" "))
                                phoneNumber = phoneNumber.replace(" ", "");
                            if (phoneNumber.contains("-"))
                                phoneNumber = phoneNumber.replace("-", "");
                            // flag 0 writes into the sign-in field and flag 1 into the sign-up
                            // field, matching whichever panel was last set up.
                            if (flag == 0) {
                                mEditTextPhoneLogin.setText(phoneNumber);
                            } else {
                                mEditTextPhoneNumber.setText(phoneNumber);
                            }
                        } else {
                            if (flag == 0) {
                                showKeyboard(mEditTextPhoneLogin);
                            } else {
                                showKeyboard(mEditTextPhoneNumber);
                            }
                        }
                    } else {
                        if (flag == 0) {
                            showKeyboard(mEditTextPhoneLogin);
                        } else {
                            showKeyboard(mEditTextPhoneNumber);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // Exceptions, for example a missing result intent, are only printed, and super still
            // runs afterwards.
            e.printStackTrace();
        }
        // Called after the request code is handled, so the base class also receives every result,
        // including RC_HINT_PHONE.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The up button closes the screen only when "isBack" is true; it returns true in both cases,
     * so the press is consumed even when nothing happens.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (PreferenceData.getBooleanPref("isBack", this)) {
                // onBackPressed already finishes when "isBack" is true, so finish is called a
                // second time here.
                onBackPressed();
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super is never called, so with "isBack" false the back key does nothing and the user has to
     * sign in or sign up to leave.
     */
    @Override
    public void onBackPressed() {
        if (PreferenceData.getBooleanPref("isBack", this)) {
            finish();
        }
    }

    /**
     * Sign-in request. Arguments are phone, password, language and type; phone and password are
     * copied into fields so the success dialog can store them after the user confirms.
     */
    public class Login extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;
        String phoneNumb = "";
        String passcode = "";
        String lang = "";

        @Override
        protected void onPreExecute() {
            // The non-cancelable progress dialog blocks input until onPostExecute dismisses it.
            pd = new ProgressDialog(mContext);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
            Logcat.e(SignInUpActivity.tag, "Login onPreExecute");
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            Logcat.e(SignInUpActivity.tag, "Login doInBackground");
            // Runs on a background thread and writes the activity's shared type field, which the
            // URL below reads.
            type = strings[3];
            passcode = strings[1];
            phoneNumb = strings[0];
            lang = strings[2];
            // A null or empty language argument falls back to the stored "language" preference.
            if (lang == null || lang.equals("")) {
                lang = PreferenceData.getStringPref("language", SignInUpActivity.this);
            }

            // Every user-supplied value and device value goes through Utility.encode before it is
            // joined into the query string.
            String checkLoginURL = "https://api.videohost.example/amazingvideos/Apis/Login?apisource=0&packageid=com.norrivio.amazingvideoshub" +
                    "&platformId=1&type=" + type + "&phonenumber=" + Utility.encode(strings[0]) + "&password=" + Utility.encode(strings[1]) + "&language=" + Utility.encode(lang) + "&isPremium=" + Utility.isUserPremium(SignInUpActivity.this) +
                    "&isOrganic=" + Utility.isOrganic(SignInUpActivity.this) + "&version=2&isUnlocked=" + Utility.getPremiumSDK(SignInUpActivity.this) + "&gpsAdid=" + Utility.encode(Utility.getAdvertisingID(SignInUpActivity.this)) + "&model=" + Utility.encode(Utility.getModel()) +
                    "&deviceId=" + Utility.encode(Utility.getDeviceIdFromDevice(SignInUpActivity.this)) + "&subPhoneNumber=" + Utility.encode(Utility.getSubscribePhoneNumber(SignInUpActivity.this)) + "&loginPhoneNumber=" + Utility.encode(Utility.getPhoneNumber(SignInUpActivity.this));

            // Masks the password in the log by replacing the exact encoded segment between
            // "&password=" and the next "&"; this works because "&language=" always follows it.
            Logcat.e(SignInUpActivity.tag, "Login url: " + checkLoginURL.replace("&password=" + Utility.encode(strings[1]) + "&", "&password=***&"));
            return new JSONParser(SignInUpActivity.this).getJSONFromUrl(checkLoginURL, 1, null);
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            try {
                Logcat.e(SignInUpActivity.tag, "Login result: " + result);

                // The progress dialog is dismissed before any alert appears, whichever branch
                // follows.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (result != null) {
                    try {
                        if (result != null && result.has("Error")) {
                            // An "Error" value of 0 means success: a dialog is shown, and only its
                            // OK button stores the password and phone number and clears the
                            // signed-out state.
                            if (result.getInt("Error") == 0) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(SignInUpActivity.this);
                                alert.setMessage(getString(R.string.successfull_login));
                                alert.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Utility.savePassword(SignInUpActivity.this, passcode);
                                        Utility.savePhoneNumber(SignInUpActivity.this, phoneNumb);
                                        Utility.setUserSignedOut(SignInUpActivity.this, false);
                                        // Once signed in, "isBack" becomes true so later visits
                                        // may leave this screen, and "isLogin" is written as
                                        // false.
                                        PreferenceData.setBooleanPref("isBack", SignInUpActivity.this, true);
                                        PreferenceData.setBooleanPref("isLogin", SignInUpActivity.this, false);
                                        // The content load starts only when the response also has
                                        // a "userId" key; without it the dialog just closes and
                                        // the screen stays open.
                                        if (result.has("userId")) {
                                            Utility.setUserSignedOut(SignInUpActivity.this, false);
                                            callContentAPI();
                                        }
                                    }
                                });
                                AlertDialog dialog = alert.create();
                                dialog.show();


                            } else {
                                // For a nonzero "Error" the "IsApiCall" preference is set to true,
                                // then the server text "Subscription not found" is replaced by a
                                // localized message and any other "Result" text is shown as it is.
                                PreferenceData.setBooleanPref("IsApiCall", SignInUpActivity.this, true);
                                if (result.getString("Result").equals("Subscription not found")) {
                                    Utility.alert(mContext, getString(R.string.error), getResources().getString(R.string.invalid_sign_in));
                                } else {
                                    Utility.alert(mContext, getString(R.string.error), result.getString("Result"));
                                }
                                Logcat.e(SignInUpActivity.tag, "Login error message:  " + result.getString("Result"));
                            }
                        } else {
                            // A response without an "Error" key, or one whose "Result" is missing,
                            // ends in the generic try-later alert.
                            Utility.alert(mContext, getString(R.string.error), getString(R.string.something_went_wrong_please_try_later));
                        }
                    } catch (Exception e) {
                        Utility.alert(mContext, getString(R.string.error), getString(R.string.something_went_wrong_please_try_later));
                    }
                } else {
                    // A null result means no JSON came back, which gets its own
                    // error-retrieving-user message.
                    Utility.alert(mContext, getString(R.string.error), getString(R.string.error_retrieving_user));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Password-reset request for one phone number argument; the language comes only from the
     * stored preference.
     */
    public class forgetPasswordAPI extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
            Logcat.e(SignInUpActivity.tag, "Login onPreExecute");
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            Logcat.e(SignInUpActivity.tag, "Login doInBackground");

            String lang = PreferenceData.getStringPref("language", SignInUpActivity.this);
            if (lang == null) {
                lang = PreferenceData.getStringPref("language", SignInUpActivity.this);
            }
            // A new random UUID is made on every run, so each tap sends a different TransactionID.
            String TransactionID = UUID.randomUUID().toString();
            String checkLoginURL = "https://api.videohost.example/amazingvideos/Apis/ForgetPassword?apisource=0&packageid=com.norrivio.amazingvideoshub&platformId=1&plmn=" +
                    "&phonenumber=" + Utility.encode(strings[0]) + "&TransactionID=" + TransactionID + "&isPremium=" + Utility.isUserPremium(SignInUpActivity.this) +
                    "&isOrganic=" + Utility.isOrganic(SignInUpActivity.this) + "&language=" + Utility.encode(lang) + "&isUnlocked=" + Utility.getPremiumSDK(SignInUpActivity.this) + "&gpsAdid=" + Utility.encode(Utility.getAdvertisingID(SignInUpActivity.this)) + "&model=" + Utility.encode(Utility.getModel()) +
                    "&deviceId=" + Utility.encode(Utility.getDeviceIdFromDevice(SignInUpActivity.this)) + "&subPhoneNumber=" + Utility.encode(Utility.getSubscribePhoneNumber(SignInUpActivity.this)) + "&loginPhoneNumber=" + Utility.encode(Utility.getPhoneNumber(SignInUpActivity.this));
            return new JSONParser(SignInUpActivity.this).getJSONFromUrl(checkLoginURL, 1, null);
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            try {
                Logcat.e(SignInUpActivity.tag, "Login result: " + result);

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (result != null) {
                    try {
                        // This response is read with lowercase "error" and "result" keys, unlike
                        // Login's "Error" and "Result"; the "result" text is shown whenever both
                        // keys exist, whatever "error" holds.
                        if (result != null && result.has("error") && result.has("result")) {
                            Utility.alert(mContext, getString(R.string.forgetpassword_title), result.getString("result"));
                        } else {
                            Utility.alert(mContext, getString(R.string.error), getString(R.string.something_went_wrong_please_try_later));
                        }
                    } catch (Exception e) {
                        // A failure while reading the response is reported as no internet under
                        // the forgot-password title.
                        Utility.alert(mContext, getString(R.string.forgetpassword_title), getString(R.string.api_didnot_respond_due_to_nointernet));
                    }
                } else {
                    Utility.alert(mContext, getString(R.string.error), getString(R.string.api_didnot_respond_due_to_nointernet));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Sign-up check for phone, password and language; on success the credentials are stored and
     * OTPActivity opens with viewType "1", while this activity stays on the back stack.
     */
    public class CheckUserRegister extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;
        String phoneNumb = "";
        String passcode = "";
        String lang = "";

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
            Logcat.e(SignInUpActivity.tag, "Login onPreExecute");
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            Logcat.e(SignInUpActivity.tag, "Login doInBackground");

            phoneNumb = strings[0];
            passcode = strings[1];
            lang = strings[2];
            if (lang == null || lang.equals("")) {
                lang = PreferenceData.getStringPref("language", SignInUpActivity.this);
            }

            // The phone number is sent in the username parameter, with the same encoded device and
            // subscription values as the login request.
            final String checkLoginURL = "https://api.videohost.example/amazingvideos/Apis/CheckUser?apisource=0&packageid=com.norrivio.amazingvideoshub&platformId=1&&username=" + Utility.encode(strings[0]) + "&password=" + Utility.encode(strings[1]) +
                    "&language=" + Utility.encode(lang) + "&isPremium=" + Utility.isUserPremium(SignInUpActivity.this) + "&isOrganic=" + Utility.isOrganic(SignInUpActivity.this) +
                    "&isUnlocked=" + Utility.getPremiumSDK(SignInUpActivity.this) + "&gpsAdid=" + Utility.encode(Utility.getAdvertisingID(SignInUpActivity.this)) + "&model=" + Utility.encode(Utility.getModel()) + "&deviceId=" + Utility.encode(Utility.getDeviceIdFromDevice(SignInUpActivity.this)) + "&subPhoneNumber=" + Utility.encode(Utility.getSubscribePhoneNumber(SignInUpActivity.this)) + "&loginPhoneNumber=" + Utility.encode(Utility.getPhoneNumber(SignInUpActivity.this));

            // Same password masking as in Login, relying on "&language=" following the password.
            Logcat.e(SignInUpActivity.tag, "Login url: " + checkLoginURL.replace("&password=" + Utility.encode(strings[1]) + "&", "&password=***&"));
            return new JSONParser(SignInUpActivity.this).getJSONFromUrl(checkLoginURL, 1, null);
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            try {
                Logcat.e(SignInUpActivity.tag, "Login result: " + result);

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (result != null) {
                    try {
                        if (result != null && result.has("Error")) {
                            if (result.getInt("Error") == 0) {
                                // Phone and password are stored before OTPActivity starts, and the
                                // signed-out state is cleared as well.
                                Utility.savePhoneNumber(SignInUpActivity.this, phoneNumb);
                                Utility.savePassword(SignInUpActivity.this, passcode);
                                Utility.setUserSignedOut(SignInUpActivity.this, false);
                                Intent intent = new Intent(SignInUpActivity.this, OTPActivity.class);
                                intent.putExtra("viewType", "1");
                                startActivity(intent);

                            } else {
                                // On a nonzero "Error" the user is marked as not signed out, and
                                // if a phone number or a password is already stored, "isBack"
                                // becomes false; either check alone is enough, and from then on
                                // the back key does nothing.
                                Utility.setUserSignedOut(SignInUpActivity.this, false);
                                if (Utility.getPhoneNumber(SignInUpActivity.this) != null && !Utility.getPhoneNumber(SignInUpActivity.this).equals("")) {
                                    PreferenceData.setBooleanPref("isBack", SignInUpActivity.this, false);
                                }
                                if (Utility.getPassword(SignInUpActivity.this) != null && !Utility.getPassword(SignInUpActivity.this).equals("")) {
                                    PreferenceData.setBooleanPref("isBack", SignInUpActivity.this, false);
                                }

                                // The server's "Result" text is shown as it is; if the key is
                                // missing, the inner catch shows the generic try-later message
                                // instead.
                                Utility.alert(mContext, getString(R.string.error), result.getString("Result"));
                                Logcat.e(SignInUpActivity.tag, "Login error message:  " + result.getString("Result"));
                            }
                        } else {
                            Utility.alert(mContext, getString(R.string.error), getString(R.string.something_went_wrong_please_try_later));
                        }
                    } catch (Exception e) {
                        Utility.alert(mContext, getString(R.string.error), getString(R.string.something_went_wrong_please_try_later));
                    }
                } else {
                    Utility.alert(mContext, getString(R.string.error), getString(R.string.error_retrieving_user));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Reached only from the Login success dialog; it clears the cached favourite and rating lists
     * in TinyDB and requests the content catalog, which VideosApi parses and uses to rebuild
     * "ALLFAV".
     */
    private void callContentAPI() {
        try {
            Logcat.e(SignInUpActivity.tag, "callContentAPI");
            if (Utility.isOnline(this)) {
                TinyDB tinydb = new TinyDB(SignInUpActivity.this);
                tinydb.remove("ALLFAV");
                tinydb.remove("ALLRAT");
                String loginNumber = "";
                // The phone number is sent only when the user is not marked as signed out, which
                // the Login success path has just made true.
                if (!Utility.isUserSignedOut(this)) {
                    loginNumber = Utility.getPhoneNumber(this);
                }
                String language = PreferenceData.getStringPref("language", this);
                if (language == null) {
                    language = PreferenceData.getStringPref("language", this);
                }
                // Besides the conditional phonenumber value, the stored number is always sent
                // again as loginPhoneNumber.
                String videoURL = "https://api.videohost.example/amazingvideos/Apis/getContent?apisource=0&packageid=com.norrivio.amazingvideoshub&platformId=1&isPremium=" + Utility.isUserPremium(this) + "&phonenumber=" + Utility.encode(loginNumber) + "&isOrganic=" + Utility.isOrganic(this) + "&language=" + Utility.encode(language) +
                        "&isUnlocked=" + Utility.getPremiumSDK(this) + "&gpsAdid=" + Utility.encode(Utility.getAdvertisingID(this)) + "&model=" + Utility.encode(Utility.getModel()) + "&deviceId=" + Utility.encode(Utility.getDeviceIdFromDevice(this)) + "&subPhoneNumber=" + Utility.encode(Utility.getSubscribePhoneNumber(this)) + "&loginPhoneNumber=" + Utility.encode(Utility.getPhoneNumber(this));
                Logcat.e(SignInUpActivity.tag, "url: " + videoURL);
                new VideosApi().execute(videoURL);
            } else {
                // Offline, a toast appears and then an alert that closes this activity, so no
                // content is requested.
                Toast.makeText(SignInUpActivity.this, R.string.No_Internet_Connection, Toast.LENGTH_LONG).show();
                Utility.alertFinishActivity(this, "", getString(R.string.No_Internet_Connection));
            }
        } catch (Exception e) {
            Logcat.e(SignInUpActivity.tag, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Loads and parses the content catalog; on success it hands the category list to
     * MainActivityNew through a static field and replaces this screen.
     */
    public class VideosApi extends AsyncTask<String, Void, ArrayList<VideoCategoryNew>> {


        /**
         * The shared dialog is created in the constructor, which runs on the calling thread, so
         * onPreExecute only needs to show it.
         */
        public VideosApi() {
            dialog = Utility.createDialog(SignInUpActivity.this);

        }


        protected void onPreExecute() {
            try {
                if (dialog != null)
                    dialog.show();
            } catch (Exception e) {
            }

            super.onPreExecute();
        }

        @Override
        protected ArrayList<VideoCategoryNew> doInBackground(String... params) {
            // Only the first element of the "Content" array is read; its "Videos" array holds the
            // categories, and each category's own "Content" array holds its videos.
            JSONParser parser = new JSONParser(SignInUpActivity.this);
            try {
                TinyDB tinydb = new TinyDB(SignInUpActivity.this);

                ArrayList<String> favIds = new ArrayList<>();
                ArrayList<VideoCategoryNew> lc_AllVideos = new ArrayList<>();
                ArrayList<Video> favVideos = new ArrayList<>();

                JSONObject jsonObject = parser.getJSONFromUrl(params[0], 1, null);
                // A missing "Content" key returns null, which onPostExecute reports as a
                // connection error; a null response throws and also returns null through the
                // catch.
                if (jsonObject.has("Content")) {
                    JSONObject environment = jsonObject.getJSONArray("Content").getJSONObject(0);
                    // With "Content" present but no "Videos", an empty list is returned, which
                    // onPostExecute treats as success and opens the main screen with no
                    // categories.
                    if (environment.has("Videos")) {
                        JSONArray jCategories = environment.getJSONArray("Videos");
                        for (int i = 0; i < jCategories.length(); i++) {
                            JSONObject categoryObject = jCategories.getJSONObject(i);
                            // Category.getCategory supplies the name and id passed to
                            // Video.getGVideosNew, while the VideoCategoryNew below uses the raw
                            // "ID", "Name" and "Icon" keys, each defaulting to an empty string.
                            Category category = Category.getCategory(categoryObject);
                            // Categories whose "Content" is missing or JSON null are skipped and
                            // do not appear in the result.
                            if (categoryObject.has("Content") && !categoryObject.isNull("Content")) {
                                JSONArray contentArray = categoryObject.getJSONArray("Content");
                                // The static list is reassigned for every category, so after the
                                // loop it holds the videos of the last category that had content.
                                SplashScreenActivity.videosArray = new ArrayList<>();
                                SplashScreenActivity.videosArray = Video.getGVideosNew(contentArray, category.getName(), "" + category.getId());
                                for (int p = 0; p < SplashScreenActivity.videosArray.size(); p++) {
                                    Video video = SplashScreenActivity.videosArray.get(p);
                                    // A video counts as a favourite only when isFavorite is
                                    // exactly "True", and favIds removes repeats across
                                    // categories, so a video favoured in two categories is added
                                    // once.
                                    if (video.getIsFavorite() != null && video.getIsFavorite().equals("True")
                                            && !favIds.contains(video.getId())) {
                                        favIds.add(video.getId());
                                        favVideos.add(video);
                                    }
                                }
                                String id = "", name = "", categoryIcon = "";
                                if (categoryObject.has("ID"))
                                    id = categoryObject.getString("ID");
                                if (categoryObject.has("Name"))
                                    name = categoryObject.getString("Name");
                                if (categoryObject.has("Icon"))
                                    categoryIcon = categoryObject.getString("Icon");
                                VideoCategoryNew gv = new VideoCategoryNew(id, name, categoryIcon, SplashScreenActivity.videosArray);
                                lc_AllVideos.add(gv);
                                // The favourites list and the "ALLFAV" ids are rewritten after
                                // each category, so they hold the running total and end with the
                                // full deduplicated set.
                                FavoritesActivityNew.Videos = favVideos;
                                tinydb.putListString("ALLFAV", favIds);
                            }
                        }
                        Logcat.e(SignInUpActivity.tag, "VideosArray loaded ");
                    }
                } else {
                    return null;
                }
                return lc_AllVideos;
            } catch (Exception e) {
                // Any parse or network exception returns null rather than a partial list.
                return null;

            }
        }

        /**
         * A non-null list removes the dialog, publishes it to MainActivityNew, sets the "exit"
         * preference, starts the main screen and finishes this one; null shows an alert that
         * finishes this activity.
         */
        @Override
        protected void onPostExecute(ArrayList<VideoCategoryNew> lc_AllVideos) {
            try {
                if (lc_AllVideos != null) {
                    Utility.removeDialog(dialog);
                    MainActivityNew.lc_AllVideos = lc_AllVideos;
                    PreferenceData.setBooleanPref("exit", SignInUpActivity.this, true);
                    Intent categoryViewIntent = new Intent(SignInUpActivity.this, MainActivityNew.class);
                    startActivity(categoryViewIntent);
                    finish();
                } else {
                    Utility.alertFinishActivity(SignInUpActivity.this, "", getString(R.string.error_in_connect_with_amazingvideos));
                }
            } catch (Exception e) {
                // An exception while switching screens is logged and ends in the same finishing
                // alert as a null list.
                Logcat.e(SignInUpActivity.tag, "GridVideos Error : " + e.toString());
                Utility.
                        alertFinishActivity(SignInUpActivity.this, "", getString(R.string.error_in_connect_with_amazingvideos));
            }
            super.onPostExecute(lc_AllVideos);
        }
    }
}
