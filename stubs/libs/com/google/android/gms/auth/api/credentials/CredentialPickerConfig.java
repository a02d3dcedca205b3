/*
 * Stand-in for Google's credential picker settings (see Auth and HintRequest): kept by nothing,
 * as the picker offers nothing here.
 */
package com.google.android.gms.auth.api.credentials;

public class CredentialPickerConfig {

    public static class Builder {

        public Builder setShowCancelButton(boolean show) {
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig();
        }
    }
}
