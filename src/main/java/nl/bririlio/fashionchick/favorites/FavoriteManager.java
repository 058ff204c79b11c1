/*
 * Keeps the signed-in user's favorited products in memory, keyed by product id, and writes them to
 * internal storage so they survive restarts. The single instance is built lazily and loads three
 * stored maps when it is created: the server-backed favorites, plus two local maps of products
 * liked or unliked on the device. like and unlike send the change to the API and then rebuild the
 * whole favorites map from the server. A user who is not logged in sees a login dialog first, and
 * the call is retried after a successful login. getLoves adjusts a product's server love count by
 * the two local maps.
 */
package nl.bririlio.fashionchick.favorites;

import android.app.Activity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.bririlio.fashionchick.FashionChickApplication;
import nl.bririlio.fashionchick.api.APIListener;
import nl.bririlio.fashionchick.api.retrofit.ApiManager;
import nl.bririlio.fashionchick.dialog.WishlistLoginDialog;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.operation.AccountManager;
import nl.bririlio.fashionchick.operation.LocalNotificationManager;
import nl.bririlio.fashionchick.storage.InternalStorage;

public class FavoriteManager {

    /**
     * Storage keys, one per persisted map.
     */
    private static final String FAVORITES_KEY = "favorites_key";
    private static final String M_FAVORITES_KEY = "m_favorites_key";
    private static final String M_UNFAVORITES_KEY = "m_unfavorites_key";

    private static volatile FavoriteManager instance = null;

    /**
     * The product-id to Product cache that getProducts, isLiked and getLikedProduct read; every
     * change to it is followed by save.
     */
    private Map<String, Product> favoritedProducts;

    /**
     * Products marked as favorited on the device, each stamped with the day it was added; getLoves
     * counts one extra love for each product found here.
     */
    private Map<String, Product> mFavoritedProducts;

    /**
     * Products marked as unfavorited on the device; getLoves counts one love fewer for each
     * product found here.
     */
    private Map<String, Product> mUnfavoritedProducts;

    /**
     * Loading from storage here means every caller of getInstance sees restored data and never a
     * null map.
     */
    private FavoriteManager() {
        restoreFavorites();
    }

    /**
     * Double-checked locking on the volatile field, so only the first caller pays for the lock and
     * at most one instance is ever built.
     */
    public static FavoriteManager getInstance() {
        if (instance == null) {
            synchronized (FavoriteManager.class) {
                if (instance == null) {
                    instance = new FavoriteManager();
                }
            }
        }

        return instance;
    }

    /**
     * Both outcomes of the follow-up refresh are reported as onSuccess, so the caller hears of a
     * failure only when the like request itself fails or the login dialog reports an error.
     */
    public void like(final Activity activity, final Product product, final FavoritesListener listener) {
        if (AccountManager.getInstance().userIsLoggedIn()) {
            ApiManager.getInstance().likeProduct(product.getId(), new APIListener() {
                @Override
                public void onSuccess(String response) {

                    refreshFavoritesFromServer(new FavoritesListener() {
                        @Override
                        public void onSuccess() {
                            listener.onSuccess();
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            listener.onSuccess();
                        }

                    });
                }

                @Override
                public void onFailure(Throwable throwable) {
                    listener.onFailure(throwable);
                }
            });
        } else {
            WishlistLoginDialog dialog = new WishlistLoginDialog(activity, new WishlistLoginDialog.WishlistLoginDialogListener() {
                @Override
                public void onSuccess() {
                    // Re-enters like, which checks the login state again before calling the API.
                    like(activity, product, listener);
                }

                @Override
                public void onError(Throwable t) {
                    listener.onFailure(t);
                }
            });
            dialog.show();
        }
    }

    /**
     * Mirrors like. The server refresh after a successful unlike always ends in
     * listener.onSuccess, even when the refresh fails.
     */
    public void unlike(final Activity activity, final Product product, final FavoritesListener listener) {
        if (AccountManager.getInstance().userIsLoggedIn()) {

            ApiManager.getInstance().unlikeProduct(product.getId(), new APIListener() {
                @Override
                public void onSuccess(String response) {
                    refreshFavoritesFromServer(new FavoritesListener() {
                        @Override
                        public void onSuccess() {
                            listener.onSuccess();
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            listener.onSuccess();
                        }
                    });
                }

                @Override
                public void onFailure(Throwable throwable) {
                    listener.onFailure(throwable);
                }
            });

        } else {
            WishlistLoginDialog dialog = new WishlistLoginDialog(activity, new WishlistLoginDialog.WishlistLoginDialogListener() {
                @Override
                public void onSuccess() {
                    unlike(activity, product, listener);
                }

                @Override
                public void onError(Throwable t) {
                    listener.onFailure(t);
                }
            });
            dialog.show();
        }
    }

