/*
 * Turns a device Location into SPNS geotags. It gets the preferences from the SPNS engine, runs a
 * web API call with the location, and copies selected entries of the returned string map into an
 * SPNSGeotags. getGeotags drives the work. createGeotagInformation builds the object only when the
 * map has entries, and addItemInfo copies one key into the setter chosen by a short item name. A
 * failure to get the engine or to reach the server is logged when logging is enabled and becomes a
 * null result, as does a null or empty map.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public class SPNSFenravoServicesGeotagProvider implements SPNSGeotagProvider {
    public SPNSFenravoServicesGeotagProvider() {
    }

    /**
     * Catches only the configuration and communication exceptions and returns null for both, so
     * callers must treat null as "no geotags" rather than expect an exception.
     */
    @Override
    public SPNSGeotags getGeotags(Context context, Location location) {
        try {
            SPNSEngine engine = SPNSEngineFactory.getInstance().getEngine(context);
            SPNSPreferences preferences = engine.getPreferences();
            SPNSFenravoServicesApiCall apiCall = new SPNSFenravoServicesApiCall(context, preferences, location);
            Map<String, String> locationInformation = apiCall.call();
            return createGeotagInformation(locationInformation);

        } catch (SPNSConfigurationException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to get the SPNS engine instance.", e);
            }
        } catch (SPNSCommunicationException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to get geo tag information from location.", e);
            }
        }
        return null;
    }

    /**
     * Returns null for a null or empty map. A non-empty map where all six keys are absent or blank
     * still yields an SPNSGeotags with no field set.
     */
    private SPNSGeotags createGeotagInformation(Map<String, String> locationInformation)
    {
        SPNSGeotags geotags = null;

        if (locationInformation != null && !locationInformation.isEmpty()) {
            geotags = new SPNSGeotags();

            // Each pair gives the item name that picks the setter and the response key to read.
            // For example, the value under "postal_code" goes to setPostalCode and the value under
            // "country" goes to setAdministrativeArea.
            addItemInfo(locationInformation, geotags, "cc", "country_code");
            addItemInfo(locationInformation, geotags, "zip", "postal_code");
            addItemInfo(locationInformation, geotags, "adm1", "country");
            addItemInfo(locationInformation, geotags, "adm2", "province");
            addItemInfo(locationInformation, geotags, "loc1", "municipality");
            addItemInfo(locationInformation, geotags, "loc2", "locality");
        }

        return geotags;
    }

    /**
     * Copies a value only when the key is non-empty and present in the map and its value is a
     * non-empty string. An item name outside the six handled cases falls to the default branch and
     * is ignored.
     */
    private void addItemInfo(Map<String, String> locationInformation,
                             SPNSGeotags geotags,
                             String itemName,
                             String itemKey) {
        if (!TextUtils.isEmpty(itemKey) && locationInformation.containsKey(itemKey)) {
            final String value = locationInformation.get(itemKey);

            if (!TextUtils.isEmpty(value)) {
                switch (itemName) {
                    case "cc":
                        geotags.setCountryCode(value);
                        break;
                    case "zip":
                        geotags.setPostalCode(value);
                        break;
                    case "adm1":
                        geotags.setAdministrativeArea(value);
                        break;
                    case "adm2":
                        geotags.setSubAdministrativeArea(value);
                        break;
                    case "loc1":
                        geotags.setLocality(value);
                        break;
                    case "loc2":
                        geotags.setSubLocality(value);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
