/*
 * Registers the device's push token and tags with the server through the synchronization call.
 * getPostBody sends the stored registration id and any tags as JSON. Authentication is used only
 * while no device secret is stored, which marks the first registration. parseHeaders saves the
 * device secret from a response header together with the advertising id. A successful response
 * records the last full sync date, and the codes the parent accepts plus 201 count as success.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SPNSRegistrationApiCall extends SPNSSynchronizationApiCall<Void> {
    SPNSRegistrationApiCall(@NonNull Context context, @NonNull SPNSPreferences preferences) throws SPNSConfigurationException {
        super(context, preferences);
    }

    @NonNull
    @Override
    protected String getName() {
        return "Registration";
    }

    @Nullable
    @Override
    protected String getPostBody() throws JSONException {
        JSONObject registrationData = new JSONObject();

        SPNSPreferences preferences = getPreferences();
        String registrationId = preferences.getRegistrationId();

        // A null registration id makes JSONObject.put remove the key, so the body then has no
        // token.
        registrationData.put("token", registrationId);

        if (preferences.getTags().size() > 0) {
            // Tags are sent only when there is at least one, copied into a JSON array.
            registrationData.put("tags", new JSONArray(preferences.getTags()));
        }

        return registrationData.toString();
    }

    @Override
    boolean shouldUseAuthentication() {
        SPNSPreferences preferences = getPreferences();
        String deviceSecret = preferences.getDeviceSecret();
        return TextUtils.isEmpty(deviceSecret);
    }

    @Override
    protected boolean isResponseCodeAcceptable(int responseCode) {
        return super.isResponseCodeAcceptable(responseCode) || responseCode == 201;
    }

    @Override
    protected void parseHeaders(String url, Map<String, List<String>> headerFields) {
        // This is evaluated before any secret is saved below, so it still tells whether this
        // response answers the first registration. Errors are logged only then, because later
        // registrations already have a secret.
        boolean firstRegistration = shouldUseAuthentication();

        if (headerFields == null || headerFields.isEmpty()) {
            if (firstRegistration && SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "There are no header fields at first registration. Device secret cannot be saved.");
            }
            return;
        }

        List<String> deviceSecretValues = headerFields.get("X-SPNS-Device-Secret");

        if (deviceSecretValues != null && !deviceSecretValues.isEmpty()) {
            // Only the first value of the header is used.
            String deviceSecret = deviceSecretValues.get(0);

            if (TextUtils.isEmpty(deviceSecret)) {
                if (firstRegistration && SPNSLog.LOG_ENABLED) {
                    Log.e("SPNS", "X-SPNS-Device-Secret header field has no value at first registration. Device secret cannot be saved.");
                }
                return;
            }

            SPNSPreferences preferences = getPreferences();

            preferences.setDeviceSecret(deviceSecret);

            // The advertising id is stored only together with a newly received device secret, and
            // only when it is non-empty.
            String advertisingId = SPNSUtil.getAdvertisingId(getContext());
            if(!TextUtils.isEmpty(advertisingId)) {
                preferences.setAdvertisingId(advertisingId);
            }
        } else if (firstRegistration && SPNSLog.LOG_ENABLED) {
            Log.e("SPNS", "X-SPNS-Device-Secret header field is missing at first registration. Device secret cannot be saved.");
        }
    }

    @Nullable
    @Override
    Void getResultForSuccess(@NonNull String responseBody) throws Exception {
        Void result = super.getResultForSuccess(responseBody);

        SPNSPreferences preferences = getPreferences();

        // The sync date is set only after the parent's success handling returns; if that throws,
        // the date stays unchanged.
        preferences.setLastFullSyncDate();

        return result;
    }
}
