package nl.bririlio.fashionchick.api;

import java.nio.charset.StandardCharsets;

import okhttp3.Credentials;

/**
 * The address of a server and the credentials (HTTP Basic) its requests carry.
 */
public abstract class BaseAPIConfiguration {

    // the shop API's base URL, set at start-up (without the closing slash)
    private static String baseUrl;

    private String authorizationHeader;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * @return this server's base URL, ending in a slash.
     */
    public abstract String getServerUrl();

    public void setAuthorizationHeader(String user, String password) {
        authorizationHeader = Credentials.basic(user, password, StandardCharsets.UTF_8);
    }

    public void clearAuthorizationHeader() {
        authorizationHeader = null;
    }

    /**
     * @return the Authorization header value, or null when no user is logged in.
     */
    public String getAuthorizationHeader() {
        return authorizationHeader;
    }

    protected static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
