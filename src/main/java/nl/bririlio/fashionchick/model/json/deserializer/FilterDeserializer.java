/*
 * Builds a Filter from a parsed JSON object, one section at a time, in a fixed order: prices,
 * brands, shops, payments, sale, price_ranges, sizes, colors and subcategories. A model object is
 * created and attached only when its section key is present and not JSON null. Every read of a key
 * goes through isObjectReady, so a missing or null key leaves that setter uncalled. A value of the
 * wrong JSON type still throws from Gson. Most sections hold an image, a position and one array of
 * entries. Sizes is different: each key other than image and position becomes a named group in an
 * ordered map.
 */
package nl.bririlio.fashionchick.model.json.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.bririlio.fashionchick.search.model.Brand;
import nl.bririlio.fashionchick.search.model.Brands;
import nl.bririlio.fashionchick.search.model.Category;
import nl.bririlio.fashionchick.search.model.Color;
import nl.bririlio.fashionchick.search.model.Colors;
import nl.bririlio.fashionchick.search.model.Filter;
import nl.bririlio.fashionchick.search.model.Payment;
import nl.bririlio.fashionchick.search.model.Payments;
import nl.bririlio.fashionchick.search.model.PriceRange;
import nl.bririlio.fashionchick.search.model.PriceRanges;
import nl.bririlio.fashionchick.search.model.Prices;
import nl.bririlio.fashionchick.search.model.Sale;
import nl.bririlio.fashionchick.search.model.Sales;
import nl.bririlio.fashionchick.search.model.Shop;
import nl.bririlio.fashionchick.search.model.Shops;
import nl.bririlio.fashionchick.search.model.Size;
import nl.bririlio.fashionchick.search.model.Sizes;
import nl.bririlio.fashionchick.search.model.SubCategories;

/**
 * Has no fields, so one instance can be reused for any number of calls. It does not implement
 * Gson's JsonDeserializer, so callers pass an already parsed JsonObject to deserialize themselves.
 */
public class FilterDeserializer {

