package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationCallback (see FusedLocationProviderClient).
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
