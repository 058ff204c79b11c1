/*
 * Turns one product JSON object into a Product by copying flat string fields and flattening the
 * nested "shop", "brand" and "delivery_returning" objects into shop-, brand- and delivery-prefixed
 * properties. Each value is read through DeserializerHelper. Every nested object or array is
 * null-checked before use, so an absent section leaves the matching Product properties unset.
 * Colour and payment-option arrays go back to the Gson context, so their element format depends on
 * the adapters that Gson instance has for Color and PaymentOption. Similar products are built by
 * hand with only an id and an image.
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

import nl.bririlio.fashionchick.model.Color;
import nl.bririlio.fashionchick.model.PaymentOption;
import nl.bririlio.fashionchick.model.Product;

public class ProductDeserializer implements JsonDeserializer<Product> {

    @Override
    public Product deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        Product product = new Product();

        // getAsJsonObject throws for anything that is not a JSON object, such as an array or a
        // JSON null, so callers must pass an object.
        JsonObject productObj = json.getAsJsonObject();

        String title = DeserializerHelper.getStringIfNotNull(productObj, "title");
        String id = DeserializerHelper.getStringIfNotNull(productObj, "id");
        String imageURL = DeserializerHelper.getStringIfNotNull(productObj, "image");
        String price = DeserializerHelper.getStringIfNotNull(productObj, "price");
        // JSON keys and property names differ here: "price2" holds the old price,
        // "total_description" holds the description and "description" holds the intro text.
        String oldPrice = DeserializerHelper.getStringIfNotNull(productObj, "price2");
        String currency = DeserializerHelper.getStringIfNotNull(productObj, "price_currency");
        String currencyPosition = DeserializerHelper.getStringIfNotNull(productObj, "price_currency_position");
        String bigImageUrl = DeserializerHelper.getStringIfNotNull(productObj, "image_full");
        String description = DeserializerHelper.getStringIfNotNull(productObj, "total_description");
        String introText = DeserializerHelper.getStringIfNotNull(productObj, "description");
        String url = DeserializerHelper.getStringIfNotNull(productObj, "url");
        String loves = DeserializerHelper.getStringIfNotNull(productObj, "loves");
        String deliveryPrice = DeserializerHelper.getStringIfNotNull(productObj, "delivery_cost");
        String added = DeserializerHelper.getStringIfNotNull(productObj, "added");
        // "status" is read twice: here as an Integer that is stored as is, and again below as a
        // string to derive availability.
        Integer status = DeserializerHelper.getIntIfNotNull(productObj, "status");

        JsonObject shopObj = DeserializerHelper.getJsonObjectIfNotNull(productObj, "shop");
        if (shopObj != null) {
            String shopName = DeserializerHelper.getStringIfNotNull(shopObj, "name");
            String shopDescription = DeserializerHelper.getStringIfNotNull(shopObj, "description");
            String shopId = DeserializerHelper.getStringIfNotNull(shopObj, "id");
            String shopImageURL = DeserializerHelper.getStringIfNotNull(shopObj, "image");

            product.setShopName(shopName);
            product.setShopDescription(shopDescription);
            product.setShopId(shopId);
            product.setShopImageURL(shopImageURL);
        }

        JsonObject brandObj = DeserializerHelper.getJsonObjectIfNotNull(productObj, "brand");
        if (brandObj != null) {
            String brandName = DeserializerHelper.getStringIfNotNull(brandObj, "name");
            String brandDescription = DeserializerHelper.getStringIfNotNull(brandObj, "description");
            String brandId = DeserializerHelper.getStringIfNotNull(brandObj, "id");
            String brandImageURL = DeserializerHelper.getStringIfNotNull(brandObj, "image");

            product.setBrandName(brandName);
            product.setBrandDescription(brandDescription);
            product.setBrandId(brandId);
            product.setBrandImageURL(brandImageURL);
        }

        JsonObject deliveryReturningObj = DeserializerHelper.getJsonObjectIfNotNull(productObj, "delivery_returning");
        if (deliveryReturningObj != null) {
            String deliveryReturningDays = DeserializerHelper.getStringIfNotNull(deliveryReturningObj, "days");

            product.setDeliveryReturningDays(deliveryReturningDays);
        }

        String isAvailableStr = DeserializerHelper.getStringIfNotNull(productObj, "status");
        // Availability is true only for the exact string "1". A value of "0" or "2", a missing key
        // or a null value all give false.
        boolean isAvailable = "1".equals(isAvailableStr);

        JsonObject sizesObj = DeserializerHelper.getJsonObjectIfNotNull(productObj, "sizes");

        if (sizesObj != null) {
            // Sizes sit one level down, as {"sizes": {"size": [...]}}. Colors, payment options and
            // similars use the same wrapper-then-array shape.
            JsonArray sizeArray = DeserializerHelper.getJsonArrayIfNotNull(sizesObj, "size");

            if (sizeArray != null) {
                List<String> sizeList = new ArrayList<String>();
                for (JsonElement sizeElement : sizeArray) {
                    // Non-primitive entries are dropped and numbers become strings, so ["S",
                    // {"a":1}, 38] yields ["S", "38"].
                    if (sizeElement.isJsonPrimitive()) {
                        sizeList.add(sizeElement.getAsString());
                    }
                }

                product.setSizes(sizeList);
            }
        }

        JsonObject colorsObj = DeserializerHelper.getJsonObjectIfNotNull(productObj, "colors");

        if (colorsObj != null) {
            JsonArray colorsArray = DeserializerHelper.getJsonArrayIfNotNull(colorsObj, "color");
            if (colorsArray != null) {
                // The anonymous TypeToken subclass keeps the List<Color> element type that erasure
                // would otherwise lose, so the context builds Color objects instead of generic
                // maps.
                Type listType = new TypeToken<List<Color>>() {
                }.getType();
                // Delegating to the context lets whatever adapter this Gson instance has for Color
                // parse each element.
                List<Color> colors = context.deserialize(colorsArray, listType);
                product.setColors(colors);
            }
        }

        JsonObject paymentOptionsObj = DeserializerHelper.getJsonObjectIfNotNull(productObj, "payment_options");

        if (paymentOptionsObj != null) {
            JsonArray paymentObtionsArray = DeserializerHelper.getJsonArrayIfNotNull(paymentOptionsObj, "payment_option");
            if (paymentObtionsArray != null) {
                Type listType = new TypeToken<List<PaymentOption>>() {
                }.getType();
                // Same pattern as colors: the TypeToken carries the element type, and the
                // context's PaymentOption handling parses each entry.
                List<PaymentOption> paymentOptions = context.deserialize(paymentObtionsArray, listType);
                product.setPaymentOptions(paymentOptions);
            }
        }

        JsonObject similarsObj = DeserializerHelper.getJsonObjectIfNotNull(productObj, "similars");

        if (similarsObj != null) {
            JsonArray similarsArr = DeserializerHelper.getJsonArrayIfNotNull(similarsObj, "product");

            // Unlike sizes, an empty similars array leaves similars unset instead of setting an
            // empty list.
            if (similarsArr != null && similarsArr.size() > 0) {
                List<Product> similars = new ArrayList<Product>();

                for (int i = 0; i < similarsArr.size(); i++) {
                    // Every entry must be a JSON object. getAsJsonObject throws for any other
                    // element, which aborts the whole product.
                    JsonObject similarObj = similarsArr.get(i).getAsJsonObject();

                    // Similar products are shallow: only id and image are copied, and every other
                    // property keeps Product's defaults.
                    Product similarProduct = new Product();

                    similarProduct.setId(DeserializerHelper.getStringIfNotNull(similarObj, "id"));
                    similarProduct.setImageURL(DeserializerHelper.getStringIfNotNull(similarObj, "image"));

                    similars.add(similarProduct);
                }

                product.setSimilars(similars);
            }
        }

        // The flat fields are assigned last. The shop, brand, delivery, size, color, payment and
        // similars properties were already set above, and only when their sections exist.
        product.setId(id);
        product.setTitle(title);
        product.setDeliveryPrice(deliveryPrice);
        product.setImageURL(imageURL);
        product.setPrice(price);
        product.setOldPrice(oldPrice);
        product.setCurrency(currency);
        product.setCurrencyPosition(currencyPosition);
        product.setBigImageUrl(bigImageUrl);
        product.setDescription(description);
        product.setIntroText(introText);
        product.setUrl(url);
        product.setLoves(loves);
        product.setAvailable(isAvailable);
        product.setAdded(added);
        product.setStatus(status);

        return product;
    }

}
