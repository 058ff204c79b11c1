package fi.fenravo.kit.sanomakit_analytics_base;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendBase;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_analytics_base.events.SettingChangedEvent;
import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.ratas.RatasConnector;
import fi.fenravo.kit.sanomakit_base.util.AppUtils;
import fi.fenravo.kit.sanomakit_base.util.LocationCollector;
import fi.fenravo.kit.sanomakit_base.util.PropertiesUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * FenravoKit Analytics - Core Engine component.
 * <p/>
 * The class is a singleton.
 */
public class Engine extends HandlerThread {

    /**
     * Debug flag. Default false
     */
    public static boolean DEBUG = false;

    private static final String LOG_TAG = "SKIT.Analytics.Engine";
    private static final String SENDING_SETTING_KEY = "setting.sending.enabled";
    private static final String LOCATION_SETTING_KEY = "setting.location.enabled";
    private static final String DEVICE_ID_SETTING_KEY = "setting.deviceId.enabled";
    private static final String RATAS_URL_SETTING_KEY = "setting.ratas.url";
    private static final String FENRAVO_KIT_PROPERTY_NAME = "FenravoKit.properties";

    public static boolean USE_RATAS = true;

    private static Engine coreEngine;

    /**
     * Shared by all callers and drained only by the engine thread; every access locks the list
     * itself.
     */
    private static final LinkedList<Event> eventQueue;

    static {
        eventQueue = new LinkedList<Event>();
    }

    private final EngineRunnable engineRunnable = new EngineRunnable();

    private static String sendingSettingKey = SENDING_SETTING_KEY;
    private static String locationSettingKey = LOCATION_SETTING_KEY;
    private static String deviceIdSettingKey = DEVICE_ID_SETTING_KEY;
    private static int dispatchIntervalInSeconds = 0;
    private static Timer dispatchTimer;

    private Map<BackendType, Backend> backendMap;
    private volatile boolean active = true;
    private volatile boolean optedInSending = true;
    private volatile boolean optedInLocation = true;
    private volatile boolean optedInDeviceId = true;

    public boolean isOptedInSending() {
        return optedInSending;
    }

    public boolean isOptedInLocation() {
        return optedInLocation;
    }

    public boolean isOptedInDeviceId() {
        return optedInDeviceId;
    }

    private Handler handler;

    /**
     * Returns the instance of the Engine
     *
     * @return instance of Engine.
     */
    public static Engine getInstance() {
        return coreEngine;
    }


    private String shogunIdMD5;

    private Context context;
    private String deviceId;

    private String loginId = "";
    private LoginType loginType = LoginType.LOGIN_TYPE_NONE;

    private String ratasUrl;
    private RatasConnector ratasConnector;
    private String currentAdKV;

    private List<EngineListener> listeners = new ArrayList<EngineListener>();

    public static interface EngineListener {
        public void onAdKVChanged(String adKV);
    }

    private Engine() {
        // The engine thread runs at the lowest thread priority.
        super(LOG_TAG, Process.THREAD_PRIORITY_LOWEST);
    }

    /**
     * Setup an Engine.
     *
     * <p> Initialize a thread and backend implementation, then start an engine.</p>
     *
     * @param ctx     - application context
     * @param backend - Backend implementations.
     * @throws Backend.BackEndInitializationException
     */
    public static void init(Context ctx, Backend... backend) throws Backend.BackEndInitializationException {
        // Only the types of the given instances are kept; new backends for those types are built
        // from the default configuration.
        init(ctx, getBackendTypeFromInstances(backend));
    }

    /**
     * Setup an Engine.
     *
     * <p> Initialize a thread and backend implementations, then start an engine.</p>
     *
     * @param ctx - application context
     * @throws Backend.BackEndInitializationException
     */
    public static void init(Context ctx) throws Backend.BackEndInitializationException {
        init(ctx, BackendType.values());
    }

