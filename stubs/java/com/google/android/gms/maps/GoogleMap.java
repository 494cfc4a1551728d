package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (no map renderer here): markers are kept in memory, nothing is
 * drawn; each added marker and camera move is written to the log.
 */
public class GoogleMap {

    private static final String TAG = "GoogleMap";

    private final List<Marker> markers = new ArrayList<>();

    GoogleMap() {
    }

    public interface OnMapClickListener {

        void onMapClick(LatLng latLng);
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void clear() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker();
        markers.add(marker);
        Log.i(TAG, "addMarker " + options);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        Log.i(TAG, "animateCamera " + update);
    }
}
