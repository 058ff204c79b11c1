/*
 * Builds an SPNSMessage from the string map of a push payload. The constructor pulls out a numeric
 * request id and URL-decodes the alert and every other entry into an extras map, which the getters
 * then expose. toDataUri re-encodes the alert and extras as a form-urlencoded data URI. equals and
 * hashCode use only the alert and extras, so two messages that differ only in request id are
 * equal.
 */
package com.zallavex.spns.client.android;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class SPNSMessageParser implements SPNSMessage {
    private static final String KEY_ALERT = "alert";
    private static final String KEY_REQUEST_ID = "SPNS-Request-Id";

    private static final String CHARSET = "UTF-8";

    @Nullable
    private final String alert;

    @NonNull
    private final Map<String, String> extras;

    @Nullable
    private Long requestId;

    /**
     * Changes the map it is given: a parsed request id is removed so it doesn't also land in
     * extras. An empty or unparsable id stays in the map and is decoded as an ordinary extra.
     */
    SPNSMessageParser(@NonNull Map<String, String> data) {
        if (data.containsKey(KEY_REQUEST_ID)) {
            String requestIdData = data.get(KEY_REQUEST_ID);
            if (!TextUtils.isEmpty(requestIdData)) {
                try {
                    this.requestId = Long.valueOf(requestIdData);
                    data.remove(KEY_REQUEST_ID);
                } catch (NumberFormatException e) {
                    Log.e("SPNS", "Failed to parse request id as Long value.", e);
                }
            } else {
                Log.w("SPNS", "Request id is empty.");
            }
        }

        // size is only a capacity hint for the extras map, one less when the alert entry will be
        // skipped.
        int size;

        if (data.containsKey(KEY_ALERT)) {
            this.alert = getDecodedValue(data, KEY_ALERT);
            size = data.size() - 1;
        } else {
            // Without an alert key the alert is the empty string. It is null only when the alert
            // value is null or fails to decode.
            this.alert = "";
            size = data.size();
        }

        this.extras = new HashMap<>(size);
        for (String key : data.keySet()) {
            if (!KEY_ALERT.equals(key)) {
                String value = getDecodedValue(data, key);
                // Entries whose value is null or not valid URL encoding are dropped, and the rest
                // of the message is still built.
                if (value != null) {
                    this.extras.put(key, value);
                }
            }
        }
    }

    @Nullable
    @Override
    public String getAlertMessage() {
        return this.alert;
    }

    @Nullable
    @Override
    public Long getRequestId() {
        return this.requestId;
    }

    @NonNull
    @Override
    public Map<String, String> getExtraData() {
        // Callers get a read-only view of the live map, so writes through it throw
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(this.extras);
    }

    @Nullable
    private String getDecodedValue(@NonNull Map<String, String> data, @NonNull String key) {
        String decoded = null;
        String urlEncodedValue = data.get(key);
        if (urlEncodedValue != null) {
            try {
                // Turns '+' into a space and %XX sequences into UTF-8 characters, so 'a%20b+c'
                // becomes 'a b c'. A malformed escape such as '%zz' raises
                // IllegalArgumentException, which is caught below as a RuntimeException.
                decoded = URLDecoder.decode(urlEncodedValue, CHARSET);
            } catch (UnsupportedEncodingException | RuntimeException e) {
                if (SPNSLog.LOG_ENABLED) {
                    Log.w("SPNS", String.format("Invalid URL encoded format of extra data '%s': %s", key, urlEncodedValue), e);
                }
            }
        }
        return decoded;
    }

    @Override
    public boolean equals(@Nullable Object object) {
        boolean result;

        if (this == object) {
            result = true;
        } else if (object instanceof SPNSMessage) {

            SPNSMessage other = (SPNSMessage) object;
            String otherAlert = other.getAlertMessage();
            Map<String, String> otherExtras = other.getExtraData();

            // Works with any SPNSMessage through its getters. The alerts must both be null or be
            // equal, and the extras maps must be equal.
            result = !((this.alert != null ? !this.alert.equals(otherAlert) : otherAlert != null) || !this.extras.equals(otherExtras));

        } else {
            result = false;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal messages get equal hashes.
        int result = 31 * 17 + (this.alert != null ? this.alert.hashCode() : 0);
        result = 31 * result + this.extras.hashCode();
        return result;
    }

    @NonNull
    @Override
    public Uri toDataUri() {
        Uri.Builder uriBuilder = new Uri.Builder();
        if (this.alert != null) {
            uriBuilder.appendQueryParameter(KEY_ALERT, this.alert);
        }
        for (Map.Entry<String, String> entry : this.extras.entrySet()) {
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        // Uri.Builder percent-encodes each key and value and joins them with '&'. For example,
        // alert 'Hi there' and extra k=v give 'alert=Hi%20there&k=v'; extras follow in HashMap
        // order, which is unspecified.
        String query = uriBuilder.build().getEncodedQuery();
        String uriString = "data:application/x-www-form-urlencoded;charset=" + CHARSET + "," + query;

        return Uri.parse(uriString);
    }
}
