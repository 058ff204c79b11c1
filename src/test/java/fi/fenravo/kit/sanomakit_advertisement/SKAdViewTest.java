/*
 * Robolectric tests that load ads into SKAdView inside a real activity and check what the AppNexus
 * view it adds carries. setUp stores a fixed Android ID and then restarts the analytics engine. It
 * waits until Engine.getAdKV() is non-null, so the Ratas key-values are in place before any ad
 * loads. The load helper attaches the view, loads the provider with the shared listener and idles
 * the main looper; the tests then compare the first child of SKAdView with what the listener
 * recorded. The last test attaches, draws and removes a view and reads the event that the
 * analytics server receives.
 */
package fi.fenravo.kit.sanomakit_advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static fi.fenravo.kit.sanomakit_analytics_base.AnalyticsRun.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.InterstitialAdView;
import com.appnexus.opensdk.ResultCode;
import com.google.gson.JsonObject;

import fi.fenravo.kit.sanomakit_advertisement.providers.SKAdProviderAppNexus;
import fi.fenravo.kit.sanomakit_analytics_base.AnalyticsRun;
import fi.fenravo.kit.sanomakit_analytics_base.Engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AnalyticsRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SKAdViewTest {

    /**
     * Built and set up again for each test; tearDown destroys it.
     */
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * JUnit 4 makes a new test instance per method, so this list is empty at the start of each
     * test and holds only that test's loads.
     */
    private final List<AdView> loaded = new ArrayList<>();
    /**
     * Only onAdLoaded records anything; a failed request adds nothing, so the test sees it as an
     * empty or shorter `loaded` list.
     */
    private final AdListener listener = new AdListener() {
        @Override
        public void onAdLoaded(AdView adView) {
            loaded.add(adView);
        }

        @Override
        public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
        }

        @Override
        public void onAdExpanded(AdView adView) {
        }

        @Override
        public void onAdCollapsed(AdView adView) {
        }

        @Override
        public void onAdClicked(AdView adView) {
        }
    };

    /** A fresh engine (as the application starts it) asks Ratas for this device's key-values. */
    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // Stored before the restart so the new engine starts with this id; the Ratas values
        // asserted below depend on it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        AnalyticsRun.restartEngine();
        // await idles the main looper every 20 ms and throws AssertionError after 10 s.
        await(() -> Engine.getAdKV() != null);
    }

    /** The kit tracks its task root activity: each test's activity ends with the test. */
    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Pair equality compares both key and value, so a key present with another value gives false.
     */
    private static boolean has(AdView adView, String key, String value) {
        return adView.getCustomKeywords().contains(new Pair<>(key, value));
    }

    /**
     * The view is set as content before the load so it is attached; the idle runs work posted to
     * the main looper, so the listener has been called by the time this returns.
     */
    private SKAdView load(SKAdProviderAppNexus provider) throws Exception {
        SKAdView skAdView = new SKAdView(activity);
        activity.setContentView(skAdView);
        // setAdListener returns the provider itself, which lets the call be passed straight in.
        skAdView.loadAdWithAdProvider(provider.setAdListener(listener));
        shadowOf(Looper.getMainLooper()).idle();
        return skAdView;
    }

    @Test
    public void bannerIsAddedWithItsTargetingAndTheListenerHearsTheLoad() throws Exception {
        // Member id plus inventory code identify the slot; the size is given in dp, as the width
        // check at the end shows.
        SKAdView skAdView = load(new SKAdProviderAppNexus(7463, "fashionchick-nl_asc_homepage_r1")
                .setAdSize(300, 250)
                .setTargetingMode(SKAdProviderAppNexus.TargetingMode.SEGMENT_TARGETING)
                .setEnableCustomMacro(true)
                .setCustomKeyValues(Collections.singletonList(new Pair<>("appversion", "3.4.0"))));

        // Child 0 is the SDK view that SKAdView added; a different view type fails here with
        // ClassCastException.
        BannerAdView banner = (BannerAdView) skAdView.getChildAt(0);
        assertEquals(Collections.singletonList(banner), loaded);
        assertEquals(7463, banner.getMemberID());
        assertEquals("fashionchick-nl_asc_homepage_r1", banner.getInventoryCode());
        assertTrue(has(banner, "appversion", "3.4.0"));
        // Ratas: kva001=3 (25-34), kva002=2 (female), a101 also as g101, macro keys in pt1
        assertTrue(has(banner, "a001", "3") && has(banner, "g101", "fashion"));
        // Trace: the Ratas string kva001=3;kva002=2;a101=fashion;info=returning gives
        // a001:3;a002:2;info:returning, with the kv prefix dropped and a101 absent.
        assertTrue(has(banner, "pt1", "a001:3;a002:2;info:returning"));
        assertEquals("25-34", banner.getAge());
        assertEquals(AdView.GENDER.FEMALE, banner.getGender());
        View ad = banner.getChildAt(0);
        // Expected pixels = round(300 dp × density), for example 300 at density 1.0 and 600 at
        // 2.0.
        assertEquals(Math.round(300 * activity.getResources().getDisplayMetrics().density), ad.getLayoutParams().width);
    }

    @Test
    public void interstitialIsShownOnLoad() throws Exception {
        // Placement-id form of the constructor, with no member id.
        SKAdView skAdView = load(new SKAdProviderAppNexus("placement-1")
                .setAdvertisementType(AdvertisementType.INTERSTITIAL));

        InterstitialAdView interstitial = (InterstitialAdView) skAdView.getChildAt(0);
        assertEquals(Collections.singletonList(interstitial), loaded);
        // getLatestDialog returns null when no dialog was shown, so this line fails with a
        // NullPointerException rather than false.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void adViewDisappearGoesToTheEngineWithItsTimeAndSize() throws Exception {
        // Cleared so that only this test's messages are counted.
        AnalyticsRoutes sac = StandInServer.start().route(AnalyticsRoutes.class);
        sac.messages.clear();
        SKAdView skAdView = new SKAdView(activity);
        skAdView.setContentId("article-7");
        skAdView.setSectionHierarchy(new String[]{"news"});
        FrameLayout root = new FrameLayout(activity);
        // The 300×250 px layout params are what the event later reports as "300x250".
        root.addView(skAdView, new FrameLayout.LayoutParams(300, 250));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        // Draws the view once into an offscreen bitmap of the same size before the timed wait
        // starts.
        skAdView.draw(new Canvas(Bitmap.createBitmap(300, 250, Bitmap.Config.ARGB_8888)));

        // The 300 ms sleep sets the lower bound that is checked on the reported time.
        Thread.sleep(300);
        // Taking the view out of its parent is the step the test expects to produce the ad_view
        // event.
        root.removeView(skAdView);
        await(() -> !sac.events().isEmpty());

        JsonObject event = sac.events().get(0);
        assertEquals("ad_view", event.get("type").getAsString());
        assertEquals("article-7", event.get("cid").getAsString());
        long shownMs = event.get("time").getAsLong();
        // 300 ≤ time < 20000 allows for the sleep plus looper and await delays; a wall-clock
        // timestamp would fail it. The value is the failure message.
        assertTrue("" + shownMs, shownMs >= 300 && shownMs < 20000);
        assertEquals("300x250", event.getAsJsonObject("ad").get("size").getAsString());
    }
}
