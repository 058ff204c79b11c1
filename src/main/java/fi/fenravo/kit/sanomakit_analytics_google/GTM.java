/*
 * Sends analytics events to Google Tag Manager by writing values into the tag manager data layer
 * and then pushing a named event for the container's tags to react to. A GTM instance gets its
 * context, container id, domain, device id and user agent either from the Builder or from a
 * properties file through initializeFromConfigFile, and sendData relies on one of these having
 * run. On each sendData the tag manager is created lazily and its container load is started.
 * GTMEvent objects go through sendEvent, which clears its event keys afterwards; ContentView
 * Appear events go through sendContentView, where custom parameters override defaults and may
 * choose the event name. The loaded container holder is kept in a static holder shared by every
 * GTM instance.
 */
package fi.fenravo.kit.sanomakit_analytics_google;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendBase;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.ArticleView;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_analytics_google.events.GTMEvent;
import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.util.AppUtils;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

public class GTM extends BackendBase implements Backend
{
    private static final String LOG_TAG = "KIT.GoogleTagManager";

    /**
     * Custom parameter key whose value, when a content view carries it, replaces openScreen as the
     * name of the pushed event.
     */
    private static final String CUSTOM_PARAMETER_EVENT = "event";

    /**
     * R.raw.gtm_analytics is the default google tag manager container.
     */
    @RawRes
    private static final int DEFAULT_RESOURCE = R.raw.gtm_analytics;

    /**
     * Set only by initializeSelf, so it is null after the public constructor until
     * initializeFromConfigFile runs; sendData needs it for the tag manager and the orientation
     * lookup.
     */
    private Context context;
    /**
     * Android ID, pushed as the mobID key; it stays null if the settings lookup throws.
     */
    private String  deviceID;
    private String  containerId;
    /**
     * Empty string when constructAnalyticsUserAgent fails, never null.
     */
    private String  userAgent;
    /**
     * Appended to every event title and used as the default value for the domain key.
     */
    private String  domain;
    private boolean debug = Engine.DEBUG;
    /**
     * Null until the first sendData creates it; if creation throws before it is assigned, it stays
     * null, events are only logged, and the next sendData tries again.
     */
    private TagManager tagManager;

    /**
     * Leaves all configuration unset; initializeFromConfigFile must be called before sending data.
     */
    public GTM()
    {
        super(BackendType.GTM.getDefaultPropertyName());
    }

    /**
     * Used only by Builder.build, so a built instance is configured as soon as it exists.
     */
    private GTM(Context aContext, String aContainerId, String aDomain, boolean strictMode)
    {
        super(BackendType.GTM.getDefaultPropertyName());
        initializeSelf(aContext, aContainerId, aDomain, strictMode);
    }

    @Override
    public BackendType getBackendType()
    {
        return BackendType.GTM;
    }

    /**
     * Initialize
     */
    private void initializeSelf(Context aContext, String aContainerId, String aDomain, boolean strictMode)
    {
        // Stores configuration first, then resolves the device id and user agent; a failure in
        // either is logged and initialization still completes.
        context = aContext;
        containerId = aContainerId;
        domain = aDomain;

        try
        {
            deviceID = Settings.Secure.getString(aContext.getContentResolver(),
                              Settings.Secure.ANDROID_ID);
        }
        catch (Exception aException)
        {
            Log.e(LOG_TAG, "Cannot set deviceID", aException);
        }

        userAgent = constructAnalyticsUserAgent(aContext);

        // The strict mode flag is later passed to getCustomParameters on every send.
        setStrictMode(strictMode);

        log(LOG_TAG, "Google Tag Manager initialized successfully with:");
        log(LOG_TAG, "\tContainer ID: " + containerId);
        log(LOG_TAG, "\tDomain: " + domain);
        log(LOG_TAG, "\tStrict mode: " + strictMode);
    }

    /**
     * Reads the properties through the inherited getProperties and uses the containerId and domain
     * keys; a missing key leaves that field null, and strict mode is always off on this path.
     * Returns this so the call can be chained.
     */
    @Override
    public Backend initializeFromConfigFile(Context context)
            throws BackEndInitializationException
    {
        Properties properties = getProperties(context);

        if (properties == null)
        {
            throw new Backend.BackEndInitializationException(
                    propertiesFileName + " could not be found.");
        }

        initializeSelf(context,
                       properties.getProperty("containerId"),
                       properties.getProperty("domain"),
                       false);
        return this;
    }

