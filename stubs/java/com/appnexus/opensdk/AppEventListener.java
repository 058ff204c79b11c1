// Stand-in for the AppNexus SDK: listener for app events sent by a creative.
package com.appnexus.opensdk;

public interface AppEventListener {
    void onAppEvent(AdView adView, String name, String data);
}
