package nl.bririlio.fashionchick.api;

import nl.bririlio.fashionchick.model.Configuration;
import nl.bririlio.fashionchick.operation.AppConf;

/**
 * The MCP server (mcp_url of the app configuration; the shop API until that is known), which takes
 * the newsletter sign-ups.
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
