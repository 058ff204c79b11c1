/*
 * Records when the last synchronization call succeeded and tells whether enough time has passed to
 * ping again. Both methods are synchronized because a single instance is shared across tasks.
 */
package com.zallavex.spns.client.android;

import android.os.SystemClock;

/**
 * SPNS synchronization timer storing the state of various synchronization-related timestamps.
 */
class SPNSSynchronizationTimer {
    private static final long pingInhibitInterval;

    static {
        pingInhibitInterval = SPNSConstants.PING_INHIBIT_INTERVAL_MILLISECONDS;
    }

    /**
     * Starts at 0, which is device boot on the elapsedRealtime clock. So the first ping is allowed
     * once uptime reaches the inhibit interval.
     */
    private long lastSuccess = 0L;

    synchronized void recordSuccess() {
        lastSuccess = now();
    }

    synchronized boolean shouldPerformPing() {
        final long timeSinceLastSuccess = now() - lastSuccess;
        return (timeSinceLastSuccess >= pingInhibitInterval);
    }

    private static long now() {
        return SystemClock.elapsedRealtime();
    }
}
