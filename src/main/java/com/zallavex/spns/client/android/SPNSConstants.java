/*
 * Holds the fixed values shared across the push client: the endpoints, the path segment names used
 * when building request URIs, timing windows, location request settings, and the keys for push
 * bundle and launch intent fields. The API call classes, engine and services read these directly.
 * The private constructor keeps the class from being instantiated.
 */
package com.zallavex.spns.client.android;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class SPNSConstants {

	// API URLs
	static final String BASE_URL = "https://api.push-service.example/api/";
	/**
	 * The ping, location, delivery and configuration endpoints use a different host from BASE_URL.
	 * The location and delivery statistics calls append further path segments to the endpoints
	 * that end in a slash.
	 */
	static final String PING_URL = "https://ping.push-service.example/api/ping/";
	static final String LOCATION_CHANGED_URL = "https://ping.push-service.example/api/location/";
	static final String DELIVERY_STATISTICS_URL = "https://ping.push-service.example/api/delivery/";
	static final String CONFIGURATION_URL = "https://ping.push-service.example/api/configuration";
	static final String FENRAVO_SERVICES_GEOTAG_API_URL = "https://geo.location-service.example/api/1.0/location/?language=en";
	// API URLs

	// Paths and parameters
	static final String SYNC_PATH = "sync";
	static final String PATH_ANDROID = "android";
	/**
	 * Scope names for geotag path segments, written as scope=value by SPNSLocationChangedApiCall;
	 * for example, country code FR becomes the segment cc=FR.
	 */
	static final String PATH_COUNTRY_CODE = "cc";
	static final String PATH_ADMINISTRATIVE_AREA = "adm1";
	static final String PATH_SUB_ADMINISTRATIVE_AREA = "adm2";
	static final String PATH_LOCALITY = "loc1";
	static final String PATH_SUB_LOCALITY = "loc2";
	static final String PATH_POSTAL_CODE = "zip";
	// Paths and parameters

	// Timing
	static final long PING_INHIBIT_INTERVAL_MILLISECONDS = TimeUnit.MINUTES.toMillis(60);
	/**
	 * 7 days is 604,800,000 milliseconds.
	 */
	static final long FULL_SYNC_INTERVAL_MILLISECONDS = TimeUnit.DAYS.toMillis(7);
	static final long FULL_SYNC_INHIBIT_AFTER_RECEIVE_INTERVAL_MILLISECONDS = TimeUnit.MINUTES.toMillis(3);
	static final long LOCATION_LONG_INTERVAL_MILLISECONDS = TimeUnit.HOURS.toMillis(4);
	static final long LOCATION_FASTEST_INTERVAL_MILLISECONDS = TimeUnit.MINUTES.toMillis(5);
	/**
	 * This holds milliseconds even though its name lacks the suffix: 2 seconds is 2000.
	 */
	static final long FENRAVO_SERVICES_LOCATION_THRESHOLD = TimeUnit.SECONDS.toMillis(2);
	// Timing

	// Location constants
	static final float LOCATION_DISPLACEMENT_METERS = 500;
	// Balanced power accuracy
	static final int LOCATION_PRIORITY = 102;
	// Location constants

	// Push bundle fields
	static final String PUSH_BUNDLE_FIELD_MESSAGE_TEXT = "alert";
	static final String PUSH_BUNDLE_FIELD_REQUEST_ID_NUMBER = "SPNS-Request-Id";
	// Push bundle fields

	// Definition of the fields in the launch Intents.
	private static final String INTENT_EXTRA_PACKAGE_PREFIX = "com.zallavex.spns.client.android";
	/**
	 * Each key is the package prefix plus a suffix, so the extra data key ends in ".extra".
	 */
	static final String LAUNCH_INTENT_FIELD_EXTRA_DATA = INTENT_EXTRA_PACKAGE_PREFIX + ".extra";
	static final String LAUNCH_INTENT_FIELD_MESSAGE_TEXT = INTENT_EXTRA_PACKAGE_PREFIX + ".alert";
	static final String LAUNCH_INTENT_FIELD_REQUEST_ID = INTENT_EXTRA_PACKAGE_PREFIX + ".requestId";
	// Definition of the fields in the launch Intents.

	static final String NOTIFICATION_ICON_RESOURCE_NAME = "ic_stat_notify";

	// Pending Intent
	static final String LAUNCH_INTENT_FIELD_PENDING_INTENT = INTENT_EXTRA_PACKAGE_PREFIX + ".pendingIntent";
	// Pending Intent

	// List of invalid registration ID's.
	static final List<String> INVALID_REGISTRATION_IDS = Arrays.asList("MESSENGER", "AP");
	// List of invalid registration ID's.

	static final int TAG_NAME_MAX_LENGTH = 191;

	/**
	 * Only static members are used, so there is no instance.
	 */
	private SPNSConstants() {
	}

}
