package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker (no map renderer here): visible until removed.
 */
public class Marker {

    private boolean visible = true;

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        visible = false;
    }
}
