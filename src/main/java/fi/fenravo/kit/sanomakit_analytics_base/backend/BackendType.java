package fi.fenravo.kit.sanomakit_analytics_base.backend;

/**
 * The analytics backends: each names its implementation class and its assets property file. ALL
 * stands for every backend and has neither.
 */
public enum BackendType {
    ALL(null, null),
    COMSCORE("fi.fenravo.kit.sanomakit_analytics_comscore.ComScore", "comscore.properties"),
    GOOGLE_ANALYTICS("fi.fenravo.kit.sanomakit_analytics_google.GoogleAnalytics", "google-analytics.properties"),
    GTM("fi.fenravo.kit.sanomakit_analytics_google.GTM", "gtm.properties"),
    KRUX("fi.fenravo.kit.sanomakit_analytics_krux.Krux", "krux.properties"),
    SAC("fi.fenravo.kit.sanomakit_analytics_sac.SAC", "sac.properties");

    private final String className;
    private final String defaultPropertyName;

    BackendType(String className, String defaultPropertyName) {
        this.className = className;
        this.defaultPropertyName = defaultPropertyName;
    }

    public String getClassName() {
        return className;
    }

    public String getDefaultPropertyName() {
        return defaultPropertyName;
    }
}
