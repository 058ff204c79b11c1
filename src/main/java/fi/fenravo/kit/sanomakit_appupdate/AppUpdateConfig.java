/*
 * Holds the settings for one update check, fixed at construction with no setters: the URL of the
 * properties file that CheckForAppUpdateTask downloads, and the title and button texts of the
 * dialog it shows.
 */
package fi.fenravo.kit.sanomakit_appupdate;

public class AppUpdateConfig {
    private String propertiesFileUrl;
    private String alertTitle;
    /**
     * Shown when the downloaded properties have no description key for the version level that
     * triggered the dialog.
     */
    private String defaultDescription;
    private String positiveButtonText;
    private String negativeButtonText;

    public AppUpdateConfig(String propertiesFileUrl, String alertTitle, String defaultDescription, String positiveButtonText, String negativeButtonText) {
        this.propertiesFileUrl = propertiesFileUrl;
        this.alertTitle = alertTitle;
        this.defaultDescription = defaultDescription;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
    }

    public String getPropertiesFileUrl() {
        return propertiesFileUrl;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public String getDefaultDescription() {
        return defaultDescription;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }
}
