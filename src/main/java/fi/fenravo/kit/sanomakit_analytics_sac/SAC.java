/*
 * Turns analytics events into JSON requests and posts them to one fixed endpoint, acting as one
 * analytics backend. Either the Builder or initializeFromConfigFile must run initializeSelf first:
 * it fills the app, device and session fields and creates the cache helper that all later calls
 * use. sendData renews the session when it has been idle, filters out events, and builds one event
 * object through createEvent and the per-type map builders. createRequest then wraps that object
 * in sac, app, device, user and ids blocks and hands it to sendEvent. sendEvent either posts at
 * once and queues failures, or only queues; dispatch drains the queue, giving each entry a fresh
 * timestamp before resending it.
 */
package fi.fenravo.kit.sanomakit_analytics_sac;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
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
import fi.fenravo.kit.sanomakit_analytics_sac.events.RecommendationBaseEvent;
import fi.fenravo.kit.sanomakit_base.InitializationException;
import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.FenravoKit;
import fi.fenravo.kit.sanomakit_base.ratas.RatasConnector;
import fi.fenravo.kit.sanomakit_base.util.AppUtils;
import fi.fenravo.kit.sanomakit_base.util.LocationCollector;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps a single session id, which rolls over after 30 idle minutes, and one
 * persistent queue of requests that were not sent.
 */
public class SAC extends BackendBase implements Backend {
    private static final String LOG_TAG = "KIT.SAC";
    /**
     * Login type written by createUser and createIds whenever a shogun MD5 id is set, whatever
     * mLoginType says.
     */
    private static final String PARAM_LOGIN_TYPE_SHOGUN = "shogun";
    /**
     * Type value shared by article appear and disappear events, other-content views and section
     * views that are not the front page.
     */
    private static final String PARAM_TYPE_CONTENT = "content";

    /**
     * Picks which ContentView events sendData keeps. APPEAR drops Disappear events, DISAPPEAR
     * drops Appear events, and BOTH keeps both. Click, Save and other types are never dropped,
     * because only the opposite view type is compared.
     */
    public enum ViewEventType {
        APPEAR,
        DISAPPEAR,
        BOTH
    }

    private static final String SAC_VERSION = "0.9";

    /**
     * Both direct sends and queued resends post to this one URL.
     */
    private static final String BASE_URL = "https://sat.analytics.example/json/sat20.json";

    /**
     * Collects settings and passes them to the private constructor. The view type defaults to
     * APPEAR and strict mode to false. The context must be usable, because initialization reads
     * resources and the content resolver from it.
     */
    public static class Builder {
        private Context context;
        private String site;
        private String siteId;
        private ViewEventType supportedViewEventType = ViewEventType.APPEAR;
        private boolean strictMode;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSite(String site) {
            this.site = site;
            return this;
        }

        public Builder setSiteId(String siteId) {
            this.siteId = siteId;
            return this;
        }

        public Builder setSupportedViewEventType(ViewEventType supportedViewEventType) {
            this.supportedViewEventType = supportedViewEventType;
            return this;
        }

        public Builder setStrictMode(boolean strictMode) {
            this.strictMode = strictMode;
            return this;
        }

        /**
         * Runs the whole initialization at once, including creating the cache helper.
         */
        public SAC build() {
            return new SAC(context, site, siteId, supportedViewEventType, strictMode);
        }
    }

    /**
     * Stores request objects that were not answered with 200. It is created in initializeSelf, so
     * it is null until one of the two initialization paths has run.
     */
    private SACCacheHelper cacheHelper;
    /**
     * Stops queue drains from overlapping. It works together with lastSent and a two-minute limit
     * in sendEventsFromQueue.
     */
    private boolean currentlySending = false;

    private Context context;
    private String sessionId;
    /**
     * Time in milliseconds of the last sendData call, compared against the 30-minute session
     * timeout.
     */
    private long lastUseTime;
    /**
     * Start time of the most recent queue drain.
     */
    private long lastSent = 0;

    private String site;
    private String siteId;
    private String appVersion;
    private String deviceType;
    private String osVersion;
    private String osManufacturer;
    private String deviceId;
    private String deviceScreen;

    private ViewEventType supportedViewEventType = ViewEventType.APPEAR;
    private String userDevType;
    /**
     * Makes the fallback read of the advertising id happen at most once for each instance.
     */
    private boolean triedToReadAdvertisingId = false;

