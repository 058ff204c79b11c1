/*
 * A Gson deserializer that copies a menu item's id, name and image URLs into a MenuItem. It picks
 * the ordering value by device class: a tablet reads order_ipad and any other device reads
 * order_iphone. All values go through DeserializerHelper.getStringIfNotNull and are stored as
 * strings.
 */
package nl.bririlio.fashionchick.model.json.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import nl.bririlio.fashionchick.model.MenuItem;
import nl.bririlio.fashionchick.utils.DeviceUtil;

public class MenuItemDeserializer implements JsonDeserializer<MenuItem> {

    @Override
    public MenuItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // The element must be a JSON object; an array or primitive throws IllegalStateException
        // here.
        JsonObject menuItemObj = json.getAsJsonObject();

        String id = DeserializerHelper.getStringIfNotNull(menuItemObj, "id");
        String name = DeserializerHelper.getStringIfNotNull(menuItemObj, "name");
        String imageURL = DeserializerHelper.getStringIfNotNull(menuItemObj, "image");
        String selectedImageURL = DeserializerHelper.getStringIfNotNull(menuItemObj, "selected_image");
        // The four Android density variants are read into separate URLs, alongside the generic
        // image and the selected-state image.
        String androidMdpiURL = DeserializerHelper.getStringIfNotNull(menuItemObj, "android_image_mdpi");
        String androidHdpiURL = DeserializerHelper.getStringIfNotNull(menuItemObj, "android_image_hdpi");
        String androidXhdpiURL = DeserializerHelper.getStringIfNotNull(menuItemObj, "android_image_xhdpi");
        String androidXxhdpiURL = DeserializerHelper.getStringIfNotNull(menuItemObj, "android_image_xxhdpi");
        // The key is chosen at each call, so the same JSON can give a different order value on a
        // tablet than on a phone. The order stays a string and is not parsed as a number.
        String order = DeserializerHelper.getStringIfNotNull(menuItemObj, DeviceUtil.isTablet() ? "order_ipad" : "order_iphone");

        // Each setter takes one value read above, so the order of the setter calls does not change
        // the result.
        MenuItem menuItem = new MenuItem();
        menuItem.setId(id);
        menuItem.setName(name);
        menuItem.setImageURL(imageURL);
        menuItem.setAndroidImageMdpiURL(androidMdpiURL);
        menuItem.setAndroidImageHdpiURL(androidHdpiURL);
        menuItem.setAndroidImageXhdpiURL(androidXhdpiURL);
        menuItem.setAndroidImageXxhdpiURL(androidXxhdpiURL);
        menuItem.setSelectedImageURL(selectedImageURL);
        menuItem.setOrder(order);

        return menuItem;
    }
}
