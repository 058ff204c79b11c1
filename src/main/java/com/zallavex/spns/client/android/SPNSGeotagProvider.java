package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Location;

/**
 * Turns a location into geotags (country, areas, locality, postal code). Implementations need a
 * public no-argument constructor. Runs on a worker thread and may block.
 */
public interface SPNSGeotagProvider {

    /**
     * @return the geotags, or null when none are known
     */
    SPNSGeotags getGeotags(Context context, Location location);
}
