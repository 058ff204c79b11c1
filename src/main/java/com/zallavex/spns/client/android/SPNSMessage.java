/*
 * Read-only view of a received push message: optional alert text and request id, extra key-value
 * data, and a data-URI form.
 */
package com.zallavex.spns.client.android;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

public interface SPNSMessage {
    @Nullable
    String getAlertMessage();

    @Nullable
    Long getRequestId();

    @NonNull
    Map<String, String> getExtraData();

    @NonNull
    Uri toDataUri();
}
