package nl.bririlio.fashionchick.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallavex.spns.client.android.SPNS;

import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.bririlio.fashionchick.api.APIListener;
import nl.bririlio.fashionchick.api.retrofit.ApiManager;
import nl.bririlio.fashionchick.model.json.JSONProcessor;
import nl.bririlio.fashionchick.model.json.JSONProcessorListener;
import nl.bririlio.fashionchick.operation.FeedManager;
import nl.bririlio.fashionchick.product.ProductsResponse;
import nl.bririlio.fashionchick.storage.UserDefaults;
import nl.bririlio.fashionchick.utils.DeviceUtil;
import nl.bririlio.fashionchick.utils.Logger;
import nl.bririlio.fashionchick.utils.StringUtil;

/**
 * This class is the central point of the model and provides methods for getting various objects.
 *
 * Controllers can use this class to retrieve the objects they need.
 * If there are objects in the cache, and the cache is not out of date, objects will be read from the cache and returned immediately.
 * If the cache is out of date, new objects will be retrieved via the {@link ApiManager}.
 *
 * Because of the caching, loading of objects will be quick when the user switches frequently between content screens.
 *
 * The object manager implements the singleton pattern.
 */
public class ObjectManager {

    // the time before object from the cache are stale and need to be re-downloaded
    private static final long OBJECT_CACHE_TIME = 30 * 60 * 1000;

    // singleton instance of the object manager
    private static volatile ObjectManager instance = null;

