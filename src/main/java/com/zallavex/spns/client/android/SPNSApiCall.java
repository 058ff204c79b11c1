package com.zallavex.spns.client.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Enables you to do a HTTP call to a spns-api implementation
 * 
 * Subclasses implement a HTTP call, parse the JSON response and populate a
 * convenient model object which is the generic result passed in as the
 * type parameter.
 *
 * @param <ResultType> 
 *        the type of model object produced when the Internet call 
 *        performed by this object succeeds; pass {@link Void} in case you are only
 *        interested in failures
 */
abstract class SPNSApiCall<ResultType> extends SPNSBackgroundTask<ResultType>
{
    private static final String baseUrl = "https://spns-api.example/api/";

    /** SPNS secret used for basic authentication. */
    private final String secret;
    /** Charset to use for decoding the response. */
    private static final Charset charset = Charset.forName("UTF-8");
    /** Buffer size for reading the API response. */
    private static final int bufferSize = 8 * 1024;

    /**
     * Constructs a new instance.
     *
     * @param context the mandatory context
     * @param prefs the mandatory preferences
     * @throws SPNSConfigurationException if required SPNS configuration is missing
     */
    SPNSApiCall(@NonNull final Context context, @NonNull final SPNSPreferences prefs) throws SPNSConfigurationException
    {
        super(context, prefs);
        // The secret is read once per instance, so later preference changes do not affect calls
        // made through this object.
        secret = prefs.getSPNSSecret();
    }

    @Override
    @Nullable
    public final ResultType call() throws SPNSCommunicationException
    {
        if (SPNSLog.LOG_ENABLED)
        {
            Log.d("SPNS", String.format("Performing the %s API call", getName()));
        }

        Uri url;

        try
        {
            // An IllegalStateException from getRegistrationId() is a RuntimeException, so it ends
            // up here and is rethrown as SPNSCommunicationException.
            url = getUrl();
        }
        catch (final SPNSException | RuntimeException ex)
        {
            throw new SPNSCommunicationException("Failed to initialize URL for HTTP connection", ex);
        }

        // A cache hit returns at once, with no dirty flag change, no network check and no request.
        // A null from the cache counts as a miss, so a null result is never served from the cache.
        ResultType result = getCachedResult(url.toString());

        if (result == null)
        {
            final SPNSPreferences prefs = getPreferences();
            // The value is captured before setDirtyDataFlag() changes it, so that
            // resetDirtyDataFlag() can restore it after a successful call.
            final boolean initialDirtyDataFlag = prefs.hasDirtyData();
            // The flag is set before the network check and the request. If anything from here on
            // throws, the flag stays as set here, because it is only restored or cleared once the
            // result has been produced.
            setDirtyDataFlag();
            // This throws only when no network is active. Without the ACCESS_NETWORK_STATE
            // permission the call goes ahead unchecked.
            checkNetworkConnection();

            HttpURLConnection con;

            try
            {
                con = setupConnection(url);
            }
            catch (final IOException | RuntimeException ex)
            {
                throw new SPNSCommunicationException("Failed to initialize HTTP connection for SPNS API call", ex);
            }

            // Order matters: the status is checked before headers and body are read, so a rejected
            // code never reaches parseHeaders() or getResultForSuccess().
            try
            {
                sendRequestBody(con);
                validateResponseCode(con);

                parseHeaders(url.toString(), con.getHeaderFields());

                final String bodyText = getResponseBody(con);
                result = processResultForSuccess(bodyText);
                resetDirtyDataFlag(initialDirtyDataFlag);
            }
            catch (final Exception ex)
            {
                throw new SPNSCommunicationException("Error while performing SPNS API call.", ex);
            }
            finally
            {
                // This runs on success and on failure. It is never reached when setupConnection()
                // fails, because control leaves at the throw above.
                con.disconnect();
            }
        }

        return result;
    }

    /**
     * Returns the cached result, if any
     * <p>
     * The default implementation always returns {@code null}, i.e. no caching. Override the method
     * in your subclass to support caching for improved performance.
     *
     * @param url the URL to use for caching
     * @return the cached result or {@code null} if the call result is not cached
     */
    @SuppressWarnings("SameReturnValue")
    @Nullable
    protected ResultType getCachedResult(@SuppressWarnings("unused") final String url)
    {
        return null;
    }

