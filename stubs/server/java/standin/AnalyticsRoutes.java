package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Analytics collection (SAC): POST https://sat.analytics.example/json/sat20.json with one JSON
 * message ("app", "device", "user", "ids", "events", "sent_ts"). Each message is parsed and kept;
 * the answer is 200, or 400 for a body that is not a JSON object.
 */
public class AnalyticsRoutes implements StandInServer.Route {

    /** Every message received, oldest first. */
    public final List<JsonObject> messages = new CopyOnWriteArrayList<>();

    @Override
    public StandInServer.Response handle(StandInServer.Request request) {
        if (!"sat.analytics.example".equals(request.host) || !"/json/sat20.json".equals(request.path)) {
            return null;
        }
        if (!"POST".equals(request.method)) {
            return StandInServer.Response.text(405, "POST only");
        }
        JsonObject message;
        try {
            message = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        } catch (RuntimeException e) {
            return StandInServer.Response.text(400, "not a JSON object");
        }
        messages.add(message);
        return StandInServer.Response.json(200, "{}");
    }

    /** The events of every message received, oldest first. */
    public List<JsonObject> events() {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject message : messages) {
            if (message.has("events")) {
                for (JsonElement event : message.getAsJsonArray("events")) {
                    events.add(event.getAsJsonObject());
                }
            }
        }
        return events;
    }
}
