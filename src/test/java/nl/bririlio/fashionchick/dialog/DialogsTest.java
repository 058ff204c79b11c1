/*
 * Exercises the app's dialogs end to end against the server from StandInServer.start(). startApp
 * resets the process, points the API at a fixed base URL and runs the app start. openMain and
 * openProductList then walk the real screens to a product list. Each test gets its own started app
 * and a bare Activity for dialogs built by hand, and the server's routes show what the app sent.
 * Asynchronous steps are waited for by await, which idles the main looper until a condition holds
 * or 15 seconds pass, while settle drains leftover work after each test; other test classes reuse
 * these static helpers.
 */
package nl.bririlio.fashionchick.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.view.View;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zallavex.spns.client.android.SPNS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.AppRun;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.activity.SplashActivity;
import nl.bririlio.fashionchick.adapter.tablet.TabletProductGridAdapter;
import nl.bririlio.fashionchick.favorites.FavoriteManager;
import nl.bririlio.fashionchick.fragment.CategoryListFragment;
import nl.bririlio.fashionchick.fragment.FavouriteFragment;
import nl.bririlio.fashionchick.fragment.NewsDetailFragment;
import nl.bririlio.fashionchick.fragment.NewsFragment;
import nl.bririlio.fashionchick.operation.AccountManager;
import nl.bririlio.fashionchick.fragment.ProductListFragment;
import nl.bririlio.fashionchick.model.Article;
import nl.bririlio.fashionchick.model.Comment;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.api.BaseAPIConfiguration;
import nl.bririlio.fashionchick.api.retrofit.ApiManager;
import nl.bririlio.fashionchick.operation.AppStartService;
import nl.bririlio.fashionchick.operation.FeedManager;
import nl.bririlio.fashionchick.storage.UserDefaults;
import standin.PushServiceRoutes;
import standin.ShopApiRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Started in setUp; tests read its routes to see what the app stored or sent, and switch it
     * offline to force failures.
     */
    private StandInServer server;
    /**
     * Hosts the dialogs created directly; the country and language tests inspect its next started
     * activity and its finishing state.
     */
    private Activity activity;

    /** The app's start as SplashActivity runs it: base URL, API, feeds and the Dutch feed selected. */
    public static StandInServer startApp() throws Exception {
        AppRun.freshProcess();
        StandInServer server = StandInServer.start();
        // Set online explicitly, so the app start below can reach the server.
        server.setOffline(false);
        BaseAPIConfiguration.setBaseUrl("http://api.storefront.example/v3");
        // Created only after the base URL is set, so it is built with that URL in place.
        ApiManager.getInstance().createApi();
        final boolean[] started = {false};
        // Success flips started[0], which await polls; a failed start throws an AssertionError
        // from the callback instead of leaving await to time out.
        AppStartService.getInstance().startAppLication(new AppStartService.AppStartListener() {
            @Override public void onSuccess() { started[0] = true; }
            @Override public void onFailure(Throwable throwable) { throw new AssertionError(throwable); }
        });
        await(() -> started[0]);
        return server;
    }

    /** The app as a user reaches a product list: (skip the start page,) home page, the category "Dames", its first row (all of it). */
    public static ProductListFragment openProductList() throws Exception {
        MainDrawerActivity main = openMain();
        // The home list must have more than 2 rows before position 1 is clicked, so that row
        // exists.
        await(() -> main.findViewById(R.id.main_list) != null && ((ListView) main.findViewById(R.id.main_list)).getAdapter().getCount() > 2);
        ((ListView) main.findViewById(R.id.main_list)).performItemClick(null, 1, 1);
        await(() -> top(main) instanceof CategoryListFragment);
        ListView categories = top(main).getView().findViewById(R.id.category_list);
        await(() -> categories.getAdapter().getCount() > 0);
        // Row 0 of the category list opens its product list.
        categories.performItemClick(null, 0, 0);
        await(() -> top(main) instanceof ProductListFragment);
        ProductListFragment list = (ProductListFragment) top(main);
        // A non-empty list means the first page has arrived, so callers get a fragment that
        // already shows products.
        await(() -> !products(list).isEmpty());
        return list;
    }

    /** The started app's main screen, past the start page. */
    static MainDrawerActivity openMain() throws Exception {
        startApp();
        // setup() drives the activity through create, start and resume, so its fragments get
        // attached.
        MainDrawerActivity main = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        await(() -> top(main) != null);
        // The start page is optional: skip is clicked only when its button is present, so the
        // helper works whether or not it shows.
        if (main.findViewById(R.id.startup_button_skip) != null) {
            main.findViewById(R.id.startup_button_skip).performClick();
        }
        return main;
    }

    public static Fragment top(MainDrawerActivity main) {
        // Returns the fragment currently in content_frame, which is null until the first fragment
        // is added.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The products the list shows. */
    public static List<Product> products(Fragment list) {
        ListView view = list.getView().findViewById(R.id.product_list);
        // With header or footer views the ListView wraps the adapter in a HeaderViewListAdapter,
        // so it is unwrapped before the cast to TabletProductGridAdapter.
        Object adapter = view.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter() : view.getAdapter();
        List<Product> items = ((TabletProductGridAdapter) adapter).getItems();
        // A null item list becomes a new empty list, so callers can use size or isEmpty without a
        // null check; otherwise the adapter's own list object is returned.
        return items == null ? new ArrayList<Product>() : items;
    }

    /** Lets the loads a test started end on the main looper before the next test begins. */
    public static void settle() throws InterruptedException {
        // 30 rounds of idling with 50 ms pauses, about 1.5 s in all, give work posted from
        // background threads time to reach the main looper and run.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked first, so one that already holds returns at once. Between tries
        // the loop fails once 15000 ms have passed, idles the main looper and sleeps 20 ms.
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The list's row at position, laid out. */
    static View row(Dialog dialog, int listId, int position) {
        // getChildAt counts only laid-out children, so the adapter position is offset by the first
        // visible one; position 3 with row 1 first visible is child 2. Idling first lets the list
        // lay out its rows.
        ListView list = dialog.findViewById(listId);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void click(Dialog dialog, int id) {
        // Idles after the click, so work the click posted has run when the caller asserts.
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts a fresh app and server, even those that never open the main screen.
        server = startApp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        settle();
    }

    @Test
    public void sortDialogReordersTheList() throws Exception {
        ProductListFragment list = openProductList();
        list.getView().findViewById(R.id.action_button_sort).performClick();
        SortDialog dialog = (SortDialog) ShadowDialog.getLatestDialog();
        // A tick is a drawable on the row's check image, and null means unticked; row 1 is
        // expected to hold the order ticked at first.
        assertTrue("popularity is ticked at first", ((ImageView) row(dialog, R.id.dialog_sort_list, 1).findViewById(R.id.dialog_sort_cell_check)).getDrawable() != null);
        List<Product> before = products(list);
        ListView sorts = dialog.findViewById(R.id.dialog_sort_list);
        // Row 3 is the order that the loop below checks as ascending price.
        sorts.performItemClick(row(dialog, R.id.dialog_sort_list, 3), 3, 3);
        assertFalse(dialog.isShowing());
        // products returns the adapter's current list object, so a different reference shows the
        // list was replaced by the re-sorted load.
        await(() -> products(list) != before);
        List<Product> sorted = products(list);
        assertEquals(before.size(), sorted.size());
        for (int i = 1; i < sorted.size(); i++) {
            // Prices are strings, parsed as doubles for a numeric comparison; each neighbouring
            // pair must be non-decreasing.
            assertTrue(Double.parseDouble(sorted.get(i - 1).getPrice()) <= Double.parseDouble(sorted.get(i).getPrice()));
        }

        // opened again, it ticks the chosen order
        list.getView().findViewById(R.id.action_button_sort).performClick();
        dialog = (SortDialog) ShadowDialog.getLatestDialog();
        // Reopened, the dialog ticks row 3 and leaves row 1 without a tick.
        assertTrue(((ImageView) row(dialog, R.id.dialog_sort_list, 3).findViewById(R.id.dialog_sort_cell_check)).getDrawable() != null);
        assertNull(((ImageView) row(dialog, R.id.dialog_sort_list, 1).findViewById(R.id.dialog_sort_cell_check)).getDrawable());
    }

    @Test
    public void heartAsksALoggedOutUserToLogInThenSavesTheProduct() throws Exception {
        ProductListFragment list = openProductList();
        // The server's record for the user, read again after login to see whether the product
        // reached the closet.
        JsonObject anna = server.route(ShopApiRoutes.class).user("anna@example.com");
        assertFalse(AccountManager.getInstance().userIsLoggedIn());
        ListView rows = list.getView().findViewById(R.id.product_list);
        // Cell 0 of list child 1 is paired with products(list).get(0), whose id is then looked for
        // in the closet.
        View cell = rows.getChildAt(1).findViewById(R.id.procuct_list_cell0);
        String id = products(list).get(0).getId();
        // The id is matched with its quotes inside the closet JSON text, so that id 12 cannot
        // match inside 123.
        assertFalse(anna.get("closet").toString().contains("\"" + id + "\""));

        cell.findViewById(R.id.product_list_cell_heart_click0).performClick();
        WishlistLoginDialog ask = (WishlistLoginDialog) ShadowDialog.getLatestDialog();
        click(ask, R.id.wishlist_login_login);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        // The login dialog's view has the email field as child 0 and the password as child 1, and
        // the positive button submits them.
        ViewGroup form = (ViewGroup) shadowOf(login).getView();
        ((EditText) form.getChildAt(0)).setText("anna@example.com");
        ((EditText) form.getChildAt(1)).setText("geheim1");
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The heart was tapped before login, so this wait shows the save was carried out once the
        // login succeeded.
        await(() -> FavoriteManager.getInstance().isLiked(id));
        assertFalse(ask.isShowing());
        assertTrue(AccountManager.getInstance().userIsLoggedIn());
        assertTrue(anna.get("closet").toString().contains("\"" + id + "\""));
        // getCreatedFromResId names the resource the drawable came from, so the check compares
        // against icon_heart_on directly rather than comparing images.
        await(() -> ((ImageView) cell.findViewById(R.id.product_list_cell_heart0)).getDrawable() != null
                && shadowOf(((ImageView) cell.findViewById(R.id.product_list_cell_heart0)).getDrawable()).getCreatedFromResId() == R.drawable.icon_heart_on);
    }

    @Test
    public void wardrobeExplainsFavouritesOnTheThirdVisit() throws Exception {
        ProductListFragment list = openProductList();
        MainDrawerActivity main = (MainDrawerActivity) list.getActivity();
        logIn();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // each visit with a full wardrobe counts; the third shows the explanation
        drawer.performItemClick(null, 1, 1);
        // Drawer row 1 opens the wardrobe, and each visit raises the counter by one, which is
        // awaited before the next click.
        await(() -> UserDefaults.getFavoriteInfoDialogCounter() == 1);
        drawer.performItemClick(null, 1, 1);
        await(() -> UserDefaults.getFavoriteInfoDialogCounter() == 2);
        // After two visits the latest dialog is still not the explanation.
        assertFalse(ShadowDialog.getLatestDialog() instanceof FavoriteInformDialog);
        drawer.performItemClick(null, 1, 1);
        await(() -> ShadowDialog.getLatestDialog() instanceof FavoriteInformDialog);
        Dialog inform = ShadowDialog.getLatestDialog();
        assertTrue(top(main) instanceof FavouriteFragment);
        click(inform, R.id.favorite_inform_button_right);
        assertFalse(inform.isShowing());
        // The right button stores -1 in the counter.
        assertEquals("never again", -1, UserDefaults.getFavoriteInfoDialogCounter());
    }

    @Test
    public void commentsDialogListsTheCommentsAndDeletesTheUsersOwn() throws Exception {
        MainDrawerActivity main = openMain();
        logIn();
        // nanoTime makes the text unique, so neither the row check nor the absence check after
        // deletion can match an older comment.
        String text = "Leuk artikel " + System.nanoTime();
        final Object[] posted = {null};
        // The comment is posted through ObjectManager rather than the UI; posted[0] holds true or
        // the error, so a failure shows in the assertion.
        ObjectManager.getInstance().postArticleComment("501", text, new ObjectManager.CommentListener() {
            @Override public void onSuccess() { posted[0] = true; }
            @Override public void onFailure(Throwable e) { posted[0] = e; }
        });
        await(() -> posted[0] != null);
        assertEquals(true, posted[0]);

        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        await(() -> top(main) instanceof NewsFragment && ((ListView) top(main).getView().findViewById(R.id.news_list)).getCount() > 0);
        ((ListView) top(main).getView().findViewById(R.id.news_list)).performItemClick(null, 0, 0);
        await(() -> top(main) instanceof NewsDetailFragment);
        NewsDetailFragment page = (NewsDetailFragment) top(main);
        // A filled comment count shows the article detail has loaded before the comments are
        // opened.
        await(() -> ((TextView) page.getView().findViewById(R.id.news_detail_header_comment_number)).getText().length() > 0);
        page.getView().findViewById(R.id.action_button_show_comments).performClick();
        ArticleCommentDialog comments = (ArticleCommentDialog) ShadowDialog.getLatestDialog();
        // The dialog's own comment list is kept, so the deletion can be seen by its size
        // shrinking.
        List<Comment> list = comments.getArticle().getComments();
        int size = list.size();
        // Row 1 is a comment by another user, so it must show no delete button.
        View bram = row(comments, R.id.news_detail_list, 1);
        assertEquals("Bram", ((TextView) bram.findViewById(R.id.comment_cell_title)).getText().toString());
        assertEquals("Mooi!", ((TextView) bram.findViewById(R.id.comment_cell_comment)).getText().toString());
        assertEquals("someone else's comment has no delete", View.GONE, bram.findViewById(R.id.comment_cell_delete).getVisibility());
        // With the first comment at row 1, row size is the last comment, which must be the one
        // just posted.
        View mine = row(comments, R.id.news_detail_list, size);
        assertEquals(text, ((TextView) mine.findViewById(R.id.comment_cell_comment)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.comment_cell_delete).getVisibility());

        mine.findViewById(R.id.comment_cell_delete).performClick();
        // The delete must remove the comment from the same list object the dialog holds, so its
        // size drops by one.
        await(() -> list.size() == size - 1);
        final Article[] reloaded = {null};
        // The article is fetched again from the server, so the deletion is checked there too, not
        // only in the dialog's list.
        ObjectManager.getInstance().getArticle("501", new ObjectListener<List<Article>>() {
            @Override public void onSuccess(List<Article> articles) { reloaded[0] = articles.get(0); }
            @Override public void onFailure(Throwable throwable) { }
        });
        await(() -> reloaded[0] != null);
        for (Comment comment : reloaded[0].getComments()) {
            // No comment of the reloaded article may carry the unique text.
            assertFalse(text.equals(comment.getText()));
        }
    }

    /**
     * Logs in through AccountManager without the UI; in[0] holds true or the error, so a failure
     * shows in the assertEquals.
     */
    private static void logIn() throws Exception {
        final Object[] in = {null};
        AccountManager.getInstance().loginUser("anna@example.com", "geheim1", new AccountManager.AccountManagerListener() {
            @Override public void onSuccess() { in[0] = true; }
            @Override public void onFailure(Throwable throwable) { in[0] = throwable; }
        });
        await(() -> in[0] != null);
        assertEquals(true, in[0]);
    }

    @Test
    public void notificationDialogTurnsPushOnWithTheFeedTagAndOff() throws Exception {
        PushServiceRoutes routes = server.route(PushServiceRoutes.class);
        // The push client singleton; its registration id identifies the device record on the
        // server.
        SPNS spns = SPNS.getInstance(activity);

        NotificationDialog dialog = new NotificationDialog(activity);
        dialog.show();
        ((CheckBox) dialog.findViewById(R.id.notification_state)).setChecked(true);
        click(dialog, R.id.notification_btn);
        assertFalse(dialog.isShowing());
        // Registration is asynchronous: the wait needs a registration id, a server device for it,
        // and the tag nl on that device.
        await(() -> spns.getRegistrationId() != null && routes.deviceWithToken(spns.getRegistrationId()) != null
                && routes.deviceWithToken(spns.getRegistrationId()).tags.contains("nl"));
        // The same device record is kept, and its active flag is polled after the opt-out.
        PushServiceRoutes.Device device = routes.deviceWithToken(spns.getRegistrationId());
        assertTrue(device.active);

        dialog = new NotificationDialog(activity);
        dialog.show();
        CheckBox state = dialog.findViewById(R.id.notification_state);
        // A new dialog must open with the current push state, so the box is already ticked.
        assertTrue("starts at the current state", state.isChecked());
        state.setChecked(false);
        click(dialog, R.id.notification_btn);
        await(() -> !device.active);
        // Turning push off must also clear the client's tags.
        assertTrue(spns.getTags().isEmpty());
    }

    @Test
    public void newsletterDialogSignsUpAndShowsTheServersComplaint() throws Exception {
        ShopApiRoutes shop = server.route(ShopApiRoutes.class);
        NewsletterDialog dialog = new NewsletterDialog(activity);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.newsletter_name)).setText("Anna");
        ((TextView) dialog.findViewById(R.id.newsletter_email)).setText("anna@example.nl");
        click(dialog, R.id.newsletter_btn);
        // The dialog closes only after the request completes, so closing marks a finished sign-up.
        await(() -> !dialog.isShowing());
        assertTrue(shop.subscribers.contains("anna@example.nl"));

        NewsletterDialog refused = new NewsletterDialog(activity);
        refused.show();
        ((TextView) refused.findViewById(R.id.newsletter_email)).setText("no address");
        click(refused, R.id.newsletter_btn);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Dit e-mailadres klopt niet."));
        assertTrue("the dialog stays open for another try", refused.isShowing() && refused.findViewById(R.id.newsletter_btn).isEnabled());
    }

    @Test
    public void countryDialogSwitchesTheFeedAndRestartsTheApp() throws Exception {
        CountryDialog dialog = new CountryDialog(activity);
        dialog.show();
        // the stored feed is ticked
        assertTrue(((CheckBox) row(dialog, R.id.language_dialog_list, 0).findViewById(R.id.language_dialog_cell_cb)).isChecked());
        CheckBox belgium = row(dialog, R.id.language_dialog_list, 1).findViewById(R.id.language_dialog_cell_cb);
        assertEquals("België", belgium.getText().toString());
        belgium.performClick();
        // Row 2 holds the footer with the confirm button, after the two feed rows.
        row(dialog, R.id.language_dialog_list, 2).findViewById(R.id.language_dialog_footer_btn).performClick();
        await(() -> !dialog.isShowing());
        // The switch must update the current feed and both stored ids to be.
        assertEquals("be", FeedManager.getInstance().getCurrentFeed().getId());
        assertEquals("be", UserDefaults.getString("UDK_selected_feed_id"));
        assertEquals("be", UserDefaults.getString("UDK_selected_language_id"));
        // The restart shows as SplashActivity being started while the hosting activity finishes.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countryDialogStaysOpenWhenTheFeedCannotBeLoaded() throws Exception {
        CountryDialog dialog = new CountryDialog(activity);
        dialog.show();
        ((CheckBox) row(dialog, R.id.language_dialog_list, 1).findViewById(R.id.language_dialog_cell_cb)).performClick();
        // Offline is set after picking the feed but before confirming, so only the feed load
        // fails. The finally block restores it even when an assertion fails, for settle and the
        // next test.
        server.setOffline(true);
        try {
            row(dialog, R.id.language_dialog_list, 2).findViewById(R.id.language_dialog_footer_btn).performClick();
            // The latest dialog after confirming is the loading dialog, and the wait ends when it
            // closes after the failure.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            await(() -> !loading.isShowing());
        } finally {
            server.setOffline(false);
        }
        // After the failure the country dialog stays open, no activity is started and the host
        // keeps running.
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void languageDialogStoresTheChoiceAndRestartsTheApp() throws Exception {
        LanguageDialog dialog = new LanguageDialog(activity);
        dialog.show();
        // The list fills asynchronously; the test waits for 3 entries, the last being the footer
        // used at position 2.
        await(() -> ((ListView) dialog.findViewById(R.id.language_dialog_list)).getCount() == 3);
        CheckBox belgium = row(dialog, R.id.language_dialog_list, 1).findViewById(R.id.language_dialog_cell_cb);
        belgium.performClick();
        row(dialog, R.id.language_dialog_list, 2).findViewById(R.id.language_dialog_footer_btn).performClick();
        assertFalse(dialog.isShowing());
        // Only the language id is checked as stored; unlike the country dialog, no feed switch is
        // asserted.
        assertEquals("be", UserDefaults.getString("UDK_selected_language_id"));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