    /**
     * Fluent builder; fields never set stay null or false, and build does no validation.
     */
    public static class Builder
    {
        private Context context;
        private String  containerId;
        private String  domain;
        private boolean strictMode;

        public Builder(Context aContext)
        {
            context = aContext;
        }

        public Builder setContainerId(String aId)
        {
            containerId = aId;
            return this;
        }

        public Builder setDomain(String aDomain)
        {
            domain = aDomain;
            return this;
        }

        public Builder setStrictMode(boolean strictMode)
        {
            this.strictMode = strictMode;
            return this;
        }

        public GTM build()
        {
            return new GTM(context, containerId, domain, strictMode);
        }
    }

    /**
     * Filters the event, logs it, makes sure the tag manager exists, then dispatches by type.
     * ArticleView only adds extra logging. Events that are neither a GTMEvent nor an Appear
     * ContentView are logged but never pushed.
     */
    @Override
    public void sendData(final Event aEvent)
    {
        if (!shouldSendEventToBackend(aEvent))
        {
            return;
        }

        if (aEvent instanceof ArticleView)
        {
            ArticleView artView = (ArticleView) aEvent;
            log(LOG_TAG, String.format("sendData(%s) ID:%s TITLE:%s PARAMS:%s",
                    artView.getClass().getSimpleName(),
                    artView.getId(),
                    artView.getCustomTitle(),
                    artView.getCustomParameters(BackendType.GTM, isStrictMode()).toString()));
            log(LOG_TAG, "sendData(GTM) " + artView.getGTMString());
        }
        else
        {
            log(LOG_TAG, "sendData() " + aEvent);
        }

        // Called on every send but only creates the tag manager once; it must run before the null
        // check below.
        initTagManager(context);

        if (tagManager != null)
        {
            if (aEvent instanceof GTMEvent)
            {
                // mShogunIdMD5 comes from BackendBase and is pushed as the account id.
                sendEvent(context, (GTMEvent) aEvent, mShogunIdMD5);
            }
            // Only Appear events of content views are sent
            else if (aEvent instanceof ContentView && ((ContentView) aEvent).getEventType() == ContentView.ViewEventType.Appear)
            {
                sendContentView(context, (ContentView) aEvent, mShogunIdMD5);
            }
        }
        else
        {
            log(LOG_TAG, "trackEvent: Tracker is null");
        }
    }

