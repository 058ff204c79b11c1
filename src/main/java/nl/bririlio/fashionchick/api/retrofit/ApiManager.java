/*
 * Builds the Retrofit ApiService for the shop API lazily. Each endpoint method turns its arguments
 * into a parameter map with params and hands the call to enqueue, which reports through
 * APIListener on the main thread. Requests go through OkHttp clients that add a
 * BaseAPIConfiguration's Authorization header at send time and share one cookie jar stored in
 * UserDefaults, so the session outlives the process. The newsletter sign-up skips Retrofit and
 * posts JSON with its own client to the MCP server. The service keeps the URL it was built with,
 * so createApi must run again after the base URL changes.
 */
package nl.bririlio.fashionchick.api.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.bririlio.fashionchick.api.APIConfiguration;
import nl.bririlio.fashionchick.api.APIListener;
import nl.bririlio.fashionchick.api.BaseAPIConfiguration;
import nl.bririlio.fashionchick.api.MCPConfiguration;
import nl.bririlio.fashionchick.storage.UserDefaults;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the shop API's calls (ApiService) and hands each answer to its listener on the main
 * thread: the body as text on a 2xx answer, else the error. The service is built on first use and
 * again by createApi, from the base URL of the moment.
 */
public class ApiManager {

    /**
     * volatile, so the unlocked first check in getInstance never sees a partly built instance.
     */
    private static volatile ApiManager instance = null;

    /**
     * The servers' cookies, kept in UserDefaults per host: a Facebook sign-up's session carries no
     * credentials, so openActiveSession restores it at the next start by its cookie.
     */
    private static final CookieJar COOKIES = new CookieJar() {
        // Merges by cookie name only, across paths. Cookies in the response replace stored ones
        // with the same name and all others are kept: with a and b stored and a response setting b
        // and c, the result holds the new b, c and the old a.
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            Set<String> names = new HashSet<>();
            StringBuilder kept = new StringBuilder();
            for (Cookie cookie : cookies) {
                names.add(cookie.name());
                // toString writes each cookie in Set-Cookie form, one per line, so Cookie.parse
                // can read it back in stored.
                kept.append(cookie).append('\n');
            }
            // stored has already dropped expired entries. A cookie the server sends with a past
            // expiry therefore replaces the old one by name, and is itself filtered out on the
            // next read.
            for (Cookie old : stored(url)) {
                if (!names.contains(old.name())) {
                    kept.append(old).append('\n');
                }
            }
            // One entry per host, so the shop API and MCP server keep separate cookies.
            UserDefaults.setString("UDK_cookies_" + url.host(), kept.toString());
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = new ArrayList<>();
            for (Cookie cookie : stored(url)) {
                // matches checks domain, path and the secure flag against this URL, because stored
                // returns the host's cookies for every path.
                if (cookie.matches(url)) {
                    cookies.add(cookie);
                }
            }
            return cookies;
        }

