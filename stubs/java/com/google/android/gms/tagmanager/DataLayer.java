// Stand-in for the Google Tag Manager SDK's DataLayer: keeps the current value of each pushed key
// (a null value clears it) and every pushed event with the values it carried.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataLayer {

    /** Current values by key. */
    public final Map<String, Object> values = new ConcurrentHashMap<>();
    /** Pushed events: the event's own map plus "event" (its name), and the values current then. */
    public final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();

    DataLayer() {
    }

    public void push(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void pushEvent(String eventName, Map<String, Object> update) {
        Map<String, Object> event = new HashMap<>(values);
        event.putAll(update);
        event.put("event", eventName);
        events.add(event);
    }

    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }
}
