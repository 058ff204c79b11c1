/*
 * Holds a daily silenced window as two clock times and tests the device's current local time
 * against it. Equality and hashing use both ends.
 */
package com.zallavex.spns.client.android;

import android.support.annotation.NonNull;

import java.util.Calendar;

/**
 * The daily time during which received pushes are silenced: from start (inclusive) to end
 * (exclusive), over midnight when end is before start.
 */
public class SPNSQuietTime {

    @NonNull
    private final SPNSClockTime start;
    @NonNull
    private final SPNSClockTime end;

    public SPNSQuietTime(@NonNull final SPNSClockTime start, @NonNull final SPNSClockTime end) {
        this.start = start;
        this.end = end;
    }

    @NonNull
    public SPNSClockTime getStart() {
        return start;
    }

    @NonNull
    public SPNSClockTime getEnd() {
        return end;
    }

    public boolean isQuietNow() {
        // Uses the default Calendar, so the default time zone applies, and seconds are dropped.
        final int now = new SPNSClockTime(Calendar.getInstance()).getTotalMinutes();
        final int from = start.getTotalMinutes();
        final int to = end.getTotalMinutes();
        // Example with start 22:00 (1320) and end 07:00 (420): from > to, so the wrapping branch
        // runs. At 23:00 (1380), now >= from holds; at 06:59 (419), now < to holds; at 12:00
        // (720), neither does. When start equals end, the first branch can never be true, so the
        // window is never quiet.
        return from <= to ? (now >= from && now < to) : (now >= from || now < to);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SPNSQuietTime && ((SPNSQuietTime) other).start.equals(start)
                && ((SPNSQuietTime) other).end.equals(end);
    }

    @Override
    public int hashCode() {
        // With both ends in 0..1439, each pair gets its own hash, e.g. 1320 * 1440 + 420 =
        // 1901220.
        return start.hashCode() * 1440 + end.hashCode();
    }
}