    private void sendEvent(final Context aContext, GTMEvent aEvent, String aShogunIdMD5)
    {
        // For example, category "video", action "play" and domain "site" give the title "video -
        // play - site".
        final String title = aEvent.getCategory() + " - " + aEvent.getAction() + " - " + domain;
        final boolean isPortrait =
                aContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        log(LOG_TAG, String.format("eventInfo[%s]action[%s]port[%s]pageUrl[%s]label[%s]",
                                   aEvent.getCategory(),
                                   aEvent.getAction(),
                                   isPortrait,
                                   aEvent.getViewPath(),
                                   aEvent.getLabel()));

        // These page and user keys are not cleared at the end, so they stay in the data layer
        // until the next push overwrites them.
        tagManager.getDataLayer().push(Key.PAGE_INFO_DOMAIN.toString(),
                domain);
        tagManager.getDataLayer().push(Key.PAGE_INFO_ORIENTATION.toString(),
                isPortrait ? "portrait" : "landscape");
        tagManager.getDataLayer().push(Key.PAGE_INFO_USERAGENT.toString(),
                userAgent);
        tagManager.getDataLayer().push(Key.PAGE_INFO_PAGEURL.toString(),
                aEvent.getViewPath());
        tagManager.getDataLayer().push(Key.PAGE_INFO_PAGE_ID.toString(),
                aEvent.getPageID());
        tagManager.getDataLayer().push(Key.USER_PROFILE_ACCOUNT_ID.toString(),
                aShogunIdMD5);
        tagManager.getDataLayer().push(Key.USER_PROFILE_MOB_ID.toString(),
                deviceID);

        tagManager.getDataLayer().push(Key.PUBLISHED_DATE.toString(),
                aEvent.getPublishedDate());
        tagManager.getDataLayer().push(Key.PAGE_NAME.toString(),
                aEvent.getPageName());
        tagManager.getDataLayer().push(Key.AUTHOR.toString(),
                aEvent.getAuthor());
        tagManager.getDataLayer().push(Key.THEME_TAGS.toString(),
                aEvent.getThemeTags());
        tagManager.getDataLayer().push(Key.SOURCE.toString(),
                aEvent.getSource());
        tagManager.getDataLayer().push(Key.CATEGORY_ID.toString(),
                aEvent.getCategoryId());
        tagManager.getDataLayer().push(Key.FULL_CATEGORY.toString(),
                aEvent.getFullCategory());

        tagManager.getDataLayer().push(Key.PAGE_TYPE.toString(),
                aEvent.getPageType());

        // Event keys that are reset to null once the event has been pushed.
        tagManager.getDataLayer().push("eventCategory", aEvent.getCategory());
        tagManager.getDataLayer().push("eventAction", aEvent.getAction());
        tagManager.getDataLayer().push("eventLabel", aEvent.getLabel());

        Map<String, String> customParameters = aEvent.getCustomParameters(BackendType.GTM,
                                                                          isStrictMode());

        // Custom parameters are pushed after the fixed keys, so one with the same key as a fixed
        // key overwrites it.
        for (Map.Entry<String, String> entry : customParameters.entrySet())
        {
            tagManager.getDataLayer().push(entry.getKey(), entry.getValue());
        }

        // The event name is the literal "eventInfo", and the title travels as the screenName value
        // in the event's map.
        tagManager.getDataLayer().pushEvent("eventInfo",
                                            DataLayer.mapOf(Key.SCREEN_NAME.toString(),
                                                title));

        /**
         * clear the pushed event variables and custom parameters
         */
        tagManager.getDataLayer().push("eventCategory", null);
        tagManager.getDataLayer().push("eventAction", null);
        tagManager.getDataLayer().push("eventLabel", null);

        // Fixed page keys pushed above are not reset here; only the custom parameter keys of this
        // event are nulled, so the next event does not inherit them.
        for (String cp : customParameters.keySet())
        {
            tagManager.getDataLayer().push(cp, null);
        }
    }

    /**
     * Pushes the content view data to GTM; custom parameters override the default values.
     */
    private void sendContentView(final Context aContext, ContentView aView, String aShogunIdMD5)
    {
        // Title comes from the inherited constructTitle and is the default screen name for the
        // pushed event.
        final String title = constructTitle(aView, domain);
        log(LOG_TAG, "openScreen: " + title);
        final boolean isPortrait =
                aContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Stays empty if building, formatting or parsing the URL throws. On success only the URI
        // path is kept, lowercased with whitespace removed, e.g. a path "/Sports/Jää Kiekko"
        // becomes "/sports/jaakiekko".
        String pageUrl = "";

        try
        {
            pageUrl = (Uri.parse(formatForAnalytics(constructUrl(aView, domain)))).getPath();
        }
        catch (Exception aException)
        {
            Log.e(LOG_TAG, "Cannot parse path", aException);
        }

        log(LOG_TAG, String.format("openScreen[%s]port[%s]pageUrl[%s]id[%s]",
                                   title,
                                   isPortrait,
                                   pageUrl,
                                   aView.getId()));

        Map<String, String> params = aView.getCustomParameters(BackendType.GTM, isStrictMode());

        // Each fixed key takes the custom parameter of the same name when it is non-empty,
        // otherwise the computed default.
        setDataToLayer(Key.PAGE_INFO_DOMAIN,
                params.get(Key.PAGE_INFO_DOMAIN.toString()), domain);

        setDataToLayer(Key.PAGE_INFO_ORIENTATION,
                params.get(Key.PAGE_INFO_ORIENTATION.toString()),
                isPortrait ? "portrait" : "landscape");

        setDataToLayer(Key.PAGE_INFO_USERAGENT,
                params.get(Key.PAGE_INFO_USERAGENT.toString()),
                userAgent);

        setDataToLayer(Key.PAGE_INFO_PAGEURL,
                params.get(Key.PAGE_INFO_PAGEURL.toString()),
                pageUrl);

        setDataToLayer(Key.PAGE_INFO_PAGE_ID,
                params.get(Key.PAGE_INFO_PAGE_ID.toString()),
                aView.getId());

        setDataToLayer(Key.USER_PROFILE_ACCOUNT_ID,
                params.get(Key.USER_PROFILE_ACCOUNT_ID.toString()),
                aShogunIdMD5);

        setDataToLayer(Key.USER_PROFILE_MOB_ID,
                params.get(Key.USER_PROFILE_MOB_ID.toString()),
                deviceID);

        // Every parameter is then pushed under its own key, including the event and screenName
        // parameters. Nothing is cleared afterwards, unlike in sendEvent, so these values remain
        // in the data layer for later pushes.
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            tagManager.getDataLayer().push(entry.getKey(), entry.getValue());
        }

