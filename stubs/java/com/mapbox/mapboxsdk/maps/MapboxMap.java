// Stand-in for the Mapbox Android SDK's MapboxMap (the SDK is a renderer not available here): keeps the
// camera, markers, listeners and my-location state; nothing is drawn.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.widgets.MyLocationViewSettings;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private final MyLocationViewSettings myLocationViewSettings = new MyLocationViewSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private boolean myLocationEnabled;

    MapboxMap(Context context) {
        this.context = context;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MyLocationViewSettings getMyLocationViewSettings() {
        return myLocationViewSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** A position without a target keeps the current target. */
    public void setCameraPosition(CameraPosition position) {
        LatLng target = position.target != null ? position.target : cameraPosition.target;
        cameraPosition = new CameraPosition(target, position.zoom, position.tilt, position.bearing);
    }

    /** Moves the camera at once (there is nothing to animate). */
    public void easeCamera(CameraUpdate update) {
        setCameraPosition(update.getCameraPosition(this));
    }

    /** Moves the camera at once (there is nothing to animate). */
    public void animateCamera(CameraUpdate update) {
        setCameraPosition(update.getCameraPosition(this));
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * Stand-in entry point (not in the real SDK): no renderer takes touches here, so whoever drives the
     * app calls this to tap the map at point. Calls the map click listener, if any.
     */
    public void performMapClick(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /**
     * Stand-in entry point (not in the real SDK): taps marker. Returns what the marker click listener
     * returns, false when there is none.
     */
    public boolean performMarkerClick(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    /** Adds the marker that options carry; one without an id gets its index among the markers. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = options.getMarker();
        if (marker.getId() < 0) {
            marker.setId(markers.size());
        }
        markers.add(marker);
        return marker;
    }

    public List<Marker> addMarkers(List<MarkerOptions> optionsList) {
        List<Marker> added = new ArrayList<>();
        for (MarkerOptions options : optionsList) {
            added.add(addMarker(options));
        }
        return added;
    }

    /** The markers in the order added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void removeAnnotations() {
        markers.clear();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The last fix Android's LocationManager has (GPS, network, then passive) while my-location is on, else null. */
    public Location getMyLocation() {
        if (!myLocationEnabled) return null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) return location;
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: try the next one
            }
        }
        return null;
    }

    public interface OnMapClickListener {
        void onMapClick(@NonNull LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(@NonNull Marker marker);
    }
}
