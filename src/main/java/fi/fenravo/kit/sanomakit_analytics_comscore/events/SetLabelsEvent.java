/*
 * Collects player-level labels, such as player name, version, bit rate and volume, into one map
 * that getLabels returns directly. Text values are stored only when non-empty, while the two int
 * setters always store the number as a decimal string; each key keeps the last value set.
 */
package fi.fenravo.kit.sanomakit_analytics_comscore.events;

import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

import java.util.HashMap;

public class SetLabelsEvent extends Event {

    private static final long serialVersionUID = -4421298110386930545L;

    public static final String LABEL_MEDIA_PLAYER_NAME      = "ns_st_mp";
    public static final String LABEL_MEDIA_PLAYER_VERSION   = "ns_st_mv";
    public static final String LABEL_IMPLEMENTATION_TYPE    = "ns_st_it";
    public static final String LABEL_PLAYBACK_BIT_RATE      = "ns_st_br";
    public static final String LABEL_PLAYER_WINDOW_STATE    = "ns_st_ws";
    public static final String LABEL_PLAYER_VOLUME_LEVEL    = "ns_st_vo";

    /**
     * Starts empty, so an event with no setter calls yields an empty map rather than null.
     */
    private HashMap<String, String>     labels      = new HashMap<>();

    public HashMap<String, String> getLabels() {
        return labels;
    }

    public void setMediaPlayerName(String mediaPlayerName) {
        if (!TextUtils.isEmpty(mediaPlayerName))
            labels.put(LABEL_MEDIA_PLAYER_NAME, mediaPlayerName);
    }

    public void setMediaPlayerVersion(String mediaPlayerVersion) {
        if (!TextUtils.isEmpty(mediaPlayerVersion))
            labels.put(LABEL_MEDIA_PLAYER_VERSION, mediaPlayerVersion);
    }

    public void setImplementationType(String implementationType) {
        if (!TextUtils.isEmpty(implementationType))
            labels.put(LABEL_IMPLEMENTATION_TYPE, implementationType);
    }

    public void setPlaybackBitRate(int playBackBitRate) {
        // No range check: a bit rate of 0 or -1 is stored as "0" or "-1".
        labels.put(LABEL_PLAYBACK_BIT_RATE, Integer.toString(playBackBitRate));
    }

    public void setWindowState(String windowState) {
        if(!TextUtils.isEmpty(windowState))
            labels.put(LABEL_PLAYER_WINDOW_STATE, windowState);
    }

    public void setPlayerVolumeLevel(int playerVolumeLevel) {
        // Any int, e.g. 150, is kept unchanged as "150".
        labels.put(LABEL_PLAYER_VOLUME_LEVEL, Integer.toString(playerVolumeLevel));
    }

    /**
     * Both key and value must be non-empty; a custom key equal to a LABEL_ constant replaces that
     * standard label.
     */
    public void setCustomLabel(String key, String value) {
        // Add the non empty key value pair;
        if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
            labels.put(key, value);
    }
}
