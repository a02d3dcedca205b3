/*
 * The verify button sends the entered code with the saved phone number and password. When the
 * server answers Error 0, VideosDB.getVideos reloads the catalog in mode 4, with this activity as
 * the context. That reload reports back through the RefreshTheAppListner methods. ReopenTheApp
 * opens MainActivityNew, and CloseTheApp shows an error dialog. A server refusal shows its Result
 * text, and a null answer shows a retrieval error.
 */
package com.norrivio.amazingvideoshub.uifiles;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.norrivio.amazingvideoshub.R;
import com.norrivio.amazingvideoshub.interfaces.RefreshTheAppListner;
import com.norrivio.amazingvideoshub.objects.Global;
import com.norrivio.amazingvideoshub.util.JSONParser;
import com.norrivio.amazingvideoshub.utils.Utility;
import com.norrivio.amazingvideoshub.utils.VideosDB;

import org.json.JSONObject;

/**
 * Sign-up's second step (extra viewType "1"): verifies the one-time code sent to the phone number
 * and password that SignInUpActivity saved, then reloads the catalog and opens the main screen.
 */
public class OTPActivity extends AppCompatActivity implements RefreshTheAppListner {

    private EditText mEditTextOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        mEditTextOtp = findViewById(R.id.edittext_otp);
        findViewById(R.id.button_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = mEditTextOtp.getText().toString().trim();
                // Only emptiness is checked, so any non-empty code is sent exactly as typed after
                // trimming.
                if (otp.isEmpty()) {
                    mEditTextOtp.setError(getString(R.string.otp_required));
                } else {
                    new VerifyOTP().execute(otp);
                }
            }
        });
    }

    @Override
    public void ReopenTheApp(Context context) {
        // Finishing after the start removes the code screen from the back stack, so Back from the
        // main screen does not return here.
        startActivity(new Intent(this, MainActivityNew.class));
        finish();
    }

    @Override
    public void CloseTheApp(Context context) {
        // The message is shown through alertFinishActivity, the same helper that
        // ChangePasswordActivity uses to end its screen after the dialog.
        Utility.alertFinishActivity(this, "", getString(R.string.error_in_connect_with_amazingvideos));
    }

    public class VerifyOTP extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(OTPActivity.this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            OTPActivity context = OTPActivity.this;
            // The phone number and password come from what sign-up stored, not from this screen.
            // The code is the only value typed here.
            String url = "https://api.videohost.example/amazingvideos/Apis/VerifyOTP?apisource=0&packageid=com.norrivio.amazingvideoshub&platformId=1"
                    + "&phonenumber=" + Utility.encode(Utility.getPhoneNumber(context)) + "&password=" + Utility.encode(Utility.getPassword(context)) + "&otp=" + Utility.encode(strings[0])
                    + Global.getCommonParams(context);
            return new JSONParser(context).getJSONFromUrl(url, 1, null);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The dialog is dismissed before any branch, so it never stays up after the request.
            pd.dismiss();
            if (result == null) {
                Utility.alert(OTPActivity.this, getString(R.string.error), getString(R.string.error_retrieving_user));
                return;
            }
            try {
                // Success shows nothing here. What the user sees next depends on the reload's
                // callback to ReopenTheApp or CloseTheApp.
                if (result.getInt("Error") == 0) {
                    VideosDB.getVideos(Global.getContentUrl(OTPActivity.this), OTPActivity.this, 4);
                } else {
                    Utility.alert(OTPActivity.this, getString(R.string.error), result.getString("Result"));
                }
            } catch (Exception e) {
                Utility.alert(OTPActivity.this, getString(R.string.error), getString(R.string.something_went_wrong_please_try_later));
            }
        }
    }
}
