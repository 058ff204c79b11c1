/*
 * A Gson deserializer that turns a language object into a Language. It maps "abbr" to the id,
 * copies "name", and hands the "tag" array to the deserialization context to become a list of
 * Translation objects.
 */
package nl.bririlio.fashionchick.model.json.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import nl.bririlio.fashionchick.model.Language;
import nl.bririlio.fashionchick.model.Translation;

public class LanguageDeserializer implements JsonDeserializer<Language> {

    @Override
    public Language deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject languageObj = json.getAsJsonObject();

        // The JSON key "abbr" becomes the Language id.
        String id = DeserializerHelper.getStringIfNotNull(languageObj, "abbr");
        String name = DeserializerHelper.getStringIfNotNull(languageObj, "name");

        // "tag" is required. If it is absent, get returns null and the chained call throws
        // NullPointerException. A non-array value throws IllegalStateException.
        JsonArray translationObj = languageObj.get("tag").getAsJsonArray();
        // The anonymous TypeToken subclass keeps the element type List<Translation>, which erasure
        // would otherwise lose, so the context builds Translation elements.
        Type listType = new TypeToken<List<Translation>>() {}.getType();
        List<Translation> translations = context.deserialize(translationObj, listType);

        Language language = new Language();
        language.setId(id);
        language.setName(name);
        language.setTranslations(translations);

        return language;
    }
}
