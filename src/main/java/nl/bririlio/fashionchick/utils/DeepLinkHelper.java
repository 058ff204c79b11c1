/*
 * Turns deep links into in-app screens by adding a fragment into R.id.content_frame of the given
 * FragmentManager and pushing it onto the back stack under the supplied title. There are two ways
 * in. One takes a DeepLink object whose type string selects the fragment. The other matches an
 * http URI against the regex constants in a fixed order, using find to pull out the first capture
 * group, and hands any unmatched URI to an ACTION_VIEW intent. Both routes build a PageHistory
 * that records the origin page and pass it to the fragment; the class keeps no state between
 * calls.
 */
package nl.bririlio.fashionchick.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.fragment.CategoryListFragment;
import nl.bririlio.fashionchick.fragment.FavouriteFragment;
import nl.bririlio.fashionchick.fragment.NewsDetailFragment;
import nl.bririlio.fashionchick.fragment.NewsFragment;
import nl.bririlio.fashionchick.fragment.ProductControllerFragment;
import nl.bririlio.fashionchick.fragment.ProductListFragment;
import nl.bririlio.fashionchick.model.DeepLink;
import nl.bririlio.fashionchick.model.PageHistory;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.search.FilterCriteria;
import nl.bririlio.fashionchick.storage.TempStorage;

public class DeepLinkHelper {

    /**
     * Captures the last run of digits that follows a slash after /c/. For .../c/shoes/123?p=2 the
     * greedy .* backs off to the final slash that precedes digits, so the result is 123.
     */
    private static final String PATTERN_CATEGORY = "http:\\/\\/www.storefront.example\\/c\\/.*\\/(\\d+).*";
    private static final String PATTERN_FASIONNEWS = "http:\\/\\/www.storefront.example\\/(fashionnews.*)";
    /**
     * Requires a numeric segment ending in .html under /fashionnews/, which keeps plain news-index
     * URLs out of this pattern. For .../fashionnews/trends/987.html the result is 987.
     */
    private static final String PATTERN_FASIONNEWS_ARTICLE = "http:\\/\\/www.storefront.example\\/fashionnews\\/.*\\/(\\d+)\\.html.*";
    private static final String PATTERN_OUTFIT = "http:\\/\\/www.storefront.example\\/(showyourstyle.*)";
    private static final String PATTERN_OUTFIT_ARTICLE = "http:\\/\\/www.storefront.example\\/showyourstyle/(\\d+)\\/.*\\.html";
    private static final String PATTERN_BRAND = "http:\\/\\/www.storefront.example\\/merken/(\\d+)\\/.*";
    /**
     * Captures the numeric id right after /webshops/, and the URL must also contain .html after a
     * further slash.
     */
    private static final String PATTERN_SHOP = "http:\\/\\/www.storefront.example\\/webshops\\/(\\d+)\\/.*\\.html";
    private static final String PATTERN_STYLEGUIDE = "http:\\/\\/www.storefront.example\\/st\\/.*\\/(\\d+).*";
    private static final String PATTERN_SALE = "http:\\/\\/www.storefront.example\\/(sale_shoppen.*)";

    /**
     * Same as the four-argument form with fromSlider false, so the page history starts empty and
     * each type falls back to its own default page.
     */
    public static void showDeepLinkedPage(DeepLink deeplink, final FragmentManager fragmentManager, final String title){
        showDeepLinkedPage(deeplink, fragmentManager, title, false);
    }

