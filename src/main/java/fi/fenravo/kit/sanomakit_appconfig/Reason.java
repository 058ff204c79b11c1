package fi.fenravo.kit.sanomakit_appconfig;

/**
 * Shared by AppConfigResult and AppVersionCheckResult to classify each request's outcome.
 */
public enum Reason {
    /**
     * Something went wrong while downloading
     */
    ERROR,

    /**
     * The configuration has not changed since the last download
     */
    NO_UPDATE,

    /**
     * The downloaded configuration is empty
     */
    NO_CONTENT,

    /**
     * A new configuration was downloaded
     */
    UPDATE
}