    /**
     * Setup an Engine.
     *
     * <p> Initialize a thread and backend implementations, then start an engine.</p>
     *
     * @param ctx     - application context
     * @param backend - list of enum accept.
     * @throws Backend.BackEndInitializationException
     */
    public static void init(Context ctx, BackendType... backend) throws Backend.BackEndInitializationException {
        // Only the first call builds the engine; later calls are ignored, even with other backend
        // types.
        if (coreEngine == null) {
            coreEngine = new Engine();
            coreEngine.context = ctx;
            coreEngine.ratasConnector = new RatasConnector();
            initBackendMap(backend);
            initEngine(ctx);
        }
    }

    @Nullable
    private static BackendType[] getBackendTypeFromInstances(@Nullable final Backend[] backend) {
        List<BackendType> backendTypes = new ArrayList<BackendType>();
        BackendType[] returnBackends;
        if (backend == null) {
            returnBackends = new BackendType[0];
        } else {
            // Each instance must be a BackendBase, or the cast throws ClassCastException. A null
            // array gives an empty array, so no backend is set up.
            for (Backend b : backend) {
                backendTypes.add(((BackendBase) b).getBackendType());
            }
            BackendType[] listTypes = new BackendType[backendTypes.size()];
            returnBackends = backendTypes.toArray(listTypes);
        }
        return returnBackends;
    }

    private static void initBackendMap(@Nullable final BackendType[] backendTypes) {
        coreEngine.backendMap = new HashMap<BackendType, Backend>();
        if (backendTypes != null) {
            for (final BackendType type : backendTypes) {

                try {
                    // A backend that fails or comes back null is left out of the map, and the
                    // remaining types are still initialized.
                    final Backend backend = initBackendFromDefaultConfig(coreEngine.context, type);
                    if (backend != null) {
                        coreEngine.backendMap.put(type, backend);
                    }
                } catch (final Backend.BackEndInitializationException exception) {
                    SKLogger.log(SKLogger.LogType.ERROR, "Failed to initialize backend.", exception);
                }
            }
        }
    }

    /**
     * This function will try to initialize a backend using the default configuration.
     *
     * @param context          preferably the Application context or an Activity context (some backends
     *                         may use activities).
     * @param backendTypeToUse {@link BackendType} needed by the Engine.
     * @return A Backend instance or null.
     * @throws Backend.BackEndInitializationException if the backend cannot be initialized
     */
    @Nullable
    public static Backend initBackendFromDefaultConfig(@NonNull final Context context, @NonNull final BackendType backendTypeToUse) throws Backend.BackEndInitializationException {
        return getBackendFromPropertyFile(context, backendTypeToUse, null);
    }

    /**
     * This function will try to initialize a backend using information from a properties file
     * specified by <code>propertyFileName</code>.
     *
     * @param context          preferably the Application context or an Activity context (some backends
     *                         may use activities).
     * @param backendTypeToUse {@link BackendType} needed by the Engine.
     * @param propertyFileName name of the property file. May be null.
     * @return A Backend instance or null.
     * @throws Backend.BackEndInitializationException if the backend cannot be initialized
     */
    @Nullable
    public static Backend getBackendFromPropertyFile(@NonNull final Context context, @NonNull final BackendType backendTypeToUse, @Nullable final String propertyFileName) throws Backend.BackEndInitializationException {

        Backend returnValue = null;
        // ALL, and any type without a class name, gives null instead of a backend.
        if ((backendTypeToUse != BackendType.ALL) && !TextUtils.isEmpty(backendTypeToUse.getClassName())) {
            returnValue = BackendBase.initialize(context, backendTypeToUse.getClassName(), propertyFileName);
        }
        return returnValue;
    }

