/*
 * Gson deserializer that builds a CarouselPage from a JSON object, choosing the image URL by
 * device class and keeping at most one deep link. The id and image URL come from
 * DeserializerHelper, so absent values become -1 and null.
 */
package nl.bririlio.fashionchick.model.json.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import nl.bririlio.fashionchick.model.CarouselPage;
import nl.bririlio.fashionchick.model.DeepLink;
import nl.bririlio.fashionchick.utils.DeviceUtil;

public class CarouselPageDeserializer implements JsonDeserializer<CarouselPage> {
    /**
     * Keys are checked in this order, and the first whose value is a JSON object wins. A page that
     * has both category and product objects gets the category link.
     */
    private static final List<String> deeplinkTypes = new ArrayList<>();
    static {
        deeplinkTypes.add("category");
        deeplinkTypes.add("product");
        deeplinkTypes.add("brand");
        deeplinkTypes.add("shop");
        deeplinkTypes.add("article");
        deeplinkTypes.add("styleguide");
    }

    @Override
    public CarouselPage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject carouselPageObj = json.getAsJsonObject();

        long id = DeserializerHelper.getLongIfNotNull(carouselPageObj, "id");
        // Tablets read the "ipad" key and other devices read "iphone". There is no fallback to the
        // other key.
        String imageUrl = DeserializerHelper.getStringIfNotNull(carouselPageObj, DeviceUtil.isTablet() ? "ipad" : "iphone");
        // Stays null when none of the keys holds an object, and is stored on the page as null.
        DeepLink deepLink = null;

        for(String deepLinkType : deeplinkTypes) {
            JsonElement deepLinkElement = carouselPageObj.get(deepLinkType);
            if(deepLinkElement != null && deepLinkElement.isJsonObject()) {
                JsonObject deepLinkObj = deepLinkElement.getAsJsonObject();
                deepLink = context.deserialize(deepLinkObj, DeepLink.class);
                deepLink.setType(deepLinkType);
                break;
            }
        }

        CarouselPage carouselPage = new CarouselPage();
        carouselPage.setId(id);
        carouselPage.setImageURL(imageUrl);
        carouselPage.setDeeplink(deepLink);

        return carouselPage;
    }
}
