package fi.fenravo.kit.sanomakit_analytics_base.events;

/**
 * An app-defined event; its data travels in the custom parameters.
 */
public abstract class CustomEvent extends Event {

    private static final long serialVersionUID = -3329470581630155317L;

    public abstract String getUsername();

    public abstract String getReferer(String appDomain);
}
