/*
 * Content view for one article: it passes no nav position to ContentView and stores the given id,
 * and getGTMString places the title in front of the section-based string for this type.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

import fi.fenravo.kit.sanomakit_analytics_base.ActionRef;

public class ArticleView extends ContentView {
    public ArticleView(
            String title,
            String id,
            ContentView contentRef,
            ActionRef actionRef,
            long visibilityTimeMs,
            ViewEventType eventType,
            String... section
    ){
        super(title, contentRef, actionRef, null, visibilityTimeMs, eventType, section);
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }
}
