/*
 * Implements the public SPNS operations for one application context. Settings are kept in
 * SPNSPreferences, and network and location work runs as background tasks on an SPNSExecutor.
 * Construction sets logging from the stored preferences and then requests a configuration update;
 * its success and its failure both try to start location monitoring. Location changes and delivery
 * statistics also refresh the configuration first, then check the server-side sending switch and
 * the device secret before submitting an API call. An atomic flag stops repeated enable or disable
 * requests from submitting duplicate location tasks.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

class SPNSEngine extends SPNS {

	@NonNull
	private final Context context;
	@NonNull
	private final SPNSPreferences preferences;
	@NonNull
	private final SPNSExecutor taskExecutor;
	/**
	 * True once an enable task has been submitted and no disable has followed. For example,
	 * calling enableLocation twice submits only one enable task.
	 */
	private AtomicBoolean isLocationMonitoringRunning = new AtomicBoolean(false);

	SPNSEngine(@NonNull final Context context) throws SPNSConfigurationException {

		// Debug message, only logged when logging is enabled.
		if (SPNSLog.LOG_ENABLED)
			Log.d(SPNSLog.LOG_TAG, String.format("SPNS client SDK version: %s", getVersionName()));

		// Only the application context is kept, which matches the key SPNSEngineFactory uses.
		this.context = context.getApplicationContext();
		this.preferences = new SPNSPreferences(this.context);
		this.taskExecutor = new SPNSExecutor();

		// Initialize logging
		SPNSLog.initialize(this.preferences);

		// Debug message, only logged when logging is enabled.
		if (SPNSLog.LOG_ENABLED) {

			final String registrationId = getRegistrationId();
			if (registrationId != null)
				Log.d(SPNSLog.LOG_TAG, String.format("Google Cloud Messaging registration ID: %s", registrationId));
		}

		// The update runs asynchronously. Monitoring is attempted even when the update fails, but
		// startLocationMonitoring still requires location sending to be on in the stored
		// configuration.
		updateSPNSConfiguration(new SPNSTaskListener() {

			@Override
			public void onSuccess() {

				if (SPNSLog.LOG_ENABLED)
					Log.i(SPNSLog.LOG_TAG, "SPNS configuration updated.");

				// At this point we can safely start location monitoring
				SPNSEngine.this.startLocationMonitoringIfPossible();
			}

			@Override
			public void onFailure(@NonNull Throwable cause) {

				if (SPNSLog.LOG_ENABLED)
					Log.e(SPNSLog.LOG_TAG, "Failed to update SPNS configuration", cause);

				// We will try to start location monitoring, even if we don't have configuration data
				SPNSEngine.this.startLocationMonitoringIfPossible();
			}

		});
	}

	private void updateSPNSConfiguration(final SPNSTaskListener spnsTaskListener) {
		executeTask(new SPNSConfigurationTask(context, preferences), spnsTaskListener);
	}

	/**
	 * Starts monitoring only if the user has turned location on.
	 */
	private void startLocationMonitoringIfPossible() {
		if (preferences.isLocationEnabled())
			startLocationMonitoring();
	}

	@NonNull
	@Override
	public SPNSRegistrationEditor editRegistration() {
		return new SPNSRegistrationEditorImplementation(this);
	}

	@Override
	public void ping() {
		ping(null);
	}

	@Override
	public void ping(@Nullable final SPNSTaskListener listener) {
		// A new task is created on every call, and the listener may be null.
		final SPNSSynchronizationOrPingTask pingAndSyncTask = new SPNSSynchronizationOrPingTask(context, preferences);
		executeTask(pingAndSyncTask, listener);
	}

	@Override
	public boolean isPushEnabled() {
		return preferences.isPushEnabled();
	}

	@Nullable
	@Override
	public String getRegistrationId() {
		return preferences.getRegistrationId();
	}

	@NonNull
	SPNSPreferences getPreferences() {
		return preferences;
	}

	@NonNull
	Context getContext() {
		return context;
	}

	@Override
	public void setNotificationBuilder(@Nullable Class<? extends PushNotificationBuilder> builder) {
		try {
			// Runtime failures are only logged, so the caller never sees an error.
			preferences.setPushNotificationBuilder(builder);
		} catch (RuntimeException error) {
			if (SPNSLog.LOG_ENABLED)
				Log.w(SPNSLog.LOG_TAG, "Failed to set the push notification builder.", error);
		}
	}

	@Override
	@NonNull
	public Class<? extends PushNotificationBuilder> getNotificationBuilder() {
		return preferences.getPushNotificationBuilder();
	}

	@Override
	public void setGeotagProvider(@Nullable final Class<? extends SPNSGeotagProvider> provider) {
		try {
			preferences.setGeotagProvider(provider);
		} catch (RuntimeException error) {
			if (SPNSLog.LOG_ENABLED)
				Log.w(SPNSLog.LOG_TAG, "Failed to set the geo-tagging provider.", error);
		}
	}

	@NonNull
	@Override
	public Class<? extends SPNSGeotagProvider> getGeotagProvider() {
		return preferences.getGeotagProvider();
	}

	@Override
	public boolean isLocationEnabled() {
		return preferences.isLocationEnabled();
	}

	@NonNull
	@Override
	public Set<String> getTags() {
		return preferences.getTags();
	}

	@Override
	public void getServerTags(@Nullable final SPNSTagsRetrieverListener listener) {

		final SPNSTagsRetrieverApiCall apiCall;
		try {
			// A configuration error raised while constructing the call is passed to the listener's
			// onFailure, is not thrown, and nothing is submitted.
			apiCall = new SPNSTagsRetrieverApiCall(context, preferences);
		} catch (SPNSConfigurationException error) {
			if (listener != null)
				listener.onFailure(error);
			return;
		}
		executeTask(apiCall, listener);
	}

	@Override
	public void enableQuietTime(@Nullable final SPNSQuietTime quietTime) {
		// A null argument only logs a warning and leaves the stored quiet time untouched.
		if (quietTime == null) {
			if (SPNSLog.LOG_ENABLED)
				Log.w(SPNSLog.LOG_TAG, "The quiet time argument is null, not enabling quiet time.");
		} else {
			preferences.setQuietTime(quietTime);
		}
	}

	@Override
	public void disableQuietTime() {
		preferences.disableQuietTime();
	}

	<ResultType extends ListenerType, ListenerType> void executeTask(@NonNull final SPNSBackgroundTask<ResultType> task, @Nullable final SPNSListener<ListenerType> listener) {
		// ResultType must extend the listener's type so that the task's result can be handed to
		// the listener. The listener may be null.
		taskExecutor.submit(task, listener);
	}

	@Override
	public void enableLocation() {

		// The preference is stored before monitoring starts, so it stays set even if server-side
		// sending is off and no task runs.
		preferences.setLocationEnabled(true);
		startLocationMonitoring();
	}

	private void startLocationMonitoring() {

		// This is checked before the flag is touched, so the flag stays false and a later call can
		// still start monitoring.
		if (!preferences.isLocationSendingEnabled()) {
			// Location sending is disabled on SPNS administration. Won't start monitoring.
			if (SPNSLog.LOG_ENABLED)
				Log.i(SPNSLog.LOG_TAG, "Location sending is not enabled, won't start location monitoring.");
			return;
		}

		// Only the false-to-true transition submits the enable task, so concurrent callers cannot
		// both start monitoring.
		if (isLocationMonitoringRunning.compareAndSet(false, true)) {

			final SPNSPlayServicesLocationEnableTask task = new SPNSPlayServicesLocationEnableTask(context, preferences);
			executeTask(task, null);
		}

	}

	@Override
	public void disableLocation() {

		preferences.setLocationEnabled(false);
		stopLocationMonitoring();
	}

	private void stopLocationMonitoring() {

		// A disable task is submitted only if monitoring was marked running, so disabling twice
		// submits just one disable task.
		if (isLocationMonitoringRunning.compareAndSet(true, false)) {

			final SPNSPlayServicesLocationDisableTask task = new SPNSPlayServicesLocationDisableTask(context, preferences);
			executeTask(task, null);
		}
	}

	@NonNull
	@Override
	public String getVersionName() {
		// The hard-coded version name is also logged when the engine is constructed.
		return "2.4.0";
	}

	@Override
	public int getVersionCode() {
		return 40;
	}

	@Override
	public void sendDeliveryStatistics(@NonNull final Long requestId, @NonNull final SPNSDeliveryStatisticsEvent deliveryStatisticsEvent) {

		// The configuration is refreshed before each send so that the enabled switch reflects the
		// server. If the refresh fails, the event is dropped with only a warning.
		updateSPNSConfiguration(new SPNSTaskListener() {

			@Override
			public void onSuccess() {
				SPNSEngine.this.sendDeliveryStatisticsIfPossible(requestId, deliveryStatisticsEvent);
			}

			@Override
			public void onFailure(@NonNull Throwable cause) {

				if (SPNSLog.LOG_ENABLED)
					Log.w(SPNSLog.LOG_TAG, String.format("Failed to update configuration before sending push %s statistics.", deliveryStatisticsEvent.getName()), cause);
			}

		});
	}

	private void sendDeliveryStatisticsIfPossible(@NonNull Long requestId, @NonNull SPNSDeliveryStatisticsEvent deliveryStatisticsEvent) {

		if (!preferences.isDeliveryStatisticsSendingEnabled()) {
			// Delivery sending is disabled on SPNS administration. Won't send.
			if (SPNSLog.LOG_ENABLED)
				Log.i(SPNSLog.LOG_TAG, "Delivery statistics sending is not enabled");
			return;
		}
		// This mirrors the secret check in SPNSDeliveryStatisticsApiCall.buildUri, so the call is
		// not even created without a secret.
		final String deviceSecret = preferences.getDeviceSecret();
		if (TextUtils.isEmpty(deviceSecret)) {
			// We don't have a device secret, we won't try to send the delivery statistics.
			if (SPNSLog.LOG_ENABLED)
				Log.i(SPNSLog.LOG_TAG, "Device secret is not available, cannot send statistics.");
			return;
		}

		try {
			final SPNSDeliveryStatisticsApiCall deliveryStatisticsApiCall = new SPNSDeliveryStatisticsApiCall(context, preferences, requestId, deliveryStatisticsEvent);

			// The call is submitted without a listener, so its outcome is not reported anywhere
			// here.
			taskExecutor.submit(deliveryStatisticsApiCall);

		} catch (SPNSConfigurationException error) {

			if (SPNSLog.LOG_ENABLED)
				Log.w(SPNSLog.LOG_TAG, String.format("Failed to send push %s statistics.", deliveryStatisticsEvent.getName()), error);
		}
	}

	void sendLocationChange(@NonNull final SPNSLocation location) {

		// The same refresh-then-check order as delivery statistics: if the refresh fails, the
		// location is dropped.
		updateSPNSConfiguration(new SPNSTaskListener() {

			@Override
			public void onSuccess() {
				SPNSEngine.this.sendLocationChangeIfPossible(location);
			}

			@Override
			public void onFailure(@NonNull Throwable cause) {
				if (SPNSLog.LOG_ENABLED)
					Log.w(SPNSLog.LOG_TAG, "Failed to update configuration before sending location change information.", cause);
			}

		});
	}

	private void sendLocationChangeIfPossible(@NonNull SPNSLocation location) {

		// This switch is the same one that gates startLocationMonitoring.
		if (!preferences.isLocationSendingEnabled()) {
			// Location sending is disabled on SPNS administration. Won't send location info.
			if (SPNSLog.LOG_ENABLED)
				Log.i(SPNSLog.LOG_TAG, "Location sending is not enabled");
			return;
		}
		final String deviceSecret = preferences.getDeviceSecret();
		if (TextUtils.isEmpty(deviceSecret)) {
			// We don't have a device secret, we won't try to send the location info.
			if (SPNSLog.LOG_ENABLED)
				Log.i(SPNSLog.LOG_TAG, "Device secret is not available, cannot send location info.");
			return;
		}

		try {
			final SPNSLocationChangedApiCall locationChangeApiCall = new SPNSLocationChangedApiCall(context, preferences, location);

			taskExecutor.submit(locationChangeApiCall);

		} catch (SPNSConfigurationException error) {

			if (SPNSLog.LOG_ENABLED)
				Log.w(SPNSLog.LOG_TAG, "Failed to send location change information.", error);
		}
	}

}
