package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Contains helper methods that are used inside the SPNS library
 */
class SPNSUtil {
    private SPNSUtil() {
    }

    /**
     * Returns the advertising id of the device, if available.
     *
     * @param context Application context to get the advertising id from
     * @return the advertising id or an empty string when the advertising id is not available
     */
    @NonNull
    static String getAdvertisingId(Context context ) {
        // Starts empty so that every failure path, including a null context, returns an empty
        // string instead of null.
        String id = "";
        try {
            if (context == null) {
                return id;
            }

            // This Play services call must not run on the main thread. Exceptions other than the
            // three caught below propagate.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            id = info.getId();
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to get advertising id.", e);
            }
        }

        return id;
    }
}
