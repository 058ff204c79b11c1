/*
 * Parses JSON response strings into the app's model objects on a background thread and reports the
 * outcome to a listener. Each public parse method creates a fresh BaseParse subclass and passes it
 * the string through execute. That task's doInBackground walks a fixed key path in the JSON tree
 * and converts the node with Gson, registering a custom deserializer for some model types. It
 * wraps either the value or any caught exception in an AsyncTaskResult, which
 * BaseParse.onPostExecute routes to the listener's onFailure or onSuccess. The singleton itself
 * keeps no parsing state, because every task builds its own JsonParser and Gson.
 */
package nl.bririlio.fashionchick.model.json;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import nl.bririlio.fashionchick.model.Article;
import nl.bririlio.fashionchick.model.Brand;
import nl.bririlio.fashionchick.model.CarouselPage;
import nl.bririlio.fashionchick.model.Configuration;
import nl.bririlio.fashionchick.model.Feed;
import nl.bririlio.fashionchick.model.Language;
import nl.bririlio.fashionchick.model.MainCategory;
import nl.bririlio.fashionchick.model.MenuItem;
import nl.bririlio.fashionchick.model.Outfit;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.model.Shop;
import nl.bririlio.fashionchick.model.User;
import nl.bririlio.fashionchick.model.json.deserializer.ArticleDeserializer;
import nl.bririlio.fashionchick.model.json.deserializer.BrandDeserializer;
import nl.bririlio.fashionchick.model.json.deserializer.CarouselPageDeserializer;
import nl.bririlio.fashionchick.model.json.deserializer.DeserializerHelper;
import nl.bririlio.fashionchick.model.json.deserializer.FilterDeserializer;
import nl.bririlio.fashionchick.model.json.deserializer.LanguageDeserializer;
import nl.bririlio.fashionchick.model.json.deserializer.MainCategoryDeserializer;
import nl.bririlio.fashionchick.model.json.deserializer.MenuItemDeserializer;
import nl.bririlio.fashionchick.model.json.deserializer.ProductDeserializer;
import nl.bririlio.fashionchick.product.ProductsResponse;
import nl.bririlio.fashionchick.search.model.Filter;
import nl.bririlio.fashionchick.utils.AsyncTaskResult;

/**
 * All json parsing for json input
 */
public class JSONProcessor {

    private static final String LOG_TAG = "JSONProcessor";

    // Singleton instance
    private static volatile JSONProcessor instance = null;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private JSONProcessor() {}

    /**
     * The instance of this class. Double check locking pattern is used in order to initialize
     * this class only once, even if requested from multiple areas of the app.
     */
    public static JSONProcessor getInstance() {
        // The first check skips the lock once the instance exists. The field is volatile, so
        // another thread never sees a reference to a half-built object.
        if (instance == null) {
            synchronized (JSONProcessor.class) {
                // Two threads can both pass the outer check, so this second check inside the lock
                // ensures only the first thread to enter constructs the instance.
                if (instance == null) {
                    instance = new JSONProcessor();
                }
            }
        }
        return instance;
    }

    /**
     * Each call builds a new task because an AsyncTask instance can run only once. The listener is
     * called later from onPostExecute, not before this method returns.
     */
    public void parseOutfit(String json, JSONProcessorListener<Outfit> listener) {
        new ParseOutfit(listener).execute(json);
    }

    /**
     * Results arrive through the listener in onPostExecute; this method itself returns
     * immediately.
     */
    public void parseOutfits(String json, JSONProcessorListener<List<Outfit>> listener) {
        new ParseOutfits(listener).execute(json);
    }

    /**
     * Same pattern as the other parse methods: one new task per call, and the result arrives
     * through the listener.
     */
    public void parseFeeds(String json, JSONProcessorListener<List<Feed>> listener) {
        new ParseFeeds(listener).execute(json);
    }

    public void parseCategories(String json, JSONProcessorListener<List<MainCategory>> listener) {
        new ParseCategories(listener).execute(json);
    }

    public void parseBrands(String json, JSONProcessorListener<List<Brand>> listener) {
        new ParseBrands(listener).execute(json);
    }