    private static void initEngine(Context ctx) throws Backend.BackEndInitializationException {
        Properties properties = null;

        try {
            properties = PropertiesUtils.readProperties(FENRAVO_KIT_PROPERTY_NAME, coreEngine.context);
        } catch (IOException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to open FenravoKit.properties property file", e);
        }
        if (properties == null) {
            throw new Backend.BackEndInitializationException("Could not read assets/" + FENRAVO_KIT_PROPERTY_NAME);
        }

        // These reads must come before the shared preference reads below, because tryParseSetting
        // may change the keys those reads use.
        String sendingSetting = properties.getProperty(SENDING_SETTING_KEY);
        boolean initialSendingOptionValue = tryParseSetting(sendingSetting, OptOption.OPT_DATA, true);
        String locationSetting = properties.getProperty(LOCATION_SETTING_KEY);
        boolean initialLocationOptionValue = tryParseSetting(locationSetting, OptOption.OPT_LOCATION, false);
        String deviceIdSetting = properties.getProperty(DEVICE_ID_SETTING_KEY);
        boolean initialDeviceIdOptionValue = tryParseSetting(deviceIdSetting, OptOption.OPT_DEVICE_ID, true);
        coreEngine.ratasUrl = properties.getProperty(RATAS_URL_SETTING_KEY);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);

        // A value already stored in shared preferences wins over the property file value, which is
        // only the default.
        coreEngine.optedInLocation = sharedPreferences.getBoolean(locationSettingKey, initialLocationOptionValue);
        coreEngine.optedInSending = sharedPreferences.getBoolean(sendingSettingKey, initialSendingOptionValue);
        coreEngine.optedInDeviceId = sharedPreferences.getBoolean(deviceIdSettingKey, initialDeviceIdOptionValue);

        if (coreEngine.optedInDeviceId) {
            // The device id is read only when opted in and stays null otherwise; updateRatas
            // passes it on as it is.
            coreEngine.deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        sharedPreferences.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);

        // start() must come before getLooper(), which gives no looper for a thread that has not
        // been started.
        coreEngine.start();
        coreEngine.handler = new Handler(coreEngine.getLooper());
        // engineRunnable loops on this thread while active is true, so during that time the looper
        // runs nothing else posted to this handler.
        coreEngine.handler.post(coreEngine.engineRunnable);

        for (Backend backend : coreEngine.backendMap.values()) {
            if (backend instanceof BackendBase) {
                ((BackendBase) backend).setDeviceIdAllowed(coreEngine.optedInDeviceId);
            }
        }

        LocationCollector.initialize(coreEngine.context);
        try {
            LocationCollector.instance().setListener(locationCollectorListener);
            LocationCollector.instance().optInOut(coreEngine.optedInLocation);
        } catch (LocationCollector.LocationCollectorInitializationException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to initialize location collector", e);
        }

