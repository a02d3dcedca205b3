/*
 * Stand-in for the Adjust SDK's callback (see Adjust): receives the advertising id, null here.
 */
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