    public void parseShops(String json, JSONProcessorListener<List<Shop>> listener) {
        new ParseShops(listener).execute(json);
    }

    public void parseCarouselPages(String json, JSONProcessorListener<List<CarouselPage>> listener) {
        new ParseCarouselPages(listener).execute(json);
    }

    public void parseArticles(String json, JSONProcessorListener<List<Article>> listener) {
        new ParseArticles(listener).execute(json);
    }

    /**
     * The listener receives a ProductsResponse that holds the product list, the counts from
     * "stats" and an optional filter, or an empty ProductsResponse when "collection" is absent.
     */
    public void parseProducts(String json, JSONProcessorListener<ProductsResponse> listener) {
        new ParseProducts(listener).execute(json);
    }

    /**
     * Expects the product array directly under the root, unlike parseProducts, which nests it
     * under "collection".
     */
    public void parseSuggestions(String json, JSONProcessorListener<ProductsResponse> listener) {
        new ParseSuggestions(listener).execute(json);
    }

    public void parseProduct(String json, JSONProcessorListener<Product> listener) {
        new ParseProduct(listener).execute(json);
    }

    public void parseMenuItems(String json, JSONProcessorListener<List<MenuItem>> listener) {
        new ParseMenuItems(listener).execute(json);
    }

    public void parseLanguages(String json, JSONProcessorListener<List<Language>> listener) {
        new ParseLanguages(listener).execute(json);
    }

    public void parseConfiguration(String json, JSONProcessorListener<Configuration> listener) {
        new ParseConfiguration(listener).execute(json);
    }

    public void parseUser(String json, JSONProcessorListener<User> listener) {
        new ParseUser(listener).execute(json);
    }

    public void parseFavorites(String json, JSONProcessorListener<List<Product>> listener) {
        new ParseFavorites(listener).execute(json);
    }

    /**
     * The listener receives a list of plain strings taken from the nested "keyword" array.
     */
    public void parseSearchhints(String json, JSONProcessorListener<List<String>> listener) {
        new ParseSearchHints(listener).execute(json);
    }


    /**
     * Expects input shaped like {"results":{"keyword":["a","b"]}} and yields the strings in array
     * order.
     */
    private class ParseSearchHints extends BaseParse<List<String>>{

        public ParseSearchHints(JSONProcessorListener listener) {
            super(listener);
        }

        @Override
        protected AsyncTaskResult<List<String>> doInBackground(String... params) {
            AsyncTaskResult<List<String>> result;
            try {
                JsonParser parser = new JsonParser();
                // Every step in this chain needs its key to be present and of the right kind. A
                // missing key makes get return null, so the next call throws, and a wrong kind
                // makes the getAs call throw. Both cases end in the catch below as a failure.
                JsonElement json = parser.parse(params[0]).getAsJsonObject().get("results")
                        .getAsJsonObject().get("keyword").getAsJsonArray();

                // The anonymous TypeToken subclass keeps the generic List<String> type, which
                // List.class alone would lose through erasure, so Gson knows the element type.
                Type listType = new TypeToken<List<String>>(){}.getType();
                List<String> list = new Gson().fromJson(json, listType);
                result = new AsyncTaskResult<List<String>>(list);
            } catch (Exception e) {
                result = new AsyncTaskResult<List<String>>(e);
            }
            return result;
        }

    }

    /**
     * Expects {"closet":{"product":[...]}} and turns each array element into a Product.
     */
    private class ParseFavorites extends BaseParse<List<Product>> {

        public ParseFavorites(JSONProcessorListener listener) {
            super(listener);
        }

        @Override
        protected AsyncTaskResult<List<Product>> doInBackground(String... params) {
            AsyncTaskResult<List<Product>> result;
            try {
                JsonParser parser = new JsonParser();
                JsonElement postArray = parser.parse(params[0]).getAsJsonObject().get("closet")
                        .getAsJsonObject().get("product").getAsJsonArray();

                Type listType = new TypeToken<List<Product>>(){}.getType();

                GsonBuilder gsonBuilder = new GsonBuilder();
                // Once registered, Gson hands every Product element in the list to
                // ProductDeserializer instead of filling it by reflection.
                gsonBuilder.registerTypeAdapter(Product.class, new ProductDeserializer());

                Gson gson = gsonBuilder.create();
                List<Product> feedList = gson.fromJson(postArray, listType);
                result = new AsyncTaskResult<List<Product>>(feedList);
            } catch (Exception e) {
                result = new AsyncTaskResult<List<Product>>(e);
            }
            return result;
        }
    }

