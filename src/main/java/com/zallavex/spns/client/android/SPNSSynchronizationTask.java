/*
 * Runs one background synchronization round with the SPNS server. It first registers with the
 * cloud messaging client, then chooses at most one API call, runs it, and returns the registration
 * ID. A new registration ID while push is enabled forces a registration call. Otherwise
 * shouldPerformSynchronization chooses between a registration or unregistration call and the
 * subclass's no-action call, which may be null. One timer, shared by every task instance, records
 * each successful call so that subclasses can space out pings through getTimer.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

/**
 * Base tasks for SPNS background synchronization with the remote server.
 */
abstract class SPNSSynchronizationTask
        extends SPNSBackgroundTask<String> {
    private static final long fullSyncInterval;

    private static final long fullSyncInhibitedByReceiveInterval;

    /**
     * Static, so a success in any subclass resets the ping spacing for all of them.
     */
    private static final SPNSSynchronizationTimer timer;

    static {
        fullSyncInterval = SPNSConstants.FULL_SYNC_INTERVAL_MILLISECONDS;
        fullSyncInhibitedByReceiveInterval = SPNSConstants.FULL_SYNC_INHIBIT_AFTER_RECEIVE_INTERVAL_MILLISECONDS;
        timer = new SPNSSynchronizationTimer();
    }

    SPNSSynchronizationTask(@NonNull final Context context,
                            @NonNull final SPNSPreferences preferences) {
        super(context, preferences);
    }

    /**
     * register() runs before the decision so that a changed registration ID takes priority over
     * every other reason to sync. The returned ID comes from register() even when no call is made.
     */
    @Nullable
    @Override
    public final String call()
            throws SPNSException {
        final Context context = getContext();
        final SPNSPreferences preferences = getPreferences();
        final SPNSCloudMessagingClient cloudMessagingClient;

        cloudMessagingClient = new SPNSCloudMessagingClient(context, preferences);

        final String registrationId;
        final String oldRegistrationId = preferences.getRegistrationId();

        registrationId = cloudMessagingClient.register();

        final SPNSBackgroundTask<?> backgroundTask;

        // With push disabled, a new registration ID does not trigger registration, and the later
        // branches decide instead.
        if (preferences.isPushEnabled() && !registrationId.equals(oldRegistrationId)) {
            // Push is enabled and a new registration ID was received, so register again
            if (SPNSLog.LOG_ENABLED) {
                Log.i("SPNS", "A new Google Cloud Messaging registration ID has been received");
            }

            if (TextUtils.isEmpty(registrationId)) {
                throw new SPNSException("Invalid new registration id.");
            }

            backgroundTask = new SPNSRegistrationApiCall(context, preferences);
        } else if (shouldPerformSynchronization(preferences)) {
            backgroundTask = getSynchronizationApiCall(context, preferences);
        } else {
            // No need to synchronize the GCM registration ID, nor to perform a ping, either
            backgroundTask = getNoActionApiCall(context, preferences);
        }

        if (backgroundTask != null) {
            final String backgroundTaskName = backgroundTask.getName();

            if (SPNSLog.LOG_ENABLED) {
                Log.d("SPNS", String.format("Synchronizing data: %s", backgroundTaskName));
            }

            try {
                // recordSuccess runs only after the call returns normally, so a failed call leaves
                // the ping timer unchanged.
                backgroundTask.call();

                timer.recordSuccess();

                if (SPNSLog.LOG_ENABLED) {
                    Log.d("SPNS", String.format("Synchronization performed successfully: %s", backgroundTaskName));
                }
            } catch (final SPNSException | RuntimeException e) {
                if (SPNSLog.LOG_ENABLED) {
                    Log.e("SPNS", String.format("Synchronization failed: %s", backgroundTaskName));
                }

                // An SPNSException is rethrown unchanged and a runtime failure is wrapped, so
                // every failure of the chosen call surfaces as SPNSException.
                if (e instanceof SPNSException) {
                    throw (SPNSException) e;
                } else {
                    throw new SPNSException("Failed to perform SPNS background task", e);
                }
            }
        } else if (SPNSLog.LOG_ENABLED) {
            Log.d("SPNS", "No changes to synchronize");
        }

        return registrationId;
    }

    /**
     * Supplies the call to make when no synchronization is needed. Null means no request is sent.
     */
    @Nullable
    abstract SPNSApiCall<?> getNoActionApiCall(@NonNull final Context context,
                                               @NonNull final SPNSPreferences preferences)
            throws SPNSConfigurationException;

    /**
     * The checks run in order and the first that applies decides. A missing device secret, a
     * changed advertising ID, dirty data or no recorded full sync each return true at once.
     */
    boolean shouldPerformSynchronization(@NonNull final SPNSPreferences preferences) {
        final String secret = preferences.getDeviceSecret();

        if (TextUtils.isEmpty(secret)) {
            // No device secret yet
            return true;
        }

        // The stored advertising id is compared with the current one
        final String oldAdvertisingId = preferences.getAdvertisingId();
        final String newAdvertisingId = SPNSUtil.getAdvertisingId( getContext() );

        // SPNSUtil returns an empty string when it cannot get an ID, which counts as a change
        // whenever the stored ID is not also empty.
        if (!newAdvertisingId.equals(oldAdvertisingId)) {
            // New advertisingID is different, should sync it with the backend
            return true;
        }

        if (preferences.hasDirtyData()) {
            // There are unsaved changes to synchronize
            return true;
        }

        Date lastExecution = preferences.getLastFullSyncDate();
        if (lastExecution == null) {
            // No full synchronization has been recorded yet, so synchronize now.
            return true;
        }

        // No changes to save, only perform a full sync event when push enabled
        if (preferences.isPushEnabled()) {
            // A receive within the inhibit interval suppresses the periodic full sync, with the
            // bound inclusive. Otherwise a sync happens only once strictly more than
            // fullSyncInterval has passed. For example, with intervals of 24 h and 1 h, a last
            // sync 25 h ago and a receive 2 h ago, the method returns true.
            final Date lastReceive = preferences.getLastReceiveDate();
            final long now = System.currentTimeMillis();
            if (lastReceive != null) {
                // Inhibit synchronization if the device has very recently received data.
                final long timeSinceLastReceive = now - lastReceive.getTime();
                if (timeSinceLastReceive <= fullSyncInhibitedByReceiveInterval) {
                    return false;
                }
            }
            final long timeSinceLastSync = now - lastExecution.getTime();
            return (timeSinceLastSync > fullSyncInterval);
        }

        // In all other cases no synchronisation is needed
        return false;
    }

    /**
     * Push enabled chooses registration and push disabled chooses unregistration, so a full sync
     * always sends the current push state.
     */
    @NonNull
    SPNSApiCall<?> getSynchronizationApiCall(@NonNull final Context context,
                                             @NonNull final SPNSPreferences preferences)
            throws SPNSConfigurationException {
        return preferences.isPushEnabled() ? new SPNSRegistrationApiCall(context, preferences)
                : new SPNSUnregistrationApiCall(context, preferences);
    }

    SPNSSynchronizationTimer getTimer() {
        return timer;
    }
}
