package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Play services' fused location provider (Play services cannot run here): hands on
 * to Android's LocationManager (whose last known locations Robolectric can set).
 */
public final class FusedLocationProviderApi {
    FusedLocationProviderApi() {
    }

    /**
     * The last known GPS location, else the network one, else null. Throws IllegalStateException
     * when the client is not connected.
     */
    public Location getLastLocation(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
