package fi.fenravo.kit.sanomakit_analytics_base.events;

/**
 * A web page opened from the app.
 */
public class WebView extends Event {

    private static final long serialVersionUID = 4581146862170224416L;
    private String url;

    public WebView(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
