package fi.fenravo.kit.sanomakit_appupdate;

/**
 * What CheckForAppUpdateTask found: the kind of update and the text for its dialog.
 */
public class AppUpdateResult {

    public enum UpdateType {
        None, Force, Recommend, Notify
    }

    private final UpdateType type;
    private final String description;

    public AppUpdateResult(UpdateType type, String description) {
        this.type = type;
        this.description = description;
    }

    public UpdateType getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }
}
