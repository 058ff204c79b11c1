/*
 * Declares the Retrofit endpoints of the backend as relative JSON paths, resolved against the base
 * URL of the Retrofit instance that creates this interface. Each GET sends its parameters as a
 * query map and returns the response as a Gson JsonObject. Each POST sends a string map as the
 * request body, converted by that instance's converter, and returns a JsonElement, which may be an
 * object, array or primitive. Several methods share one path, such as three on content.json and
 * two on translate.json, so the requests differ only in the parameters the caller puts in the map.
 */
package nl.bririlio.fashionchick.api.retrofit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface ApiService {

    @POST("articles.json")
    Call<JsonElement> deleteArticleComment(@Body Map<String, String> bodyParams);

    @GET("articles_v2.json")
    Call<JsonObject> downloadArticles(@QueryMap Map<String, String> params);

    @GET("brands.json")
    Call<JsonObject> downloadBrands(@QueryMap Map<String, String> params);

    @GET("content.json")
    Call<JsonObject> downloadCarouselPages(@QueryMap Map<String, String> params);

    @GET("categories.json")
    Call<JsonObject> downloadCategories(@QueryMap Map<String, String> params);

    @GET("config.json")
    Call<JsonObject> downloadConfiguration(@QueryMap Map<String, String> params);

    @GET("content.json")
    Call<JsonObject> downloadContent(@QueryMap Map<String, String> params);

    @GET("translate.json")
    Call<JsonObject> downloadFeeds(@QueryMap Map<String, String> params);

    @GET("translate.json")
    Call<JsonObject> downloadLanguages(@QueryMap Map<String, String> params);

    @GET("content.json")
    Call<JsonObject> downloadMenuItems(@QueryMap Map<String, String> params);

    @GET("outfit.json")
    Call<JsonObject> downloadOutfit(@QueryMap Map<String, String> params);

    @GET("outfits.json")
    Call<JsonObject> downloadOutfits(@QueryMap Map<String, String> params);

    @GET("product.json")
    Call<JsonObject> downloadProduct(@QueryMap Map<String, String> params);

    @GET("products.json")
    Call<JsonObject> downloadProducts(@QueryMap Map<String, String> params);

    @GET("smartsearch.json")
    Call<JsonObject> downloadSearchHints(@QueryMap Map<String, String> params);

    @GET("shops.json")
    Call<JsonObject> downloadShops(@QueryMap Map<String, String> params);

    @GET("suggestions.json")
    Call<JsonObject> downloadSuggestions(@QueryMap Map<String, String> params);

    /**
     * encoded = true makes Retrofit add the names and values as given, without percent-encoding,
     * so callers must pass them already encoded.
     */
    @GET("user.json")
    Call<JsonObject> downloadUserProfile(@QueryMap(encoded = true) Map<String, String> params);

    /**
     * Same method and path as registerUser; only the body map differs between the two requests.
     */
    @POST("register.json")
    Call<JsonElement> forgotPassword(@Body Map<String, String> bodyParams);

    /**
     * likeProduct and unlikeProduct post to the same path, so the body map alone tells the two
     * requests apart.
     */
    @POST("products_v2.json")
    Call<JsonElement> likeProduct(@Body Map<String, String> bodyParams);

    @GET("user.json")
    Call<JsonObject> logout(@QueryMap Map<String, String> params);

    @POST("user.json")
    Call<JsonElement> mergeProfile(@Body Map<String, String> bodyParams);

    @POST("articles_v2.json")
    Call<JsonElement> postArticleComment(@Body Map<String, String> bodyParams);

    @POST("register.json")
    Call<JsonElement> registerUser(@Body Map<String, String> bodyParams);

    @GET("search.json")
    Call<JsonObject> searchProducts(@QueryMap Map<String, String> params);

    @POST("products_v2.json")
    Call<JsonElement> unlikeProduct(@Body Map<String, String> bodyParams);
}
