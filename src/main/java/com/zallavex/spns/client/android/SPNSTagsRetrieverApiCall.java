/*
 * Fetches the device's tag list from the SPNS server with a GET to the sync URI built by the
 * parent class and returns it as an unmodifiable set. It requires a device secret before it builds
 * the URI and accepts only 200 OK. It leaves the dirty data flag untouched in both directions,
 * since it only reads remote state.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SPNSTagsRetrieverApiCall
        extends SPNSSynchronizationApiCall<Set<String>> {
    @NonNull
    private static final String JSON_KEY_TAGS;

    static {
        JSON_KEY_TAGS = "tags";
    }

    public SPNSTagsRetrieverApiCall(@NonNull Context context,
                                    @NonNull SPNSPreferences preferences) throws SPNSConfigurationException {
        super(context, preferences);
    }

    @NonNull
    @Override
    protected String getName() {
        return "Retrieve tags";
    }

    @Override
    @NonNull
    protected String getRequestMethod() {
        return "GET";
    }

    @Override
    protected boolean isResponseCodeAcceptable(final int responseCode) {
        return (responseCode == HttpURLConnection.HTTP_OK);
    }

    @Override
    protected boolean shouldSetDirtyDataFlag() {
        return false;
    }

    @Override
    protected boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }

    @Override
    void buildUri(@NonNull final Uri.Builder uriBuilder)
            throws SPNSException {
        String secret =  getDeviceSecret();
        // Rejecting an empty secret here means the parent never builds the secret-less path that
        // ends in "android".
        if(TextUtils.isEmpty(secret)) {
            throw new SPNSException("Device secret is not available in Retrieve tags API call.");
        }

        super.buildUri(uriBuilder);
    }

    /**
     * Parses a body of the form {"tags":[...]} into a set. Duplicate names collapse into one entry
     * and an empty array gives an empty set. Malformed JSON raises JSONException to the caller.
     */
    @NonNull
    @Override
    protected Set<String> getResultForSuccess(@NonNull final String response)
            throws JSONException {
        final JSONObject responseJson;
        final JSONArray tagsJson;
        final Set<String> tags;
        responseJson = new JSONObject(response);
        tagsJson = responseJson.getJSONArray(JSON_KEY_TAGS);
        if (tagsJson != null) {
            final int length = tagsJson.length();

            if (length > 0) {
                // Sizing the HashSet by the array length limits rehashing while the tags are
                // added.
                tags = new HashSet<>(length);

                for (int i = 0; i < length; ++i) {
                    tags.add(tagsJson.getString(i));
                }
            } else {
                tags = Collections.emptySet();
            }
        } else {
            tags = Collections.emptySet();
        }

        return Collections.unmodifiableSet(tags);
    }
}
