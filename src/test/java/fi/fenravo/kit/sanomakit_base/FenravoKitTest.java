/*
 * Tests FenravoKit start-up and how the kit passes connectivity changes to listeners. Before each
 * test, two static fields of FenravoKit are cleared by reflection and the kit is started, waiting
 * for its onInitialized callback. The first test starts the kit again and checks that the init
 * items ran, that the advertising id and context are available, and that an activity's creation
 * leads to a registered NetworkConnectionChangeReceiver. The second sends connectivity broadcasts
 * and checks that listeners hear false then true, and that destroying the activity removes the
 * receiver. Later broadcasts then reach nobody.
 */
package fi.fenravo.kit.sanomakit_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import fi.fenravo.kit.sanomakit_appreviewflow.AppReviewFlowHelper;
import fi.fenravo.kit.sanomakit_base.receiver.NetworkConnectionChangeReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FenravoKitTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls the condition for up to 20 seconds, idling the main looper every 20 ms so posted
     * callbacks can make it true, and fails the test on timeout.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the kit and waits for onInitialized: every earlier kit start has finished too. */
    static void startKit(Application app) throws InterruptedException {
        AtomicBoolean initialized = new AtomicBoolean();
        FenravoKit.init(app, () -> initialized.set(true));
        await(initialized::get);
    }

    /**
     * The kit's task-root tracking is process-wide; an activity another test left open would make
     * this test's task root look like a re-parenting. Start it fresh, as in a new process.
     */
    @Before
    public void freshTaskRootTracking() throws Exception {
        // The names must match FenravoKit's static fields exactly; if one is renamed,
        // getDeclaredField throws and every test fails in setup.
        for (String name : new String[]{"activityLifecycleCallbacks", "networkConnectionChangeReceiver"}) {
            Field field = FenravoKit.class.getDeclaredField(name);
            field.setAccessible(true);
            // The field is static, so no instance is passed.
            field.set(null, null);
        }
        startKit(app);
    }

    /**
     * True if any receiver registered on the application shadow is a
     * NetworkConnectionChangeReceiver.
     */
    private boolean networkReceiverRegistered() {
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof NetworkConnectionChangeReceiver) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void kitStartRunsInitItemsRegistersCallbacksAndReportsInitialized() throws Exception {
        // The application started the kit with the app review helper as an init item.
        AppReviewFlowHelper helper = AppReviewFlowHelper.getInstance(app);
        // Start count before the second start in this test, so the later check needs only an
        // increase, whatever earlier tests did.
        int sessions = helper.getAppStartCount();

        // Second start, after the one in setup; the init items run again.
        startKit(app);

        assertTrue(helper.getAppStartCount() > sessions);
        assertNotNull(FenravoKit.getInstance().getAdvertisingId());
        assertEquals(app, FenravoKit.getInstance().getContext());
        // The receiver is looked for only once an activity exists; the second test shows that it
        // goes away when that activity is destroyed.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create();
        assertTrue(networkReceiverRegistered());
        activity.destroy();
    }

    @Test
    public void connectivityChangeReachesListenersUntilTheTaskRootIsDestroyed() throws Exception {
        List<Boolean> changes = new ArrayList<>();
        FenravoKit.getInstance().registerNetworkChangeListener(changes::add);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Arguments are detailed state, network type, subtype, availability and state; only the
        // state differs between the two broadcasts.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The receiver reads the active network set just above, so this broadcast reports
        // disconnected as false.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one value per broadcast, in order.
        assertEquals(List.of(false, true), changes);

        activity.destroy();
        // Destroying the only activity, the task root, unregisters the receiver.
        assertTrue(!networkReceiverRegistered());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The third broadcast adds nothing: with the receiver gone no listener hears it.
        assertEquals(2, changes.size());
    }
}