        /** The unexpired cookies kept for the URL's host, whatever their path. */
        private List<Cookie> stored(HttpUrl url) {
            List<Cookie> cookies = new ArrayList<>();
            String kept = UserDefaults.getString("UDK_cookies_" + url.host());
            // Nothing stored yet gives a null string and therefore no cookies.
            for (String line : kept == null ? new String[0] : kept.split("\n")) {
                // Lines that Cookie.parse cannot read come back null and are skipped.
                Cookie cookie = Cookie.parse(url, line);
                if (cookie != null && cookie.expiresAt() > System.currentTimeMillis()) {
                    cookies.add(cookie);
                }
            }
            return cookies;
        }
    };

    /**
     * Guarded by this object's monitor: both createApi and api are synchronized, so a caller never
     * races a rebuild.
     */
    private ApiService apiService;
    /**
     * Built on the first newsletter sign-up.
     */
    private OkHttpClient mcpClient;
    /**
     * Retrofit callbacks and newsletter results are posted here, so every APIListener runs on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ApiManager getInstance() {
        // The unlocked check avoids taking the lock once the instance exists; the second check
        // stops two threads from each creating one.
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    public synchronized void createApi() {
        // Retrofit requires a base URL that ends in a slash, which getServerUrl adds. The base URL
        // is read now, and a later setBaseUrl has no effect until createApi runs again. The shop
        // API's base URL must already be set.
        apiService = new Retrofit.Builder()
                .baseUrl(APIConfiguration.getInstance().getServerUrl())
                .client(client(APIConfiguration.getInstance()))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(ApiService.class);
    }

    /**
     * Builds the service on first use.
     */
    private synchronized ApiService api() {
        if (apiService == null) {
            createApi();
        }
        return apiService;
    }

    /**
     * A client that adds the configuration's credentials, when there are any, and the session
     * cookies to each request.
     */
    private static OkHttpClient client(final BaseAPIConfiguration configuration) {
        // Each client gets the shared cookie jar and an interceptor for its own configuration.
        return new OkHttpClient.Builder().cookieJar(COOKIES).addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // Read for each request, so setting or clearing the header on the configuration
                // affects an existing client without rebuilding it; when it is null the request
                // goes without Authorization.
                String authorization = configuration.getAuthorizationHeader();
                Request request = chain.request();
                if (authorization != null) {
                    request = request.newBuilder().header("Authorization", authorization).build();
                }
                return chain.proceed(request);
            }
        }).build();
    }

    /**
     * The map of the given keys and values, without the keys whose value is null.
     */
    private static Map<String, String> params(Map<String, String> base, String... keysAndValues) {
        // A new map on each call, so the caller's base map is copied and never changed.
        Map<String, String> params = new HashMap<>();
        if (base != null) {
            params.putAll(base);
        }
        // Pairs are read two at a time and a trailing key without a value is ignored. Later pairs
        // override base keys: base {id=1, page=2} with "id", "7" gives {id=7, page=2}.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Drops every null value, whether it came from the base map or a pair: params("type",
        // "comment", "article_id", "12", "comment", null) gives {type=comment, article_id=12}.
        params.values().removeAll(Collections.singleton(null));
        return params;
    }

    private static Map<String, String> params(String... keysAndValues) {
        return params(null, keysAndValues);
    }

    /**
     * T is a JsonElement, so toString on the body yields JSON text for the listener.
     */
    private static <T extends JsonElement> void enqueue(Call<T> call, final APIListener listener) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Success needs both a 2xx status and a body; a 2xx answer with no body, such as
                // 204, goes to onFailure.
                if (response.isSuccessful() && response.body() != null) {
                    listener.onSuccess(response.body().toString());
                } else {
                    // The HttpException carries the response, so the listener can read its status
                    // code.
                    listener.onFailure(new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable throwable) {
                // Network and conversion errors arrive here, already on the main thread through
                // the callback executor.
                listener.onFailure(throwable);
            }
        });
    }

    public void downloadFeeds(APIListener listener) {
        enqueue(api().downloadFeeds(params()), listener);
    }

    public void downloadLanguages(String deviceType, APIListener listener) {
        enqueue(api().downloadLanguages(params("device", deviceType)), listener);
    }

    public void downloadConfiguration(APIListener listener) {
        enqueue(api().downloadConfiguration(params()), listener);
    }

    public void downloadMenuItems(APIListener listener) {
        // The menu and carousel endpoints differ from each other only in their type parameter.
        enqueue(api().downloadMenuItems(params("type", "menu")), listener);
    }

    public void downloadCarouselPages(APIListener listener) {
        enqueue(api().downloadCarouselPages(params("type", "carousel")), listener);
    }

    /**
     * @param url the key of the page: app_privacy, app_copyright or app_disclaimer
     */
    public void downloadContent(String url, APIListener listener) {
        enqueue(api().downloadContent(params("type", url)), listener);
    }

    public void downloadCategories(APIListener listener) {
        enqueue(api().downloadCategories(params()), listener);
    }

    public void downloadBrands(APIListener listener) {
        enqueue(api().downloadBrands(params()), listener);
    }

    public void downloadShops(APIListener listener) {
        enqueue(api().downloadShops(params()), listener);
    }

    /**
     * @param id the article's id, or null for the list of articles
     */
    public void downloadArticles(String id, APIListener listener) {
        enqueue(api().downloadArticles(params("id", id)), listener);
    }

    public void postArticleComment(String articleId, String comment, APIListener listener) {
        enqueue(api().postArticleComment(params("type", "comment", "article_id", articleId, "comment", comment)), listener);
    }

    public void deleteArticleComment(String commentId, APIListener listener) {
        enqueue(api().deleteArticleComment(params("type", "delete_comment", "comment_id", commentId)), listener);
    }

    public void downloadProducts(Map<String, String> parameters, APIListener listener) {
        enqueue(api().downloadProducts(params(parameters)), listener);
    }

    public void searchProducts(Map<String, String> parameters, APIListener listener) {
        enqueue(api().searchProducts(params(parameters)), listener);
    }

    public void downloadSuggestions(Map<String, String> parameters, APIListener listener) {
        enqueue(api().downloadSuggestions(params(parameters)), listener);
    }

    public void downloadProduct(String productId, APIListener listener) {
        enqueue(api().downloadProduct(params("id", productId)), listener);
    }

    public void downloadSearchHints(String text, APIListener listener) {
        enqueue(api().downloadSearchHints(params("q", text)), listener);
    }

    public void downloadOutfits(Map<String, String> parameters, APIListener listener) {
        enqueue(api().downloadOutfits(params(parameters)), listener);
    }

    public void downloadOutfit(String id, Map<String, String> parameters, APIListener listener) {
        // Because the pairs override the base map, the id argument wins over any "id" in
        // parameters.
        enqueue(api().downloadOutfit(params(parameters, "id", id)), listener);
    }

    public void downloadUserProfile(APIListener listener) {
        enqueue(api().downloadUserProfile(params()), listener);
    }

    public void downloadUserProfile(Map<String, String> parameters, APIListener listener) {
        enqueue(api().downloadUserProfile(params(parameters)), listener);
    }

    public void mergeProfile(Map<String, String> parameters, APIListener listener) {
        enqueue(api().mergeProfile(params(parameters)), listener);
    }

    public void logout(APIListener listener) {
        enqueue(api().logout(params("type", "logout")), listener);
    }

    public void registerUser(Map<String, String> parameters, APIListener listener) {
        enqueue(api().registerUser(params(parameters)), listener);
    }

    public void registerUser(String userName, String password, String email, APIListener listener) {
        // Pair order does not matter to the server; a null email or password is dropped from the
        // map rather than sent.
        enqueue(api().registerUser(params("type", "register", "username", userName, "email", email, "password", password)), listener);
    }

    public void forgotPassword(String email, APIListener listener) {
        enqueue(api().forgotPassword(params("type", "forgot_password", "email", email)), listener);
    }

    public void likeProduct(String productId, APIListener listener) {
        enqueue(api().likeProduct(params("type", "like", "product_id", productId)), listener);
    }

    public void unlikeProduct(String productId, APIListener listener) {
        enqueue(api().unlikeProduct(params("type", "unlike", "product_id", productId)), listener);
    }

    /**
     * Signs the address up for the newsletter on the MCP server (newsletter.json); the listener gets the
     * server's answer as it is (a text for the user).
     */
    public void signUpForNewsletter(Context context, String email, String name, final APIListener listener) {
        // Built lazily under the same monitor as the Retrofit service.
        synchronized (this) {
            if (mcpClient == null) {
                // This client adds MCPConfiguration's Authorization header and shares the cookie
                // jar, which keeps its cookies under the MCP host.
                mcpClient = client(MCPConfiguration.getInstance());
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("name", name);
        // The server URL is read on each call, so an mcp_url that arrives with a later
        // configuration is used without rebuilding the client.
        Request request = new Request.Builder()
                .url(MCPConfiguration.getInstance().getServerUrl() + "newsletter.json")
                .post(RequestBody.create(MediaType.get("application/json; charset=UTF-8"), body.toString()))
                .build();
        // OkHttp runs these callbacks on a background thread; both paths post to mainHandler
        // before calling the listener.
        mcpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // The status code is captured before the body is closed.
                final int code = response.code();
                final String text;
                // The body is read here, off the main thread, and closed by try-with-resources; a
                // null body counts as empty text.
                try (ResponseBody responseBody = response.body()) {
                    text = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    // A failure while reading the body is reported like a network failure.
                    onFailure(call, e);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A 2xx answer passes the raw text on; any other status becomes an
                        // IOException such as "HTTP 400" followed by the server's text.
                        if (code >= 200 && code < 300) {
                            listener.onSuccess(text);
                        } else {
                            listener.onFailure(new IOException("HTTP " + code + " " + text));
                        }
                    }
                });
            }
        });
    }
}
