// Stand-in for the comScore SDK's Analytics: keeps its configuration, log level, start, foreground
// state and every view event, readable by a run; nothing is sent anywhere.
package com.comscore;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Analytics {

    private static final Configuration configuration = new Configuration();
    public static int logLevel;
    public static Context startedWith;
    public static boolean inForeground;
    public static final List<EventInfo> viewEvents = new CopyOnWriteArrayList<>();
    public static int offlineCacheFlushes;

    private Analytics() {
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void start(Context context) {
        startedWith = context;
    }

    public static void notifyEnterForeground() {
        inForeground = true;
    }

    public static void notifyExitForeground() {
        inForeground = false;
    }

    public static void notifyViewEvent(Map<String, String> labels) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.setLabels(labels);
        notifyViewEvent(eventInfo);
    }

    public static void notifyViewEvent(EventInfo eventInfo) {
        viewEvents.add(eventInfo);
    }

    /**
     * Only counts the calls, unlike the comScore SDK, which sends its cached measurements.
     */
    public static void flushOfflineCache() {
        offlineCacheFlushes++;
    }
}
