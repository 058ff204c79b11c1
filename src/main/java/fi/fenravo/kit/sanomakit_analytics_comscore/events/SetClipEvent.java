/*
 * Builds the label map for one clip: the constructor fills the clip number, content id, clip
 * length, part number and part count, and the optional setters add more entries keyed by the
 * LABEL_ constants or by keys the caller chooses. Numeric setters always store the decimal string,
 * text setters store only non-empty values, and flag setters store "1" only when true.
 * getClipLabels returns the map itself, so entries set after it is fetched still show in it.
 */
package fi.fenravo.kit.sanomakit_analytics_comscore.events;

import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

import java.util.HashMap;

public class SetClipEvent extends Event {

    public static final String LABEL_CLIP_NUMBER        = "ns_st_cn";
    public static final String LABEL_CONTENT_ID         = "ns_st_ci";
    public static final String LABEL_CLIP_LENGTH        = "ns_st_cl";
    public static final String LABEL_PART_NUMBER        = "ns_st_pn";
    public static final String LABEL_TOTAL_PARTS        = "ns_st_tp";
    public static final String LABEL_EPISODE_LENGTH     = "ns_st_el";
    public static final String LABEL_PUBLISHER_BRAND_NAME   = "ns_st_pu";
    public static final String LABEL_PROGRAM_TITLE      = "ns_st_pr";
    public static final String LABEL_EPISODE_TITLE      = "ns_st_ep";
    public static final String LABEL_STREAM_TYPE        = "ns_st_ty";
    public static final String LABEL_CONTENT_GENRE      = "ns_st_ge";
    public static final String LABEL_PRODUCTION_DATE    = "ns_st_dt";
    public static final String LABEL_STATION_TITLE      = "ns_st_st";
    public static final String LABEL_MONETARY_VALUE     = "ns_st_fee";
    public static final String LABEL_ADVERTISEMENT_FLAG = "ns_st_ad";
    public static final String LABEL_LIVE_FLAG          = "ns_st_li";
    public static final String LABEL_VIDEO_DIMENSIONS   = "ns_st_cs";
    public static final String LABEL_CLIP_URL           = "ns_st_cu";

    /**
     * Every setter writes into this one map; setting a key again replaces its earlier value.
     */
    private HashMap<String, String> clipLabels = new HashMap<>();

    /**
     * Example: new SetClipEvent(3, "", 120, 1, 2) leaves four entries, ns_st_cn=3, ns_st_cl=120,
     * ns_st_pn=1 and ns_st_tp=2, because the empty content id is skipped.
     */
    public SetClipEvent(int clipNumber, String contentId, int clipLength, int partNumber, int totalParts) {
        setClipNumber(clipNumber);
        setContentId(contentId);
        setClipLength(clipLength);
        setPartNumber(partNumber);
        setTotalParts(totalParts);
    }

    public HashMap<String, String> getClipLabels() {
        return clipLabels;
    }

    /***************************************************
     * Fields set by the constructor
     **************************************************/
    // Clip identifier
    public void setClipNumber(int clipNumber) {
        // No range check is made: zero or negative numbers are stored as they are, e.g. -1 becomes
        // "-1".
        clipLabels.put(LABEL_CLIP_NUMBER, Integer.toString(clipNumber));
    }

    // Content id
    public void setContentId(String contentId) {
        // A null or empty id adds nothing and leaves any earlier id in place.
        if (!TextUtils.isEmpty(contentId))
            clipLabels.put(LABEL_CONTENT_ID, contentId);
    }

    // Clip length
    public void setClipLength(int clipLength) {
        clipLabels.put(LABEL_CLIP_LENGTH, Integer.toString(clipLength));
    }

    // Part number
    public void setPartNumber(int partNumber) {
        clipLabels.put(LABEL_PART_NUMBER, Integer.toString(partNumber));
    }

    // Total number of parts
    public void setTotalParts(int totalParts) {
        clipLabels.put(LABEL_TOTAL_PARTS, Integer.toString(totalParts));
    }