    /**
     * Expects {"user":{...}} and fills User through plain Gson reflection, with no custom
     * deserializer.
     */
    private class ParseUser extends BaseParse<User> {

        public ParseUser(JSONProcessorListener listener) {
            super(listener);
        }

        @Override
        protected AsyncTaskResult<User> doInBackground(String... params) {
            AsyncTaskResult<User> result;
            try {
                JsonParser parser = new JsonParser();
                // getAsJsonObject(name) returns null when the "user" key is absent. Gson.fromJson
                // returns null for a null element, so that case reports success with a null User.
                JsonObject postArray = parser.parse(params[0]).getAsJsonObject().getAsJsonObject("user");
                User user = new Gson().fromJson(postArray, User.class);
                result = new AsyncTaskResult<User>(user);
            } catch (Exception e) {
                // The stack trace is printed before the exception is wrapped, so the listener
                // still gets the error.
                e.printStackTrace(System.err);
                result = new AsyncTaskResult<User>(e);
            }
            return result;
        }
    }

    /**
     * Unlike the other tasks, this one maps the whole root object onto Configuration without
     * descending to a child key.
     */
    private class ParseConfiguration extends BaseParse<Configuration> {

        public ParseConfiguration(JSONProcessorListener listener) {
            super(listener);
        }

        @Override
        protected AsyncTaskResult<Configuration> doInBackground(String... params) {
            AsyncTaskResult<Configuration> result;
            try {
                JsonParser parser = new JsonParser();
                JsonObject postArray = parser.parse(params[0]).getAsJsonObject();
                Configuration configuration = new Gson().fromJson(postArray, Configuration.class);
                result = new AsyncTaskResult<Configuration>(configuration);
            } catch (Exception e) {
                result = new AsyncTaskResult<Configuration>(e);
            }
            return result;
        }
    }

    /**
     * Expects {"language":[...]} and builds each element with LanguageDeserializer.
     */
    private class ParseLanguages extends BaseParse<List<Language>> {

        public ParseLanguages(JSONProcessorListener listener) {
            super(listener);
        }

