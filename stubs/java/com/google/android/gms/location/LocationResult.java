/*
 * Stand-in for Google Play services (location): the fix carried by a location update intent, which
 * LocationManager delivers under LocationManager.KEY_LOCATION_CHANGED.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

public class LocationResult {

    private final Location lastLocation;

    private LocationResult(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED);
    }

    public static LocationResult extractResult(Intent intent) {
        return hasResult(intent) ? new LocationResult((Location) intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED)) : null;
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
