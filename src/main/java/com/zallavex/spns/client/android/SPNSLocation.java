/*
 * A mutable pair of a device location and its geotags, passed to SPNSEngine.sendLocationChange.
 * Either part may be null, and the location call skips whatever is missing.
 */
package com.zallavex.spns.client.android;

import android.location.Location;

class SPNSLocation {

	private Location location;
	private SPNSGeotags spnsGeotags;

	SPNSLocation(Location location, SPNSGeotags geoTags) {

		this.location = location;
		this.spnsGeotags = geoTags;
	}

	Location getLocation() {
		return location;
	}

	void setLocation(Location location) {
		this.location = location;
	}

	SPNSGeotags getGeotags() {
		return spnsGeotags;
	}

	void setGeotags(SPNSGeotags spnsGeotags) {
		this.spnsGeotags = spnsGeotags;
	}
}