        // Event choice, e.g. {"event":"gallery"} pushes "gallery" with the constructed title;
        // adding {"screenName":"Home"} pushes "gallery" with "Home"; without an event parameter it
        // pushes openScreen with the title even if screenName is given.
        if (params.containsKey(CUSTOM_PARAMETER_EVENT))
        {
            if (params.containsKey(Key.SCREEN_NAME.toString()))
            {
                tagManager.getDataLayer().pushEvent(params.get(CUSTOM_PARAMETER_EVENT),
                                    DataLayer.mapOf(Key.SCREEN_NAME.toString(),
                                                    params.get(Key.SCREEN_NAME.toString())));
            }
            else
            {
                tagManager.getDataLayer().pushEvent(params.get(CUSTOM_PARAMETER_EVENT),
                                    DataLayer.mapOf(Key.SCREEN_NAME.toString(),
                                                                                        title));
            }
        }
        else
        {
            tagManager.getDataLayer().pushEvent(EventType.EVENT_OPEN_SCREEN.toString(),
                                                DataLayer.mapOf(Key.SCREEN_NAME.toString(),
                                                                title));
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a custom value of either falls back to the
     * default, e.g. (DOMAIN, "", "site") pushes "site".
     */
    private void setDataToLayer(Key key, String customParameterValue, String defaultValue)
    {
        tagManager.getDataLayer().push(key.toString(), TextUtils.isEmpty(customParameterValue) ?
                                                           defaultValue : customParameterValue);
    }

    /**
     * Formats string to be suitable for analytics semantics for example
     * "ä" becomes "a".
     * Spaces are removed.
     */
    private String formatForAnalytics(String original)
    {
        // Lowercasing runs first, so capital Ä, Ö and Å are folded too; "\\s" removes every
        // whitespace character, e.g. "Koti Sivu Ä" becomes "kotisivua". A null argument throws,
        // which sendContentView catches.
        return original.toLowerCase()
                       .replaceAll("ä", "a")
                       .replaceAll("ö", "o")
                       .replaceAll("å", "a")
                       .replaceAll("\\s", "");
    } // formatForAnalytics(String)

    /**
     * Constructs a UserAgent with device information, to
     * include with analytics backends.
     *
     * @return UserAgent string for Analytics
     */
    private String constructAnalyticsUserAgent(Context context)
    {
        // Starts empty so any failure, such as an application label that is not a string resource
        // and makes getString throw, returns "" instead of null.
        String agent = "";

        try
        {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            String appName = context.getString(stringId);

            agent = AppUtils.getAnalyticsUserAgent(context, appName);
        }
        catch (Exception aException)
        {
            Log.e(LOG_TAG, "Cannot create userAgent.", aException);
        }
        return agent;
    } // constructAnalyticsUserAgent(Context)

    /**
     * Initializes the tag manager
     *
     * @param aContext context
     */
    private synchronized void initTagManager(Context aContext)
    {
        // The synchronized check keeps concurrent sends from creating the tag manager twice.
        // Exceptions are only logged: if one occurs after the tag manager is assigned, it stays
        // non-null and the container load is not retried.
        if (tagManager == null)
        {
            try
            {
                initializeTagManager(aContext);
            }
            catch (Exception aException)
            {
                SKLogger.log(SKLogger.LogType.ERROR, aException.getLocalizedMessage(), aException);
            }
        }
    }

    /**
     * initTagManager - Initializes Google Tag Manager and loads the container.
     */
    private void initializeTagManager(Context aContext)
    {
        PendingResult<ContainerHolder> pending;
        log(LOG_TAG, "initTagManager");
        tagManager = TagManager.getInstance(aContext);

        // Enable verbose logging when developing.
        tagManager.setVerboseLoggingEnabled(debug);
        log(LOG_TAG, "tagManager.setVerboseLoggingEnabled( " + debug);

        // Loads the container with this id, falling back to the raw resource DEFAULT_RESOURCE when
        // no other version is available.
        pending = tagManager.loadContainerPreferNonDefault(containerId, DEFAULT_RESOURCE);

        // Wait up to two seconds for the container to load
        pending.setResultCallback(new ResultCallback<ContainerHolder>()
        {
            @Override
            public void onResult(@NonNull ContainerHolder containerHolder)
            {
                // The callback runs once the load finishes or the timeout elapses. The holder is
                // stored before the status check, so even a failed holder replaces the previous
                // one in the shared static field.
                try
                {
                    ContainerHolderSingleton.setContainerHolder(containerHolder);
                    Container container = containerHolder.getContainer();

                    // On failure it returns before the availability listener is attached and
                    // before the refresh is requested.
                    if (!containerHolder.getStatus().isSuccess())
                    {
                        Log.e(LOG_TAG, "failure loading GTM container");
                        return;
                    }

                    // Stored again on success, then the refresh below reads it back from the
                    // static holder.
                    ContainerHolderSingleton.setContainerHolder(containerHolder);

                    ContainerLoadedCallback.registerCallbacksForContainer(container);
                    containerHolder.setContainerAvailableListener(new ContainerLoadedCallback());
                    log(LOG_TAG, "GTM loaded");

                    // Pulling newest version of container from gtm backend server
                    ContainerHolderSingleton.getContainerHolder().refresh();
                }
                catch (Exception aException)
                {
                    SKLogger.log(SKLogger.LogType.ERROR, aException.getLocalizedMessage(), aException);
                }
            }
        }, 2, TimeUnit.SECONDS);
    } // initializeTagManager

    /**
     * Holds the most recently loaded container holder
     */
    private static class ContainerHolderSingleton
    {
        /**
         * Static, so all GTM instances share one slot and the most recent callback's holder wins.
         */
        private static ContainerHolder containerHolder;

        static ContainerHolder getContainerHolder()
        {
            return containerHolder;
        }

        static void setContainerHolder(ContainerHolder c)
        {
            containerHolder = c;
        }
    }

    private static class ContainerLoadedCallback implements ContainerHolder.ContainerAvailableListener
    {
        public static void registerCallbacksForContainer(Container container)
        {
        }

        @Override
        public void onContainerAvailable(ContainerHolder containerHolder, String s)
        {
        }
    }

    /**
     * Data layer keys; toString returns the dotted path that is actually pushed, not the constant
     * name.
     */
    public enum Key
    {
        PAGE_INFO_DOMAIN("page.pageInfo.domain"),
        PAGE_INFO_ORIENTATION("page.pageInfo.orientation"),
        PAGE_INFO_USERAGENT("page.pageInfo.userAgent"),
        PAGE_INFO_PAGEURL("page.pageInfo.pageURL"),
        PAGE_INFO_PAGE_ID("page.pageInfo.pageID"),
        USER_PROFILE_ACCOUNT_ID("user.profile.profileInfo.accountID"),
        USER_PROFILE_MOB_ID("user.profile.profileInfo.mobID"),
        PUBLISHED_DATE("page.pageInfo.publishedDate"),
        PAGE_NAME("page.pageInfo.pageName"),
        AUTHOR("page.pageInfo.author"),
        THEME_TAGS("page.pageInfo.themeTags"),
        SOURCE("page.pageInfo.source"),
        CATEGORY_ID("page.category.categoryId"),
        FULL_CATEGORY("page.category.fullCategory"),
        PAGE_TYPE("page.category.pageType"),
        /**
         * Used only as the key inside each pushed event's map, never as a standalone push.
         */
        SCREEN_NAME("screenName");

        private final String text;

        Key(String text)
        {
            this.text = text;
        }

        @Override
        public String toString()
        {
            return text;
        }
    }

    /**
     * Event names pushed to the data layer; toString supplies the name, and openScreen is the
     * default in sendContentView.
     */
    public enum EventType
    {
        EVENT_OPEN_SCREEN("openScreen"),
        EVENT_EVENT_INFO("eventInfo");

        private final String text;

        EventType(String aText)
        {
            text = aText;
        }

        @Override
        public String toString()
        {
            return text;
        }
    }
}
