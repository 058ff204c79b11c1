/*
 * Checks which update dialog CheckForAppUpdateTask shows for the three version strings that
 * AppServiceRoutes serves for an app id. Each check resets the dialog shadow, runs the task with
 * an AppUpdateConfig that points at that app's update.properties, and drives the main looper until
 * a dialog appears or the task's completion callback raises checksDone. With the versions ending
 * in the app's own 3.4.0 no dialog shows. A raised third version gives a notice, a raised second
 * gives a recommendation, and a raised first forces the update. After each test the served
 * versions go back to that baseline and the activity is destroyed.
 */
package fi.fenravo.kit.sanomakit_appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AppServiceRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CheckForAppUpdateTaskTest {

    private static final String APP_ID = "nl.bririlio.fashionchick";

    /**
     * Each test instance starts the StandInServer and gets its app service routes; setVersions
     * changes what the properties file serves from then on.
     */
    private final AppServiceRoutes appService = StandInServer.start().route(AppServiceRoutes.class);
    /**
     * The activity is taken through its start-up lifecycle, so the task can show dialogs on it and
     * the store test can check that it is finishing.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();
    /**
     * Raised by the task's completion callback; check compares it with its value before the run to
     * tell that a run ended without a dialog.
     */
    private final AtomicInteger checksDone = new AtomicInteger();

    @After
    public void restore() {
        // Puts the baseline versions back so versions a test set don't carry into the next test.
        appService.setVersions(APP_ID, "3.0.0", "3.2.0", "3.4.0");
        controller.destroy();
    }

    /** Runs the task against the stand-in's properties file; the dialog it shows, or null when it is done without one. */
    private AlertDialog check(String appId) throws InterruptedException {
        // Clears the latest-dialog record, so a dialog from an earlier check is never returned for
        // this run.
        ShadowAlertDialog.reset();
        int done = checksDone.get();
        new CheckForAppUpdateTask(activity, checksDone::incrementAndGet).execute(new AppUpdateConfig(
                "https://appservice.example/appupdate/" + appId + "/update.properties",
                "Update", "Get the new version", "Update now", "Later"));
        // Polls for up to 20 seconds in 20 ms steps. The loop ends, returning null, once
        // checksDone moves, which means the run finished without showing a dialog.
        for (long end = System.currentTimeMillis() + 20000; checksDone.get() == done; Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("no update dialog and no check done");
            }
            // Runs the work the task posted to the main thread, including showing its dialog.
            shadowOf(Looper.getMainLooper()).idle();
            // A dialog is returned before any callback; whether the callback runs afterwards
            // depends on the button pressed.
            if (ShadowAlertDialog.getLatestAlertDialog() != null) {
                return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            }
        }
        return null;
    }

    @Test
    public void updateDialogFollowsTheServedVersions() throws Exception {
        // The app is 3.4.0, the latest version served.
        assertNull(check(APP_ID));
        // A version of fewer parts is older than 3.4.0.
        appService.setVersions(APP_ID, "3", "3", "3");
        // A one-part "3" counts as older than 3.4.0, so the app is still current and no dialog
        // shows.
        assertNull(check(APP_ID));

        appService.setVersions(APP_ID, "3.0.0", "3.2.0", "3.5.0");
        AlertDialog notify = check(APP_ID);
        assertEquals("A new version is out.", shadowOf(notify).getMessage());

        appService.setVersions(APP_ID, "3.0.0", "3.5.0", "3.5.0");
        assertEquals("A better version is available.", shadowOf(check(APP_ID)).getMessage());

        appService.setVersions(APP_ID, "3.5.0", "3.5.0", "3.5.0");
        AlertDialog force = check(APP_ID);
        assertEquals("This version is no longer supported. Please update.", shadowOf(force).getMessage());
        // The forced update hides the negative button, so that dialog cannot be dismissed with
        // "Later".
        assertEquals(View.GONE, force.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void notifyShowsOncePerLatestVersionAndButtonsLeadOnOrToTheStore() throws Exception {
        appService.setVersions(APP_ID, "3.0.0", "3.2.0", "3.4.10");
        AlertDialog notify = check(APP_ID);
        // Pressing "Later" on the notice ends the check, which is why checksDone is 1 right after.
        notify.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, checksDone.get());
        // The same latest version checked again shows nothing but still completes, raising the
        // count to 2: the notice appears once per latest version.
        assertNull(check(APP_ID));
        assertEquals(2, checksDone.get());

        appService.setVersions(APP_ID, "3.0.0", "3.5.0", "3.5.0");
        // The positive button opens a view intent for the app's store details page and finishes
        // the activity. The count stays at 2, so this path does not call the completion callback.
        check(APP_ID).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + APP_ID));
        assertTrue(activity.isFinishing());
        assertEquals(2, checksDone.get());
    }

    @Test
    public void missingPropertiesFileEndsTheCheckWithoutDialog() throws Exception {
        // No properties file is served for this id, so the check ends through the callback, shows
        // no dialog and leaves the activity running.
        assertNull(check("com.example.unknown"));
        assertEquals(1, checksDone.get());
        assertFalse(activity.isFinishing());
    }
}
