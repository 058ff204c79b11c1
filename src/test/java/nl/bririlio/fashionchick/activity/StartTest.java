/*
 * End-to-end Robolectric tests that start the app the way the system would and drive it against a
 * local server with routes for the app service, push and analytics. Each test goes through launch
 * or startToMain, which pick the launcher or a link's activity, reset the process through AppRun
 * and open the intent. await then runs the main looper, opens the activities the app starts inside
 * its own package and collects all others in outside, until a condition holds. The current field
 * holds the controller of the activity in front. settle waits for the screen to stop changing, so
 * one run's loads end before the next start or test.
 */
package nl.bririlio.fashionchick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.krux.androidsdk.aggregator.KruxEventAggregator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import fi.fenravo.kit.sanomakit_base.receiver.NetworkConnectionChangeReceiver;
import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.dialog.AppUpdateDialog;
import nl.bririlio.fashionchick.firebase.FcMessagingService;
import nl.bririlio.fashionchick.fragment.BrandCategoryListFragment;
import nl.bririlio.fashionchick.fragment.FavouriteFragment;
import nl.bririlio.fashionchick.fragment.MainFragment;
import nl.bririlio.fashionchick.fragment.NewsDetailFragment;
import nl.bririlio.fashionchick.fragment.NewsFragment;
import nl.bririlio.fashionchick.fragment.ProductControllerFragment;
import nl.bririlio.fashionchick.fragment.ProductListFragment;
import nl.bririlio.fashionchick.fragment.SettingsFragment;
import nl.bririlio.fashionchick.fragment.StartupFragment;
import nl.bririlio.fashionchick.fragment.StoreCategoryListFragment;
import nl.bririlio.fashionchick.model.MenuItem;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.operation.FeedManager;
import standin.AnalyticsRoutes;
import standin.AppServiceRoutes;
import standin.PushServiceRoutes;
import standin.StandInServer;

