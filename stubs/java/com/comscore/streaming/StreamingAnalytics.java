// Stand-in for the comScore SDK's StreamingAnalytics: keeps its labels, its playback session and
// every playback notification; each instance is listed in "instances" so a run can read it.
package com.comscore.streaming;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StreamingAnalytics {

    public static final List<StreamingAnalytics> instances = new CopyOnWriteArrayList<>();

    /** Null for an instance without restriction. */
    public final StreamingConfiguration configuration;
    public final Map<String, String> labels = new HashMap<>();
    private PlaybackSession playbackSession = new PlaybackSession(new HashMap<String, String>());
    /** Each notification: its labels plus "event" (bufferStart, play, pause, end, custom) and "position". */
    public final List<Map<String, String>> notifications = new CopyOnWriteArrayList<>();

    public StreamingAnalytics() {
        this(null);
    }

    public StreamingAnalytics(StreamingConfiguration configuration) {
        this.configuration = configuration;
        instances.add(this);
    }

    public void setLabels(Map<String, String> labels) {
        this.labels.putAll(labels);
    }

    public void createPlaybackSession(Map<String, String> playlistLabels) {
        playbackSession = new PlaybackSession(playlistLabels);
    }

    public PlaybackSession getPlaybackSession() {
        return playbackSession;
    }

    public void notifyBufferStart(long position, Map<String, String> labels) {
        notify("bufferStart", position, labels);
    }

    public void notifyPlay(long position, Map<String, String> labels) {
        notify("play", position, labels);
    }

    public void notifyPause(long position, Map<String, String> labels) {
        notify("pause", position, labels);
    }

    public void notifyEnd(long position, Map<String, String> labels) {
        notify("end", position, labels);
    }

    public void notifyCustomEvent(long position, Map<String, String> labels) {
        notify("custom", position, labels);
    }

    private void notify(String event, long position, Map<String, String> eventLabels) {
        Map<String, String> notification = new HashMap<>();
        if (eventLabels != null) {
            notification.putAll(eventLabels);
        }
        notification.put("event", event);
        notification.put("position", String.valueOf(position));
        notifications.add(notification);
    }
}
