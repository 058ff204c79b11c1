/*
 * Builds the request that reports a new device location. The path is the device secret, then
 * latitude and longitude, then one scope=value segment for each non-empty geotag. Only HTTP 200 is
 * accepted, and the dirty-data flag is left alone.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class SPNSLocationChangedApiCall extends SPNSApiCall<Void> {

	private SPNSLocation spnsLocation;

	SPNSLocationChangedApiCall(@NonNull Context context, @NonNull SPNSPreferences preferences, @NonNull SPNSLocation spnsLocation) throws SPNSConfigurationException {

		super(context, preferences);
		this.spnsLocation = spnsLocation;
	}

	@NonNull
	@Override
	protected String getName() {
		return "Location changed";
	}

	@NonNull
	@Override
	protected Uri getBaseUri() {
		return Uri.parse(SPNSConstants.LOCATION_CHANGED_URL);
	}

	@Override
	void buildUri(@NonNull Uri.Builder builder) throws SPNSException {

		final String deviceSecret = getDeviceSecret();
		// Throws before the path is built when the secret is null or empty.
		if (TextUtils.isEmpty(deviceSecret))
			throw new SPNSException("Device secret is not available in Location changed API call.");

		builder.appendPath(deviceSecret);

		final Location location = spnsLocation.getLocation();
		// Without a location only the secret is sent, and any geotags are ignored.
		if (location != null) {
			// For example, latitude 48.85 and longitude 2.35 with country FR give the path
			// secret/48.85/2.35/cc=FR.
			builder.appendPath(String.valueOf(location.getLatitude()));
			builder.appendPath(String.valueOf(location.getLongitude()));

			final SPNSGeotags geotags = spnsLocation.getGeotags();
			if (geotags != null) {
				appendToPathEncoded(builder, SPNSConstants.PATH_COUNTRY_CODE, geotags.getCountryCode());
				appendToPathEncoded(builder, SPNSConstants.PATH_ADMINISTRATIVE_AREA, geotags.getAdministrativeArea());
				appendToPathEncoded(builder, SPNSConstants.PATH_SUB_ADMINISTRATIVE_AREA, geotags.getSubAdministrativeArea());
				appendToPathEncoded(builder, SPNSConstants.PATH_LOCALITY, geotags.getLocality());
				appendToPathEncoded(builder, SPNSConstants.PATH_SUB_LOCALITY, geotags.getSubLocality());
				appendToPathEncoded(builder, SPNSConstants.PATH_POSTAL_CODE, geotags.getPostalCode());
			}
		}
	}

	private void appendToPathEncoded(Uri.Builder builder, String scope, String tagText) {

		// Null or empty tag text adds no segment.
		if (!(TextUtils.isEmpty(tagText))) {
			try {
				// Form encoding turns spaces into '+', so "New York" becomes "New+York".
				final String encodedTagName = URLEncoder.encode(tagText, "UTF-8");
				builder.appendPath(String.format("%s=%s", scope, encodedTagName));
			} catch (UnsupportedEncodingException error) {
				if (SPNSLog.LOG_ENABLED)
					Log.e(SPNSLog.LOG_TAG, "Unsupported encoding when tags appended to Uri.", error);
			}
		}
	}

	@Override
	protected boolean isResponseCodeAcceptable(int responseCode) {
		return responseCode == HttpURLConnection.HTTP_OK;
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
