/*
 * Stand-in for Google Pay's payment data: read from the result intent of a purchase, carrying
 * the transaction id the store put in it (none here: no store runs on this machine).
 */
package com.google.android.gms.wallet;

import android.content.Intent;

public class PaymentData {

    private static final String EXTRA_TRANSACTION_ID = "com.google.android.gms.wallet.EXTRA_TRANSACTION_ID";

    private final String googleTransactionId;

    private PaymentData(String googleTransactionId) {
        this.googleTransactionId = googleTransactionId;
    }

    public static PaymentData getFromIntent(Intent intent) {
        return intent == null ? null : new PaymentData(intent.getStringExtra(EXTRA_TRANSACTION_ID));
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }
}