/** The app started as its host starts it: the launcher from the manifest, data from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The package the launch intent is looked up by; await uses it to tell the app's own
     * activities from outside ones, and it is also the id in the expected store link.
     */
    private static final String APP_ID = "nl.bririlio.fashionchick";
    private StandInServer server;
    private Application app;
    /**
     * Controller of the activity the app shows now; open replaces it for each intent handed on by
     * a test or by await, and it is null until the first launch.
     */
    private ActivityController<? extends Activity> current;
    /**
     * Intents the app started for other packages, such as the store; await appends them in order,
     * and JUnit's new instance per test makes the list start empty in each test.
     */
    private final List<Intent> outside = new ArrayList<>();

    @Before
    public void setUp() {
        // The server is forced online so each test begins with a reachable server.
        server = StandInServer.start();
        server.setOffline(false);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.setOffline(false);
        if (current != null) {
            settle(); // no load of this test ends in the next one
        }
        // Restores the default version values after the update tests raised them to 3.5.0.
        server.route(AppServiceRoutes.class).setVersions(APP_ID, "3.0.0", "3.2.0", "3.4.0");
    }

    // Splash, start-up data, then the start page on a logged-out first start and the main page on the next.
    @Test
    public void startReachesStartPageFirstThenMainPage() throws Exception {
        // First start without a link: the start page must show, the feed id must be nl, no update
        // dialog may be on top at the current versions, and a NetworkConnectionChangeReceiver must
        // be registered.
        MainDrawerActivity main = startToMain(null);
        assertTrue(await(() -> main.getCurrentFragment()) instanceof StartupFragment);
        assertEquals("nl", FeedManager.getInstance().getCurrentFeed().getId());
        assertFalse(topDialog() instanceof AppUpdateDialog);
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(receiver -> receiver.getBroadcastReceiver() instanceof NetworkConnectionChangeReceiver));

        // The view events are cleared before the second start, so the home view has to come from
        // that start and not from the first one.
        com.comscore.Analytics.viewEvents.clear();
        // startToMain resets the process again; the test expects this second start to skip the
        // start page and show MainFragment.
        MainDrawerActivity again = startToMain(null);
        assertTrue(await(() -> again.getCurrentFragment()) instanceof MainFragment);
        await(() -> com.comscore.Analytics.viewEvents.stream().anyMatch(view -> "home".equals(view.labels.get("nb_28"))));
    }

    // No server: the oops dialog; retry once the server answers reaches the main screen.
    @Test
    public void noServerShowsOopsAndRetryReachesMain() throws Exception {
        server.setOffline(true);
        launch(null);
        // The condition returns the dialog itself so the test can use it; a null result keeps
        // await waiting.
        Dialog oops = await(() -> topDialog() instanceof SplashOopsScreenDialog ? topDialog() : null);
        assertEquals(Dictionary.get("ERROR_BROKEN_CONNECTION"), ((TextView) oops.findViewById(R.id.oops_text)).getText().toString());

        server.setOffline(false);
        // The server is online again before the click, so the retried start can load; await then
        // follows the started intents until MainDrawerActivity is current.
        oops.findViewById(R.id.oops_btn_retry).performClick();
        await(() -> current.get() instanceof MainDrawerActivity);
        assertFalse(oops.isShowing());
    }

    // An outdated version asks for a mandatory update (no cancel); update opens the store link.
    @Test
    public void outdatedVersionAsksForMandatoryUpdateThatOpensStore() throws Exception {
        // All three version values are raised to 3.5.0; the test expects the update dialog to show
        // without a cancel button.
        server.route(AppServiceRoutes.class).setVersions(APP_ID, "3.5.0", "3.5.0", "3.5.0");
        launch(null);
        Dialog update = await(() -> topDialog() instanceof AppUpdateDialog ? topDialog() : null);
        assertEquals(View.GONE, update.findViewById(R.id.appupdate_cancel).getVisibility());

        update.findViewById(R.id.appupdate_update).performClick();
        // The store intent targets another package, so await puts it in outside instead of opening
        // it; the first entry is taken.
        Intent store = await(() -> outside.isEmpty() ? null : outside.get(0));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + APP_ID, store.getDataString());
        assertTrue(current.get().isFinishing());
    }

    // The update dialog's other ways: an optional update can be cancelled into the app; Back on a mandatory one closes the app.
    @Test
    public void optionalUpdateCancelsIntoTheAppAndBackOnMandatoryClosesIt() throws Exception {
        AppServiceRoutes service = server.route(AppServiceRoutes.class);
        // Here only the first value stays at 3.0.0, and the test expects an update dialog that can
        // be cancelled; raising it to 3.5.0 below makes the dialog mandatory.
        service.setVersions(APP_ID, "3.0.0", "3.5.0", "3.5.0");
        launch(null);
        Dialog optional = await(() -> topDialog() instanceof AppUpdateDialog ? topDialog() : null);
        assertEquals(View.VISIBLE, optional.findViewById(R.id.appupdate_cancel).getVisibility());
        optional.findViewById(R.id.appupdate_cancel).performClick();
        await(() -> current.get() instanceof MainDrawerActivity);

        service.setVersions(APP_ID, "3.5.0", "3.5.0", "3.5.0");
        launch(null);
        Dialog mandatory = await(() -> topDialog() instanceof AppUpdateDialog ? topDialog() : null);
        // Back on the mandatory dialog must finish the splash without starting anything, so
        // outside has to stay empty.
        mandatory.onBackPressed();
        assertTrue(current.get() instanceof SplashActivity && current.get().isFinishing());
        assertTrue(outside.isEmpty());
    }

    // Links by the app's scheme, web links and an invitation's deep link open their screens.
    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        // Each row holds a link, the fragment class it must show, and a text that the fragment's
        // arguments must contain once turned into a string; the empty text matches any arguments,
        // including null, which becomes the string "null".
        Object[][] links = {
                {"fasion://product/1001/jurk", ProductControllerFragment.class, "extra_product_category=deeplink"},
                {"fasion://category/101/Jurken", ProductListFragment.class, "{id=101, type=category}"},
                {"fasion://brand/12/Amber", ProductListFragment.class, "{id=12, type=brands}"},
                {"fasion://shop/5/Modehuis", ProductListFragment.class, "{id=5, type=shops}"},
                {"fasion://article/501", NewsDetailFragment.class, "article_id=501"},
                {"fasion://sale", ProductListFragment.class, "{id=0, type=sale}"},
                {"fasion://wishlist", FavouriteFragment.class, ""},
                {"http://www.storefront.example/merken/12/amber-lane", ProductListFragment.class, "{id=12, type=brands}"},
                {"http://www.storefront.example/fashionnews/trends/501.html", NewsDetailFragment.class, "article_id=501"}};
        for (Object[] link : links) {
            MainDrawerActivity main = startToMain(Uri.parse((String) link[0]));
            // The fragment is returned only once it has the expected class, so await waits past
            // any screen shown before it.
            Fragment shown = await(() -> ((Class<?>) link[1]).isInstance(main.getCurrentFragment()) ? main.getCurrentFragment() : null);
            assertTrue(link[0] + ": " + shown.getArguments(), String.valueOf(shown.getArguments()).contains((String) link[2]));
        }
        // back from the background, the link that opened the app is not opened again
        MainDrawerActivity linked = (MainDrawerActivity) current.get();
        // The back stack is counted before and after a background trip, which shows whether the
        // link's screen was pushed again.
        int pages = linked.getSupportFragmentManager().getBackStackEntryCount();
        // Takes the same activity through pause, stop, restart and resume, as on a return from the
        // background.
        current.pause().stop().restart().resume();
        settle();
        assertEquals(pages, linked.getSupportFragmentManager().getBackStackEntryCount());

        // an invitation opens the launcher with its deep link and invitation id
        launchWith(app.getPackageManager().getLaunchIntentForPackage(APP_ID)
                .putExtra("com.google.android.gms.appinvite.DEEP_LINK", Uri.parse("fasion://product/1002"))
                .putExtra("com.google.android.gms.appinvite.INVITATION_ID", "invite-1"));
        // The invitation extras ride on the launcher intent itself; the test expects the launcher
        // to reach product 1002 from them.
        MainDrawerActivity invited = awaitMain();
        Fragment product = await(() -> invited.getCurrentFragment() instanceof ProductControllerFragment ? invited.getCurrentFragment() : null);
        // The product list argument is read as a serializable list, and its first product must
        // have the id from the invitation's link.
        assertEquals("1002", ((List<Product>) product.getArguments().getSerializable(ProductControllerFragment.ARG_PRODUCT_LIST)).get(0).getId());
    }

    // Start registers for push with the feed's tag; a push shows a notification; tapping it opens the app.
    @Test
    public void pushRegistersWithFeedTagAndTappedNotificationOpensApp() throws Exception {
        startToMain(null);
        PushServiceRoutes push = server.route(PushServiceRoutes.class);
        String feed = FeedManager.getInstance().getCurrentFeed().getId();
        String token = FirebaseInstanceId.getInstance().getToken();
        // The device must be found by its token, be active and carry the current feed id as a tag;
        // each part is read again on every try, because registration may finish later.
        await(() -> push.deviceWithToken(token) != null && push.deviceWithToken(token).active && push.deviceWithToken(token).tags.contains(feed));

        Map<String, String> data = new HashMap<>();
        data.put("alert", "Sale");
        data.put("SPNS-Request-Id", "7");
        // Calls the messaging service directly with a message whose data carries the alert text,
        // as an arriving push would; the newest notification must show that text.
        Robolectric.buildService(FcMessagingService.class).create().get().onMessageReceived(new RemoteMessage("731958204617", data, null));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals("Sale", shown.get(shown.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Activity before = current.get();
        // Opens the saved intent of the notification's content intent, as a tap would, and a new
        // MainDrawerActivity, different from before, must come up.
        open(shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent());
        await(() -> current.get() instanceof MainDrawerActivity && current.get() != before);
    }

    // Each drawer item opens its screen; login turns the last item into logout.
    @Test
    public void drawerItemsOpenTheirScreensAndLoginTogglesToLogout() throws Exception {
        MainDrawerActivity main = startToMain(null);
        ListView drawer = main.findViewById(R.id.left_drawer);
        // More than one item means the drawer has filled in after loading.
        await(() -> drawer.getAdapter().getCount() > 1);
        // Expected screen for each menu item id; id 1000 is the login item and is left out, so the
        // drawer count must be one more than the map.
        Map<String, Class<? extends Fragment>> screens = new HashMap<>();
        screens.put("1", MainFragment.class);
        screens.put("2", FavouriteFragment.class);
        screens.put("3", NewsFragment.class);
        screens.put("4", ProductListFragment.class);
        screens.put("5", BrandCategoryListFragment.class);
        screens.put("6", StoreCategoryListFragment.class);
        screens.put("7", SettingsFragment.class);
        screens.put("9", ProductListFragment.class);
        assertEquals(screens.size() + 1, drawer.getAdapter().getCount());
        int login = -1;
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            String id = ((MenuItem) drawer.getAdapter().getItem(i)).getId();
            if (id.equals("1000")) {
                login = i;
                continue;
            }
            // settle after each click lets the screen finish loading before the next item is
            // clicked.
            click(drawer, i);
            await(() -> screens.get(id).isInstance(main.getCurrentFragment()));
            settle();
        }
        assertEquals(Dictionary.get("LOGIN"), ((MenuItem) drawer.getAdapter().getItem(login)).getName());

        click(drawer, login);
        // The login form is the topmost showing AlertDialog; its view holds two edit texts, filled
        // with the e-mail first and the password second.
        AlertDialog form = await(() -> topDialog() instanceof AlertDialog ? (AlertDialog) topDialog() : null);
        ViewGroup fields = (ViewGroup) shadowOf(form).getView();
        ((EditText) fields.getChildAt(0)).setText("anna@example.com");
        ((EditText) fields.getChildAt(1)).setText("geheim1");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An effectively final copy, because login is reassigned in the loop and the lambdas
        // cannot use it.
        int item = login;
        await(() -> Dictionary.get("LOGOUT").equals(((MenuItem) drawer.getAdapter().getItem(item)).getName()));
        // Clicking the same item again logs out, and its name must return to the login text.
        click(drawer, login);
        await(() -> Dictionary.get("LOGIN").equals(((MenuItem) drawer.getAdapter().getItem(item)).getName()));
    }

    // Screen views and events reach the analytics backends.
    @Test
    public void screenViewsAndEventsReachTheAnalyticsBackends() throws Exception {
        AnalyticsRoutes sac = server.route(AnalyticsRoutes.class);
        // Every recorder is cleared before the start, so each expected entry must come from this
        // run.
        sac.messages.clear();
        List<Map<String, String>> ga = GoogleAnalytics.getInstance(app).hits;
        ga.clear();
        KruxEventAggregator.pageViews.clear();
        com.comscore.Analytics.viewEvents.clear();
        List<?> firebase = FirebaseAnalytics.getInstance(app).events;
        firebase.clear();

        MainDrawerActivity main = startToMain(null);
        // Skipping the start page leads to MainFragment and records the skip event.
        await(() -> main.getCurrentFragment() instanceof StartupFragment ? main.getCurrentFragment() : null)
                .getView().findViewById(R.id.startup_button_skip).performClick();
        await(() -> main.getCurrentFragment() instanceof MainFragment);
        ListView drawer = main.findViewById(R.id.left_drawer);
        await(() -> drawer.getAdapter().getCount() > 1);
        // Clicks the item with id 9, which the drawer test maps to a product list; the last check
        // expects it to log the sale category.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((MenuItem) drawer.getAdapter().getItem(i)).getId().equals("9")) {
                click(drawer, i);
            }
        }
        // One condition over all backends is checked again on every await turn, so the entries may
        // arrive in any order; dimension1 must carry 3.4.0.
        await(() -> sac.events().toString().contains("section//homepage") && sac.events().toString().contains("\"skip\"")
                && ga.toString().contains("screenName=/homepage") && ga.toString().contains("label=skip")
                && ga.toString().contains("dimension1=3.4.0")
                && KruxEventAggregator.pageViews.toString().contains("pageName=/homepage")
                && com.comscore.Analytics.viewEvents.stream().anyMatch(view -> "home".equals(view.labels.get("nb_28")))
                && firebase.toString().contains("view_item_list Bundle[{item_category=/sale}]"));
    }

    // ---- the host

    /** Starts the launcher (or the activity the link resolves to), as the host does, and runs it to MainDrawerActivity. */
    private MainDrawerActivity startToMain(Uri link) throws Exception {
        launch(link);
        return awaitMain();
    }

    private MainDrawerActivity awaitMain() throws Exception {
        // The activity is cast and returned once it is a MainDrawerActivity; otherwise await fails
        // the test after 30 seconds.
        return (MainDrawerActivity) await(() -> current.get() instanceof MainDrawerActivity ? current.get() : null);
    }

    /** A start of the app in a new process: none of the app's singletons from an earlier start. */
    private void launch(Uri link) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(APP_ID);
        // A link is resolved the way a browser click would be: VIEW with the browsable category,
        // then pinned to the activity the package manager picks. A link that no activity takes
        // gives a null target and a NullPointerException.
        if (link != null) {
            intent = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
            ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        }
        launchWith(intent);
    }

    private void launchWith(Intent intent) throws Exception {
        if (current != null) {
            settle(); // the earlier start's loads end before its process does
        }
        AppRun.freshProcess();
        open(intent);
    }

    private void open(Intent intent) throws Exception {
        // openNext receives the previous controller along with the intent and returns the
        // controller to track from now on.
        current = AppRun.openNext(current, intent);
    }

    /** Runs the main looper and waits for background work, opening what the app starts, until the condition gives a value. */
    private <T> T await(Callable<T> condition) throws Exception {
        // Polls for up to 30 seconds of wall time. Each turn advances the main looper by 100 ms,
        // drains every started intent, checks the condition, then sleeps 20 ms so background
        // threads can run.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // Intents without an explicit component, or for another package, count as leaving
                // the app and are kept in outside rather than opened.
                if (next.getComponent() != null && APP_ID.equals(next.getComponent().getPackageName())) {
                    open(next);
                } else {
                    outside.add(next);
                }
            }
            T value = condition.call();
            // A result counts only if it is neither null nor Boolean false, so yes/no conditions
            // and conditions that return a value share this loop.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        // fail throws an AssertionError, so the null return is never reached.
        fail("timed out");
        return null;
    }

    /** Runs the app until what the screen shows stays the same a while (its loads have ended). */
    private void settle() throws Exception {
        // One-element arrays let the lambda keep the last snapshot and the time it last changed.
        String[] last = {""};
        long[] since = {0};
        await(() -> {
            StringBuilder now = new StringBuilder();
            describe(current.get().getWindow().getDecorView(), now);
            // The description always holds at least the decor view's class name, so the first
            // check never equals the empty start and the clock begins at the first snapshot; the
            // condition holds once one description has lasted more than 800 ms.
            if (!now.toString().equals(last[0])) {
                last[0] = now.toString();
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 800;
        });
    }

    private static void describe(View view, StringBuilder out) {
        // Visibility and text are part of the description, so a view that appears, hides or
        // changes its text counts as a change.
        out.append(view.getClass().getSimpleName()).append(view.getVisibility());
        if (view instanceof TextView) {
            out.append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the last shown dialog backwards and returns the newest one still showing, or
        // null when none is.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static void click(ListView list, int position) {
        // Builds the row view from the adapter and performs the item click with its position and
        // id, as a tap would, without the list having to lay out its rows.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }
}
