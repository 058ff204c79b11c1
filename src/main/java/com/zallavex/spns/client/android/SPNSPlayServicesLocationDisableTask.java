/*
 * Background task that asks the fused location provider to remove the updates addressed to the
 * PendingIntent from the shared getPendingIntent helper, which the enable task also registers
 * with. The returned Task goes back to SPNSPlayServicesTask.call, which attaches logging listeners
 * to it.
 */
package com.zallavex.spns.client.android;

import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;

class SPNSPlayServicesLocationDisableTask extends SPNSPlayServicesLocationTask {
    SPNSPlayServicesLocationDisableTask(@NonNull Context context, @NonNull SPNSPreferences preferences) {
        super(context, preferences);
    }

    @NonNull
    @Override
    protected String getName() {
        return "Disable location updates";
    }

    @WorkerThread
    @NonNull
    @Override
    protected Task<Void> performTask(@NonNull FusedLocationProviderClient client) {
        PendingIntent pendingIntent = getPendingIntent();
        return client.removeLocationUpdates(pendingIntent);
    }
}
