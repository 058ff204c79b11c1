/*
 * View event for a section page, whose title is taken from its section path and which can be
 * marked as the app's front page.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

import fi.fenravo.kit.sanomakit_analytics_base.ActionRef;

public class SectionView extends ContentView {

    private static final long serialVersionUID = 8631780406794636854L;

    /**
     * If true this view is main front page for the app.
     */
    private boolean isFrontPage = false;

    public SectionView(
            ContentView contentRef,
            ActionRef actionRef,
            String navPos,
            boolean isFrontPage,
            long visibilityTimeMs,
            ViewEventType eventType,
            String... section
    ){
        // The title is the last section, e.g. {"Home","Sports"} gives "Sports"; a null or empty
        // path gives an empty title.
        super(section != null && section.length != 0 ? section[section.length-1] : "" , contentRef, actionRef, navPos, visibilityTimeMs, eventType, section );
        this.isFrontPage = isFrontPage;
    }

    public boolean isFrontPage() {
        return isFrontPage;
    }

    public void setFrontPage(boolean isFrontPage) {
        this.isFrontPage = isFrontPage;
    }
}
