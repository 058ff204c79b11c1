/*
 * Base class for the location tasks that supplies their PendingIntent. Each call builds an intent
 * for SPNSLocationHandlerService with request code 1 and FLAG_CANCEL_CURRENT, which cancels and
 * replaces any earlier matching PendingIntent.
 */
package com.zallavex.spns.client.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

abstract class SPNSPlayServicesLocationTask extends SPNSPlayServicesTask {
    SPNSPlayServicesLocationTask(@NonNull Context context, @NonNull SPNSPreferences preferences) {
        super(context, preferences);
    }

    @NonNull
    PendingIntent getPendingIntent() {
        Context context = getContext();
        Intent intent = new Intent(context, SPNSLocationHandlerService.class);
        return PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
