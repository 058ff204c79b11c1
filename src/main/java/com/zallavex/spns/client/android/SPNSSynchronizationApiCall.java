package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.net.HttpURLConnection;

/**
 * Base SPNS API call to perform synchronization of changed local data with the remote server.
 */
abstract class SPNSSynchronizationApiCall<ResultType>
        extends SPNSApiCall<ResultType> {

    static final String JSON_KEY_REGISTRATION_ID = "token";

    static final String JSON_KEY_TAGS = "tags";

    static final String KEY_HEADER_DEVICE_SECRET = "X-SPNS-Device-Secret";

    /**
     * Sets up the SPNS API synchronization call with the given configuration.
     *
     * @param context     the current UI context
     * @param preferences the configuration for this API call
     * @throws SPNSConfigurationException if the configuration is invalid
     */
    SPNSSynchronizationApiCall(@NonNull final Context context,
                               @NonNull final SPNSPreferences preferences)
            throws SPNSConfigurationException {
        super(context, preferences);
    }

    /**
     * Returns the PUT HTTP method.
     */
    @Override
    @NonNull
    protected String getRequestMethod() {
        return "PUT";
    }

    /**
     * Returns whether the HTTP response is considered successful or not.
     * Only {@code 200 OK} is considered successful.
     *
     * @param responseCode the HTTP response code
     * @return {@code true} if the response is successful, {@code false} if it is unsuccessful
     */
    @Override
    protected boolean isResponseCodeAcceptable(final int responseCode) {
        return (responseCode == HttpURLConnection.HTTP_OK);
    }

    /**
     * Returns the URI to access for synchronization.
     *
     * @param uriBuilder the URI builder to build upon. This builder is pre-initialized with the
     *                   base {@code type://host:port} part of the URI
     */
    @Override
    void buildUri(@NonNull final Uri.Builder uriBuilder)
            throws SPNSException {
        String deviceSecret =  getDeviceSecret();

        // Gives base/sync/android without a device secret and base/sync/<secret> with one, e.g.
        // the secret abc gives base/sync/abc.
        uriBuilder.appendEncodedPath("sync");

        // Without a device secret the path ends with "android"
        if(TextUtils.isEmpty(deviceSecret) ) {
            uriBuilder.appendEncodedPath("android");
        }

        if (!TextUtils.isEmpty(deviceSecret) ) {
            // appendPath percent-encodes the secret, unlike the fixed segments added with
            // appendEncodedPath, so a reserved character in it stays within one path segment.
            uriBuilder.appendPath(deviceSecret);
        }
    }

    /**
     * Returns {@code true}
     */
    @Override
    protected boolean shouldSetDirtyDataFlag() {
        // Subclasses that only read remote data override both dirty-data flags to return false.
        return true;
    }

    /**
     * Returns {@code true}
     */
    @Override
    protected boolean shouldClearDirtyDataFlagOnSuccess() {
        return true;
    }
}
