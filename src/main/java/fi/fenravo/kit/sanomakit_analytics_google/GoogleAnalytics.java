package fi.fenravo.kit.sanomakit_analytics_google;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.AnalyticsService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendBase;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_analytics_google.events.CampaignEvent;
import fi.fenravo.kit.sanomakit_analytics_google.events.SetParametersEvent;
import fi.fenravo.kit.sanomakit_analytics_google.events.TimingEvent;
import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.FenravoKit;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Google analytics implementation
 */

public class GoogleAnalytics extends BackendBase implements Backend {

    private static final String LOG_TAG = "KIT.GoogleAnalytics";

    private Context context;
    /**
     * In google analytics you can define your own parameters in google analytics web ui
     *
     * parameter map is custom Hash map to map
     * kit defined parameter strings to google analytics index which you defined in web ui
     */
    private HashMap<String, Integer> parameterMap = new HashMap<>();
    /**
     * Maps a dimension index to its value. These are attached to every event and screen view hit,
     * but not to timing or campaign hits.
     */
    private HashMap<Integer, String> customDimensions = new HashMap<>();
    /** values stored in this member from incoming campaign events
     * to reuse them for all future events
     */
    private String campaignData;
    /**
     * Placeholder for tracking ID when initializing via Builder or properties file
     */
    private String trackingId;
    private boolean isCampaignDataShouldBeSentAlso;
    /**
     * Core Google analytics instance
     */
    private com.google.android.gms.analytics.GoogleAnalytics instance;

    /**
     * Constructor used when values are parsed from config file
     */
    public GoogleAnalytics(boolean isCampaignDataShouldBeSentAlso) {
        super(BackendType.GOOGLE_ANALYTICS.getDefaultPropertyName());
        // Only the flag is stored here. There is no instance and no tracker until
        // initializeFromConfigFile or initialize is called.
        this.isCampaignDataShouldBeSentAlso = isCampaignDataShouldBeSentAlso;
    }

    /**
     * Empty constructor, campaign data is sent also
     */
    public GoogleAnalytics() {
        this(true);
    }

    /**
     * Base constructor used to set custom parameter values
     * @param context
     * @param trackingId - Google tracking ID
     * @param parameterMap - parameter map
     * @param customDimensions - custom dimensions
     */
    private GoogleAnalytics(Context context, String trackingId, Map<String, Integer> parameterMap, Map<Integer, String> customDimensions,
                            boolean isCampaignDataShouldBeSentAlso, Application application, int localDispatchPeriod,
                            boolean collectAdvertisementId, boolean appOptOut, boolean dryRun, boolean strictMode) {
        super(BackendType.GOOGLE_ANALYTICS.getDefaultPropertyName());
        initializeSelf(context, trackingId, parameterMap, customDimensions, isCampaignDataShouldBeSentAlso,
                application, localDispatchPeriod, collectAdvertisementId, appOptOut, dryRun, strictMode);
    }

    /**
     * Main builder class
     */
    public static class Builder {

        private Context context;
        private String trackingId;
        private Map<String, Integer> parameterMap;
        private Map<Integer, String> customDimensions;
        private boolean isCampaignDataShouldBeSentAlso;
        private Application application;
        /**
         * -1 marks the period as not set, and initializeSelf substitutes the Engine's interval for
         * it.
         */
        private int localDispatchPeriod = -1;
        /**
         * Defaults to false here, whereas the properties-file path always enables it.
         */
        private boolean collectAdvertisementId;
        private boolean appOptOut;
        private boolean dryRun;
        private boolean strictMode;

        /**
         * Initializes builder with mandatory values
         * @param context activity context
         * @param trackingId google tracking ID
         */
        public Builder(Context context, String trackingId) {
            this.context = context;
            this.trackingId = trackingId;
        }

        /**
         * Adds parameter map to override defaults
         * @param parameterMap parameters which will be used when adding custom values
         */
        public Builder setParameterMap(Map<String, Integer> parameterMap) {
            this.parameterMap = parameterMap;
            return this;
        }

        /**
         * Adds predefined custom dimensions with index and String value
         * @param customDimensions custom dimensions values
         */
        public Builder setCustomDimensions(Map<Integer, String> customDimensions) {
            this.customDimensions = customDimensions;
            return this;
        }

