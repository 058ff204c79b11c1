package fi.fenravo.kit.sanomakit_analytics_base.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.events.ArticleView;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.CustomContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.service.HttpClient;
import fi.fenravo.kit.sanomakit_base.util.PropertiesUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * All backends should extend BackendBase to get convinience methods implemented.
 */
public abstract class BackendBase implements Backend {
    private static final String LOG_TAG = "KIT.BackendBase";
    /**
     * Preference file containing analytics data.
     */
    protected static final String ANALYTICS_PREFERENCES = "SKit_Analyitcs";
    /**
     * Both are static, so all backends share one HTTP client and one cookie store. Each is created
     * on first use.
     */
    private static OkHttpClient sClient;
    private static CookieManager cookieManager;
    protected static final String PREF_CAMPAIGN_DATA = "campaignData";
    private boolean mStrictMode;
    /**
     * The parsed property file for this instance. It stays null until a read succeeds, so a failed
     * read is tried again on the next call.
     */
    private Properties props = null;
    protected String propertiesFileName;
    protected boolean mDeviceIdAllowed;
    protected Engine.LoginType mLoginType;
    protected String mLoginId;
    protected String mShogunIdMD5;

    public void updateLoginInfo(String loginId, Engine.LoginType type) {
        this.mLoginId = loginId;
        this.mLoginType = type;
    }

    public void setDeviceIdAllowed(boolean deviceIdAllowed) {
        this.mDeviceIdAllowed = deviceIdAllowed;
    }

    public void setShogunIdMD5(String shogunIdMD5) {
        this.mShogunIdMD5 = shogunIdMD5;
    }

    protected boolean isStrictMode() {
        return mStrictMode;
    }

    /**
     * Whether to stop on possible config errors, or try to continue.
     *
     * @param strictMode True to enable strict mode
     */
    protected void setStrictMode(boolean strictMode) {
        this.mStrictMode = strictMode;
    }

