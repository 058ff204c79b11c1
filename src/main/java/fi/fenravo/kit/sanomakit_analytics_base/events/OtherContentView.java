/*
 * General-purpose ContentView with no extra state; its constructors are shortcuts that fill
 * ContentView's arguments with null, 0 or Appear where the caller gives none.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

import fi.fenravo.kit.sanomakit_analytics_base.ActionRef;

public class OtherContentView extends ContentView {

    private static final long serialVersionUID = 6023240182194308154L;

    public OtherContentView(
            String title,
            ContentView contentRef,
            ActionRef actionRef,
            String navPos,
            long visibilityTimeMs,
            ViewEventType eventType,
            String... section
    ){
        super(title, contentRef, actionRef, navPos, visibilityTimeMs, eventType, section);
    }

    /**
     * Only this form stores an id, so getId on views built by the other constructors returns null.
     */
    public OtherContentView(
            String title,
            ContentView contentRef,
            ActionRef actionRef,
            String navPos,
            String type,
            String id,
            String... section
    ) {
        super(title, contentRef, actionRef, navPos, 0, ViewEventType.Appear, section);
        this.id = id;
    }

    /**
     * Passing no sections gives ContentView a zero-length array, so getGTMString returns just the
     * domain unless a custom title is set.
     */
    public OtherContentView(
            String title,
            ContentView contentRef,
            ActionRef actionRef
    ) {
        super(title, contentRef, actionRef, null, 0, ViewEventType.Appear);
    }

    public OtherContentView(
            String title,
            ContentView contentRef,
            ActionRef actionRef,
            long visibilityTimeMs,
            ViewEventType eventType
    ){
        super(title, contentRef, actionRef, null, visibilityTimeMs, eventType);
    }

    /**
     * No title, previous view or action reference is given, so the title stays null.
     */
    public OtherContentView(String... section) {
        super(null, null, null, null, 0, ViewEventType.Appear, section);
    }

    public OtherContentView(long visibilityTimeMs, ViewEventType eventType, String... section) {
        super(null, null, null, null, visibilityTimeMs, eventType, section);
    }
}