    /**
     * Leaves every field unset. initializeFromConfigFile must run before sendData or dispatch,
     * because cacheHelper is still null.
     */
    public SAC() {
        super(BackendType.SAC.getDefaultPropertyName());
    }

    private SAC(Context context, String site, String siteId, ViewEventType supportedViewEventType,
                boolean strictMode) {
        super(BackendType.SAC.getDefaultPropertyName());
        initializeSelf(context, site, siteId, supportedViewEventType, strictMode);
    }

    /**
     * Shared by the builder and the config-file path. The device, app and screen values are read
     * once here and then reused in every request this instance sends.
     */
    private void initializeSelf(Context context, String site, String siteId,
                                ViewEventType supportedViewEventType, boolean strictMode) {
        this.context = context;
        this.site = site;
        this.siteId = siteId;
        this.supportedViewEventType = supportedViewEventType;

        appVersion = AppUtils.getApplicationVersion(context);
        deviceType = "mobile";
        osVersion = Build.VERSION.RELEASE;
        osManufacturer = Build.MANUFACTURER;
        // The ANDROID_ID value is included in the device and ids blocks only when mDeviceIdAllowed
        // is set.
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // For example, a 1080 by 1920 display gives "1080x1920".
        deviceScreen = "" + width + "x" + height;
        userDevType = "android_device";

        // Generate default session
        sessionId = UUID.randomUUID().toString();
        // Starting the idle timer here keeps the first session if the first sendData comes within
        // 30 minutes.
        lastUseTime = System.currentTimeMillis();

        cacheHelper = new SACCacheHelper(context);

        log(LOG_TAG, "SAC initialized successfully with:");
        log(LOG_TAG, "\tSite: " + site);
        log(LOG_TAG, "\tSite ID: " + siteId);
        log(LOG_TAG, "\tStrict mode: " + strictMode);
        // Strict mode is read back later through isStrictMode, when custom parameters are
        // collected.
        setStrictMode(strictMode);
    }

    @Override
    public BackendType getBackendType() {
        return BackendType.SAC;
    }

    @Override
    public Backend initializeFromConfigFile(Context context) throws BackEndInitializationException {
        Properties props = getProperties(context);
        if (props == null) {
            throw new BackEndInitializationException(propertiesFileName + " could not be found.");
        }

        String site = props.getProperty("site");
        String siteId = props.getProperty("siteId");
        String sAllowedEventType = props.getProperty("allowed_content_event_type");
        ViewEventType supportedViewEventType = ViewEventType.APPEAR;
        if (!TextUtils.isEmpty(sAllowedEventType)) {
            supportedViewEventType = ViewEventType.valueOf(sAllowedEventType);
        }

        initializeSelf(context, site, siteId, supportedViewEventType, false);
        return this;
    }

    @Override
    public void sendData(Event event) throws JSONException {
        // 30 minutes in milliseconds, which is 1,800,000.
        long sessionTimeout = 30 * 60 * 1000;

        long currentTime = System.currentTimeMillis();
        // If the last use was at time t, a call at t + 1,800,001 ms starts a new session id, while
        // a call at exactly t + 1,800,000 keeps the old one.
        if (currentTime > lastUseTime + sessionTimeout) {
            // New session is required
            sessionId = UUID.randomUUID().toString();
        }
        lastUseTime = System.currentTimeMillis();

        if (!shouldSendEventToBackend(event)) {
            return;
        }

        // With APPEAR, a ContentView whose type is Disappear is dropped here. With DISAPPEAR,
        // Appear is dropped.
        if (event instanceof ContentView && supportedViewEventType != ViewEventType.BOTH) {
            ContentView.ViewEventType ignoredType = (supportedViewEventType == ViewEventType.APPEAR) ? ContentView.ViewEventType.Disappear : ContentView.ViewEventType.Appear;
            if (((ContentView) event).getEventType() == ignoredType) {
                // Not our type, skipping this one
                return;
            }
        }

        JSONObject eventObject = createEvent(event);
        // Null comes back when no map builder handles the event type, or for an ad Appear event.
        if (eventObject == null) {
            log(LOG_TAG, "event object is null, not sending: " + event);
            return;
        }
        JSONArray events = new JSONArray();
        events.put(eventObject);

        JSONObject jsonRequest = createRequest(events);
        Request.Builder post = new Request.Builder()
                .url(BASE_URL);

        // The User-Agent header is added only when a connector exists and returns a non-empty
        // value. Otherwise this code adds no header.
        String userAgent = null;
        RatasConnector ratas = Engine.getInstance().getRatasConnector();

        if (ratas != null) {
            userAgent = ratas.getAnalyticsUserAgent();
        }

        if (!TextUtils.isEmpty(userAgent)) {
            post.addHeader("User-Agent", userAgent);
        }

        sendEvent(post, jsonRequest);
    }

