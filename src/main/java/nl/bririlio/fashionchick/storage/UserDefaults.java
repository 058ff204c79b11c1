/*
 * Wraps Android SharedPreferences behind static getters and setters keyed by the public key
 * constants, using one lazily created instance. Reads go through getInstance() to a private
 * preferences file and fall back to string defaults in defaultValues, parsed to the requested
 * type. Writes use apply(), so memory changes at once and the disk write happens in the
 * background. The startup and favorite-info counters work differently: each uses its own
 * preferences file, a plain 0 default and commit().
 */
package nl.bririlio.fashionchick.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nl.bririlio.fashionchick.FashionChickApplication;

public class UserDefaults {
    private static final String SHARED_PREFS_NAME = "UserDefaultPrefs";

    public static final String USER_DEFAULTS_KEY_CATEGORIES = "UDK_categories";
    public static final String USER_DEFAULTS_KEY_BRANDS = "UDK_brands";
    public static final String USER_DEFAULTS_KEY_SHOPS = "UDK_shops";
    public static final String USER_DEFAULTS_KEY_ARTICLES = "UDK_articles";
    public static final String USER_DEFAULTS_KEY_CAROUSELPAGES = "UDK_carouselPages";

    public static final String USER_DEFAULTS_KEY_CATEGORIES_LAST_UPDATE_DATE = "UDK_categories_last_update_date";
    public static final String USER_DEFAULTS_KEY_BRANDS_LAST_UPDATE_DATE = "UDK_brands_last_update_date";
    public static final String USER_DEFAULTS_KEY_SHOPS_LAST_UPDATE_DATE = "UDK_shops_last_update_date";
    public static final String USER_DEFAULTS_KEY_ARTICLES_LAST_UPDATE_DATE = "UDK_articles_last_update_date";
    public static final String USER_DEFAULTS_KEY_CAROUSELPAGES_LAST_UPDATE_DATE = "UDK_carouselPages_last_update_date";

    public static final String USER_DEFAULTS_KEY_LANGUAGES = "UDK_languages";

    public static final String USER_DEFAULTS_KEY_SELECTED_LANGUAGE_ID = "UDK_selected_language_id";
    public static final String USER_DEFAULTS_KEY_SELECTED_FEED_ID = "UDK_selected_feed_id";

    public static final String USER_DEFAULTS_KEY_WAS_FEED_SELECTED = "UDK_was_feed_selected";

    public static final String USER_DEFAULTS_KEY_USERNAME = "UDK_username";
    public static final String USER_DEFAULTS_KEY_PASSWORD = "UDK_password";
    public static final String USER_DEFAULTS_KEY_FACEBOOK_ID = "UDK_facebook_id";
    public static final String USER_DEFAULTS_KEY_GOOGLE_PLUS_ID = "UDK_google_plus_id";
    public static final String USER_DEFAULTS_KEY_FENRAVO_UID = "UDK_fenravo_uid";
    public static final String USER_DEFAULTS_KEY_FENRAVO_UID_SIGNATURE = "UDK_fenravo_uid_signature";
    public static final String USER_DEFAULTS_KEY_FENRAVO_SIGNATURE_TIMESTAMP = "UDK_fenravo_signature_timestamp";

    public static final String USER_DEFAULTS_KEY_IS_LIVE_FEED = "UDK_is_live_feed";

    public static final String USER_DEFAULTS_KEY_SPNS_INITIALIZED = "UDK_spns_initialized";

    public static final String USER_DEFAULTS_KEY_STARTUP_SCREEN_COUNTER = "UDK_startup_screen_counter";

    public static final String USER_DEFAULTS_KEY_FAVORITE_INFO_DIALOG_COUNTER = "UDK_favorite_info_dialog_counter";

    /**
     * Volatile so that a thread reading a non-null instance also sees the preferences and defaults
     * assigned before it was published.
     */
    private static volatile UserDefaults instance = null;
    private SharedPreferences sharedPreferences;
    /**
     * Every default is kept as a string and parsed on demand by the getDefault helpers; keys
     * without an entry make get() return null.
     */
    private Map<String, String> defaultValues = null;

    /**
     * Double-checked creation: the object is fully built in a local variable and assigned to
     * instance only at the end, so no caller gets one without sharedPreferences or defaultValues.
     * The first call opens the file in private mode through
     * FashionChickApplication.getAppContext().
     */
    public static UserDefaults getInstance() {
        if (instance == null) {
            synchronized (UserDefaults.class) {
                if (instance == null) {
                    UserDefaults created = new UserDefaults();
                    created.sharedPreferences = FashionChickApplication.getAppContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
                    created.initDefaultValues();
                    instance = created;
                }
            }
        }

        return instance;
    }

