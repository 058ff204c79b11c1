package com.zallavex.spns.client.android;

import android.support.annotation.NonNull;

/**
 * Delivery events of a push, reported to the server per push request.
 */
public enum SPNSDeliveryStatisticsEvent {
    RECEIVED("received"),
    OPENED("opened");

    @NonNull
    private final String name;

    SPNSDeliveryStatisticsEvent(@NonNull final String name) {
        this.name = name;
    }

    /**
     * The event's name in the statistics URL.
     */
    @NonNull
    public String getName() {
        return name;
    }
}
