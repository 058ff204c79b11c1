/*
 * Sends Firebase Analytics events through a singleton that drops any event with a missing
 * analytics instance, a null or empty name, or a null or empty bundle. trackProduct builds a
 * view_item bundle from a product and forwards it through that same check.
 */
package nl.bririlio.fashionchick.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import nl.bririlio.fashionchick.model.Product;

public class FirebaseUtil {

    public static final String EVENT_CUSTOM_CLICK_TO_SHOP = "click_to_shop";

    public static FirebaseUtil getInstance() {
        return FirebaseUtilHolder.INSTANCE;
    }

    private static class FirebaseUtilHolder {
        private static final FirebaseUtil INSTANCE = new FirebaseUtil();
    }

    public void trackEvent(FirebaseAnalytics firebaseAnalytics, String event, Bundle bundle) {
        if (firebaseAnalytics != null && event != null && !event.isEmpty() && bundle != null && !bundle.isEmpty()) {
            firebaseAnalytics.logEvent(event, bundle);
        }
    }

    /**
     * The bundle always holds the four keys, even when a product value is null, so it passes the
     * non-empty check in trackEvent. The type argument is logged as the item category.
     */
    public void trackProduct(FirebaseAnalytics firebaseAnalytics, Product product, String type) {
        if (firebaseAnalytics != null && product != null && type != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, product.getId());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getTitle());
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, type);
            bundle.putString(FirebaseAnalytics.Param.PRICE, product.getPrice());
            trackEvent(firebaseAnalytics, FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        }
    }
}
