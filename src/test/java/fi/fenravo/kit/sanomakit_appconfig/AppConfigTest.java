/*
 * Tests AppConfig against the shared local server: one fetch through the callback form of check,
 * then synchronous checks that return their result directly. On failure those checks fall back to
 * the parameters stored on the device. online() puts the server back online after every test,
 * since the server outlives each test. The callback form is awaited by idling the main looper
 * until a result arrives or 20 seconds pass.
 */
package fi.fenravo.kit.sanomakit_appconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    private static final String APP_ID = "nl.bririlio.fashionchick";

    private final StandInServer server = StandInServer.start();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void online() {
        server.setOffline(false);
    }

    @Test
    public void remoteConfigurationIsFetchedAndCachedParametersReadBack() throws Exception {
        AtomicReference<AppConfigResult> result = new AtomicReference<>();
        AppConfig.getInstance().check(context, APP_ID, "prod", result::set);
        // Polls every 20 ms and idles the main looper on each pass, so that work posted to it,
        // such as the callback, gets to run.
        for (long end = System.currentTimeMillis() + 20000; result.get() == null; Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("no app config result");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Reason.UPDATE, result.get().getReason());
        Map<String, Object> app = result.get().getParams().get("app");
        // Numbers come back as Integer and arrays as List, so they compare equal to 40 and to
        // List.of(...).
        assertEquals(40, app.get("productPageSize"));
        assertEquals(List.of("zalando", "wehkamp"), app.get("shopsOrder"));
        assertEquals(7463, ((Map<?, ?>) app.get("banner")).get("memberId"));
        assertEquals(false, result.get().getParams().get("system").get("maintenance"));

        // Unchanged since the last download: the stand-in answers 304 and the cached values come back.
        AppConfigResult again = AppConfig.getInstance().check(APP_ID, "prod", context);
        assertEquals(Reason.NO_UPDATE, again.getReason());
        assertEquals(result.get().getParams(), again.getParams());
        assertEquals(result.get().getParams(), AppConfig.getInstance().loadParameters(context));
    }

    @Test
    public void errorsKeepTheStoredParameters() {
        // The store starts empty because each test runs with a fresh application.
        assertEquals(0, AppConfig.getInstance().loadParameters(context).size());
        // The beta check stores parameters that the failing checks below must hand back unchanged.
        Map<String, Map<String, Object>> stored = AppConfig.getInstance().check(APP_ID, "beta", context).getParams();

        AppConfigResult badType = AppConfig.getInstance().check(APP_ID, "nightly", context);
        assertEquals(Reason.ERROR, badType.getReason());
        assertEquals("Unknown release type nightly", badType.getMessage());
        assertEquals(stored, badType.getParams());

        // Going offline also gives ERROR, still carrying the stored beta parameters.
        server.setOffline(true);
        AppConfigResult offline = AppConfig.getInstance().check(APP_ID, "beta", context);
        assertEquals(Reason.ERROR, offline.getReason());
        assertEquals(stored, offline.getParams());
    }
}
