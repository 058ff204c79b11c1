/*
 * Tests the LocationCollector singleton: it is initialized with the application, takes a listener,
 * and is opted in or out. With coarse location permission granted, opting in lets a simulated
 * network location reach the listener and getLocation, and opting out stops further updates. With
 * both location permissions denied, opting in delivers nothing.
 */
package fi.fenravo.kit.sanomakit_base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationCollectorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /**
     * Builds a network-provider location timestamped now and feeds it to the shadow
     * LocationManager, then idles the main looper so listeners are called.
     */
    private void move(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void optedInCollectorFollowsTheDeviceLocationUntilOptedOut() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationCollector.initialize(app);
        LocationCollector collector = LocationCollector.instance();
        List<Location> updates = new ArrayList<>();
        collector.setListener(updates::add);

        collector.optInOut(true);
        // Lets any work that optInOut posted run before the first move.
        shadowOf(Looper.getMainLooper()).idle();
        move(52.37, 4.89);

        assertEquals(1, updates.size());
        assertEquals(52.37, collector.getLocation().getLatitude(), 1e-9);

        collector.optInOut(false);
        // After opting out, this second location reaches no listener, so the count stays at 1.
        move(51.92, 4.48);
        assertEquals(1, updates.size());
    }

    @Test
    public void noUpdatesWithoutLocationPermission() throws Exception {
        // Coarse and fine location are both denied, so neither permission can allow updates.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationCollector.initialize(app);
        LocationCollector collector = LocationCollector.instance();
        List<Location> updates = new ArrayList<>();
        collector.setListener(updates::add);

        collector.optInOut(true);
        shadowOf(Looper.getMainLooper()).idle();
        move(52.37, 4.89);

        assertEquals(0, updates.size());
        // Opts the singleton back out so another test does not find it opted in.
        collector.optInOut(false);
    }
}
