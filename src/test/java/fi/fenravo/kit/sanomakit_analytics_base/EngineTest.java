/*
 * Tests of the analytics Engine: events go through Engine.send to every configured backend, and
 * the test reads what each received. SDK classes expose their recorded calls as public lists
 * (ga.hits, KruxEventAggregator.pageViews, DataLayer.events, Analytics.viewEvents), and SAC
 * messages reach the test server. setUp starts the server, clears those records and restarts the
 * engine, so each test begins with a fresh engine and no recorded events. Tests send SectionView
 * events, await until each expected record exists, then check how each backend shaped it. Other
 * tests cover login ids, opt-in and consent, ad key-values, offline dispatch, per-event backend
 * limits and missing configuration.
 */
package fi.fenravo.kit.sanomakit_analytics_base;

import static fi.fenravo.kit.sanomakit_analytics_base.AnalyticsRun.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.comscore.Analytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.krux.androidsdk.aggregator.KruxEventAggregator;

import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.SectionView;
import fi.fenravo.kit.sanomakit_analytics_krux.Krux;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AnalyticsRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    private StandInServer server;
    private AnalyticsRoutes sac;
    /**
     * Taken after the restart; its hits list is cleared so counts start at zero.
     */
    private GoogleAnalytics ga;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        sac = server.route(AnalyticsRoutes.class);
        sac.messages.clear();
        AnalyticsRun.restartEngine();
        ga = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication());
        ga.hits.clear();
        // A static list that would otherwise keep page views from earlier tests.
        KruxEventAggregator.pageViews.clear();
    }

    @After
    public void tearDown() {
        // Puts the server back online in case a test failed while it was offline.
        server.setOffline(false);
    }

    /**
     * Builds a view event with the Notif action ref, the given type and path, and null, false or 0
     * for the other arguments.
     */
    private static SectionView view(ContentView.ViewEventType type, String path) {
        return new SectionView(null, ActionRef.getInstance(ActionRef.StandardActionRef.Notif), null, false, 0L, type, path);
    }

    /**
     * Returns the same view so it can be passed straight to Engine.send.
     */
    private static SectionView onlyFor(BackendType type, SectionView view) {
        view.setAllowedBackendTypes(type);
        return view;
    }

    @Test
    public void applicationStartBuildsEveryConfiguredBackend() throws Exception {
        AnalyticsRun.dropEngine();
        // Drops the engine and reruns the application's onCreate, so the app's own startup builds
        // it.
        RuntimeEnvironment.getApplication().onCreate();

        Engine engine = Engine.getInstance();
        for (BackendType type : BackendType.values()) {
            // Every backend type except ALL must be registered; the type name is the failure
            // message.
            assertEquals(type.toString(), type != BackendType.ALL, engine.isBackendRegistered(type));
        }
        assertTrue(engine.isAlive());
    }

    @Test
    public void uiEventReachesEveryBackend() throws Exception {
        SectionView click = view(ContentView.ViewEventType.Click, "/wardrobe");
        click.addCustomParameter("category", "wardrobe");
        click.addCustomParameter("action", "like");
        click.addCustomParameter("label", "dress");

        Engine.send(click);
        // Waits until each of the three backends has exactly one record, then checks each
        // backend's form of the same click.
        await(() -> sac.events().size() == 1 && ga.hits.size() == 1 && KruxEventAggregator.pageViews.size() == 1);

        JsonObject event = sac.events().get(0);
        assertEquals("content", event.get("type").getAsString());
        // The path "/wardrobe" becomes "section//wardrobe": the "section/" prefix followed by the
        // path with its leading slash.
        assertEquals("section//wardrobe", event.getAsJsonArray("cat").get(0).getAsString());
        assertEquals("fashionchick", sac.messages.get(0).getAsJsonObject("app").get("sit").getAsString());
        Map<String, String> hit = ga.hits.get(0);
        assertEquals("event", hit.get("hitType"));
        assertEquals("wardrobe", hit.get("category"));
        assertEquals("like", hit.get("action"));
        assertEquals("dress", hit.get("label"));
        Bundle pageView = KruxEventAggregator.pageViews.get(0);
        assertEquals("/wardrobe", pageView.getString("pageName"));
        assertEquals("dress", pageView.getBundle("userAttributes").getString("label"));
    }

    @Test
    public void screenViewReachesEveryBackend() throws Exception {
        DataLayer dataLayer = TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer();
        // The data layer may already hold events from engine start, so the new event is expected
        // at index gtmEvents.
        int gtmEvents = dataLayer.events.size();
        Analytics.viewEvents.clear();
        SectionView screen = view(ContentView.ViewEventType.Appear, "/homepage");
        // A comScore-only parameter, checked among the comScore view labels.
        screen.addCustomParameter(BackendType.COMSCORE, "nb_28", "overview");

        Engine.send(screen);
        await(() -> sac.events().size() == 1 && ga.hits.size() == 1 && KruxEventAggregator.pageViews.size() == 1
                && dataLayer.events.size() == gtmEvents + 1 && Analytics.viewEvents.size() == 1);

        assertEquals("section//homepage", sac.events().get(0).getAsJsonArray("cat").get(0).getAsString());
        assertEquals("screenview", ga.hits.get(0).get("hitType"));
        assertEquals("/homepage", ga.hits.get(0).get("screenName"));
        assertEquals("section//homepage", KruxEventAggregator.pageViews.get(0).getBundle("pageAttributes").getString("cat"));
        Map<String, Object> openScreen = dataLayer.events.get(gtmEvents);
        assertEquals("openScreen", openScreen.get("event"));
        // The screenName is the path, " - ", then a domain.
        assertEquals("/homepage - fashionchick.example", openScreen.get("screenName"));
        assertEquals("overview", Analytics.viewEvents.get(0).labels.get("nb_28"));
    }

    @Test
    public void loginPutsTheUserIntoSacMessages() throws Exception {
        Engine.setLogin("anna@mail.example", Engine.LoginType.LOGIN_TYPE_OTHER);
        Engine.send(view(ContentView.ViewEventType.Appear, "/account"));
        await(() -> sac.messages.size() == 1);

        JsonObject message = sac.messages.get(0);
        JsonObject login = message.getAsJsonObject("user").getAsJsonObject("login");
        assertEquals("other", login.get("type").getAsString());
        String hashed = login.get("id").getAsString();
        // The login id is sent as 32 lowercase hex characters, not as given.
        assertTrue(hashed, hashed.matches("[0-9a-f]{32}"));
        JsonArray ids = message.getAsJsonArray("ids");
        // ids: first the hashed login, then an AndroidID entry equal to device.uniqID.
        assertEquals(hashed, ids.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("AndroidID", ids.get(1).getAsJsonObject().get("type").getAsString());
        assertEquals(message.getAsJsonObject("device").get("uniqID"), ids.get(1).getAsJsonObject().get("id"));

        // a Gigya id goes into the ids as it is
        Engine.setLogin("gigya-7", Engine.LoginType.LOGIN_TYPE_GIGYA);
        Engine.send(view(ContentView.ViewEventType.Appear, "/account"));
        await(() -> sac.messages.size() == 2);
        JsonObject gigya = sac.messages.get(1).getAsJsonArray("ids").get(0).getAsJsonObject();
        assertEquals("gigya", gigya.get("type").getAsString());
        assertEquals("gigya-7", gigya.get("id").getAsString());
        // For a Gigya login, user.login carries no type field.
        assertFalse(sac.messages.get(1).getAsJsonObject("user").getAsJsonObject("login").has("type"));
    }

    @Test
    public void optOutStopsSendingAndOptInResumesIt() throws Exception {
        // Trace: "/dropped" is sent while data is opted out and never arrives. optIn sends an
        // opt-in event with target "all", then optOut(LOCATION) sends an opt-out event with target
        // "location", then "/kept". That makes three events.
        Engine.optOut(Engine.OptOption.OPT_DATA);
        Engine.send(view(ContentView.ViewEventType.Appear, "/dropped"));
        Engine.optIn(Engine.OptOption.OPT_DATA);
        Engine.optOut(Engine.OptOption.OPT_LOCATION);
        Engine.send(view(ContentView.ViewEventType.Appear, "/kept"));
        await(() -> sac.events().size() == 3);

        List<JsonObject> events = sac.events();
        assertEquals("opt-in", events.get(0).get("type").getAsString());
        assertEquals("all", events.get(0).get("target").getAsString());
        assertEquals("opt-out", events.get(1).get("type").getAsString());
        assertEquals("location", events.get(1).get("target").getAsString());
        assertEquals("section//kept", events.get(2).getAsJsonArray("cat").get(0).getAsString());
        assertTrue(Engine.getInstance().isOptedInSending());
        assertFalse(Engine.getInstance().isOptedInLocation());
    }

    @Test
    public void consentFollowsTheSettingInSharedPreferences() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The idle after each commit runs any main-looper work before the consent state is
        // checked.
        preferences.edit().putBoolean("setting.sending.enabled", false).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Engine.getInstance().isOptedInSending());
        Engine.send(view(ContentView.ViewEventType.Appear, "/dropped"));

        preferences.edit().putBoolean("setting.sending.enabled", true).commit();
        shadowOf(Looper.getMainLooper()).idle();
        Engine.send(view(ContentView.ViewEventType.Appear, "/kept"));
        // Two events: the opt-in that comes from switching the setting back on, then "/kept";
        // "/dropped" never arrives.
        await(() -> sac.events().size() == 2);
        assertEquals("opt-in", sac.events().get(0).get("type").getAsString());
        assertEquals("section//kept", sac.events().get(1).getAsJsonArray("cat").get(0).getAsString());
    }

    @Test
    public void adTargetingValuesComeFromRatasAndKrux() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        AnalyticsRun.restartEngine();
        List<String> changes = new CopyOnWriteArrayList<>();
        Engine.addListener(changes::add);
        // The test waits for the first listener call after setShogunIdMD5 and reads the key-value
        // string from it.
        Engine.setShogunIdMD5("0123456789abcdef0123456789abcdef");
        await(() -> !changes.isEmpty());
        // The listener gets the same raw key=value string that getAdKV returns.
        assertEquals("kva001=3;kva002=2;a101=fashion;info=returning", changes.get(0));
        assertEquals(changes.get(0), Engine.getAdKV());

        Krux krux = (Krux) Engine.getInstance().getBackend(BackendType.KRUX);
        KruxEventAggregator.segmentsCallback.getSegments("fc_shoes,fc_bags");
        // A later null callback must not clear the segments taken from "fc_shoes,fc_bags".
        KruxEventAggregator.segmentsCallback.getSegments(null);
        assertArrayEquals(new String[]{"fc_shoes", "fc_bags"}, krux.getSegmentArray());
    }

    @Test
    public void eventsSacCouldNotSendAreSentOnDispatch() throws Exception {
        server.setOffline(true);
        Engine.send(view(ContentView.ViewEventType.Appear, "/offline"));
        // Waiting for this Krux-only marker ensures the first event was handled while the server
        // was offline.
        Engine.send(onlyFor(BackendType.KRUX, view(ContentView.ViewEventType.Appear, "/marker")));
        await(() -> KruxEventAggregator.pageViews.size() == 2);
        assertTrue(sac.messages.isEmpty());
        server.setOffline(false);
        int dispatches = ga.dispatches;

        // Calling dispatch twice must send the queued SAC event only once, stamped with sent_ts,
        // while Google Analytics counts both dispatches.
        Engine.dispatch();
        Engine.dispatch();

        assertEquals(1, sac.messages.size());
        assertTrue(sac.messages.get(0).has("sent_ts"));
        assertEquals("section//offline", sac.events().get(0).getAsJsonArray("cat").get(0).getAsString());
        assertEquals(dispatches + 2, ga.dispatches);
    }

    @Test
    public void eventLimitedToOneBackendReachesOnlyThatOne() throws Exception {
        Engine.send(onlyFor(BackendType.KRUX, view(ContentView.ViewEventType.Appear, "/sale")));
        Engine.send(onlyFor(BackendType.GOOGLE_ANALYTICS, view(ContentView.ViewEventType.Appear, "/marker")));
        // The Google Analytics hit is from the later send; once it is there, Krux must hold one
        // view and SAC none.
        await(() -> ga.hits.size() == 1);
        assertEquals(1, KruxEventAggregator.pageViews.size());
        assertEquals("/marker", ga.hits.get(0).get("screenName"));
        assertTrue(sac.messages.isEmpty());
    }

    @Test
    public void backendsWithoutConfigurationAreNotStarted() throws Exception {
        // A missing property file gives null instead of a backend.
        assertNull(Engine.getBackendFromPropertyFile(RuntimeEnvironment.getApplication(), BackendType.KRUX, "absent.properties"));

        AnalyticsRun.dropEngine();
        // Starts an engine with only SAC; the finally block restores the full engine.
        Engine.init(RuntimeEnvironment.getApplication(), BackendType.SAC);
        try {
            assertTrue(Engine.getInstance().isBackendRegistered(BackendType.SAC));
            assertFalse(Engine.getInstance().isBackendRegistered(BackendType.GOOGLE_ANALYTICS));
            // Asking for an unregistered backend throws BackEndInitializationException, and its
            // message names the type.
            Engine.getInstance().getBackend(BackendType.GOOGLE_ANALYTICS);
            fail();
        } catch (Backend.BackEndInitializationException expected) {
            assertTrue(expected.getMessage().contains("GOOGLE_ANALYTICS"));
        } finally {
            // later tests get the app's whole configuration again
            AnalyticsRun.restartEngine();
        }
    }
}
