/*
 * Stand-in for Google's credentials API (phone number hint picker). No device account is here,
 * so the picker offers nothing: getHintPickerIntent gives no intent, and the user types the
 * number.
 */
package com.google.android.gms.auth.api;

import android.app.PendingIntent;

import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.GoogleApiClient;

public class Auth {

    public static final Object CREDENTIALS_API = new Object();

    public static final CredentialsApi CredentialsApi = new CredentialsApi();

    public static class CredentialsApi {

        public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
            return null;
        }
    }
}
