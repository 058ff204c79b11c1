/*
 * Drives the app inside Robolectric the way a user starts it, beginning from a clean slate.
 * freshProcess clears the app's static singletons and re-registers the kit's callbacks. launch
 * then builds SplashActivity and pumps the main looper until the splash starts the next activity,
 * and builds MainDrawerActivity from that intent. idle and waitFor are the shared way tests move
 * the main looper forward, polling a condition against a 20-second wall-clock limit. The instance
 * helpers read the drawer activity's current fragment and its views, so they need launch to have
 * set activity first.
 */
package nl.bririlio.fashionchick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import fi.fenravo.kit.sanomakit_appreviewflow.AppReviewFlowHelper;
import fi.fenravo.kit.sanomakit_base.FenravoKit;
import nl.bririlio.fashionchick.FashionChickApplication;
import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.api.retrofit.ApiManager;
import nl.bririlio.fashionchick.favorites.FavoriteManager;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.json.JSONProcessor;
import nl.bririlio.fashionchick.operation.AccountManager;
import nl.bririlio.fashionchick.operation.AppConf;
import nl.bririlio.fashionchick.operation.AppStartService;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.operation.FeedManager;
import nl.bririlio.fashionchick.storage.UserDefaults;
import nl.bririlio.fashionchick.fragment.BaseFragment;
import nl.bririlio.fashionchick.model.MenuItem;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import standin.StandInServer;

/** Starts the app as a user does (splash, then the drawer activity) against the stand-in server. */
public final class AppRun {

    /**
     * Holds whatever StandInServer.start() returns; tests use it to read routes or change the
     * server's behaviour. It is set as soon as an AppRun is constructed, which in launch happens
     * before freshProcess runs.
     */
    public final StandInServer server = StandInServer.start();
    /**
     * Set only by launch; top, view and openDrawerItem throw NullPointerException on an AppRun
     * that was never launched.
     */
    public MainDrawerActivity activity;