        /**
         * If true will send campaign data to analytics
         */
        public Builder setIsCampaignDataShouldBeSentAlso(boolean isCampaignDataShouldBeSentAlso) {
            this.isCampaignDataShouldBeSentAlso = isCampaignDataShouldBeSentAlso;
            return this;
        }

        /**
         * Application param to track screen displays (activities)
         * Sets the application context
         * @param application application instance
         * @return build
         */
        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        /**
         * Sets dispatch interval in secs (by default the engine's dispatch interval is used)
         *
         * @param localDispatchPeriod interval in secs
         * @return builder instance
         */
        public Builder setLocalDispatchPeriod(int localDispatchPeriod) {
            this.localDispatchPeriod = localDispatchPeriod;
            return this;
        }

        /**
         * If true will enable sending Advertisement ID with requests.
         * Default is false.
         *
         * @param collectAdvertisementId send Advertisement ID or not
         * @return builder instance
         */
        public Builder setCollectAdvertisementId(boolean collectAdvertisementId) {
            this.collectAdvertisementId = collectAdvertisementId;
            return this;
        }

        /**
         * Opt out of all tracking.
         * When enabled hits will be not sent to google analytics
         *
         * @param appOptOut opt out
         * @return builder instance
         */
        public Builder setAppOptOut(boolean appOptOut) {
            this.appOptOut = appOptOut;
            return this;
        }

        /**
         * @param dryRun dry run
         * @return builder instance
         */
        public Builder setDryRun(boolean dryRun) {
            this.dryRun = dryRun;
            return this;
        }

        public Builder setStrictMode(boolean strictMode) {
            this.strictMode = strictMode;
            return this;
        }

        public GoogleAnalytics build() {
            return new GoogleAnalytics(context, trackingId, parameterMap, customDimensions, isCampaignDataShouldBeSentAlso,
                    application, localDispatchPeriod, collectAdvertisementId, appOptOut, dryRun, strictMode);
        }

    }

    /**
     * Google Analytic strings which is used when constructing custom event
     */
    public enum EventLabel {
        CATEGORY("category"),
        ACTION("action"),
        LABEL("label"),
        VALUE("value");

        private final String text;

        EventLabel(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    @Override
    public BackendType getBackendType() {
        return BackendType.GOOGLE_ANALYTICS;
    }

    private void initializeSelf(Context context, String trackingId, Map<String, Integer> parameterMap, Map<Integer, String> customDimensions,
                                boolean isCampaignDataShouldBeSentAlso, Application application, int localDispatchPeriod,
                                boolean collectAdvertisementId, boolean appOptOut, boolean dryRun, boolean strictMode) {
        this.context = context;
        this.trackingId = trackingId;
        // Entries are copied into this object's own maps. A null map leaves the matching map
        // empty.
        if (parameterMap != null) {
            this.parameterMap.putAll(parameterMap);
        }
        if (customDimensions != null) {
            this.customDimensions.putAll(customDimensions);
        }
        this.isCampaignDataShouldBeSentAlso = isCampaignDataShouldBeSentAlso;
        instance = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context);
        if (application != null) {
            instance.enableAutoActivityReports(application);
        }
        // -1 means no period was given, so the Engine's interval is used. For example, the Builder
        // default gives Engine.getDispatchIntervalInSeconds(), while setLocalDispatchPeriod(30)
        // gives 30.
        instance.setLocalDispatchPeriod(localDispatchPeriod == -1 ? Engine.getDispatchIntervalInSeconds() : localDispatchPeriod);
        instance.enableAdvertisingIdCollection(collectAdvertisementId);
        instance.setAppOptOut(appOptOut);
        instance.setDryRun(dryRun);
        setStrictMode(strictMode);
        // This runs after the instance is configured, so campaign data saved in an earlier session
        // is attached to later hits. When nothing is saved it becomes "", which every send path
        // treats as no campaign.
        loadCampaignData(context);
        // show debug mode if enabled
        toggleDebugMode();
        // log full initialization success
        log(LOG_TAG, "Google Analytics initialized successfully with:");
        log(LOG_TAG, "\tTracking ID: " + trackingId);
        if (parameterMap != null && !parameterMap.isEmpty()) {
            log(LOG_TAG, "\tParameter map: ");
            for (Map.Entry<String, Integer> entry: parameterMap.entrySet()) {
                log(LOG_TAG, "\t\t Key: " + entry.getKey() + " with value: " + entry.getValue());
            }
        }
        if (customDimensions != null && !customDimensions.isEmpty()) {
            log(LOG_TAG, "\tCustom dimensions: ");
            for (Map.Entry<Integer, String> entry: customDimensions.entrySet()) {
                log(LOG_TAG, "\t\t Key: " + entry.getKey() + " with value: " + entry.getValue());
            }
        }
        log(LOG_TAG, "\tIs campaign data should be sent also: " + isCampaignDataShouldBeSentAlso);
        log(LOG_TAG, "\tStrict mode: " + strictMode);
    }

