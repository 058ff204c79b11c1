package fi.fenravo.kit.sanomakit_base.ratas;

import java.util.Map;

/**
 * Ratas v2 response: {"adkv": {"key": "value", ...}}
 */
public class RatasResponse {

    private Map<String, String> adkv;

    public Map<String, String> getAdkv() {
        return adkv;
    }
}
