/*
 * Runs AppVersionCheck against versions set on the server's AppServiceRoutes and checks each
 * result's reason, parameters and message. check() waits for the callback by idling the main
 * looper every 20 ms for up to 20 seconds. restore() resets the versions and the online state
 * after each test because the server outlives the test.
 */
package fi.fenravo.kit.sanomakit_appconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppServiceRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppVersionCheckTest {

    private static final String APP_ID = "nl.bririlio.fashionchick";

    private final StandInServer server = StandInServer.start();
    private final AppServiceRoutes appService = server.route(AppServiceRoutes.class);
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        // Restores the default versions, under which the 3.4.0 app needs no update.
        appService.setVersions(APP_ID, "3.0.0", "3.2.0", "3.4.0");
        server.setOffline(false);
    }

    private AppVersionCheckResult check(String appId) throws InterruptedException {
        AtomicReference<AppVersionCheckResult> result = new AtomicReference<>();
        // The callback only stores the result; the loop below idles the main looper until the
        // result is set or the time runs out.
        AppVersionCheck.getInstance().check(appId, "EN", context, result::set);
        for (long end = System.currentTimeMillis() + 20000; result.get() == null; Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("no version check result");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void versionCheckTellsFineRecommendedOrMandatory() throws Exception {
        // The app is 3.4.0.
        assertEquals(Reason.NO_CONTENT, check(APP_ID).getReason());

        // Raising the second and third versions above 3.4.0 gives a recommended update: reason
        // UPDATE with mandatory false.
        appService.setVersions(APP_ID, "3.0.0", "3.5.0", "3.5.0");
        AppVersionCheckResult recommended = check(APP_ID);
        assertEquals(Reason.UPDATE, recommended.getReason());
        assertEquals(false, recommended.getParams().get("mandatory"));
        assertEquals("https://play.google.com/store/apps/details?id=nl.bririlio.fashionchick", recommended.getParams().get("url"));

        // Raising the first version as well, to 3.4.1, which is above the app's 3.4.0, makes the
        // update mandatory.
        appService.setVersions(APP_ID, "3.4.1", "3.5.0", "3.5.0");
        AppVersionCheckResult mandatory = check(APP_ID);
        assertEquals(true, mandatory.getParams().get("mandatory"));
        assertEquals("Update required", mandatory.getMessage());
    }

    @Test
    public void failuresGiveErrorResults() throws Exception {
        AppVersionCheckResult unknown = check("com.example.unknown");
        assertEquals(Reason.ERROR, unknown.getReason());
        assertEquals("Unknown application", unknown.getMessage());
        // An unknown application yields ERROR with null parameters, not an empty map.
        assertNull(unknown.getParams());

        server.setOffline(true);
        assertEquals(Reason.ERROR, check(APP_ID).getReason());
    }
}
