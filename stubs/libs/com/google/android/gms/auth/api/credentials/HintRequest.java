/*
 * Stand-in for Google's hint request (see Auth): what the picker would be asked for. The picker
 * offers nothing here, so the request keeps no settings.
 */
package com.google.android.gms.auth.api.credentials;

public class HintRequest {

    public static class Builder {

        public Builder setHintPickerConfig(CredentialPickerConfig config) {
            return this;
        }

        public Builder setPhoneNumberIdentifierSupported(boolean supported) {
            return this;
        }

        public HintRequest build() {
            return new HintRequest();
        }
    }
}