    /**
     * Implements the singleton pattern to get the instance of the ObjectManager.
     *
     * @return the instance of this class.
     */
    public static ObjectManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each building an instance. This
        // relies on the field being volatile.
        if (instance == null) {
            synchronized (ObjectManager.class) {
                if (instance == null) {
                    instance = new ObjectManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the categories via a listener.
     *
     * If the categories are cached and the cache has not expired, cached categories will be returned.
     *
     * @param listener the listener the receives the categories on success or failure.
     */
    public void getMainCategories(final ObjectListener<List<MainCategory>> listener) {
        // see if new categories need to be downloaded.
        if (needUpdateForContentType("UDK_categories_last_update_date")) {

            // download from API
            ApiManager.getInstance().downloadCategories(new APIListener() {

                // The JSON is cached and stamped with the current time before parsing. A response
                // that then fails to parse stays cached, so every call in the next 30 minutes
                // (1,800,000 ms) reparses the same string instead of downloading.
                @Override
                public void onSuccess(String jsonString) {

                    // store in cache with current date
                    UserDefaults.setString("UDK_categories", jsonString);
                    // This timestamp is what needUpdateForContentType compares against. Writing it
                    // marks the cached categories fresh for the next 30 minutes.
                    UserDefaults.setDate("UDK_categories_last_update_date", new Date());

                    // parse the JSON string. Through the listener the caller will be notified.
                    parseCategories(jsonString, listener);
                }

                // On failure neither the cached string nor its timestamp is touched, so the next
                // call tries the download again.
                @Override
                public void onFailure(Throwable throwable) {

                    Logger.error("ObjectManager.getMainCategories", throwable);
                    listener.onFailure(throwable);
                }
            });

        } else {
            // get categories from cache
            String jsonString = UserDefaults.getString("UDK_categories");

            // parse the JSON string. Through the listener the caller will be notified.
            parseCategories(jsonString, listener);
        }
    }

    /**
     * Returns the feeds via a listener.
     *
     * If the feeds are already held by the feed manager, those feeds will be returned.
     *
     * @param listener the listener the receives the feeds on success or failure.
     */
    public void getFeeds(final ObjectListener<List<Feed>> listener) {

        // Feeds have no time-based expiry here. Any non-null list held by FeedManager, even an
        // empty one, is returned without contacting the API.
        List<Feed> feeds = FeedManager.getInstance().getFeedList();
        if (feeds != null) {
            // In this branch the listener is called synchronously, before getFeeds returns.
            listener.onSuccess(feeds);
        } else {
            // download from API
            ApiManager.getInstance().downloadFeeds(new APIListener() {

                // The downloaded JSON is only parsed and passed on here; this method writes
                // nothing to UserDefaults.
                @Override
                public void onSuccess(String jsonString) {

                    // parse the JSON string. Through the listener the caller will be notified.
                    parseFeeds(jsonString, listener);
                }

                @Override
                public void onFailure(Throwable throwable) {

                    Logger.error("ObjectManager.getMainCategories", throwable);
                    listener.onFailure(throwable);
                }
            });
        }
    }

    /**
     * Returns the brands via a listener.
     *
     * If the brands are cached and the cache has not expired, cached brands will be returned.
     *
     * @param listener the listener the receives the brands on success or failure.
     */
    public void getBrands(final ObjectListener<List<Brand>> listener) {

        // see if new brands need to be downloaded.
        if (needUpdateForContentType("UDK_brands_last_update_date")) {

            // download from API
            ApiManager.getInstance().downloadBrands(new APIListener() {

                // As with categories, the string is cached and stamped before parsing, so a
                // response that fails to parse is still served from the cache until it expires.
                @Override
                public void onSuccess(String jsonString) {

                    // store in cache with current date
                    UserDefaults.setString("UDK_brands", jsonString);
                    UserDefaults.setDate("UDK_brands_last_update_date", new Date());

                    // parse the JSON string. Through the listener the caller will be notified.
                    parseBrands(jsonString, listener);
                }

                // The cache stays as it was, so the next call retries the download.
                @Override
                public void onFailure(Throwable throwable) {

                    Logger.error("ObjectManager.getBrands", throwable);
                    listener.onFailure(throwable);
                }
            });

        } else {
            // get brands from cache
            String jsonString = UserDefaults.getString("UDK_brands");

            // parse the JSON string. Through the listener the caller will be notified.
            parseBrands(jsonString, listener);
        }
    }

    /**
     * Returns the shops via a listener.
     *
     * If the shops are cached and the cache has not expired, cached shops will be returned.
     *
     * @param listener the listener the receives the shops on success or failure.
     */
    public void getShops(final ObjectListener<List<Shop>> listener) {

        // see if new shops need to be downloaded.
        if (needUpdateForContentType("UDK_shops_last_update_date")) {

            // download from API
            ApiManager.getInstance().downloadShops(new APIListener() {

                // The string is cached and stamped before parsing, so a response that fails to
                // parse is still served from the cache until it expires.
                @Override
                public void onSuccess(String jsonString) {

                    // store in cache with current date
                    UserDefaults.setString("UDK_shops", jsonString);
                    UserDefaults.setDate("UDK_shops_last_update_date", new Date());

                    // parse the JSON string. Through the listener the caller will be notified.
                    parseShops(jsonString, listener);
                }

                // The cache stays as it was, so the next call retries the download.
                @Override
                public void onFailure(Throwable throwable) {

                    Logger.error("ObjectManager.getShops", throwable);
                    listener.onFailure(throwable);
                }
            });

        } else {
            // get shops from cache
            String jsonString = UserDefaults.getString("UDK_shops");

            // parse the JSON string. Through the listener the caller will be notified.
            parseShops(jsonString, listener);
        }
    }

    /**
     * Clears the cache. An update from the API will be triggered the next time the manager will
     * be called.
     */
    public void clearCache(Context context) {

        // Date(0) is the epoch. Now minus 0 is far above the 1,800,000 ms cache time, so the next
        // call for each of these types downloads again. The cached JSON strings themselves are
        // left in place.
        UserDefaults.setDate("UDK_carouselPages_last_update_date", new Date(0));

        UserDefaults.setDate("UDK_categories_last_update_date", new Date(0));
        UserDefaults.setDate("UDK_brands_last_update_date", new Date(0));
        UserDefaults.setDate("UDK_shops_last_update_date", new Date(0));

        UserDefaults.setDate("UDK_articles_last_update_date", new Date(0));
        UserDefaults.setDate("UDK_carouselPages_last_update_date", new Date(0));
        // Resetting this flag alongside the push changes below lets SPNS setup run again later.
        UserDefaults.setBoolean("UDK_spns_initialized", false);

        // SPNS unregister
        // Set tags with empty set to remove them.
        try {
            // SPNS errors are caught and only logged, so the startup counter below is reset even
            // when push cannot be changed.
            SPNS spns = SPNS.getInstance(context);
            // Tags are replaced with an empty set whether or not push is enabled. The edit only
            // takes effect on commit().
            spns.editRegistration().setTags(Collections.<String>emptySet()).commit();
            // Push is disabled only when it is currently on.
            if (spns.isPushEnabled()) {
                spns.editRegistration().disablePush().commit();
            }
        } catch (Exception e) {
            Logger.error("unable to disable SPNS", e);
        }

        // Reset counter
        UserDefaults.resetStartupCounter();
    }

    /**
     * Returns the carouselPages via a listener.
     *
     * If the carouselPages are cached and the cache has not expired, cached carouselPages will be returned.
     *
     * @param listener the listener the receives the carouselPages on success or failure.
     */
    public void getCarouselPages(final ObjectListener<List<CarouselPage>> listener) {

        // see if new carouselPages need to be downloaded.
        if (needUpdateForContentType("UDK_carouselPages_last_update_date")) {

            // download from API
            ApiManager.getInstance().downloadCarouselPages(new APIListener() {

                // The string is cached and stamped before parsing. A response that fails to parse
                // stays cached until it expires or clearCache runs.
                @Override
                public void onSuccess(String jsonString) {

                    // store in cache with current date
                    UserDefaults.setString("UDK_carouselPages", jsonString);
                    UserDefaults.setDate("UDK_carouselPages_last_update_date", new Date());

                    // parse the JSON string. Through the listener the caller will be notified.
                    parseCarouselPages(jsonString, listener);
                }

                // The cache stays as it was, so the next call retries the download.
                @Override
                public void onFailure(Throwable throwable) {

                    Logger.error("ObjectManager.getCarouselPages", throwable);
                    listener.onFailure(throwable);
                }
            });

        } else {
            // get carouselPages from cache
            String jsonString = UserDefaults.getString("UDK_carouselPages");

            // parse the JSON string. Through the listener the caller will be notified.
            parseCarouselPages(jsonString, listener);
        }
    }

    /**
     * Returns Article by given id.
     *
     * @param listener the listener the receives the article on success or failure.
     */
    public void getArticle(String id,final ObjectListener<List<Article>> listener) {

        // Single-article lookups are never cached. This neither reads nor writes UDK_articles and
        // its timestamp, and the result still arrives as a list.
        ApiManager.getInstance().downloadArticles(id, new APIListener() {

            @Override
            public void onSuccess(String jsonString) {

                // parse the JSON string. Through the listener the caller will be notified.
                parseArticles(jsonString, listener);
            }

            @Override
            public void onFailure(Throwable throwable) {

                Logger.error("ObjectManager.getArticles", throwable);
                listener.onFailure(throwable);
            }
        });
    }


    /**
     * Returns the articles via a listener.
     *
     * If the articles are cached and the cache has not expired, cached articles will be returned.
     *
     * @param listener the listener the receives the articles on success or failure.
     */
    public void getArticles(final ObjectListener<List<Article>> listener) {

        // see if new articles need to be downloaded.
        if (needUpdateForContentType("UDK_articles_last_update_date")) {

            // cache is stale, download new articles
            ApiManager.getInstance().downloadArticles(null, new APIListener() {

                // Only this id-less download fills the articles cache; getArticle results never
                // end up in it.
                @Override
                public void onSuccess(String jsonString) {

                    // store in cache with current date
                    UserDefaults.setString("UDK_articles", jsonString);
                    UserDefaults.setDate("UDK_articles_last_update_date", new Date());

                    // parse the JSON string. Through the listener the caller will be notified.
                    parseArticles(jsonString, listener);
                }

                // The cache stays as it was, so the next call retries the download.
                @Override
                public void onFailure(Throwable throwable) {

                    Logger.error("ObjectManager.getArticles", throwable);
                    listener.onFailure(throwable);
                }
            });

        } else {
            // get articles from cache
            String jsonString = UserDefaults.getString("UDK_articles");

            // parse the JSON string. Through the listener the caller will be notified.
            parseArticles(jsonString, listener);
        }
    }

    /**
     * Return the suggested products based on the given parameters.
     *
     * @param parameters
     * @param listener
     */
    public void getSuggestions(Map<String, String> parameters, final ProdutsObjectListener<ProductsResponse> listener){

        // Suggestions are fetched on every call and never cached.
        ApiManager.getInstance().downloadSuggestions(parameters, new APIListener() {
                  @Override
                  public void onSuccess(String jsonString) {
                      parseSuggestions(jsonString,listener);
                  }

                  @Override
                  public void onFailure(Throwable throwable) {

                      Logger.error("ObjectManager.getSuggestions", throwable);
                      listener.onFailure(throwable);
                  }
              }

        );
    }

    /**
     * Returns the products via a listener.
     *
     * @param parameters
     *            the parameters that will be used to communicate with the API
     *            server.
     * @param listener
     *            the listener the receives the products on success or failure.
     */
    public void getProducts(Map<String, String> parameters, final ProdutsObjectListener<ProductsResponse> listener) {
        // Shorthand for a non-search call, which goes to downloadProducts.
        getProducts(false, parameters, listener);
    }

    /**
     * Returns the products via a listener.
     *
     * @param isSearch
     *            whether the call is for search if true makes a search call
     *            else fetch category products call
     *
     * @param parameters
     *            the parameters that will be used to communicate with the API
     *            server.
     * @param listener
     *            the listener the receives the products on success or failure.
     */
    public void getProducts(boolean isSearch, Map<String, String> parameters,
            final ProdutsObjectListener<ProductsResponse> listener) {

        // Search and category listings hit different endpoints but share the same parsing and
        // callbacks.
        if (isSearch) {
            ApiManager.getInstance().searchProducts(parameters,
                    new APIListener() {

                        @Override
                        public void onSuccess(String jsonString) {

                            parseProducts(jsonString, listener);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {

                            Logger.error("ObjectManager.getProducts", throwable);
                            listener.onFailure(throwable);
                        }
                    });
        } else {
            ApiManager.getInstance().downloadProducts(parameters,
                    new APIListener() {

                        @Override
                        public void onSuccess(String jsonString) {

                            parseProducts(jsonString, listener);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {

                            Logger.error("ObjectManager.getProducts", throwable);
                            listener.onFailure(throwable);
                        }
                    });
        }
    }

    /**
     * Returns a single product that matches the product id via a listener.
     *
     * @param productId the product identifier
     * @param listener the listener the receives the products on success or
     *            failure.
     */
    public void getProduct(String productId, final ObjectListener<Product> listener) {

        // A product is fetched on every call; nothing is cached.
        ApiManager.getInstance().downloadProduct(productId, new APIListener() {

            @Override
            public void onSuccess(String jsonString) {

                parseProduct(jsonString, listener);
            }

            @Override
            public void onFailure(Throwable throwable) {

                Logger.error("ObjectManager.getProduct", throwable);
                listener.onFailure(throwable);
            }
        });
    }

    /**
     * Returns the app configuration via a listener.
     *
     * @param listener the listener the receives the Configuration on success or failure.
     */
    public void getConfiguration(final ObjectListener<Configuration> listener) {

        // The configuration is fetched on every call and never cached.
        ApiManager.getInstance().downloadConfiguration(new APIListener() {

            @Override
            public void onSuccess(String jsonString) {

                parseConfiguration(jsonString, listener);
            }

            @Override
            public void onFailure(Throwable throwable) {

                Logger.error("ObjectManager.getConfiguration", throwable);
                listener.onFailure(throwable);
            }
        });
    }

    /**
     * Allows registration of comment listeners.
     */
    public interface CommentListener {
        /**
         * Success carries no payload; the response body of the comment calls is dropped.
         */
        void onSuccess();
        void onFailure(Throwable t);
    }

    /**
     * Post a comment to an article
     *
     * @param articleId the unique article id
     * @param comment the text of the comment
     * @param listener the listener that receives the success of failure
     */
    public void postArticleComment(String articleId, String comment, final CommentListener listener) {
        ApiManager.getInstance().postArticleComment(articleId, comment, new APIListener() {

            @Override
            public void onSuccess(String jsonString) {
                // Only the outcome of the API call is reported; the response body is ignored.
                listener.onSuccess();
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(throwable);
            }
        });
    }

    /**
     * Deletes a comment.
     *
     * @param commentId the unique comment id
     * @param listener the lister to receive success or failure
     */
    public void deleteArticleComment(String commentId, final CommentListener listener) {
        ApiManager.getInstance().deleteArticleComment(commentId, new APIListener() {

            @Override
            public void onSuccess(String jsonString) {
                // Only the outcome of the API call is reported; the response body is ignored.
                listener.onSuccess();
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(throwable);
            }
        });
    }

    /**
     * Gets which languages the app has to offer via a listener.
     *
     * @param listener the listener to get the response via
     */
    public void getLanguages(final ObjectListener<List<Language>> listener) {

        // The API is sent "ipad" for tablets and "iphone" otherwise, on every device this runs on.
        String deviceType;
        if (DeviceUtil.isTablet()) {
            deviceType = "ipad";
        } else {
            deviceType = "iphone";
        }


        ApiManager.getInstance().downloadLanguages(deviceType, new APIListener() {

            @Override
            public void onSuccess(String jsonString) {

                // Stored without a timestamp, so the cached languages never expire. They are
                // replaced only by the next successful download.
                UserDefaults.setString("UDK_languages", jsonString);

                parseLanguages(jsonString, listener);
            }

            @Override
            public void onFailure(Throwable throwable) {

                // Failures are printed to stderr as well as logged.
                throwable.printStackTrace(System.err);
                Logger.error("ObjectManager.getLanguages", throwable);
                listener.onFailure(throwable);
            }
        });
    }

    /**
     * Gets which languages the app has to offer via a listener from cache.
     *
     * @param listener the listener to get the response via
     */
    public void getLanguagesFromCache(final ObjectListener<List<Language>> listener) {

        String jsonString = UserDefaults.getString("UDK_languages");
        // A null or empty cached string counts as nothing cached and triggers a download, which
        // then fills the cache for later calls.
        if (jsonString != null && !jsonString.equals("")) {
            parseLanguages(jsonString, listener);
        }
        else {
            getLanguages(listener);
        }
    }

    /**
     * Returns the menu items via a listener.
     *
     * The menu items are defined on the server and should be the same for all platforms.
     *
     * @param listener the listener the receives the menu items on success or failure.
     */
    public void getMenuItems(final ObjectListener<List<MenuItem>> listener) {

        // download from API
        ApiManager.getInstance().downloadMenuItems(new APIListener() {

            @Override
            public void onSuccess(String jsonString) {

                // Menu items are fetched on every call and never cached.
                parseMenuItems(jsonString, listener);
            }

            @Override
            public void onFailure(Throwable throwable) {

                listener.onFailure(throwable);
                Logger.error("ObjectManager.getMenuItems", throwable);
            }
        });
    }

    /**
     * Gets the current user.
     *
     * @param listener the listener that gets the user or an onFailure event.
     */
    public void getCurrentUser(final ObjectListener<User> listener) {

        // The profile is fetched on every call, and failures are not logged here.
        ApiManager.getInstance().downloadUserProfile(new APIListener() {

            @Override
            public void onSuccess(String jsonString) {

                parseUser(jsonString, listener);
            }

            @Override
            public void onFailure(Throwable throwable) {

                listener.onFailure(throwable);
            }
        });
    }

    /**
     * Downloads a JSON object and hands back only the string in its "content" field.
     */
    public void getContent(String url, final ObjectListener<String> listener) {

        ApiManager.getInstance().downloadContent(url, new APIListener() {

            @Override
            public void onSuccess(String jsonString) {
                // Any parsing problem goes to onFailure instead of escaping: text that is not
                // JSON, JSON that is not an object, a missing "content" field, or a value that is
                // not a string.
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject object = parser.parse(jsonString).getAsJsonObject();
                    String htmlString = object.get("content").getAsString();
                    // This call is inside the try block, so an exception thrown by the listener's
                    // own onSuccess is caught and reported through onFailure as well.
                    listener.onSuccess(htmlString);
                } catch (Exception e) {
                    listener.onFailure(e);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {

                listener.onFailure(throwable);
            }
        });
    }

    /**
     * Gets the list of favorite products for the current user.
     *
     * @param listener the listener that get the product list or an onFailure event.
     */
    public void getFavoritedProducts(final ObjectListener<List<Product>> listener) {

        // Asks for page 1 with a count of 10000, so one request covers lists up to that size.
        // Later pages are never requested.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("page", "1");
        parameters.put("count", "10000");

        ApiManager.getInstance().downloadUserProfile(parameters, new APIListener() {

            @Override
            public void onSuccess(String jsonString) {

                parseFavorites(jsonString, listener);
            }

            @Override
            public void onFailure(Throwable throwable) {

                listener.onFailure(throwable);
            }
        });
    }

    /**
     * Merges the guest list of favorite products in with the current user.
     *
     * @param listener the listener that get the product list or an onFailure event.
     */
    public void postFavoritedProducts(String localStorage, final ObjectListener<List<Product>> listener) {

        // Nothing is merged unless there is a guest list; otherwise the user's favorites are fetched.
        Map<String, String> parameters = new HashMap<String, String>();
        if (localStorage != null) {
            // The guest list string is passed to the API unchanged as the "products" value of a
            // "closet_merge" request.
            parameters.put("type", "closet_merge");
            parameters.put("products", localStorage);
            ApiManager.getInstance().mergeProfile(parameters, new APIListener() {

                @Override
                public void onSuccess(String jsonString) {
                    // The merge response is parsed with the same favorites parser, so the listener
                    // gets the merged product list.
                    parseFavorites(jsonString, listener);
                }

                @Override
                public void onFailure(Throwable throwable) {

                    listener.onFailure(throwable);
                }
            });
        } else {
            getFavoritedProducts(listener);
        }
    }

    /**
     * Queries the API for search hints matching a given search string. The hints are
     * returned as a list of strings.
     *
     * @param searchText Search text to query the API with
     */
    public void getSearchHints(final String searchText, final ObjectListener<List<String>> listener) {
        // Hints are fetched on every call and never cached.
        ApiManager.getInstance().downloadSearchHints(searchText, new APIListener() {
            @Override
            public void onSuccess(String jsonString) {
                parseSearchHints(jsonString, listener);
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(throwable);
            }
        });
    }


    /**
     * Gets all available outfits
     *
     * @param listener
     */
    public void getOutfits(final ObjectListener<List<Outfit>> listener) {

        // An empty map, not null, is passed when there are no query parameters.
        ApiManager.getInstance().downloadOutfits(new HashMap<String, String>(), new APIListener() {
            @Override
            public void onSuccess(String jsonString) {
                parseOutfits(jsonString, listener);
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(throwable);
            }
        });
    }

    /**
     * Gets a single outfit object via the API from the server
     *
     * @param id
     * @param listener
     */
    public void getOutfit(String id, final ObjectListener<Outfit> listener) {

        // A null or empty id fails at once through the listener, with no network call.
        if (id != null && !id.isEmpty()) {
            // An empty map, not null, is passed when there are no query parameters.
            ApiManager.getInstance().downloadOutfit(id, new HashMap<String, String>(), new APIListener() {
                @Override
                public void onSuccess(String jsonString) {
                    parseOutfit(jsonString, listener);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    listener.onFailure(throwable);
                }
            });
        } else {
            listener.onFailure(new Throwable("No id found for the outfit call"));
        }
    }

    /**
     * Signs up to the newsletter via the API.
     *
     * @param context
     * @param email
     * @param name
     * @param listener
     */
    public void signUpToNewsletter(Context context, String email, String name, final ObjectListener<String> listener) {
        ApiManager.getInstance().signUpForNewsletter(context, email, name, new APIListener() {
            @Override
            public void onSuccess(String jsonString) {
                // The raw response body is passed through unparsed.
                listener.onSuccess(jsonString);
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(throwable);
            }
        });

    }




    /**
     * Determines whether a dataset needs to be re-downloaded. If the dataset is still within
     * the cache time, used data from the cache.
     *
     * @param key the key to see if the cached data needs to be updated.
     * @return true is the data needs to be updated.
     */
    private boolean needUpdateForContentType(String key) {

        // get the date the dataset was changed
        Date lastDate = UserDefaults.getDate(key);

        // see if the current time exceeds the object cache time
        return ((System.currentTimeMillis() - lastDate.getTime()) > OBJECT_CACHE_TIME);
    }

    /**
     * Parses categories from a JSON string.
     *
     * @param jsonString the string with categories formatted as JSON data.
     * @param listener the listener to receive the response.
     */
    private void parseCategories(String jsonString, final ObjectListener<List<MainCategory>> listener) {

        // Adapts JSONProcessorListener to ObjectListener by forwarding both outcomes unchanged.
        // The other private parse methods below follow the same pattern.
        JSONProcessor.getInstance().parseCategories(jsonString, new JSONProcessorListener<List<MainCategory>>() {

            @Override
            public void onSuccess(List<MainCategory> categories) {
                listener.onSuccess(categories);
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(throwable);
            }
        });

    }

    /**
     * Parses feeds from a JSON string.
     *
     * @param jsonString the string with feeds formatted as JSON data.
     * @param listener the listener to receive the response.
     */
    private void parseFeeds(String jsonString, final ObjectListener<List<Feed>> listener) {

        JSONProcessor.getInstance().parseFeeds(jsonString, new JSONProcessorListener<List<Feed>>() {

            @Override
            public void onSuccess(List<Feed> feeds) {
                listener.onSuccess(feeds);
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(throwable);
            }
        });

    }

    /**
     * Parses brands from a JSON string.
     *
     * @param jsonString the string with brands formatted as JSON data.
     * @param listener the listener to receive the response.
     */
    private void parseBrands(String jsonString, final ObjectListener<List<Brand>> listener) {

        JSONProcessor.getInstance().parseBrands(jsonString, new JSONProcessorListener<List<Brand>>() {

            @Override
            public void onSuccess(List<Brand> brands) {
                listener.onSuccess(brands);
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(throwable);
            }
        });

    }

    /**
     * Parses shops from a JSON string.
     *
     * @param jsonString the string with shops formatted as JSON data.
     * @param listener the listener to receive the response.
     */
    private void parseShops(String jsonString, final ObjectListener<List<Shop>> listener) {

        JSONProcessor.getInstance().parseShops(jsonString, new JSONProcessorListener<List<Shop>>() {

            @Override
            public void onSuccess(List<Shop> shops) {
                listener.onSuccess(shops);
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(throwable);
            }
        });

    }

    /**
     * Parses carouselPages from a JSON string.
     *
     * @param jsonString the string with carousel pages formatted as JSON data.
     * @param listener the listener to receive the response.
     */
    private void parseCarouselPages(String jsonString, final ObjectListener<List<CarouselPage>> listener) {

        JSONProcessor.getInstance().parseCarouselPages(jsonString, new JSONProcessorListener<List<CarouselPage>>() {

            @Override
            public void onSuccess(List<CarouselPage> carouselPages) {
                listener.onSuccess(carouselPages);
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(throwable);
            }
        });

    }

    /**
     * Parses articles from a JSON string.
     *
     * @param jsonString the string with articles formatted as JSON data.
     * @param listener the listener to receive the response.
     */
    private void parseArticles(String jsonString, final ObjectListener<List<Article>> listener) {

        JSONProcessor.getInstance().parseArticles(jsonString, new JSONProcessorListener<List<Article>>() {

            @Override
            public void onSuccess(List<Article> articles) {
                listener.onSuccess(articles);
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(throwable);
            }
        });
    }

    /**
     * Parses the suggestions from a JSON string.
     * @param jsonString the string with suggestions formatted as JSON data.
     * @param listener the listener to receive the response.
     */
    private void parseSuggestions(String jsonString, final ProdutsObjectListener<ProductsResponse> listener){

        JSONProcessor.getInstance().parseSuggestions(jsonString, new JSONProcessorListener<ProductsResponse>() {
            @Override
            public void onSuccess(ProductsResponse productsResponse) {
                // onSuccess is always called before onFilterListLoaded. If onSuccess throws, the
                // filter callback is skipped.
                listener.onSuccess(productsResponse);
                listener.onFilterListLoaded(productsResponse.getFilter());
            }

            @Override
            public void onFailure(Throwable throwable) {

                listener.onFailure(throwable);
            }

        });

    }


    /**
     * Parses products from a JSON string.
     *
     * @param jsonString the string with products formatted as JSON data.
     * @param listener the listener to receive the response.
     */
    private void parseProducts(String jsonString, final ProdutsObjectListener<ProductsResponse> listener) {

        JSONProcessor.getInstance().parseProducts(jsonString, new JSONProcessorListener<ProductsResponse>() {

            @Override
            public void onSuccess(ProductsResponse productsResponse) {
                // onSuccess is always called before onFilterListLoaded. If onSuccess throws, the
                // filter callback is skipped.
                listener.onSuccess(productsResponse);
                listener.onFilterListLoaded(productsResponse.getFilter());
            }

            @Override
            public void onFailure(Throwable throwable) {

                listener.onFailure(throwable);
            }
        });
    }

    /**
     * Parses a single product from a JSON string.
     *
     * @param jsonString the string with the product formatted as JSON data.
     * @param listener the listener to receive the response.
     */
    private void parseProduct(String jsonString, final ObjectListener<Product> listener) {

        JSONProcessor.getInstance().parseProduct(jsonString, new JSONProcessorListener<Product>() {

            @Override
            public void onSuccess(Product products) {
                listener.onSuccess(products);
            }

            @Override
            public void onFailure(Throwable throwable) {

                listener.onFailure(throwable);
            }
        });
    }

    /**
     * Parses the app configuration as defined on the server.
     *
     * @param jsonString the string with the configuration formatted as JSON data.
     * @param listener the listener to receive the response.
     */
    private void parseConfiguration(String jsonString, final ObjectListener<Configuration> listener) {

        JSONProcessor.getInstance().parseConfiguration(jsonString, new JSONProcessorListener<Configuration>() {

            @Override
            public void onSuccess(Configuration config) {
                listener.onSuccess(config);
            }

            @Override
            public void onFailure(Throwable throwable) {

                listener.onFailure(throwable);
            }
        });
    }
    /** Parses the languages as defined on the server.
     *
     * @param jsonStream the stream with the languages formatted as JSON data.
     * @param listener the listener to receive the response.
     */
    public void parseLanguages(InputStream jsonStream, final ObjectListener<List<Language>> listener) {

        // Public entry point for language JSON supplied as a stream. Unlike getLanguages, the
        // contents are not written to UDK_languages.
        String jsonString = StringUtil.getStringFromInputStream(jsonStream);
        parseLanguages(jsonString, listener);
    }

    /**
     * Parses the languages as defined on the server.
     *
     * @param listener the listener to receive the response.
     */
    private void parseLanguages(String jsonString, final ObjectListener<List<Language>> listener) {

        JSONProcessor.getInstance().parseLanguages(jsonString, new JSONProcessorListener<List<Language>>() {

            @Override
            public void onSuccess(List<Language> result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable throwable) {

                listener.onFailure(throwable);
            }
        });
    }

    /**
     * Parses menu items from a JSON string.
     *
     * @param jsonString the string with menu items formatted as JSON data.
     * @param listener the listener to receive the response.
     */
    private void parseMenuItems(String jsonString, final ObjectListener<List<MenuItem>> listener) {

        JSONProcessor.getInstance().parseMenuItems(jsonString, new JSONProcessorListener<List<MenuItem>>() {

            @Override
            public void onSuccess(List<MenuItem> menuItems) {
                listener.onSuccess(menuItems);
            }

            @Override
            public void onFailure(Throwable throwable) {

                listener.onFailure(throwable);
            }
        });
    }
    /**
     * Parses the user from a JSON string.
     *
     * @param jsonString the string with the user formatted as JSON data.
     * @param listener the listener to receive the response.
     */
    private void parseUser(String jsonString, final ObjectListener<User> listener) {

        JSONProcessor.getInstance().parseUser(jsonString, new JSONProcessorListener<User>() {

            @Override
            public void onSuccess(User result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable throwable) {

                listener.onFailure(throwable);
            }
        });
    }
    /**
     * Parses the list of products from a JSON string.
     *
     * @param jsonString the string with the favorites as JSON data.
     * @param listener the listener to receive the response.
     */
    private void parseFavorites(String jsonString, final ObjectListener<List<Product>> listener) {

        JSONProcessor.getInstance().parseFavorites(jsonString, new JSONProcessorListener<List<Product>>() {

            @Override
            public void onSuccess(List<Product> result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable throwable) {

                listener.onFailure(throwable);
            }
        });
    }

    /**
     * Parses the search hints from a JSON string.
     *
     * @param listener the listener to receive the response.
     */
    private void parseSearchHints(String jsonString, final ObjectListener<List<String>> listener){

        JSONProcessor.getInstance().parseSearchhints(jsonString, new JSONProcessorListener<List<String>>() {

            @Override
            public void onSuccess(List<String> hints) {
                listener.onSuccess(hints);
            }

            @Override
            public void onFailure(Throwable throwable) {

                listener.onFailure(throwable);
            }
        });


    }

    /**
     * Parses all the Outfits from a JSON string.
     *
     * @param listener the listener to receive the response.
     */
    private void parseOutfits(String jsonString, final ObjectListener<List<Outfit>> listener) {

        JSONProcessor.getInstance().parseOutfits(jsonString, new JSONProcessorListener<List<Outfit>>() {

            @Override
            public void onSuccess(List<Outfit> outfits) {
                listener.onSuccess(outfits);
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(throwable);
            }
        });
    }


    /**
     * Parses a single outfit from a JSON string.
     *
     * @param listener the listener to receive the response.
     */
    private void parseOutfit(String jsonString, final ObjectListener<Outfit> listener) {

        JSONProcessor.getInstance().parseOutfit(jsonString, new JSONProcessorListener<Outfit>() {

            @Override
            public void onSuccess(Outfit outfit) {
                listener.onSuccess(outfit);
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(throwable);
            }
        });
    }


}
