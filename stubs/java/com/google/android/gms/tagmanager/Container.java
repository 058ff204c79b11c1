// Stand-in for the Google Tag Manager SDK's Container: the container id and its JSON.
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

public class Container {

    public final String containerId;
    public final JSONObject json;

    Container(String containerId, JSONObject json) {
        this.containerId = containerId;
        this.json = json;
    }
}
