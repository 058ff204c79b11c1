/*
 * Asks a version-check service about the running app version and delivers the outcome to a
 * callback. check records the app id and language on the singleton and starts an AsyncTask. Its
 * doInBackground builds the URL from those fields plus the app and OS versions, sends a
 * conditional request with the shared OkHttp client and maps the status code to a Reason. Only a
 * 200 response carries data, a flat map of top-level scalar fields. Nothing is stored except the
 * download time, kept in its own preferences file. onPostExecute passes the result to the
 * callback, or logs and drops it when none was given.
 */
package fi.fenravo.kit.sanomakit_appconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.service.HttpClient;
import fi.fenravo.kit.sanomakit_base.util.AppUtils;
import fi.fenravo.kit.sanomakit_base.util.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionCheck {

    /**
     * A separate preferences file from AppConfig's, so the two timestamps are tracked
     * independently despite sharing the key name.
     */
    private static final String SHARED_PREF_NAME = "AppVersionCheckPref";

    private static final String PREF_LAST_MODIFIED_DATE = "lastmodified";

    private static AppVersionCheck instance;

    /**
     * These fields hold the arguments of the most recent check call; the background task reads
     * them when it runs, not when it is created.
     */
    private String appId;
    private String language;

    private AppVersionCheck() {}

    public static AppVersionCheck getInstance() {
        if (instance == null) {
            instance = new AppVersionCheck();
        }
        return instance;
    }

    /**
     * Invoked from onPostExecute on the main thread; doInBackground builds a result object on
     * every path it returns from.
     */
    public interface Callback {
        void handleResult(@Nullable AppVersionCheckResult result);
    }

    public void check(@NonNull String appId, @NonNull String language, @NonNull Context context, @Nullable Callback callback) {
        this.appId = appId;
        this.language = language;
        new AppVersionCheck.CheckTask(context, callback).execute();
    }

    private class CheckTask extends AsyncTask<String, Void, AppVersionCheckResult> {

        @Nullable
        private Callback callback;

        private Context context;

        CheckTask(@NonNull Context context, @Nullable Callback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected AppVersionCheckResult doInBackground(String... params) {
            // Declared outside the try so the finally block can close it on every path, including
            // exceptions.
            Response httpResponse = null;
            try {
                String appVersion = AppUtils.getAppVersionName(context);
                String osVersion = AppUtils.getOSVersion();

                // Four placeholders, in order: app id, app version name, OS version and language,
                // each inserted into the path as given.
                String urlString = String.format("https://appservice.example/appconfig/api/versionCheck/v1/appId/%s/appVersion/%s/osVersion/%s/lang/%s",
                        appId, appVersion, osVersion, language);
                OkHttpClient httpclient = HttpClient.getHttpClient();
                Request.Builder requestBuilder = new Request.Builder().url(urlString);

                // A stored positive timestamp becomes an If-Modified-Since header in GMT with
                // English names; without one the request is unconditional.
                Date lastModifiedDate = getLastModifiedDate(context);
                if (lastModifiedDate != null) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String lastModDate = dateFormat.format(lastModifiedDate);
                    requestBuilder.addHeader("If-Modified-Since", lastModDate);
                }

                Request request = requestBuilder.build();

                httpResponse = httpclient.newCall(request).execute();

                int statusCode = httpResponse.code();
                String message = null;
                if (httpResponse.header("appconfig-message") != null) {
                    message = httpResponse.header("appconfig-message");
                }
                switch (statusCode) {
                    case HttpURLConnection.HTTP_OK: {
                        InputStream inputStream = httpResponse.body().byteStream();
                        if (inputStream != null) {
                            String result = IOUtils.convertInputStreamToString(inputStream);
                            // The timestamp is stored before parsing, and parseJson swallows JSON
                            // errors, so a malformed body still returns UPDATE with an empty or
                            // partial map and moves the timestamp forward.
                            setLastModifiedDate(System.currentTimeMillis(), context);
                            return new AppVersionCheckResult(Reason.UPDATE, message, parseJson(result));
                        }
                        // Reached only when byteStream is null; the break leads to the ERROR
                        // result with an empty message after the try.
                        break;
                    }

                    case HttpURLConnection.HTTP_NO_CONTENT: {
                        // Non-200 outcomes carry no parameters, since nothing from earlier
                        // responses is kept to fall back on.
                        return new AppVersionCheckResult(Reason.NO_CONTENT, message, null);
                    }

                    case HttpURLConnection.HTTP_NOT_MODIFIED: {
                        return new AppVersionCheckResult(Reason.NO_UPDATE, message, null);
                    }

                    case HttpURLConnection.HTTP_BAD_REQUEST: {
                        return new AppVersionCheckResult(Reason.ERROR, message, null);
                    }

                    case HttpURLConnection.HTTP_NOT_FOUND: {
                        return new AppVersionCheckResult(Reason.ERROR, message, null);
                    }

                    // Any other status, for example 500, is ERROR with the header message, which
                    // is null if the server sent none.
                    default: {
                        return new AppVersionCheckResult(Reason.ERROR, message, null);
                    }
                }
            } catch (Exception e) {
                // Network and other failures become ERROR with the exception's message; the
                // finally block still closes the response.
                SKLogger.log(SKLogger.LogType.ERROR, e.getLocalizedMessage(), e);
                return new AppVersionCheckResult(Reason.ERROR, e.getMessage(), null);
            } finally {
                if (httpResponse != null) {
                    httpResponse.close();
                }
            }
            // Only the 200 case with a null body stream reaches this line.
            return new AppVersionCheckResult(Reason.ERROR, "", null);
        }

        @Override
        protected void onPostExecute(AppVersionCheckResult result) {
            // Runs on the main thread after doInBackground returns.
            if (callback == null) {
                SKLogger.log(SKLogger.LogType.ERROR, "Callback is not provided for App Version Check, result will be omitted!");
            } else {
                callback.handleResult(result);
            }
        }

        /**
         * Returns null when the stored value is 0 or absent, so no conditional header is added.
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

        private void setLastModifiedDate(long timestamp, Context context) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = sharedPreferences.edit();
            prefEditor.putLong(PREF_LAST_MODIFIED_DATE, timestamp);
            prefEditor.apply();
        }

        /**
         * Keeps only top-level String, Integer, Long, Boolean and Double values, skipping objects,
         * arrays and JSON null; for {"a":"x","b":[1],"c":2} the map is {a="x", c=2}. On a
         * JSONException the entries read so far are returned.
         */
        private HashMap<String, Object> parseJson(String json) {
            HashMap<String, Object> jsonMap = new HashMap<>();
            try {
                JSONObject jObject = new JSONObject(json);
                Iterator itr = jObject.keys();
                while (itr.hasNext()) {
                    String k = (String) itr.next();
                    Object v = jObject.get(k);
                    if (v instanceof String) {
                        jsonMap.put(k, jObject.getString(k));
                    } else if (v instanceof Integer) {
                        jsonMap.put(k, jObject.getInt(k));
                    } else if (v instanceof Long) {
                        jsonMap.put(k, jObject.getLong(k));
                    } else if (v instanceof Boolean) {
                        jsonMap.put(k, jObject.getBoolean(k));
                    } else if (v instanceof Double) {
                        jsonMap.put(k, jObject.getDouble(k));
                    }
                }
            } catch (JSONException e) {
                SKLogger.log(SKLogger.LogType.ERROR, e.getLocalizedMessage(), e);
            }
            return jsonMap;

        }

    }

}
