package fi.fenravo.kit.sanomakit_appconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Outcome of an AppVersionCheck: why, the server's message, and the flat parameters of an UPDATE
 * answer (null for the others).
 */
public class AppVersionCheckResult {

    private final Reason reason;
    private final String message;
    private final HashMap<String, Object> params;

    public AppVersionCheckResult(Reason reason, String message, HashMap<String, Object> params) {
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

    public Map<String, Object> getParams() {
        return params;
    }
}
