/*
 * Holds layout column counts, a notification name, the product-list kinds and build-flavour names,
 * and picks grid column counts from the current orientation and DeviceUtil.isTablet(). Each getter
 * reads the application context's configuration on every call, so its result follows rotation.
 * Phones, and tablets whose orientation is neither portrait nor landscape, keep each getter's
 * default.
 */
package nl.bririlio.fashionchick.utils;

import android.content.res.Configuration;

import nl.bririlio.fashionchick.FashionChickApplication;

public class Constants {

    /**
     * These phone values equal the literal 2 that the grid getters start from; only the
     * brand-buttons getter starts from a phone constant.
     */
    public static final int PHONE_PORTRAIT_GRID_COLUMNS = 2;
    public static final int PHONE_NEWS_PORTRAIT_GRID_COLUMNS = 2;
    public static final int PHONE_MERKEN_PORTRAIT_GRID_COLUMNS =2;

    public static final int TABLET_PORTRAIT_GRID_COLUMNS = 3;
    public static final int TABLET_NEWS_PORTRAIT_GRID_COLUMNS = 2;
    public static final int TABLET_LANDSCAPE_GRID_COLUMNS = 4;
    public static final int TABLET_NEWS_LANDSCAPE_GRID_COLUMNS = 3;
    public static final int TABLET_MERKEN_PORTRAIT_GRID_COLUMNS =3;
    public static final int TABLET_MERKEN_LANDSCAPE_GRID_COLUMNS =4;

    public static final int PHONE_MERKEN_BUTTONS_PORTRAIT_GRID_COLUMNS = 7;
    public static final int TABLET_MERKEN_BUTTONS_PORTRAIT_GRID_COLUMNS = 10;
    public static final int TABLET_MERKEN_BUTTONS_LANDSCAPE_GRID_COLUMNS = 19;

    public final static String NOTIFICATION_NAME_ITEM_FAVORITED = "notification_item_favorited";


    /**
     * Returns 4 for a tablet in landscape, 3 for a tablet in portrait and 2 otherwise, e.g. a
     * phone in landscape still gets 2.
     */
    public static int getGridCoulumCount() {
        int coulumCount = 2;

        int orientation = FashionChickApplication.getAppContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && DeviceUtil.isTablet()) {
            coulumCount = TABLET_LANDSCAPE_GRID_COLUMNS;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT && DeviceUtil.isTablet()) {
            coulumCount = TABLET_PORTRAIT_GRID_COLUMNS;
        }

        return coulumCount;
    }

    /**
     * Only a landscape tablet changes the result, to 3; a portrait tablet, like a phone, keeps 2.
     */
    public static int getNewsGridCoulumCount() {
        int coulumCount = 2;

        int orientation = FashionChickApplication.getAppContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && DeviceUtil.isTablet()) {
            coulumCount = TABLET_NEWS_LANDSCAPE_GRID_COLUMNS;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT && DeviceUtil.isTablet()) {

        }

        return coulumCount;
    }
    /**
     * Same choice as getGridCoulumCount using the brand constants: landscape tablet 4, portrait
     * tablet 3, otherwise 2.
     */
    public static int getMerkenGridCoulumCount() {
        int coulumCount = 2;

        int orientation = FashionChickApplication.getAppContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && DeviceUtil.isTablet()) {

            coulumCount = TABLET_MERKEN_LANDSCAPE_GRID_COLUMNS;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT && DeviceUtil.isTablet()) {
            coulumCount = TABLET_MERKEN_PORTRAIT_GRID_COLUMNS;
        }

        return coulumCount;
    }

    /**
     * Starts from 7 for phones; tablets get 19 in landscape and 10 in portrait.
     */
    public static int getMerkenButtonsGridCoulumCount() {
        int coulumCount = PHONE_MERKEN_BUTTONS_PORTRAIT_GRID_COLUMNS;

        int orientation = FashionChickApplication.getAppContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && DeviceUtil.isTablet()) {
            coulumCount = TABLET_MERKEN_BUTTONS_LANDSCAPE_GRID_COLUMNS;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT && DeviceUtil.isTablet()) {
            coulumCount = TABLET_MERKEN_BUTTONS_PORTRAIT_GRID_COLUMNS;
        }

        return coulumCount;
    }


    //region ProductListType Enum
    public static enum ProductListType {
        UNDEFINED,
        CATEGORY,
        BRAND,
        SHOP;
    }
    //endregion ProductListType Enum

    public static final String FLAVOUR_MENTODAY = "mentoday";
    /**
     * AnalyticsUtil compares this value with BuildConfig.FLAVOR to choose the comScore brand
     * parameters.
     */
    public static final String FLAVOUR_FASHIONCHICK = "fashionchick";
}
