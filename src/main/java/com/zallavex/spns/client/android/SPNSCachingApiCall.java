package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The base class for SPNS calls supporting HTTP caching.
 */
abstract class SPNSCachingApiCall<T> extends SPNSApiCall<T>
{
    // Key for the ETag header.
    private static final String KEY_HEADER_ETAG = "ETag";

    // Key for the Cache-Control header.
    private static final String KEY_HEADER_CACHE_CONTROL = "Cache-Control";

    // Key for the Date header.
    private static final String KEY_HEADER_DATE = "Date";

    /**
     * Constructs a new instance of {@link SPNSCachingApiCall}.
     *
     * @param context     Application's context.
     * @param preferences Reference SPNS preferences.
     */
    SPNSCachingApiCall(@NonNull final Context context, @NonNull final SPNSPreferences preferences)
            throws SPNSConfigurationException
    {
        super(context, preferences);
    }

    /**
     * Provides subclass implementation specific additional headers.
     *
     * @param baseUri Base URI for the call without any query parameters appended.
     * @return Map of key-value pairs where the key is the header name and the value represents the header
     * value. Implementation must return {@code null} if no additional headers required.
     */
    @SuppressWarnings("Java8MapApi")
    @Override
    @Nullable
    protected Map<String, String> provideAdditionalHeaders(final String baseUri)
    {
        // Null signals that no extra headers are needed.
        Map<String, String> headers = null;
        // Attach ETag header only if SPNS cached header data is present.
        final SPNSHTTPHeaderCache cache = getPreferences().getSPNSHTTPHeaderCache(baseUri);
        if (cache != null) {
            final String ETag = getHeader(cache.getHeaderFields(), KEY_HEADER_ETAG);
            if (!TextUtils.isEmpty(ETag)) {
                // If-None-Match with the stored ETag lets the server answer 304 Not Modified when
                // the resource is unchanged.
                headers = Collections.singletonMap("If-None-Match", ETag);
            }
        }
        return headers;
    }


    /**
     * Parses the HTTP headers of the response and stores the necessary values for later use.
     *
     * @param baseUri      Base URI for the call without any query parameters appended.
     * @param headerFields The HTTP headers retrieved from the response.
     */
    @Override
    protected void parseHeaders(final String baseUri, final Map<String, List<String>> headerFields)
    {
        // An empty URI or header map leaves any previously stored cache entry in place.
        if (!TextUtils.isEmpty(baseUri) && headerFields != null && !headerFields.isEmpty()) {
            // Store all response headers together with the request time.
            final SPNSHTTPHeaderCache cache = new SPNSHTTPHeaderCache(
                    baseUri,
                    new LinkedHashMap<>(headerFields),
                    new Date()
            );
            getPreferences().setSPNSHTTPHeaderCache(cache);
        }
    }

    /**
     * Returns the first value of the header, or null when the header is absent or has no values.
     */
    private String getHeader(final Map<String, List<String>> headers, final String key)
    {
        String value = null;

        final List<String> values = headers.get(key);

        if (values != null && !values.isEmpty()) {

            value = values.get(0);
        }

        return value;
    }

    @Nullable
    private String findCacheAge(final String cacheControl)
    {
        String cacheAge = null;
        Matcher matcher;
        // The first max-age directive wins, so "public, max-age=300" gives "300". The pattern has
        // one group, so groupCount() is always 1.
        Pattern pattern = Pattern.compile("max-age=(\\d+)");
        matcher = pattern.matcher(cacheControl);
        if (matcher.find() && matcher.groupCount() > 0) {
            cacheAge = matcher.group(1);
        }
        return cacheAge;
    }

    /**
     * Returns the potential cached result for the given URI. The cached result is returned only if the stored
     * Cache-Control max-age has not yet passed since the last request.
     *
     * @return Cached result entity; otherwise {@code null}.
     */
    @Override
    @SuppressWarnings("WeakerAccess")
    @Nullable
    protected T getCachedResult(final String baseUri)
    {
        T result = null;
        final SPNSHTTPHeaderCache cache = getPreferences().getSPNSHTTPHeaderCache(baseUri);
        if (cache != null) {
            // -1 stands for no usable max-age, and such entries are never served from cache.
            int cacheAge = -1;
            final String cacheControl = getHeader(cache.getHeaderFields(), KEY_HEADER_CACHE_CONTROL);
            if (!TextUtils.isEmpty(cacheControl)) {
                final String cacheAgeString = findCacheAge(cacheControl);
                if (!TextUtils.isEmpty(cacheAgeString)) {
                    // Digits beyond int range make parseInt throw NumberFormatException.
                    try {
                        cacheAge = Integer.parseInt(cacheAgeString);
                    } catch (NumberFormatException e) {
                        cacheAge = -1;
                    }
                }
                final Date currentTime = new Date();
                final Date lastRequestTime = cache.getLastRequestTime();
                // With max-age=300 and a last request 250 s ago, 250000 <= 300000, so the cached
                // item is returned. At 301 s the result is null. Max-age 0 never serves from
                // cache.
                if (cacheAge > 0 && currentTime.getTime() - lastRequestTime.getTime() <= TimeUnit.SECONDS
                        .toMillis(cacheAge)) {
                    result = getCachedResultItem();
                }
            }
        }
        return result;
    }

    /**
     * Returns the potential cached entity.
     *
     * @return The cached entity; otherwise {@code null}.
     */
    @Nullable
    protected abstract T getCachedResultItem();
}
