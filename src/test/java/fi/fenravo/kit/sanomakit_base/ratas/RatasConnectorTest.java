/*
 * Tests RatasConnector.update against RatasRoutes on the StandInServer, which records each request
 * it receives as a string in ratas.requests. The connector's listener, values::put, receives the
 * key-value string under "adkv", and each test waits for that key. The checks are: the device's
 * values reach the listener, a location adds kva110 and kva111, a behavioural-targeting opt-out
 * removes the device values and the shogun path and sends FenravoOO=bt, and the request is sent
 * again after two hours on the main looper's clock.
 */
package fi.fenravo.kit.sanomakit_base.ratas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.RatasRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RatasConnectorTest {

    private static final String RATAS_URL = "http://ratas.example/v2/";
    private static final String DEVICE = "9774d56d682e549c";

    private final RatasRoutes ratas = StandInServer.start().route(RatasRoutes.class);
    /**
     * A concurrent map, because await keeps reading it while the connector's updates are put into
     * it.
     */
    private final Map<String, String> values = new ConcurrentHashMap<>();

    @Before
    public void forgetEarlierRequests() {
        // Requests are cleared before each test so asked counts only this test's requests.
        ratas.requests.clear();
    }

    /**
     * Polls for up to 20 seconds, idling the main looper each 20 ms, and fails on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** How many requests the stand-in got with this path and query and this cookie. */
    private long asked(String pathAndQuery, String cookie) {
        // The count is taken while holding the request list's lock. A recorded request must start
        // with the path and query and contain the cookie text anywhere. The prefixes end in a
        // space, so a longer query does not match.
        synchronized (ratas.requests) {
            return ratas.requests.stream().filter(r -> r.startsWith(pathAndQuery) && r.contains(cookie)).count();
        }
    }

    private static Location location() {
        Location location = new Location("network");
        location.setLatitude(60.17);
        location.setLongitude(24.94);
        return location;
    }

    @Test
    public void deviceKeyValuesReachTheListener() throws Exception {
        // No shogun id is given, so the path uses "-" segments, and the location goes in the
        // query.
        new RatasConnector().update(RATAS_URL, null, DEVICE, location(), values::put);
        await(() -> values.containsKey("adkv"));

        assertEquals("kva001=3;kva002=2;a101=fashion;info=returning;kva110=60.17;kva111=24.94", values.get("adkv"));
        assertEquals(1, asked("/v2/-/-?lat=60.17&long=24.94 ", "AndroidID=" + DEVICE));
    }

    @Test
    public void optOutsAndShogunIdShapeTheRequestAndItRepeatsEveryTwoHours() throws Exception {
        RatasConnector connector = new RatasConnector();
        // The opt-out value is passed as an extra argument after the listener.
        connector.update(RATAS_URL, "abc", DEVICE, location(), values::put, RatasConnector.OptOut.BEHAVIORAL_TARGETING.getValue());
        await(() -> values.containsKey("adkv"));
        // Behavioural targeting opted out: no shogun path and none of the device's values.
        assertEquals("kva110=60.17;kva111=24.94", values.get("adkv"));
        assertEquals(1, asked("/v2/-/-?lat=60.17&long=24.94 ", "FenravoOO=bt"));

        values.clear();
        // Without a location the query is the text "null", as the next count shows.
        connector.update(RATAS_URL, "abc", DEVICE, null, values::put);
        await(() -> values.containsKey("adkv"));
        assertEquals("kva001=3;kva002=2;a101=fashion;info=returning", values.get("adkv"));
        assertEquals(1, asked("/v2/shogun/abc?null ", "AndroidID=" + DEVICE));

        values.clear();
        // Moves the main looper's clock two hours ahead, so the connector's scheduled repeat runs
        // and sends the same request a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        await(() -> values.containsKey("adkv"));
        assertEquals(2, asked("/v2/shogun/abc?null ", "AndroidID=" + DEVICE));
    }
}
