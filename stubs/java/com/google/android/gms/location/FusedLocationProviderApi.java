// Stand-in for Google Play services' FusedLocationProviderApi (Play services is not on the host): Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps each listener to one LocationManager registration that counts down getNumUpdates and
 * unregisters itself at zero; unlike Play services' fused provider, it listens to one system
 * provider.
 */
public class FusedLocationProviderApi {
    private final Map<LocationListener, Registration> registrations = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * Listens to the GPS provider for high accuracy, else the network provider, or any enabled one
     * when that is off; fixes come on the main looper until getNumUpdates have arrived.
     */
    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (!manager.isProviderEnabled(provider)) {
            List<String> enabled = manager.getProviders(true);
            enabled.remove(LocationManager.PASSIVE_PROVIDER);
            if (!enabled.isEmpty()) {
                provider = enabled.get(0);
            }
        }
        Registration registration = new Registration(manager, listener, request.getNumUpdates());
        registrations.put(listener, registration);
        // The request's fastest interval is not applied here, unlike Play services.
        manager.requestLocationUpdates(provider, request.getInterval(), 0, registration, Looper.getMainLooper());
        return new PendingResult<>(new Status(0));
    }

    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Registration registration = registrations.remove(listener);
        if (registration != null) {
            registration.manager.removeUpdates(registration);
        }
        return new PendingResult<>(new Status(0));
    }

    private synchronized void finished(Registration registration) {
        if (registrations.get(registration.listener) == registration) {
            registrations.remove(registration.listener);
        }
        registration.manager.removeUpdates(registration);
    }

    private class Registration implements android.location.LocationListener {
        final LocationManager manager;
        final LocationListener listener;
        int remaining;

        Registration(LocationManager manager, LocationListener listener, int numUpdates) {
            this.manager = manager;
            this.listener = listener;
            this.remaining = numUpdates;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (remaining <= 0) {
                return;
            }
            if (--remaining == 0) {
                finished(this);
            }
            listener.onLocationChanged(location);
        }
    }
}
