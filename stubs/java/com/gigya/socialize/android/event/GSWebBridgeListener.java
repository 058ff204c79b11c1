// Stand-in for the Gigya SDK: hears what a web view attached to GSWebBridge asks for.
package com.gigya.socialize.android.event;

import android.webkit.WebView;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.android.GSLoginRequest;

public class GSWebBridgeListener {
    public void beforeLogin(WebView webView, GSLoginRequest.LoginRequestType loginRequestType, GSObject params) {
    }

    public void onLoginResponse(WebView webView, GSResponse response) {
    }

    public void onPluginEvent(WebView webView, GSObject event, String containerId) {
    }
}
