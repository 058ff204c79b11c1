/*
 * Holds a time of day as one minute count, built directly or from a Calendar's hour and minute,
 * and compares, hashes and prints by that count alone.
 */
package com.zallavex.spns.client.android;

import android.support.annotation.NonNull;

import java.util.Calendar;
import java.util.Locale;

/**
 * A time of day in minutes after midnight, e.g. 22:30 is 1350.
 */
public class SPNSClockTime {

    /**
     * Not range-checked, so a value such as 1500 is kept and later prints as "25:00".
     */
    private final int totalMinutes;

    public SPNSClockTime(final int totalMinutes) {
        this.totalMinutes = totalMinutes;
    }

    /**
     * The hour and minute of the calendar's time.
     */
    public SPNSClockTime(@NonNull final Calendar calendar) {
        // Seconds are dropped: 22:30:59 gives 22 * 60 + 30 = 1350.
        this(calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
    }

    public int getTotalMinutes() {
        return totalMinutes;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SPNSClockTime && ((SPNSClockTime) other).totalMinutes == totalMinutes;
    }

    @Override
    public int hashCode() {
        return totalMinutes;
    }

    @Override
    public String toString() {
        // Locale.ROOT keeps the digits ASCII whatever the default locale is; 5 prints as "00:05".
        return String.format(Locale.ROOT, "%02d:%02d", totalMinutes / 60, totalMinutes % 60);
    }
}
