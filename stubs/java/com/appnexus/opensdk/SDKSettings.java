// Stand-in for the AppNexus SDK: static SDK settings, kept in utils.Settings.
package com.appnexus.opensdk;

import android.location.Location;

import com.appnexus.opensdk.utils.Settings;

public class SDKSettings {

    /**
     * Only stored here; the AppNexus SDK also sends the AAID with its ad requests.
     */
    public static void setAAID(String aaid, boolean limitTrackingEnabled) {
        Settings.getSettings().aaid = aaid;
        Settings.getSettings().limitTrackingEnabled = limitTrackingEnabled;
    }

    public static void setLocationEnabled(boolean enabled) {
        Settings.getSettings().locationEnabled = enabled;
    }

    public static void setLocation(Location location) {
        Settings.getSettings().location = location;
    }

    public static void setLocationDecimalDigits(int digits) {
        Settings.getSettings().locationDecimalDigits = digits;
    }

    public static void useHttps(boolean useHttps) {
        Settings.getSettings().useHttps = useHttps;
    }
}
