// Stand-in for Google Play services location: the fused provider is the device's, served here by
// the running app's LocationManager (network provider for low power, GPS otherwise).
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.ActivityThread;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    @SuppressLint("MissingPermission")
    public static class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

        /**
         * The client is ignored and never checked, unlike Play services, which throws
         * IllegalStateException for a client that is not connected.
         */
        private static LocationManager locationManager(GoogleApiClient client) {
            return (LocationManager) ActivityThread.currentApplication().getSystemService(Context.LOCATION_SERVICE);
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            removeLocationUpdates(client, listener);
            android.location.LocationListener platformListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // The low-power priority uses the network provider and every other priority uses GPS;
            // fastestInterval is ignored.
            String provider = request.getPriority() == LocationRequest.PRIORITY_LOW_POWER
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            synchronized (listeners) {
                listeners.put(listener, platformListener);
            }
            locationManager(client).requestLocationUpdates(provider, request.getInterval(),
                    request.getSmallestDisplacement(), platformListener, Looper.getMainLooper());
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener platformListener;
            synchronized (listeners) {
                platformListener = listeners.remove(listener);
            }
            if (platformListener != null) {
                locationManager(client).removeUpdates(platformListener);
            }
        }

        /** The newest last known location of the enabled providers, or null. */
        public Location getLastLocation(GoogleApiClient client) {
            // The result is the newest last known fix across the enabled platform providers rather
            // than a fused location.
            LocationManager locationManager = locationManager(client);
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }
    }
}
