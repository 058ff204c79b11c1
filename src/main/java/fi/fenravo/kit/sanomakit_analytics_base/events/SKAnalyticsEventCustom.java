package fi.fenravo.kit.sanomakit_analytics_base.events;

/**
 * Default implementation of CustomEvent that provides no user or referer information.
 */
public class SKAnalyticsEventCustom extends CustomEvent {

    /**
     * No username is provided by this implementation.
     * @return always null
     */
    @Override
    public String getUsername() {
        return null;
    }

    /**
     * No referer is provided by this implementation.
     * @param appDomain Application domain
     * @return always null
     */
    @Override
    public String getReferer(String appDomain) {
        // appDomain is not read; every call yields null.
        return null;
    }
}
