package fi.fenravo.kit.sanomakit_gigya.model;

/**
 * Account environment sent to the screen-sets.
 */
public enum Environment {
    PRODUCTION("https://accounts.example");

    private String url;

    Environment(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
