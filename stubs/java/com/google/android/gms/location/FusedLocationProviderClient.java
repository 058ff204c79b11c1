/*
 * Stand-in for Google Play services (location): location updates to a PendingIntent, handed on to
 * Android's LocationManager (GPS for high accuracy, priority 100; the network provider otherwise).
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {

    private static final int PRIORITY_HIGH_ACCURACY = 100;

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
        // One platform provider is chosen by priority and fastestInterval is ignored, unlike the
        // fused provider, which combines sources.
        String provider = request.priority == PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            locationManager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, callbackIntent);
            return new Task<>(null);
        } catch (RuntimeException e) {
            return new Task<>(e);
        }
    }

    public Task<Void> removeLocationUpdates(PendingIntent callbackIntent) {
        try {
            locationManager.removeUpdates(callbackIntent);
            return new Task<>(null);
        } catch (RuntimeException e) {
            return new Task<>(e);
        }
    }
}
