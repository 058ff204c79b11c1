/*
 * Tests of the view that SKAdProviderAppNexus builds and how it follows later engine changes. Each
 * test restarts the engine with a chosen Android ID: DEVICE yields the Ratas key-values, while
 * "unknown-device" starts with none. Keywords are read from the returned AdView through has.
 * tearDown destroys the activity and clears the static Glimr tag map, because one test fills that
 * map and it would otherwise carry into later tests.
 */
package fi.fenravo.kit.sanomakit_advertisement.providers;

import static fi.fenravo.kit.sanomakit_analytics_base.AnalyticsRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;

import com.appnexus.opensdk.AdView;

import fi.fenravo.kit.sanomakit_advertisement.SKAdException;
import fi.fenravo.kit.sanomakit_advertisement.SKAdView;
import fi.fenravo.kit.sanomakit_analytics_base.AnalyticsRun;
import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_glimr.GlimrManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SKAdProviderAppNexusTest {

    /**
     * The Android ID the tests rely on to get Ratas key-values.
     */
    private static final String DEVICE = "9774d56d682e549c";

    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        // The map is static and outlives the test, so its tags would leak into the next one.
        GlimrManager.getMapOfTags().clear();
    }

    /** A fresh engine; with the known device id Ratas answers its key-values. */
    private static void startEngine(String androidId) throws Exception {
        // Written before the restart so the fresh engine reads this id.
        Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
        AnalyticsRun.restartEngine();
    }

    private static boolean has(AdView adView, String key, String value) {
        return adView.getCustomKeywords().contains(new Pair<>(key, value));
    }

    @Test
    public void withoutSlotTheViewStaysEmptyAndBothTargetingModesAndGlimrTagsShapeTheKeywords() throws Exception {
        startEngine(DEVICE);
        await(() -> Engine.getAdKV() != null);
        SKAdView skAdView = new SKAdView(activity);
        try {
            // With member id -1 the test expects SKAdException and no child added to the view.
            skAdView.loadAdWithAdProvider(new SKAdProviderAppNexus(-1, "fashionchick-nl_asc_homepage_r1"));
            fail();
        } catch (SKAdException expected) {
            assertEquals(0, skAdView.getChildCount());
        }

        // Tag key kvg201 with list [x, y] is expected as g201 and kw_g201 with value "x,y": the kv
        // prefix is dropped and the list is comma-joined.
        GlimrManager.getMapOfTags().put("kvg201", new ArrayList<>(Arrays.asList("x", "y")));
        AdView adView = (AdView) new SKAdProviderAppNexus("placement-1").setUseGlimr(true).getView(activity);

        assertEquals("placement-1", adView.getPlacementID());
        // a001 appears both bare and with the kw_ prefix, one per targeting mode.
        assertTrue(has(adView, "a001", "3") && has(adView, "kw_a001", "3"));
        assertTrue(has(adView, "g201", "x,y") && has(adView, "kw_g201", "x,y"));
        // with Glimr in use, Ratas a101 is not copied to g101
        assertFalse(has(adView, "g101", "fashion"));
    }

    @Test
    public void macroPutsRatasKeysInTheirOrderAndTheClientsOwnKeysLast() throws Exception {
        startEngine(DEVICE);
        await(() -> Engine.getAdKV() != null);
        // Trace: the Ratas keys give a001:3;a002:2;info:returning. The client's a002:9 follows the
        // Ratas a002, zz:1 goes last, and a010 with an empty value is left out.
        AdView adView = (AdView) new SKAdProviderAppNexus("placement-1")
                .setEnableCustomMacro(true)
                .setCustomMacroKeyValues(Arrays.asList(new Pair<>("zz", "1"), new Pair<>("a002", "9"), new Pair<>("a010", "")))
                .getView(activity);

        assertTrue(has(adView, "pt1", "a001:3;a002:2;a002:9;info:returning;zz:1"));
    }

    @Test
    public void laterRatasValuesReachTheViewUntilTheProviderIsDestroyed() throws Exception {
        // This id gets no Ratas values, so the view starts without a001.
        startEngine("unknown-device");
        SKAdProviderAppNexus provider = new SKAdProviderAppNexus("placement-1");
        AdView adView = (AdView) provider.getView(activity);
        assertFalse(has(adView, "a001", "3"));

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // After the stored id is switched, opting in again is what the test uses to make the
        // engine fetch key-values; await polls the live view until they appear.
        Engine.optIn(Engine.OptOption.OPT_DEVICE_ID);
        await(() -> has(adView, "a001", "3"));
        assertEquals("25-34", adView.getAge());
        assertEquals(AdView.GENDER.FEMALE, adView.getGender());

        // After destroy, the view must keep the keyword count it had. The test's own listener
        // signals that the next change has been delivered, so the count is compared only after
        // that change.
        provider.destroy();
        int keywords = adView.getCustomKeywords().size();
        List<String> changes = new CopyOnWriteArrayList<>();
        Engine.addListener(changes::add);
        Engine.optIn(Engine.OptOption.OPT_DEVICE_ID);
        await(() -> !changes.isEmpty());
        assertEquals(keywords, adView.getCustomKeywords().size());
    }

    @Test
    public void ratasLocationGoesToTheSdkOnceLocationIsOptedIn() throws Exception {
        // Permission is granted before the engine starts.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        startEngine(DEVICE);
        com.appnexus.opensdk.utils.Settings sdk = com.appnexus.opensdk.utils.Settings.getSettings();
        // Cleared so the await below can only be satisfied by a location set after this point.
        sdk.location = null;
        new SKAdProviderAppNexus("placement-1").getView(activity);
        assertFalse(sdk.locationEnabled);

        Engine.optIn(Engine.OptOption.OPT_LOCATION);
        shadowOf(Looper.getMainLooper()).idle();
        Location device = new Location(LocationManager.NETWORK_PROVIDER);
        device.setLatitude(52.37);
        device.setLongitude(4.89);
        device.setTime(System.currentTimeMillis());
        // The simulated fix has the network provider; the await waits for one whose provider is
        // "RATAS-Location" with the same coordinates, compared within 1e-9.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(device);
        await(() -> sdk.location != null && "RATAS-Location".equals(sdk.location.getProvider()));

        assertTrue(sdk.locationEnabled);
        assertEquals(52.37, sdk.location.getLatitude(), 1e-9);
        assertEquals(4.89, sdk.location.getLongitude(), 1e-9);
    }
}