    /**
     * Parses the HTTP response headers
     * <p>
     * The default implementation is a no-op. Override the method in your subclass to get access
     * to the response headers.
     *
     * @param url the URL used for the call
     * @param headers the response headers
     */
    protected void parseHeaders(@SuppressWarnings("unused") final String url,
                                @SuppressWarnings("unused") final Map<String, List<String>> headers)
    {
    }

    /**
     * Provides user defined extra headers for the call
     * <p>
     * The default implementation does not provide any user defined headers.
     * Returns a map of header name,values.
     *
     * @return null or a map of header names,values
     */
    @Nullable
    protected Map<String, String> provideAdditionalHeaders(@SuppressWarnings("unused") final String url)
    {
        return null;
    }

    /**
     * Returns the URL
     *
     * @return the absolute URL
     * @throws SPNSException if an error occurs
     */
    @SuppressWarnings("WeakerAccess")
    @NonNull
    Uri getUrl() throws SPNSException
    {
        final Uri baseUrl = getBaseUri();
        final Uri.Builder builder = baseUrl.buildUpon();
        buildUri(builder);
        return builder.build();
    }

    /**
     * Returns the base URI
     *
     * @return the base URL
     */
    @NonNull
    Uri getBaseUri()
    {
        return Uri.parse(baseUrl);
    }

    /**
     * Builds the URI, adding paths and query parameters
     * <p>
     * The default implementation adds the registration ID as the first path element. Override the
     * method to e.g. add the application specific ID and query parameters as appropriate.
     *
     * @param builder the URI builder to use
     * @throws SPNSException if an error occurs
     */
    @SuppressWarnings({"unused"})
    void buildUri(@NonNull final Uri.Builder builder) throws SPNSException
    {
        final String registrationId = getRegistrationId();
        builder.appendPath(registrationId);
    }

    /**
     * Returns the registration ID
     *
     * @return the registration ID
     * @throws IllegalStateException if the registration ID is not available
     */
    @NonNull
    String getRegistrationId()
    {
        final SPNSPreferences prefs = getPreferences();
        final String registrationId = prefs.getRegistrationId();

        // Both null and "" are rejected, so buildUri() never appends an empty path segment.
        if (registrationId == null || registrationId.length() == 0)
        {
            throw new IllegalStateException("The registration ID is not available.");
        }

        return registrationId;
    }

    /**
     * Returns the device secret
     *
     * @return the device secret or {@code null} if the device secret is not available
     */
    @SuppressWarnings("unused")
    @Nullable
    String getDeviceSecret()
    {
        final SPNSPreferences prefs = getPreferences();
        String deviceSecret = prefs.getDeviceSecret();

        // Empty is normalized to null, so callers only need a null check.
        if (TextUtils.isEmpty(deviceSecret))
        {
            if (SPNSLog.LOG_ENABLED)
            {
                Log.w("SPNS", "Device secret is not available.");
            }

            deviceSecret = null;
        }

        return deviceSecret;
    }

    /**
     * Returns the HTTP request method
     *
     * @return the HTTP request method, defaults to {@code "GET"}
     */
    @NonNull
    String getRequestMethod()
    {
        return "GET";
    }

    /**
     * Returns the POST request body
     *
     * @return the POST request body or {@code null} if none
     * @throws Exception if an error occurs
     */
    @SuppressWarnings({"unused", "RedundantThrows"})
    @Nullable
    String getPostBody() throws Exception
    {
        return null;
    }

    /**
     * Tells whether the HTTP response is successful or not
     * <p>
     * The default implementation considers all 2xx (success) codes acceptable. If you subclass and
     * make other arrangements, override the method and validate the response code as appropriate.
     *
     * @param code the HTTP response code
     * @return {@code true} if the response code is acceptable or {@code false} otherwise
     */
    boolean isResponseCodeAcceptable(final int code)
    {
        // Only 200 to 299 pass. For example, 204 is accepted and 304 is rejected.
        return code >= 200 && code < 300;
    }

    /**
     * Tells whether you want to use authentication when performing the call
     * <p>
     * The default implementation returns {@code false}. Override the method in your subclass to use
     * authentication for the call.
     * <p>
     * If you use authentication, the SPNS secret is added to the HTTP request as basic
     * authentication.
     *
     * @return whether you want to use authentication when performing the call
     */
    boolean shouldUseAuthentication()
    {
        return false;
    }

