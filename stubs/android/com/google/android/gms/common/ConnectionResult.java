package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult (Play services cannot run here): the type of
 * onConnectionFailed's argument only, since the stand-in GoogleApiClient never fails.
 */
public final class ConnectionResult {
    private ConnectionResult() {
    }
}
