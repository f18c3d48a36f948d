// Stand-in for the Mapbox Android SDK's OnMapReadyCallback (the SDK is a renderer not available here).
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
