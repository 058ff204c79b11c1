package fi.fenravo.kit.sanomakit_appconfig;

import java.util.Map;

/**
 * Outcome of an AppConfig check: why, the server's message, and the stored parameters
 * ({"system": {...}, "app": {...}}).
 */
public class AppConfigResult {

    private final Reason reason;
    private final String message;
    private final Map<String, Map<String, Object>> params;

    public AppConfigResult(Reason reason, String message, Map<String, Map<String, Object>> params) {
        this.reason = reason;
        this.message = message;
        this.params = params;
    }

    public Reason getReason() {
        return reason;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, Map<String, Object>> getParams() {
        return params;
    }
}
