package fi.fenravo.kit.sanomakit_analytics_comscore;

/**
 * Playback events of a stream.
 */
public enum StreamSenseEventType {
    BUFFER,
    PLAY,
    PAUSE,
    END,
    CUSTOM
}
