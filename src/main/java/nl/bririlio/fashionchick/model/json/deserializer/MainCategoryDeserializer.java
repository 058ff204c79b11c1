/*
 * A Gson deserializer that builds a MainCategory in two passes over the same JSON object. It first
 * reads the object as a plain Category through the context and wraps it, then adds the "id_mocean"
 * value and the sub-category list found under categories.category.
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
import java.util.ArrayList;
import java.util.List;

import nl.bririlio.fashionchick.model.Category;
import nl.bririlio.fashionchick.model.MainCategory;

public class MainCategoryDeserializer implements JsonDeserializer<MainCategory> {

    @Override
    public MainCategory deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject mainCategoryObj = json.getAsJsonObject();

        String moceanId = DeserializerHelper.getStringIfNotNull(mainCategoryObj, "id_mocean");

        // The whole object is read again as a Category, so the shared fields come from whichever
        // adapter the context uses for Category.
        Category category  = context.deserialize(mainCategoryObj, Category.class);
        MainCategory mainCategory = new MainCategory(category);

        // Deserialize sub categories
        List<Category> subCategories = new ArrayList<>();
        // "categories" must be present, or this throws NullPointerException. A value that is not
        // an object, such as an array or a string, leaves the list empty.
        if (mainCategoryObj.get("categories").isJsonObject()) {
            // Requires the path categories.category to hold an array. A single object there throws
            // IllegalStateException.
            JsonArray subCategoriesObj = mainCategoryObj.get("categories").getAsJsonObject().get("category").getAsJsonArray();
            Type listType = new TypeToken<List<Category>>() {}.getType();
            subCategories = context.deserialize(subCategoriesObj, listType);
        }

        mainCategory.setMoceanId(moceanId);
        mainCategory.setSubCategories(subCategories);

        return mainCategory;
    }
}