    /**
     * Empties the cache and the stored copy, then sends a local notification with the same key
     * that downloadFavorites uses.
     */
    public void clear() {
        removeAll();
        LocalNotificationManager.sendNotification("notification_item_favorited");
    }

    public void refreshFavoritesFromServer(final FavoritesListener listener) {
        refreshFavoritesFromServer(listener, false);
    }

    /**
     * Returns a sorted copy, so callers can change the list without touching the cache. The order
     * comes from FavoritesComparator: newest added value first, and products with no added value
     * last.
     */
    public List<Product> getProducts() {
        List<Product> retValue = new ArrayList<>(favoritedProducts.values());
        Collections.sort(retValue, new FavoritesComparator());
        return retValue;
    }

    public boolean isLiked(String productId) {
        return favoritedProducts.containsKey(productId);
    }

    /**
     * Returns null for an unknown id, the same as Map.get would.
     */
    public Product getLikedProduct(String productId) {
        return favoritedProducts.containsKey(productId) ? favoritedProducts.get(productId) : null;
    }

    /**
     * Replaces the cache with the server list. removeAll saves the empty map, and add(List) then
     * saves the full one, so storage is written twice. The listener is called only after both
     * writes.
     */
    private void refreshFavoritesFromServer(final FavoritesListener listener, final boolean showNotification) {
        ObjectManager.getInstance().getFavoritedProducts(new ObjectListener<List<Product>>() {
            @Override
            public void onSuccess(List<Product> productList) {
                removeAll();
                add(productList);
                listener.onSuccess();
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(throwable);
            }
        });
    }

    /**
     * Works like the refresh, then optionally sends the favorited notification. It also clears
     * both local maps, because the server list now reflects the account's favorites.
     */
    private void downloadFavorites(final FavoritesListener listener, final boolean showNotification) {
        ObjectManager.getInstance().getFavoritedProducts(new ObjectListener<List<Product>>() {
            @Override
            public void onSuccess(List<Product> productList) {
                removeAll();
                add(productList);
                if (showNotification) {
                    LocalNotificationManager.sendNotification("notification_item_favorited");
                }
                clearLocalFavorites();
                clearLocalUnFavorites();
                listener.onSuccess();
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(throwable);
            }
        });
    }

    private void add(Product product) {
        add(product, true);
    }

    /**
     * Puts by id, so adding a product that is already present replaces the stored Product instead
     * of duplicating it.
     */
    private void add(Product product, boolean saveToPersistentStore) {
        favoritedProducts.put(product.getId(), product);
        if (saveToPersistentStore) {
            save();
        }
    }

    /**
     * Puts every product without saving, then writes once at the end. An empty list still triggers
     * a save.
     */
    public void add(List<Product> productList) {
        for (Product product : productList) {
            add(product, false);
        }
        save();
    }

    private void removeAll() {
        favoritedProducts.clear();
        save();
    }

    private void save() {
        InternalStorage.writeObject(FashionChickApplication.getAppContext(), FAVORITES_KEY, favoritedProducts);
    }

    /**
     * readObject returns a plain object, which is cast to the map type. A null result becomes an
     * empty LinkedHashMap, which keeps insertion order.
     */
    @SuppressWarnings("unchecked")
    private void restoreFavorites() {
        this.favoritedProducts = (Map<String, Product>) InternalStorage.readObject(FashionChickApplication.getAppContext(), FAVORITES_KEY);
        if (this.favoritedProducts == null) {
            this.favoritedProducts = new LinkedHashMap<>();
        }

        this.mFavoritedProducts = (Map<String, Product>) InternalStorage.readObject(FashionChickApplication.getAppContext(), M_FAVORITES_KEY);
        if (this.mFavoritedProducts == null) {
            this.mFavoritedProducts = new LinkedHashMap<>();
        }


        this.mUnfavoritedProducts = (Map<String, Product>) InternalStorage.readObject(FashionChickApplication.getAppContext(), M_UNFAVORITES_KEY);
        if (this.mUnfavoritedProducts == null) {
            this.mUnfavoritedProducts = new LinkedHashMap<>();
        }
    }

