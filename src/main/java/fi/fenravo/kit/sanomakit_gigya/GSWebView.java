/*
 * Hosts screen-set plugins in a WebView wired to GSWebBridge: plugin events from one fixed
 * container are routed to a GSPluginListener, and a ProgressRequestListener is shown and hidden
 * around page loads, login requests and the plugin's load event. Every constructor runs init(),
 * which applies the WebView settings and installs the two inner clients. Attaching to a window
 * registers the view for FenravoKit network callbacks and attaches the bridge to the hosting
 * Activity; detaching undoes both. The failedToLoadContent flag is shared by the client, which
 * clears it when a load starts and sets it on any error, and onNetworkChanged, which reloads after
 * connectivity returns.
 */
package fi.fenravo.kit.sanomakit_gigya;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSLoginRequest;
import com.gigya.socialize.android.GSWebBridge;
import com.gigya.socialize.android.event.GSPluginListener;
import com.gigya.socialize.android.event.GSWebBridgeListener;

import fi.fenravo.kit.sanomakit_base.InitializationException;
import fi.fenravo.kit.sanomakit_base.SKNetworkChangeListener;
import fi.fenravo.kit.sanomakit_base.FenravoKit;

import java.util.Map;

public class GSWebView extends WebView implements SKNetworkChangeListener {

    /**
     * Receives load, error and other plugin events plus the error objects built in
     * GSWebViewClient; while null, events are dropped but progress is still hidden.
     */
    private GSPluginListener gsPluginListener;
    private static final String TAG = GSWebView.class.getName();
    /**
     * Plugin events from any other container are ignored completely, including the progress hide
     * on load.
     */
    private static final String CONTAINER_ID = "SA_screenset_container";

    @Nullable
    private ProgressRequestListener progressRequestListener;

    // Device may loose internet connection and/or return a controlled HTML _error page after onPageFinished() of Gigya WebView has been invoked.
    // That is why we have to keep track of did the page actually load and then reload it.
    private boolean failedToLoadContent = false;

    /**
     * Each constructor ends in init(), so a view built from code or inflated from XML gets the
     * same settings and clients.
     */
    public GSWebView(Context context) {
        super(context);
        init();
    }

