/*
 * Ping request against a fixed endpoint whose last path segment is the device secret. buildUri
 * throws SPNSException when no secret is stored, so the call needs the secret that
 * SPNSRegistrationApiCall saves from its response header. Only HTTP 200 counts as success, and the
 * dirty-data flag is left alone.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

class SPNSPingApiCall extends SPNSApiCall<Void> {
    SPNSPingApiCall(@NonNull Context context, @NonNull SPNSPreferences preferences) throws SPNSConfigurationException {
        super(context, preferences);
    }

    @NonNull
    @Override
    protected String getName() {
        return "Ping";
    }

    @NonNull
    @Override
    protected Uri getBaseUri() {
        return Uri.parse("https://ping.example/api/ping/");
    }

    @Override
    void buildUri(@NonNull Uri.Builder builder) throws SPNSException {
        String deviceSecret = getDeviceSecret();
        if (TextUtils.isEmpty(deviceSecret)) {
            throw new SPNSException("Device secret is not available in Ping API call.");
        } else {
            builder.appendPath(deviceSecret);
        }
    }

    @Override
    protected boolean isResponseCodeAcceptable(int responseCode) {
        return responseCode == 200;
    }

    @Override
    protected boolean shouldSetDirtyDataFlag() {
        return false;
    }

    @Override
    protected boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }
}
