package nl.bririlio.fashionchick.api;

/**
 * The shop API (the base URL set at start-up).
 */
public class APIConfiguration extends BaseAPIConfiguration {

    private static final APIConfiguration instance = new APIConfiguration();

    public static APIConfiguration getInstance() {
        return instance;
    }

    @Override
    public String getServerUrl() {
        return withSlash(getBaseUrl());
    }
}
