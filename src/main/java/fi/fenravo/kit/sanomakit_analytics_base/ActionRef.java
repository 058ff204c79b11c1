package fi.fenravo.kit.sanomakit_analytics_base;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 *
 * This is Referer name mapper
 * This maps standard referer types to their proper names
 * and allows defining new custom referer values
 *
 */
public class ActionRef implements Serializable {

    /**
     * Each constant needs an entry in the static mapping below.
     */
    public enum StandardActionRef {
        Back,
        Click,
        SwipeRight,             // opened with a swipe right
        SwipeLeft,              // opened with a swipe left
        SwipeRightCat,
        SwipeLeftCat,
        SwipeRightArticle,
        SwipeLeftArticle,
        ButtonRight,
        ButtonLeft,
        Share,
        Next,
        Prev,
        Frontpage,
        Sectionpage,
        BackOutside,
        Notif,
        Widget,
        SamsungGear,
        NoteWidget,
    }
    private final String value;

    /**
     * Private so that instances only come from getInstance or getCustomInstance.
     */
    private ActionRef(String value) {
        this.value = value;
    }

    /** Get the referrer string value

     @return getter for field 'value'.
     */
    public String getValue() {

        return value;
    }
    /**
     * An EnumMap keyed by the enum, filled once in the static block and only read after that.
     */
    private static final Map<StandardActionRef, String> _standardMappings = new EnumMap<>(StandardActionRef.class);
    private static Map<StandardActionRef, String> mappingOverrides;

    static {
        _standardMappings.put(StandardActionRef.Back, "back");
        _standardMappings.put(StandardActionRef.Click, "click");
        _standardMappings.put(StandardActionRef.SwipeRight, "swipe-right");
        _standardMappings.put(StandardActionRef.SwipeLeft, "swipe-left");
        _standardMappings.put(StandardActionRef.SwipeRightCat, "rightswipe-cat");
        _standardMappings.put(StandardActionRef.SwipeLeftCat, "leftswipe-cat");
        _standardMappings.put(StandardActionRef.SwipeRightArticle, "rightswipe-article");
        _standardMappings.put(StandardActionRef.SwipeLeftArticle, "leftswipe-article");
        _standardMappings.put(StandardActionRef.ButtonRight, "button-right");
        _standardMappings.put(StandardActionRef.ButtonLeft, "button-left");
        _standardMappings.put(StandardActionRef.Share, "share");
        _standardMappings.put(StandardActionRef.Next, "next");
        _standardMappings.put(StandardActionRef.Prev, "prev");
        _standardMappings.put(StandardActionRef.Frontpage, "frontpage");
        _standardMappings.put(StandardActionRef.Sectionpage, "sectionpage-");
        _standardMappings.put(StandardActionRef.BackOutside, "back-outside");
        _standardMappings.put(StandardActionRef.Notif, "notif");
        _standardMappings.put(StandardActionRef.Widget, "widget");
        _standardMappings.put(StandardActionRef.SamsungGear, "samsung-gear");
        _standardMappings.put(StandardActionRef.NoteWidget, "note-widget");
        mappingOverrides = null;
    }

    /** Get instance of standard referrer

     @return referrer holding the mapped name of the given standard type.
     */
    public static ActionRef getInstance(StandardActionRef referer) {
        String value = null;
        // The standard name is used only when no override is registered for this referer.
        if (mappingOverrides == null || !mappingOverrides.containsKey(referer)) {
            value = _standardMappings.get(referer);
        }
        return new ActionRef(value);
    }

    /**
     * Wraps any string as is, including null or empty. No mapping or validation is applied.
     */
    public static ActionRef getCustomInstance(String value) {
        return new ActionRef(value);
    }

}
