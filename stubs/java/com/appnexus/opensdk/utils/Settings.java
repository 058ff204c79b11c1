// Stand-in for the AppNexus SDK: the SDK-wide settings that SDKSettings writes.
package com.appnexus.opensdk.utils;

import android.location.Location;

public class Settings {
    private static final Settings settings = new Settings();

    public String aaid;
    public boolean limitTrackingEnabled;
    public boolean locationEnabled;
    public Location location;
    public int locationDecimalDigits = -1;
    public boolean useHttps;

    public static Settings getSettings() {
        return settings;
    }
}
