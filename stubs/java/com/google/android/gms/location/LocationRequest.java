package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationRequest: only the fastest interval matters to the GPS provider.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long fastestInterval;

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    long getFastestInterval() {
        return fastestInterval;
    }
}
