/*
 * End-to-end Robolectric tests of MainDrawerActivity, each driving a freshly launched app through
 * AppRun against StandInServer. Tests navigate by drawer entry ids, tap views and dialogs, and
 * poll with AppRun.waitFor until the server's answers show up in adapters, in the top fragment, in
 * AccountManager or in the server's recorded requests. Shared static helpers hold the common
 * steps: products unwraps the list adapter to TabletProductGridAdapter, logIn fills the latest
 * AlertDialog, and openWardrobe reports the latest dialog. Tests that change the server's
 * behaviour or System properties undo those changes in finally blocks. Expected counts and texts
 * depend on the server's data.
 */
package nl.bririlio.fashionchick.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.adapter.tablet.TabletProductGridAdapter;
import nl.bririlio.fashionchick.dialog.FavoriteInformDialog;
import nl.bririlio.fashionchick.favorites.FavoriteManager;
import nl.bririlio.fashionchick.fragment.BrandCategoryListFragment;
import nl.bririlio.fashionchick.fragment.FavouriteFragment;
import nl.bririlio.fashionchick.fragment.CategoryListFragment;
import nl.bririlio.fashionchick.fragment.MainFragment;
import nl.bririlio.fashionchick.fragment.NewsDetailFragment;
import nl.bririlio.fashionchick.fragment.NewsFragment;
import nl.bririlio.fashionchick.fragment.ProductControllerFragment;
import nl.bririlio.fashionchick.fragment.ProductListFragment;
import nl.bririlio.fashionchick.fragment.SettingsFragment;
import nl.bririlio.fashionchick.fragment.StartupFragment;
import nl.bririlio.fashionchick.fragment.StoreCategoryListFragment;
import nl.bririlio.fashionchick.fragment.WebFragment;
import nl.bririlio.fashionchick.model.Article;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.search.model.Brands;
import nl.bririlio.fashionchick.operation.AccountManager;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.storage.UserDefaults;
import com.appnexus.opensdk.AdView;
import com.google.gson.JsonObject;
import com.zallavex.spns.client.android.SPNS;
import fi.fenravo.kit.sanomakit_appreviewflow.AppReviewFlowHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.AnalyticsRoutes;
import standin.ShopApiRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerActivityTest {

    /** Launches the app past the start page (it shows on every third logged-out start). */
    static AppRun home() {
        // The counter is written after freshProcess, so it lands in the UserDefaults this launch
        // uses. The start-page test below shows a launch at counter 2 landing on the main page and
        // moving the count to 3, while a launch at 3 shows the start page; a count of 1 therefore
        // keeps this launch on the main page.
        AppRun.freshProcess();
        UserDefaults.setStartupCounter(1);
        AppRun app = AppRun.launch();
        app.waitForTop(MainFragment.class);
        return app;
    }

    /** The products a product list shows once loaded. */
    static List<Product> products(AppRun app) {
        ProductListFragment list = app.waitForTop(ProductListFragment.class);
        ListView listView = app.view(R.id.product_list);
        // getItems is null before the first load and empty until products arrive, so both cases
        // are waited out.
        AppRun.waitFor("products", () -> adapter(listView).getItems() != null && !adapter(listView).getItems().isEmpty());
        return adapter(listView).getItems();
    }

    static TabletProductGridAdapter adapter(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Peels off WrapperListAdapter layers, such as the one ListView adds when it has headers
        // or footers, until the grid adapter is reached. A layer that is neither kind throws
        // ClassCastException.
        while (!(adapter instanceof TabletProductGridAdapter)) {
            adapter = ((android.widget.WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return (TabletProductGridAdapter) adapter;
    }

    static List<String> ids(List<Product> products) {
        List<String> ids = new ArrayList<>();
        for (Product p : products) {
            ids.add(p.getId());
        }
        return ids;
    }

    /** Taps the first product cell of the list on top. */
    static void openFirstProduct(AppRun app) {
        ListView listView = app.view(R.id.product_list);
        // Builds row 0 anew, with no convertView, and taps its first cell. Each row of this grid
        // adapter holds cells whose ids end in the cell index.
        View row = adapter(listView).getView(0, null, listView);
        row.findViewById(R.id.procuct_list_cell0).performClick();
        AppRun.idle();
    }

    /** Draws each row of the list, as the list does when it shows them. */
    static void drawRows(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds every position, ad rows included, so an exception thrown while making a row
            // fails the test that calls this.
            list.getAdapter().getView(i, null, list);
        }
    }

    /** Logs in through the log-in dialog the app shows. */
    static void logIn(String email, String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is a LinearLayout whose child 0 takes the e-mail and child 1 the
        // password.
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText(email);
        ((EditText) form.getChildAt(1)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The log-in finishes asynchronously, so the helper returns only once AccountManager
        // reports a user.
        AppRun.waitFor("log-in", () -> AccountManager.getInstance().userIsLoggedIn());
    }

    @Test
    public void firstLaunchShowsTheStartPageThenTheMainPageWithItsCarouselAndCategoryTiles() {
        // No counter is set here; launch's own freshProcess leaves the fresh-start state in which
        // the start page appears.
        AppRun app = AppRun.launch();
        app.waitForTop(StartupFragment.class);
        app.view(R.id.startup_button_skip).performClick();
        app.waitForTop(MainFragment.class);
        ListView list = app.view(R.id.main_list);
        // header, the category tiles and an ad row
        AppRun.waitFor("category tiles", () -> list.getAdapter().getCount() > 5);

        ViewPager carousel = app.view(R.id.main_carousel_pager);
        // The carousel adapter arrives with the server's data; the test expects exactly three
        // slides.
        AppRun.waitFor("the carousel", () -> carousel.getAdapter() != null && carousel.getAdapter().getCount() == 3);
        // instantiateItem builds slide 0's view directly, so its image can be tapped without
        // scrolling the pager.
        View slide = (View) carousel.getAdapter().instantiateItem(carousel, 0);
        slide.findViewById(R.id.main_carousel_image).performClick(); // the dresses
        // Seven is the number of products the server returns for that slide's list.
        assertEquals(7, products(app).size());
    }

    @Test
    public void aCategoryTileShowsItsSubcategoriesAndThenItsProductsWhichLoadMoreAtTheEnd() {
        AppRun app = home();
        ListView main = app.view(R.id.main_list);
        AppRun.waitFor("category tiles", () -> main.getAdapter().getCount() > 5);
        // Position 1 is the first category tile, coming right after the header at position 0.
        main.performItemClick(null, 1, 1);
        app.waitForTop(CategoryListFragment.class);
        ListView subs = app.view(R.id.category_list);
        // "All Dames" then Jurken, Jassen, Tassen (an ad row), Schoenen
        assertEquals(6, subs.getAdapter().getCount());
        // Position 0 is the "All" entry of the category.
        subs.performItemClick(null, 0, 0);
        List<Product> firstPage = products(app);
        assertEquals(24, firstPage.size());

        ListView listView = app.view(R.id.product_list);
        // Selecting the last row counts as scrolling to the end, which requests the next page: 24
        // products plus 4 more gives the 28 waited for.
        listView.setSelection(listView.getAdapter().getCount() - 1);
        AppRun.waitFor("the next page", () -> adapter(listView).getItems().size() == 28);
    }

    @Test
    public void aCategoryWithFewerSubcategoriesThanTheAdPositionListsThemWithoutAnAdRow() {
        AppRun app = home();
        ListView main = app.view(R.id.main_list);
        AppRun.waitFor("category tiles", () -> main.getAdapter().getCount() > 5);
        main.performItemClick(null, 6, 6); // Styleguide, after the header and the ad row
        app.waitForTop(CategoryListFragment.class);
        ListView subs = app.view(R.id.category_list);
        // Two subcategories only; drawRows checks that building the rows works when the ad
        // position lies beyond them.
        assertEquals(2, subs.getAdapter().getCount());
        drawRows(subs);
    }

    @Test
    public void saleAndPopularFromTheDrawerShowTheirLists() {
        AppRun app = home();
        // Entry 9 opens a product list; entry 4 then opens another one whose first page holds 24
        // products.
        app.openDrawerItem("9");
        List<Product> sale = products(app);
        app.openDrawerItem("4");
        AppRun.waitFor("popular", () -> app.top() instanceof ProductListFragment && app.top() != null);
        List<Product> popular = products(app);
        assertEquals(24, popular.size());
        // The list from entry 9 is expected to be shorter than the full 24-item first page of
        // entry 4.
        assertTrue(sale.size() < popular.size());
    }

    @Test
    public void productPageShowsDetailsAndGoesToTheShop() {
        AppRun app = home();
        app.openDrawerItem("4");
        // The product is read before tapping so its URL can be compared with the page the shop
        // button opens.
        Product first = products(app).get(0);
        openFirstProduct(app);
        ProductControllerFragment page = app.waitForTop(ProductControllerFragment.class);
        // the page is drawn again once the product's details are in: tap the buy button shown then
        AppRun.waitFor("the shop", () -> {
            if (app.top() instanceof WebFragment) {
                return true;
            }
            ViewGroup similar = page.getView().findViewById(R.id.product_similar);
            if (similar.getChildCount() > 0) {
                page.getView().findViewById(R.id.product_btn_buy).performClick();
            }
            return false;
        });
        WebFragment web = app.waitForTop(WebFragment.class);
        // getUrl stays null until the WebView has been told to load a page.
        AppRun.waitFor("the shop page", () -> ((android.webkit.WebView) web.getView().findViewById(R.id.web_web)).getUrl() != null);
        // The shop page must be the product's own URL.
        assertEquals(first.getUrl(), ((android.webkit.WebView) web.getView().findViewById(R.id.web_web)).getUrl());
    }

    @Test
    public void brandsAndShopsFromTheDrawerListTheirNamesAndOpenTheirProducts() {
        AppRun app = home();
        app.openDrawerItem("5");
        app.waitForTop(BrandCategoryListFragment.class);
        ListView brands = app.view(R.id.shop_list);
        // More than one row is required, so row 1 exists.
        AppRun.waitFor("brands", () -> brands.getAdapter().getCount() > 1);
        // Row 1 is built directly, and the title in the first cell of its grid is tapped.
        View row = brands.getAdapter().getView(1, null, brands);
        ViewGroup grid = row.findViewById(R.id.shop_cell_grid);
        TextView brand = grid.getChildAt(0).findViewById(R.id.shop_cell_text_title);
        brand.performClick();
        for (Product p : products(app)) {
            // Every product shown must belong to the brand whose title was tapped.
            assertEquals(brand.getText().toString(), p.getBrandName());
        }

        app.openDrawerItem("6");
        app.waitForTop(StoreCategoryListFragment.class);
        ListView shops = app.view(R.id.shop_list);
        // Entry 6 opens the shops list, which uses the same list id as the brands list.
        AppRun.waitFor("shops", () -> shops.getAdapter().getCount() > 1);
    }

    @Test
    public void sortDialogReordersTheList() {
        AppRun app = home();
        app.openDrawerItem("4");
        products(app);
        app.view(R.id.action_button_sort).performClick();
        AppRun.idle();
        ListView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sort_list);
        sorts.performItemClick(null, 3, 3); // lowest price first
        ListView listView = app.view(R.id.product_list);
        // Prices are compared as strings; the first two rows must both carry the lowest price.
        AppRun.waitFor("the sorted list", () -> "19.95".equals(adapter(listView).getItems().get(0).getPrice())
                && "19.95".equals(adapter(listView).getItems().get(1).getPrice()));
    }

    @Test
    public void toolbarSearchShowsResults() {
        AppRun app = home();
        Toolbar toolbar = app.activity.findViewById(R.id.my_toolbar);
        // The search item can be absent or hidden until the menu has been built for the current
        // fragment.
        AppRun.waitFor("the search item", () -> toolbar.getMenu().findItem(R.id.action_search) != null
                && toolbar.getMenu().findItem(R.id.action_search).isVisible());
        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("jas", true);
        for (Product p : products(app)) {
            // The match ignores case, and the title is passed as the failure message.
            assertTrue(p.getTitle(), p.getTitle().toLowerCase().contains("jas"));
        }
    }

    @Test
    public void theHeartAsksALoggedOutUserToLogInAndThenSavesTheProductInTheWardrobe() {
        AppRun app = home();
        app.openDrawerItem("4");
        Product first = products(app).get(0);
        ListView listView = app.view(R.id.product_list);
        View row = adapter(listView).getView(0, null, listView);
        // The heart is tapped while logged out, which brings up a dialog offering to log in.
        row.findViewById(R.id.product_list_cell_heart_click0).performClick();
        AppRun.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.wishlist_login_login).performClick();
        AppRun.idle();
        logIn("bram@example.com", "geheim2");
        // The like is stored after the log-in, so the test waits for FavoriteManager to report it.
        AppRun.waitFor("the saved product", () -> FavoriteManager.getInstance().isLiked(first.getId()));

        app.openDrawerItem("2");
        app.waitForTop(FavouriteFragment.class);
        ListView wardrobe = app.view(R.id.product_list);
        AppRun.waitFor("the wardrobe", () -> adapter(wardrobe).getItems() != null && !adapter(wardrobe).getItems().isEmpty());
        // The wardrobe must hold exactly the one liked product.
        assertEquals(List.of(first.getId()), ids(adapter(wardrobe).getItems()));
    }

    @Test
    public void logInAndLogOutFromTheDrawer() {
        AppRun app = home();
        // Entry 1000 opens the log-in dialog when logged out, and logs out when logged in.
        app.openDrawerItem("1000");
        logIn("anna@example.com", "geheim1");
        assertEquals("anna@example.com", AccountManager.getInstance().getCurrentUser().getEmail());
        // Opening the wardrobe while logged in builds the view that is checked after the log-out.
        openWardrobe(app);
        app.openDrawerItem("1000");
        AppRun.waitFor("log-out", () -> !AccountManager.getInstance().userIsLoggedIn());

        // the wardrobe, built while logged in, now offers its own log-in
        View wardrobeLogin = app.view(R.id.favorite_empty_login);
        AppRun.waitFor("the wardrobe's log-in button", () -> wardrobeLogin.getVisibility() == View.VISIBLE);
        // The drawer's log-in dialog is remembered, so the next check can prove the wardrobe
        // button opened a new one.
        AlertDialog drawerLogin = ShadowAlertDialog.getLatestAlertDialog();
        wardrobeLogin.performClick();
        AppRun.idle();
        assertNotEquals(drawerLogin, ShadowAlertDialog.getLatestAlertDialog());
        logIn("anna@example.com", "geheim1");
    }

    @Test
    public void newsFromTheDrawerListsTheArticles() {
        AppRun app = home();
        app.openDrawerItem("3");
        app.waitForTop(NewsFragment.class);
        ListView news = app.view(R.id.news_list);
        // The server supplies at least two articles; the rows are built only after they arrive.
        AppRun.waitFor("articles", () -> news.getAdapter() != null && news.getAdapter().getCount() >= 2);
        drawRows(news); // two articles: too few for the ad row
    }

    @Test
    public void settingsTurnNotificationsOffSignUpForTheNewsletterAndOpenInfoPagesAndFeedback() throws Exception {
        AppRun app = home();
        // The SPNS instance is fetched before the settings page opens, and the same instance is
        // checked throughout.
        SPNS spns = SPNS.getInstance(app.activity);
        app.openDrawerItem("7");
        app.waitForTop(SettingsFragment.class);
        assertEquals("Version: 3.4.0", ((TextView) app.view(R.id.settings_version)).getText().toString());
        // Push starts out enabled once the app has registered.
        AppRun.waitFor("push on", () -> spns.isPushEnabled());

        app.view(R.id.settings_btn_notification).performClick();
        Dialog notifications = ShadowDialog.getLatestDialog();
        ((CheckBox) notifications.findViewById(R.id.notification_state)).setChecked(false);
        notifications.findViewById(R.id.notification_btn).performClick();
        AppRun.waitFor("push off", () -> !spns.isPushEnabled());

        app.view(R.id.settings_btn_newsletter).performClick();
        Dialog newsletter = ShadowDialog.getLatestDialog();
        ((EditText) newsletter.findViewById(R.id.newsletter_name)).setText("Cor");
        ((EditText) newsletter.findViewById(R.id.newsletter_email)).setText("cor@example.com");
        newsletter.findViewById(R.id.newsletter_btn).performClick();
        // The sign-up counts only when the server's route has recorded the address.
        AppRun.waitFor("the sign-up", () -> app.server.route(ShopApiRoutes.class).subscribers.contains("cor@example.com"));

        app.view(R.id.settings_btn_feedback).performClick();
        // Feedback starts a chooser; the mail intent is carried in its EXTRA_INTENT.
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail body starts with the version name followed by the version code in parentheses.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Version: 3.4.0(30400)"));
        assertArrayEquals(new String[]{"app@shop.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        app.view(R.id.settings_btn_copyright).performClick();
        app.waitForTop(WebFragment.class);
    }

    @Test
    public void anArticleShowsItsCommentsAndALoggedInUserPostsOne() {
        AppRun app = home();
        app.openDrawerItem("3");
        app.waitForTop(NewsFragment.class);
        ListView news = app.view(R.id.news_list);
        AppRun.waitFor("articles", () -> news.getAdapter() != null && news.getAdapter().getCount() >= 2);
        news.performItemClick(null, 0, 0);
        // The article id is read from the detail fragment's arguments, so the article can be
        // fetched again later.
        String articleId = (String) app.waitForTop(NewsDetailFragment.class).getArguments().getSerializable("article_id");
        TextView comments = app.view(R.id.news_detail_header_comment_number);
        // The comment count text stays empty until the article has loaded.
        AppRun.waitFor("the article", () -> comments.getText().length() > 0);
        // The count is kept as text and parsed further down; text that is not a number makes
        // parseInt throw there.
        String before = comments.getText().toString();

        app.view(R.id.action_button_show_comments).performClick();
        AppRun.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.news_detail_header_comment_box)).setText("Prachtig!");
        // Posting while logged out leads to a log-in; the test then expects the comment to reach
        // the server once the user has logged in.
        dialog.findViewById(R.id.news_detail_header_comment_button).performClick();
        AppRun.idle();
        logIn("anna@example.com", "geheim1");
        AtomicReference<Article> reloaded = new AtomicReference<>();
        AppRun.waitFor("the posted comment", () -> {
            // Every poll asks ObjectManager for the article again, and the answer lands in
            // reloaded through the listener, possibly during a later poll. With a count of 3
            // before, the wait ends when the article has 4 comments.
            ObjectManager.getInstance().getArticle(articleId, new ObjectListener<List<Article>>() {
                @Override
                public void onSuccess(List<Article> articles) {
                    reloaded.set(articles.get(0));
                }

                @Override
                public void onFailure(Throwable throwable) {
                }
            });
            return reloaded.get() != null && reloaded.get().getComments().size() == Integer.parseInt(before) + 1;
        });
    }

    @Test
    public void productPageShowsSimilarProductsAndSharesTheProduct() {
        AppRun app = home();
        app.openDrawerItem("4");
        Product first = products(app).get(0);
        openFirstProduct(app);
        ProductControllerFragment page = app.waitForTop(ProductControllerFragment.class);
        // Both parts must be present: the similar products, and a price line ending with the price
        // shown in the list.
        AppRun.waitFor("the price and similar products", () ->
                ((ViewGroup) page.getView().findViewById(R.id.product_similar)).getChildCount() > 0
                && ((TextView) page.getView().findViewById(R.id.product_title_price)).getText().toString().endsWith(first.getPrice()));
        ViewGroup similar = page.getView().findViewById(R.id.product_similar);

        // Share is triggered through onOptionsItemSelected with the toolbar's menu item, just as a
        // tap on it would.
        app.activity.onOptionsItemSelected(((Toolbar) app.activity.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.action_share));
        // peekNextStartedActivity leaves the intent in place for getNextStartedActivity to take on
        // the next line.
        AppRun.waitFor("the share sheet", () -> shadowOf(app.activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the product's URL.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(first.getUrl()));

        similar.getChildAt(0).performClick();
        // A similar product opens a new product page, so the top fragment must be a different
        // ProductControllerFragment.
        AppRun.waitFor("the similar product", () -> app.top() != page && app.top() instanceof ProductControllerFragment);
    }

    /** A fresh start of the app with the review counter at its limit, settled so the request shows. */
    private static AppRun startWithAppReviewDue(AppReviewFlowHelper review) {
        // Resetting first makes the count exactly three, whatever earlier tests left behind.
        review.resetCounter();
        for (int i = 0; i < 3; i++) {
            review.increaseCounter();
        }
        UserDefaults.setStartupCounter(1);
        AppRun app = AppRun.launch();
        app.waitForTop(MainFragment.class);
        // Moving the virtual clock ten seconds forward lets the delayed review request appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return app;
    }

    @Test
    public void theAppReviewRequestComesOnTheThirdStartAndRateOpensTheStore() {
        // freshProcess runs before getInstance so the helper is fetched for this test's
        // application.
        AppRun.freshProcess();
        AppReviewFlowHelper review = AppReviewFlowHelper.getInstance(RuntimeEnvironment.getApplication());
        AppRun app = startWithAppReviewDue(review);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The same yesButton is tapped twice; the store intent is expected only after the second
        // tap.
        dialog.findViewById(fi.fenravo.kit.sanomakit_appreviewflow.R.id.yesButton).performClick();
        dialog.findViewById(fi.fenravo.kit.sanomakit_appreviewflow.R.id.yesButton).performClick();
        // The store link must name the app's package.
        assertEquals(Uri.parse("market://details?id=nl.bririlio.fashionchick"), shadowOf(app.activity).getNextStartedActivity().getData());
        assertTrue(review.isRated());
    }

    public static boolean adShown(View view) {
        ViewGroup banner = (ViewGroup) view;
        // Ad content counts as shown only when the banner's first child is an AdView that itself
        // has child views.
        return banner.getChildCount() > 0 && banner.getChildAt(0) instanceof AdView
                && ((ViewGroup) banner.getChildAt(0)).getChildCount() > 0;
    }

    @Test
    public void bannerAdsShowInTheMainListAndOnArticles() {
        AppRun app = home();
        ListView main = app.view(R.id.main_list);
        AppRun.waitFor("category tiles", () -> main.getAdapter().getCount() > 5);
        // Position 4 of the main list is built directly as the ad row.
        View adRow = main.getAdapter().getView(4, null, main);
        View banner = adRow.findViewById(R.id.list_adview);
        AppRun.waitFor("the list banner", () -> adShown(banner));

        app.openDrawerItem("3");
        app.waitForTop(NewsFragment.class);
        ListView news = app.view(R.id.news_list);
        AppRun.waitFor("articles", () -> news.getAdapter() != null && news.getAdapter().getCount() >= 2);
        news.performItemClick(null, 0, 0);
        app.waitForTop(NewsDetailFragment.class);
        View articleBanner = app.view(R.id.advertisement);
        // The article's banner must hold ad content and also be visible.
        AppRun.waitFor("the article banner", () -> adShown(articleBanner) && articleBanner.getVisibility() == View.VISIBLE);
    }

    /** The register screen, opened from the settings page. */
    private static RegisterActivity register(AppRun app) {
        app.openDrawerItem("7");
        app.waitForTop(SettingsFragment.class);
        app.view(R.id.settings_account_register).performClick();
        // Robolectric only records the intent the settings page starts; the register activity is
        // built from it by hand.
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
    }

    @Test
    public void registerFromTheSettingsLogsTheNewUserInAndSignsUpForTheNewsletter() {
        AppRun app = home();
        RegisterActivity register = register(app);
        // The settings fragment is captured now, so its view can be checked after the
        // registration.
        SettingsFragment settings = app.waitForTop(SettingsFragment.class);
        ((EditText) register.findViewById(R.id.register_edit_firstname)).setText("Dirk");
        ((EditText) register.findViewById(R.id.register_edit_username)).setText("dirk@example.com");
        ((EditText) register.findViewById(R.id.register_edit_password)).setText("geheim3");
        ((CheckBox) register.findViewById(R.id.register_newsletter)).setChecked(true);
        register.findViewById(R.id.register_btn_login).performClick();
        // Registration counts as done when the register activity finishes itself.
        AppRun.waitFor("the registration", register::isFinishing);
        assertEquals("dirk@example.com", AccountManager.getInstance().getCurrentUser().getEmail());
        assertTrue(app.server.route(ShopApiRoutes.class).subscribers.contains("dirk@example.com"));
        // After the registration the account section of the settings page is hidden.
        assertEquals(View.GONE, settings.getView().findViewById(R.id.settings_account).getVisibility());
    }

    @Test
    public void facebookSignUpRegistersTheDevicesFacebookUserWhoStaysLoggedInAtTheNextStart() {
        // The system property supplies the account data the app's Facebook sign-in returns during
        // this test.
        System.setProperty("standin.facebook.account", "{\"id\":\"fb4711\",\"email\":\"fleur@example.com\","
                + "\"first_name\":\"Fleur\",\"last_name\":\"Visser\",\"birthday\":\"05/14/1992\",\"gender\":\"female\"}");
        AppRun app = home();
        RegisterActivity register = register(app);
        register.findViewById(R.id.register_btn_facebook).performClick();
        AppRun.waitFor("the Facebook sign-up", register::isFinishing);
        assertEquals("Fleur", AccountManager.getInstance().getCurrentUser().getName());
        // The Facebook id is stored in UserDefaults under this key.
        assertEquals("fb4711", UserDefaults.getString("UDK_facebook_id"));
        JsonObject user = app.server.route(ShopApiRoutes.class).user("fleur@example.com");
        // Birthday, sex and last name from the account must reach the server's record of the user.
        assertEquals("05/14/1992 female Visser", user.get("birthday_date").getAsString() + " "
                + user.get("sex").getAsString() + " " + user.get("last_name").getAsString());

        // The new launch clears AccountManager through freshProcess, so a user still logged in
        // afterwards was restored from stored state.
        AppRun.launch();
        assertEquals("fleur@example.com", AccountManager.getInstance().getCurrentUser().getEmail());
    }

    /** The drawer's last entry, log-in or log-out. */
    private static String loginEntry(AppRun app) {
        ListView drawer = app.activity.findViewById(R.id.left_drawer);
        // The last drawer item is the log-in or log-out entry, and its name shows which of the two
        // it is.
        return ((nl.bririlio.fashionchick.model.MenuItem) drawer.getAdapter().getItem(drawer.getAdapter().getCount() - 1)).getName();
    }

    @Test
    public void aFenravoAccountLogsInFromTheDrawerStaysLoggedInAndASecondRegistersFromTheSettings() {
        // The config is changed on the server before the app starts, so the app reads the account
        // flag at launch; the finally block resets it.
        JsonObject config = StandInServer.start().route(ShopApiRoutes.class).config();
        config.addProperty("FENRAVO_ACCOUNT", "1");
        try {
            // This property selects the account that the app's account sign-in returns.
            System.setProperty("standin.gigya.account", "iris.jansen@example.com");
            AppRun app = home();
            app.openDrawerItem("1000");
            AppRun.waitFor("the log-out entry", () -> Dictionary.get("LOGOUT").equals(loginEntry(app)));
            // The uid stored by the app must equal the one the server holds for the account.
            String uid = UserDefaults.getString("UDK_fenravo_uid");
            assertEquals(uid, app.server.route(ShopApiRoutes.class).user("iris.jansen@example.com").get("uid").getAsString());
            // The analytics route must receive a message whose ids include the uid as a quoted
            // string.
            AppRun.waitFor("the analytics login", () -> app.server.route(AnalyticsRoutes.class).messages.stream().anyMatch(
                    message -> message.has("ids") && message.getAsJsonArray("ids").toString().contains("\"" + uid + "\"")));

            // A fresh launch must restore the logged-in user.
            AppRun again = AppRun.launch();
            assertEquals("iris.jansen@example.com", AccountManager.getInstance().getCurrentUser().getEmail());
            again.openDrawerItem("1000");
            AppRun.waitFor("the log-out", () -> !AccountManager.getInstance().userIsLoggedIn());

            System.setProperty("standin.gigya.account", "noor.bakker@example.com");
            again.openDrawerItem("7");
            again.waitForTop(SettingsFragment.class);
            again.view(R.id.settings_account_register).performClick();
            // With the second account selected, registering from the settings page logs that user
            // in.
            AppRun.waitFor("the registration", () -> AccountManager.getInstance().userIsLoggedIn());
            assertEquals("noor.bakker@example.com", AccountManager.getInstance().getCurrentUser().getEmail());
            again.openDrawerItem("1000");
            AppRun.waitFor("the log-out", () -> !AccountManager.getInstance().userIsLoggedIn());

            // With no account selected, the sign-in fails: a toast appears and the drawer keeps
            // its log-in entry.
            System.clearProperty("standin.gigya.account");
            again.openDrawerItem("1000");
            AppRun.waitFor("the error toast", () -> "ErrorNo account to sign in".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(AccountManager.getInstance().userIsLoggedIn());
            assertEquals(Dictionary.get("LOGIN"), loginEntry(again));
        } finally {
            System.clearProperty("standin.gigya.account");
            config.addProperty("FENRAVO_ACCOUNT", "");
        }
    }

    @Test
    public void theBrandFilterNarrowsTheListAndClearResetsIt() {
        AppRun app = home();
        app.openDrawerItem("4");
        products(app);
        ListView listView = app.view(R.id.product_list);
        app.view(R.id.action_button_filter).performClick();
        AppRun.idle();
        Dialog filters = ShadowDialog.getLatestDialog();
        ListView groups = filters.findViewById(R.id.dialog_filter_list);
        // The filter groups are scanned by item type, and the one holding Brands is opened, which
        // shows a second dialog.
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            if (groups.getAdapter().getItem(i) instanceof Brands) {
                groups.performItemClick(null, i, i);
            }
        }
        AppRun.idle();
        Dialog brands = ShadowDialog.getLatestDialog();
        ((ListView) brands.findViewById(R.id.dialog_filter_list)).performItemClick(null, 0, 0);
        brands.findViewById(R.id.dialog_filter_action_apply).performClick();
        filters.findViewById(R.id.dialog_filter_action_apply).performClick();
        // Fewer than the 24 items of the first page means the filter took effect.
        AppRun.waitFor("the narrowed list", () -> adapter(listView).getItems().size() < 24);
        String brand = adapter(listView).getItems().get(0).getBrandId();
        for (Product p : adapter(listView).getItems()) {
            assertEquals(brand, p.getBrandId());
        }
        // The badge counts one active filter.
        assertEquals("1", ((TextView) app.view(R.id.action_button_filter_badge)).getText().toString());

        app.view(R.id.action_button_filter).performClick();
        AppRun.idle();
        filters = ShadowDialog.getLatestDialog();
        // Clear followed by apply removes the filter, bringing back the full 24 items and hiding
        // the badge.
        filters.findViewById(R.id.dialog_filter_action_clear).performClick();
        filters.findViewById(R.id.dialog_filter_action_apply).performClick();
        AppRun.waitFor("the whole list", () -> adapter(listView).getItems().size() == 24);
        assertEquals(View.GONE, app.view(R.id.action_button_filter_badge).getVisibility());
    }

    @Test
    public void theDrawerListsTheServerMenuInItsOrderWithoutOutfitsAndEndsWithLogIn() {
        AppRun app = home();
        ListView drawer = app.activity.findViewById(R.id.left_drawer);
        AppRun.waitFor("the drawer menu", () -> drawer.getAdapter().getCount() > 0);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            ids.add(((nl.bririlio.fashionchick.model.MenuItem) drawer.getAdapter().getItem(i)).getId());
        }
        // The exact ids in the server's order; the list leaves out any outfits entry and ends with
        // entry 1000.
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "9", "7", "1000"), ids);
        // The ninth and last entry carries the log-in title while logged out.
        assertEquals("Inloggen", ((nl.bririlio.fashionchick.model.MenuItem) drawer.getAdapter().getItem(8)).getName());
    }

    @Test
    public void aFailedLoadShowsTheErrorViewAndRetryReloadsThePage() {
        AppRun app = home();
        View errorView = app.activity.findViewById(R.id.error_view);
        try {
            // Offline mode goes on before anything else; the menu already loaded by home still
            // satisfies the wait that follows.
            app.server.setOffline(true);
            AppRun.waitFor("the drawer menu", () -> ((ListView) app.activity.findViewById(R.id.left_drawer)).getAdapter().getCount() > 0);
            // Without this the API client could go on using connections that were opened before
            // the server went offline.
            AppRun.dropConnections();
            app.openDrawerItem("9");
            // The error view replaces the page: it becomes visible while content_frame is gone.
            AppRun.waitFor("the error view in place of the page", () -> errorView.getVisibility() == View.VISIBLE
                    && app.activity.findViewById(R.id.content_frame).getVisibility() == View.GONE);
            assertEquals("Geen internetverbinding.", ((TextView) app.activity.findViewById(R.id.oops_text)).getText().toString());
        } finally {
            // The server goes back online before the retry, even if an assertion above failed.
            app.server.setOffline(false);
        }
        app.activity.findViewById(R.id.oops_btn_retry).performClick();
        // Retry reloads the same list, which must fill again.
        products(app);
        AppRun.waitFor("the page again", () -> errorView.getVisibility() == View.GONE);
    }

    @Test
    public void aSearchWithoutResultsSaysSoWithoutRetry() {
        AppRun app = home();
        Toolbar toolbar = app.activity.findViewById(R.id.my_toolbar);
        AppRun.waitFor("the search item", () -> toolbar.getMenu().findItem(R.id.action_search) != null);
        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("zzzz", true);
        View errorView = app.activity.findViewById(R.id.error_view);
        AppRun.waitFor("the error view", () -> errorView.getVisibility() == View.VISIBLE);
        assertEquals("Geen resultaten", ((TextView) app.activity.findViewById(R.id.oops_text)).getText().toString());
        assertEquals(View.GONE, app.activity.findViewById(R.id.oops_btn_retry).getVisibility());
    }

    /** Opens the wardrobe from the drawer and waits for its products; answers the dialog shown last. */
    static Dialog openWardrobe(AppRun app) {
        app.openDrawerItem("2");
        FavouriteFragment wardrobe = app.waitForTop(FavouriteFragment.class);
        ListView list = app.view(R.id.product_list);
        AppRun.waitFor("the wardrobe", () -> adapter(list).getItems() != null && !adapter(list).getItems().isEmpty());
        // The latest dialog is returned so callers can tell whether opening the wardrobe showed a
        // new one.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theWardrobeExplainsItselfOnTheThirdFilledLoadUntilGotIt() {
        AppRun app = home();
        app.openDrawerItem("1000");
        logIn("anna@example.com", "geheim1");
        // The dialog shown last before the wardrobe is opened; the first two loads must leave it
        // as the latest.
        Dialog before = ShadowDialog.getLatestDialog();
        assertEquals(before, openWardrobe(app));
        assertEquals(before, openWardrobe(app));
        // The third load with products shows the inform dialog.
        Dialog inform = openWardrobe(app);
        assertTrue(inform instanceof FavoriteInformDialog && inform.isShowing());
        inform.findViewById(R.id.favorite_inform_button_right).performClick();
        // Tapping the right button stores -1, after which the fourth load shows no new dialog.
        assertEquals(-1, UserDefaults.getFavoriteInfoDialogCounter());
        assertEquals(inform, openWardrobe(app));
    }

    @Test
    public void theStartPageShowsOnEveryThirdLoggedOutStartAndLogInThereOpensTheMainPage() {
        AppRun.freshProcess();
        // Starting at 2, this launch lands on the main page and raises the counter to 3; the next
        // launch then shows the start page.
        UserDefaults.setStartupCounter(2);
        AppRun.launch().waitForTop(MainFragment.class);
        assertEquals(3, UserDefaults.getStartupCounter());

        AppRun app = AppRun.launch();
        app.waitForTop(StartupFragment.class);
        app.view(R.id.startup_button_login).performClick();
        logIn("anna@example.com", "geheim1");
        app.waitForTop(MainFragment.class);

        // Logged in, the launch skips the start page and resets the counter to 0.
        AppRun.launch().waitForTop(MainFragment.class); // logged in: no start page, and the count starts over
        assertEquals(0, UserDefaults.getStartupCounter());
    }

    @Test
    public void logInOnTheStartPageWhileTheDrawerMenuCannotLoad() {
        AppRun.freshProcess();
        UserDefaults.setStartupCounter(2);
        // This launch raises the counter to 3, so the launch below shows the start page.
        AppRun.launch().waitForTop(MainFragment.class);
        AtomicBoolean menuDown = new AtomicBoolean(true);
        // The added route answers 500 to menu requests only while menuDown is true; for any other
        // request it returns null.
        StandInServer.start().addRoute(request -> menuDown.get() && "menu".equals(request.query.get("type"))
                ? StandInServer.Response.text(500, "menu down") : null);
        try {
            AppRun app = AppRun.launch();
            app.waitForTop(StartupFragment.class);
            app.view(R.id.startup_button_login).performClick();
            logIn("anna@example.com", "geheim1");
            app.waitForTop(MainFragment.class);
        } finally {
            // The flag is switched off instead of removing the route, so menu requests get
            // answered again afterwards.
            menuDown.set(false);
        }
    }

    @Test
    public void backFromADrawerSectionReturnsToTheMainPage() {
        AppRun app = home();
        app.openDrawerItem("5");
        app.waitForTop(BrandCategoryListFragment.class);
        ListView brands = app.view(R.id.shop_list);
        AppRun.waitFor("brands", () -> brands.getAdapter().getCount() > 1);
        app.openDrawerItem("6");
        app.waitForTop(StoreCategoryListFragment.class);
        ListView shops = app.view(R.id.shop_list);
        AppRun.waitFor("shops", () -> shops.getAdapter().getCount() > 1);
        // Back from the second drawer section returns to the main page, not to the brands section
        // opened before it.
        app.activity.onBackPressed();
        AppRun.idle();
        assertTrue(app.top() instanceof MainFragment);
    }

    @Test
    public void theAppReviewFeedbackAnswerOpensAMailToTheAppTeam() {
        AppRun.freshProcess();
        AppReviewFlowHelper review = AppReviewFlowHelper.getInstance(RuntimeEnvironment.getApplication());
        AppRun app = startWithAppReviewDue(review);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No and then yes on the review dialog leads to a mail chooser whose intent addresses the
        // app team with a mailto link.
        dialog.findViewById(fi.fenravo.kit.sanomakit_appreviewflow.R.id.noButton).performClick();
        dialog.findViewById(fi.fenravo.kit.sanomakit_appreviewflow.R.id.yesButton).performClick();
        Intent mail = shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("app@shop.example", mail.getData().getSchemeSpecificPart());
        // Answering with feedback does not mark the app as rated.
        assertTrue(!review.isRated());
    }
}
