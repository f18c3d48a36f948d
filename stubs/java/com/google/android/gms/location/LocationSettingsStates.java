// Stand-in for Google Play services' LocationSettingsStates (Play services is not on the host).
package com.google.android.gms.location;

/** Which of the device's location providers were enabled at the settings check. */
public final class LocationSettingsStates {
    private final boolean gps;
    private final boolean network;

    public LocationSettingsStates(boolean gps, boolean network) {
        this.gps = gps;
        this.network = network;
    }

    public boolean isGpsUsable() {
        return gps;
    }

    public boolean isNetworkLocationUsable() {
        return network;
    }

    public boolean isLocationUsable() {
        return gps || network;
    }
}
