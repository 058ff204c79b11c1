/*
 * Downloads an application's remote configuration over HTTP, keeps the last successful copy in a
 * private file, and returns that stored copy to callers together with a status. Both check
 * overloads run getAppConfigResult in an AsyncTask; one waits for it, the other hands the result
 * to a listener. getAppConfigResult builds the URL and a conditional request, executes it with the
 * shared OkHttp client and maps the status code in parseAppConfigResponse. On 200 the JSON body is
 * converted into nested maps and lists under the system and app keys and serialized to the file,
 * and the download time is stored in shared preferences so the next request carries
 * If-Modified-Since. Every result built by getAppConfigResult, errors included, carries whatever
 * loadParameters reads back from the file, so an unchanged or failed check still yields the last
 * saved configuration.
 */
package fi.fenravo.kit.sanomakit_appconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import fi.fenravo.kit.sanomakit_base.service.HttpClient;
import fi.fenravo.kit.sanomakit_base.util.AppUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use for getting the configuration of an application
 */
public class AppConfig {

    /**
     * Response header whose value, when present, becomes the result message for 200, 204, 304, 400
     * and 404; other codes get a message built from the status instead.
     */
    private static final String HEADER_APP_CONFIG_MESSAGE = "appconfig-message";

    private static final String TAG = "FenravoKit App Config";

    /**
     * The three placeholders take, in order, the app id, the app version name and the release
     * type; for example "news", "2.1" and "beta" end the path with
     * appId/news/appVersion/2.1/releaseType/beta.
     */
    private static final String URL_TO_FORMAT = "https://appservice.example/appconfig/api/config/v1/appId/%s/appVersion/%s/releaseType/%s";
    /**
     * Name of the app-private file holding the serialized parameter map; saveJson writes it and
     * loadParameters reads it.
     */
    private static final String PARAMETER_FILE_NAME = "appconfigparameters";
    /**
     * Preference key for the epoch-millisecond time of the last stored download; 0 or absent means
     * no conditional header is sent.
     */
    private static final String PREF_LAST_MODIFIED_DATE = "lastmodified";

    private static final String SHARED_PREF_NAME = "AppConfigPref";

    private static final String JSON_KEY_SYSTEM = "system";
    private static final String JSON_KEY_APP = "app";

