package com.google.android.gms.location;

import android.app.Activity;

/**
 * Stand-in for Play services location (its client needs the Play services app): the clients hand on
 * to the device's LocationManager GPS provider.
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
