/*
 * Sends analytics events to the Krux SDK through KruxEventAggregator, set up with a config id from
 * either a properties file or the Builder. Setup registers a callback that stores the SDK's
 * comma-separated segment list for getSegmentArray. It also keeps the context, config id and
 * callback, which toggleDebugMode reuses to re-initialize the SDK. sendData forwards two kinds of
 * event. ContentView events become page views made of a page name, a subtype-specific event bundle
 * and custom-parameter user attributes. FireEvent events are fired with their own id and
 * attributes.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.krux.androidsdk.aggregator.KruxSegments;

import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendBase;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.AdView;
import fi.fenravo.kit.sanomakit_analytics_base.events.AppEvent;
import fi.fenravo.kit.sanomakit_analytics_base.events.ArticleView;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.CustomEvent;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_analytics_base.events.OtherContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.SearchView;
import fi.fenravo.kit.sanomakit_analytics_base.events.SectionView;
import fi.fenravo.kit.sanomakit_analytics_base.events.SettingChangedEvent;
import fi.fenravo.kit.sanomakit_analytics_base.events.SocialEvent;
import fi.fenravo.kit.sanomakit_analytics_base.events.WebView;
import fi.fenravo.kit.sanomakit_analytics_krux.events.FireEvent;
import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.FenravoKit;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Krux extends BackendBase implements Backend {

    private static final String LOG_TAG = "KIT.Krux";

    private static final String PARAM_TYPE_CONTENT = "content";

    /**
     * Holds the segments from the latest non-null callback delivery, split on commas. It stays
     * null until the first delivery, and each delivery replaces the whole array.
     */
    private String[] mSegments;

    private String mConfigId;
    private Context mContext;
    /**
     * Kept so toggleDebugMode can re-initialize the SDK with the same callback instance.
     */
    private KruxSegments mKruxSegmentsCallback;

    /**
     * Used for config-file setup: no SDK initialization happens until initializeFromConfigFile
     * runs.
     */
    public Krux() {
        super(BackendType.KRUX.getDefaultPropertyName());
    }

    /**
     * Reached only through Builder.build, so a built instance is initialized as soon as it is
     * constructed.
     */
    private Krux(final Context context, final String configId, final boolean strictMode) {
        super(BackendType.KRUX.getDefaultPropertyName());
        initializeSelf(context, configId, strictMode);
    }


    @Override
    public BackendType getBackendType() {
        return fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType.KRUX;
    }


    /**
     * Context and config id are stored before the SDK call so toggleDebugMode can repeat it later.
     * The strict-mode flag set afterwards is passed to getCustomParameters by the bundle builders.
     */
    private void initializeSelf(final Context context, final String configId, final boolean strictMode) {
        mContext = context;
        mConfigId = configId;

        mKruxSegmentsCallback = new KruxSegments() {
            @Override
            public void getSegments(final String segments) {
                if (segments != null) {
                    // For example, "a,b,c" becomes {"a","b","c"}, and an empty string gives a
                    // one-element array holding "". A null delivery keeps the previous array.
                    mSegments = segments.split(",");
                }
            }
        };

        // Reads FenravoKit.DEBUG at call time. toggleDebugMode repeats this call to pick up a new
        // value.
        KruxEventAggregator.initialize(context, configId, mKruxSegmentsCallback, FenravoKit.DEBUG);
        setStrictMode(strictMode);
        log(LOG_TAG, "Krux initialized successfully with:");
        log(LOG_TAG, "\tConfigId: " + configId);
        log(LOG_TAG, "\tStrict mode: " + strictMode);
    }

    @Override
    public Backend initializeFromConfigFile(final Context context) throws BackEndInitializationException {
        // The context is stored before validation, so after a failed load the context is set but
        // the config id and callback are not.
        mContext = context;

        final Properties props = getProperties(context);

        if (props == null) {
            throw new BackEndInitializationException(propertiesFileName + " could not be found.");
        }

        final String configId = props.getProperty("configId");
        // Null and empty config ids are both rejected before the SDK is touched.
        if (TextUtils.isEmpty(configId)) {
            throw new BackEndInitializationException("configId not set in assets/krux.properties");
        }

        // Config-file setup always starts with strict mode off; only the Builder can turn it on.
        initializeSelf(context, configId, false);
        return this;
    }

    /**
     * Returns the stored array itself, not a copy, and returns null until the SDK has delivered
     * segments.
     */
    public String[] getSegmentArray() {
        return mSegments;
    }


    @Override
    public void sendData(final Event event) {
        // Events rejected by the base-class check produce no SDK call at all.
        if (shouldSendEventToBackend(event)) {
            // Only content views and fire events are sent to Krux
            if (event instanceof ContentView) {
                final Bundle eventBundle = createEventBundle(event);
                final String pageName = createPageName(event);
                final Bundle userAttributes = createUserAttributesEventBundle(event);

                // Any of the three arguments may be missing. An AdView with Appear, or a
                // ContentView subtype no builder matches, gives a null event bundle. An empty or
                // null hierarchy gives "" as the page name. An event without custom parameters
                // gives null user attributes.
                KruxEventAggregator.trackPageView(pageName, eventBundle, userAttributes);
            }
            else if (event instanceof FireEvent) {
                final FireEvent fireEvent = (FireEvent) event;
                final String uniqueId = fireEvent.getUniqueId();
                final Bundle attrs = fireEvent.getEventAttributes();
                KruxEventAggregator.fireEvent(uniqueId, attrs);
            }

        }
    }

    /**
     * Chooses a page name by event type. For the four listed ContentView subtypes it is the
     * section hierarchy joined with "/", for example {"news","sport"} gives "news/sport". Any
     * other ContentView subtype or unmatched event gives null.
     */
    private String createPageName(Event event) {
        String pageName = null;

        if (event instanceof ContentView) {
            final ContentView contentView = (ContentView) event;

            if (contentView instanceof ArticleView
                    || contentView instanceof AdView
                    || contentView instanceof SectionView
                    || contentView instanceof OtherContentView) {
                pageName = concatSectionHierarchy(contentView.getSectionHierarchy());
            }

        } else if (event instanceof SocialEvent) {
            final SocialEvent socialEvent = (SocialEvent) event;
            pageName = concatSectionHierarchy(socialEvent.getSectionHierarchy());

        } else if (event instanceof SearchView) {
            pageName = "Search";

        } else if (event instanceof WebView) {
            final WebView webView = (WebView) event;
            pageName = webView.getUrl();

        } else if (event instanceof AppEvent) {
            pageName = "App";

        } else if (event instanceof SettingChangedEvent) {
            pageName = "Settings";
        }

        return pageName;
    }

    /**
     * Creates event bundle to be sent with Krux event
     */
    private Bundle createEventBundle(final Event event) {
        Bundle eventBundle = null;

        // ContentView is tested before the other types, so its subtypes never reach the later
        // branches. An unmatched subtype or event type leaves the bundle null.
        if (event instanceof ContentView) {
            final ContentView contentView = (ContentView) event;

            if (contentView instanceof ArticleView) {
                eventBundle = createArticleEventBundle((ArticleView) event);

            } else if (contentView instanceof AdView) {
                eventBundle = createAdEventBundle((AdView) event);

            } else if (contentView instanceof SectionView) {
                eventBundle = createSectionEventBundle((SectionView) event);

            } else if (contentView instanceof OtherContentView) {
                eventBundle = createOtherContentEventBundle((OtherContentView) event);
            }

        } else if (event instanceof SocialEvent) {
            final SocialEvent socialEvent = (SocialEvent) event;
            eventBundle = createSocialEventBundle(socialEvent);

        } else if (event instanceof SearchView) {
            eventBundle = createSearchEventBundle((SearchView) event);

        } else if (event instanceof WebView) {
            eventBundle = createWebEventBundle((WebView) event);

        } else if (event instanceof AppEvent) {
            eventBundle = createAppEventBundle((AppEvent) event);

        } else if (event instanceof SettingChangedEvent) {
            eventBundle = createSettingChangedEventBundle((SettingChangedEvent) event);
        }
        else if (event instanceof CustomEvent) {
            eventBundle = createCustomEventBundle((CustomEvent) event);
        }

        return eventBundle;
    }

    private Bundle createCustomEventBundle(final CustomEvent event) {
        final Bundle bundle = new Bundle();
        Map<String, String> customEventParams = event.getCustomParameters(BackendType.KRUX, isStrictMode());
        // Null parameters give an empty bundle, not null, unlike createUserAttributesEventBundle.
        if (customEventParams != null) {
            for (String key : customEventParams.keySet()) {
                String param = customEventParams.get(key);
                bundle.putString(key, param);
            }
        }
        return bundle;
    }

    private Bundle createOtherContentEventBundle(final OtherContentView otherContentView) {
        Bundle eventBundle = new Bundle();

        eventBundle.putString("type", PARAM_TYPE_CONTENT);
        eventBundle.putString("cat", concatSectionHierarchy(otherContentView.getSectionHierarchy()));
        eventBundle.putLong("time", otherContentView.getVisibilityTime());

        return eventBundle;
    }

    private Bundle createSettingChangedEventBundle(SettingChangedEvent settingChangedEvent) {
        Bundle eventBundle = new Bundle();

        eventBundle.putString("type", settingChangedEvent.getName());
        eventBundle.putString("target", settingChangedEvent.getNewValue());

        return eventBundle;
    }
    

    /**
     * Compose Krux event bundle (bundle that is set as the first parameter to
     * KruxEventAggregator.trackPageView
     */
    public Bundle createArticleEventBundle(final ArticleView articleView) {

        Bundle eventBundle = new Bundle();

        eventBundle.putString("type", PARAM_TYPE_CONTENT);
        eventBundle.putLong("time", articleView.getVisibilityTime());
        eventBundle.putString("cat", concatSectionHierarchy(articleView.getSectionHierarchy()));
        eventBundle.putString("cid", articleView.getId());

        return eventBundle;
    }

    
    
    private Bundle createSectionEventBundle(final SectionView sectionView) {
        Bundle eventBundle = new Bundle();

        // Front pages get type "fro" and no cat key. Other sections get type "content" and a cat
        // prefixed with "section/", for example {"news"} gives "section/news" and an empty
        // hierarchy gives "section/".
        eventBundle.putString("type", sectionView.isFrontPage() ? "fro" : "content");
        eventBundle.putLong("time", sectionView.getVisibilityTime());

        if (!sectionView.isFrontPage()) {
            eventBundle.putString("cat", "section/" + concatSectionHierarchy(sectionView.getSectionHierarchy()));
        }

        return eventBundle;
    }

    private Bundle createSocialEventBundle(final SocialEvent socialEvent) {
        final Bundle eventBundle = new Bundle();

        eventBundle.putString("type", "social");
        eventBundle.putString("action", socialEvent.getSocialActionString());
        eventBundle.putString("network", socialEvent.getSocialNetworkString());
        eventBundle.putString("cat", concatSectionHierarchy(socialEvent.getSectionHierarchy()));
        eventBundle.putString("cid", socialEvent.getId());

        return eventBundle;
    }

    private Bundle createSearchEventBundle(final SearchView searchView) {
        Bundle eventBundle = new Bundle();

        eventBundle.putString("type", "search");
        eventBundle.putString("terms", searchView.getTerms());

        // The cat key is added only when a category is present, so the SDK never receives a null
        // cat here.
        if (searchView.getCategory() != null) {
            eventBundle.putString("cat", searchView.getCategory());
        }

        return eventBundle;
    }

    private Bundle createWebEventBundle(final WebView webView) {

        Bundle eventBundle = new Bundle();

        eventBundle.putString("type", "click");
        eventBundle.putString("url", webView.getUrl());

        return eventBundle;
    }

    private Bundle createAdEventBundle(final AdView adView) {

        Bundle eventBundle = new Bundle();

        String type = "";
        // Appear returns null, so the page view goes out without an event bundle. Disappear adds
        // visibility time under type "ad_view", and Click uses "ad_click" without time. Any other
        // value leaves type as the empty string.
        switch (adView.getEventType()) {
            case Appear:
                return null;
            case Disappear:
                type = "ad_view";
                eventBundle.putLong("time", adView.getVisibilityTime());
                break;
            case Click:
                type = "ad_click";
                break;
        }

        eventBundle.putString("type", type);
        eventBundle.putString("cat", concatSectionHierarchy(adView.getSectionHierarchy()));

        if (adView.getId() != null) {
            eventBundle.putString("cid", adView.getId());
        }

        final AdView.AdInfo adInfo = adView.getAd();
        // All ad details travel as one JSON string stored under the "ad" key.
        final JSONObject adJson = new JSONObject();

        try {
            adJson.put("camp", adInfo.campaignId);
            adJson.put("crea", adInfo.creativeVersionId);
            // Locale.US keeps the digits ASCII, for example width 300 and height 250 give
            // "300x250".
            adJson.put("size", String.format(Locale.US, "%dx%d", adInfo.width, adInfo.height));
            adJson.put("ab", adInfo.testGroup);

            final JSONArray items = new JSONArray();
            for (AdView.AdItem adItem : adInfo.items) {
                final JSONObject item = new JSONObject();
                item.put("shop", adItem.shopId);
                item.put("cat", adItem.category);
                item.put("sku", adItem.sku);
                item.put("clicked", adItem.clicked);
                items.put(item);
            }

            // The items key is left out when the ad has no items.
            if (items.length() > 0) {
                adJson.put("items", items);
            }
        }
        catch (JSONException e) {
            // A JSON failure is only logged, and whatever was put into adJson before it is still
            // sent.
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to add ad info to request.", e);
        }

        eventBundle.putString("ad", adJson.toString());

        return eventBundle;
    }

    private Bundle createAppEventBundle(final AppEvent appEvent) {

        final Bundle eventBundle = new Bundle();

        eventBundle.putString("type", appEvent.getAppEventTypeString());

        return eventBundle;
    }

    private Bundle createUserAttributesEventBundle(final Event event) {
        final Map<String, String> customParams = event.getCustomParameters(BackendType.KRUX, isStrictMode());

        final Bundle bundle;
        // Null parameters give a null user-attributes bundle, which is passed straight to
        // trackPageView.
        if (customParams == null){
            bundle = null;
        }
        else {
            bundle = new Bundle();

            for (String key : customParams.keySet()) {
                bundle.putString(key, customParams.get(key));
            }
        }

        return bundle;
    }


    private String concatSectionHierarchy(final String[] sectionHierarchy) {
        // A null or empty hierarchy gives "" rather than null, so callers always get a string.
        if (sectionHierarchy == null || sectionHierarchy.length < 1)
            return "";

        return TextUtils.join("/", sectionHierarchy);
    }

    /**
     * Uses the fields stored by initializeSelf or initializeFromConfigFile. It does not change
     * FenravoKit.DEBUG itself; it only re-applies the current value.
     */
    @Override
    public void toggleDebugMode() {
        // Re-initializes with the stored config id and callback so the current FenravoKit.DEBUG
        // value takes effect.
        KruxEventAggregator.initialize(mContext, mConfigId, mKruxSegmentsCallback, FenravoKit.DEBUG);
    }


    /**
     * Builder object to create a Krux instance.
     */
    public static class Builder {
        private Context context;
        private String configId;
        private boolean strictMode;

        /**
         * Initializes the procedure to create a Krux object, see the set<Type> methods of this class
         * for more information and build();
         *
         * @param appContext The <b>application</b> context.
         */
        public Builder(final Context appContext) {
            context = appContext;
        }

        /**
         * @param configId Krux configId, as set in the krux.properties file
         * @return this builder
         */
        public Builder setConfigId(final String configId) {
            this.configId = configId;
            return this;
        }

        /**
         * @param strictModeEnabled Whether to use enable strict mode in the Krux instance.
         * @return this builder
         */
        public Builder setStrictMode(final boolean strictModeEnabled) {
            this.strictMode = strictModeEnabled;
            return this;
        }

        /**
         * Create the Krux instance. Set a configId to this builder via setConfigId before calling build().
         *
         * @return Newly created Krux instance
         */
        public Krux build() {
            // No check happens here, so a configId left unset reaches the SDK as null, whereas
            // initializeFromConfigFile rejects a missing one.
            return new Krux(context, configId, strictMode);
        }
    }
}
