package com.fenrano.fenrano.mapping;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.crash.FirebaseCrash;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.fenrano.fenrano.callbacks.LatLngCallback;

/**
 * Gets device locations from the Google Play services fused provider, saves each fix with
 * AppPreferences and passes it to a LatLngCallback. The constructor calls enableGPS, which builds
 * and connects a GoogleApiClient, prepares a LocationRequest and asks the settings API whether the
 * device settings satisfy it. If they do, connectGPS starts updates. If they need changing, the
 * system resolution dialog is shown, which needs the context to be an Activity. disableGPS removes
 * the updates and disconnects the client.
 */
public class LocationHelper implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
                                        ,com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
                                        ,LocationListener {

    private final String tag = "GPSHelper";

    private GoogleApiClient apiClient;
    private LatLngCallback locationCallback;
    /**
     * Set true on each delivered fix, and false on a connection failure or on settings that cannot
     * be changed.
     */
    private boolean hasLocation;
    private Context context;
    private boolean highAccuracy;

    private LocationRequest locationRequest;
    /**
     * Passed to startResolutionForResult; the Activity gets it back in onActivityResult together
     * with the user's answer.
     */
    private final int resolutionRequestCode = 1000;


    public LocationHelper(Context context, boolean highAccuracy, LatLngCallback locationCallback) {
        this.context = context;
        this.locationCallback = locationCallback;
        this.highAccuracy = highAccuracy;
        enableGPS();
    }

    /**
     * Enable gps.
     */
    public void enableGPS() {
        Log.d(tag,"enableGPS");
        // When enableGPS is called again, the old client's updates are removed and it is
        // disconnected before a new client replaces it.
        if (apiClient!=null) {
            disableGPS();
        }
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        apiClient.connect();

        locationRequest = LocationRequest.create();
        Log.d(this.getClass().getSimpleName(),""+highAccuracy);
        // High accuracy asks for continuous updates about every 3 s. Otherwise a single low-power
        // update is requested, after which updates stop.
        if (highAccuracy) {
            locationRequest.setInterval(3 * 1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }else{
            locationRequest.setNumUpdates(1);
            locationRequest.setInterval(1 * 1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        }
        // Updates are delivered no faster than every 2 s, even if other apps are getting locations
        // more often.
        locationRequest.setFastestInterval(2 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        // The result arrives later through the callback below, which handles only the three status
        // codes listed.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();

                int statusCode = status.getStatusCode();
                switch (statusCode) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        connectGPS();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult((Activity)context, resolutionRequestCode);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way
                        // to fix the settings so we won't show the dialog.
                        hasLocation = false;
                        break;
                }
            }
        });
    }

    /**
     * Disable gps.
     */
    public void disableGPS() {
        // Updates are removed only from a connected client; one still connecting is disconnected
        // too. apiClient must already exist, so call this only after enableGPS.
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient,this);
            Log.d(this.getClass().getSimpleName(),"disconnectGPS");
        }
        apiClient.disconnect();
    }

    /**
     * Connect gps.
     */
    public void connectGPS() {
        // With no client yet, enableGPS is called instead, and updates start only after its
        // settings check succeeds.
        if (apiClient != null) {
            Log.d(tag, "connectGPS");

            // Either permission is enough. With neither granted, this returns without requesting
            // updates and without asking for permission.
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } else {
            enableGPS();
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        Log.d(tag,"onConnected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        hasLocation = false;
        Log.d(tag,"onConnectionFailed");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(tag,"onConnectionSuspended");
    }


    @Override
    public void onLocationChanged(Location location) {
        // A null fix is ignored. Each fix is saved first and then passed to the callback. An
        // exception from either step is logged and reported to Firebase Crash instead of being
        // thrown on.
        if (location!=null)
        try {
            hasLocation = true;
            AppPreferences.saveLocation(context, new LatLng(location));
            locationCallback.onLatLngClick(new LatLng(location));
            Log.d(this.getClass().getSimpleName(),"onLocationChanged");
        } catch (Exception e) {
            Log.d(this.getClass().getSimpleName(),e.toString());
            FirebaseCrash.report(e);
        }
    }

}
