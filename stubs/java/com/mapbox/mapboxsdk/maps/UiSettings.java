// Stand-in for the Mapbox Android SDK's UiSettings (the SDK is a renderer not available here): stores the compass placement.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {
    private int compassGravity;
    private final int[] compassMargins = new int[4];

    UiSettings() {
    }

    public void setCompassGravity(int gravity) {
        compassGravity = gravity;
    }

    public int getCompassGravity() {
        return compassGravity;
    }

    public void setCompassMargins(int left, int top, int right, int bottom) {
        compassMargins[0] = left;
        compassMargins[1] = top;
        compassMargins[2] = right;
        compassMargins[3] = bottom;
    }

    /** Left, top, right, bottom. */
    public int[] getCompassMargins() {
        return compassMargins.clone();
    }
}