    /**
     * Initializes the backend from the properties file.
     *
     * @param context context
     */
    public Backend initializeFromConfigFile(Context context) throws BackEndInitializationException {
        Properties props = getProperties(context);
        if (props == null) {
            throw new BackEndInitializationException(propertiesFileName + " could not be found.");
        }
        String gaTrackingId = props.getProperty("trackingId", null);
        if (TextUtils.isEmpty(gaTrackingId)) {
            throw new BackEndInitializationException("Tracking ID must be provided for Google Analytics backend.");
        }
        HashMap<String, Integer> parameters = new HashMap<>();
        for (String name : props.stringPropertyNames()) {
            parseProperty(name, props, parameters);
        }
        // This path always sets campaign sending to true, overriding the value given to the
        // constructor. It also turns advertising ID collection on, unlike the Builder, whose
        // default is false.
        initializeSelf(
                context,
                gaTrackingId,
                parameters,
                null, // does not support custom dimensions
                true, // should be sent always when coming from properties file
                null, // no auto activity tracking,
                -1, // default dispatch interval
                true, // default is allowed
                false, // default tracking enabled
                false, // send hits to backend
                false // strict mode disabled
        );
        return this;
    }

    private void parseProperty(String name, Properties props, HashMap<String, Integer> parameters) {
        // Only keys starting with "prop_" become mappings, and they keep the prefix.
        // SetParametersEvent keys must therefore include "prop_" too. For example,
        // "prop_section=3" maps "prop_section" to index 3, while a non-integer value is logged and
        // skipped.
        if (name.startsWith("prop_")) {
            try {
                Integer index = Integer.valueOf(props.getProperty(name));
                if (index != null) {
                    parameters.put(name, index);
                }
            } catch (NumberFormatException e) {
                    Log.d("Analytics", "Error mapping property to index: " + name);
            }
        }
    }

    /**
     * Dispatches hits which are left for local dispatch
     */
    public void dispatch() {
        if (instance != null) {
            try {
                if (context != null) {
                    // On API 26 and above the analytics service is started as a foreground service
                    // before local hits are dispatched. An IllegalStateException from starting the
                    // service or from dispatching is logged, and the dispatch is dropped. Without
                    // an instance or a context nothing happens, for example before initialization.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Log.i(LOG_TAG, "Start analytics service for local dispatch...");
                        Intent analyticsServiceIntent = new Intent("com.google.android.gms.analytics.ANALYTICS_DISPATCH");
                        analyticsServiceIntent.setComponent(new ComponentName(context, AnalyticsService.class));
                        context.startForegroundService(analyticsServiceIntent);
                    }
                    instance.dispatchLocalHits();
                }
            } catch (IllegalStateException e) {
                Log.e(LOG_TAG, "Failed to send local hits.", e);
            }
        }
    }