    /**
     * Stamps the product with today's date as yyyy-MM-dd, using the default time zone and locale.
     * It then puts the product into the local favorites and persists that map.
     */
    private void addToLocalFavorites(Product product) {
        if (this.mFavoritedProducts == null) {
            this.mFavoritedProducts = new HashMap<>();
        }
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date today = Calendar.getInstance().getTime();
        String date = df.format(today);
        product.setAdded(date);
        this.mFavoritedProducts.put(product.getId(), product);

        InternalStorage.writeObject(FashionChickApplication.getAppContext(), M_FAVORITES_KEY, this.mFavoritedProducts);
    }

    /**
     * Unliking a product that is still in the local favorites only removes it from there, so a
     * like followed by an unlike cancels out. Otherwise the product is dated and recorded as
     * unfavorited.
     */
    private void addToLocalUnFavorites(Product product) {
        if (this.mUnfavoritedProducts == null) {
            this.mUnfavoritedProducts = new HashMap<>();
        }

        if (this.containsInLocalList(product)) {
            this.mFavoritedProducts.remove(product.getId());
            InternalStorage.writeObject(FashionChickApplication.getAppContext(), M_FAVORITES_KEY, this.mFavoritedProducts);
        } else {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date today = Calendar.getInstance().getTime();
            String date = df.format(today);
            product.setAdded(date);

            this.mUnfavoritedProducts.put(product.getId(), product);

            InternalStorage.writeObject(FashionChickApplication.getAppContext(), M_UNFAVORITES_KEY, this.mUnfavoritedProducts);
        }
    }

    private void clearLocalFavorites() {
        if (this.mFavoritedProducts != null) {
            this.mFavoritedProducts.clear();

            InternalStorage.writeObject(FashionChickApplication.getAppContext(), M_FAVORITES_KEY, this.mFavoritedProducts);
        }
    }

    private void clearLocalUnFavorites() {
        if (this.mUnfavoritedProducts != null) {
            this.mUnfavoritedProducts.clear();

            InternalStorage.writeObject(FashionChickApplication.getAppContext(), M_UNFAVORITES_KEY, this.mUnfavoritedProducts);
        }
    }

    private boolean containsInLocalList(Product product) {
        return this.mFavoritedProducts != null && this.mFavoritedProducts.containsKey(product.getId());
    }

    /**
     * Returns false straight away for a null or empty map; otherwise it looks up the product id.
     */
    public boolean isLocalFavorited(Product product) {
        return mFavoritedProducts != null && !mFavoritedProducts.isEmpty() ? mFavoritedProducts.containsKey(product.getId()) : false;
    }

    /**
     * Storage is written only when an entry was actually removed.
     */
    public void removeFromLocalFavorite(String id) {
        if (mFavoritedProducts.containsKey(id)) {
            mFavoritedProducts.remove(id);
            InternalStorage.writeObject(FashionChickApplication.getAppContext(), M_FAVORITES_KEY, this.mFavoritedProducts);
        }
    }

    /**
     * Scans the stored products and compares their ids instead of looking up the key. It returns
     * true on the first match.
     */
    public boolean isLocalUnFavorited(Product product) {
        if (mUnfavoritedProducts != null && !mUnfavoritedProducts.isEmpty()) {
            for (String key : mUnfavoritedProducts.keySet()) {
                if (mUnfavoritedProducts.get(key).getId().equals(product.getId())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * A missing or non-numeric love count throws in parseInt and leaves the count at 0. For
     * example, a count of "12" on a locally favorited product gives "13", and a null count on a
     * locally unfavorited product gives "-1".
     */
    public String getLoves(Product product) {
        int likes = 0;
        try {
            likes = Integer.parseInt(product.getLoves());
        } catch (Exception e) {
            // loves missing or not a number
        }
        if (isLocalFavorited(product)) {
            likes++;
        }
        if (isLocalUnFavorited(product)) {
            likes--;
        }
        return likes + "";
    }

    /**
     * Sorts in descending order of the added string, so values compare as text. Any product with
     * an added value comes before one without, and two products without one compare as equal.
     */
    private class FavoritesComparator implements Comparator<Product> {

        @Override
        public int compare(Product lhs, Product rhs) {
            int retVal;

            if (lhs.getAdded() != null && rhs.getAdded() != null) {
                retVal = rhs.getAdded().compareTo(lhs.getAdded());
            } else if (lhs.getAdded() != null) {
                retVal = -1;
            } else if (rhs.getAdded() != null) {
                retVal = 1;
            } else {
                retVal = 0;
            }

            return retVal;
        }
    }

    /**
     * Callback for like, unlike and the refresh methods; exactly one of its two methods is called
     * per request.
     */
    public interface FavoritesListener {
        void onSuccess();

        void onFailure(Throwable throwable);
    }
}
