package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationSettingsRequest: the check only asks for the GPS provider.
 */
public class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
