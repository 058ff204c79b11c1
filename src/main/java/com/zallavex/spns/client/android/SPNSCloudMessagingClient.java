package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * Provides the message handling operations for registration in Firebase Cloud Messaging.
 */
class SPNSCloudMessagingClient
{
    // Abstraction for the android context within the client implementation specifics.
    @NonNull
    private final Context context;

    // The reference SPNS preferences.
    @NonNull
    private final SPNSPreferences preferences;

    // The cloud messaging sender ID.
    @NonNull
    private final String senderId;

    /**
     * Constructs a new instance of {@link SPNSCloudMessagingClient}.
     *
     * @param context     The Android context.
     * @param preferences Reference SPNS preferences.
     */
    SPNSCloudMessagingClient(@NonNull final Context context, @NonNull final SPNSPreferences preferences)
            throws SPNSCloudMessagingException, SPNSConfigurationException
    {
        this.context = context;
        this.preferences = preferences;
        // The sender ID is read once. Later changes in preferences do not affect this instance.
        this.senderId = preferences.getGCMSender();
        // Construction fails when Play Services is unusable, so no client exists without it.
        checkPlayServices();
    }

    /**
     * Checks that Google Play Services is available in the device.
     */
    void checkPlayServices()
            throws SPNSCloudMessagingException
    {
        final int result;
        try {
            final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            result = availability.isGooglePlayServicesAvailable(context);
        } catch (final NoClassDefFoundError e) {
            // NoClassDefFoundError means the Play Services library is absent at runtime. It is
            // turned into SPNSCloudMessagingException so callers handle one type.
            throw createAndLogException(
                    "The Google Play Services SDK is not linked with the application.",
                    e
            );
        }
        // Any status other than SUCCESS is reported with its raw code, including ones the user
        // could resolve.
        if (result != ConnectionResult.SUCCESS) {
            throw new SPNSPlayServicesUnavailableException(result);
        }
    }

    /**
     * Requests registration for Firebase Cloud Messaging.
     * @return The registration id.
     */
    @NonNull
    synchronized String register()
            throws SPNSCloudMessagingException
    {
        // The method is synchronized so concurrent calls on one client do not interleave token
        // fetch and storing.
        final String registrationId;
        try {
            // Request a registration ID.
            registrationId = FirebaseInstanceId.getInstance().getToken(
                    senderId,
                    "FCM"
            );
        } catch (final IOException e) {
            throw createAndLogException(
                    "Failed to get Instance ID token for Firebase Cloud Messaging.",
                    e
            );
        }
        // Tokens listed as invalid are not stored, and the caller gets an empty string instead of
        // an exception.
        if (SPNSConstants.INVALID_REGISTRATION_IDS.contains(registrationId)) {
            if (SPNSLog.LOG_ENABLED) {
                Log.d(
                        "SPNS",
                        "New registration id (" + registrationId + ") is not valid."
                );
            }
            return "";
        }
        // Successful registration. Save the registration ID.
        try {
            // Runtime failures while saving are wrapped so callers only need to handle
            // SPNSCloudMessagingException.
            preferences.setRegistrationId(registrationId);
        } catch (final RuntimeException e) {
            throw createAndLogException(
                    "Failed to perform book-keeping after registration.",
                    e
            );
        }
        return registrationId;
    }

    /**
     * Logs the given message and attached exception and returns an instance of {@link SPNSCloudMessagingException}
     * with the given message.
     *
     * @param message The message to log.
     * @param e       The exception to log. Cannot be {@code null}.
     * @return The created exception to return.
     */
    @NonNull
    private static SPNSCloudMessagingException createAndLogException(
            @NonNull final String message,
            @NonNull final Throwable e)
    {
        // Log and return exception.
        if (SPNSLog.LOG_ENABLED) {
            Log.e("SPNS", message, e);
        }
        return new SPNSCloudMessagingException(message, e);
    }
}