    /**
     * Tells whether the dirty data flag should be set for the duration of the call
     * <p>
     * The default implementation returns {@code true}. Override the method in your subclass to
     * change the behavior.
     *
     * @return whether the dirty data flag should be set for the duration of the call
     */
    boolean shouldSetDirtyDataFlag()
    {
        return true;
    }

    /**
     * Tells whether the dirty data flag should be cleared in case of success
     * <p>
     * The default implementation returns {@code false}. Override the method in your subclass to
     * change the behavior.
     *
     * @return whether the dirty data flag should be cleared in case of success
     */
    boolean shouldClearDirtyDataFlagOnSuccess()
    {
        return false;
    }

    /**
     * Creates and returns the model object from the given JSON
     * <p>
     * The default implementation returns {@code null}. Override the method in your subclass and
     * parse the JSON as appropriate to create a model object to return to the caller.
     *
     * @param body the HTTP response body
     * @return the model object produced or {@code null} if none is produced
     * @throws Exception if an error occurs
     */
    @SuppressWarnings("unused")
    @Nullable
    ResultType getResultForSuccess(@NonNull final String body) throws Exception
    {
        return null;
    }

    /**
     * Checks that there is an active network connection
     *
     * @throws SPNSCommunicationException if a SPNS API call should not be made at this time
     */
    private void checkNetworkConnection() throws SPNSCommunicationException
    {
        final Context context = getContext();

        // Without this permission, getActiveNetworkInfo() cannot be used, so the check is skipped
        // rather than failing the call.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED)
        {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            if (activeNetwork == null || !activeNetwork.isConnected())
            {
                throw new SPNSCommunicationException("No active network connection, not performing the API call");
            }
        }
        else
        {
            if (SPNSLog.LOG_ENABLED)
            {
                Log.d("SPNS", String.format("Cannot check network connection, the %s permission is not granted", Manifest.permission.ACCESS_NETWORK_STATE));
            }
        }
    }

    /**
     * Sets up and returns an HTTP connection using the given URL
     *
     * @param url the URL
     * @return the HTTP connection
     * @throws IOException if an error occurs
     */
    @NonNull
    private HttpURLConnection setupConnection(@NonNull final Uri url) throws IOException
    {
        if (SPNSLog.LOG_ENABLED)
        {
            Log.d("SPNS", String.format("Setting up HTTP connection for the SPNS API request at %s", url));
        }

        URL urlObj;

        try
        {
            urlObj = new URL(url.toString());
        }
        catch (final MalformedURLException ex)
        {
            if (SPNSLog.LOG_ENABLED)
            {
                Log.e("SPNS", "Failed to build SPNS API URL", ex);
            }

            throw ex;
        }

        HttpURLConnection con;

        try
        {
            con = (HttpURLConnection) urlObj.openConnection();
        }
        catch (final IOException ex)
        {
            if (SPNSLog.LOG_ENABLED)
            {
                Log.e("SPNS", "Failed to open connection for the SPNS API request", ex);
            }

            throw ex;
        }

        try
        {
            final String requestMethod = getRequestMethod();
            con.setRequestMethod(requestMethod);
        }
        catch (final ProtocolException | RuntimeException ex)
        {
            if (SPNSLog.LOG_ENABLED)
            {
                Log.e("SPNS", "Failed to set SPNS API request method", ex);
            }

            throw ex;
        }

        if (shouldUseAuthentication())
        {
            // The user name is the literal "secret" and the password is the SPNS secret. For a
            // secret "s3", "secret:s3" is encoded as "Basic c2VjcmV0OnMz".
            final String authString = "secret" + ":" + secret;

            String authStringEnc = Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);

            // Strip any whitespace that may still be present in the encoded string
            authStringEnc = authStringEnc.replaceAll("\\s", "");

            final String authorization = "Basic " + authStringEnc;

            con.setRequestProperty("Authorization", authorization);
        }

        con.setRequestProperty("Content-Type", "application/json");
        con.setRequestProperty("Accept", "application/json");

        // Set the User-Agent property
        final String generateUserAgent = generateUserAgent();
        con.setRequestProperty("User-Agent", generateUserAgent);

        // Provide additional headers, if the user wants to override the User-Agent from the previous step
        final Map<String, String> userAdditionalHeaders = provideAdditionalHeaders(url.toString());
        if (userAdditionalHeaders != null && !userAdditionalHeaders.isEmpty())
        {
            for (final Map.Entry<String, String> e : userAdditionalHeaders.entrySet())
            {
                con.setRequestProperty(e.getKey(), e.getValue());
            }
        }