        updateRatas();
    }

    /**
     * A non-empty property value of "true" or "false", in any case, sets the initial value. Any
     * other non-empty value becomes the shared preference key name for that option, replacing the
     * default key and leaving defaultValue in place. Example: "setting.location.enabled=myLocKey"
     * makes locationSettingKey "myLocKey" and keeps the initial location value false.
     */
    private static boolean tryParseSetting(String settingValueOrKey, OptOption settingType, boolean defaultValue) {
        boolean value = defaultValue;
        if (!TextUtils.isEmpty(settingValueOrKey)) {
            if (isBoolean(settingValueOrKey)) {
                value = Boolean.parseBoolean(settingValueOrKey);
            } else {
                if (settingType == OptOption.OPT_DATA) {
                    sendingSettingKey = settingValueOrKey;
                } else if (settingType == OptOption.OPT_LOCATION) {
                    locationSettingKey = settingValueOrKey;
                } else if (settingType == OptOption.OPT_DEVICE_ID) {
                    deviceIdSettingKey = settingValueOrKey;
                }
            }
        }
        return value;
    }

    /**
     * The whole string must match, ignoring case: "TRUE" matches, while "yes" or " true" do not.
     */
    private static boolean isBoolean(final String booleanValue) {
        Pattern queryLangPattern = Pattern.compile("true|false", Pattern.CASE_INSENSITIVE);
        Matcher matcher = queryLangPattern.matcher(booleanValue);
        return matcher.matches();
    }

    public boolean isBackendRegistered(BackendType backend) {
        return (backendMap != null) && !backendMap.isEmpty() && backendMap.keySet().contains(backend);
    }

    @Nullable
    public RatasConnector getRatasConnector() {
        RatasConnector connector = null;
        // With no engine this only logs and returns null. A missing connector is created on
        // demand.
        if (coreEngine == null) {
            SKLogger.log(SKLogger.LogType.ERROR, "Engine is not initialized, call init() first.");
        } else {
            if (coreEngine.ratasConnector == null) {
                coreEngine.ratasConnector = new RatasConnector();
            }
            connector = coreEngine.ratasConnector;
        }
        return connector;
    }

    public boolean registerBackendInEngine(BackendBase backendClass) throws Backend.BackEndInitializationException {
        boolean result = true;

        if (backendClass == null) {
            SKLogger.log(SKLogger.LogType.WARNING, "Backend cannot be null when registering.");
            result = false;
        } else if (coreEngine == null) {
            throw new Backend.BackEndInitializationException("Engine is not initialized, call init() first.");
        } else {
            if (backendMap == null) {
                backendMap = new HashMap<BackendType, Backend>();
            }
            // A backend whose type is already registered replaces the earlier one.
            backendMap.put(backendClass.getBackendType(), backendClass);
        }

        return result;
    }

    public Context getContext() {
        return context;
    }

    /**
     * This is the primary method to be used for sending data. This call is asynchronous i.e. it is executed
     * when the engine sees fit.
     *
     * @param event - an instance of {@link fi.fenravo.kit.sanomakit_analytics_base.events.Event}.
     */
    public static void send(Event event) {
        send(event, false);
    }

    /**
     * Send an event to specific backend.
     */
    public static void sendEventToBackend(final Event event,final BackendBase backend){
        sendEventToBackend(event, backend, false);
    }
    /**
     * Send an event to specific backend. If the backend is registered in the engine, the event is
     * queued for that backend only; otherwise it is sent on a new thread.
     */
    public static void sendEventToBackend(final Event event,final BackendBase backend, boolean isBackendRegisteredInEngine){
        // With isBackendRegisteredInEngine true, the event is limited to that backend's type and
        // goes through the normal queue. Otherwise each call starts its own thread, which copies
        // the engine's current settings into the backend and sends directly; that path needs
        // init() to have run.
        if(event != null && backend!=null) {
            if(isBackendRegisteredInEngine){
                event.setAllowedBackendTypes(backend.getBackendType());
                send(event);
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    backend.setDeviceIdAllowed(coreEngine.optedInDeviceId);
                    backend.setShogunIdMD5( coreEngine.shogunIdMD5);
                    backend.updateLoginInfo( coreEngine.loginId,  coreEngine.loginType);
                    try {
                        backend.sendData(event);
                    } catch (JSONException e) {
                        SKLogger.log(SKLogger.LogType.ERROR, "Event cannot be sent to backend. Reason: " + e.getMessage(), e);
                    }
                }
            }).start();
        }
    }

    /**
     * This is a secondary method to be used for sending data.
     * <p/>
     * Note: when <code>synchronous</code> is <code>true</code>, the calling thread waits
     * up to 10 seconds for the engine to handle the event queue.
     *
     * @param event       - instance of {@link fi.fenravo.kit.sanomakit_analytics_base.events.Event}.
     * @param synchronous - the call will be asynchronous if false and synchronous if true.
     */
    public static void send(Event event, boolean synchronous) {
        if (coreEngine == null) {
            SKLogger.log(SKLogger.LogType.ERROR, "Engine not initialized. Call init before send.");
            return;
        }

        // While sending is opted out, events are dropped, not kept for later.
        if (coreEngine.optedInSending) {
            synchronized (eventQueue) {
                eventQueue.add(event);
            }

            // Wakes the engine loop, which waits on engineRunnable's monitor after each pass over
            // the queue.
            synchronized (coreEngine.engineRunnable) {
                coreEngine.engineRunnable.notifyAll();
            }

            // The engine loop calls notifyAll after each pass over the queue, which ends this
            // wait; otherwise it ends after 10 000 ms. The call returns normally in either case.
            if (synchronous) {
                synchronized (coreEngine.engineRunnable) {
                    try {
                        coreEngine.engineRunnable.wait(10 * 1000);
                    } catch (InterruptedException e) {
                        SKLogger.log(SKLogger.LogType.ERROR, "Engine's synchronous wait interrupted", e);
                        Thread.currentThread().interrupt();
                    }
                    SKLogger.log(SKLogger.LogType.DEBUG, "Synchronous send executed");
                }
            }
        } else {
            SKLogger.log(SKLogger.LogType.DEBUG, "Analytics engine opted out for sending events");
        }
    }

    /**
     * Sets the shogun id MD5 hash value
     *
     * @param shogunIdMD5 the hash string
     */
    public static void setShogunIdMD5(String shogunIdMD5) {
        coreEngine.shogunIdMD5 = shogunIdMD5;
        if (coreEngine.backendMap != null) {
            for (Backend backend : coreEngine.backendMap.values()) {
                ((BackendBase) backend).setShogunIdMD5(shogunIdMD5);
            }
        }
        updateRatas();
    }

    /**
     * Adds an {@link EngineListener} that will be called on certain events.
     *
     * @param listener The listener
     */
    public static void addListener(final EngineListener listener) {
        coreEngine.listeners.add(listener);
    }

    /**
     * Removes the given listener.
     */
    public static void removeListener(final EngineListener listener) {
        coreEngine.listeners.remove(listener);
    }

    /**
     * Returns the current adKV string value. It may return null if not set or if something went wrong.
     *
     * @return String value of current adKV
     */
    public static String getAdKV() {
        return coreEngine.currentAdKV;
    }

    /**
     * Sets the current login id and type.
     * Will also call {@link #updateRatas}.
     *
     * @param id the login id.
     * @param type the type of the login id
     */
    public static void setLogin(String id, LoginType type) {
    	setLogin(id, type, true);
	}

    /**
     * Sets the current login id and type.
     * @param id the login id.
     * @param type the type of the login id
     * @param updateRatas if true, will call {@link #updateRatas} after setting info.
     */
    public static void setLogin(String id, LoginType type, boolean updateRatas) {
        coreEngine.loginId = id;
        coreEngine.loginType = type;

        if (updateRatas) {
            updateRatas();
        }
    }

    /**
     * Activates Analytics. For now only activates location collector.
     */
    public static void activate() {
        try {
        	LocationCollector locationCollector = LocationCollector.instance();
        	locationCollector.activate();
        } catch (LocationCollector.LocationCollectorInitializationException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to activate location collector.", e);
        }
    }

    /**
     * Deactivates Analytics.
     * For now only deactivates location collector.
     */
    public static void deactivate() {
        try {
        	LocationCollector locationCollector = LocationCollector.instance();
        	locationCollector.deactivate();
        } catch (LocationCollector.LocationCollectorInitializationException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to deactivate location collector.", e);
        }
    }

    private static RatasConnector.RatasListener ratasListener = new RatasConnector.RatasListener() {
        @Override
        public void onRatasValueChanged(String key, String value) {
            // Only the "adkv" key is kept. The value is stored before listeners run, so getAdKV()
            // already returns it inside onAdKVChanged.
            if ("adkv".equals(key)) {
                coreEngine.currentAdKV = value;
                for (Engine.EngineListener listener : coreEngine.listeners) {
                    listener.onAdKVChanged(value);
                }
            }
        }
    };

    private static LocationCollector.LocationCollectorListener locationCollectorListener = new LocationCollector.LocationCollectorListener() {
		@Override
		public void onLocationUpdated(final Location location) {
            updateRatas();
		}
	};

    private static void updateRatas() {
        if (USE_RATAS) {
			Location location = null;

	        try {
	        	LocationCollector locationCollector = LocationCollector.instance();

	            // A location is passed only when the collector is opted in; otherwise null goes to
	            // the connector.
	            if (locationCollector.isOptedIn()) {
	            	location = locationCollector.getLocation();
				}
	        } catch (LocationCollector.LocationCollectorInitializationException e) {
	            SKLogger.log(SKLogger.LogType.ERROR, "Failed to get location data for RATAS.", e);
	        }

			// Example: with location and device id both opted out, the connector gets the LOCATION
			// and BEHAVIORAL_TARGETING opt-out values, in that order.
			ArrayList<String> opts = new ArrayList<String>();
			if (!coreEngine.optedInLocation) {
				opts.add(RatasConnector.OptOut.LOCATION.getValue());
			}
			if (!coreEngine.optedInDeviceId) {
				opts.add(RatasConnector.OptOut.BEHAVIORAL_TARGETING.getValue());
			}

            coreEngine.ratasConnector.update(coreEngine.ratasUrl, coreEngine.shogunIdMD5, coreEngine.deviceId, location, ratasListener, opts.toArray(new String[]{}));
        }
    }

    /**
     * Opt-In given option.
     */
    public static void optIn(OptOption option) {
        optInOrOut(option, true);
    }

    /**
     * Opt-Out given option.
     */
    public static void optOut(OptOption option) {
        optInOrOut(option, false);
    }

    /**
     * Opt-In or Opt-Out given options.
     *
     * @param allowed allowed value
     * @param options option list
     */
    public static void optInOrOut(boolean allowed, OptOption... options) {
        if (options != null) {
            for (OptOption option : options) {
                optInOrOut(option, allowed);
            }
        }
    }

    /**
     * Opt in or Opt out based on params.
     *
     * @param option  OPT setting for given form.
     * @param allowed Opt-in or opt-out selection for given param.
     */
    public static void optInOrOut(OptOption option, boolean allowed) {
        // OPT_ALL expands to the other options. An unchanged OPT_DATA value is ignored, but the
        // other options are rewritten and announced again even when unchanged.
        if (option == OptOption.OPT_ALL) {
            optInOrOutAllOption(allowed);
        } else if (option == OptOption.OPT_DATA && allowed == coreEngine.optedInSending) {
            // Do nothing
        } else {
            // The field is updated before the preference write. When that write fires
            // sharedPreferenceChangeListener, the listener finds the new value already in place
            // and does not call back into this method.
            setValueForOption(option, allowed);

            String settingKey = getKeyForOption(option);
            if (!TextUtils.isEmpty(settingKey)) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(coreEngine.context);
                SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
                preferencesEditor.putBoolean(settingKey, allowed);
                preferencesEditor.apply();

                // send() checks optedInSending after it was updated above, so the event is queued
                // only when sending is on after this change.
                if (coreEngine.optedInSending || option == OptOption.OPT_DATA) {
                    sendOptInOrOutOptionSettingChangedEvent(option, allowed);
                }
                if (option == OptOption.OPT_LOCATION) {
                    optInOrOutLocationCollector(allowed);
                }
                if (option == OptOption.OPT_DEVICE_ID) {
                    // Opting out clears the device id, so the refresh below sends none.
                    coreEngine.deviceId = allowed ? Settings.Secure.getString(coreEngine.context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
                }

                // Location opt-in does not refresh here; locationCollectorListener refreshes once
                // the collector reports a location. A device id change in either direction
                // refreshes, because both the device id and the behavioral targeting opt-out
                // change.
                if (option == OptOption.OPT_DEVICE_ID || (option == OptOption.OPT_LOCATION && !allowed)) {
                    updateRatas();
                }
            }
        }
    }

    private static void optInOrOutAllOption(boolean allowed) {
        List<OptOption> optionList = new ArrayList<OptOption>(Arrays.asList(OptOption.values()));
        optionList.remove(OptOption.OPT_ALL);
        // Opt-out runs in reverse declaration order so OPT_DATA is handled last. The location and
        // device id opt-out events are then queued while sending is still on. Opt-in handles
        // OPT_DATA first, so the events that follow it are queued.
        if (!allowed) {
            Collections.reverse(optionList);
        }
        optInOrOut(allowed, optionList.toArray(new OptOption[(optionList.size())]));
    }

    private static void sendOptInOrOutOptionSettingChangedEvent(OptOption option, boolean allowed) {
        String beginning;
        if (allowed) {
            beginning = "opt-in";
        } else {
            beginning = "opt-out";
        }
        send(new SettingChangedEvent(beginning, option.getValue()));
    }

    private static void optInOrOutLocationCollector(boolean allowed) {
        try {
            LocationCollector.instance().optInOut(allowed);
        } catch (LocationCollector.LocationCollectorInitializationException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Falied to get location info.", e);
        }
    }

    private static void setValueForOption(OptOption option, boolean newValue) {
        if (option == OptOption.OPT_DATA) {
            coreEngine.optedInSending = newValue;
        } else if (option == OptOption.OPT_LOCATION) {
            coreEngine.optedInLocation = newValue;
        } else if (option == OptOption.OPT_DEVICE_ID) {
            coreEngine.optedInDeviceId = newValue;
        }
    }

    private static String getKeyForOption(OptOption option) {
        String returnValue;
        if (option == OptOption.OPT_DATA) {
            returnValue = sendingSettingKey;
        } else if (option == OptOption.OPT_LOCATION) {
            returnValue = locationSettingKey;
        } else if (option == OptOption.OPT_DEVICE_ID) {
            returnValue = deviceIdSettingKey;
        } else {
            returnValue = null;
        }
        return returnValue;
    }

    public Backend getBackend(BackendType backendType) throws Backend.BackEndInitializationException {
        Backend returnBackend = null;
        // Throws instead of returning null when nothing is registered or the requested type is
        // absent.
        if ((coreEngine == null) || (coreEngine.backendMap == null) || coreEngine.backendMap.isEmpty()) {
            throw new Backend.BackEndInitializationException("No backend was initialized.");
        } else {
            if (coreEngine.backendMap.containsKey(backendType)) {
                returnBackend = coreEngine.backendMap.get(backendType);
            } else {
                throw new Backend.BackEndInitializationException(backendType + " backend was not initialized.");
            }
        }
        return returnBackend;
    }

    public static void enableDebugMode(boolean isDebugMode) {
        DEBUG = isDebugMode;
        if (coreEngine != null) {
            for (Backend backend : coreEngine.backendMap.values()) {
                backend.toggleDebugMode();
            }
        }
    }

    /**
     * Sets the dispatch interval in seconds.
     * When the interval is not 0, dispatch method is called by the repeated task.
     *
     * @see #dispatch()
     * @param dispatchIntervalInSeconds the interval in seconds.
     */
    public static void setDispatchIntervalInSeconds(int dispatchIntervalInSeconds) {
        Engine.dispatchIntervalInSeconds = dispatchIntervalInSeconds;

        // Zero schedules nothing. Example: 30 runs dispatch() on the Timer's own thread after 30
        // 000 ms and then every 30 000 ms. Each call cancels the earlier Timer, and each non-zero
        // call starts a new one.
        if (dispatchTimer != null) {
            dispatchTimer.cancel();
            dispatchTimer = null;
        }
        if (Engine.dispatchIntervalInSeconds != 0) {
            TimerTask dispatchRunnable = new TimerTask() {
                @Override
                public void run() {
                    dispatch();
                }
            };
            long delay = TimeUnit.SECONDS.toMillis(Engine.dispatchIntervalInSeconds);
            Timer timer = new Timer();
            timer.schedule(dispatchRunnable, delay, delay);
            dispatchTimer = timer;
        }
    }

    /**
     *
     * @return the interval in seconds that is used by the repeated dispatch task.
     */
    public static int getDispatchIntervalInSeconds() {
        return dispatchIntervalInSeconds;
    }

    /**
     * This method triggers the data to be dispatched by all backends to their respective callbacks.
     */
    public static void dispatch() {
        if ((coreEngine != null) && (coreEngine.backendMap != null) && !coreEngine.backendMap.isEmpty()) {
            // The dispatch date is stored only when at least one backend exists, and before the
            // backends dispatch.
            AppUtils.setLastDispatchDate(new Date().getTime(), coreEngine.context);
            for (Backend backend : coreEngine.backendMap.values()) {
                backend.dispatch();
            }
        }
    }

    private static class EngineRunnable implements Runnable {

        @Override
        public void run() {
            while (coreEngine.active) {
                handleQueue();
                try {
                    // Notifying first releases synchronous callers of send(); if the queue is
                    // empty, wait() then holds this thread until the next send() notifies.
                    synchronized (this) {
                        this.notifyAll();
                        if (!hasMoreEvents()) {
                            this.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    SKLogger.log(SKLogger.LogType.ERROR, "Engine's runnable is interrupted.", e);
                    Thread.currentThread().interrupt();
                }
            }
            SKLogger.log(SKLogger.LogType.DEBUG, "Shutting down Engine...");
            shutDownEngine();
        }

        private static void shutDownEngine() {
            if (coreEngine != null) {
                if ((coreEngine.backendMap != null) && !coreEngine.backendMap.isEmpty()) {
                    for (Backend backend : coreEngine.backendMap.values()) {
                        backend.shutdown();
                    }
                }
                // Quits the looper and clears the singleton, so a later init() builds a new
                // Engine.
                coreEngine.quit();
                coreEngine = null;
            }
        }

        private void handleQueue() {
            SKLogger.log(SKLogger.LogType.DEBUG, "Handle event queue");

            while (hasMoreEvents()) {
                Event event;
                synchronized (eventQueue) {
                    event = eventQueue.poll();
                }
                // The emptiness check and the poll take the lock separately, so the polled event
                // is checked for null.
                if (event != null) {
                    handleEvent(event);
                }
            }
        }

        private void handleEvent(Event event) {
            SKLogger.log(SKLogger.LogType.DEBUG, "Handle event");

            // Device id permission, shogun hash and login info are pushed to each backend before
            // every event, so changes made since the last event apply to it. A failure in one
            // backend is logged and the other backends still get the event.
            for (Backend b : coreEngine.backendMap.values()) {
                try {
                    if (b instanceof BackendBase) {
                        ((BackendBase) b).setDeviceIdAllowed(coreEngine.optedInDeviceId);
                        ((BackendBase) b).setShogunIdMD5(coreEngine.shogunIdMD5);
                        ((BackendBase) b).updateLoginInfo(coreEngine.loginId, coreEngine.loginType);
                    }
                    b.sendData(event);
                } catch (Exception e) {
                    SKLogger.log(SKLogger.LogType.ERROR, "Failed to send event to backend", e);
                }
            }
        }

        private boolean hasMoreEvents() {
            synchronized (eventQueue) {
                SKLogger.log(SKLogger.LogType.DEBUG, "Event queue's current size: " + eventQueue.size());

                return !eventQueue.isEmpty();
            }
        }
    }

    public enum LoginType {
        LOGIN_TYPE_NONE,
        LOGIN_TYPE_SHOGUN,
        LOGIN_TYPE_USERNAME,
        LOGIN_TYPE_GIGYA,
        LOGIN_TYPE_OTHER
    }

    /**
     * Kept in a static field because SharedPreferences holds only a weak reference to registered
     * listeners. Key names are read on every change because tryParseSetting may have replaced
     * them.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (getAllowedKeys().contains(key)) {
                // A removed key reads as true. Each option is changed only when the new value
                // differs from the engine's, so writes made by optInOrOut itself do nothing here.
                boolean allowed = sharedPreferences.getBoolean(key, true);
                if (key.equals(sendingSettingKey) && allowed != coreEngine.optedInSending) {
                    optInOrOut(OptOption.OPT_DATA, allowed);
                }
                if (key.equals(locationSettingKey) && allowed != coreEngine.optedInLocation) {
                    optInOrOut(OptOption.OPT_LOCATION, allowed);
                }
                if (key.equals(deviceIdSettingKey) && allowed != coreEngine.optedInDeviceId) {
                    optInOrOut(OptOption.OPT_DEVICE_ID, allowed);
                }
            }
        }

        private List<String> getAllowedKeys() {
            return Arrays.asList(sendingSettingKey, locationSettingKey, deviceIdSettingKey);
        }
    };

    public enum OptOption {
        /**
         * getValue() is the name passed to SettingChangedEvent, so a change to OPT_DATA is
         * reported as "all".
         */
        OPT_DATA("all"),
        OPT_LOCATION("location"),
        OPT_DEVICE_ID("deviceid"),
        OPT_ALL("");

        OptOption(String value) {
            this.value = value;
        }

        String value;

        public String getValue() {
            return value;
        }
    }
}
