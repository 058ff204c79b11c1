/*
 * Handles location update intents on a worker thread; IntentService processes them one at a time.
 * It gets the shared engine and continues only when the user has location enabled and the intent
 * carries a location result. It then takes the last location, adds geotags from the configured
 * provider if one can be created, and passes both to SPNSEngine.sendLocationChange.
 */
package com.zallavex.spns.client.android;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.location.LocationResult;

abstract class SPNSLocationProcessingService extends IntentService {

	private static final String WORKER_THREAD_NAME = SPNSLocationProcessingService.class.getSimpleName();

	SPNSLocationProcessingService() {
		super(WORKER_THREAD_NAME);
	}

	@Override
	protected void onHandleIntent(final @Nullable Intent intent) {

		if (SPNSLog.LOG_ENABLED)
			Log.d(SPNSLog.LOG_TAG, String.format("Received location update: %s", intent));

		final Context context = getApplicationContext();
		final SPNSEngine spns;
		try {
			spns = SPNSEngineFactory.getInstance().getEngine(context);
		} catch (SPNSConfigurationException error) {
			if (SPNSLog.LOG_ENABLED)
				Log.e(SPNSLog.LOG_TAG, "Failed to get the SPNS engine instance.", error);
			// Without an engine the update is dropped.
			return;
		}

		final SPNSPreferences preferences = spns.getPreferences();
		boolean isLocationBasedPushEnabled = preferences.isLocationEnabled();

		if (isLocationBasedPushEnabled && (LocationResult.hasResult(intent))) {

			final LocationResult locationResult = LocationResult.extractResult(intent);

			Location location = locationResult.getLastLocation();
			if (location != null) {

				SPNSGeotags geotags = null;
				// A new provider instance is created for every update. If none can be made, the
				// location is still sent, without geotags.
				final SPNSGeotagProvider geoTaggingProvider = getGeoTaggingProvider(preferences);
				if (geoTaggingProvider != null) {
				    geotags = geoTaggingProvider.getGeotags(this, location);
				}
				spns.sendLocationChange(new SPNSLocation(location, geotags));
			}
		}
	}

	@Nullable
	private SPNSGeotagProvider getGeoTaggingProvider(@NonNull final SPNSPreferences preferences) {

		SPNSGeotagProvider geotagProvider = null;
		try {
			final Class<? extends SPNSGeotagProvider> geoTaggingProvider = preferences.getGeotagProvider();
			// newInstance needs an accessible no-argument constructor. Any failure is logged, and
			// null is returned.
			geotagProvider = geoTaggingProvider == null ? null : geoTaggingProvider.newInstance();
		} catch (InstantiationException | IllegalAccessException | RuntimeException error) {
			if (SPNSLog.LOG_ENABLED)
				Log.e(SPNSLog.LOG_TAG, "Failed to initialize geo tagging provider.", error);
		}
		return geotagProvider;
	}
}
