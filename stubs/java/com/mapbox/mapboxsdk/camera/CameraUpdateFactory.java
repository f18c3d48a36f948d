// Stand-in for the Mapbox Android SDK's CameraUpdateFactory (the SDK is a renderer not available here).
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap map) {
                return position;
            }
        };
    }

    /** Moves the target, keeping zoom, bearing and tilt. */
    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap map) {
                return new CameraPosition.Builder(map.getCameraPosition()).target(target).build();
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final double zoom) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap map) {
                return new CameraPosition.Builder(map.getCameraPosition()).target(target).zoom(zoom).build();
            }
        };
    }
}
