/*
 * Drives the Google backends through Engine and checks the Analytics hits in GoogleAnalytics.hits,
 * install-referrer campaign handling, timing hits and Tag Manager data-layer pushes. setUp
 * restarts the engine and clears the hit list, so hit counts start at zero in each test. The
 * data-layer tests instead note the current event count first, because that list is not cleared.
 * Every assertion block first awaits a hit or event count, and lastHit reads the newest entry, so
 * it only makes sense after such a wait.
 */
package fi.fenravo.kit.sanomakit_analytics_google;

import static fi.fenravo.kit.sanomakit_analytics_base.AnalyticsRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.analytics.CampaignTrackingService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.InstallReferrerService;
import com.google.android.gms.tagmanager.TagManager;

import fi.fenravo.kit.sanomakit_analytics_base.AnalyticsRun;
import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.SectionView;
import fi.fenravo.kit.sanomakit_analytics_google.campaign.CampaignTrackingReceiver;
import fi.fenravo.kit.sanomakit_analytics_google.events.GTMEvent;
import fi.fenravo.kit.sanomakit_analytics_google.events.SetParametersEvent;
import fi.fenravo.kit.sanomakit_analytics_google.events.TimingEvent;
import fi.fenravo.kit.sanomakit_base.TimerInitializationException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GoogleTest {

    private Application app;
    private GoogleAnalytics ga;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AnalyticsRun.restartEngine();
        ga = GoogleAnalytics.getInstance(app);
        // Cleared after restartEngine, so the counts in each test start at zero.
        ga.hits.clear();
    }

    /**
     * Sets only the view type and path; the other constructor arguments stay null, false or 0.
     */
    private static SectionView view(ContentView.ViewEventType type, String path) {
        return new SectionView(null, null, null, false, 0L, type, path);
    }

    /**
     * Builds a Click view on path /category, with the category (and the value, when one is given)
     * as Google Analytics custom parameters; the tests expect this to produce an event hit.
     */
    private static SectionView click(String category, String value) {
        SectionView click = view(ContentView.ViewEventType.Click, "/" + category);
        click.addCustomParameter(BackendType.GOOGLE_ANALYTICS, "category", category);
        if (value != null) {
            click.addCustomParameter(BackendType.GOOGLE_ANALYTICS, "value", value);
        }
        return click;
    }

    /**
     * Fails when no hit has been recorded (index -1), so callers await a count first.
     */
    private Map<String, String> lastHit() {
        return ga.hits.get(ga.hits.size() - 1);
    }

    @Test
    public void setParametersGiveCustomDimensionsOnLaterHits() throws Exception {
        SetParametersEvent parameters = new SetParametersEvent();
        HashMap<String, String> values = new HashMap<>();
        values.put("prop_appVersion", "3.4.0");
        values.put("prop_deviceType", "phone");
        // This key has no prop_ prefix, and the exact key-set check below expects it to add
        // nothing to the hit.
        values.put("appVersion", "unmapped");
        parameters.setParameters(values);
        Engine.send(parameters);
        Engine.send(click("shop", null));
        await(() -> ga.hits.size() == 1);

        // prop_appVersion maps to dimension1 and prop_deviceType to dimension3; dimension2 is
        // absent because prop_osVersion has not been set yet.
        assertEquals("3.4.0", lastHit().get("dimension1"));
        assertEquals("phone", lastHit().get("dimension3"));
        // The exact key set proves nothing else was added: neither the unmapped parameter nor a
        // value, since click was given a null value.
        assertEquals(new HashSet<>(Arrays.asList("hitType", "category", "dimension1", "dimension3", "trackingId")),
                lastHit().keySet());

        // A second SetParametersEvent replaces the earlier parameters rather than merging with
        // them: the next hit has dimension2 but no longer dimension1.
        SetParametersEvent replacing = new SetParametersEvent();
        replacing.setParameters(new HashMap<>(Collections.singletonMap("prop_osVersion", "15")));
        Engine.send(replacing);
        Engine.send(view(ContentView.ViewEventType.Appear, "/home"));
        await(() -> ga.hits.size() == 2);
        assertEquals("15", lastHit().get("dimension2"));
        assertNull(lastHit().get("dimension1"));
    }

    @Test
    public void installReferrerGivesCampaignOnLaterHits() throws Exception {
        // The broadcast is aimed at this package and handled through the main looper, which idle()
        // drains before the started service is read.
        Intent referral = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=newsletter&utm_medium=email");
        app.sendBroadcast(referral);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        // With the app's full configuration the referrer goes to InstallReferrerService, which
        // receives the raw referrer string unchanged.
        assertEquals(InstallReferrerService.class.getName(), started.getComponent().getClassName());
        assertEquals("utm_source=newsletter&utm_medium=email", started.getStringExtra("referrer"));
        // The referral alone yields one screenview hit that carries the parsed utm_source.
        await(() -> ga.hits.size() == 1);
        assertEquals("screenview", lastHit().get("hitType"));
        assertEquals("newsletter", lastHit().get("utm_source"));

        // A later, unrelated hit still carries the campaign fields, and the raw referrer is stored
        // under campaignData in the preferences, so the campaign outlives the first hit.
        Engine.send(click("shop", null));
        await(() -> ga.hits.size() == 2);
        assertEquals("email", lastHit().get("utm_medium"));
        assertEquals("utm_source=newsletter&utm_medium=email",
                app.getSharedPreferences("SKit_Analyitcs", 0).getString("campaignData", null));
    }

    @Test
    public void withoutTagManagerTheReferrerGoesToTheAnalyticsCampaignService() throws Exception {
        // Re-initializing with only GOOGLE_ANALYTICS leaves Tag Manager out, which makes the
        // receiver pick CampaignTrackingService instead.
        AnalyticsRun.dropEngine();
        Engine.init(app, BackendType.GOOGLE_ANALYTICS);
        try {
            // The receiver is called directly rather than through a broadcast, so the started
            // service can be read without idling the looper.
            new CampaignTrackingReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                    .putExtra("referrer", "utm_source=partner"));

            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(CampaignTrackingService.class.getName(), started.getComponent().getClassName());
            await(() -> ga.hits.size() == 1);
            assertEquals("partner", lastHit().get("utm_source"));
        } finally {
            // later tests get the app's whole configuration again
            AnalyticsRun.restartEngine();
        }
    }

    @Test
    public void timingEventSendsATimingHit() throws Exception {
        // With true as the last argument the timer runs from construction; the 5 ms sleep makes
        // the measured value at least 5.
        TimingEvent timing = new TimingEvent("load", "products", "list", true);
        Thread.sleep(5);
        timing.stopTimerAndSendEvent();
        await(() -> ga.hits.size() == 1);

        Map<String, String> hit = lastHit();
        assertEquals("timing", hit.get("hitType"));
        assertEquals("load", hit.get("category"));
        assertEquals("products", hit.get("variable"));
        assertEquals("list", hit.get("label"));
        // The hit's value is the elapsed time, so it is at least the 5 ms slept above.
        assertTrue(Long.parseLong(hit.get("value")) >= 5);

        try {
            // Without the fourth argument, stopping throws TimerInitializationException and no
            // second hit is sent, which the count of 1 confirms.
            new TimingEvent("load", "products", "list").stopTimerAndSendEvent();
            fail();
        } catch (TimerInitializationException expected) {
            assertEquals(1, ga.hits.size());
        }
    }

    @Test
    public void gtmEventPushesPageAndUserKeysAndTheEvent() throws Exception {
        DataLayer dataLayer = TagManager.getInstance(app).getDataLayer();
        // The data layer is not cleared between tests, so the test records its size and expects
        // exactly one new event at that index.
        int events = dataLayer.events.size();
        // The ID set here is expected as the user's account ID value in the data layer.
        Engine.setShogunIdMD5("feedbeef");
        GTMEvent event = new GTMEvent("video", "play", "intro");
        event.setPageID("article-7");
        event.setViewPath("/news/7");
        event.addCustomParameter(BackendType.GTM, "campaign", "spring");
        Engine.send(event);
        await(() -> dataLayer.events.size() == events + 1);

        Map<String, Object> pushed = dataLayer.events.get(events);
        // The pushed event is named eventInfo; its screenName joins category and action with the
        // configured domain using " - ", and the label and custom parameters travel on the event
        // map.
        assertEquals("eventInfo", pushed.get("event"));
        assertEquals("video - play - fashionchick.example", pushed.get("screenName"));
        assertEquals("intro", pushed.get("eventLabel"));
        assertEquals("spring", pushed.get("campaign"));
        assertEquals("article-7", dataLayer.values.get("page.pageInfo.pageID"));
        assertEquals("feedbeef", dataLayer.values.get("user.profile.profileInfo.accountID"));
        assertEquals("fashionchick.example", dataLayer.values.get("page.pageInfo.domain"));
        // Event-only keys and custom parameters stay on the pushed event and are not written as
        // lasting data-layer values, unlike the page and user keys checked above.
        assertFalse(dataLayer.values.containsKey("eventCategory"));
        assertFalse(dataLayer.values.containsKey("campaign"));
    }

    @Test
    public void customEventParameterRenamesTheGtmScreenEventAndDisappearingViewsAreNotPushed() throws Exception {
        DataLayer dataLayer = TagManager.getInstance(app).getDataLayer();
        int events = dataLayer.events.size();
        SectionView screen = view(ContentView.ViewEventType.Appear, "/brands");
        // A GTM parameter named event replaces the pushed event's name, and a parameter with the
        // domain key overwrites that data-layer value with an empty string.
        screen.addCustomParameter(BackendType.GTM, "event", "brandList");
        screen.addCustomParameter(BackendType.GTM, "page.pageInfo.domain", "");
        // The Disappear view goes first; awaiting exactly one new event means only the Appear view
        // may be pushed.
        Engine.send(view(ContentView.ViewEventType.Disappear, "/brands"));
        Engine.send(screen);
        await(() -> dataLayer.events.size() == events + 1);

        Map<String, Object> pushed = dataLayer.events.get(events);
        assertEquals("brandList", pushed.get("event"));
        // screenName still uses the configured domain after the path, even though the stored
        // domain value was overwritten with an empty string.
        assertEquals("/brands - fashionchick.example", pushed.get("screenName"));
        assertEquals("", dataLayer.values.get("page.pageInfo.domain"));
    }

    @Test
    public void eventParametersWinOverScreenViewsAndOnlyAppearingScreensAreCounted() throws Exception {
        // Sent with category and value, this click becomes an event hit; the test expects the
        // value 4.2 to arrive as "0".
        Engine.send(click("sort", "4.2"));
        Engine.send(view(ContentView.ViewEventType.Disappear, "/sale"));
        Engine.send(view(ContentView.ViewEventType.Appear, "/sale"));
        // Three events give only two hits, because the Disappear view produces none.
        await(() -> ga.hits.size() == 2);

        assertEquals("event", ga.hits.get(0).get("hitType"));
        assertEquals("0", ga.hits.get(0).get("value"));
        assertEquals("screenview", ga.hits.get(1).get("hitType"));
        assertEquals("/sale", ga.hits.get(1).get("screenName"));
    }
}
