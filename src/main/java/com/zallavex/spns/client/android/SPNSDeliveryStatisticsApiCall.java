/*
 * Builds the request that reports one delivery statistics event for one push request. The device
 * secret, the request ID and the event name are appended as path segments to the delivery
 * endpoint. Only HTTP 200 counts as success, and the call neither sets nor clears the dirty-data
 * flag.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.net.HttpURLConnection;

class SPNSDeliveryStatisticsApiCall extends SPNSApiCall<Void> {

	private final Long requestId;
	private final SPNSDeliveryStatisticsEvent deliveryStatisticsEvent;

	SPNSDeliveryStatisticsApiCall(@NonNull final Context context, @NonNull final SPNSPreferences preferences, @NonNull final Long requestId, @NonNull final SPNSDeliveryStatisticsEvent deliveryStatisticsEvent) throws SPNSConfigurationException {

		super(context, preferences);
		this.requestId = requestId;
		this.deliveryStatisticsEvent = deliveryStatisticsEvent;
	}

	@NonNull
	@Override
	protected String getName() {
		return String.format("Delivery statistics: %s", deliveryStatisticsEvent);
	}

	@NonNull
	@Override
	protected Uri getBaseUri() {
		return Uri.parse(SPNSConstants.DELIVERY_STATISTICS_URL);
	}

	@Override
	void buildUri(@NonNull Uri.Builder builder) throws SPNSException {

		// A null or empty secret throws before any segment is added, so no request is built
		// without it. SPNSEngine checks the same condition before creating this call.
		final String deviceSecret = getDeviceSecret();
		if (TextUtils.isEmpty(deviceSecret))
			throw new SPNSException("Device secret is not available in Delivery statistics API call.");

		builder.appendPath(deviceSecret);
		// For example, request 12345 gives the path secret/12345/ followed by the event name.
		builder.appendPath(String.valueOf(requestId));
		builder.appendPath(deliveryStatisticsEvent.getName());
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