    /** Launches SplashActivity with the intent and follows it into MainDrawerActivity. */
    public static AppRun launch(Intent launchIntent) {
        AppRun run = new AppRun();
        // Singletons are cleared before the splash is built, so the splash and everything it
        // starts make new ones bound to the current application.
        freshProcess();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launchIntent).setup();
        Intent next = null;
        // Each pass drains the due tasks, advances the virtual clock by one second so delayed
        // posts can fire, then asks whether the splash started an activity. A splash that waits N
        // seconds therefore needs about N passes. The 20 000 ms limit is real time, not virtual
        // time.
        for (long end = System.currentTimeMillis() + 20000; next == null; ) {
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(splash.get()).getNextStartedActivity();
            // The deadline is checked after the poll, so the last pass still gets its chance; fail
            // throws and so ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("the splash screen did not open the app");
            }
        }
        // The splash must hand over to the drawer activity and not to some other screen.
        assertEquals(MainDrawerActivity.class.getName(), next.getComponent().getClassName());
        // Built from the splash's own intent, so whatever the splash put into that intent reaches
        // the drawer activity.
        run.activity = Robolectric.buildActivity(MainDrawerActivity.class, next).setup().get();
        // Runs the work that setup posted, so the first fragment transaction has happened before
        // launch returns.
        idle();
        return run;
    }

    /**
     * Opens the next activity in Android's order: the current one (if any) pauses, the next is
     * created and resumed, then the one before stops and, if finishing, is destroyed.
     */
    public static ActivityController<? extends Activity> openNext(ActivityController<? extends Activity> before, Intent intent)
            throws ClassNotFoundException {
        // The lifecycle steps of the previous activity are interleaved with setup of the next,
        // matching the order the comment above describes.
        if (before != null) {
            before.pause();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        if (before != null) {
            before.stop();
            // Only a finishing activity is destroyed; any other stays stopped, as it would on a
            // back stack.
            if (before.get().isFinishing()) {
                before.destroy();
            }
        }
        return next;
    }

    /** The app's singletons outlive a test in this JVM; a new start of the app begins without them. */
    public static void freshProcess() {
        // Loads an earlier test started may still end now; their callbacks belong to that test's screens.
        for (int i = 0; i < 30; i++) {
            // Thirty rounds of draining plus a 10 ms sleep give earlier background loads about 300
            // ms to post their results. Exceptions their callbacks throw are swallowed here, so
            // they cannot fail the test that is just starting.
            try {
                idle();
                Thread.sleep(10);
            } catch (RuntimeException | InterruptedException leftover) {
                // not this test's
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // The context is set before any singleton is cleared, so the ones created afterwards see
        // this test's application.
        FashionChickApplication.setContext(app);
        for (Class<?> type : new Class<?>[] {UserDefaults.class, AccountManager.class, ObjectManager.class, JSONProcessor.class,
                FeedManager.class, Dictionary.class, AppConf.class, AppStartService.class, ApiManager.class, FavoriteManager.class,
                AppReviewFlowHelper.class}) {
            // Each listed class must declare a static field named instance. A missing field
            // surfaces as an AssertionError rather than being skipped. Nulling the field drops the
            // object that outlived the previous test.
            try {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // The kit's task-root tracking too: a new process registers its lifecycle callbacks afresh.
        try {
            Field callbacks = FenravoKit.class.getDeclaredField("activityLifecycleCallbacks");
            Field receiver = FenravoKit.class.getDeclaredField("networkConnectionChangeReceiver");
            callbacks.setAccessible(true);
            receiver.setAccessible(true);
            // The old callbacks are unregistered before the field is nulled; otherwise the
            // application would keep calling an object the kit no longer references.
            app.unregisterActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) callbacks.get(null));
            // The receiver may be null if the kit never registered one.
            if (receiver.get(null) != null) {
                try {
                    app.unregisterReceiver((BroadcastReceiver) receiver.get(null));
                } catch (IllegalArgumentException earlierApplication) {
                    // registered with an earlier test's application
                }
            }
            // Both fields are cleared and then registerReceivers is invoked with the current
            // application, so the kit listens on this test's application and not on a stale one.
            callbacks.set(null, null);
            receiver.set(null, null);
            Method register = FenravoKit.class.getDeclaredMethod("registerReceivers", Context.class);
            register.setAccessible(true);
            register.invoke(null, app);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The API client is made afresh, so its kept-alive connections to the server go too. */
    public static void dropConnections() {
        try {
            // Only ApiManager's instance is cleared; the other singletons and all stored state
            // remain.
            Field instance = ApiManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static AppRun launch() {
        // A plain ACTION_MAIN intent without a component; buildActivity supplies the
        // SplashActivity class itself.
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    public static void idle() {
        // Runs only tasks that are already due; delayed posts wait until the clock advances, for
        // example through idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background loads end on it). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The condition is checked after each drain, and a 10 ms sleep gives background threads
        // time to post their results. An exception thrown by the condition propagates immediately,
        // without retrying. The limit is 20 s of real time.
        for (long end = System.currentTimeMillis() + 20000; ; ) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public BaseFragment top() {
        return activity.getCurrentFragment();
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseFragment> T waitForTop(Class<T> type) {
        try {
            // Both checks are needed because view() calls getView() on the top fragment, which is
            // null until the fragment's view exists.
            waitFor(type.getSimpleName(), () -> type.isInstance(top()) && top().getView() != null);
        } catch (AssertionError e) {
            // The failure message gains the fragment manager's list, to show what was on screen
            // instead.
            throw new AssertionError(e.getMessage() + "; fragments: " + activity.getSupportFragmentManager().getFragments());
        }
        // The cast relies on the type check that waitFor has just passed.
        return (T) top();
    }

    /** Taps the drawer entry with this menu id. */
    public void openDrawerItem(String menuId) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // The menu comes from the server, so the adapter can be empty just after launch.
        waitFor("the drawer menu", () -> drawer.getAdapter().getCount() > 0);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (menuId.equals(((MenuItem) drawer.getAdapter().getItem(i)).getId())) {
                // Clicking with a null view runs the ListView's item-click listener for position
                // i. A single idle lets the resulting fragment transaction commit.
                drawer.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reached only when no loaded entry has this id.
        fail("no drawer entry " + menuId);
    }

    public <T extends View> T view(int id) {
        // Throws NullPointerException if the top fragment has no view yet; assertNotNull fails
        // when the id is not inside that fragment's view.
        T view = top().getView().findViewById(id);
        assertNotNull(view);
        return view;
    }
}
