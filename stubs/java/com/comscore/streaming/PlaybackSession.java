// Stand-in for the comScore SDK's playback session: its playlist labels and current asset (clip).
package com.comscore.streaming;

import java.util.HashMap;
import java.util.Map;

public class PlaybackSession {

    public final Map<String, String> playlistLabels = new HashMap<>();
    public final Map<String, String> asset = new HashMap<>();

    PlaybackSession(Map<String, String> playlistLabels) {
        if (playlistLabels != null) {
            this.playlistLabels.putAll(playlistLabels);
        }
    }

    public void setAsset(Map<String, String> assetLabels) {
        asset.clear();
        asset.putAll(assetLabels);
    }
}
