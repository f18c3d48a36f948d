package com.fenrano.fenrano.callbacks;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Receives each location fix that LocationHelper gets.
 */
public interface LatLngCallback {
    void onLatLngClick(LatLng latLng);
}