    /**
     * Created lazily by getInstance. AppConfig has no instance fields, so the only state shared
     * between calls is the parameter file and the preferences entry.
     */
    private static AppConfig instance;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Returns null when the stored value is 0 or absent. saveJson also writes 0 after a failed
     * save, so in that case the next request asks for the full configuration again.
     */
    private Date getLastModifiedDate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        long timestamp = sharedPreferences.getLong(PREF_LAST_MODIFIED_DATE, 0);
        if (timestamp > 0) {
            return new Date(timestamp);
        } else {
            return null;
        }
    }

    /**
     * apply writes to disk asynchronously, but later reads of the same preferences in this process
     * see the new value at once.
     */
    private void setLastModifiedDate(long timestamp, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        prefEditor.putLong(PREF_LAST_MODIFIED_DATE, timestamp);
        prefEditor.apply();
    }

    /**
     * readLine drops line terminators, so the lines are concatenated with nothing between them
     * before being returned as one string.
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder result = new StringBuilder();

        while ((line = bufferedReader.readLine()) != null) {
            result.append(line);
        }
        inputStream.close();
        return result.toString();
    }

    /**
     * Use for getting the configuration of an application. <b>Please note that this method will block the calling
     * thread. This method requires the network connection.</b>
     *
     * @param appId       String containing the identifier of the application
     * @param releaseType String containing the release type of an application (alpha, beta, prod, etc.)
     * @return an AppConfigResult with the new or old configuration values or null if unrecoverable error happened
     */
    @Nullable
    public AppConfigResult check(@NonNull String appId, @NonNull String releaseType, @NonNull Context context) {
        // The task is created without a listener, so onPostExecute notifies nobody and the result
        // comes only from get, which blocks until doInBackground finishes.
        AppConfigResult result = null;
        try {
            result = new CheckTask(context, appId, releaseType, null).execute().get();
        } catch (InterruptedException | ExecutionException e) {
            // Interruption or a failure inside the task leaves result null, which is then
            // returned.
            Log.e(TAG, "Failed to execute AppConfig check.", e);
        }
        return result;
    }

    /**
     * Use for getting the configuration of an application. <b>Please note that this method will <u>NOT</u> block the
     * calling thread. This method requires the network connection.</b>
     *
     * @param context                is the Context for accessing the shared preferences and obtaining local filesystem
     * @param appId                  String containing the identifier of the application
     * @param releaseType            String containing the release type of an application (alpha, beta, prod, etc.)
     * @param appConfigResultListener is the listener for result
     */
    public void check(@NonNull Context context, @NonNull String appId, @NonNull String releaseType,
                      @NonNull AppConfigResultListener appConfigResultListener) {
        // Returns at once; the result reaches the listener from onPostExecute, which AsyncTask
        // runs on the main thread.
        new CheckTask(context, appId, releaseType, appConfigResultListener).execute();
    }

    /**
     * Performs the request on the calling thread and never returns null. Any exception, whether
     * from the network, from parsing or writing in saveJson, or from reading the body, becomes an
     * ERROR result carrying the exception message and the last stored parameters.
     */
    @NonNull
    public AppConfigResult getAppConfigResult(@NonNull Context context, @NonNull String appId,
                                              @NonNull String releaseType) {
        AppConfigResult appConfigResult;
        try {
            String url = getAppConfigUrl(context, appId, releaseType);
            Request request = getAppConfigRequest(context, url);

            OkHttpClient httpclient = HttpClient.getHttpClient();

            // Blocking call through the shared client obtained from HttpClient.getHttpClient.
            Response response = httpclient.newCall(request).execute();
            try {
                appConfigResult = parseAppConfigResponse(context, response);
            } finally {
                // Closing the body in finally releases the response even when parsing throws,
                // before the exception reaches the outer catch.
                response.body().close();
            }

        } catch (Exception e) {
            Log.e(TAG, "Failed to get AppConfig result", e);
            // loadParameters is read again here so a failed check still returns the previously
            // saved configuration, or an empty map if none was ever saved.
            appConfigResult = new AppConfigResult(Reason.ERROR, e.getMessage(), loadParameters(context));
        }
        return appConfigResult;
    }

    private String getAppConfigUrl(Context context, String appId, String releaseType) {
        // The installed app's version name is inserted into the path as given, between the app id
        // and the release type.
        String appVersion = AppUtils.getAppVersionName(context);
        return String.format(URL_TO_FORMAT, appId, appVersion, releaseType);
    }

    private Request getAppConfigRequest(Context context, String url) {
        Request.Builder request = new Request.Builder().url(url);
        // Only after a successful save has stored a timestamp is If-Modified-Since added, which
        // lets the server answer 304 instead of resending the configuration.
        Date lastModifiedDate = getLastModifiedDate(context);
        if (lastModifiedDate != null) {
            // HTTP dates use English day and month names in GMT, hence the fixed Locale and time
            // zone regardless of device settings.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String lastModDate = dateFormat.format(lastModifiedDate);
            request.addHeader("If-Modified-Since", lastModDate);
        }
        return request.build();
    }

    private AppConfigResult parseAppConfigResponse(Context context, Response response) throws IOException {
        AppConfigResult appConfigResult;
        int statusCode = response.code();

        // Null when the server sends no such header; the message is then null in every branch that
        // uses it.
        String appConfigMessage = null;
        if (response.header(HEADER_APP_CONFIG_MESSAGE) != null) {
            appConfigMessage = response.header(HEADER_APP_CONFIG_MESSAGE);
        }

        // Labels match by value, so default sitting between the cases changes nothing except for
        // the fall-through out of the 200 case.
        switch (statusCode) {
            // A 200 with a body stream saves it and returns UPDATE. If byteStream gave null,
            // control falls through into default and an ERROR result is built instead.
            case HttpURLConnection.HTTP_OK: {
                InputStream inputStream = response.body().byteStream();
                if (inputStream != null) {
                    String result = convertInputStreamToString(inputStream);
                    // saveJson runs before the timestamp is stored, so if parsing or writing
                    // throws, setLastModifiedDate is skipped and the exception ends up in
                    // getAppConfigResult's catch.
                    saveJson(result, context);
                    // The device clock at download time, not a server header, becomes the next
                    // If-Modified-Since value.
                    setLastModifiedDate(System.currentTimeMillis(), context);
                    // The returned parameters are read back from the file just written, not taken
                    // from the map saveJson returns.
                    appConfigResult = new AppConfigResult(Reason.UPDATE, appConfigMessage, loadParameters(context));
                    return appConfigResult;
                }
            }
            default: {
                // Example: a 500 with reason "Internal Server Error" gives "Unknown problem.
                // Response code: 500, message: Internal Server Error"; the appconfig-message
                // header is not used here.
                String exceptionMessage = "Unknown problem. Response code: " + statusCode + ", message: " + response.message();
                appConfigResult = new AppConfigResult(Reason.ERROR, exceptionMessage, loadParameters(context));
                break;
            }
            // Nothing is downloaded, and the stored file and timestamp stay as they are.
            case HttpURLConnection.HTTP_NOT_MODIFIED: {
                appConfigResult = new AppConfigResult(Reason.NO_UPDATE, appConfigMessage, loadParameters(context));
                break;
            }
            // A 204 also leaves the stored file and timestamp untouched and returns the old
            // parameters.
            case HttpURLConnection.HTTP_NO_CONTENT:  {
                appConfigResult = new AppConfigResult(Reason.NO_CONTENT, appConfigMessage, loadParameters(context));
                break;
            }
            // 400 and 404 both report ERROR but carry the server's header message rather than a
            // built one.
            case HttpURLConnection.HTTP_BAD_REQUEST:  {
                appConfigResult = new AppConfigResult(Reason.ERROR, appConfigMessage, loadParameters(context));
                break;
            }
            case HttpURLConnection.HTTP_NOT_FOUND: {
                appConfigResult = new AppConfigResult(Reason.ERROR, appConfigMessage, loadParameters(context));
                break;
            }
        }
        return appConfigResult;
    }

    /**
     * Keeps only the top-level "system" and "app" objects, each converted into a map; any other
     * top-level key is dropped, and a body with neither writes an empty map over the previous
     * file. The returned map is ignored by parseAppConfigResponse.
     */
    private Map<String, Map<String, Object>> saveJson(String json, Context context) {
        Map<String, Map<String, Object>> jsonMap = new HashMap<>();
        Map<String, Object> appItemsMap = new HashMap<>();
        Map<String, Object> systemItemsMap = new HashMap<>();
        try {
            // A malformed body, or a system or app value that is not a JSON object, throws here or
            // in getJSONObject and is rethrown below as IllegalStateException.
            JSONObject jObject = new JSONObject(json);
            if (jObject.has(JSON_KEY_SYSTEM)) {
                JSONObject systemItems = jObject.getJSONObject(JSON_KEY_SYSTEM);
                if (systemItems != null) {
                    storeItemInMap(systemItemsMap, systemItems);
                    jsonMap.put(JSON_KEY_SYSTEM, systemItemsMap);
                }
            }
            if (jObject.has(JSON_KEY_APP)) {
                JSONObject appItems = jObject.getJSONObject(JSON_KEY_APP);
                if (appItems != null) {
                    storeItemInMap(appItemsMap, appItems);
                    jsonMap.put(JSON_KEY_APP, appItemsMap);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse AppConfig response.", e);
            throw new IllegalStateException("Failed to parse AppConfig response.", e);
        }

        ObjectOutputStream output = null;

        try {
            // MODE_PRIVATE replaces the whole file, so the previous configuration is overwritten,
            // not merged.
            output = new ObjectOutputStream(context.openFileOutput(PARAMETER_FILE_NAME, Context.MODE_PRIVATE));
            // Written with Java serialization, which loadParameters reverses with readObject.
            output.writeObject(jsonMap);
            output.flush();
        } catch (Exception e) {
            Log.e(TAG, "Failed to save AppConfig response.", e);
            // Resetting the timestamp to 0 makes the next request unconditional, so a failed write
            // is not followed by a 304 that would leave the file stale or missing.
            setLastModifiedDate(0, context);
            throw new IllegalStateException("Failed to save AppConfig response.", e);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    // A close failure is only logged; the data was already flushed.
                    Log.e(TAG, "Failed to close stream at AppConfig response save.", e);
                }
            }
        }
        return jsonMap;
    }

    /**
     * Scalars are taken through the typed getters. Nested objects and arrays have no scalar form,
     * so the raw value is passed on and converted recursively. A JSON null is stored as null.
     */
    private void storeItemInMap(Map<String, Object> itemsMap, JSONObject object) throws JSONException {
        Iterator iterator = object.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object value = object.get(key);
            // For {"a":1,"b":{"c":true}}, key a yields Integer 1 here, while b yields null, so the
            // raw JSONObject is passed on and becomes the nested map {c=true}.
            Object primitiveValue = getPrimitiveValueFromJsonObjectForKey(object, key);
            if (primitiveValue == null && value != JSONObject.NULL) {
                primitiveValue = value;
            }
            storeItemInMap(itemsMap, key, primitiveValue);
        }
    }

    /**
     * Converts one value: objects become HashMaps, arrays become ArrayLists, and anything else,
     * including null, is stored as given.
     */
    private void storeItemInMap(Map<String, Object> itemsMap, String jsonKey, Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject nestedJSon = (JSONObject) value;
            Map<String, Object> nestedMap = new HashMap<>();
            storeItemInMap(nestedMap, nestedJSon);
            tryAddValueToMap(itemsMap, jsonKey, nestedMap);
        } else if (value instanceof JSONArray) {
            JSONArray nestedJsonArray = (JSONArray) value;
            List<Object> nestedList = new ArrayList<>();
            // Each element is converted by its own type: objects to maps, nested arrays to a
            // one-entry map, and all others through the typed getter.
            for (int nestedArrayIndex = 0; nestedArrayIndex < nestedJsonArray.length(); nestedArrayIndex++) {
                Object arrayEntry = nestedJsonArray.get(nestedArrayIndex);
                if (arrayEntry instanceof JSONObject) {
                    Map<String, Object> nestedMap = new HashMap<>();
                    JSONObject nestedJsonObject = (JSONObject) arrayEntry;
                    storeItemInMap(nestedMap, nestedJsonObject);
                    nestedList.add(nestedMap);
                } else if (arrayEntry instanceof JSONArray) {
                    Map<String, Object> nestedMap = new HashMap<>();
                    JSONArray nestedJSonarray = (JSONArray) arrayEntry;
                    // A nested array is wrapped in a map keyed by its index, so {"k":[[1,2]]}
                    // stores k as a list holding {"0"=[1,2]}.
                    storeItemInMap(nestedMap, Integer.toString(nestedArrayIndex), nestedJSonarray);
                    nestedList.add(nestedMap);
                } else {
                    // Elements that are none of the five scalar types, such as JSON null, come
                    // back null and are added as null entries.
                    nestedList.add(getPrimitiveValueFromJsonArrayForIndex(nestedJsonArray, nestedArrayIndex));
                }
            }
            tryAddValueToMap(itemsMap, jsonKey, nestedList);
        } else {
            tryAddValueToMap(itemsMap, jsonKey, value);
        }
    }

    /**
     * Returns a value only for Boolean, Integer, Long, Double and String; every other type,
     * including nested JSON and JSONObject.NULL, gives null so the caller decides what to store.
     */
    private Object getPrimitiveValueFromJsonObjectForKey(JSONObject object, String key) throws JSONException {
        Object value = object.get(key);
        Object primitiveValue = null;
        if (value instanceof Boolean) {
            primitiveValue = object.getBoolean(key);
        } else if (value instanceof Integer) {
            primitiveValue = object.getInt(key);
        } else if (value instanceof Long) {
            primitiveValue = object.getLong(key);
        } else if (value instanceof Double) {
            primitiveValue = object.getDouble(key);
        } else if (value instanceof String) {
            primitiveValue = object.getString(key);
        }
        return primitiveValue;
    }

    /**
     * Same type dispatch as the key-based version, reading by array index instead.
     */
    private Object getPrimitiveValueFromJsonArrayForIndex(JSONArray jsonArray, int index) throws JSONException {
        Object value = jsonArray.get(index);
        Object primitiveValue = null;
        if (value instanceof Boolean) {
            primitiveValue = jsonArray.getBoolean(index);
        } else if (value instanceof Integer) {
            primitiveValue = jsonArray.getInt(index);
        } else if (value instanceof Long) {
            primitiveValue = jsonArray.getLong(index);
        } else if (value instanceof Double) {
            primitiveValue = jsonArray.getDouble(index);
        } else if (value instanceof String) {
            primitiveValue = jsonArray.getString(index);
        }
        return primitiveValue;
    }

    /**
     * If the key already maps to a List, the value is appended to that list rather than replacing
     * it; otherwise the value is put, overwriting any non-list entry. Example: with k holding [1],
     * adding 2 leaves k as [1, 2].
     */
    private <T> void tryAddValueToMap(Map<String, Object> map, String key, T value) {
        if (map.containsKey(key)) {
            Object valueInMap = map.get(key);
            if (valueInMap instanceof List) {
                List<T> listForMapValue = (List) valueInMap;
                listForMapValue.add(value);
                map.put(key, listForMapValue);
            } else {
                map.put(key, value);
            }
        } else {
            map.put(key, value);
        }
    }

    /**
     * Deserializes the file written by saveJson and never returns null: a missing file (no
     * successful 200 yet) or any read or cast failure yields a new empty map.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public Map<String, Map<String, Object>> loadParameters(Context context) {
        Map<String, Map<String, Object>> parameters = null;
        ObjectInputStream is = null;
        try {
            is = new ObjectInputStream(context.openFileInput(PARAMETER_FILE_NAME));
            // The cast checks only that the object is a Map; the generic key and value types are
            // not verified.
            parameters = (Map<String, Map<String, Object>>) is.readObject();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Content not available", e);
        } catch (Exception e) {
            Log.e(TAG, "Failed to load parameters.", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e(TAG, "Failed to close stream at parameters load.", e);
                }
            }
        }
        if (parameters != null) {
            return parameters;
        } else {
            return new HashMap<>();
        }
    }

    /**
     * Runs getAppConfigResult off the main thread. With a listener the result is reported in
     * onPostExecute; without one, the blocking check collects it through get.
     */
    private class CheckTask extends AsyncTask<String, Void, AppConfigResult> {

        private String appId;
        private String releaseType;
        private Context context;

        private AppConfigResultListener appConfigResultListener;

        CheckTask(Context context, String appId, String releaseType,
                  AppConfigResultListener appConfigResultListener) {
            this.context = context;
            this.appId = appId;
            this.releaseType = releaseType;
            this.appConfigResultListener = appConfigResultListener;
        }

        @Override
        protected AppConfigResult doInBackground(String... params) {
            return getAppConfigResult(context, appId, releaseType);
        }

        @Override
        protected void onPostExecute(AppConfigResult appConfigResult) {
            super.onPostExecute(appConfigResult);
            // Null only when the task was started by the blocking check overload.
            if (appConfigResultListener != null) {
                appConfigResultListener.onAppConfigAvailable(appConfigResult);
            }
        }
    }

}
