/*
 * Changes the signed-in user's password. The button checks connectivity, validates the three
 * fields and requires the new and confirmation texts to match. A ChangePassword task then sends
 * the old and new password with the stored phone number and the common parameters. On Error 0 the
 * new password is saved locally and a dialog ends the screen. Other answers show the server's
 * Result text, and a null answer shows a retrieval error.
 */
package com.norrivio.amazingvideoshub.uifiles;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norrivio.amazingvideoshub.R;
import com.norrivio.amazingvideoshub.objects.Global;
import com.norrivio.amazingvideoshub.util.JSONParser;
import com.norrivio.amazingvideoshub.utils.Utility;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    private EditText mEditTextCurrentPassword, mEditTextNewPassword, mEditTextConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setupActionbar();

        mEditTextCurrentPassword = findViewById(R.id.edittext_current_password);
        mEditTextNewPassword = findViewById(R.id.edittext_new_password);
        mEditTextConfirmPassword = findViewById(R.id.edittext_confirm_password);
        findViewById(R.id.button_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, so offline no field error is set and nothing is
                // sent. The three validations then run left to right and stop at the first invalid
                // field, so only that field gets an error.
                if (!Utility.isOnline(ChangePasswordActivity.this)) {
                    Toast.makeText(ChangePasswordActivity.this, R.string.No_Internet_Connection, Toast.LENGTH_LONG).show();
                } else if (isValid(mEditTextCurrentPassword) && isValid(mEditTextNewPassword) && isValid(mEditTextConfirmPassword)) {
                    // Both texts are trimmed before they are compared, so surrounding spaces in
                    // either field do not cause a mismatch.
                    String newPassword = mEditTextNewPassword.getText().toString().trim();
                    if (newPassword.equals(mEditTextConfirmPassword.getText().toString().trim())) {
                        // The current password goes in as the task's first argument and the new
                        // one as its second.
                        new ChangePassword().execute(mEditTextCurrentPassword.getText().toString().trim(), newPassword);
                    } else {
                        Toast.makeText(ChangePasswordActivity.this, R.string.password_not_matched, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /** Sets the field's error when it is empty or shorter than 3 characters. */
    private boolean isValid(EditText editText) {
        // Trimming first makes a whitespace-only entry count as empty, which shows the field's
        // hint as the error. For example, "p2" has length 2, which is below 3, so it gets
        // enter_min_3_digit.
        String text = editText.getText().toString().trim();
        if (text.isEmpty()) {
            editText.setError(editText.getHint().toString());
        } else if (text.length() < 3) {
            editText.setError(getString(R.string.enter_min_3_digit));
        } else {
            return true;
        }
        return false;
    }

    public void setupActionbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_app_bar_back);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        String title = getString(R.string.change_password);
        // The title is wrapped in a font tag so Html.fromHtml renders it white.
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + title + "</font>"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes this screen instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** args: the current and the new password. */
    public class ChangePassword extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;
        /**
         * Kept from doInBackground so onPostExecute can save exactly the password that was sent.
         */
        String newPassword;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(ChangePasswordActivity.this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // AsyncTask makes fields written here visible in onPostExecute, which reads
            // newPassword.
            newPassword = strings[1];
            ChangePasswordActivity context = ChangePasswordActivity.this;
            // Each value passes through Utility.encode before it joins the query, and the common
            // parameters follow the call's own ones.
            String url = "https://api.videohost.example/amazingvideos/Apis/ChangePassword?apisource=0&packageid=com.norrivio.amazingvideoshub&platformId=1"
                    + "&phonenumber=" + Utility.encode(Utility.getPhoneNumber(context)) + "&oldpassword=" + Utility.encode(strings[0]) + "&newpassword=" + Utility.encode(strings[1])
                    + Global.getCommonParams(context);
            return new JSONParser(context).getJSONFromUrl(url, 1, null);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The dialog is dismissed before any branch, so it never outlives the request.
            pd.dismiss();
            // Null covers a failed connection, a non-2xx status and a body that is not JSON,
            // because the HTTP client and JSONParser both return null for these cases.
            if (result == null) {
                Utility.alert(ChangePasswordActivity.this, getString(R.string.error), getString(R.string.error_retrieving_user));
                return;
            }
            try {
                // A missing or non-numeric Error makes getInt throw, which leads to the generic
                // message in the catch.
                if (result.getInt("Error") == 0) {
                    // The password is stored locally only after the server has accepted the
                    // change.
                    Utility.savePassword(ChangePasswordActivity.this, newPassword);
                    Utility.alertFinishActivity(ChangePasswordActivity.this, "", getString(R.string.password_changed));
                } else {
                    Utility.alert(ChangePasswordActivity.this, getString(R.string.error), result.getString("Result"));
                }
            } catch (Exception e) {
                Utility.alert(ChangePasswordActivity.this, getString(R.string.error), getString(R.string.something_went_wrong_please_try_later));
            }
        }
    }
}
