/*
 * Carries one stream notification made of an event type, a playback position and a map of extra
 * labels; type and position are fixed at construction, and labels can be added later through
 * setCustomLabel.
 */
package fi.fenravo.kit.sanomakit_analytics_comscore.events;

import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_analytics_comscore.StreamSenseEventType;

import java.util.HashMap;

public class NotifyEvent extends Event {

    private static final long serialVersionUID = -9169821036478236698L;

    private StreamSenseEventType     eventType;
    private long                     position;
    // Insert additional labels for this event
    private HashMap<String, String>  eventLabels;

    public NotifyEvent(StreamSenseEventType eventType, long position,
            HashMap<String, String> eventLabels) {
        this.eventType = eventType;
        this.position = position;
        // Kept by reference, so changes made through either side are visible to both.
        this.eventLabels = eventLabels;
    }

    public HashMap<String, String> getEventLabels() {
        return eventLabels;
    }

    public StreamSenseEventType getEventType() {
        return eventType;
    }

    public long getPosition() {
        return position;
    }

    public void setCustomLabel(String key, String value) {
        // If the constructor got null, getEventLabels returns null until setCustomLabel is first
        // called, even if that call's pair is rejected.
        if (eventLabels == null)
            eventLabels = new HashMap<String, String>();

        // Pairs with a null or empty key or value are dropped; an existing key is overwritten.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
            eventLabels.put(key, value);
    }

}
