package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Set;

/**
 * Public entry point of the client. Callers obtain an instance only through getInstance and use
 * the abstract operations below.
 */
public abstract class SPNS {

    /**
     * A null context is rejected with an unchecked IllegalArgumentException before any engine
     * lookup. Configuration problems surface as the checked SPNSConfigurationException.
     */
    public static SPNS getInstance(@Nullable Context context)
            throws SPNSConfigurationException {
        if (context == null) {
            throw new IllegalArgumentException("The application context cannot be null");
        }
        // The engine is looked up through the shared factory, so every caller goes through the
        // same SPNSEngineFactory instance.
        SPNSEngineFactory spnsEngineFactory = SPNSEngineFactory.getInstance();
        SPNS result = spnsEngineFactory.getEngine(context);
        return result;
    }

    /**
     * Returns {@code true} when push notifications are enabled, otherwise return {@code false}.
     *
     * @return {@code true} when push notifications are enabled, otherwise return {@code false}.
     */
    public abstract boolean isPushEnabled();

    /**
     * Returns the version code of application build.
     *
     * @return the version code of application build.
     */
    public abstract int getVersionCode();

    /**
     * Returns the version name of application build.
     *
     * @return the version name of application build.
     */
    public abstract @NonNull
    String getVersionName();

    /**
     * Returns the identifier of the tags server registration.
     *
     * @return the identifier of the tags server registration.
     */
    public abstract @Nullable
    String getRegistrationId();

    /**
     * Set the {@link com.zallavex.spns.client.android.PushNotificationBuilder} to the {@code notificationBuilder}.
     *
     * @param notificationBuilder the {@link com.zallavex.spns.client.android.PushNotificationBuilder} to be set as the default
     *                            {@link com.zallavex.spns.client.android.PushNotificationBuilder}.
     */
    public abstract void setNotificationBuilder(@Nullable Class<? extends PushNotificationBuilder> notificationBuilder);

    /**
     * Returns the {@link com.zallavex.spns.client.android.PushNotificationBuilder} that is used by the engine to create the
     * notification.
     *
     * @return the {@link com.zallavex.spns.client.android.PushNotificationBuilder}.
     */
    public abstract @NonNull
    Class<? extends PushNotificationBuilder> getNotificationBuilder();

    /**
     * Set the {@link com.zallavex.spns.client.android.SPNSGeotagProvider} to the {@code geotagProvider}.
     *
     * @param geotagProvider the {@link com.zallavex.spns.client.android.SPNSGeotagProvider} to use.
     */
    public abstract void setGeotagProvider(@Nullable Class<? extends SPNSGeotagProvider> geotagProvider);

    /**
     * Returns the {@link com.zallavex.spns.client.android.SPNSGeotagProvider} that is used.
     *
     * @return the {@link com.zallavex.spns.client.android.SPNSGeotagProvider}.
     */
    public abstract @Nullable
    Class<? extends SPNSGeotagProvider> getGeotagProvider();

    /**
     * Requests to get the tags from SPNS server according to cached registration. Server tags are delivered via
     * spnsTagsRetrieverListener.
     *
     * @param spnsTagsRetrieverListener the listener to be informed about callbacks from SPNS engine.
     */
    public abstract void getServerTags(@Nullable SPNSTagsRetrieverListener spnsTagsRetrieverListener);

    /**
     * Returns the server tags currently active.
     *
     * @return the server tags currently active.
     */
    public abstract @NonNull
    Set<String> getTags();

    /**
     * Edits the existing Service registration.
     *
     * @return the {@link SPNSRegistrationEditor}
     */
    public abstract @NonNull
    SPNSRegistrationEditor editRegistration();

    /**
     * Sends a empty message to the SPNS server.
     */
    public abstract void ping();

    /**
     * Sends a empty message to the SPNS server.
     *
     * @param spnsTaskListener the listener to be informed about callbacks from SPNS engine.
     */
    public abstract void ping(@Nullable SPNSTaskListener spnsTaskListener);

    /**
     * Returns {@code true} when device location is currently enabled (i.e. returned {@link SPNSGeotags} will not be {@code null}).
     *
     * @return {@code true} when device location is currently enabled (i.e. returned {@link SPNSGeotags} will not be {@code null}).
     */
    public abstract boolean isLocationEnabled();

    /**
     * Enables the geo tag location.
     */
    public abstract void enableLocation();

    /**
     * Disables the geo tag location.
     */
    public abstract void disableLocation();

    /**
     * Enables the quiet time. During the quiet time location and statistics information will NOT be sent to the SPNS server and
     * incoming push messages will be ignored.
     *
     * @param quietTime the quiet time parameters.
     */
    public abstract void enableQuietTime(@Nullable SPNSQuietTime quietTime);

    /**
     * Disables the quiet time.
     */
    public abstract void disableQuietTime();


    /**
     * Send delivery statistics to server. You should not call this method unless you use your own notification display mechanism.
     *
     * @param internalId the internal identifier of push message.
     * @param statisticsEvent the event to be sent.
     */
    public abstract void sendDeliveryStatistics(@NonNull Long internalId, @NonNull SPNSDeliveryStatisticsEvent statisticsEvent);


}
