/*
 * Keeps the per-app JSON in memory for the life of the object, and both handle and setVersions are
 * synchronized on it. A test can therefore change an app's versions between requests, and the next
 * version check or update.properties answer shows them. The time that If-Modified-Since is
 * compared against stays the moment of construction.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * appservice.example: the kit's version check and app configuration, and the app update
 * properties file, from the per-app data in kitbase/appservice.json.
 *
 * GET /appconfig/api/versionCheck/v1/appId/{appId}/appVersion/{v}/osVersion/{os}/lang/{lang}:
 * 200 {"mandatory":true,"url":..} below the minimum version, 200 {"mandatory":false,"url":..}
 * below the recommended one, else 204; unknown app 404.
 * GET /appconfig/api/config/v1/appId/{appId}/appVersion/{v}/releaseType/{type}: 200
 * {"system":{..},"app":{..}}, 304 when unchanged since If-Modified-Since, 204 when the app has no
 * parameters, 400 for an unknown release type, 404 for an unknown app.
 * GET /appupdate/{appId}/update.properties: version.minimum / recommended / latest and their
 * descriptions.
 */
public class AppServiceRoutes implements StandInServer.Route {

    public static final String HOST = "appservice.example";

    private final JsonObject apps;
    /** When the configurations were read; they are unchanged since. */
    private final long configChangedAt = System.currentTimeMillis();

    public AppServiceRoutes() {
        apps = new Gson().fromJson(new InputStreamReader(
                AppServiceRoutes.class.getResourceAsStream("/kitbase/appservice.json"), StandardCharsets.UTF_8),
                JsonObject.class);
    }

    /** Sets an app's minimum, recommended and latest versions. */
    public synchronized void setVersions(String appId, String minimum, String recommended, String latest) {
        JsonObject versions = apps.getAsJsonObject(appId).getAsJsonObject("versions");
        versions.addProperty("minimum", minimum);
        versions.addProperty("recommended", recommended);
        versions.addProperty("latest", latest);
    }

    @Override
    public synchronized StandInServer.Response handle(StandInServer.Request request) throws Exception {
        if (!HOST.equals(request.host)) {
            return null;
        }
        List<String> s = StandInServer.segments(request.path);
        if (s.size() == 12 && s.subList(0, 4).equals(List.of("appconfig", "api", "versionCheck", "v1"))) {
            return versionCheck(apps.getAsJsonObject(s.get(5)), s.get(7));
        }
        if (s.size() == 10 && s.subList(0, 4).equals(List.of("appconfig", "api", "config", "v1"))) {
            return config(apps.getAsJsonObject(s.get(5)), s.get(9), request.header("If-Modified-Since"));
        }
        if (s.size() == 3 && s.get(0).equals("appupdate") && s.get(2).equals("update.properties")) {
            return updateProperties(apps.getAsJsonObject(s.get(1)));
        }
        return null;
    }

    private StandInServer.Response versionCheck(JsonObject app, String appVersion) {
        if (app == null) {
            return StandInServer.Response.text(404, "").header("appconfig-message", "Unknown application");
        }
        JsonObject versions = app.getAsJsonObject("versions");
        boolean mandatory = isOlder(appVersion, versions.get("minimum").getAsString());
        if (!mandatory && !isOlder(appVersion, versions.get("recommended").getAsString())) {
            return new StandInServer.Response(204, null, null);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("mandatory", mandatory);
        answer.add("url", versions.get("url"));
        return StandInServer.Response.json(200, answer.toString())
                .header("appconfig-message", mandatory ? "Update required" : "Update available");
    }

    private StandInServer.Response config(JsonObject app, String releaseType, String ifModifiedSince) throws Exception {
        if (app == null) {
            return StandInServer.Response.text(404, "").header("appconfig-message", "Unknown application");
        }
        boolean knownType = false;
        for (JsonElement type : app.getAsJsonArray("releaseTypes")) {
            knownType |= type.getAsString().equals(releaseType);
        }
        if (!knownType) {
            return StandInServer.Response.text(400, "").header("appconfig-message", "Unknown release type " + releaseType);
        }
        if (ifModifiedSince != null && configChangedAt / 1000 <= new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH).parse(ifModifiedSince).getTime() / 1000) {
            return new StandInServer.Response(304, null, null);
        }
        JsonObject config = app.getAsJsonObject("config");
        if (config.getAsJsonObject("system").size() + config.getAsJsonObject("app").size() == 0) {
            return new StandInServer.Response(204, null, null);
        }
        return StandInServer.Response.json(200, config.toString()).header("appconfig-message", "Configuration " + releaseType);
    }

    private StandInServer.Response updateProperties(JsonObject app) {
        if (app == null) {
            return StandInServer.Response.text(404, "");
        }
        StringBuilder properties = new StringBuilder();
        JsonObject versions = app.getAsJsonObject("versions");
        for (String level : new String[]{"minimum", "recommended", "latest"}) {
            properties.append("version.").append(level).append('=').append(versions.get(level).getAsString()).append('\n');
        }
        for (String key : app.getAsJsonObject("descriptions").keySet()) {
            properties.append(key).append('=').append(app.getAsJsonObject("descriptions").get(key).getAsString()).append('\n');
        }
        return StandInServer.Response.text(200, properties.toString());
    }

    /** True when dotted version a is older than b ("3.4.0" < "3.10"). */
    static boolean isOlder(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q;
            }
        }
        return false;
    }
}
