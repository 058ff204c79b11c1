/*
 * Gson deserializer that maps a brand JSON object to a new Brand. A missing id falls back to -1
 * and a missing name to null. Top status comes only from the top_brand field.
 */
package nl.bririlio.fashionchick.model.json.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import nl.bririlio.fashionchick.model.Brand;

public class BrandDeserializer implements JsonDeserializer<Brand> {
    @Override
    public Brand deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject brandObj = json.getAsJsonObject();
        long id = DeserializerHelper.getLongIfNotNull(brandObj, "id");
        String name = DeserializerHelper.getStringIfNotNull(brandObj, "name");
        String isTopStr = DeserializerHelper.getStringIfNotNull(brandObj, "top_brand");
        // A string "1" or a numeric 1 gives true. A "0", a "true", or a missing key (null) gives
        // false.
        boolean isTop = "1".equals(isTopStr);

        Brand brand = new Brand();
        brand.setId(id);
        brand.setName(name);
        brand.setIstop(isTop);

        return brand;
    }
}
