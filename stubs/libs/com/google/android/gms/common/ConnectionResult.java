/*
 * Stand-in for Google Play services' connection result (see GoogleApiClient): only the type.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
