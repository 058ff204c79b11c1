/*
 * Runs a Play services location operation as a background task. call gets a
 * FusedLocationProviderClient for the task's context and has the subclass's performTask start the
 * operation. It then returns that Task with a completion listener and a failure listener that only
 * log. The returned Task may still be pending, so callers that need the outcome must watch it
 * themselves. An SPNSException from performTask leaves call before any listener is attached.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

abstract class SPNSPlayServicesTask extends SPNSBackgroundTask<Task<Void>> {
    SPNSPlayServicesTask(@NonNull Context context, @NonNull SPNSPreferences preferences) {
        super(context, preferences);
    }

    @WorkerThread
    @NonNull
    @Override
    public Task<Void> call() throws SPNSException {
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(getContext());
        return performTask(client).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (SPNSLog.LOG_ENABLED) {
                    Log.d("SPNS", "Location update requested with the following result: " + task.isSuccessful());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (SPNSLog.LOG_ENABLED) {
                    Log.e("SPNS", "Failed to perform location task.", e);
                }
            }
        });
    }

    @WorkerThread
    @NonNull
    protected abstract Task<Void> performTask(@NonNull FusedLocationProviderClient locationProviderClient) throws SPNSException;
}
