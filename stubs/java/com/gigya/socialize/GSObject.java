// Stand-in for the Gigya SDK: a JSON object of request parameters, events and account data.
package com.gigya.socialize;

import org.json.JSONException;
import org.json.JSONObject;

public class GSObject {
    private final JSONObject json = new JSONObject();

    /** Keeps the value under the key; a GSObject value is kept as a nested object. */
    public void put(String key, Object value) {
        try {
            json.put(key, value instanceof GSObject ? ((GSObject) value).json
                    : value instanceof CharSequence ? value.toString() : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getString(String key, String defaultValue) {
        return json.has(key) ? json.optString(key) : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    public String toJsonString() {
        return json.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