    /**
     * Picks the screen with an if/else chain on deeplink.getType(). A null deeplink does nothing,
     * an unknown type builds no transaction, and a null type throws on the first equals call.
     * Every branch adds, rather than replaces, a fragment into R.id.content_frame and puts it on
     * the back stack under title, so Back returns to the screen beneath.
     */
    public static void showDeepLinkedPage(DeepLink deeplink, final FragmentManager fragmentManager, final String title, boolean fromSlider){

        if(deeplink != null){
            PageHistory pageHistory = new PageHistory();
            // The slider origin is written first. Each branch below sets its default page only
            // when none is set yet, so /slider, with the link's name as subpage, survives into the
            // fragment.
            if (fromSlider) {
                pageHistory.setPage("/slider");
                pageHistory.setSubpage(deeplink.getName());
            }

            // Normalised before any branch reads it, so the news and category screens receive an
            // empty string rather than null as their name.
            if(deeplink.getName() == null) deeplink.setName("");
            HashMap<String, String> params = new HashMap<String, String>();

            FragmentTransaction ft;

            if (deeplink.getType().equals("news")) {
                if (pageHistory.getPage() == null) {
                    pageHistory.setPage("/fashionnews");
                }
                ft = fragmentManager.beginTransaction();
                ft.add(R.id.content_frame, NewsDetailFragment.newInstance(deeplink.getId(), deeplink.getName(), pageHistory)).addToBackStack(title).commit();
            }
            else if (deeplink.getType().equals("category")){
                if (pageHistory.getPage() == null) {
                    pageHistory.setPage("deeplink");
                }
                params.put("id", deeplink.getId());
                params.put("type", "category");
                ft = fragmentManager.beginTransaction();
                ft.add(R.id.content_frame, ProductListFragment.newInstance(params, deeplink.getName(), false, "", pageHistory, false)).addToBackStack(title).commit();
            }
            else if (deeplink.getType().equals("brand")){
                if (pageHistory.getPage() == null) {
                    pageHistory.setPage("/brands");
                }
                params.put("id", deeplink.getId());
                params.put("type", "brands");
                ft = fragmentManager.beginTransaction();
                ft.add(R.id.content_frame, ProductListFragment.newInstance(params, Dictionary.get("BRANDS"), false, "", pageHistory, false)).addToBackStack(title).commit();
            }
            else if (deeplink.getType().equals("shop")) {
                if (pageHistory.getPage() == null) {
                    // Unlike the other branches, this one swaps in a new PageHistory built with
                    // /homepage instead of setting the page on the existing object.
                    pageHistory = new PageHistory("/homepage");
                }
                params.put("id", deeplink.getId());
                params.put("type", "shops");
                ft = fragmentManager.beginTransaction();
                ft.add(R.id.content_frame, ProductListFragment.newInstance(params, Dictionary.get("SHOPS"), false, "", pageHistory, false)).addToBackStack(title).commit();
            }
            else if (deeplink.getType().equals("product")){
                if (pageHistory.getPage() == null) {
                    pageHistory.setPage("deeplink");
                }
                // The product screen receives a one-item list holding a Product with only its id
                // set, plus an empty FilterCriteria, so the link carries no other product data.
                Product product = new Product();
                product.setId(deeplink.getId());
                ArrayList<Product> products = new ArrayList<>();
                products.add(product);
                FilterCriteria filterCriteria = new FilterCriteria();

                ft = fragmentManager.beginTransaction();
                ft.add(R.id.content_frame, ProductControllerFragment.newInstance(products, "deeplink", "deeplink", pageHistory, filterCriteria, false)).addToBackStack(title).commit();
            }
            else if (deeplink.getType().equals("article") || deeplink.getType().equals("newsitem")){
                if (pageHistory.getPage() == null) {
                    pageHistory.setPage("/fashionnews");
                }
                ft = fragmentManager.beginTransaction();
                // Unlike the news branch, no name is passed here, only the id and the page
                // history.
                ft.add(R.id.content_frame, NewsDetailFragment.newInstance(deeplink.getId(), null, pageHistory)).addToBackStack(title).commit();
            }
            else if (deeplink.getType().equals("styleguide") || deeplink.getType().equals("styleguides")){
                if (pageHistory.getPage() == null) {
                    pageHistory.setPage("/styleguide");
                }
                // Style guides are loaded as categories whose id carries a t_ prefix: id 42
                // becomes t_42 with type category.
                params.put("id", "t_" + deeplink.getId());
                params.put("type", "category");
                ft = fragmentManager.beginTransaction();
                ft.add(R.id.content_frame, ProductListFragment.newInstance(params, "STYLEGUIDE", false, "", pageHistory, false)).addToBackStack(title).commit();
            }
            else if (deeplink.getType().equals("wishlist")){

                ft = fragmentManager.beginTransaction();
                // The wishlist ignores the page history built above, including a slider origin,
                // and always records /wardrobe.
                ft.add(R.id.content_frame, FavouriteFragment.newInstance(new PageHistory("/wardrobe"))).addToBackStack(title).commit();

            } else if(deeplink.getType().equals("sale")) {
                if (pageHistory.getPage() == null) {
                    pageHistory.setPage("/sale");
                }
                // Sale lists use a fixed id of 0, and the type string itself goes in as the fourth
                // factory argument.
                params.put("id", "0");
                params.put("type", "sale");
                ft = fragmentManager.beginTransaction();
                ft.add(R.id.content_frame, ProductListFragment.newInstance(params, Dictionary.get("SALE"), false, deeplink.getType(), pageHistory, false)).addToBackStack(title).commit();
            } else if(deeplink.getType().equals("popular")) {
                if("fashionchick".equals("mentoday")){
                    if (pageHistory.getPage() == null) {
                        pageHistory.setPage("/styleguide");
                    }
                    ft = fragmentManager.beginTransaction();
                    ft.add(R.id.content_frame, CategoryListFragment.newInstance(TempStorage.getInstance().getStyleGuide(), true, pageHistory, false)).addToBackStack(title).commit();
                }else{
                    if (pageHistory.getPage() == null) {
                        pageHistory.setPage("/popular");
                    }
                    // Popular items are requested as type suggestions with a fixed id of 0.
                    params.put("type", "suggestions");
                    params.put("id", "0");
                    ft = fragmentManager.beginTransaction();
                    new ProductListFragment();
                    ft.add(R.id.content_frame, ProductListFragment.newInstance(params, Dictionary.get("POPULAIR"), false, "suggestions", pageHistory, false)).addToBackStack(title).commit();
                }
            }
        }
    }

