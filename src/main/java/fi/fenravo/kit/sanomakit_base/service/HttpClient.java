/*
 * Builds a new OkHttpClient on each call, with 20-second read and connect timeouts. It can take an
 * optional java.net CookieHandler as its cookie jar, and adds body-level request logging only when
 * FenravoKit.DEBUG is set.
 */
package fi.fenravo.kit.sanomakit_base.service;

import fi.fenravo.kit.sanomakit_base.FenravoKit;

import java.net.CookieHandler;
import java.util.concurrent.TimeUnit;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClient {

    private HttpClient() {

    }

    /**
     * Same client setup, with no cookie jar attached.
     */
    public static OkHttpClient getHttpClient() {
        return getHttpClient(null);
    }

    /**
     * Gets OkHttpClient with given cookieHandler
     * @param cookieHandler null or cookieHandler for the OkHttpClient
     * @return constructed OkHttpClient
     */
    public static OkHttpClient getHttpClient(CookieHandler cookieHandler) {
        HttpLoggingInterceptor mLoggingInterceptor = new HttpLoggingInterceptor();
        // BODY level logs headers and bodies. The interceptor is attached only in debug builds.
        mLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS);

        if (cookieHandler != null) {
            // JavaNetCookieJar routes OkHttp's cookies through the handler, so cookies stored in
            // it are sent and cookies received are saved back into it.
            okHttpClientBuilder.cookieJar(new JavaNetCookieJar(cookieHandler));
        }

        if (FenravoKit.DEBUG) {
            okHttpClientBuilder.addInterceptor(mLoggingInterceptor);
        }

        return okHttpClientBuilder.build();
    }
}
