/*
 * Base for screen and content view events: it holds the section path, title, the view shown before
 * it, the kind of view event and time on screen, and builds the page string for GTM. Subclasses
 * call the constructor and may set the protected id afterwards. getGTMString checks the runtime
 * type to choose between a title built by a CustomContentView and one joined from sections.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_analytics_base.ActionRef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ContentView extends UiEvent {

    /**
     * Type of the view event
     */
    public enum ViewEventType { Appear, Disappear, Click, Save, Fav, ScrollDepth }

    private static final long serialVersionUID = -5497786868522222219L;
    protected String id;
    /**
     * Section names in the order given; constructSectionTitle joins them with " - ".
     */
    private String[] sectionHierarchy;
    private String title;
    private ContentView contentRef;
    private ViewEventType eventType;
    private long visibilityTime;
    private String customTitle;
    private boolean ignoreSpring;

    public ContentView(
            String title,
            ContentView contentRef,
            ActionRef actionRef,
            String navPos,
            long visibilityTimeMs,
            ViewEventType eventType,
            String... sectionHierarchy
    ) {
        super(actionRef, navPos);
        this.sectionHierarchy = sectionHierarchy;
        this.title = title;

        // Clearing the referenced view's own contentRef keeps only one level of history, so
        // walking or serialising the chain stops after the previous view; this changes the object
        // the caller passed in.
        if(contentRef != null) contentRef.setContentRef(null); // prevent circular recursions
        this.contentRef = contentRef; // view that was before this content view

        this.visibilityTime = visibilityTimeMs; // time in screen
        this.eventType = eventType; // describes the view event that happened
    }

    public String[] getSectionHierarchy() {
        return sectionHierarchy;
    }

    public void setSectionHierarchy(String[] sectionHierarchy) {
        this.sectionHierarchy = sectionHierarchy;
    }

    public String getTitle() {
        return title;
    }

    public ContentView getContentRef() {
        return contentRef;
    }

    public void setContentRef(ContentView contentRef) {
        this.contentRef = contentRef;
    }

    public long getVisibilityTime() {
        return visibilityTime;
    }

    public void setVisibilityTime(long visibilityTime) {
        this.visibilityTime = visibilityTime;
    }

    public ViewEventType getEventType() {
        return eventType;
    }

    public void setEventType(ViewEventType eventType) {
        this.eventType = eventType;
    }

    public String getCustomTitle() {
        return customTitle;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    public boolean isIgnoreSpring() {
        return ignoreSpring;
    }

    public void setIgnoreSpring(boolean ignoreSpring) {
        this.ignoreSpring = ignoreSpring;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns formatted content string to GTM backend
     * @return GTM string
     */
    public String getGTMString() {
        String appType = "android";
        String appDomain = "news.example";
        String domain = appType + "." + appDomain;
        String returnString;

        if (this instanceof CustomContentView) {
            CustomContentView view = (CustomContentView)this;
            returnString = view.constructTitle(domain);
        } else {
            // A custom title replaces the whole section path, so sections {"News","Sports"} with
            // custom title "Special" and title "Goals" give "Special - Goals".
            String[] sections = (this.getCustomTitle() != null ? new String[] { this.getCustomTitle() } : this.getSectionHierarchy());
            returnString = constructSectionTitle(sections, domain);

            if (this instanceof ArticleView) {
                returnString = this.getTitle() + " - " + returnString;
            }
        }

        return returnString;
    }

    /**
     * Null or empty sections give the domain alone; otherwise sections and title are joined with "
     * - " and the domain is left out, e.g. {"News","Sports"} with title "Goals" gives "News -
     * Sports - Goals".
     */
    private String constructSectionTitle(String[] sectionHierarchy, String domain) {
        String returnString = domain;

        if(sectionHierarchy != null && sectionHierarchy.length > 0) {
            List<String> sections = new ArrayList<>(Arrays.asList(sectionHierarchy));
            returnString = TextUtils.join(" - ", sections) + " - " + title;
        }
        return returnString;
    }
}