    /**
     * The user block is added only when a login id or a shogun MD5 exists. sent_ts is taken when
     * the request is built, and sendEvent removes it again before queuing.
     */
    private JSONObject createRequest(JSONArray events) throws JSONException {
        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put("sac", createSac());
        jsonRequest.put("app", createApp());
        jsonRequest.put("device", createDevice());
        if (!TextUtils.isEmpty(mLoginId) || !TextUtils.isEmpty(mShogunIdMD5)) {
            jsonRequest.put("user", createUser());
        }
        jsonRequest.put("ids", createIds());
        jsonRequest.put("events", events);
        jsonRequest.put("sent_ts", createTs());
        return jsonRequest;
    }

    /**
     * An interval of 0 means direct mode. Any status other than 200 puts the request in the queue.
     * sent_ts is removed first so a stored entry holds no old send time; sendEventsFromQueue
     * writes a fresh one on every attempt. With a non-zero interval nothing is posted here, and
     * the request waits for dispatch.
     */
    private void sendEvent(Request.Builder post, final JSONObject jsonRequest) {
        int dispatchIntervalInSeconds = Engine.getDispatchIntervalInSeconds();
        if (dispatchIntervalInSeconds == 0) {
            // Send directly and add to queue and send queue if the direct sending fails
            if (execute(post, jsonRequest) != 200) {
                jsonRequest.remove("sent_ts");
                cacheHelper.addMessage(jsonRequest);
            }
            // Runs after every direct send, whether it succeeded or not, so requests queued
            // earlier get another attempt.
            dispatch();   // Send other queued events
        } else {
            // Add to queue and send when timer fires
            cacheHelper.addMessage(jsonRequest);
        }
    }

    /**
     * Hashes the UTF-8 bytes with MD5 and returns 32 lowercase hex characters. A null input
     * returns null unchanged.
     */
    private String encryptString(String s) {
        // Falls back to the original string if hashing fails
        String encrypted = s;
        if (s != null) {
            try {
                log(LOG_TAG, "Original string: " + s);
                byte[] bytesOfMessage = s.getBytes("UTF-8");
                log(LOG_TAG, "Bytes: " + Arrays.toString(bytesOfMessage));

                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] bytes = md.digest(bytesOfMessage);

                StringBuilder builder = new StringBuilder();

                for (byte b : bytes) {
                    // Ensure leading zeros are present
                    builder.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1,3));
                }

                log(LOG_TAG, "Hash: " + Arrays.toString(bytes));
                log(LOG_TAG, "Final hash: " + builder.toString());

