// Stand-in for Google Play services' LocationSettingsRequest (Play services is not on the host).
package com.google.android.gms.location;

/** The settings check only asks whether a provider is on, so the requests are not kept. */
public final class LocationSettingsRequest {
    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
