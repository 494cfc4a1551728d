package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' MarkerOptions: the position, texts and icon of a marker.
 */
public class MarkerOptions {

    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Fields are read only here: unlike Google Maps, this stub has no getters.
     */
    @Override
    public String toString() {
        return "'" + title + "' " + position + " '" + snippet + "' " + icon;
    }
}
