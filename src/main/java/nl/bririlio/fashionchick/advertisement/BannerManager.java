/*
 * Maps each banner placement to a fixed AppNexus config. The table is built once when the class
 * loads and is read through a single lookup keyed by the nested enum. Callers get the shared
 * config object itself, so calling its setters changes what every later lookup for that placement
 * returns.
 */
package nl.bririlio.fashionchick.advertisement;

import com.appnexus.opensdk.AdSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BannerManager {

    /**
     * Double-brace initialization: an anonymous HashMap subclass whose instance initializer puts
     * one entry per enum constant. All seven types therefore have a config, and the lookup returns
     * null only for a null key. Each size list is copied into a new ArrayList because the config's
     * constructor takes an ArrayList.
     */
    private static Map<BannerType, AppNexusBannerConfig> bannerConfigMap = new HashMap<BannerType, AppNexusBannerConfig>(){
        {
            put(BannerType.HOMEPAGE, new AppNexusBannerConfig("fashionchick-nl_asc_homepage_r1", new ArrayList<>(Collections.singletonList(
                    new AdSize(300, 250)
            ))));
            put(BannerType.OUTFIT, new AppNexusBannerConfig("fashionchick-nl_asc_outfit_r1", new ArrayList<>(Collections.singletonList(
                    new AdSize(300, 250)
            ))));
            put(BannerType.ARTICLE, new AppNexusBannerConfig("fashionchick-nl_asc_article_h1", new ArrayList<>(Collections.singletonList(
                    new AdSize(320, 100)
            ))));
            put(BannerType.ARTICLE_DETAIL, new AppNexusBannerConfig("fashionchick-nl_asc_article_r1", new ArrayList<>(Collections.singletonList(
                    new AdSize(320, 240)
            ))));
            put(BannerType.CATEGORY, new AppNexusBannerConfig("fashionchick-nl_asc_category_h1", new ArrayList<>(Collections.singletonList(
                    new AdSize(320, 100)
            ))));
            // This is the only placement with two sizes, listed in this order: 320x240 first, then
            // 320x100.
            put(BannerType.PRODUCT_OVERVIEW, new AppNexusBannerConfig("fashionchick-nl_asc_product-overview_h1", new ArrayList<>(Arrays.asList(
                    new AdSize(320, 240),
                    new AdSize(320, 100)
            ))));
            put(BannerType.SUBCATEGORY, new AppNexusBannerConfig("fashionchick-nl_asc_subcategory_h1", new ArrayList<>(Collections.singletonList(
                    new AdSize(320, 100)
            ))));
        }
    };

    /**
     * Plain HashMap lookup with no default or fallback.
     */
    public static AppNexusBannerConfig getBannerConfigForBannerType(BannerType bannerType) {
        return bannerConfigMap.get(bannerType);
    }

    public enum BannerType {
        HOMEPAGE,
        OUTFIT,
        ARTICLE,
        ARTICLE_DETAIL,
        CATEGORY,
        PRODUCT_OVERVIEW,
        SUBCATEGORY
    }
}
