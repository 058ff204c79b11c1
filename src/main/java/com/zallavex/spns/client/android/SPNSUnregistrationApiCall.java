package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.net.HttpURLConnection;

/**
 * An API call performing an unregistration of the calling device with the remote server.
 */
class SPNSUnregistrationApiCall
        extends SPNSSynchronizationApiCall {
    /**
     * Extends the raw base type, so the result type of this call is unchecked.
     */
    SPNSUnregistrationApiCall(@NonNull final Context context,
                              @NonNull final SPNSPreferences preferences)
            throws SPNSConfigurationException {
        super(context, preferences);
    }

    @NonNull
    @Override
    protected String getName() {
        return "Unregistration";
    }

    @NonNull
    @Override
    protected String getRequestMethod() {
        // Replaces the inherited PUT and keeps the inherited dirty-data flag settings.
        return "DELETE";
    }

    /**
     * Returns whether the HTTP response is considered successful or not.
     * In addition to the default behaviour defined by the base class, this method will also
     * consider {@code 204 No Content} and {@code 404 Not Found} successful, because either or
     * both of those condition are an acceptable outcome of an unregistration API call.
     *
     * @param responseCode the HTTP response code
     * @return {@code true} if the response is successful, {@code false} if it is unsuccessful
     */
    @Override
    protected boolean isResponseCodeAcceptable(final int responseCode) {
        return super.isResponseCodeAcceptable(responseCode)
                || (responseCode == HttpURLConnection.HTTP_NO_CONTENT)
                || (responseCode == HttpURLConnection.HTTP_NOT_FOUND);
    }

    /**
     * Requires a device secret, so the DELETE always targets sync/<secret> and never sync/android.
     */
    @Override
    void buildUri(@NonNull final Uri.Builder uriBuilder)
            throws SPNSException {
        String secret = getDeviceSecret();
        if (TextUtils.isEmpty(secret)) {
            // We can only unregister if we already registered
            throw new SPNSException("Device secret is not available in Unregistration API call.");
        }

        super.buildUri(uriBuilder);
    }
}
