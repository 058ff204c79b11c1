/*
 * Accumulates playlist labels (title, length and clip count) plus custom pairs in a map that
 * getPlayListLabels hands out directly, so later setter calls still change it. Custom pairs with a
 * null or empty key or value are ignored, and a repeated key keeps only its latest value.
 */
package fi.fenravo.kit.sanomakit_analytics_comscore.events;

import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

import java.util.HashMap;

public class SetPlaylistEvent extends Event {

    public static final String LABEL_PLAYLIST_TITLE         = "ns_st_pl";
    public static final String LABEL_PLAYLIST_LENGTH        = "ns_st_ca";
    public static final String LABEL_TOTAL_NUMBER_OF_CLIPS  = "ns_st_cp";

    private static final long serialVersionUID = -7986519769771421083L;

    private HashMap<String, String>     playListLabels = new HashMap<>();

    public HashMap<String, String> getPlayListLabels() {
        return playListLabels;
    }

    // Name of the media collection.
    public void setPlaylistTitle(String playlistTitle) {
        // A null or empty title is skipped, leaving any earlier title in place.
        if (!TextUtils.isEmpty(playlistTitle))
            playListLabels.put(LABEL_PLAYLIST_TITLE, playlistTitle);
    }

    // Length of the playlist
    public void setPlaylistLength(int playlistLength) {
        // Always stored as a decimal string, including zero or negative lengths.
        playListLabels.put(LABEL_PLAYLIST_LENGTH, Integer.toString(playlistLength));
    }

    // Number of clips in the playlist
    public void setTotalNumberOfClips(int numberOfClips) {
        playListLabels.put(LABEL_TOTAL_NUMBER_OF_CLIPS, Integer.toString(numberOfClips));
    }

    // Custom playlist label
    public void setCustomLabel(String key, String value) {
        // Add the non empty key value pair;
        if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
            playListLabels.put(key, value);
    }
}