    /**
     * Initialize certain of Backend that will send data to __analytics__
     * The initialization will be unsuccessful if fully qualified class name is incorrect
     * or if property file is not found from Android/assets
     *
     * @param context             Base context
     * @param backendClassName    Fully qualified classname of backend, i.e.
     *                            fi.fenravo.kit.customer.CustomerBackend
     * @param propertiesFileName  Property file name overriding the backend default, if not empty
     * @return Backend instance if initialization was successful or null.
     */
    @Nullable
    public static Backend initialize(@NonNull Context context, @NonNull String backendClassName,
                                     @Nullable String propertiesFileName) throws Backend.BackEndInitializationException {
        BackendBase backend = null;
        try {
            // The class needs a public no-argument constructor. If it does not extend BackendBase,
            // the ClassCastException is logged and null is returned.
            Class<?> bClass = Class.forName(backendClassName);
            backend = (BackendBase) bClass.newInstance();
            // A null or empty name keeps the default set by the backend's own constructor.
            if (!TextUtils.isEmpty(propertiesFileName)) {
                backend.propertiesFileName = propertiesFileName;
            }
            // A backend without a property file is skipped, not treated as an error, and the
            // method returns null.
            if (backend.hasPropertiesFile(context)) {
                return backend.initializeFromConfigFile(context);
            } else {
                Log.i(LOG_TAG, backend.getBackendType() + " does not have property file in the project, initialization skipped.");
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to initialize backend.", e);
        } catch (ClassCastException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to initialize backend.", e);
        }
        return null;
    }

    public BackendBase(String propertiesFileName) {
        this.propertiesFileName = propertiesFileName;
    }

    private static OkHttpClient getsClient() {
        if (sClient == null) {
            // The client gets the shared cookie manager, so cookies from any response are sent
            // with later requests.
            sClient = HttpClient.getHttpClient(getCookieManager());
        }
        return sClient;
    }

    private static CookieManager getCookieManager() {
        if (cookieManager == null) {
            cookieManager = new CookieManager();
            // ACCEPT_ALL keeps cookies from every domain, including the ones execute(Builder,
            // Context) restores and saves.
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        }
        return cookieManager;
    }

    /**
     * Gets backend type
     *
     * @return Backend type
     */
    public abstract BackendType getBackendType();


    public final String getPropertiesFileName() {
        return propertiesFileName;
    }

    @Override
    public final boolean hasPropertiesFile(Context context) {
        Properties properties;
        boolean hasFile = false;
        try {
            // This also fills the props cache that initializeFromConfigFile reads later. An
            // IOException is logged and reported as false.
            properties = getProperties(context, getPropertiesFileName());
            hasFile = properties != null;
        } catch (IOException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to open " + getPropertiesFileName() + " property file", e);
        }
        return hasFile;
    }

    /**
     * Gets properties for analytics backend from the assets file named by propertiesFileName
     *
     * @param context Base context to read properties.
     * @return Null or parsed property file.
     * @throws Backend.BackEndInitializationException
     */
    @Nullable
    public final Properties getProperties(Context context) throws Backend.BackEndInitializationException {
        Properties properties = null;
        try {
            // IOException is logged and becomes null. getProperty turns null into
            // BackEndInitializationException.
            properties = getProperties(context, getPropertiesFileName());
        } catch (IOException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to open property file.", e);
        }
        return properties;
    }

    /**
     * Gets properties for analytics backend from the given assets file, read once and cached
     *
     * @param context  Base context to read properties.
     * @param filename Property file name.
     * @return Null or parsed property file.
     * @throws IOException
     */
    @Nullable
    private Properties getProperties(Context context, String filename) throws IOException {
        // Once props is set, later calls ignore filename and return the cached file.
        if (props == null) {
            props = PropertiesUtils.readProperties(filename, context);
        }
        return props;
    }

    /**
     * Gets a property value from custom property file. Throws BackEndInitializationException if
     * file is not present, or if key is not found from the property file. Use this in concrete
     * Backend initialize() to get mandatory properties. If file is not found, initialize will
     * never be called.
     *
     * @param context Base context to read properties.
     * @param key     Property key.
     * @return Property value.
     * @throws Backend.BackEndInitializationException if key is not found
     * @throws IOException
     */
    public final String getProperty(Context context, String key) throws Backend.BackEndInitializationException, IOException {
        Properties properties = getProperties(context);
        if (properties == null) {
            throw new Backend.BackEndInitializationException("Could not read Assets/" + getPropertiesFileName());
        }
        String value = properties.getProperty(key);
        if (value == null) {
            throw new Backend.BackEndInitializationException(
                    String.format("Property '%s' not set in assets/%s",
                            key,
                            getPropertiesFileName()));
        }
        return value;
    }

    protected String constructUrl(Event event, String labId) {
        if (event instanceof ArticleView) {
            ArticleView articleView = (ArticleView) event;
            String sectionUrl = constructSectionUrl(articleView.getSectionHierarchy(), labId);
            return sectionUrl + "/artikkeli/" + articleView.getId() +
                    (articleView.getActionRef() != null ? "?ref=" + articleView.getActionRef().getValue() : "");

        } else if (event instanceof CustomContentView) {
            // Tested before the ContentView branch, so the custom view builds its own URL.
            CustomContentView contentView = (CustomContentView) event;
            return contentView.constructUrl(labId);

        } else if (event instanceof ContentView) {
            ContentView contentView = (ContentView) event;

            return constructSectionUrl(contentView.getSectionHierarchy(), labId) +
                    (contentView.getActionRef() != null ? "?ref=" + contentView.getActionRef().getValue() : "");
        } else {
            // Events that are not views give an empty URL.
            return "";
        }
    }

    private String constructSectionUrl(String[] hierarchy, String domain) {
        String labId = "http://" + domain;
        return labId + ((hierarchy == null || hierarchy.length == 0) ? "/" : "/" + TextUtils.join("/", hierarchy));
    }

    protected String constructTitle(Event event, String labId) {
        if (event instanceof ContentView) {
            ContentView contentView = (ContentView) event;

            if (event instanceof CustomContentView) {
                CustomContentView customContentView = (CustomContentView) event;
                return customContentView.constructTitle(labId);
            } else {

                // A custom title replaces the whole hierarchy as a single title segment.
                String[] hierarchyPath = contentView.getCustomTitle() != null ? new String[]{contentView.getCustomTitle()} : contentView.getSectionHierarchy();
                String title = constructSectionTitle(hierarchyPath, labId);
                if (event instanceof ArticleView) {
                    // Articles put their own title first, e.g. "Goal - sport - news - lab".
                    title = contentView.getTitle() + " - " + title;
                }
                return title;
            }
        } else {
            return "";
        }
    }

    private String constructSectionTitle(String[] hierarchy, String labId) {
        String title = labId;
        if (hierarchy != null && hierarchy.length > 0) {
            // Copied into an ArrayList because reversing the Arrays.asList view would reverse the
            // caller's array in place.
            List<String> bits = new ArrayList<String>(Arrays.asList(hierarchy));
            Collections.reverse(bits);
            // The deepest section comes first. Example: {"news","sport"} with labId "lab" gives
            // "sport - news - lab". A null or empty hierarchy gives just labId.
            title = TextUtils.join(" - ", bits) + " - " + title;
        }
        return title;
    }


    /**
     * Posts content as JSON. Returns the HTTP status code, or -1 if there is no response or any
     * exception occurs; exceptions are logged, never thrown.
     */
    protected synchronized int execute(Request.Builder okClientBuilder, JSONObject content) {
        Response response;
        int code = -1;
        try {
            SKLogger.log(SKLogger.LogType.DEBUG, "content: " + content.toString());
            okClientBuilder.addHeader("Content-Type", "application/json; Charset=UTF-8");
            okClientBuilder.post(RequestBody.create(MediaType.parse("application/json; Charset=UTF-8"), content.toString()));
            Request httpget = okClientBuilder.build();
            SKLogger.log(SKLogger.LogType.DEBUG, "Executing url: " + httpget.url());
            response = getsClient().newCall(httpget).execute();
            if (response != null) {
                if (Engine.DEBUG) {
                    SKLogger.log(SKLogger.LogType.DEBUG, "response status: " + response);
                    if (response.body() != null) {
                        // The body is read only in debug mode.
                        SKLogger.log(SKLogger.LogType.DEBUG, "response: " + response.body().string());
                    }
                }
                code = response.code();
                response.close();
            }
        } catch (Exception e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Cannot execute analytics", e);
        }
        return code;
    }

    /**
     * Stored v1st, srp and i00 cookies are restored from the default shared preferences before the
     * request. After it, the current values are saved back, so the ids survive process restarts.
     * Exceptions are logged, never thrown.
     */
    protected synchronized void execute(Request.Builder okClientBuilder, Context context) {
        try {

            // Restore stored cookies missing from the cookie store.
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            List<String> cookieNames = new ArrayList<>();
            List<HttpCookie> cookieStore = getCookieManager().getCookieStore().getCookies();
            for (HttpCookie cookie : cookieStore) {
                cookieNames.add(cookie.getName());
            }

            boolean v1stExists = cookieNames.contains("v1st");
            boolean srpExists = cookieNames.contains("srp");
            boolean i00Exists = cookieNames.contains("i00");

            // A cookie is restored only when the store holds none with that name. Null or empty
            // stored values are skipped in addCookie.
            if ((!v1stExists) && mPrefs.contains("v1st")) {
                URI cookieDomain = new URI(".publisher.example");
                String id = mPrefs.getString("v1st", null);
                addCookie(cookieDomain, "v1st", id);
            }

            if ((!srpExists) && mPrefs.contains("srp")) {
                URI cookieDomain = new URI(".spring-tns.net");
                String srp = mPrefs.getString("srp", null);
                addCookie(cookieDomain, "srp", srp);
            }

            if ((!i00Exists) && mPrefs.contains("i00")) {
                URI cookieDomain = new URI(".spring-tns.net");
                String srp = mPrefs.getString("i00", null);
                addCookie(cookieDomain, "i00", srp);
            }

            Request okRequest = okClientBuilder.build();

            if (okRequest.headers() != null) {
                for (String name : okRequest.headers().names()) {
                    SKLogger.log(SKLogger.LogType.DEBUG, "Setting header: " + name + "=" + okRequest.headers().get(name));
                }
            }

            SKLogger.log(SKLogger.LogType.DEBUG, "Executing url: " + okRequest);
            Response response = getsClient().newCall(okRequest).execute();
            if (Engine.DEBUG) Log.d(LOG_TAG, "Got response " + response);
            response.close();


            // The field is non-null here because getsClient created it.
            List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
            if (cookies != null && !cookies.isEmpty()) {
                // Every stored cookie with a tracked name is written. If several domains hold the
                // same name, the last one in the list wins.
                for (HttpCookie cookie : cookies) {
                    saveCookieIfAvailable(mPrefs, "v1st", cookie);
                    saveCookieIfAvailable(mPrefs, "srp", cookie);
                    saveCookieIfAvailable(mPrefs, "i00", cookie);
                }
            }
        } catch (Exception e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to execute request", e);
        }
    }

    private void addCookie(URI cookieDomain, String iname, String iValue) {
        if (!TextUtils.isEmpty(iValue)) {
            getCookieManager().getCookieStore().add(cookieDomain, new HttpCookie(iname, iValue));
        }
    }

    private void saveCookieIfAvailable(SharedPreferences mPrefs, String sname, HttpCookie cookie) {
        if (cookie.getName().equals(sname)) {
            // apply() writes to disk asynchronously.
            mPrefs.edit().putString(sname, cookie.getValue()).apply();
        }
    }

    /**
     * @param event Event to check
     * @return false if event is null or not intended to send to backend
     */
    protected boolean shouldSendEventToBackend(Event event) {
        // A null event is never sent. Otherwise the event decides per backend type.
        return event != null && event.canSendForBackendType(getBackendType());
    }

    @Override
    public void toggleDebugMode() {
        // Intentionally empty
    }

    /**
     * Should push all pending events immediately to analytics server.
     * Default implementation is empty.
     */
    @Override
    public void dispatch() {
        // Intentionally empty
    }

    /**
     * Ensures all cached events are sent to backend. It is important that this
     * method blocks until the operation finish, as it will be called on shutdown
     * of the application.
     */
    @Override
    public void shutdown() {
        // Intentionally empty
    }

    /**
     * Logs a debug message through SKLogger
     *
     * @param LOG_TAG    Log tag for analytics, not used
     * @param logMessage Log message to be logged.
     */
    protected void log(String LOG_TAG, String logMessage) {
        // The tag argument is ignored. SKLogger uses its own.
        SKLogger.log(SKLogger.LogType.DEBUG, logMessage);
    }
}
