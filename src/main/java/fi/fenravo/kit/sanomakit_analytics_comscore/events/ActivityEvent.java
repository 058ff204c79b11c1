/*
 * Wraps an activity lifecycle change as an event: the constructor fixes a Resume or Pause value,
 * and getAppEventTypeString turns it into the matching TYPE_ string.
 */
package fi.fenravo.kit.sanomakit_analytics_comscore.events;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

public class ActivityEvent extends Event {

    private static final long serialVersionUID = -5568968720997156220L;

    public static final String TYPE_PAUSE = "activity_pause";
    public static final String TYPE_RESUME = "activity_resume";

    public enum ActivityEventType {
        Resume,
        Pause,
    }

    private ActivityEventType activityEventType;

    public ActivityEvent(ActivityEventType eventType) {
        this.activityEventType = eventType;
    }

    public ActivityEventType getActivityEventType() {
        return activityEventType;
    }

    /**
     * converts the event type into string.
     * 
     * @return Event type string
     */
    public String getAppEventTypeString() {
        String s = "";
        ActivityEventType etype = getActivityEventType();

        // Resume gives "activity_resume" and Pause gives "activity_pause"; the constructor accepts
        // null, and a null type makes this switch throw NullPointerException.
        switch (etype) {
            case Resume:
                s = ActivityEvent.TYPE_RESUME;
                break;
            case Pause:
                s = ActivityEvent.TYPE_PAUSE;
                break;
        }

        return s;
    }

}
