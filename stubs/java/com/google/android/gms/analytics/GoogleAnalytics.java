// Stand-in for the Google Analytics SDK (play-services-analytics): keeps its settings and every hit
// its trackers are given, readable by a run; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /** Every hit sent by a tracker, oldest first; each is the built hit with "trackingId" added. */
    public final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();
    public Application autoActivityReports;
    public int localDispatchPeriod;
    public boolean advertisingIdCollection;
    public boolean appOptOut;
    public boolean dryRun;
    /** How many times the local hits were dispatched. */
    public int dispatches;
    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void enableAutoActivityReports(Application application) {
        autoActivityReports = application;
    }

    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public void dispatchLocalHits() {
        dispatches++;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public Logger getLogger() {
        return logger;
    }
}
