package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * A background task performing a synchronization if there is "dirty" data,
 * or a ping if there is no dirty data.
 */
class SPNSSynchronizationOrPingTask
        extends SPNSSynchronizationTask {
    SPNSSynchronizationOrPingTask(@NonNull final Context context,
                                  @NonNull final SPNSPreferences preferences) {
        super(context, preferences);
    }

    @NonNull
    @Override
    protected String getName() {
        return "Ping or synchronization due to unsaved data";
    }

    /**
     * Returns a ping only when push is enabled and the shared timer allows it. Otherwise it
     * returns null and the caller only logs that nothing needs synchronizing.
     */
    @Nullable
    @Override
    SPNSApiCall<?> getNoActionApiCall(@NonNull final Context context,
                                      @NonNull final SPNSPreferences preferences)
            throws SPNSConfigurationException {
        // No changes in progress to be saved, so this is probably a ping.
        if (preferences.isPushEnabled()) {
            // If push is enabled, this device should be registered, so a ping is needed to keep
            // the registration alive, but if not, a ping is unnecessary.
            final SPNSSynchronizationTimer timer = getTimer();

            // The timer is shared by all synchronization tasks, so any recent successful call, not
            // only a ping, suppresses this ping.
            if (timer.shouldPerformPing()) {
                return new SPNSPingApiCall(context, preferences);
            } else {
                if (SPNSLog.LOG_ENABLED) {
                    Log.d("SPNS", "Skipping ping: it has been performed recently");
                }
            }
        }

        return null;
    }
}
