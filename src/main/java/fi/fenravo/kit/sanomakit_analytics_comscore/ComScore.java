/*
 * Connects the kit's analytics event pipeline to the comScore Analytics library as one backend. An
 * instance is set up either by initializeFromConfigFile, which reads identifiers and settings from
 * a properties file, or by the nested Builder; both paths end in an initializeSelf overload that
 * registers publisher configurations with the shared Analytics configuration, starts Analytics,
 * stores the strict-mode flag and then builds the streaming trackers. The streaming state is one
 * unrestricted StreamingAnalytics plus one per registered publisher id, and each streaming event
 * is routed to one of them by its publisher_id custom parameter. sendData dispatches incoming
 * events by type to foreground notifications, view events or streaming calls, and drops any other
 * type.
 */
package fi.fenravo.kit.sanomakit_analytics_comscore;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.comscore.Analytics;
import com.comscore.EventInfo;
import com.comscore.PublisherConfiguration;
import com.comscore.streaming.StreamingAnalytics;
import com.comscore.streaming.StreamingConfiguration;

import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendBase;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.ArticleView;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_analytics_base.events.SectionView;
import fi.fenravo.kit.sanomakit_analytics_comscore.events.ActivityEvent;
import fi.fenravo.kit.sanomakit_analytics_comscore.events.NotifyEvent;
import fi.fenravo.kit.sanomakit_analytics_comscore.events.SetClipEvent;
import fi.fenravo.kit.sanomakit_analytics_comscore.events.SetLabelsEvent;
import fi.fenravo.kit.sanomakit_analytics_comscore.events.SetPlaylistEvent;
import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.FenravoKit;
import fi.fenravo.kit.sanomakit_base.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ComScore extends BackendBase implements Backend {

    /**
     * Label key under which a non-empty site name is added to each publisher configuration's
     * persistent labels.
     */
    private static final String COM_SCORE_SITE_NAME_LABEL = "ns_site";

    /**
     * Custom-parameter key an event can carry to target one publisher; it is removed from the
     * parameter map before the remaining labels are sent on.
     */
    public static final String PUBLISHER_ID = "publisher_id";
    private static final String LOG_TAG = "KIT.ComScore";

    /**
     * Streaming tracker with no publisher restriction, used whenever an event names no publisher
     * id or one that has no dedicated tracker.
     */
    private StreamingAnalytics globalStreamingAnalytics;
    /**
     * Per-publisher streaming trackers keyed by publisher id, rebuilt from the registered
     * configurations on each initialization; stays null if initialization returns early.
     */
    private Map<String, StreamingAnalytics> streamingAnalyticsMap;

    /**
     * Constructs an uninitialized backend; nothing is registered or started until
     * initializeFromConfigFile is called on it.
     */
    public ComScore() {
        super(BackendType.COMSCORE.getDefaultPropertyName());
    }

    /**
     * Used only by Builder.build when no ready-made publisher configurations were given;
     * initialization happens immediately in the constructor.
     */
    private ComScore(Context context, boolean debug, boolean secure, boolean httpRedirectCaching, List<ComScoreIdentifier> ids,
                     String appName, String appVersion, String siteName, String liveEndpointUrl, String offlineURL,
                     int liveTransmissionMode, int offlineTransmissionMode, boolean keepAliveEnabled,
                     Map<String, String> persistentLabels, Map<String, String> startLabels,
                     int cacheMaxSize, int cacheMaxBatchSize, int cacheMaxFlushesInARow,
                     int cacheMinutesToRetry, int cacheExpiryInDays, int cacheFlushingInterval,
                     boolean errorHandlingEnabled,
                     int autoUpdateInterval,
                     int usagePropertiesAutoUpdateMode,
                     boolean vce,
                     boolean isStrictMode) {
        super(BackendType.COMSCORE.getDefaultPropertyName());

        initializeSelf(context, debug, secure, httpRedirectCaching, ids, appName, appVersion,
                siteName, liveEndpointUrl, offlineURL, liveTransmissionMode, offlineTransmissionMode, keepAliveEnabled, persistentLabels, startLabels,
                cacheMaxSize, cacheMaxBatchSize, cacheMaxFlushesInARow, cacheMinutesToRetry, cacheExpiryInDays, cacheFlushingInterval,
                errorHandlingEnabled,
                autoUpdateInterval,
                usagePropertiesAutoUpdateMode,
                vce,
                isStrictMode);
    }

    /**
     * Used only by Builder.build when a non-empty list of ready-made publisher configurations was
     * given, so all other Builder settings except debug and strict mode are ignored on this path.
     */
    private ComScore(Context context, boolean debug, List<PublisherConfiguration> publisherConfiguration, boolean isStrictMode) {
        super(BackendType.COMSCORE.getDefaultPropertyName());
        initializeSelf(context, debug, publisherConfiguration, isStrictMode);
    }

    /**
     * Registers already-built publisher configurations as they are, then follows the same start-up
     * order as the identifier-based overload.
     */
    private void initializeSelf(Context context, boolean debug, List<PublisherConfiguration> publisherConfigurations, boolean isStrictMode) {

        // An empty or null list logs an error and returns before Analytics is started, so the
        // streaming map stays null and getStreamingAnalytics falls back to a lazily created global
        // tracker.
        if (publisherConfigurations == null || publisherConfigurations.isEmpty()) {
            Log.e(LOG_TAG, "Failed to create comScore backend. Missing identifiers");
            return;
        }

        for (PublisherConfiguration publisherConfiguration : publisherConfigurations) {
            Analytics.getConfiguration().addClient(publisherConfiguration);
        }

        // Chooses between the same two log-level values used by toggleDebugMode, depending on the
        // debug flag.
        Analytics.setLogLevel(debug ? 30004 : 30001);
        Analytics.start(context);
        setStrictMode(isStrictMode);

        // Must run after the clients are added, because it builds one tracker per configuration it
        // finds registered in the shared Analytics configuration.
        createStreamingAnalytics();

        log(LOG_TAG, "ComScore initialized successfully.");
    }

    /**
     * Identifies this backend to the base framework, which the event-routing check in
     * shouldSendEventToBackend can rely on.
     */
    @Override
    public BackendType getBackendType() {
        return BackendType.COMSCORE;
    }

    /**
     * Builds one PublisherConfiguration per usable identifier, applying the same shared settings
     * to each, registers them, starts Analytics and builds the streaming trackers. Cache values of
     * -1 and null label maps mean "not set"; the long log block at the end echoes every setting
     * except the publisher secrets.
     */
    private void initializeSelf(Context context,
                                boolean debug,
                                boolean secure,
                                boolean httpRedirectCaching,
                                List<ComScoreIdentifier> ids,
                                String appName,
                                String appVersion,
                                String siteName,
                                String liveEndpointUrl,
                                String offlineURL,
                                int liveTransmissionMode,
                                int offlineCacheMode,
                                boolean keepAliveEnabled,
                                Map<String, String> persistentLabels,
                                Map<String, String> startLabels,
                                int cacheMaxSize,
                                int cacheMaxBatchSize,
                                int cacheMaxFlushesInARow,
                                int cacheMinutesToRetry,
                                int cacheExpiryInDays,
                                int cacheFlushingInterval,
                                boolean errorHandlingEnabled,
                                int autoUpdateInterval,
                                int usagePropertiesAutoUpdateMode,
                                boolean vce,
                                boolean isStrictMode) {

        // Returning here skips Analytics.start and the streaming set-up entirely, leaving the
        // streaming map null.
        if (ids == null || ids.isEmpty()) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to create comScore backend. Missing identifiers");
            return;
        }

        // Each identifier gets its own builder, so a site-name label or other per-builder change
        // never leaks between publishers.
        for (ComScoreIdentifier id : ids) {
            String customerC2 = id.getCustomerC2();
            String publisherSecret = id.getPublisherSecret();
            // An identifier with an empty C2 or secret is skipped without a message; if every
            // entry is skipped, Analytics is still started with no client from this loop and
            // success is still logged.
            if (!TextUtils.isEmpty(customerC2) &&  !TextUtils.isEmpty(publisherSecret)) {
                PublisherConfiguration.Builder publisherConfigurationBuilder = new PublisherConfiguration.Builder()
                        .httpRedirectCachingEnabled(httpRedirectCaching)
                        .keepAliveMeasurement(keepAliveEnabled)
                        .liveTransmissionMode(liveTransmissionMode)
                        .offlineCacheMode(offlineCacheMode)
                        .secureTransmission(secure)
                        .vce(vce);

                // Fresh copy per identifier, because updateAppSpecificPublisherConfig writes the
                // site-name label into this map and the caller's persistentLabels map must stay
                // unchanged.
                Map<String, String> labelsToPersist = new HashMap<>();
                if (persistentLabels != null && !persistentLabels.isEmpty()) {
                    labelsToPersist.putAll(persistentLabels);
                }

                log(LOG_TAG, "\tCustomer C2: " + customerC2);
                // The secret is masked in the log while the C2 value is printed in full.
                log(LOG_TAG, "\tPublisher secret: ****");

                // Order of these helper calls does not matter for the result, since each sets
                // disjoint builder options.
                updateComScorePublisherConfig(publisherConfigurationBuilder, customerC2, publisherSecret, liveEndpointUrl, offlineURL);
                updateAppSpecificPublisherConfig(publisherConfigurationBuilder, appName, appVersion, labelsToPersist, siteName, startLabels);
                updateCachePublisherConfig(publisherConfigurationBuilder, cacheMaxSize, cacheMaxBatchSize, cacheMaxFlushesInARow,
                        cacheMinutesToRetry, cacheExpiryInDays, cacheFlushingInterval);
                publisherConfigurationBuilder.uncaughtExceptionTracking(errorHandlingEnabled);
                publisherConfigurationBuilder.usagePropertiesAutoUpdateMode(usagePropertiesAutoUpdateMode);
                publisherConfigurationBuilder.usagePropertiesAutoUpdateInterval(autoUpdateInterval);
                // Each built configuration is added to the process-wide Analytics configuration,
                // so several backends or repeated initializations add to the same shared list.
                Analytics.getConfiguration().addClient(publisherConfigurationBuilder.build());
            }
        }

        // Same start-up sequence as the other overload: log level, start, strict mode, then
        // streaming trackers.
        Analytics.setLogLevel(debug ? 30004 : 30001);
        Analytics.start(context);
        setStrictMode(isStrictMode);

        createStreamingAnalytics();

        log(LOG_TAG, "ComScore initialized successfully with:");
        log(LOG_TAG, "\tDebug: " + debug);
        log(LOG_TAG, "\tSecure: " + secure);
        log(LOG_TAG, "\tHttpRedirectCaching: " + httpRedirectCaching);
        log(LOG_TAG, "\tApp name: " + appName);
        log(LOG_TAG, "\tApp version: " + appVersion);
        log(LOG_TAG, "\tSite name: " + siteName);
        log(LOG_TAG, "\tLive Endpoint  URL: " + liveEndpointUrl);
        log(LOG_TAG, "\tOffline URL: " + offlineURL);
        log(LOG_TAG, "\tLive transmission mode: " + liveTransmissionMode);
        log(LOG_TAG, "\tOffline transmission mode: " + offlineCacheMode);
        log(LOG_TAG, "\tKeep alive enabled: " + keepAliveEnabled);
        log(LOG_TAG, "\tCache max size: " + cacheMaxSize);
        log(LOG_TAG, "\tCache max batch size: " + cacheMaxBatchSize);
        log(LOG_TAG, "\tCache max flushes in a row: " + cacheMaxFlushesInARow);
        log(LOG_TAG, "\tCache minutes to retry: " + cacheMinutesToRetry);
        log(LOG_TAG, "\tCache expiry in days: " + cacheExpiryInDays);
        log(LOG_TAG, "\tCache flushing interval: " + cacheFlushingInterval);
        log(LOG_TAG, "\tError handling enabled: " + errorHandlingEnabled);
        log(LOG_TAG, "\tAuto update interval: " + autoUpdateInterval);
        log(LOG_TAG, "\tUsage properties auto update mode: " + usagePropertiesAutoUpdateMode);
        log(LOG_TAG, "\tVCE: " + vce);
        log(LOG_TAG, "\tStrict mode: " + isStrictMode);
    }

    /**
     * Resets both streaming fields, so any previous per-publisher trackers are discarded on
     * re-initialization.
     */
    private void createStreamingAnalytics() {
        streamingAnalyticsMap = new HashMap<>();

        globalStreamingAnalytics = new StreamingAnalytics();

        // Iterates every configuration registered in the shared Analytics configuration at this
        // point, including any added before this backend ran, not only those added by
        // initializeSelf.
        for (PublisherConfiguration publisherConfiguration : Analytics.getConfiguration().getPublisherConfigurations()) {
            String publisherId = publisherConfiguration.getPublisherId();
            // Restricting the tracker to a single publisher id keeps streaming measurements from
            // one publisher out of the others; the global tracker carries no such restriction.
            StreamingConfiguration streamingConfiguration = new StreamingConfiguration.Builder()
                    .restrictedPublishersList(publisherId)
                    .build();
            StreamingAnalytics streamingAnalytics = new StreamingAnalytics(streamingConfiguration);
            // With duplicate publisher ids the later configuration's tracker replaces the earlier
            // one in the map.
            streamingAnalyticsMap.put(publisherId, streamingAnalytics);
        }
    }

    /**
     * Copies each non-empty identifier and endpoint value into the builder; empty or null endpoint
     * strings leave the builder's own defaults in place.
     */
    private void updateComScorePublisherConfig(PublisherConfiguration.Builder publisherConfigurationBuilder, String customerC2, String publisherSecret, String liveEndpointUrl, String offlineURL) {
        if (!TextUtils.isEmpty(customerC2)) {
            publisherConfigurationBuilder.publisherId(customerC2);
        }
        if (!TextUtils.isEmpty(publisherSecret)) {
            publisherConfigurationBuilder.publisherSecret(publisherSecret);
        }
        if (!TextUtils.isEmpty(liveEndpointUrl)) {
            publisherConfigurationBuilder.liveEndpointUrl(liveEndpointUrl);
        }
        if (!TextUtils.isEmpty(offlineURL)) {
            publisherConfigurationBuilder.offlineFlushEndpointUrl(offlineURL);
        }
    }

    /**
     * Applies app name and version only when non-empty, adds the site name to the given
     * persistent-label map, and always sets persistent labels, possibly as an empty map; start
     * labels are set only when non-null.
     */
    private void updateAppSpecificPublisherConfig(PublisherConfiguration.Builder publisherConfigurationBuilder, String appName, String appVersion, Map<String, String> persistentLabels, String siteName, Map<String, String> startLabels) {
        if (!TextUtils.isEmpty(appName)) {
            publisherConfigurationBuilder.applicationName(appName);
        }
        if (!TextUtils.isEmpty(appVersion)) {
            publisherConfigurationBuilder.applicationVersion(appVersion);
        }
        // Writes into the per-identifier copy made by the caller; a site name overrides any
        // ns_site value already present in the persistent labels.
        if (!TextUtils.isEmpty(siteName)) {
            persistentLabels.put(COM_SCORE_SITE_NAME_LABEL, siteName);
        }
        publisherConfigurationBuilder.persistentLabels(persistentLabels);

        if (startLabels != null){
            publisherConfigurationBuilder.startLabels(startLabels);
        }
    }

    /**
     * Only values greater than -1 are applied, so any negative value skips a setting while 0 is
     * passed to the builder; for example cacheMaxSize 0 is set, cacheMaxSize -3 is not.
     */
    private void updateCachePublisherConfig(PublisherConfiguration.Builder publisherConfigurationBuilder, int cacheMaxSize, int cacheMaxBatchSize, int cacheMaxFlushesInARow, int cacheMinutesToRetry, int cacheExpiryInDays, int cacheFlushingInterval) {
        // A value of -1 leaves the corresponding setting untouched
        if (cacheMaxSize > -1) {
            publisherConfigurationBuilder.cacheMaxMeasurements(cacheMaxSize);
        }
        if (cacheMaxBatchSize > -1) {
            publisherConfigurationBuilder.cacheMaxBatchFiles(cacheMaxBatchSize);
        }
        if (cacheMaxFlushesInARow > -1) {
            publisherConfigurationBuilder.cacheMaxFlushesInARow(cacheMaxFlushesInARow);
        }
        if (cacheMinutesToRetry > -1) {
            publisherConfigurationBuilder.cacheMinutesToRetry(cacheMinutesToRetry);
        }
        if (cacheExpiryInDays > -1) {
            publisherConfigurationBuilder.cacheMeasurementExpiry(cacheExpiryInDays);
        }
        if (cacheFlushingInterval > -1) {
            publisherConfigurationBuilder.cacheFlushingInterval(cacheFlushingInterval);
        }
    }

    /**
     * Reads the backend's properties file, turns the CustomerC2 and PublisherSecret entries into
     * identifiers, and passes them with the remaining properties to initializeSelf. Missing
     * optional properties fall back to the same defaults as the Builder fields; persistent and
     * start labels are always null and strict mode is always off on this path.
     */
    @Override
    public Backend initializeFromConfigFile(Context context) throws Backend.BackEndInitializationException {
        // getProperties comes from the base class and uses the property file name given to the
        // constructor.
        Properties props = getProperties(context);
        if (props == null) {
            throw new Backend.BackEndInitializationException(propertiesFileName + " could not be found.");
        }

        String customerC2 = props.getProperty("CustomerC2");
        String publisherSecret = props.getProperty("PublisherSecret");

        // Both identifier properties are required; either missing or empty aborts initialization
        // with an exception before anything is registered.
        if (TextUtils.isEmpty(customerC2) || TextUtils.isEmpty(publisherSecret)) {
            throw new Backend.BackEndInitializationException("Identifier not available at initialization.");
        }

        List<ComScoreIdentifier> publisherConfig = new ArrayList<>();

        // A comma in CustomerC2 switches to list mode, where the two properties are split and
        // paired by position; for example CustomerC2 "111, 222" and PublisherSecret "s1,s2" give
        // the pairs ("111","s1") and ("222","s2") after trimming.
        if (customerC2.contains(",")) {
            String[] ids = customerC2.split(",");
            String[] secrets = publisherSecret.split(",");
            // Unequal counts, such as two C2 values with one secret, throw instead of pairing
            // partially.
            if (ids.length != secrets.length) {
                throw new Backend.BackEndInitializationException("CustomerC2 and PublisherSecret size are not equals. Missing identifier at initialization.");
            }
            for (int i = 0; i < ids.length; i++) {
                ComScoreIdentifier identifier = new ComScoreIdentifier(ids[i].trim(), secrets[i].trim());
                publisherConfig.add(identifier);
            }
        } else {
            // In single mode the values are used exactly as read, without trimming, and a comma
            // only in the secret is kept as part of it.
            publisherConfig.add(new ComScoreIdentifier(customerC2, publisherSecret));
        }

            // Debug is on if either the kit-wide DEBUG flag or the file's Debug property is set;
            // integer settings use the given fallbacks when a property is absent.
            initializeSelf(context,
                            FenravoKit.DEBUG || Utils.getBoolean(props.getProperty("Debug")),
                            Utils.getBoolean(props.getProperty("Secure")),
                            Utils.getBoolean(props.getProperty("HttpRedirectCaching")),
                            publisherConfig,
                            props.getProperty("AppName"),
                            props.getProperty("AppVersion"),
                            props.getProperty("SiteName"),
                            props.getProperty("LiveEndpointUrl"),
                            props.getProperty("OfflineURL"),
                            Utils.getInteger(props.getProperty("LiveTransmissionMode"), 20001),
                            Utils.getInteger(props.getProperty("OfflineCacheMode"), 20101),
                            Utils.getBoolean(props.getProperty("KeepAliveEnabled"), true),
                            null, null,
                            Utils.getInteger(props.getProperty("CacheMaxSize"), -1),
                            Utils.getInteger(props.getProperty("CacheMaxBatchSize"), -1),
                            Utils.getInteger(props.getProperty("CacheMaxFlushesInARow"), -1),
                            Utils.getInteger(props.getProperty("CacheMinutesToRetry"), -1),
                            Utils.getInteger(props.getProperty("CacheExpiryInDays"), -1),
                            Utils.getInteger(props.getProperty("CacheFlushingInterval"), -1),
                            Utils.getBoolean(props.getProperty("ErrorHandlingEnabled")),
                            Utils.getInteger(props.getProperty("AutoUpdateInterval"), 60),
                            Utils.getInteger(props.getProperty("UsagePropertiesAutoUpdateMode"), 20500),
                            Utils.getBoolean(props.getProperty("vce"), true),
                            false
            );


            // Returns this same instance, now initialized, so the no-arg constructor plus this
            // call replaces the Builder path.
            return this;
    }

    /**
     * Entry point for every event sent to this backend; events of any type not handled below are
     * dropped without a message.
     */
    @Override
    public void sendData(Event event) {

        // The base-class filter runs first, so rejected events never reach the Analytics or
        // streaming calls.
        if (!shouldSendEventToBackend(event)) {
            return;
        }

        if (event instanceof ActivityEvent) {
            handleActivityEvent((ActivityEvent) event);
        } else if (event instanceof ArticleView || event instanceof SectionView) {
            // Both view types share the ContentView handling, which reacts only to Appear events.
            handleViewEvent((ContentView) event);
        } else if (event instanceof SetLabelsEvent) {
            SetLabelsEvent setLabelsEvent = (SetLabelsEvent) event;
            // The tracker is chosen by the event's publisher_id parameter, falling back to the
            // global tracker.
            StreamingAnalytics streamingAnalytics = getStreamingAnalytics(setLabelsEvent);
            streamingAnalytics.setLabels(setLabelsEvent.getLabels());
        } else if (event instanceof SetPlaylistEvent) {
            SetPlaylistEvent setPlaylistEventData = (SetPlaylistEvent) event;
            StreamingAnalytics streamingAnalytics = getStreamingAnalytics(setPlaylistEventData);
            // Starts a new playback session on the chosen tracker with the playlist labels.
            streamingAnalytics.createPlaybackSession(setPlaylistEventData.getPlayListLabels());
        } else if (event instanceof SetClipEvent) {
            SetClipEvent setClipEvent = (SetClipEvent) event;
            StreamingAnalytics streamingAnalytics = getStreamingAnalytics(setClipEvent);
            // Sets the clip on the chosen tracker's current playback session, so a clip event must
            // carry the same publisher id as the playlist event that created the session to reach
            // it.
            streamingAnalytics.getPlaybackSession().setAsset(setClipEvent.getClipLabels());
        } else if (event instanceof NotifyEvent) {
            // Playback state changes such as play, pause, buffer, end and custom events go through
            // the same tracker selection.
            handleNotifyEvent((NotifyEvent) event);
        }
    }

    /**
     * Picks the streaming tracker for an event: the per-publisher tracker named by its
     * publisher_id parameter when one exists, otherwise the global tracker. Never returns null,
     * creating a global tracker on demand when initialization did not run.
     */
    @NonNull
    private StreamingAnalytics getStreamingAnalytics(Event event) {
        StreamingAnalytics streamingAnalytics = null;
        if (streamingAnalyticsMap != null && !streamingAnalyticsMap.isEmpty()) {
            String publisherId = "";

            // The custom parameters are fetched with the current strict-mode flag, so strict mode
            // can change which parameters are visible here.
            Map<String, String> parameters = event.getCustomParameters(BackendType.COMSCORE, isStrictMode());

            // Removing the key means the publisher id is not forwarded as a label when the same
            // map is later used.
            if (parameters.containsKey(PUBLISHER_ID)) {
               publisherId = parameters.remove(PUBLISHER_ID);
            }

            if (!TextUtils.isEmpty(publisherId))  {
                streamingAnalytics = streamingAnalyticsMap.get(publisherId);
            }

            // An unknown id, for example "999" when only "123" has a tracker, falls back to the
            // global tracker rather than failing.
            if (streamingAnalytics == null){
                streamingAnalytics = globalStreamingAnalytics;
            }

        } else {
            // Reached when initialization returned early or found no configurations; the lazily
            // created tracker is kept for later events.
            if (globalStreamingAnalytics == null) {
                globalStreamingAnalytics = new StreamingAnalytics();
            }
            streamingAnalytics = globalStreamingAnalytics;
        }
        return streamingAnalytics;
    }

    /**
     * Maps activity lifecycle to foreground state: Resume enters foreground, Pause exits it, and
     * any other activity event type is ignored.
     */
    private void handleActivityEvent(ActivityEvent event) {
        if (event.getActivityEventType() == ActivityEvent.ActivityEventType.Resume) {
            Analytics.notifyEnterForeground();
        } else if (event.getActivityEventType() == ActivityEvent.ActivityEventType.Pause) {
            Analytics.notifyExitForeground();
        }
    }

    /**
     * Sends a view measurement for Appear events only; other view event types are ignored.
     */
    private void handleViewEvent(ContentView event) {
        if (event.getEventType() == ContentView.ViewEventType.Appear) {
            // Parameters are read with the current strict-mode flag, as in getStreamingAnalytics.
            Map<String, String> parameters = event.getCustomParameters(BackendType.COMSCORE, isStrictMode());
            String publisherId = "";
            if (parameters.containsKey(PUBLISHER_ID)) {
                publisherId = parameters.remove(PUBLISHER_ID);
            }
            // Without a publisher id the labels go out through the plain call that names no
            // publisher; with one, an EventInfo binds the labels to that publisher.
            if (TextUtils.isEmpty(publisherId)) {
                Analytics.notifyViewEvent(parameters);
            } else {
                EventInfo eventInfo = new EventInfo();
                eventInfo.setPublisher(publisherId);
                eventInfo.setLabels(parameters);
                Analytics.notifyViewEvent(eventInfo);
            }
        }
    }

    /**
     * Forwards a playback notification with its position and labels to the tracker chosen for the
     * event; event types other than the five listed are ignored.
     */
    private void handleNotifyEvent(NotifyEvent event) {
        StreamingAnalytics streamingAnalytics = getStreamingAnalytics(event);

        if (event.getEventType() == StreamSenseEventType.BUFFER) {
            streamingAnalytics.notifyBufferStart(event.getPosition(), event.getEventLabels());
        } else if (event.getEventType() == StreamSenseEventType.PLAY) {
            streamingAnalytics.notifyPlay(event.getPosition(), event.getEventLabels());
        } else if (event.getEventType() == StreamSenseEventType.PAUSE) {
            streamingAnalytics.notifyPause(event.getPosition(), event.getEventLabels());
        } else if (event.getEventType() == StreamSenseEventType.END) {
            streamingAnalytics.notifyEnd(event.getPosition(), event.getEventLabels());
        } else if (event.getEventType() == StreamSenseEventType.CUSTOM) {
            streamingAnalytics.notifyCustomEvent(event.getPosition(), event.getEventLabels());
        }
    }

    /**
     * Re-applies the log level from the kit-wide DEBUG flag alone, so a Debug setting made at
     * initialization is overridden when this runs.
     */
    @Override
    public void toggleDebugMode() {
        Analytics.setLogLevel(FenravoKit.DEBUG ? 30004 : 30001);
    }

    /**
     * Asks Analytics to send any measurements held in its offline cache.
     */
    public void flushCache() {
        Analytics.flushOfflineCache();
    }

    /**
     * Collects settings and builds an initialized ComScore. The defaults match those
     * initializeFromConfigFile uses for absent properties, except that redirect caching defaults
     * to true here.
     */
    public static class Builder {

        private boolean mDebug = false;
        private boolean mSecure = false;
        /**
         * Defaults to true here, whereas the config-file path reads it from the
         * HttpRedirectCaching property.
         */
        private boolean mHttpRedirectCaching = true;
        private boolean mVce = true;
        private List<ComScoreIdentifier> mComScoreIdentifiers;

        private String mAppName;
        private String mAppVersion;
        private String mSiteName;

        private String mLiveEndpointUrl;
        private String mOfflineURL;

        private int mLiveTransmissionMode = 20001;
        private int mOfflineTransmissionMode = 20101;
        private boolean mKeepAliveEnabled = true;

        private Context mContext;
        /**
         * -1 in each cache field means the setting is left to the library, as applied in
         * updateCachePublisherConfig.
         */
        private int mCacheMaxSize = -1;
        private int mCacheMaxBatchSize = -1;
        private int mCacheMaxFlushesInARow = -1;
        private int mCacheMinutesToRetry = -1;
        private int mCacheExpiryInDays = -1;
        private int mCacheFlushingInterval = -1;
        private boolean mErrorHandlingEnabled = false;
        private int usagePropertiesAutoUpdateMode = 20500;
        private int mAutoUpdateInterval = 60;

        private Map<String, String> mPersistentLabels;
        private Map<String, String> mStartLabels;

        private List<PublisherConfiguration> mPublisherConfiguration;
        private boolean mStrictMode;

        /**
         * Pre-fills app name and version from the context, so they are sent unless replaced by the
         * setters.
         */
        public Builder(Context context) {
            mContext = context;
            mAppName = AppUtils.getApplicationName(context);
            mAppVersion = AppUtils.getApplicationVersion(context);
        }

        public boolean isDebug() {
            return mDebug;
        }

        public Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        /**
         * Unlike the other setters this returns nothing and cannot be chained; a non-empty list
         * set here makes build ignore identifiers, labels, URLs, modes and cache settings.
         */
        public void setPublisherConfiguration(List<PublisherConfiguration> publisherConfiguration) {
            mPublisherConfiguration = publisherConfiguration;
        }

        public Builder setSecure(boolean secure) {
            mSecure = secure;
            return this;
        }

        public Builder setHttpRedirectCaching(boolean httpRedirectCachingEnabled) {
            mHttpRedirectCaching = httpRedirectCachingEnabled;
            return this;
        }

        public Builder setVce(boolean vce) {
            mVce = vce;
            return this;
        }

        public Builder setComScoreIdentifiers(List<ComScoreIdentifier> ids) {
            mComScoreIdentifiers = ids;
            return this;
        }

        public Builder setAppName(String appName) {
            mAppName = appName;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            mAppVersion = appVersion;
            return this;
        }

        public Builder setSiteName(String siteName) {
            mSiteName = siteName;
            return this;
        }

        public Builder setOfflineURL(String offlineURL) {
            mOfflineURL = offlineURL;
            return this;
        }

        public Builder setLiveEndpointUrl(String liveEndpointUrl) {
            mLiveEndpointUrl = liveEndpointUrl;
            return this;
        }

        public Builder setLiveTransmissionMode(int liveTransmissionMode) {
            mLiveTransmissionMode = liveTransmissionMode;
            return this;
        }

        public Builder setOfflineTransmissionMode(int offlineTransmissionMode) {
            mOfflineTransmissionMode = offlineTransmissionMode;
            return this;
        }

        public Builder setKeepAliveEnabled(boolean keepAliveEnabled) {
            mKeepAliveEnabled = keepAliveEnabled;
            return this;
        }

        public Builder setCacheMaxSize(int cacheMaxSize) {
            mCacheMaxSize = cacheMaxSize;
            return this;
        }

        public Builder setCacheMaxBatchSize(int cacheMaxBatchSize) {
            mCacheMaxBatchSize = cacheMaxBatchSize;
            return this;
        }

        public Builder setCacheMaxFlushesInARow(int cacheMaxFlushesInARow) {
            mCacheMaxFlushesInARow = cacheMaxFlushesInARow;
            return this;
        }

        public Builder setCacheMinutesToRetry(int cacheMinutesToRetry) {
            mCacheMinutesToRetry = cacheMinutesToRetry;
            return this;
        }

        public Builder setCacheExpiryInDays(int cacheExpiryInDays) {
            mCacheExpiryInDays = cacheExpiryInDays;
            return this;
        }

        public Builder setCacheFlushingInterval(int cacheFlushingInterval) {
            mCacheFlushingInterval = cacheFlushingInterval;
            return this;
        }

        public Builder setErrorHandlingEnabled(boolean errorHandlingEnabled) {
            mErrorHandlingEnabled = errorHandlingEnabled;
            return this;
        }

        public Builder setAutoUpdateInterval(int autoUpdateInterval) {
            mAutoUpdateInterval = autoUpdateInterval;
            return this;
        }

        public Builder setUsagePropertiesAutoUpdateMode(int usagePropertiesAutoUpdateMode) {
            this.usagePropertiesAutoUpdateMode = usagePropertiesAutoUpdateMode;
            return this;
        }

        public Builder setPersistentLabels(Map<String, String> persistentLabels) {
            mPersistentLabels = persistentLabels;
            return this;
        }

        public Builder setStartLabels(Map<String, String> startLabels){
            mStartLabels = startLabels;
            return this;
        }

        /**
         * Stored by initializeSelf through setStrictMode and later passed to getCustomParameters
         * when events are handled.
         */
        public Builder setStrictMode(boolean strictMode) {
            this.mStrictMode = strictMode;
            return this;
        }

        /**
         * Chooses the construction path: ready-made publisher configurations win when non-empty;
         * otherwise the identifier list and all individual settings are used.
         */
        public ComScore build() {
            // A null or empty identifier list on this path produces a ComScore that logged an
            // error and never started Analytics.
            if (mPublisherConfiguration == null || mPublisherConfiguration.isEmpty()) {
                return new ComScore(mContext, mDebug, mSecure, mHttpRedirectCaching, mComScoreIdentifiers, mAppName, mAppVersion, mSiteName, mLiveEndpointUrl, mOfflineURL,
                        mLiveTransmissionMode, mOfflineTransmissionMode,
                        mKeepAliveEnabled,
                        mPersistentLabels,
                        mStartLabels,
                        mCacheMaxSize,
                        mCacheMaxBatchSize,
                        mCacheMaxFlushesInARow,
                        mCacheMinutesToRetry,
                        mCacheExpiryInDays,
                        mCacheFlushingInterval,
                        mErrorHandlingEnabled,
                        mAutoUpdateInterval,
                        usagePropertiesAutoUpdateMode,
                        mVce,
                        mStrictMode);
            } else {
                return new ComScore(mContext, mDebug, mPublisherConfiguration, mStrictMode);
            }
        }

    }
}
