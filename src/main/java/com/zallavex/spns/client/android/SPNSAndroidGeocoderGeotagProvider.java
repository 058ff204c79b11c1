/*
 * Turns a device location into geotags by reverse-geocoding it with the platform Geocoder and
 * merging the address fields it finds. Up to five candidate addresses are requested. Each tag
 * field takes the first non-empty value in the order the addresses come back, so later addresses
 * only fill gaps. The result is null when the lookup throws an IOException or yields no addresses.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * This implementation of {@link SPNSGeotagProvider} is using Android {@link Geocoder}.
 * <p>
 * You should consider implementing custom implementation of {@link SPNSGeotagProvider}.
 */
public class SPNSAndroidGeocoderGeotagProvider implements SPNSGeotagProvider {

    @Override
    public SPNSGeotags getGeotags(Context context, Location location) {
        // Locale.ROOT keeps the results from depending on the device's default locale.
        Geocoder geocoder = new Geocoder(context, Locale.ROOT);

        SPNSGeotags result = null;

        try {
            // 5 is the maximum number of addresses requested; the geocoder may return fewer, an
            // empty list or null.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
            if ((addresses != null) && !addresses.isEmpty()) {
                result = createGeotagInformation(addresses);
            }
        } catch (IOException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to get geo tag information from location.", e);
            }
        }

        return result;
    }

    private SPNSGeotags createGeotagInformation(List<Address> addresses) {
        SPNSGeotags geoTagInformation = new SPNSGeotags();
        for (Address address : addresses) {
            updateInformation(geoTagInformation, address);
        }
        return geoTagInformation;
    }

    /**
     * Fills only the fields that are still empty, and TextUtils.isEmpty treats null and "" alike.
     * For example, if the first address has no postal code and the second has "1000", the postal
     * code becomes "1000" while the country code kept from the first address stays untouched.
     */
    private void updateInformation(SPNSGeotags geoTagInformation, Address address) {
        if (TextUtils.isEmpty(geoTagInformation.getCountryCode()) && !TextUtils.isEmpty(address.getCountryCode())) {
            geoTagInformation.setCountryCode(address.getCountryCode());
        }

        if (TextUtils.isEmpty(geoTagInformation.getPostalCode()) && !TextUtils.isEmpty(address.getPostalCode())) {
            geoTagInformation.setPostalCode(address.getPostalCode());
        }
        if (TextUtils.isEmpty(geoTagInformation.getAdministrativeArea()) && !TextUtils.isEmpty(address.getAdminArea())) {
            geoTagInformation.setAdministrativeArea(address.getAdminArea());
        }

        if (TextUtils.isEmpty(geoTagInformation.getSubAdministrativeArea()) && !TextUtils.isEmpty(address.getSubAdminArea())) {
            geoTagInformation.setSubAdministrativeArea(address.getSubAdminArea());
        }

        if (TextUtils.isEmpty(geoTagInformation.getLocality()) && !TextUtils.isEmpty(address.getLocality())) {
            geoTagInformation.setLocality(address.getLocality());
        }

        if (TextUtils.isEmpty(geoTagInformation.getSubLocality()) && !TextUtils.isEmpty(address.getSubLocality())) {
            geoTagInformation.setSubLocality(address.getSubLocality());
        }
    }
}
