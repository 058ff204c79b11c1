/*
 * Checks what the SAC backend posts to the server's AnalyticsRoutes, which keeps the received
 * messages and exposes their events through events(). setUp clears those messages and then
 * restarts the engine; each test awaits an event count before reading entries by index. The last
 * test builds its own SAC and calls sendData and dispatch directly, without Engine, to watch
 * messages held back under a long dispatch interval.
 */
package fi.fenravo.kit.sanomakit_analytics_sac;

import static fi.fenravo.kit.sanomakit_analytics_base.AnalyticsRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import fi.fenravo.kit.sanomakit_analytics_base.AnalyticsRun;
import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.events.AdView;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.SectionView;
import fi.fenravo.kit.sanomakit_analytics_sac.events.RecommendationsClickedEvent;
import fi.fenravo.kit.sanomakit_analytics_sac.events.RecommendationsShownEvent;
import fi.fenravo.kit.sanomakit_analytics_sac.exception.RecommendationEventException;
import fi.fenravo.kit.sanomakit_analytics_sac.model.RecommendationItem;
import fi.fenravo.kit.sanomakit_analytics_sac.model.RecommendationList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.AnalyticsRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SACTest {

    private AnalyticsRoutes sac;

    @Before
    public void setUp() throws Exception {
        // The routes are shared through the server, so their messages are cleared to make the
        // event counts start at zero for this test.
        sac = StandInServer.start().route(AnalyticsRoutes.class);
        sac.messages.clear();
        AnalyticsRun.restartEngine();
    }

    /**
     * Flattens the event's custom array of key/value objects into a map; an entry without a value
     * maps to null, and a repeated key keeps the last value.
     */
    private static Map<String, String> customOf(JsonObject event) {
        Map<String, String> custom = new HashMap<>();
        for (com.google.gson.JsonElement entry : event.getAsJsonArray("custom")) {
            JsonObject pair = entry.getAsJsonObject();
            custom.put(pair.get("key").getAsString(), pair.has("value") ? pair.get("value").getAsString() : null);
        }
        return custom;
    }

    @Test
    public void adViewIsSentWhenItDisappearsWithItsTimeAndSize() throws Exception {
        AdView.AdInfo ad = new AdView.AdInfo();
        ad.campaignId = "spring";
        ad.width = 320;
        ad.height = 50;
        // The Appear event alone sends nothing; the single awaited event comes from the Disappear,
        // whose 4200 becomes its time.
        Engine.send(new AdView(ad, "ad-1", "top", null, null, 0L, ContentView.ViewEventType.Appear, "home"));
        Engine.send(new AdView(ad, "ad-1", "top", null, null, 4200L, ContentView.ViewEventType.Disappear, "home"));
        await(() -> sac.events().size() == 1);

        JsonObject event = sac.events().get(0);
        assertEquals("ad_view", event.get("type").getAsString());
        assertEquals(4200L, event.get("time").getAsLong());
        assertEquals("ad-1", event.get("cid").getAsString());
        // Width and height are joined as "320x50" in the ad's size.
        assertEquals("320x50", event.getAsJsonObject("ad").get("size").getAsString());
        assertEquals("spring", event.getAsJsonObject("ad").get("camp").getAsString());
    }

    @Test
    public void recommendationsShownAndClickedCarryTheirItems() throws Exception {
        // The third argument comes out as recs_algorithm, the first map's entries as plain custom
        // fields, and the second map's entries with a recs_details_ prefix.
        RecommendationList list = new RecommendationList("fashionchick", "product", "similar",
                Collections.singletonMap("placement", "bottom"), Collections.singletonMap("author", "anna"),
                Arrays.asList(new RecommendationItem("fc", "p1", "product"), new RecommendationItem("fc", "p2", "product")));
        Engine.send(new RecommendationsShownEvent(list));
        Engine.send(new RecommendationsClickedEvent(list, "p2"));
        await(() -> sac.events().size() == 2);

        JsonObject shown = sac.events().get(0);
        assertEquals("recs_shown", shown.get("type").getAsString());
        Map<String, String> custom = customOf(shown);
        assertEquals("similar", custom.get("recs_algorithm"));
        assertEquals("bottom", custom.get("placement"));
        assertEquals("anna", custom.get("recs_details_author"));
        // Items are serialized as the header row sit,cid,type followed by one row per item, with
        // rows joined by "|".
        assertEquals("sit,cid,type|fc,p1,product|fc,p2,product", custom.get("recs_items"));
        JsonObject clicked = sac.events().get(1);
        assertEquals("recs_clicked", clicked.get("type").getAsString());
        // The selected item is prefixed with its zero-based index in the list: p2 is the second
        // item, so the prefix is 1.
        assertEquals("1,fc,p2,product", customOf(clicked).get("recs_item_selected"));

        try {
            // A cid that is not in the list makes the constructor itself throw, before anything is
            // sent.
            new RecommendationsClickedEvent(list, "p9");
            fail();
        } catch (RecommendationEventException expected) {
            assertTrue(expected.getMessage().contains("could not be found"));
        }
    }

    @Test
    public void appearOnlySacDropsDisappearViewsAndKeepsMessagesUntilDispatchWithAnInterval() throws Exception {
        // Built with only a site and a site ID, this SAC is expected to ignore Disappear views.
        SAC appearOnly = new SAC.Builder(RuntimeEnvironment.getApplication()).setSite("fc").setSiteId("1").build();
        SectionView gone = new SectionView(null, null, null, false, 900L, ContentView.ViewEventType.Disappear, "a");
        SectionView shown = new SectionView(null, null, null, true, 0L, ContentView.ViewEventType.Appear, "b");
        // With device IDs disallowed, the message's device object must lack uniqID and ids must be
        // an empty array.
        appearOnly.setDeviceIdAllowed(false);
        // A one-hour interval holds sent data until dispatch(); the interval lives on Engine, so
        // the finally block sets it back to 0 to keep it from reaching later tests.
        Engine.setDispatchIntervalInSeconds(3600);
        try {
            appearOnly.sendData(gone);
            appearOnly.sendData(shown);
            assertTrue(sac.messages.isEmpty());
            appearOnly.dispatch();
        } finally {
            Engine.setDispatchIntervalInSeconds(0);
        }

        // Dispatch sends a single message that holds only the Appear view's event, of type fro and
        // without a cat field.
        assertEquals(1, sac.messages.size());
        JsonObject event = sac.events().get(0);
        assertEquals("fro", event.get("type").getAsString());
        assertTrue(!event.has("cat"));
        JsonObject message = sac.messages.get(0);
        assertTrue(!message.getAsJsonObject("device").has("uniqID"));
        assertEquals(new JsonArray(), message.getAsJsonArray("ids"));
    }
}