    /***************************************************
     * Optional fields
     **************************************************/
    // Episode length
    public void setEpisodeLength(int episodeLength) {
        // Like the constructor's numeric fields, always stored, even when zero.
        clipLabels.put(LABEL_EPISODE_LENGTH, Integer.toString(episodeLength));
    }

    // Publisher brand name
    public void setPublisherBrandName(String publisherBrandName) {
        if (!TextUtils.isEmpty(publisherBrandName))
            clipLabels.put(LABEL_PUBLISHER_BRAND_NAME, publisherBrandName);
    }

    // Name of the program.
    public void setProgramTitle(String programTitle) {
        if (!TextUtils.isEmpty(programTitle))
            clipLabels.put(LABEL_PROGRAM_TITLE, programTitle);
    }

    // Episode or chapter title.
    public void setEpisodeTitle(String episodeTitle) {
        if (!TextUtils.isEmpty(episodeTitle))
            clipLabels.put(LABEL_EPISODE_TITLE, episodeTitle);
    }

    // Defines audio/video content.
    public void setStreamType(String streamType) {
        // Any non-empty text is accepted; the value is not checked against a set of stream types.
        if (!TextUtils.isEmpty(streamType))
            clipLabels.put(LABEL_STREAM_TYPE, streamType);
    }

    // Defines category of content. news, games, rock, html, etc...
    public void setContentGenre(String contentGenre) {
        if (!TextUtils.isEmpty(contentGenre))
            clipLabels.put(LABEL_CONTENT_GENRE, contentGenre);
    }

    // Production date.
    public void setProductionDate(String productionDate) {
        // Stored verbatim; the date text is not parsed or checked for a format.
        if (!TextUtils.isEmpty(productionDate))
            clipLabels.put(LABEL_PRODUCTION_DATE, productionDate);
    }

    // Broadcast station name. Radio station.
    public void setStationTitle(String stationTitle) {
        if (!TextUtils.isEmpty(stationTitle))
            clipLabels.put(LABEL_STATION_TITLE, stationTitle);
    }

    // Monetary value of Content.
    public void setMonetaryValue(String monetaryValue) {
        if (!TextUtils.isEmpty(monetaryValue))
            clipLabels.put(LABEL_MONETARY_VALUE, monetaryValue);
    }

    // Marks the clip as an advertisement with "1".
    public void setAdvertisementFlag(boolean advertisementFlag) {
        // Passing false adds nothing and does not remove a "1" stored by an earlier true call.
        if (advertisementFlag)
            clipLabels.put(LABEL_ADVERTISEMENT_FLAG, "1");
    }

    // Marks the content as live with "1".
    public void setLiveFlag(boolean liveFlag) {
        // Same rule as the advertisement flag: false never clears an existing entry.
        if (liveFlag)
            clipLabels.put(LABEL_LIVE_FLAG, "1");
    }

    // Video dimensions (for example: 320x240).
    public void setVideoDimensions(String videoDimensions) {
        // Same effect as the TextUtils.isEmpty checks above: null or empty dimensions are skipped.
        if(videoDimensions != null && !videoDimensions.isEmpty())
            clipLabels.put(LABEL_VIDEO_DIMENSIONS, videoDimensions);
    }

    // The URL, if any, that is associated with the current clip.
    public void setClipUrl(String clipUrl) {
        if (clipUrl != null && !clipUrl.isEmpty())
            clipLabels.put(LABEL_CLIP_URL, clipUrl);
    }

    // Custom clip label
    public void setCustomLabel(String key, String value) {
        // Unlike the other event classes, an empty key is accepted here and only a null key or a
        // null or empty value is rejected; custom keys share the map with the standard labels, so
        // using LABEL_CLIP_NUMBER as the key replaces the constructor's clip number.
        if (key == null || value == null || value.isEmpty())
            return;

        // Add the non null key value pair;
        clipLabels.put(key, value);
    }

}
