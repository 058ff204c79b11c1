/*
 * Asks a geolocation web service for tags that describe the device's position and turns the JSON
 * reply into a map from tag type to value. buildUri formats the location given at construction
 * into a latlng query parameter on the fixed base URI. The SPNSApiCall base class then sends the
 * request, accepts only HTTP 200, and passes the body to getResultForSuccess. This call neither
 * sets nor clears the dirty-data flag.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class SPNSFenravoServicesApiCall extends SPNSApiCall<Map<String, String>> {
    /**
     * Read in buildUri. It must be non-null by then, because its latitude and longitude are read
     * without a check.
     */
    private Location location;

    SPNSFenravoServicesApiCall(@NonNull Context context, @NonNull SPNSPreferences preferences, Location location) throws SPNSConfigurationException {
        super(context, preferences);
        this.location = location;
    }

    @NonNull
    @Override
    protected String getName() {
        return "Fenravo Services";
    }

    @NonNull
    @Override
    protected Uri getBaseUri() {
        return Uri.parse("http://geo.example/api/1.0/location/?language=en");
    }

    @Override
    void buildUri(@NonNull Uri.Builder builder) {
        // Add location parameter
        String coordinates = String.format(Locale.ROOT, "%.6f,%.6f", (Object) this.location.getLatitude(), (Object) this.location.getLongitude());
        // Locale.ROOT keeps the decimal separator a dot whatever the device locale, and the format
        // keeps six decimal places. For example, latitude 48.1 and longitude 11.5 become
        // 48.100000,11.500000.
        builder.appendQueryParameter("latlng", coordinates);
    }

    @Nullable
    @Override
    Map<String, String> getResultForSuccess(@NonNull String response) throws Exception {
        // The body must be a JSON array of objects; a non-array body or a non-object element
        // throws out of this method.
        JSONArray responseArray = new JSONArray(response);
        Map<String, String> geoTags = new HashMap<>();

        for (int i = 0; i < responseArray.length(); ++i) {
            JSONObject item = responseArray.getJSONObject(i);

            String latlng = item.optString("latlng", null);
            // Elements that carry a non-empty latlng are skipped, so only elements without one
            // contribute tags.
            if (!TextUtils.isEmpty(latlng)) {
                continue;
            }

            int accuracy = item.optInt("accuracy_in_m", -1);
            // A missing accuracy defaults to -1 and passes. Any element that reports more than
            // 2000 metres discards the whole result, including tags already collected.
            if (accuracy > 2000L) {
                if (SPNSLog.LOG_ENABLED) {
                    Log.w("SPNS", String.format("Won't process the geotag information because the accuracy in response (%d) is larger then the currently used threshold (%d).", accuracy, 2000L));
                }
                return null;
            }

            String type = item.optString("type", null);
            String value = item.optString("value", null);
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(value)) {
                continue;
            }

            geoTags.put(type, value);
        }

        // An empty map is returned as null, so callers get null both when no tags were usable and
        // when the accuracy was too coarse.
        if (geoTags.isEmpty()) {
            geoTags = null;
        }
        return geoTags;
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
