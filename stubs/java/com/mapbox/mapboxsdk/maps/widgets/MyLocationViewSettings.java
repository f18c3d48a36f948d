// Stand-in for the Mapbox Android SDK's MyLocationViewSettings (the SDK is a renderer not available here): stores the tint.
package com.mapbox.mapboxsdk.maps.widgets;

public class MyLocationViewSettings {
    private int foregroundTintColor;

    public void setForegroundTintColor(int color) {
        foregroundTintColor = color;
    }

    public int getForegroundTintColor() {
        return foregroundTintColor;
    }
}
