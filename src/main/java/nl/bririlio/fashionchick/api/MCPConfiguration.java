package nl.bririlio.fashionchick.api;

import nl.bririlio.fashionchick.model.Configuration;
import nl.bririlio.fashionchick.operation.AppConf;

/**
 * The mail campaign server (mcp_url of the app configuration; the shop API until that is known).
 */
public class MCPConfiguration extends BaseAPIConfiguration {

    private static final MCPConfiguration instance = new MCPConfiguration();

    public static MCPConfiguration getInstance() {
        return instance;
    }

    @Override
    public String getServerUrl() {
        Configuration configuration = AppConf.getConfiguration();
        if (configuration != null && configuration.getMcpURL() != null && !configuration.getMcpURL().isEmpty()) {
            return withSlash(configuration.getMcpURL());
        }
        return withSlash(getBaseUrl());
    }
}