    public GSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public GSWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);
        // The initial scale is a percentage, and 1 requests the smallest zoom, which works
        // together with the wide viewport set below.
        setInitialScale(1);
        setFocusable(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setPluginState(WebSettings.PluginState.ON);
        getSettings().setUseWideViewPort(true);
        // With caching off, every load and every reload after reconnect goes to the network.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setAppCacheEnabled(false);
        getSettings().setDomStorageEnabled(true);
        getSettings().setLoadsImagesAutomatically(true);
        // Software rendering for this view's layer instead of hardware acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // These file-URL access settings exist only from API 16, so older devices keep their
        // defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setAllowUniversalAccessFromFileURLs(false);
            getSettings().setAllowFileAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode, available from API 21, lets some insecure subresources load
            // inside secure pages.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // These clients maintain failedToLoadContent and drive the progress callbacks, so
        // replacing them turns off reconnect reloads and progress handling.
        setWebViewClient(new GSWebViewClient());
        setWebChromeClient(new GSWebChromeClient());
    }

    /**
     * Reloads only when connectivity returns and the last load reported an error. A new load
     * clears the flag, so a loaded page is not reloaded on every reconnect.
     */
    @Override
    public void onNetworkChanged(boolean connected) {
        if (connected && failedToLoadContent) {
            reload();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // If FenravoKit is not initialized, the exception is only printed and the view works
            // without reload-on-reconnect.
            FenravoKit.getInstance().registerNetworkChangeListener(this);
        } catch (InitializationException e) {
            e.printStackTrace();
        }
        // getContext() is cast to Activity, so this view must be created with an Activity context;
        // any other context throws ClassCastException when the view is attached.
        GSWebBridge.attach((Activity) getContext(), this, new GSWebBridgeListener() {

            @Override
            public void beforeLogin(WebView webView, GSLoginRequest.LoginRequestType loginRequestType, GSObject gsObject) {
                // Progress is shown before a login starts and hidden again in onLoginResponse.
                super.beforeLogin(webView, loginRequestType, gsObject);
                if (progressRequestListener != null) {
                    progressRequestListener.showProgress();
                }
            }

            @Override
            public void onLoginResponse(WebView handler, GSResponse response) {
                super.onLoginResponse(handler, response);
                if (progressRequestListener != null) {
                    progressRequestListener.hideProgress();
                }
            }

            @Override
            public void onPluginEvent(WebView webView, GSObject eventObj, String container) {
                handlePluginEvent(container, eventObj);
            }
        });
    }

    private void handlePluginEvent(String container, GSObject eventObj) {
        if (container.equals(CONTAINER_ID)) {
            // A missing eventName becomes "", which matches neither case and goes to onEvent.
            String eventName = eventObj.getString("eventName", "");
            if (eventName.equals("load")) {
                if (progressRequestListener != null) {
                    progressRequestListener.hideProgress();
                }
            }
            if (gsPluginListener != null) {
                switch (eventName) {
                    case "load":
                        // No fragment exists for a WebView, so null is passed where the listener
                        // expects one.
                        gsPluginListener.onLoad(null, eventObj);
                        break;
                    case "error":
                        gsPluginListener.onError(null, eventObj);
                        break;
                    default:
                        gsPluginListener.onEvent(null, eventObj);
                        break;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bridge is detached before unregistering, reversing the order used in
        // onAttachedToWindow.
        GSWebBridge.detach(this);
        try {
            FenravoKit.getInstance().removeRegisteredNetworkChangeListener(this);
        } catch (InitializationException e) {
            e.printStackTrace();
        }
    }

    public void setGsPluginListener(GSPluginListener gsPluginListener) {
        this.gsPluginListener = gsPluginListener;
    }

    public void setProgressRequestListener(@Nullable ProgressRequestListener progressRequestListener) {
        this.progressRequestListener = progressRequestListener;
    }

    public class GSWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (GSAPI.OPTION_TRACE) {
                Log.d(TAG, "Navigating to " + url);
            }
            // Each load starts clean, so the flag only reflects errors of the current load.
            failedToLoadContent = false;
            if (progressRequestListener != null) {
                progressRequestListener.showProgress();
            }
        }

        /**
         * The failure flag is cleared when a load starts, so an error reported during this load
         * still lets onNetworkChanged reload it.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressRequestListener != null) {
                progressRequestListener.hideProgress();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The bridge gets the first chance at each URL; returning true stops the WebView from
            // loading a URL the bridge consumed.
            return (GSWebBridge.handleUrl(view, url)
                    || super.shouldOverrideUrlLoading(view, url));
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            failedToLoadContent = true;
            super.onReceivedError(view, request, error);
            // Headers are logged one entry per line, or "Null or empty." when absent; logging
            // needs API 21, where WebResourceRequest exists.
            if (request != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    StringBuilder requestHeaders = new StringBuilder();
                    if (request.getRequestHeaders() != null && !request.getRequestHeaders().isEmpty()) {
                        for (Map.Entry<String, String> entry : request.getRequestHeaders().entrySet()) {
                            requestHeaders.append(entry.toString()).append("\n");
                        }
                    } else {
                        requestHeaders.append("Null or empty.");
                    }
                    Log.e(TAG, "Error occurred in GSWebView:" +
                            "\nMethod: " + request.getMethod() +
                            "\nRequest headers:\n" + requestHeaders.toString() +
                            "\nURL: " + request.getUrl().toString()
                    );
                }
            }
            // Only subresource failures, or calls without a request, reach the listener; a
            // main-frame failure only sets the flag and is logged. For example, a failed image
            // load produces onError with errorCode 500032.
            if (gsPluginListener != null && (request == null || !request.isForMainFrame())) {
                GSObject errorObject = new GSObject();
                errorObject.put("errorCode", 500032);
                // The description is added only from API 23, so on older devices the object
                // carries just the code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.e("", error.getErrorCode() + ": " + error.getDescription());
                    errorObject.put("description", error.getDescription());
                }
                gsPluginListener.onError(null, errorObject);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            failedToLoadContent = true;
            Log.e(TAG, "Error occurred in GSWebView:" +
                    "\nErrorCode: " + errorCode +
                    "\nDescription: " + description +
                    "\nFailing URL: " + failingUrl);
            if (gsPluginListener != null) {
                GSObject errorObject = new GSObject();
                errorObject.put("errorCode", 500032);
                errorObject.put("description", "Failed loading " + failingUrl);
                gsPluginListener.onError(null, errorObject);
            }
        }
    }

    public class GSWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Confirming at once and returning true means no dialog is shown and the page's
            // alert() returns immediately.
            result.confirm();
            return true;
        }
    }

    /**
     * Calls may repeat: a page start shows progress, and the page finish, the plugin load event
     * and a login response each hide it.
     */
    public interface ProgressRequestListener {
        void showProgress();

        void hideProgress();
    }

}
