// Stand-in for the Mapbox Android SDK's MarkerOptions (the SDK is a renderer not available here): builds one Marker.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerOptions {
    private final Marker marker = new Marker();

    /** The marker these options build; the map adds this very instance. */
    public Marker getMarker() {
        return marker;
    }

    public MarkerOptions position(LatLng position) {
        marker.setPosition(position);
        return this;
    }

    public MarkerOptions setPosition(LatLng position) {
        return position(position);
    }

    public MarkerOptions icon(Icon icon) {
        marker.setIcon(icon);
        return this;
    }

    public MarkerOptions setIcon(Icon icon) {
        return icon(icon);
    }

    public MarkerOptions title(String title) {
        marker.setTitle(title);
        return this;
    }
}