                encrypted = builder.toString();
            } catch (Exception e) {
                log(LOG_TAG, "Hashing failed for string " + s + ", " + e.getMessage());
            }
        }
        return encrypted;
    }

    /**
     * A drain that started more than 120,000 ms (2 minutes) ago no longer blocks a new one, even
     * if its flag is still set. A null result from getMessages counts as an empty queue. Each
     * entry is deleted by its id only after a 200 response; other entries stay for the next
     * dispatch.
     */
    private void sendEventsFromQueue() {
        long timeout = 2 * 60 * 1000;
        if (currentlySending && System.currentTimeMillis() <= lastSent + timeout) {
            return;
        }

        currentlySending = true;
        lastSent = System.currentTimeMillis();

        List<Pair<Integer, JSONObject>> queue = cacheHelper.getMessages();
        if (queue == null) {
            log(LOG_TAG, "Queue is empty");
            currentlySending = false;
            return;
        }
        for (Pair<Integer, JSONObject> jsonPair : queue) {
            Request.Builder post = new Request.Builder()
                    .url(BASE_URL);

            try {
                // Replaces any earlier sent_ts, so each attempt carries its own send time. If the
                // timestamp fails, the error is logged and the entry is still posted.
                jsonPair.second.put("sent_ts", createTs());
            } catch (JSONException e) {
                SKLogger.log(SKLogger.LogType.ERROR, "Failed to create timestamp.", e);
            }
            if (execute(post, jsonPair.second) == 200) {
                cacheHelper.deleteMessage(jsonPair.first);
            }
        }
        currentlySending = false;
    }

    /**
     * Fixed library block, the same in every request.
     */
    private JSONObject createSac() throws JSONException {
        JSONObject sac = new JSONObject();
        sac.put("lib_ver", SAC_VERSION);
        sac.put("topic", "sat20-fenravo");
        return sac;
    }

    private JSONObject createApp() throws JSONException {
        JSONObject app = new JSONObject();
        app.put("sit", site);
        app.put("id", siteId);
        app.put("ver", appVersion);
        return app;
    }

    /**
     * The OS values come from the Build fields captured at initialization, except the model, which
     * is read on each call. lang is the current default locale, such as "fi_FI", so a locale
     * change shows up in later requests.
     */
    private JSONObject createDevice() throws JSONException {
        JSONObject device = new JSONObject();
        JSONObject os = new JSONObject();
        os.put("name", "Android");
        os.put("ver", osVersion);
        os.put("family", "linux");
        os.put("device", Build.MODEL);
        os.put("manufacturer", osManufacturer);

        device.put("type", deviceType);
        device.put("os", os);
        if (mDeviceIdAllowed) {
            device.put("uniqID", deviceId);
        }
        device.put("screen", deviceScreen);
        device.put("lang", Locale.getDefault().toString());
        return device;
    }

    /**
     * Plain login ids are hashed, and the type follows mLoginType. A shogun MD5 then overrides
     * both the id and the type. The login object is attached only when mLoginId is non-empty, so a
     * shogun MD5 on its own produces a user block that holds only dev.
     */
    private JSONObject createUser() throws JSONException {
        String loginId = null;
        String loginType = null;
        if (!TextUtils.isEmpty(mLoginId)) {
            loginId = encryptString(mLoginId);
            log(LOG_TAG, "Crypted login id =" + loginId);
        } else {
            log(LOG_TAG, "login id doesn't exist");
        }
        // This switch covers only shogun and other. Any other login type leaves loginType null.
        switch (mLoginType) {
            case LOGIN_TYPE_SHOGUN:
                loginType = PARAM_LOGIN_TYPE_SHOGUN;
                break;

            case LOGIN_TYPE_OTHER:
                loginType = "other";
        }

        if (mShogunIdMD5 != null) {
            loginId = mShogunIdMD5;
            loginType = PARAM_LOGIN_TYPE_SHOGUN;
        }

        JSONObject user = new JSONObject();
        JSONObject login = new JSONObject();
        login.put("type", loginType);
        login.put("id", loginId);
        if (!TextUtils.isEmpty(mLoginId)) {  // only put login data if actual login exists.
            user.put("login", login);
        }

        JSONObject dev = new JSONObject();
        dev.put("type", userDevType);
        if (mDeviceIdAllowed) {
            dev.put("id", deviceId);
        }
        user.put("dev", dev);

        return user;
    }

    /**
     * Returns an empty array unless mDeviceIdAllowed is set. Otherwise the order is the login
     * entry (if there is an id), then AndroidID, then the advertising id (if one is known).
     */
    private JSONArray createIds() throws JSONException {
        JSONArray ids = new JSONArray();

        // Gigya ids are sent as they are; other login ids are MD5-hashed.
        String loginId = getEncryptedLoginId();
        String loginType = getLoginType();  // returns null for other login types

        if (mShogunIdMD5 != null) {
            loginId = mShogunIdMD5;
            loginType = PARAM_LOGIN_TYPE_SHOGUN;
        }

        if (mDeviceIdAllowed) {
            // The login type can still be null here for login types that getLoginType does not
            // map.
            if (loginId != null) {
                JSONObject login = new JSONObject();
                login.put("type", loginType);
                login.put("id", loginId);
                ids.put(login);
            }

            JSONObject deviceId = new JSONObject();
            deviceId.put("id", this.deviceId);
            deviceId.put("type", "AndroidID");
            ids.put(deviceId);

            JSONObject advertisingIdObject = getAdvertisingId();
            if (advertisingIdObject != null) {
                ids.put(advertisingIdObject);
            }
        }

        return ids;
    }

    /**
     * Returns null when there is no login id. Otherwise it returns the id unhashed for gigya
     * logins and the MD5 hex for every other login type.
     */
    @Nullable
    private String getEncryptedLoginId() {
        String loginId = null;
        if (!TextUtils.isEmpty(mLoginId)) {
            if (mLoginType != Engine.LoginType.LOGIN_TYPE_GIGYA) {
                loginId = encryptString(mLoginId);
            } else {
                loginId = mLoginId;
            }
            log(LOG_TAG, "Crypted login id =" + loginId);
        } else {
            log(LOG_TAG, "login id doesn't exist");
        }
        return loginId;
    }

    /**
     * Maps shogun, other and gigya to their wire names. Any other value gives null.
     */
    private String getLoginType() {
        String loginType = null;
        if (mLoginType == Engine.LoginType.LOGIN_TYPE_SHOGUN) {
            loginType = PARAM_LOGIN_TYPE_SHOGUN;
        } else if (mLoginType == Engine.LoginType.LOGIN_TYPE_OTHER) {
            loginType = "other";
        } else if (mLoginType == Engine.LoginType.LOGIN_TYPE_GIGYA) {
            loginType = "gigya";
        }
        return loginType;
    }

    /**
     * Prefers the id the kit already holds. If that is null, it reads the id directly through
     * AppUtils once per instance; later calls use only the kit value. An InitializationException
     * is logged and null is returned, so the ids block simply leaves this entry out.
     */
    private JSONObject getAdvertisingId() throws JSONException {
        try {
            String advertisingId = FenravoKit.getInstance().getAdvertisingId();

            if (advertisingId == null && !triedToReadAdvertisingId) {
                triedToReadAdvertisingId = true;
                advertisingId = AppUtils.getAdvertisingId(FenravoKit.getInstance().getContext());
            }

            if (advertisingId != null) {
                JSONObject androidAdvertisingId = new JSONObject();
                androidAdvertisingId.put("id", advertisingId);
                androidAdvertisingId.put("type", "AndroidAdvertisingID");
                return androidAdvertisingId;
            }
        } catch (InitializationException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to get AdvertisingId for SAC.", e);
        }
        return null;
    }

    /**
     * A new formatter is made on every call and uses the device's default time zone, with a
     * numeric offset such as +0200 at the end. Locale.US keeps the digits ASCII.
     */
    private String createTs() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }

    /**
     * Common fields are written first, then every key from the per-type map, then custom. When the
     * map is null the whole event is dropped, even though the location was already read.
     */
    private JSONObject createEvent(Event e) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("ts", createTs());

        JSONObject location = createLocation();
        if (location != null) {
            event.put("location", location);
        }

        event.put("cha", "app");
        event.put("session_id", sessionId);

        HashMap<String, Object> eventMap = createEventMap(e);
        log(LOG_TAG, "Created event map");
        if (eventMap == null) {
            return null;
        }

        Set<String> keys = eventMap.keySet();
        for (String key : keys) {
            log(LOG_TAG, key + ":" + eventMap.get(key));
            event.put(key, eventMap.get(key));
        }

        event.put("custom", createCustomParameterMap(e));

        return event;
    }

    /**
     * Recommendation events supply their own custom array, which is used as it is. Every other
     * event gets its key/value map turned into objects shaped like {"key":k,"value":v}. A null or
     * empty map gives an empty array, and a pair that fails is logged and skipped.
     */
    private JSONArray createCustomParameterMap(Event e) {
        JSONArray customParams;
        if (e instanceof RecommendationBaseEvent) {
            customParams = ((RecommendationBaseEvent) e).getCustomContent();
        } else {
            customParams = new JSONArray();

            Map<String, String> customParameters = e.getCustomParameters(BackendType.SAC, isStrictMode());
            if (customParameters != null && !customParameters.isEmpty()) {
                for (String key : customParameters.keySet()) {
                    JSONObject param = new JSONObject();
                    try {
                        param.put("key", key);
                        param.put("value", customParameters.get(key));
                        customParams.put(param);
                    } catch (JSONException e1) {
                        SKLogger.log(SKLogger.LogType.ERROR, "Failed to create custom parameter map.", e1);
                    }
                }
            }
        }
        return customParams;
    }

    /**
     * Returns null unless the user has opted in and a last location exists. A collector that
     * cannot be initialized also gives null instead of an error.
     */
    private JSONObject createLocation() throws JSONException {
        try {
            if (!LocationCollector.instance().isOptedIn()) {
                // Not allowed to collect location
                return null;
            }
            Location lastLocation = LocationCollector.instance().getLocation();

            if (lastLocation != null) {
                JSONObject location = new JSONObject();
                location.put("lat", lastLocation.getLatitude());
                location.put("lng", lastLocation.getLongitude());
                location.put("acc", lastLocation.getAccuracy());
                return location;
            }
        } catch (LocationCollector.LocationCollectorInitializationException ignored) {
            return null;
        }
        return null;
    }

    /**
     * Dispatches on the runtime type, checking ContentView subtypes first. A ContentView subtype
     * not listed here, or any unlisted event class, gives null, and sendData then drops the event.
     */
    private HashMap<String, Object> createEventMap(Event e) {
        HashMap<String, Object> eventMap = null;
        if (e instanceof ContentView) {
            ContentView view = (ContentView) e;
            if (view instanceof ArticleView) {
                ArticleView articleView = (ArticleView) e;
                eventMap = createArticleEventMap(articleView);
            } else if (view instanceof AdView) {
                eventMap = createAdEventMap((AdView) e);
            } else if (view instanceof SectionView) {
                SectionView sectionView = (SectionView) e;
                eventMap = createSectionEventMap(sectionView);
            } else if (view instanceof OtherContentView) {
                OtherContentView otherContentView = (OtherContentView) e;
                eventMap = createOtherContentEventMap(otherContentView);
            }
        } else if (e instanceof SocialEvent) {
            eventMap = createSocialEventMap((SocialEvent) e);
        } else if (e instanceof SearchView) {
            eventMap = createSearchEventMap((SearchView) e);
        } else if (e instanceof WebView) {
            eventMap = createWebEventMap((WebView) e);
        } else if (e instanceof AppEvent) {
            eventMap = createAppEventMap((AppEvent) e);
        } else if (e instanceof CustomEvent) {
            eventMap = createCustomEventMap((CustomEvent) e);
        } else if (e instanceof SettingChangedEvent) {
            eventMap = createSettingChangedEventMap((SettingChangedEvent) e);
        } else if (e instanceof RecommendationBaseEvent) {
            eventMap = createRecommendationEventMap((RecommendationBaseEvent) e);
        }

        return eventMap;
    }

    /**
     * Always typed as content, whatever the view type is.
     */
    private HashMap<String, Object> createOtherContentEventMap(OtherContentView e) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", PARAM_TYPE_CONTENT);
        JSONArray cats = new JSONArray();
        cats.put(concatSectionHierarchy(e.getSectionHierarchy()));
        map.put("cat", cats);
        map.put("time", e.getVisibilityTime());
        return map;
    }

    /**
     * The setting name becomes the event type and the new value becomes the target.
     */
    private HashMap<String, Object> createSettingChangedEventMap(SettingChangedEvent e) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", e.getName());
        map.put("target", e.getNewValue());
        return map;
    }

    private HashMap<String, Object> createArticleEventMap(ArticleView e) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", getContentEventTypeAsString(e.getEventType()));
        map.put("time", e.getVisibilityTime());
        JSONArray cats = new JSONArray();
        cats.put(concatSectionHierarchy(e.getSectionHierarchy()));
        map.put("cat", cats);
        map.put("cid", e.getId());
        return map;
    }

    /**
     * Appear and Disappear both map to content. A type with no case here gives null; org.json put
     * with a null value removes the key, so the event then has no type.
     */
    private String getContentEventTypeAsString(ContentView.ViewEventType eventType) {
        String s;
        switch (eventType) {
            case Appear:
            case Disappear:
                s = PARAM_TYPE_CONTENT;
                break;
            case Click:
                s = "click";
                break;
            case Save:
                s = "save";
                break;
            case Fav:
                s = "fav";
                break;
            case ScrollDepth:
                s = "scrolldepth";
                break;
            default:
                s = null;
        }
        return s;
    }

    /**
     * A front page is sent as "fro" with no categories. Any other section is sent with its path
     * prefixed, so {"news","local"} becomes "section/news/local".
     */
    private HashMap<String, Object> createSectionEventMap(SectionView e) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", e.isFrontPage() ? "fro" : PARAM_TYPE_CONTENT);
        map.put("time", e.getVisibilityTime());
        if (!e.isFrontPage()) {
            JSONArray cats = new JSONArray();
            cats.put("section/" + concatSectionHierarchy(e.getSectionHierarchy()));
            map.put("cat", cats);
        }
        return map;
    }

    private HashMap<String, Object> createSocialEventMap(SocialEvent e) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "social");
        map.put("action", e.getSocialActionString());
        map.put("network", e.getSocialNetworkString());
        JSONArray cats = new JSONArray();
        cats.put(concatSectionHierarchy(e.getSectionHierarchy()));
        map.put("cat", cats);
        map.put("cid", e.getId());
        return map;
    }

    /**
     * cat is added only when a category is set.
     */
    private HashMap<String, Object> createSearchEventMap(SearchView e) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "search");
        map.put("terms", e.getTerms());
        if (e.getCategory() != null) {
            JSONArray cats = new JSONArray();
            cats.put(e.getCategory());
            map.put("cat", cats);
        }
        return map;
    }

    /**
     * A web view is reported as a click carrying its URL.
     */
    private HashMap<String, Object> createWebEventMap(WebView e) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "click");
        map.put("url", e.getUrl());
        return map;
    }

    /**
     * Appear returns null, so the event is never sent. Disappear becomes ad_view with its
     * visibility time, and Click becomes ad_click. ScrollDepth, Save and Fav keep the empty type
     * string.
     */
    private HashMap<String, Object> createAdEventMap(AdView e) {
        HashMap<String, Object> map = new HashMap<>();

        String typeString = "";

        switch (e.getEventType()) {
            case Appear:
                return null;    // Ad appear events are not sent
            case Disappear:
                typeString = "ad_view";
                map.put("time", e.getVisibilityTime());
                break;
            case Click:
                typeString = "ad_click";
                break;
            case ScrollDepth:
                break;
            case Save:
                break;
            case Fav:
                break;
        }

        map.put("type", typeString);
        JSONArray cats = new JSONArray();
        cats.put(concatSectionHierarchy(e.getSectionHierarchy()));
        map.put("cat", cats);

        if (e.getId() != null) {
            map.put("cid", e.getId());
        }

        AdView.AdInfo adInfo = e.getAd();
        JSONObject ad = new JSONObject();
        try {
            ad.put("camp", adInfo.campaignId);
            ad.put("crea", adInfo.creativeVersionId);
            // Width 300 and height 250 give "300x250".
            ad.put("size", String.format(Locale.US, "%dx%d", adInfo.width, adInfo.height));
            ad.put("ab", adInfo.testGroup);

            JSONArray items = new JSONArray();
            for (AdView.AdItem item : adInfo.items) {
                JSONObject json = new JSONObject();
                json.put("shop", item.shopId);
                JSONArray itemCats = new JSONArray();
                itemCats.put(item.category);
                json.put("cat", itemCats);
                json.put("sku", item.sku);
                json.put("clicked", item.clicked);
                items.put(json);
            }
            // items is left out completely when the ad has no items.
            if (items.length() > 0) {
                ad.put("items", items);
            }
        } catch (JSONException ex) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to create ad info.", ex);
        }
        map.put("ad", ad);
        return map;
    }

    private HashMap<String, Object> createAppEventMap(AppEvent e) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", e.getAppEventTypeString());
        return map;
    }

    private HashMap<String, Object> createRecommendationEventMap(RecommendationBaseEvent event) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", event.getType());
        return map;
    }

    private HashMap<String, Object> createCustomEventMap(CustomEvent e) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "custom_event");
        return map;
    }

    /**
     * Null or empty input gives "". {"news","local"} gives "news/local".
     */
    private String concatSectionHierarchy(String[] sectionHierarchy) {
        if (sectionHierarchy == null || sectionHierarchy.length < 1) {
            return "";
        }
        return TextUtils.join("/", sectionHierarchy);
    }

    @Override
    public void dispatch() {
        sendEventsFromQueue();
    }
}
