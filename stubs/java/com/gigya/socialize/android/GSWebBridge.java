// Stand-in for the Gigya SDK: joins a web view to its listener; the page's "gsapi://on_plugin_event?containerID=..&eventName=.."
// URLs reach the listener as plugin events.
package com.gigya.socialize.android;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.event.GSWebBridgeListener;

import java.util.Map;
import java.util.WeakHashMap;

public class GSWebBridge {
    private static final Map<WebView, GSWebBridgeListener> listeners = new WeakHashMap<>();

    public static void attach(Activity activity, WebView webView, GSWebBridgeListener listener) {
        listeners.put(webView, listener);
    }

    public static void detach(WebView webView) {
        listeners.remove(webView);
    }

    public static boolean handleUrl(WebView webView, String url) {
        Uri uri = Uri.parse(url);
        GSWebBridgeListener listener = listeners.get(webView);
        if (listener == null || !"gsapi".equals(uri.getScheme())) {
            return false;
        }
        // Only plugin events reach the listener in this stub; other gsapi URLs are claimed but
        // dropped, unlike the Gigya SDK, which also serves the page's API requests.
        if ("on_plugin_event".equals(uri.getHost())) {
            GSObject event = new GSObject();
            for (String name : uri.getQueryParameterNames()) {
                event.put(name, uri.getQueryParameter(name));
            }
            listener.onPluginEvent(webView, event, uri.getQueryParameter("containerID"));
        }
        return true;
    }
}
