/*
 * Ad impression, click and disappear events: an AdView carries an AdInfo for the campaign and its
 * items. It reuses ContentView for the slot name as title, the previous view and the event kind,
 * and maps that kind to one of the three ad type strings.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

import fi.fenravo.kit.sanomakit_analytics_base.ActionRef;

import java.util.ArrayList;
import java.util.List;

public class AdView extends ContentView {

    /**
     * Ad impression event
     */
    public static final String TYPE_APPEAR = "ad_view_appear";

    /**
     * Ad click event
     */
    public static final String TYPE_CLICK = "ad_click";

    /**
     * Ad disappear event
     */
    public static final String TYPE_DISAPPEAR = "ad_view_disappear";

    private static final long serialVersionUID = 3946155230240038075L;

    public static class AdItem {
        public String shopId;
        public String category;
        public String sku;
        public boolean clicked = false;
    }

    /**
     * Campaign and creative data for one ad; width and height start at 0, and items starts as an
     * empty list so callers can add to it without a null check.
     */
    public static class AdInfo {
        public String campaignId;
        public String creativeVersionId;
        public String testGroup;
        public int width = 0;
        public int height = 0;
        public List<AdItem> items = new ArrayList<>();
    }

    private AdInfo adInfo;

    /**
     * Records an appearance with visibility time 0, event type Appear and no nav position; the ad
     * slot becomes the ContentView title, and id is set after super because ContentView keeps it
     * as a protected field.
     */
    public AdView(
            AdInfo ad,
            String id,
            String adSlot,
            ContentView contentRef,
            ActionRef actionRef,
            String... section
    ) {
        super(adSlot, contentRef, actionRef, null, 0, ViewEventType.Appear, section );
        this.adInfo = ad;
        this.id = id;
    }

    public AdView(
            AdInfo ad,
            String id,
            String adSlot,
            ContentView contentRef,
            ActionRef actionRef,
            long visibilityTimeMs,
            ViewEventType eventType,
            String... section
    ) {
        super(adSlot, contentRef, actionRef, null, visibilityTimeMs, eventType, section );
        this.adInfo = ad;
        this.id = id;
    }

    /**
     * Only Appear, Disappear and Click have ad type strings, so Save, Fav and ScrollDepth return
     * an empty string; a null event type throws NullPointerException at the switch.
     */
    public String getEventTypeString() {

        String str = "";
        ViewEventType etype = this.getEventType();

        switch(etype) {
            case Appear:
                str = TYPE_APPEAR;
                break;
            case Disappear:
                str = TYPE_DISAPPEAR;
                break;
            case Click:
                str = TYPE_CLICK;
                break;
        }
        return str;
    }

    public AdInfo getAd() {
        return adInfo;
    }

    public void setAd(AdInfo ad) {
        this.adInfo = ad;
    }

}
