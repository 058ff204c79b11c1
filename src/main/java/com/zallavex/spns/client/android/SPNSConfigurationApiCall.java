package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;

/**
 * Fetches the SPNS system configuration from the server.
 */
class SPNSConfigurationApiCall extends SPNSCachingApiCall<SPNSConfiguration>
{
    /**
     * Expected response shape:
     * {"location":{"enabled":true},"deliveryStatistics":{"enabled":false}}.
     */
    private static final String KEY_CONFIGURATION_ITEM_FIELD_ENABLED = "enabled";
    private static final String KEY_CONFIGURATION_ITEM_LOCATION = "location";
    private static final String KEY_CONFIGURATION_ITEM_DELIVERY_STATISTICS = "deliveryStatistics";

    /**
     * Constructs an SPNSConfigurationApiCall.
     *
     * @param context     Application's context.
     * @param preferences Reference SPNS preferences.
     */
    SPNSConfigurationApiCall(@NonNull final Context context, @NonNull final SPNSPreferences preferences)
            throws SPNSConfigurationException
    {
        super(context, preferences);
    }

    /**
     * Returns the user friendly name for this call type.
     *
     * @return The user friendly name for this call type.
     */
    @Override
    @NonNull
    protected String getName()
    {
        return "Configuration";
    }

    /**
     * Returns a value indicating whether the requesting of this call type requires authentication.
     *
     * @return {@code true} if the call type requires authentication; {@code false} otherwise.
     */
    @Override
    boolean shouldUseAuthentication()
    {
        return true;
    }

    /**
     * Returns the API service URI for this call type
     *
     * @return The API service URI for this call type.
     */
    @NonNull
    @Override
    protected Uri getBaseUri()
    {
        return Uri.parse("https://push-service.example/api/configuration");
    }

    /**
     * Returns the URI builder for this call type
     *
     * @param builder The URI builder to be used for this call type
     */
    @Override
    void buildUri(@NonNull final Uri.Builder builder)
    {
        // Intentionally blank
    }

    /**
     * Verifies whether this call's server response is acceptable or not. Implementation in this class considers
     * the HTTP status codes 200 (OK) and 304 (Not Modified).
     *
     * @param responseCode The response code to verify.
     * @return {@code true} if the response code is acceptable; {@code false} otherwise.
     * @see java.net.HttpURLConnection
     */
    @Override
    protected boolean isResponseCodeAcceptable(final int responseCode)
    {
        // 304 is accepted because requests from SPNSCachingApiCall may carry If-None-Match.
        return responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    /**
     * Returns whether to set the "Dirty Data" flag in preferences upon sending the data.
     *
     * @return {@code true} if data sent should mark the "Dirty Data" flag to be set in preferences; {@code false} or
     * otherwise.
     */
    @Override
    protected boolean shouldSetDirtyDataFlag()
    {
        // Fetching configuration leaves the dirty-data flag untouched: it is neither set here nor
        // cleared on success.
        return false;
    }

    /**
     * Returns whether to reset the system's "Dirty Data" flag upon receiving the server response.
     *
     * @return {@code true} if successfully retrieving the server response should reset the "Dirty Data" flag in
     * preferences; {@code false} or otherwise.
     */
    @Override
    protected boolean shouldClearDirtyDataFlagOnSuccess()
    {
        return false;
    }

    /**
     * Returns the cached configuration built from the states stored in the preferences.
     *
     * @return Cached result entity; otherwise {@code null}.
     */
    @Nullable
    @Override
    protected SPNSConfiguration getCachedResultItem()
    {
        // The result is rebuilt from the enabled states last saved in preferences, and a
        // configuration object is always returned.
        final SPNSConfiguration config = new SPNSConfiguration();
        config.setLocation(new SPNSConfigurationItem(getPreferences().isLocationSendingEnabled()));
        config.setDeliveryStatistics(new SPNSConfigurationItem(getPreferences().isDeliveryStatisticsSendingEnabled()));
        return config;
    }

    /**
     * Returns the configuration object. Returns {@code null} if none were received.
     *
     * @param response The response body received from the server.
     * @return The parsed configuration; {@code null} if the response is empty.
     * @throws Exception Thrown upon missing required elements in response.
     */
    @Nullable
    @Override
    SPNSConfiguration getResultForSuccess(@NonNull final String response)
            throws Exception
    {
        SPNSConfiguration config = null;
        // A null or empty body yields null, which SPNSConfigurationTask treats as nothing to
        // update.
        if (!TextUtils.isEmpty(response)) {
            config = new SPNSConfiguration();
            final JsonReader reader = new JsonReader(new StringReader(response));
            // A top-level value that is not a JSON object makes beginObject throw, and the
            // exception propagates to the caller.
            reader.beginObject();
            while (reader.hasNext()) {
                final String objectName = reader.nextName();
                switch (objectName) {
                    case KEY_CONFIGURATION_ITEM_LOCATION: {
                        config.setLocation(parseConfigurationItem(reader));
                        break;
                    }
                    case KEY_CONFIGURATION_ITEM_DELIVERY_STATISTICS: {
                        config.setDeliveryStatistics(parseConfigurationItem(reader));
                        break;
                    }
                    default: {
                        // Unknown keys are skipped whole, nested values included, so extra server
                        // fields do not disturb parsing.
                        reader.skipValue();
                        break;
                    }
                }
            }
            reader.endObject();
        }
        return config;
    }

    private SPNSConfigurationItem parseConfigurationItem(@NonNull final JsonReader reader)
    {
        SPNSConfigurationItem configurationItem;
        try {
            // An item without an "enabled" field keeps the state given by the no-argument
            // constructor.
            configurationItem = new SPNSConfigurationItem();
            reader.beginObject();

            while (reader.hasNext()) {
                final String fieldName = reader.nextName();
                if (KEY_CONFIGURATION_ITEM_FIELD_ENABLED.equals(fieldName)) {
                    // A non-boolean value makes nextBoolean throw IllegalStateException, which is
                    // not caught here and ends the whole parse.
                    configurationItem.setEnabled(reader.nextBoolean());
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();
        } catch (final IOException e) {
            // On an IOException the item is reported as null, as if it were absent.
            if (SPNSLog.LOG_ENABLED) {
                Log.e(
                        "SPNS",
                        "Failed to parse SPNS configuration item.",
                        e
                );
            }
            configurationItem = null;
        }
        return configurationItem;
    }
}
