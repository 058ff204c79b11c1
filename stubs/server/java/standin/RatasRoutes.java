package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * ratas.example: the ad-targeting key-values of the device that asks (GET /v2/shogun/{id} or
 * /v2/-/-, optional ?lat=&long=). The device is told by its AndroidID cookie, else its
 * AndroidAdvertisingID cookie, and looked up in kitbase/ratas.json. The FenravoOO cookie's opt-outs
 * apply: "bt" drops the device's values, "loc1" the location ones (kva110/kva111 from lat/long).
 * Answer: 200 {"adkv":{...}}, or 204 when nothing is left.
 */
public class RatasRoutes implements StandInServer.Route {

    public static final String HOST = "ratas.example";

    private final JsonObject devices;
    /** Each request as "path?query Cookie: header", in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public RatasRoutes() {
        devices = new Gson().fromJson(new InputStreamReader(
                RatasRoutes.class.getResourceAsStream("/kitbase/ratas.json"), StandardCharsets.UTF_8), JsonObject.class);
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request request) {
        if (!HOST.equals(request.host) || !request.path.startsWith("/v2/")) {
            return null;
        }
        Map<String, String> cookie = cookies(request.header("Cookie"));
        requests.add(request.path + "?" + request.rawQuery + " Cookie: " + request.header("Cookie"));
        List<String> optOuts = Arrays.asList(cookie.getOrDefault("FenravoOO", "").split(","));
        String device = cookie.containsKey("AndroidID") ? cookie.get("AndroidID") : cookie.get("AndroidAdvertisingID");

        JsonObject adkv = new JsonObject();
        if (device != null && devices.has(device) && !optOuts.contains("bt")) {
            adkv = devices.getAsJsonObject(device).deepCopy();
        }
        if (request.query.containsKey("lat") && request.query.containsKey("long") && !optOuts.contains("loc1")) {
            adkv.addProperty("kva110", request.query.get("lat"));
            adkv.addProperty("kva111", request.query.get("long"));
        }
        if (adkv.size() == 0) {
            return new StandInServer.Response(204, null, null);
        }
        JsonObject answer = new JsonObject();
        answer.add("adkv", adkv);
        return StandInServer.Response.json(200, answer.toString());
    }

    private static Map<String, String> cookies(String header) {
        Map<String, String> values = new java.util.LinkedHashMap<>();
        if (header != null) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim().replace("\"", ""));
                }
            }
        }
        return values;
    }
}
