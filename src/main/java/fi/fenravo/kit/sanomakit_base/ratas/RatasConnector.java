/*
 * Builds a GET request to a configured Ratas URL, attaches device id, advertising id and opt-out
 * cookies, runs it off the main thread, and passes the parsed key-value pairs to a listener in
 * onPostExecute. update stores its arguments, starts a RatasRequestTask and posts updateRunnable
 * on a main-looper Handler to repeat the same call every two hours. Each update call first clears
 * pending callbacks, so only one refresh stays scheduled. The connector's CookieManager is shared
 * by the OkHttpClient and the task: the task writes cookies into it before the request, and the
 * client's cookie jar sends them. Response bodies are read first as an object with an adkv map,
 * with a flat JSON object as the fallback.
 */
package fi.fenravo.kit.sanomakit_base.ratas;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fi.fenravo.kit.sanomakit_base.InitializationException;
import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.FenravoKit;
import fi.fenravo.kit.sanomakit_base.service.HttpClient;
import fi.fenravo.kit.sanomakit_base.util.AppUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the ids of the app/device to the Ratas ad targeting service using URL and location.
 */
public class RatasConnector {

    /**
     * Opt-out values sent to Ratas
     */
    public enum OptOut {
        /**
         * Callers pass these through getValue() into update's optOuts; the task checks only
         * BEHAVIORAL_TARGETING by value.
         */
        BEHAVIORAL_TARGETING("bt"), LOCATION("loc1");
        private String value;

