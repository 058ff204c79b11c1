/*
 * Krux fire event pairing a unique id with an attribute Bundle, both set once in the constructor.
 */
package fi.fenravo.kit.sanomakit_analytics_krux.events;

import android.os.Bundle;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

/**
 * A Krux fire event: the event's unique id and its attributes.
 */
public class FireEvent extends Event {

    private static final long serialVersionUID = 3468062239981106431L;
    private String uniqueId;
    /**
     * Transient, so Java serialization skips the Bundle: after deserialization the id is kept and
     * the attributes are null.
     */
    private transient Bundle eventAttributes;

    public FireEvent(String uniqueId, Bundle eventAttributes) {
        this.uniqueId = uniqueId;
        this.eventAttributes = eventAttributes;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public Bundle getEventAttributes() {
        return eventAttributes;
    }
}
