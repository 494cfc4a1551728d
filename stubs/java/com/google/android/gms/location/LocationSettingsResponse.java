package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationSettingsResponse: the result of a passed settings check.
 */
public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