    private void initDefaultValues() {
        defaultValues = new HashMap<>();
        defaultValues.put(USER_DEFAULTS_KEY_CATEGORIES, "");
        defaultValues.put(USER_DEFAULTS_KEY_BRANDS, "");
        defaultValues.put(USER_DEFAULTS_KEY_SHOPS, "");
        defaultValues.put(USER_DEFAULTS_KEY_ARTICLES, "");
        defaultValues.put(USER_DEFAULTS_KEY_CAROUSELPAGES, "");

        defaultValues.put(USER_DEFAULTS_KEY_CATEGORIES_LAST_UPDATE_DATE, "0");
        defaultValues.put(USER_DEFAULTS_KEY_BRANDS_LAST_UPDATE_DATE, "0");
        defaultValues.put(USER_DEFAULTS_KEY_SHOPS_LAST_UPDATE_DATE, "0");
        defaultValues.put(USER_DEFAULTS_KEY_ARTICLES_LAST_UPDATE_DATE, "0");
        defaultValues.put(USER_DEFAULTS_KEY_CAROUSELPAGES_LAST_UPDATE_DATE, "0");

        // The selected feed id falls back to "nl" when nothing is stored; several keys, such as
        // the selected language id and the live-feed flag, get no entry.
        defaultValues.put(USER_DEFAULTS_KEY_SELECTED_FEED_ID, "nl");

        defaultValues.put(USER_DEFAULTS_KEY_USERNAME, "");
        defaultValues.put(USER_DEFAULTS_KEY_PASSWORD, "");

        defaultValues.put(USER_DEFAULTS_KEY_FACEBOOK_ID, "");
        defaultValues.put(USER_DEFAULTS_KEY_GOOGLE_PLUS_ID, "");

        defaultValues.put(USER_DEFAULTS_KEY_SPNS_INITIALIZED, "false");

        defaultValues.put(USER_DEFAULTS_KEY_STARTUP_SCREEN_COUNTER, "0");
        defaultValues.put(USER_DEFAULTS_KEY_FAVORITE_INFO_DIALOG_COUNTER, "0");
    }

    /**
     * Gives null rather than "" for a key without an entry, since HashMap.get returns null without
     * throwing; getString on such a key then yields null when nothing is stored.
     */
    private String getDefaultString(String key) {
        String result = "";
        try {
            result = defaultValues.get(key);
        } catch (Exception ex) {
            //ignore
        }

        return result;
    }

    /**
     * A missing or non-numeric default becomes 0: Integer.parseInt(null) throws
     * NumberFormatException, which is swallowed. For example the startup counter key parses "0" to
     * 0.
     */
    private int getDefaultInt(String key) {
        int result = 0;
        try {
            result = Integer.parseInt(defaultValues.get(key));
        } catch (Exception ex) {
            //ignore
        }

        return result;
    }


    /**
     * For the last-update-date keys the default "0" parses to 0L, so getDate on a date never set
     * gives new Date(0), the epoch.
     */
    private long getDefaultLong(String key) {
        long result = 0L;
        try {
            String value = defaultValues.get(key);
            result = Long.parseLong(value);
        } catch (Exception ex) {
            //ignore
        }

        return result;
    }

    /**
     * No entry holds a float, so this yields 0.0F for every listed key; for unlisted ones
     * Float.parseFloat(null) throws NullPointerException, which is caught.
     */
    private float getDefaultFloat(String key) {
        float result = 0.0F;
        try {
            result = Float.parseFloat(defaultValues.get(key));
        } catch (Exception ex) {
            //ignore
        }

        return result;
    }

    /**
     * Boolean.parseBoolean is true only for "true" ignoring case and false for null, and no entry
     * holds "true", so every boolean default is false.
     */
    private boolean getDefaultBoolean(String key) {
        boolean result = false;
        try {
            result = Boolean.parseBoolean(defaultValues.get(key));
        } catch (Exception ex) {
            //ignore
        }

        return result;
    }

    /**
     * Returns the stored value when present, else the default from defaultValues; reading a key
     * stored as another type throws ClassCastException from SharedPreferences.
     */
    public static String getString(String key) {
        return getInstance().sharedPreferences.getString(key, getInstance().getDefaultString(key));
    }

    /**
     * Unlike getInt, ignores defaultValues and falls back to 0 for every key.
     */
    public static int getInteger(String key){
        return getInstance().sharedPreferences.getInt(key, 0);
    }
    public static int getInt(String key) {
        return getInstance().sharedPreferences.getInt(key, getInstance().getDefaultInt(key));
    }

    public static float getFloat(String key) {
        return getInstance().sharedPreferences.getFloat(key, getInstance().getDefaultFloat(key));
    }

