/*
 * Base for views that build their own GTM title: getGTMString calls constructTitle with the app
 * domain string instead of joining sections.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

import fi.fenravo.kit.sanomakit_analytics_base.ActionRef;

abstract public class CustomContentView extends ContentView {

    public CustomContentView(
            String title,
            ContentView contentRef,
            ActionRef actionRef,
            String navPos,
            String type,
            String ref,
            long visibilityTimeMs,
            ViewEventType eventType,
            String... section
    ) {
        super(title, contentRef, actionRef, navPos, visibilityTimeMs, eventType, section);
    }

    /**
     * Short form that records an appearance with visibility time 0.
     */
    public CustomContentView(
            String title,
            ContentView contentRef,
            ActionRef actionRef,
            String navPos,
            String type,
            String... section
    ) {
        super(title, contentRef, actionRef, navPos, 0, ViewEventType.Appear, section);
    }

    /**
     * Receives the domain built in getGTMString, "android." followed by the app domain; every
     * concrete subclass must implement both methods.
     */
    public abstract String constructTitle(String domain);

    public abstract String constructUrl(String domain);
}