    /**
     * Initializes the backend from the properties file
     */
    public boolean initialize(Context context) throws BackEndInitializationException {
        // Unlike initializeFromConfigFile, only a null tracking ID is rejected, so an empty one is
        // accepted. Mappings are added to the existing parameterMap, and dispatch period, opt-out,
        // dry run and strict mode are left unset on the instance.
        Properties props = getProperties(context);
        if (props == null) {
            throw new BackEndInitializationException("Could not read assets/google-analytics.properties");
        }
        trackingId = props.getProperty("trackingId");
        if (trackingId == null) {
            throw new BackEndInitializationException("trackingId not set in assets/google-analytics.properties");
        }
        for (String name : props.stringPropertyNames()) {
            if (name.startsWith("prop_")) {
                try {
                    parameterMap.put(name, Integer.parseInt(props.getProperty(name)));
                } catch (NumberFormatException e) {
                    Log.d("Analytics", "Error mapping property to index: " + name);
                }
            }
        }

        this.context = context;
        instance = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context);
        loadCampaignData(context);
        // show debug mode if enabled
        toggleDebugMode();
        return true;
    }

    /**
     * Main method for backend, we will receive here all possible events
     * and we should pass it to GA SDK
     * @param event Event from backend
     */
    @Override
    public void sendData(Event event) {
        // SetParametersEvent is handled before the tracker lookup, so the dimensions are replaced
        // even when no tracker exists. One event can match several of the instanceof checks below,
        // and each matching branch sends its own hit.
        if (shouldSendEventToBackend(event)) {
            if (event instanceof SetParametersEvent) {
                setParametersFromEvent((SetParametersEvent) event);
            }
            Tracker tracker = getTracker();
            if (tracker == null) {
                log(LOG_TAG, "trackEvent: Tracker is null");
            } else {
                if (event instanceof TimingEvent) {
                    TimingEvent timingEvent = (TimingEvent) event;

                    HitBuilders.TimingBuilder timingBuilder =
                            new HitBuilders.TimingBuilder()
                            .setCategory(timingEvent.getTimingCategory())
                            .setValue(timingEvent.getTimingInterval())
                            .setVariable(timingEvent.getTimingName())
                            .setLabel(timingEvent.getTimingLabel());
                    // Timing hits get campaign data but never custom dimensions.
                    if (!TextUtils.isEmpty(campaignData) && isCampaignDataShouldBeSentAlso) {
                        timingBuilder.setCampaignParamsFromUrl(campaignData);
                    }
                    tracker.send(timingBuilder.build());
                }
                // The new campaign data replaces the old value and is persisted before the hit is
                // sent. All later timing, event and screen hits carry it when the flag is set.
                // This screen view always carries it, whatever the flag says.
                if (event instanceof CampaignEvent) {
                    campaignData = ((CampaignEvent) event).getCampaignData();
                    saveCampaignData(context);
                    // Campaign event is sent immediately as a screen view
                    tracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(campaignData).build());
                }
                if (event instanceof ContentView) {
                    processContentView(tracker, (ContentView) event);
                }
            }
        }
    }

    private void processContentView(Tracker tracker, ContentView event) {

        // if event is content view, we will create some "screeen view" event as well (for article and such)
        String screenName = concatSectionHierarchy(event.getSectionHierarchy());
        boolean hasEventParameter = false;
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        String category = getEventInfo(event, EventLabel.CATEGORY);
        String action = getEventInfo(event, EventLabel.ACTION);
        String label = getEventInfo(event, EventLabel.LABEL);
        String value = getEventInfo(event, EventLabel.VALUE);
        if (!TextUtils.isEmpty(category)) {
            eventBuilder.setCategory(category);
            hasEventParameter = true;
        }
        if (!TextUtils.isEmpty(action)) {
            eventBuilder.setAction(action);
            hasEventParameter = true;
        }
        if (!TextUtils.isEmpty(label)) {
            eventBuilder.setLabel(label);
            hasEventParameter = true;
        }
        // The value is parsed as a long after trimming, and an unparsable value is sent as 0. For
        // example, " 42 " sends 42 and "4.2" sends 0. Either way it counts as an event parameter.
        if (!TextUtils.isEmpty(value)) {
            Long lValue;
            try {
                lValue = Long.valueOf(value.trim());
            } catch (NumberFormatException e) {
                lValue = null;
            }
            eventBuilder.setValue(lValue != null ? lValue : 0L);
            hasEventParameter = true;
        }
        // Event parameters take priority. If any of category, action, label or value is set, only
        // an event hit is sent. A screen view is sent only for Appear events with a non-empty
        // hierarchy.
        if (hasEventParameter) {
            sendEventParameters(tracker, eventBuilder);
        } else if (!TextUtils.isEmpty(screenName)) {
            if (event.getEventType() == ContentView.ViewEventType.Appear){
                sendScreenEvent(tracker, screenName);
            }
        }
        // Clear the screen name field when we're done / otherwise it's sent in following hits
        tracker.setScreenName(null);
    }

    private void sendEventParameters(Tracker tracker, HitBuilders.EventBuilder eventBuilder) {
        if (!customDimensions.isEmpty()) {
            for (Map.Entry<Integer, String> entry : customDimensions.entrySet()) {
                eventBuilder.setCustomDimension(entry.getKey(), entry.getValue());
            }
        }
        // Campaign parameters are attached only when data exists and the flag allows it.
        if (!TextUtils.isEmpty(campaignData) && isCampaignDataShouldBeSentAlso) {
            eventBuilder.setCampaignParamsFromUrl(campaignData);
        }
        tracker.send(eventBuilder.build());
    }

    private void sendScreenEvent(Tracker tracker, String screenName) {
        tracker.setScreenName(screenName);
        HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
        if (!customDimensions.isEmpty()) {
            for (Map.Entry<Integer, String> entry : customDimensions.entrySet()) {
                screenViewBuilder.setCustomDimension(entry.getKey(), entry.getValue());
            }
        }
        if (!TextUtils.isEmpty(campaignData) && isCampaignDataShouldBeSentAlso) {
            screenViewBuilder.setCampaignParamsFromUrl(campaignData);
        }
        tracker.send(screenViewBuilder.build());
    }

    /**
     * Used to map params that we send to backend via custom dimensions.
     * This should allow using defined custom dimensions in google analytics web UI
     *
     * Clears old list for the new one.
     * Old param values will be overridden if match with new values
     * @param event SetParametersEvent
     */
    private void setParametersFromEvent(SetParametersEvent event) {
        // Clearing first means parameters missing from the new event drop out, including
        // dimensions given to the Builder. Keys without a mapping are ignored. For example, a
        // mapping {"prop_a"=1} and an event {"prop_a"="x", "b"="y"} give dimensions {1="x"}.
        customDimensions.clear();
        for (String key : event.getParameters().keySet()) {
            if (parameterMap.containsKey(key)) {
                Integer index = parameterMap.get(key);
                customDimensions.put(index, event.getParameters().get(key));
            }
        }
    }

    /**
     * The stored values under these labels must be Strings, because the result is cast.
     */
    private String getEventInfo(Event event, EventLabel eventLabel) {
        return event != null && event.getCustomParameters(BackendType.GOOGLE_ANALYTICS, isStrictMode()) != null
                && event.getCustomParameters(BackendType.GOOGLE_ANALYTICS, isStrictMode()).containsKey(eventLabel.toString())
                ? (String) event.getCustomParameters(BackendType.GOOGLE_ANALYTICS, isStrictMode()).get(eventLabel.toString())
                : null;
    }

    /**
     * Saves campaign data to shared preferences
     * @param context activity context
     */
    private void saveCampaignData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SKit_Analyitcs", Context.MODE_PRIVATE);
        // apply() writes asynchronously, while the in-memory campaignData is already updated for
        // the hits that follow.
        preferences.edit().putString("campaignData", campaignData).apply();
    }

    /**
     * loads campaign data from shared preferences after backend initialization
     * @param context activity context
     */
    private void loadCampaignData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SKit_Analyitcs", Context.MODE_PRIVATE);
        // "" is the default when nothing was ever saved, and the send paths treat it as no
        // campaign data.
        campaignData = preferences.getString("campaignData", "");
    }

    /**
     * Joins section hierarchy with concatenation chart "/"
     *
     * @param strings section hierarchy
     * @return joined string
     */
    private String concatSectionHierarchy(String[] strings) {
        // A null or empty hierarchy gives "", which processContentView treats as no screen name.
        // For example, {"news","sports"} gives "news/sports".
        return strings == null || strings.length == 0 ? "" : TextUtils.join("/", strings);
    }

    /**
     * Main access point to analytics SDK
     * @return analytics core class
     */
    public com.google.android.gms.analytics.GoogleAnalytics getCoreInstance() {
        return instance;
    }

    /**
     * Special method for retrieving Analytics tracker.
     * @return analytics tracker
     */
    @Nullable
    private Tracker getTracker() {
        // Returns null before initialization, in which case sendData only logs. Otherwise a new
        // Tracker for trackingId is created on every call.
        return instance != null ? instance.newTracker(trackingId) : null;
    }

    /**
     * If SDK is in debug mode, here we will show additional debug info
     */
    @Override
    public void toggleDebugMode() {
        // Does nothing before the instance exists. The SDK logger level is set only when running
        // the shell command throws IOException.
        if (instance != null) {
            try {
                String s = FenravoKit.DEBUG ? "DEBUG" : "ERROR";
                Runtime.getRuntime().exec("setprop log.tag.GAv4 " + s);
            } catch (IOException e) {
                SKLogger.log(SKLogger.LogType.ERROR, "Failed to run shell command.", e);
                instance.getLogger().setLogLevel(FenravoKit.DEBUG ? 0 : 3);
            }
        }
    }
}