    public static long getLong(String key) {
        return getInstance().sharedPreferences.getLong(key, getInstance().getDefaultLong(key));
    }

    public static boolean getBoolean(String key) {
        return getInstance().sharedPreferences.getBoolean(key, getInstance().getDefaultBoolean(key));
    }

    /**
     * Dates are kept as a long of milliseconds since the epoch, the form setDate writes.
     */
    public static Date getDate(String key) {
        return new Date(getLong(key));
    }

    /**
     * apply() updates the in-memory values at once and writes to disk asynchronously, so a
     * following get already sees the new value.
     */
    public static void setString(String key, String newValue) {
        SharedPreferences.Editor editor = getInstance().sharedPreferences.edit();
        editor.putString(key, newValue);
        editor.apply();
    }

    /**
     * Stores only getTime(); a null date throws NullPointerException before anything is written.
     */
    public static void setDate(String key, Date newValue) {
        SharedPreferences.Editor editor = getInstance().sharedPreferences.edit();
        editor.putLong(key, newValue.getTime());
        editor.apply();
    }

    public static void setInt(String key, int newValue) {
        SharedPreferences.Editor editor = getInstance().sharedPreferences.edit();
        editor.putInt(key, newValue);
        editor.apply();
    }

    public static void setLong(String key, long newValue) {
        SharedPreferences.Editor editor = getInstance().sharedPreferences.edit();
        editor.putLong(key, newValue);
        editor.apply();
    }

    public static void setFloat(String key, float newValue) {
        SharedPreferences.Editor editor = getInstance().sharedPreferences.edit();
        editor.putFloat(key, newValue);
        editor.apply();
    }

    public static void setBoolean(String key, boolean newValue) {
        SharedPreferences.Editor editor = getInstance().sharedPreferences.edit();
        editor.putBoolean(key, newValue);
        editor.apply();
    }

    /**
     * Reads false through the "false" default until setSpnsInitialized(true) stores a value.
     */
    public static boolean isSpnsInitialized() {
        return UserDefaults.getBoolean(USER_DEFAULTS_KEY_SPNS_INITIALIZED);
    }

    public static void setSpnsInitialized(boolean init) {
        UserDefaults.setBoolean(USER_DEFAULTS_KEY_SPNS_INITIALIZED, init);
    }

    /**
     * Reads from its own preferences file, not sharedPreferences, so getInt or setInt with the
     * same key constant touch a different value.
     */
    public static int getStartupCounter(){
        SharedPreferences prefs = FashionChickApplication.getAppContext().getSharedPreferences("startupcounter", Context.MODE_PRIVATE);
        return prefs.getInt(UserDefaults.USER_DEFAULTS_KEY_STARTUP_SCREEN_COUNTER,0); //0 is the default value
    }

    public static void setStartupCounter(int input){
        SharedPreferences prefs = FashionChickApplication.getAppContext().getSharedPreferences("startupcounter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(UserDefaults.USER_DEFAULTS_KEY_STARTUP_SCREEN_COUNTER, input);
        // commit() writes synchronously on the calling thread, so the counter is on disk when this
        // returns.
        editor.commit();
    }

    public static void resetStartupCounter(){
        setStartupCounter(0);
    }

    /**
     * Reads then writes through the separate counter file: a stored 2 becomes 3, and with nothing
     * stored it goes from 0 to 1.
     */
    public static void incrementStartupCounter(){
        int currentStartupCounter = getStartupCounter();
        setStartupCounter(currentStartupCounter + 1);
    }

    /**
     * Like the startup counter, uses its own preferences file with a 0 default, separate from
     * sharedPreferences and defaultValues.
     */
    public static int getFavoriteInfoDialogCounter(){
        SharedPreferences prefs = FashionChickApplication.getAppContext().getSharedPreferences("favoriteinfodialogcounter", Context.MODE_PRIVATE);
        return prefs.getInt(UserDefaults.USER_DEFAULTS_KEY_FAVORITE_INFO_DIALOG_COUNTER,0); //0 is the default value
    }

    public static void setFavoriteInfoDialogCounter(int input){
        SharedPreferences prefs = FashionChickApplication.getAppContext().getSharedPreferences("favoriteinfodialogcounter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(UserDefaults.USER_DEFAULTS_KEY_FAVORITE_INFO_DIALOG_COUNTER, input);
        editor.commit();
    }

    public static void resetFavoriteInfoDialogCounter(){
        setFavoriteInfoDialogCounter(0);
    }

    /**
     * Read then write: a stored 0 becomes 1.
     */
    public static void incrementFavoriteInfoDialogCounter(){
        int currentFavoriteInfoDialogCounter = getFavoriteInfoDialogCounter();
        setFavoriteInfoDialogCounter(currentFavoriteInfoDialogCounter + 1);
    }

}
