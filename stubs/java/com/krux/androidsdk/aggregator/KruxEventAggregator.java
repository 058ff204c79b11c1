// Stand-in for the Krux SDK: keeps its configuration, the segments callback (a run delivers
// segments through it), every page view and every fired event; nothing is sent anywhere.
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KruxEventAggregator {

    public static String configId;
    public static boolean debug;
    public static KruxSegments segmentsCallback;
    /** Each page view: "pageName" (a String) plus "pageAttributes" and "userAttributes" (Bundles). */
    public static final List<Bundle> pageViews = new CopyOnWriteArrayList<>();
    /** Each fired event: "uid" (a String) plus "attributes" (a Bundle). */
    public static final List<Bundle> firedEvents = new CopyOnWriteArrayList<>();

    private KruxEventAggregator() {
    }

    public static void initialize(Context context, String configId, KruxSegments segments, boolean debug) {
        KruxEventAggregator.configId = configId;
        KruxEventAggregator.segmentsCallback = segments;
        KruxEventAggregator.debug = debug;
    }

    public static void trackPageView(String pageName, Bundle pageAttributes, Bundle userAttributes) {
        Bundle pageView = new Bundle();
        pageView.putString("pageName", pageName);
        pageView.putBundle("pageAttributes", pageAttributes);
        pageView.putBundle("userAttributes", userAttributes);
        pageViews.add(pageView);
    }

    public static void fireEvent(String uid, Bundle attributes) {
        Bundle event = new Bundle();
        event.putString("uid", uid);
        event.putBundle("attributes", attributes);
        firedEvents.add(event);
    }
}