    /**
     * Always returns a new, non-null Filter. A section that is absent from the input leaves its
     * Filter setter uncalled, so its getter keeps whatever default Filter has.
     */
    public Filter deserialize(JsonObject json) {
        Filter filter = new Filter();
        // A null input skips every section and returns the empty Filter instead of throwing.
        if (json != null) {
            // Prices has no entry list, only scalar values. The max and min prices are kept as
            // strings and never parsed.
            if (isObjectReady(json, "prices")) {
                JsonObject jPrices = json.getAsJsonObject("prices");
                Prices prices = new Prices();
                if (isObjectReady(jPrices, "max_price")) {
                    // getAsString on a numeric primitive returns its text, so a JSON 49.95 becomes
                    // "49.95".
                    prices.setMaxPrice(jPrices.get("max_price").getAsString());
                }
                if (isObjectReady(jPrices, "min_price")) {
                    prices.setMinPrice(jPrices.get("min_price").getAsString());
                }
                if (isObjectReady(jPrices, "image")) {
                    prices.setImageUrl(jPrices.get("image").getAsString());
                }
                if (isObjectReady(jPrices, "position")) {
                    // getAsInt also accepts a numeric string such as "3". Non-numeric text throws
                    // NumberFormatException.
                    prices.setPosition(jPrices.get("position").getAsInt());
                }
                // Attached even when none of the inner keys were found, so "prices": {} still
                // yields a Prices with default fields.
                filter.setPrices(prices);
            }
            //brands
            if (isObjectReady(json, "brands")) {
                JsonObject jBrands = json.getAsJsonObject("brands");
                Brands brands = new Brands();
                if (isObjectReady(jBrands, "image")) {
                    brands.setImageUrl(jBrands.get("image").getAsString());
                }
                if (isObjectReady(jBrands, "position")) {
                    brands.setPosition(jBrands.get("position").getAsInt());
                }
                if (isObjectReady(jBrands, "brand")) {
                    // getAsJsonArray throws IllegalStateException if "brand" holds a single object
                    // or a primitive instead of an array.
                    JsonArray jBrandList = jBrands.get("brand").getAsJsonArray();
                    List<Brand> brandList = new ArrayList<Brand>();
                    // The list keeps the array's order. Each element must be an object: a
                    // primitive or null element throws IllegalStateException from getAsJsonObject.
                    for (JsonElement jBrandElement : jBrandList) {
                        JsonObject jBrand = jBrandElement.getAsJsonObject();
                        Brand brand = new Brand();
                        if (isObjectReady(jBrand, "active")) {
                            // getAsBoolean parses a string primitive with Boolean.parseBoolean, so
                            // "true" gives true, while "1" or a numeric 1 gives false.
                            brand.setActive(jBrand.get("active").getAsBoolean());
                        }
                        if (isObjectReady(jBrand, "id")) {
                            brand.setId(jBrand.get("id").getAsString());
                        }
                        if (isObjectReady(jBrand, "name")) {
                            brand.setName(jBrand.get("name").getAsString());
                        }
                        if (isObjectReady(jBrand, "total")) {
                            // The total stays a string, so a numeric 12 is stored as "12".
                            brand.setTotal(jBrand.get("total").getAsString());
                        }
                        // Every element is added even if it has none of the keys, so the list is
                        // always as long as the JSON array.
                        brandList.add(brand);
                    }
                    // An empty array sets an empty list, not null.
                    brands.setBrands(brandList);
                }
                // Brands is attached even without a "brand" key. In that case its list setter is
                // never called.
                filter.setBrands(brands);
            }
            //shops
            if (isObjectReady(json, "shops")) {
                JsonObject jShops = json.getAsJsonObject("shops");
                Shops shops = new Shops();
                if (isObjectReady(jShops, "image")) {
                    shops.setImageUrl(jShops.get("image").getAsString());
                }
                if (isObjectReady(jShops, "position")) {
                    shops.setPosition(jShops.get("position").getAsInt());
                }
                // Shops has the same layout as brands. Each entry has one extra field,
                // responsive_ready.
                if (isObjectReady(jShops, "shop")) {
                    JsonArray jShopList = jShops.get("shop").getAsJsonArray();
                    List<Shop> shopList = new ArrayList<Shop>();
                    for (JsonElement jShopElement : jShopList) {
                        JsonObject jShop = jShopElement.getAsJsonObject();
                        Shop shop = new Shop();
                        if (isObjectReady(jShop, "active")) {
                            shop.setActive(jShop.get("active").getAsBoolean());
                        }
                        if (isObjectReady(jShop, "id")) {
                            shop.setId(jShop.get("id").getAsString());
                        }
                        if (isObjectReady(jShop, "name")) {
                            shop.setName(jShop.get("name").getAsString());
                        }
                        if (isObjectReady(jShop, "total")) {
                            shop.setTotal(jShop.get("total").getAsString());
                        }
                        if (isObjectReady(jShop, "responsive_ready")) {
                            // Kept as a string, unlike active, which is read as a boolean; a JSON
                            // true is stored as "true".
                            shop.setResponsiveReady(jShop.get("responsive_ready").getAsString());
                        }
                        shopList.add(shop);
                    }
                    shops.setShops(shopList);
                }
                filter.setShops(shops);
            }
            //payments
            if (isObjectReady(json, "payments")) {
                // Payments mirrors brands, with its entry list under the key "payment".
                JsonObject jPayments = json.getAsJsonObject("payments");
                Payments payments = new Payments();
                if (isObjectReady(jPayments, "image")) {
                    payments.setImageUrl(jPayments.get("image").getAsString());
                }
                if (isObjectReady(jPayments, "position")) {
                    payments.setPosition(jPayments.get("position").getAsInt());
                }
                if (isObjectReady(jPayments, "payment")) {
                    JsonArray jPaymentList = jPayments.get("payment").getAsJsonArray();
                    List<Payment> paymentList = new ArrayList<Payment>();
                    for (JsonElement jPaymentElement : jPaymentList) {
                        JsonObject jPayment = jPaymentElement.getAsJsonObject();
                        Payment payment = new Payment();
                        if (isObjectReady(jPayment, "active")) {
                            payment.setActive(jPayment.get("active").getAsBoolean());
                        }
                        if (isObjectReady(jPayment, "id")) {
                            payment.setId(jPayment.get("id").getAsString());
                        }
                        if (isObjectReady(jPayment, "name")) {
                            payment.setName(jPayment.get("name").getAsString());
                        }
                        if (isObjectReady(jPayment, "total")) {
                            payment.setTotal(jPayment.get("total").getAsString());
                        }
                        paymentList.add(payment);
                    }
                    payments.setPayments(paymentList);
                }
                filter.setPayments(payments);
            }
            //sale
            if (isObjectReady(json, "sale")) {
                // The key "sale" appears at two levels: the top-level section and the array of
                // entries nested inside it.
                JsonObject jSales = json.getAsJsonObject("sale");
                Sales sales = new Sales();
                if (isObjectReady(jSales, "image")) {
                    sales.setImageUrl(jSales.get("image").getAsString());
                }
                if (isObjectReady(jSales, "position")) {
                    sales.setPosition(jSales.get("position").getAsInt());
                }
                if (isObjectReady(jSales, "sale")) {
                    JsonArray jSaleList = jSales.get("sale").getAsJsonArray();
                    List<Sale> saleList = new ArrayList<Sale>();
                    for (JsonElement jSaleElement : jSaleList) {
                        JsonObject jSale = jSaleElement.getAsJsonObject();
                        Sale sale = new Sale();
                        if (isObjectReady(jSale, "active")) {
                            sale.setActive(jSale.get("active").getAsBoolean());
                        }
                        if (isObjectReady(jSale, "id")) {
                            sale.setId(jSale.get("id").getAsString());
                        }
                        if (isObjectReady(jSale, "name")) {
                            sale.setName(jSale.get("name").getAsString());
                        }
                        if (isObjectReady(jSale, "total")) {
                            sale.setTotal(jSale.get("total").getAsString());
                        }
                        saleList.add(sale);
                    }
                    if (saleList != null) {
                        sales.setSales(saleList);
                    }
                }
                filter.setSales(sales);
            }
            //price_ranges
            if (isObjectReady(json, "price_ranges")) {
                // The section key is plural, but its entry array is under the singular
                // "price_range".
                JsonObject jPriceRanges = json.getAsJsonObject("price_ranges");
                PriceRanges priceRanges = new PriceRanges();
                if (isObjectReady(jPriceRanges, "image")) {
                    priceRanges.setImageUrl(jPriceRanges.get("image").getAsString());
                }
                if (isObjectReady(jPriceRanges, "position")) {
                    priceRanges.setPosition(jPriceRanges.get("position").getAsInt());
                }
                if (isObjectReady(jPriceRanges, "price_range")) {
                    JsonArray jPriceRangeList = jPriceRanges.get("price_range").getAsJsonArray();
                    List<PriceRange> priceRangeList = new ArrayList<PriceRange>();
                    for (JsonElement jPriceRangeElement : jPriceRangeList) {
                        JsonObject jPriceRange = jPriceRangeElement.getAsJsonObject();
                        PriceRange priceRange = new PriceRange();
                        if (isObjectReady(jPriceRange, "active")) {
                            priceRange.setActive(jPriceRange.get("active").getAsBoolean());
                        }
                        if (isObjectReady(jPriceRange, "id")) {
                            priceRange.setId(jPriceRange.get("id").getAsString());
                        }
                        if (isObjectReady(jPriceRange, "name")) {
                            priceRange.setName(jPriceRange.get("name").getAsString());
                        }
                        if (isObjectReady(jPriceRange, "total")) {
                            priceRange.setTotal(jPriceRange.get("total").getAsString());
                        }
                        priceRangeList.add(priceRange);
                    }
                    priceRanges.setPriceRanges(priceRangeList);
                }
                filter.setPriceRanges(priceRanges);
            }
            //sizes
            if (isObjectReady(json, "sizes")) {
                JsonObject jSizes = json.getAsJsonObject("sizes");
                Sizes sizes = new Sizes();
                // Sizes is attached before it is filled. The map below is the same instance, so
                // entries added later can be seen through the Filter.
                filter.setSizes(sizes);

                // LinkedHashMap keeps the groups in the order the JSON object yields its keys.
                LinkedHashMap<String, List<Size>> sizesMap = new LinkedHashMap<String, List<Size>>();
                sizes.setSizes(sizesMap);

                // Every key is visited. For example, {"image": "a", "position": 2, "shoes":
                // {"size": [...]}, "kids": {"size": []}} sets the image and position and maps only
                // "shoes", because the "kids" array is empty.
                for (Map.Entry<String, JsonElement> entry : jSizes.entrySet()) {
                    String key = entry.getKey();
                    if (key.equals("image")) {
                        // This check is still needed even though the key exists, because its value
                        // may be JSON null.
                        if (isObjectReady(jSizes, "image")) {
                            sizes.setImageUrl(jSizes.get("image").getAsString());
                        }
                    } else if (key.equals("position")) {
                        if (isObjectReady(jSizes, "position")) {
                            sizes.setPosition(jSizes.get("position").getAsInt());
                        }
                    } else {
                        // A group whose value is JSON null is skipped. A primitive or array value
                        // throws IllegalStateException from getAsJsonObject.
                        if (isObjectReady(jSizes, key)) {
                            JsonObject tempObj = jSizes.get(key).getAsJsonObject();
                            // A group without a "size" array contributes nothing to the map.
                            if (isObjectReady(tempObj, "size")) {
                                JsonArray tempArr = tempObj.getAsJsonArray("size");
                                List<Size> sizeList = new ArrayList<Size>();
                                // Entries use the same fields as the other sections. The indexed
                                // loop keeps the array's order.
                                for (int x = 0; x < tempArr.size(); x++) {
                                    JsonObject o = tempArr.get(x).getAsJsonObject();
                                    Size s = new Size();
                                    if (isObjectReady(o, "active")) {
                                        s.setActive(o.get("active").getAsBoolean());
                                    }
                                    if (isObjectReady(o, "id")) {
                                        s.setId(o.get("id").getAsString());
                                    }
                                    if (isObjectReady(o, "name")) {
                                        s.setName(o.get("name").getAsString());
                                    }
                                    if (isObjectReady(o, "total")) {
                                        s.setTotal(o.get("total").getAsString());
                                    }
                                    sizeList.add(s);
                                }
                                // Groups whose array is empty are left out, so every mapped group
                                // has at least one Size.
                                if (!sizeList.isEmpty()) {
                                    sizesMap.put(key, sizeList);
                                }
                            }
                        }
                    }
                }
            }
            //colors
            if (isObjectReady(json, "colors")) {
                JsonObject jColors = json.getAsJsonObject("colors");
                Colors colors = new Colors();
                if (isObjectReady(jColors, "image")) {
                    colors.setImageUrl(jColors.get("image").getAsString());
                }
                if (isObjectReady(jColors, "position")) {
                    colors.setPosition(jColors.get("position").getAsInt());
                }
                // Color entries carry the four shared fields plus a code, red, green and blue
                // components kept as strings, and an image of their own.
                if (isObjectReady(jColors, "color")) {
                    JsonArray jColorList = jColors.get("color").getAsJsonArray();
                    List<Color> colorList = new ArrayList<Color>();
                    for (JsonElement jColorElement : jColorList) {
                        JsonObject jColor = jColorElement.getAsJsonObject();
                        Color color = new Color();
                        if (isObjectReady(jColor, "active")) {
                            color.setActive(jColor.get("active").getAsBoolean());
                        }
                        if (isObjectReady(jColor, "id")) {
                            color.setId(jColor.get("id").getAsString());
                        }
                        if (isObjectReady(jColor, "name")) {
                            color.setName(jColor.get("name").getAsString());
                        }
                        if (isObjectReady(jColor, "total")) {
                            color.setTotal(jColor.get("total").getAsString());
                        }
                        if (isObjectReady(jColor, "code")) {
                            color.setCode(jColor.get("code").getAsString());
                        }
                        if (isObjectReady(jColor, "red")) {
                            color.setRed(jColor.get("red").getAsString());
                        }
                        if (isObjectReady(jColor, "green")) {
                            color.setGreen(jColor.get("green").getAsString());
                        }
                        if (isObjectReady(jColor, "blue")) {
                            color.setBlue(jColor.get("blue").getAsString());
                        }
                        if (isObjectReady(jColor, "image")) {
                            // This per-entry image is separate from the section-level image read
                            // earlier.
                            color.setImage(jColor.get("image").getAsString());
                        }
                        colorList.add(color);
                    }
                    colors.setColors(colorList);
                }
                filter.setColors(colors);
            }
            //subcategories
            if (isObjectReady(json, "subcategories")) {
                // The entry array is under the key "category". Entries are built as search-model
                // Category objects with the usual four fields.
                JsonObject jSubcategories = json.getAsJsonObject("subcategories");
                SubCategories subCategories = new SubCategories();
                if (isObjectReady(jSubcategories, "image")) {
                    subCategories.setImageUrl(jSubcategories.get("image").getAsString());
                }
                if (isObjectReady(jSubcategories, "position")) {
                    subCategories.setPosition(jSubcategories.get("position").getAsInt());
                }
                if (isObjectReady(jSubcategories, "category")) {
                    jSubcategories.get("category");
                    JsonArray jCategoryList = jSubcategories.get("category").getAsJsonArray();
                    List<Category> categoryList = new ArrayList<Category>();
                    for (JsonElement jCategoryElement : jCategoryList) {
                        JsonObject jCategory = jCategoryElement.getAsJsonObject();
                        Category category = new Category();
                        if (isObjectReady(jCategory, "active")) {
                            category.setActive(jCategory.get("active").getAsBoolean());
                        }
                        if (isObjectReady(jCategory, "id")) {
                            category.setId(jCategory.get("id").getAsString());
                        }
                        if (isObjectReady(jCategory, "name")) {
                            category.setName(jCategory.get("name").getAsString());
                        }
                        if (isObjectReady(jCategory, "total")) {
                            category.setTotal(jCategory.get("total").getAsString());
                        }
                        categoryList.add(category);
                    }
                    subCategories.setCategories(categoryList);
                }
                filter.setSubCategories(subCategories);
            }
        }
        return filter;
    }

    /**
     * Returns true only when the key exists and its value is not JSON null: {} and {"a": null}
     * give false, {"a": ""} and {"a": false} give true. The value's type is not checked. obj must
     * not be null, or a NullPointerException is thrown.
     */
    private boolean isObjectReady(JsonObject obj, String name) {
        if (obj.get(name) != null && !obj.get(name).isJsonNull()) {
            return true;
        } else {
            return false;
        }
    }
}
