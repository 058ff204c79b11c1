package com.zallavex.spns.client.android;

import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.Task;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Background task that registers for fused location updates, delivered to
 * SPNSLocationHandlerService through the shared PendingIntent. The constructor fixes the request
 * parameters. performTask turns them into a LocationRequest, checks location permissions and
 * starts the updates, and SPNSPlayServicesTask attaches logging listeners to the returned Task.
 */
class SPNSPlayServicesLocationEnableTask extends SPNSPlayServicesLocationTask {
    private final int priority;

    private final float smallestDisplacementMeters;

    private final long longIntervalMillis;

    private final long fastestIntervalMillis;

    SPNSPlayServicesLocationEnableTask(@NonNull Context context, @NonNull SPNSPreferences preferences) {
        // Default request: priority 102, updates only after a move of at least 500 metres, at the
        // long interval from SPNSConstants.
        this(context, preferences, 102, 500.0F, SPNSConstants.LOCATION_LONG_INTERVAL_MILLISECONDS);
    }

    SPNSPlayServicesLocationEnableTask(@NonNull Context context, @NonNull SPNSPreferences preferences, @SPNSPlayServicesLocationEnableTask.LocationRequestPriority int priority, float smallestDisplacementMeters, long longIntervalMillis) {
        super(context, preferences);
        this.priority = priority;
        this.smallestDisplacementMeters = smallestDisplacementMeters;
        this.longIntervalMillis = longIntervalMillis;
        // Both constructors set the fastest interval to this constant, which limits how often
        // delivered updates may arrive.
        this.fastestIntervalMillis = SPNSConstants.LOCATION_FASTEST_INTERVAL_MILLISECONDS;
    }

    @NonNull
    @Override
    protected String getName() {
        return "Enable location updates";
    }

    @WorkerThread
    @NonNull
    @Override
    protected Task<Void> performTask(@NonNull FusedLocationProviderClient client) throws SPNSException {
        LocationRequest locationRequest = LocationRequest.create().setPriority(this.priority).setSmallestDisplacement(this.smallestDisplacementMeters).setInterval(this.longIntervalMillis).setFastestInterval(this.fastestIntervalMillis);
        Context context = getContext();
        PendingIntent pendingIntent = getPendingIntent();
        // Either fine or coarse permission is enough, and 0 is PackageManager.PERMISSION_GRANTED.
        // The check runs before any request is made, so without permission no updates are
        // registered and the SPNSException goes to the caller.
        if (!(ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0 || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0)) {
            throw new SPNSException("The app has no location permissions");
        }
        return client.requestLocationUpdates(locationRequest, pendingIntent);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LocationRequestPriority {
    }
}
