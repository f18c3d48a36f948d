// Stand-in for the Mapbox Android SDK's CameraUpdate (the SDK is a renderer not available here): a camera move.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
    /** The position the camera of map ends at after this update. */
    CameraPosition getCameraPosition(MapboxMap map);
}