        // Redirects are followed by the connection itself, so the status that gets validated is
        // that of the final response.
        con.setInstanceFollowRedirects(true);
        // Caching is disabled so every call that misses getCachedResult() reaches the server.
        con.setUseCaches(false);
        con.setDoInput(true);

        return con;
    }

    @NonNull
    private String generateUserAgent()
    {
        final String currentUserAgent = System.getProperty("http.agent");

        String sdkVersion = null;

        try
        {
            sdkVersion = SPNS.getInstance(getContext()).getVersionName();
        }
        catch (final SPNSConfigurationException e)
        {
            if (SPNSLog.LOG_ENABLED)
            {
                Log.w("SPNS", "Failed to get SPNS version", e);
            }
        }

        // Build the following format "SPNS[/SPNS-version] [AppInfo/AppVersion]( [packageName/versionCode]) [origin user agent string]"
        final StringBuilder userAgent = new StringBuilder("SPNS");

        // The "/version" part is left out when the version is empty or could not be read.
        if (!TextUtils.isEmpty((sdkVersion)))
        {
            userAgent.append("/").append(sdkVersion);
        }

        // Using the user app information like his name and version
        final String packageName = getContext().getPackageName();
        final PackageManager pm = getContext().getPackageManager();

        PackageInfo pInfo = null;

        try
        {
            pInfo = pm.getPackageInfo(packageName, 0);
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            if (SPNSLog.LOG_ENABLED)
            {
                Log.w("SPNS", String.format("Failed to get application info for package %s", packageName), e);
            }
        }

        // Without package info, only the SPNS part and the http.agent value are sent.
        if (pInfo != null)
        {
            String appName = String.valueOf(pInfo.applicationInfo.loadLabel(pm));
            try
            {
                // URLEncoder turns spaces into "+" and escapes other reserved characters, so "My
                // App" becomes "My+App". If encoding fails, the raw label is kept.
                appName = URLEncoder.encode(appName, "UTF-8");
            }
            catch (final UnsupportedEncodingException e)
            {
                if (SPNSLog.LOG_ENABLED)
                {
                    Log.w("SPNS", String.format("Failed to get application's title for package %s", packageName), e);
                }
            }

            userAgent.append(" ").append(appName).append("/").append(pInfo.versionName);
            userAgent.append(" ").append("(").append(pInfo.packageName).append("/").append(pInfo.versionCode).append(")");
        }

        // Inner originally generated user agent
        userAgent.append(" ").append(currentUserAgent);

        return userAgent.toString();
    }

    /**
     * Sends the request body, using the given HTTP connection
     * <p>
     * The body is obtained from {@link #getPostBody()} and sent only if it is non-empty.
     *
     * @param con the HTTP connection to use
     * @throws Exception if an error occurs
     */
    private void sendRequestBody(@NonNull final HttpURLConnection con) throws Exception
    {
        String post;

        try
        {
            post = getPostBody();
        }
        catch (final Exception ex)
        {
            if (SPNSLog.LOG_ENABLED)
            {
                Log.e("SPNS", "Failed to build SPNS API request body", ex);
            }

            throw ex;
        }

        // A null or empty body sends nothing, and the request goes out with the method from
        // getRequestMethod() alone.
        if (post != null && post.length() > 0)
        {
            try
            {
                if (SPNSLog.LOG_ENABLED)
                {
                    Log.d("SPNS", String.format("Setting the HTTP request body: %s", post));
                }

                // Output is enabled only when there is a body, and it must be enabled before
                // getOutputStream() is called.
                con.setDoOutput(true);

                final OutputStream out = con.getOutputStream();
                final Writer writer = new BufferedWriter(new OutputStreamWriter(out, charset), bufferSize);
                writer.write(post);
                // The flush is needed because BufferedWriter holds up to 8192 chars. Without it,
                // short bodies would never reach the connection's stream.
                writer.flush();
            }
            catch (final IOException ex)
            {
                if (SPNSLog.LOG_ENABLED)
                {
                    Log.e("SPNS", "Failed to send POST data", ex);
                }

                throw ex;
            }
        }
    }

    /**
     * Returns the HTTP response body
     *
     * @param con the HTTP connection to use
     * @return the HTTP response body, empty if no data was received
     * @throws IOException if an error occurs
     */
    @NonNull
    private String getResponseBody(@NonNull final HttpURLConnection con) throws IOException
    {
        try
        {
            InputStream responseStream;

            // getResponseCode() returns the status already received in validateResponseCode(). It
            // does not send a new request. With the default isResponseCodeAcceptable(), codes of
            // 400 and above are rejected earlier, so the error stream branch is only reached when
            // a subclass accepts such codes.
            if (con.getResponseCode() < 400)
            {
                responseStream = con.getInputStream();
            }
            else
            {
                responseStream = con.getErrorStream();
            }

            final Reader reader = new BufferedReader(new InputStreamReader(responseStream, charset), bufferSize);
            final CharBuffer buffer = CharBuffer.allocate(bufferSize);
            final StringBuilder builder = new StringBuilder();

            // Each read fills the buffer with up to 8192 chars. flip() exposes only the chars just
            // read for append(), and clear() makes room for the next read. An empty body gives "".
            while (reader.read(buffer) != -1)
            {
                buffer.flip();
                builder.append(buffer);
                buffer.clear();
            }

            final String response = builder.toString();

            if (SPNSLog.LOG_ENABLED)
            {
                if (response.length() > 0)
                {
                    Log.d("SPNS", String.format("Received response body: %s", response));
                }
            }

            return response;
        }
        catch (final IOException ex)
        {
            if (SPNSLog.LOG_ENABLED)
            {
                Log.e("SPNS", "Failed to read API response", ex);
            }

            throw ex;
        }
    }

    /**
     * Validates the HTTP response code
     *
     * @param con the HTTP connection to use
     * @throws SPNSCommunicationException if the response code is invalid
     * @throws IOException if an error occurs
     */
    private void validateResponseCode(@NonNull final HttpURLConnection con) throws SPNSCommunicationException, IOException
    {
        final int responseCode = con.getResponseCode();

        if (SPNSLog.LOG_ENABLED)
        {
            Log.d("SPNS", String.format(Locale.ROOT, "The HTTP response code is: %d", responseCode));
        }

        if (!isResponseCodeAcceptable(responseCode))
        {
            final String error = String.format(Locale.ROOT, "Invalid HTTP response code: %d", responseCode);
            throw new SPNSCommunicationException(error);
        }
    }

    /**
     * Sets the dirty data flag, as per configuration
     */
    private void setDirtyDataFlag()
    {
        final SPNSPreferences prefs = getPreferences();

        if (shouldSetDirtyDataFlag())
        {
            if (SPNSLog.LOG_ENABLED)
            {
                Log.d("SPNS", "Setting the dirty data flag");
            }

            prefs.setDirtyData(true);
        }
    }

    /**
     * Resets the dirty data flag
     *
     * @param initialDirtyDataFlag the initial value of the flag
     */
    private void resetDirtyDataFlag(final boolean initialDirtyDataFlag)
    {
        final SPNSPreferences prefs = getPreferences();

        // Clearing takes priority. Otherwise the flag goes back to its value from before the call,
        // which also happens, as a plain rewrite, when shouldSetDirtyDataFlag() returned false.
        if (shouldClearDirtyDataFlagOnSuccess())
        {
            if (SPNSLog.LOG_ENABLED)
            {
                Log.d("SPNS", "Clearing the dirty data flag");
            }

            prefs.setDirtyData(false);
        }
        else
        {
            if (SPNSLog.LOG_ENABLED)
            {
                // The restore is logged only when the flag was actually set for the call.
                if (shouldSetDirtyDataFlag())
                {
                    Log.d("SPNS", String.format("Resetting the dirty data flag: %b", initialDirtyDataFlag));
                }
            }

            prefs.setDirtyData(initialDirtyDataFlag);
        }
    }

    /**
     * Processes the result for a successful call and returns the final model object
     *
     * @param body the HTTP response body
     * @return the final model object produced or {@code null} if none is produced
     * @throws Exception if an error occurs
     */
    @Nullable
    private ResultType processResultForSuccess(@NonNull final String body) throws Exception
    {
        try
        {
            // The body may be "" when the server sent nothing. A null return is passed on as the
            // call's result.
            return getResultForSuccess(body);
        }
        catch (final Exception ex)
        {
            if (SPNSLog.LOG_ENABLED)
            {
                Log.e("SPNS", "Failed to produce result for successful API call", ex);
            }

            throw ex;
        }
    }

    /**
     * Returns the name of the call; useful for logging and tracing
     *
     * @return the name of the call
     */
    @Override
    @NonNull
    abstract protected String getName();
}
