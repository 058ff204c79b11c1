/*
 * Readers for a single key of a Gson JsonObject, shared by the deserializers. Each returns a
 * fallback when the key is absent or holds the wrong kind of element, such as JSON null or a
 * nested object. The fallback is null for strings, objects and arrays, and -1 for numbers.
 */
package nl.bririlio.fashionchick.model.json.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DeserializerHelper {
    public static String getStringIfNotNull(JsonObject jsonObject, String key) {
        JsonElement jsonElement = jsonObject.get(key);
        return jsonElement != null && jsonElement.isJsonPrimitive() ? jsonElement.getAsString() : null;
    }

    /**
     * A -1 fallback cannot be told apart from a stored -1, here and in getLongIfNotNull. A
     * non-numeric primitive such as "abc" still reaches getAsInt or getAsLong and throws a
     * NumberFormatException.
     */
    public static int getIntIfNotNull(JsonObject jsonObject, String key) {
        JsonElement jsonElement = jsonObject.get(key);
        return jsonElement != null && jsonElement.isJsonPrimitive() ? jsonElement.getAsInt() : -1;
    }

    public static long getLongIfNotNull(JsonObject jsonObject, String key) {
        JsonElement jsonElement = jsonObject.get(key);
        return jsonElement != null && jsonElement.isJsonPrimitive() ? jsonElement.getAsLong() : -1;
    }

    public static JsonObject getJsonObjectIfNotNull(JsonObject jsonObject, String key) {
        JsonElement jsonElement = jsonObject.get(key);
        return jsonElement != null && jsonElement.isJsonObject() ? jsonElement.getAsJsonObject() : null;
    }

    public static JsonArray getJsonArrayIfNotNull(JsonObject jsonObject, String key) {
        JsonElement jsonElement = jsonObject.get(key);
        return jsonElement != null && jsonElement.isJsonArray() ? jsonElement.getAsJsonArray() : null;
    }
}
