/*
 * Sends one FireEvent through a restarted Engine and checks what KruxEventAggregator recorded. The
 * event's name should appear as uid, its attributes bundle should be nested under attributes, and
 * the aggregator should be configured with the app's config ID.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import static fi.fenravo.kit.sanomakit_analytics_base.AnalyticsRun.await;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.krux.androidsdk.aggregator.KruxEventAggregator;

import fi.fenravo.kit.sanomakit_analytics_base.AnalyticsRun;
import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_krux.events.FireEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KruxTest {

    @Test
    public void fireEventReachesKrux() throws Exception {
        AnalyticsRun.restartEngine();
        // firedEvents is static, so it is emptied after the restart and before counting.
        KruxEventAggregator.firedEvents.clear();
        Bundle attributes = new Bundle();
        attributes.putString("product", "boots");

        Engine.send(new FireEvent("fc-click", attributes));
        await(() -> KruxEventAggregator.firedEvents.size() == 1);

        Bundle fired = KruxEventAggregator.firedEvents.get(0);
        assertEquals("fc-click", fired.getString("uid"));
        assertEquals("boots", fired.getBundle("attributes").getString("product"));
        assertEquals("fashionchick-krux", KruxEventAggregator.configId);
    }
}