    /**
     * Maps a web URL onto an in-app screen by trying the patterns in a fixed order and acting on
     * the first match. Because every pattern begins with http:, URLs with any other scheme reach
     * the final browser branch.
     */
    public static void showDeepLinkedPageFromHttpUrl(Uri data, final FragmentManager fragmentManager, String title, Activity activity) {
        String url = data.toString();

        PageHistory pageHistory = new PageHistory();

        HashMap<String, String> params = new HashMap<String, String>();

        FragmentTransaction ft;

        // The article pattern is tried before the general fashionnews pattern. That pattern would
        // also match .../fashionnews/trends/987.html and open the news list instead of item 987.
        String value = find(url, PATTERN_FASIONNEWS_ARTICLE);
        if (value != null) {
            pageHistory.setPage("/fashionnews");
            System.out.println("VALUE FASHIONNEWS ARTICLE: " + value);
            if (pageHistory.getPage() == null) {
                pageHistory.setPage("/fashionnews");
            }
            ft = fragmentManager.beginTransaction();
            ft.add(R.id.content_frame, NewsDetailFragment.newInstance(value, null, pageHistory)).addToBackStack(title).commit();
        }
        else if ((value = find(url, PATTERN_STYLEGUIDE)) != null) {
            if (pageHistory.getPage() == null) {
                pageHistory.setPage("/styleguide");
            }
            params.put("id", "t_" + value);
            params.put("type", "category");
            ft = fragmentManager.beginTransaction();
            ft.add(R.id.content_frame, ProductListFragment.newInstance(params, "STYLEGUIDE", false, "", pageHistory, false)).addToBackStack(title).commit();
        }
        else if ((value = find(url, PATTERN_CATEGORY)) != null) {
            pageHistory.setPage("deeplink");
            // The captured digits become the category id as they are, without the t_ prefix the
            // style guide branch adds.
            params.put("id", value);
            params.put("type", "category");
            ft = fragmentManager.beginTransaction();
            ft.add(R.id.content_frame, ProductListFragment.newInstance(params, "category", false, "", pageHistory, false)).addToBackStack(title).commit();
        }
        else if ((value = find(url, PATTERN_SHOP)) != null) {
            pageHistory.setPage("/homepage");
            params.put("id", value);
            params.put("type", "shops");
            ft = fragmentManager.beginTransaction();
            ft.add(R.id.content_frame, ProductListFragment.newInstance(params, Dictionary.get("SHOPS"), false, "", pageHistory, false)).addToBackStack(title).commit();
        }
        else if ((value = find(url, PATTERN_BRAND)) != null) {
            pageHistory.setPage("/brands");
            params.put("id", value);
            params.put("type", "brands");
            ft = fragmentManager.beginTransaction();
            ft.add(R.id.content_frame, ProductListFragment.newInstance(params, Dictionary.get("BRANDS"), false, "", pageHistory, false)).addToBackStack(title).commit();
        }
        else if ((value = find(url, PATTERN_SALE)) != null) {
            pageHistory.setPage("/sale");
            // The captured sale path is not used; the list always opens with id 0 and the fourth
            // argument home.
            params.put("id", "0");
            params.put("type", "sale");
            ft = fragmentManager.beginTransaction();
            ft.add(R.id.content_frame, ProductListFragment.newInstance(params, Dictionary.get("SALE"), false, "home", pageHistory, false)).addToBackStack(title).commit();
        }
        else if ((value = find(url, PATTERN_FASIONNEWS)) != null) {
            // Reached only by fashionnews URLs that the article pattern rejected. The captured
            // path is ignored and the news overview opens.
            ft = fragmentManager.beginTransaction();
            ft.add(R.id.content_frame, NewsFragment.newInstance(new PageHistory("/fashionnews"), true)).addToBackStack(title).commit();
        }
        else {
            // Any URL left over leaves the app: the intent is started, this activity is finished,
            // and no fragment is added.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, data);
            activity.startActivity(browserIntent);
            activity.finish();
        }
    }

    /**
     * Compiles strPattern on every call and uses find(), so the pattern may match anywhere inside
     * url. Returns capture group 1 of the first match, or null when nothing matches; every pattern
     * constant here defines one group.
     */
    private static String find(String url, String strPattern) {
        Pattern pattern = Pattern.compile(strPattern);
        Matcher matcher = pattern.matcher(url);

        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }
}
