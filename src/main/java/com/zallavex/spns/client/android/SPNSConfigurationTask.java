package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A background task for SPNS to load the configuration of the system.
 * Upon receiving the configuration, it also saves the feature states in the shared preferences.
 */
class SPNSConfigurationTask extends SPNSBackgroundTask<Void>
{
    /**
     * Constructor for creating a new SPNSConfigurationTask instance.
     *
     * @param context     Application's context.
     * @param preferences SPNS preferences.
     */
    SPNSConfigurationTask(@NonNull final Context context, @NonNull final SPNSPreferences preferences)
    {
        super(context, preferences);
    }

    /**
     * Returns the user friendly name of the background task
     *
     * @return The user friendly name of the background task.
     */
    @Override
    @NonNull
    protected String getName()
    {
        return "Configuration";
    }

    /**
     * Performs necessary operations within the context of the background task.
     *
     * @return Always {@code null}.
     * @throws SPNSException Thrown upon error.
     */
    @Nullable
    @Override
    public Void call()
            throws SPNSException
    {
        final Context context = getContext();
        final SPNSPreferences preferences = getPreferences();

        // Failures while building or running the call propagate out of call(), and no preference
        // is updated.
        final SPNSConfigurationApiCall configurationApiCall = new SPNSConfigurationApiCall(context, preferences);

        // The result is null when the server body was empty.
        final SPNSConfiguration configuration = configurationApiCall.call();

        updateConfiguration(configuration, preferences);

        return null;
    }

    /**
     * Updates the preferences with the states from the server-sent configuration.
     *
     * @param configuration The configuration downloaded from the server.
     * @param preferences   The reference to preferences.
     */
    private void updateConfiguration(final SPNSConfiguration configuration, final SPNSPreferences preferences)
    {
        // A null configuration or item leaves the stored flag as it was. A partial response
        // updates only the features it contains.
        if (configuration != null) {
            if (configuration.getLocation() != null) {
                preferences.setLocationSendingEnabled(configuration.getLocation().isEnabled());
            }
            if (configuration.getDeliveryStatistics() != null) {
                preferences.setDeliveryStatisticsSendingEnabled(configuration.getDeliveryStatistics().isEnabled());
            }
        }
    }
}