        OptOut(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Use this listener to get values from Ratas.
     */
    public interface RatasListener {
        /**
         * Called once per returned key in onPostExecute. It is not called when the URL is empty,
         * the request fails, or the parsed map is empty.
         */
        public void onRatasValueChanged(String key, String value);
    }

    /**
     * Built once with cookieManager as its cookie jar, so cookies added to that manager go out
     * with requests to matching URIs.
     */
    private OkHttpClient sClient;

    private CookieManager cookieManager;

    /**
     * Bound to the main looper, so scheduled refreshes call update, and start their tasks, on the
     * main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Arguments of the latest update call, replayed by updateRunnable.
     */
    private String currentUrl, currentShogunId, currentDeviceId;

    private Location currentLocation;

    private RatasListener currentListener;

    private String[] currentOptOuts;

    private String analyticsUserAgent;

    /**
     * 2 hours = 7,200,000 ms between automatic refreshes.
     */
    private final long refreshInterval = TimeUnit.HOURS.toMillis(2);

    /**
     * Shared by every task of this connector, so the advertising id lookup happens at most once
     * per connector.
     */
    private boolean triedToReadAdvertisingId = false;

    /**
     * Because update reposts this runnable, refreshes repeat with the stored URL, ids, listener
     * and the same Location object, not a newer one.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            update(currentUrl, currentShogunId, currentDeviceId, currentLocation, currentListener, currentOptOuts);
        }
    };

    /**
     * Prepare the HTTP client for making URL GET requests with cookies
     */
    public RatasConnector() {
        cookieManager = new CookieManager();
        // ACCEPT_ALL keeps cookies set by the Ratas server so they are sent back on later
        // requests.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        sClient = HttpClient.getHttpClient(cookieManager);
    }

    /**
     * User agent for analytics
     *
     * @param context
     * @param appName name of the app
     */
    public void setAnalyticsUserAgent(Context context, String appName) {
        analyticsUserAgent = AppUtils.getAnalyticsUserAgent(context, appName);
    }

    /**
     * Analytics user agent
     * @return the user agent, or null if not set
     */
    public String getAnalyticsUserAgent() {
        return analyticsUserAgent;
    }

    /**
     * Removes every pending handler callback first, so repeated calls never stack refresh timers.
     * optOuts may be empty but not null, because the task loops over it and joins it.
     */
    public void update(String url, String shogunId, String deviceId, Location location, RatasListener ratasListener, String... optOuts) {
        handler.removeCallbacksAndMessages(null);

        RatasRequestTask task = new RatasRequestTask();
        task.setShogunId(shogunId);
        task.setDeviceId(deviceId);
        task.setLocation(location);
        task.setListener(ratasListener);
        task.setUrl(url);
        task.setOptOuts(optOuts);
        task.execute();

        // Stored after the task starts; the task already holds its own references to these values.
        this.currentUrl = url;
        this.currentShogunId = shogunId;
        this.currentDeviceId = deviceId;
        this.currentLocation = location;
        this.currentListener = ratasListener;
        this.currentOptOuts = optOuts;

        handler.postDelayed(updateRunnable, refreshInterval);
    }

    /**
     * Holds one request's inputs. The setters run before execute, and doInBackground reads the
     * volatile fields on the worker thread; listener is read only in onPostExecute.
     */
    private class RatasRequestTask extends AsyncTask<Object, Integer, Map<String, String>> {
        private volatile String shogunId, deviceId, url;
        private volatile Location location;
        private RatasListener listener;
        private volatile String[] optOuts;

        public RatasListener getListener() {
            return listener;
        }

        public void setListener(RatasListener listener) {
            this.listener = listener;
        }

        public String getShogunId() {
            return shogunId;
        }

        public void setShogunId(String shogunId) {
            this.shogunId = shogunId;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        public String[] getOptOuts() {
            return optOuts;
        }

        public void setOptOuts(String[] optOuts) {
            this.optOuts = optOuts;
        }

        /**
         * Returns null when url is empty or the request throws or gets a non-success response;
         * otherwise it returns the parsed map, which may be empty.
         */
        @Override
        protected Map<String, String> doInBackground(Object... params) {
            // Request url: <url>/shogun/<shogunId>?lat=<latitude>&long=<longitude>
            Map<String, String> keyValues = null;

            if (TextUtils.isEmpty(url)) {
                SKLogger.log(SKLogger.LogType.WARNING, "RATAS URL is empty. Won't perform RATAS calls.");

                return null;
            }
            // Prepare the request
            StringBuilder builder = new StringBuilder(url);

            // With shogunId "abc", a url ending "/r" and location 60.1,24.9, the path becomes
            // ".../r/shogun/abc?lat=60.1&long=24.9".
            if (!url.endsWith("/")) {
                builder.append("/");
            }

            boolean btOptOuted = false;

            // Only "bt" changes the path; every opt-out value, known or not, still goes into the
            // FenravoOO cookie.
            for (String optOut : optOuts) {
                if (OptOut.BEHAVIORAL_TARGETING.getValue().equals(optOut)) {
                    btOptOuted = true;
                }
            }

            // Without a shogunId, or after a "bt" opt-out, the path segment is "-/-", so no id
            // appears in the URL.
            if (shogunId != null && !btOptOuted) {
                builder.append("shogun");
                builder.append("/");
                builder.append(shogunId);
            } else {
                builder.append("-");
                builder.append("/");
                builder.append("-");
            }

            if (location != null) {
                // Location as query params
                builder.append("?");
                builder.append("lat=");
                builder.append(location.getLatitude());

                builder.append("&");
                builder.append("long=");
                builder.append(location.getLongitude());
            }

            Request.Builder requestBuilder = new Request.Builder().url(builder.toString());

            // The cookie store needs a java.net.URI; if parsing fails, uri stays null and every
            // cookie step is skipped.
            URI uri = null;
            try {
                uri = new URI(builder.toString());
            } catch (URISyntaxException e) {
                SKLogger.log(SKLogger.LogType.ERROR, e.getLocalizedMessage(), e);
            }
            if (uri != null && deviceId != null) {
                // Android ID cookie values
                setAndroidIdToCookieStore(uri, cookieManager);
            }

            // Opt-outs cookie values
            if (uri != null) {
                // An empty optOuts array gives an empty FenravoOO value, which is still added. For
                // example, ["bt","loc1"] gives "bt,loc1". Adding a cookie for the same URI
                // replaces the earlier one.
                String optOutsToBeSend = TextUtils.join(",", optOuts);
                cookieManager.getCookieStore().add(uri, rootPathCookie("FenravoOO", optOutsToBeSend));
            }

            if (analyticsUserAgent != null) {
                requestBuilder.addHeader("User-Agent", analyticsUserAgent);
            }

            // Execute
            Request request = requestBuilder.build();

            try {

                logHeadersAndUrl(request);

                // Blocking call, made on the worker thread. Any exception from building, sending
                // or parsing is logged, and keyValues stays null.
                Response response = sClient.newCall(request).execute();

                keyValues = parseResponse(request, response);
                // Closed after the body has been read, to release the connection.
                response.close();

            } catch (Exception e) {
                SKLogger.log(SKLogger.LogType.ERROR, e.getLocalizedMessage(), e);
            }

            return keyValues;
        }

        private void logHeadersAndUrl(Request request) {
            // Header and URL logging happens only in debug builds.
            if (FenravoKit.DEBUG) {
                // Log headers
                if (request.headers() != null) {
                    Set<String> headerNames = request.headers().names();
                    for (String headerName : headerNames) {
                        SKLogger.log(SKLogger.LogType.DEBUG, "Setting header: " + headerName + "=" + request.headers().get(headerName));
                    }
                }
                SKLogger.log(SKLogger.LogType.DEBUG, "Executing url: " + request.url());
            }
        }

        /**
         * A missing or non-2xx response gives null. A successful one gives a map unless reading
         * the body throws an IOException.
         */
        private Map<String, String> parseResponse(Request request, Response response) {
            Map<String, String> keyValues = null;

            // Process response
            if (response != null && response.isSuccessful()) {
                SKLogger.log(SKLogger.LogType.DEBUG, "Got response " + response);
                try {
                    keyValues = parseRatasResponse(response.body().string());
                } catch (IOException e) {
                    SKLogger.log(SKLogger.LogType.ERROR, e.getLocalizedMessage(), e);
                }
            } else {
                String responseText;

                if (response == null) {
                    responseText = "No response for request: " + request.toString();
                } else {
                    responseText = response.toString();
                }

                SKLogger.log(SKLogger.LogType.ERROR, "Failed to get response: " + responseText);
            }
            return keyValues;
        }

        /**
         * CookieManager sends a stored cookie only when its path matches the request's, and a
         * cookie without a path matches none, so the hand-made cookies get the root path.
         */
        private HttpCookie rootPathCookie(String name, String value) {
            HttpCookie cookie = new HttpCookie(name, value);
            cookie.setPath("/");
            return cookie;
        }

        private void setAndroidIdToCookieStore(URI uri, CookieManager manager) {
            // AndroidID is always added here. AndroidAdvertisingID is added only when FenravoKit
            // already holds an id or the single lookup returns one.
            manager.getCookieStore().add(uri, rootPathCookie("AndroidID", deviceId));

            try {
                // getInstance can throw InitializationException. That is logged, and the AndroidID
                // cookie is already in the store by then.
                String advertisingId = FenravoKit.getInstance().getAdvertisingId();

                // Only one lookup per connector; if it returns null, later requests send no
                // advertising cookie unless FenravoKit already holds a value.
                if (advertisingId == null && !triedToReadAdvertisingId) {
                    // Read the advertising id only once
                    RatasConnector.this.triedToReadAdvertisingId = true;
                    advertisingId = AppUtils.getAdvertisingId(FenravoKit.getInstance().getContext());
                }

                if (advertisingId != null) {
                    // Cached in FenravoKit so later requests skip the lookup.
                    FenravoKit.getInstance().setAdvertisingId(advertisingId);
                    manager.getCookieStore().add(uri, rootPathCookie("AndroidAdvertisingID", advertisingId));
                }
            } catch (InitializationException e) {
                SKLogger.log(SKLogger.LogType.ERROR, e.getLocalizedMessage(), e);
            }
        }

        /**
         * Parse the Ratas response in the new format
         *
         * @param response Ratas response
         * @return Key-values
         */
        private Map<String, String> parseRatasResponse(String response) {
            // A missing or empty adkv map, or any Gson exception, falls back to the flat v1 parse.
            // The returned map is therefore never null, though it may be empty.
            HashMap<String, String> keyValues = new HashMap<>();

            try {
                Gson gson = new GsonBuilder().create();
                RatasResponse ratasResponse = gson.fromJson(response, RatasResponse.class);

                if (ratasResponse != null && ratasResponse.getAdkv() != null && !ratasResponse.getAdkv().isEmpty()) {
                    Map<String, String> adkvs = ratasResponse.getAdkv();
                    parseAdKVs(adkvs, keyValues);
                } else {
                    tryParseV1RatasResponse(response, keyValues);
                }
            } catch (Exception e) {
                SKLogger.log(SKLogger.LogType.ERROR, e.getLocalizedMessage(), e);
                tryParseV1RatasResponse(response, keyValues);
            }
            return keyValues;
        }

        /**
         * Joins the AdKVs into a single "adkv" value
         */
        private void parseAdKVs(Map<String, String> adkvs, HashMap<String, String> keyValues) {
            if (adkvs != null && !adkvs.isEmpty()) {
                List<String> keyValuePairs = new ArrayList<>();
                for (Map.Entry<String, String> kvEntry : adkvs.entrySet()) {
                    keyValuePairs.add(kvEntry.getKey() + "=" + kvEntry.getValue());
                }
                // For example, adkv {"a":"1","b":"2"} becomes "adkv" -> "a=1;b=2", in the map's
                // iteration order.
                keyValues.put("adkv", TextUtils.join(";", keyValuePairs));
            }
        }

        /**
         * Tries to parse v1 Ratas response, a flat JSON object e.g. {"rmsm":"hel"}
         */
        private void tryParseV1RatasResponse(String response, HashMap<String, String> keyValues) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                Iterator<String> keys = jsonObject.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    // getString returns numbers and booleans as their text. A JSONException
                    // partway through keeps the pairs already added.
                    String value = jsonObject.getString(key);

                    keyValues.put(key, value);
                }
            } catch (JSONException ex) {
                SKLogger.log(SKLogger.LogType.ERROR, ex.getLocalizedMessage(), ex);
            }
        }

        @Override
        protected void onPostExecute(Map<String, String> keyValues) {
            // This runs on the main thread after doInBackground. A null map, from an empty URL or
            // a failed request, produces no callbacks.
            if (listener != null && keyValues != null) {
                for (Map.Entry<String, String> entry : keyValues.entrySet()) {
                    listener.onRatasValueChanged(entry.getKey(), entry.getValue());
                }
            }
        }
    }
}