        @Override
        protected AsyncTaskResult<List<Language>> doInBackground(String... params) {
            AsyncTaskResult<List<Language>> result;
            try {
                JsonParser parser = new JsonParser();
                JsonElement postArray = parser.parse(params[0]).getAsJsonObject().get("language")
                        .getAsJsonArray();

                Type listType = new TypeToken<List<Language>>(){}.getType();
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Language.class, new LanguageDeserializer());

                Gson gson = gsonBuilder.create();
                List<Language> feedList = gson.fromJson(postArray, listType);
                result = new AsyncTaskResult<List<Language>>(feedList);
            } catch (Exception e) {
                result = new AsyncTaskResult<List<Language>>(e);
            }
            return result;
        }
    }

    /**
     * Expects {"menu":[...]} and builds each element with MenuItemDeserializer.
     */
    private class ParseMenuItems extends BaseParse<List<MenuItem>> {

        public ParseMenuItems(JSONProcessorListener listener) {
            super(listener);
        }

        @Override
        protected AsyncTaskResult<List<MenuItem>> doInBackground(String... params) {
            AsyncTaskResult<List<MenuItem>> result;
            try {
                JsonParser parser = new JsonParser();
                JsonElement postArray = parser.parse(params[0]).getAsJsonObject().get("menu")
                        .getAsJsonArray();

                Type listType = new TypeToken<List<MenuItem>>(){}.getType();
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(MenuItem.class, new MenuItemDeserializer());

                Gson gson = gsonBuilder.create();
                List<MenuItem> feedList = gson.fromJson(postArray, listType);
                result = new AsyncTaskResult<List<MenuItem>>(feedList);
            } catch (Exception e) {
                result = new AsyncTaskResult<List<MenuItem>>(e);
            }
            return result;
        }
    }

    /**
     * Expects a single object under "product", not an array, and builds it with
     * ProductDeserializer.
     */
    private class ParseProduct extends BaseParse<Product> {

        public ParseProduct(JSONProcessorListener listener) {
            super(listener);
        }

        @Override
        protected AsyncTaskResult<Product> doInBackground(String... params) {
            AsyncTaskResult<Product> result;
            try {
                JsonParser parser = new JsonParser();
                JsonElement postArray = parser.parse(params[0]).getAsJsonObject().get("product")
                        .getAsJsonObject();
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Product.class, new ProductDeserializer());

                Gson gson = gsonBuilder.create();
                Product product = gson.fromJson(postArray, Product.class);
                result = new AsyncTaskResult<Product>(product);
            } catch (Exception e) {
                result = new AsyncTaskResult<Product>(e);
            }
            return result;
        }
    }

    /**
     * Builds a ProductsResponse from a root that holds a "product" array and a "stats" object.
     */
    private class ParseSuggestions extends BaseParse<ProductsResponse> {

        public ParseSuggestions(JSONProcessorListener listener) {
            super(listener);
        }

        @Override
        protected AsyncTaskResult<ProductsResponse> doInBackground(String... params) {
            AsyncTaskResult<ProductsResponse> result;
            try {
                JsonParser parser = new JsonParser();

                JsonObject root = parser.parse(params[0]).getAsJsonObject();
                if (root == null || !root.isJsonObject() || root.getAsJsonObject() == null) {
                    result = new AsyncTaskResult<ProductsResponse>(new ProductsResponse());
                } else {
                    // Here the "product" array sits directly on the root. A missing key throws on
                    // getAsJsonArray and reports failure.
                    JsonElement postArray = root.getAsJsonObject().get("product")
                            .getAsJsonArray();

                    Type listType = new TypeToken<List<Product>>() {}.getType();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(Product.class, new ProductDeserializer());
                    Gson gson = gsonBuilder.create();

                    // The list is deserialized before "stats" is read, so a bad product element
                    // fails the task before the counts are looked at.
                    List<Product> feedList = gson.fromJson(postArray, listType);

                    // Make a ProductsResponse object and set the list
                    ProductsResponse productsResponse = new ProductsResponse();
                    productsResponse.setProductList(feedList);

                    // Add the total results and page count from the stats
                    JsonObject statObj = root.get("stats").getAsJsonObject();
                    productsResponse.setTotalCount(DeserializerHelper.getIntIfNotNull(statObj, "total"));
                    productsResponse.setPages(DeserializerHelper.getIntIfNotNull(statObj, "pages"));
                    result = new AsyncTaskResult<ProductsResponse>(productsResponse);
                }
            } catch (Exception e) {
                result = new AsyncTaskResult<ProductsResponse>(e);
            }
            return result;
        }
    }

    /**
     * Expects {"collection":{"product":[...]},"stats":{...},"filters":{...}}, in which "filters"
     * is optional.
     */
    private class ParseProducts extends BaseParse<ProductsResponse> {

        public ParseProducts(JSONProcessorListener listener) {
            super(listener);
        }

        @Override
        protected AsyncTaskResult<ProductsResponse> doInBackground(String... params) {
            AsyncTaskResult<ProductsResponse> result;
            try {
                JsonParser parser = new JsonParser();

                JsonObject root = parser.parse(params[0]).getAsJsonObject();
                // Read as a plain element first so that its presence and kind can be checked
                // before casting.
                JsonElement postArray = root.get("collection");

                // A missing or non-object "collection" is treated as no results, not as an error.
                // For example, {"collection":[]} fails isJsonObject and the listener gets an empty
                // ProductsResponse through onSuccess.
                if (postArray == null || !postArray.isJsonObject() || postArray.getAsJsonObject() == null) {
                    result = new AsyncTaskResult<ProductsResponse>(new ProductsResponse());
                } else {
                    // The variable is reused to hold the inner "product" array. A "collection"
                    // object without that key throws here and reports failure.
                    postArray = postArray.getAsJsonObject().get("product")
                            .getAsJsonArray();

                    Type listType = new TypeToken<List<Product>>() {}.getType();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(Product.class, new ProductDeserializer());
                    Gson gson = gsonBuilder.create();

                    List<Product> feedList = gson.fromJson(postArray, listType);

                    // Make a ProductsResponse object and set the list
                    ProductsResponse productsResponse = new ProductsResponse();
                    productsResponse.setProductList(feedList);

                    // Add the total results and page count from the stats
                    JsonObject statObj = root.get("stats").getAsJsonObject();
                    productsResponse.setTotalCount(DeserializerHelper.getIntIfNotNull(statObj, "total"));
                    productsResponse.setPages(DeserializerHelper.getIntIfNotNull(statObj, "pages"));

                    // Filter parsing
                    JsonElement filterElement = root.get("filters");
                    // "filters" is optional. When it is absent or not an object, the response
                    // keeps whatever filter ProductsResponse starts with.
                    if (filterElement != null && filterElement.isJsonObject()) {
                        FilterDeserializer filterDeserializer = new FilterDeserializer();
                        // FilterDeserializer is called directly on the object rather than through
                        // a Gson instance.
                        Filter filter = filterDeserializer.deserialize(filterElement.getAsJsonObject());
                        productsResponse.setFilter(filter);
                    }
                    result = new AsyncTaskResult<ProductsResponse>(productsResponse);
                }

            } catch (Exception e) {
                result = new AsyncTaskResult<ProductsResponse>(e);
            }
            return result;
        }
    }

    /**
     * Expects {"articles":{"article":[...]}} and builds each element with ArticleDeserializer.
     */
    private class ParseArticles extends BaseParse<List<Article>> {

        public ParseArticles(JSONProcessorListener listener) {
            super(listener);
        }

        @Override
        protected AsyncTaskResult<List<Article>> doInBackground(String... params) {
            AsyncTaskResult<List<Article>> result;
            try {
                JsonParser parser = new JsonParser();
                JsonElement postArray = parser.parse(params[0]).getAsJsonObject().get("articles")
                        .getAsJsonObject().get("article").getAsJsonArray();

                Type listType = new TypeToken<List<Article>>(){}.getType();
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Article.class, new ArticleDeserializer());

                Gson gson = gsonBuilder.create();
                List<Article> feedList = gson.fromJson(postArray, listType);
                result = new AsyncTaskResult<List<Article>>(feedList);
            } catch (Exception e) {
                result = new AsyncTaskResult<List<Article>>(e);
            }
            return result;
        }

    }

    /**
     * Expects {"content":{"item":[...]}} and builds each item with CarouselPageDeserializer.
     */
    private class ParseCarouselPages extends BaseParse<List<CarouselPage>> {

        public ParseCarouselPages(JSONProcessorListener listener) {
            super(listener);
        }

        @Override
        protected AsyncTaskResult<List<CarouselPage>> doInBackground(String... params) {
            AsyncTaskResult<List<CarouselPage>> result;
            try {
                JsonParser parser = new JsonParser();
                JsonElement json = parser.parse(params[0]).getAsJsonObject()
                        .get("content")
                        .getAsJsonObject().get("item").getAsJsonArray();

                Type listType = new TypeToken<List<CarouselPage>>(){}.getType();
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(CarouselPage.class, new CarouselPageDeserializer());

                Gson gson = gsonBuilder.create();
                List<CarouselPage> feedList = gson.fromJson(json, listType);
                result = new AsyncTaskResult<List<CarouselPage>>(feedList);
            } catch (Exception e) {
                result = new AsyncTaskResult<List<CarouselPage>>(e);
            }
            return result;
        }
    }

    /**
     * Expects {"shops":{"shop":[...]}} and maps each element onto Shop by plain reflection.
     */
    private class ParseShops extends BaseParse<List<Shop>> {

        public ParseShops(JSONProcessorListener listener) {
            super(listener);
        }

        @Override
        protected AsyncTaskResult<List<Shop>> doInBackground(String... params) {
            AsyncTaskResult<List<Shop>> result;
            try {
                JsonParser parser = new JsonParser();
                JsonElement json = parser.parse(params[0]).getAsJsonObject()
                        .get("shops").getAsJsonObject()
                        .get("shop").getAsJsonArray();

                Type listType = new TypeToken<List<Shop>>(){}.getType();
                Gson gson = new Gson();
                List<Shop> feedList = gson.fromJson(json, listType);
                result = new AsyncTaskResult<List<Shop>>(feedList);
            } catch (Exception e) {
                result = new AsyncTaskResult<List<Shop>>(e);
            }
            return result;
        }
    }

    /**
     * Builds one Outfit in two passes over the same "outfit" object: one pass for its product list
     * and one for the rest of its fields.
     */
    private class ParseOutfit extends BaseParse<Outfit> {

        public ParseOutfit(JSONProcessorListener listener) {
            super(listener);
        }

        @Override
        protected AsyncTaskResult<Outfit> doInBackground(String... params) {
            AsyncTaskResult<Outfit> result;
            try {
                JsonParser parser = new JsonParser();
                JsonObject outfitJson = parser.parse(params[0]).getAsJsonObject().get("outfit")
                        .getAsJsonObject();

                // The products array is pulled out on its own so that it can go through
                // ProductDeserializer, which the plain Gson used for Outfit below does not
                // register.
                JsonArray productsArray = DeserializerHelper.getJsonArrayIfNotNull(outfitJson, "products");

                // Determine the list type
                Type listType = new TypeToken<List<Product>>(){}.getType();

                // Create the correct deserializer before parsing
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Product.class, new ProductDeserializer());
                Gson gson = gsonBuilder.create();
                // Products are parsed before the Outfit object exists, and are attached to it
                // after it is built.
                List<Product> productsList = gson.fromJson(productsArray, listType);

                // Plain Gson fills the Outfit's other fields by reflection from the same JSON
                // object.
                Outfit outfit = new Gson().fromJson(outfitJson, Outfit.class);

                // Set the products array
                outfit.setProducts(productsList);

                // setProducts runs after reflection, so the list built by the deserializer is the
                // one the Outfit ends up with.
                result = new AsyncTaskResult<Outfit>(outfit);
            } catch (Exception e) {
                // Prints the trace and then still delivers the exception to the listener as a
                // failure.
                e.printStackTrace();
                result = new AsyncTaskResult<Outfit>(e);
            }
            return result;
        }
    }

    /**
     * Expects {"outfits":{"outfit":[...]}}. Each Outfit is filled by plain Gson, so nested
     * products do not pass through ProductDeserializer here, unlike in ParseOutfit.
     */
    private class ParseOutfits extends BaseParse<List<Outfit>> {

        public ParseOutfits(JSONProcessorListener listener) {
            super(listener);
        }

        @Override
        protected AsyncTaskResult<List<Outfit>> doInBackground(String... params) {
            AsyncTaskResult<List<Outfit>> result;
            try {
                JsonParser parser = new JsonParser();
                // getAsJsonArray(name) returns null when "outfit" is absent. Gson.fromJson then
                // returns null, so the listener gets success with a null list, not a failure.
                JsonElement json = parser.parse(params[0]).getAsJsonObject().get("outfits")
                        .getAsJsonObject().getAsJsonArray("outfit");

                Type listType = new TypeToken<List<Outfit>>(){}.getType();
                Gson gson = new Gson();
                List<Outfit> feedList = gson.fromJson(json, listType);

                result = new AsyncTaskResult<List<Outfit>>(feedList);
            } catch (Exception e) {
                e.printStackTrace();
                result = new AsyncTaskResult<List<Outfit>>(e);
            }
            return result;
        }
    }

    /**
     * Reads the root's "language" array and maps each element onto Feed by plain reflection.
     */
    private class ParseFeeds extends BaseParse<List<Feed>> {

        public ParseFeeds(JSONProcessorListener listener) {
            super(listener);
        }

        @Override
        protected AsyncTaskResult<List<Feed>> doInBackground(String... params) {
            AsyncTaskResult<List<Feed>> result;
            try {
                JsonParser parser = new JsonParser();
                JsonElement postArray = parser.parse(params[0]).getAsJsonObject().get("language")
                        .getAsJsonArray();

                Type listType = new TypeToken<List<Feed>>(){}.getType();
                Gson gson = new Gson();
                List<Feed> feedList = gson.fromJson(postArray, listType);

                result = new AsyncTaskResult<List<Feed>>(feedList);
            } catch (Exception e) {
                result = new AsyncTaskResult<List<Feed>>(e);
            }
            return result;
        }
    }

    /**
     * Expects {"categories":{"category":[...]}} and builds each element with
     * MainCategoryDeserializer.
     */
    private class ParseCategories extends BaseParse<List<MainCategory>> {

        public ParseCategories(JSONProcessorListener listener) {
            super(listener);
        }

        @Override
        protected AsyncTaskResult<List<MainCategory>> doInBackground(String... params) {
            AsyncTaskResult<List<MainCategory>> result;
            try {
                JsonParser parser = new JsonParser();
                // A missing "categories" or "category" key throws inside this chain and reports
                // failure, never an empty list.
                JsonElement categories = parser.parse(params[0]).getAsJsonObject()
                        .get("categories").getAsJsonObject()
                        .get("category").getAsJsonArray();

                Type listType = new TypeToken<List<MainCategory>>(){}.getType();

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(MainCategory.class, new MainCategoryDeserializer());

                Gson gson = gsonBuilder.create();
                List<MainCategory> list = gson.fromJson(categories, listType);

                result = new AsyncTaskResult<List<MainCategory>>(list);
            } catch (Exception e) {
                result = new AsyncTaskResult<List<MainCategory>>(e);
            }
            return result;
        }
    }

    /**
     * Expects {"brands":{"brand":[...]}} and builds each element with BrandDeserializer.
     */
    private class ParseBrands extends BaseParse<List<Brand>> {

        public ParseBrands(JSONProcessorListener listener) {
            super(listener);
        }

        @Override
        protected AsyncTaskResult<List<Brand>> doInBackground(String... params) {
            AsyncTaskResult<List<Brand>> result;
            try {
                JsonParser parser = new JsonParser();
                JsonElement jsonObject = parser.parse(params[0]).getAsJsonObject()
                        .get("brands").getAsJsonObject()
                        .get("brand").getAsJsonArray();

                Type listType = new TypeToken<List<Brand>>(){}.getType();

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Brand.class, new BrandDeserializer());

                Gson gson = gsonBuilder.create();
                List<Brand> list = gson.fromJson(jsonObject, listType);

                result = new AsyncTaskResult<List<Brand>>(list);
            } catch (Exception e) {
                result = new AsyncTaskResult<List<Brand>>(e);
            }
            return result;
        }
    }

    /**
     * The AsyncTask type parameters mean: a JSON string in, no progress updates, and a wrapper
     * holding either a value or an error out. Every subclass reads only params[0], so any extra
     * strings passed to execute are ignored. This is a non-static inner class, so each task keeps
     * a reference to the singleton.
     */
    private abstract class BaseParse<T> extends AsyncTask<String, Void, AsyncTaskResult<T>> {

        /**
         * Held as a raw type, so the type of the result handed to onSuccess is not checked here.
         * The generic signatures of the public parse methods are what pair each task with a
         * matching listener.
         */
        protected JSONProcessorListener listener;

        public BaseParse(JSONProcessorListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<T> result) {
            // Runs on the main thread after doInBackground finishes. The error is checked first,
            // so a result carrying an exception never reaches onSuccess. Every shown
            // doInBackground assigns result on all paths, so result is not null here.
            if (result.getError() != null) {
                listener.onFailure(result.getError());
            } else {
                // A success may still carry a null value, as in ParseUser or ParseOutfits when
                // their key is absent, so listeners should allow for null.
                listener.onSuccess(result.getResult());
            }
        }
    }
}
