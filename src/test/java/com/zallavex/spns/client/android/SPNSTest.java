/*
 * Robolectric tests drive the SPNS push client end to end against a StandInServer whose
 * PushServiceRoutes record devices, tags, delivery events, pings, locations and configuration
 * requests. setUp starts the server online with location and delivery statistics switched on, then
 * takes the SPNS instance for the app. Each test registers through register, acts through the SPNS
 * API or hands a push to FcMessagingService through receive, and then checks what the routes
 * recorded. The client works in the background, so every check on server state goes through await,
 * which polls while draining the main looper.
 */
package com.zallavex.spns.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import nl.bririlio.fashionchick.firebase.FcMessagingService;
import standin.PushServiceRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SPNSTest {

    private StandInServer server;
    private PushServiceRoutes routes;
    private Application app;
    private SPNS spns;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.setOffline(false);
        routes = server.route(PushServiceRoutes.class);
        routes.locationEnabled = true;
        routes.deliveryStatisticsEnabled = true;
        // With a max-age of 0 the client keeps no configuration, so switches changed on routes
        // reach it at the next push.
        routes.maxAgeSeconds = 0;
        app = RuntimeEnvironment.getApplication();
        spns = SPNS.getInstance(app);
    }

    // Register for push with tags, as SplashActivity does.
    @Test
    public void registersWithTokenAndTags() throws Exception {
        // register returns only once the server knows the token and the client holds a device
        // secret, so the device read here is complete.
        PushServiceRoutes.Device device = register("women");
        assertEquals(Collections.singleton("women"), device.tags);
        assertTrue(device.active);
        assertEquals("fc-android-7f3a9c2e51", device.appSecret);
    }

    // Change tags, then turn push off with no tags, as NotificationDialog does.
    @Test
    public void changesTagsAndUnregisters() throws Exception {
        final PushServiceRoutes.Device device = register("women");
        // commit returns before the server is told, so the tag set is polled, not asserted at
        // once.
        spns.editRegistration().addTag("men").commit();
        // The Device from register is the server's own record, so polling its fields sees updates
        // made after it was returned.
        await(() -> device.tags.equals(new HashSet<>(Arrays.asList("women", "men"))));

        // Tags are cleared and push disabled in one commit; the server then marks the device
        // inactive.
        spns.editRegistration().setTags(Collections.<String>emptySet()).disablePush().commit();
        await(() -> !device.active);
        assertFalse(spns.isPushEnabled());
        assertTrue(spns.getTags().isEmpty());

        // The device secret is kept, so turning push on again re-activates the same registration.
        int devices = routes.devices.size();
        spns.editRegistration().enablePush().commit();
        await(() -> device.active);
        // An unchanged device count shows the re-enable created no second registration.
        assertEquals(devices, routes.devices.size());
    }

    // Read the device's tags back from the server.
    @Test
    public void readsServerTags() throws Exception {
        register("women", "shoes");
        // The listener may run on another thread, so the outcome goes through an AtomicReference:
        // success stores the tag set, failure the Throwable, which then fails the equality check
        // below.
        final AtomicReference<Object> outcome = new AtomicReference<>();
        spns.getServerTags(new SPNSTagsRetrieverListener() {
            @Override
            public void onSuccess(Set<String> tags) {
                outcome.set(tags);
            }

            @Override
            public void onFailure(@NonNull Throwable cause) {
                outcome.set(cause);
            }
        });
        await(() -> outcome.get() != null);
        assertEquals(new HashSet<>(Arrays.asList("women", "shoes")), outcome.get());
    }

    // A received push shows its text and reports RECEIVED.
    @Test
    public void receivedPushShowsNotificationAndReportsReceived() throws Exception {
        PushServiceRoutes.Device device = register("women");
        // The client turns each '+' of the alert into a space, as the check on the shown text
        // requires.
        Notification notification = receive(42L, "New+sale+at+your+shop");
        assertNotNull(notification);
        assertEquals("New sale at your shop", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's channel must exist in the NotificationManager, as Android O and later
        // require for a notification to show.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        awaitEvent(device, 42L, "received");
    }

    // Tapping the notification reports OPENED and starts the launcher activity with the push's extras.
    @Test
    public void tappedNotificationReportsOpenedAndStartsApp() throws Exception {
        PushServiceRoutes.Device device = register("women");
        Notification notification = receive(43L, "Sale");
        // The content intent targets SPNSProxyActivity; its saved Intent is replayed to build that
        // activity.
        Intent proxy = shadowOf(notification.contentIntent).getSavedIntent();

        // Creating and starting the proxy is enough for it to start the launcher activity and
        // report OPENED.
        Robolectric.buildActivity(SPNSProxyActivity.class, proxy).create().start();

        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("nl.bririlio.fashionchick.activity.SplashActivity", launched.getComponent().getClassName());
        assertEquals("Sale", launched.getStringExtra("com.zallavex.spns.client.android.alert"));
        // The campaign entry that receive puts in the push data arrives in the extra bundle of the
        // launch intent.
        assertEquals("winter", launched.getBundleExtra("com.zallavex.spns.client.android.extra").getString("campaign"));
        awaitEvent(device, 43L, "opened");
    }

    // With location on, a fix gives geotags and reaches the server; location off stops it.
    @Test
    public void locationFixReachesServerWithGeotagsUntilLocationIsOff() throws Exception {
        final PushServiceRoutes.Device device = register("women");
        // Permission and geotag provider are set before enableLocation; the provider turns a fix
        // into the cc, loc1 and adm2 tags checked below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        spns.setGeotagProvider(SPNSFenravoServicesGeotagProvider.class);
        final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        spns.enableLocation();
        // Updates come by PendingIntent on the network provider, so a registered intent shows that
        // enableLocation took effect.
        await(() -> !shadowOf(locationManager).getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).isEmpty());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(52.3702);
        fix.setLongitude(4.8952);
        shadowOf(locationManager).simulateLocation(fix);
        // The simulated fix makes LocationManager start the handler service; Robolectric only
        // records started services, so handleLocationUpdates runs them.
        handleLocationUpdates();

        await(() -> !device.locations.isEmpty());
        PushServiceRoutes.LocationReport report = device.locations.get(0);
        assertEquals(52.3702, report.latitude, 1e-9);
        assertEquals("NL", report.tags.get("cc"));
        assertEquals("Amsterdam", report.tags.get("loc1"));
        assertEquals("Noord-Holland", report.tags.get("adm2"));

        // The PendingIntent is taken before disableLocation so its cancellation can be checked
        // afterwards.
        PendingIntent registered = shadowOf(locationManager).getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).get(0);
        spns.disableLocation();
        await(() -> shadowOf(registered).isCanceled());
        // Leftover intents are drained first, so a new fix must start no service at all.
        handleLocationUpdates();
        shadowOf(locationManager).simulateLocation(fix);
        assertNull(shadowOf(app).getNextStartedService());
    }

    // A ping keeps the registration alive.
    @Test
    public void pingReachesServer() throws Exception {
        PushServiceRoutes.Device device = register("women");
        Outcome recent = new Outcome();
        spns.ping(recent);
        await(recent::done);
        // The first ping comes right after registering and must not reach the server, as the
        // assertion message states.
        assertEquals("no ping within an hour of the registration", 0, device.pings.get());

        // Advancing the main looper clock 61 minutes passes that hour, so this ping is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        Outcome outcome = new Outcome();
        spns.ping(outcome);
        await(outcome::done);
        assertNull(outcome.failure);
        assertEquals(1, device.pings.get());
    }

    // Rules of a received push: quiet time silences it; a null builder shows nothing but still
    // reports; the app's own builder is used; a server switch turns the statistics off.
    @Test
    public void quietTimeAndBuilderAndStatisticsSwitch() throws Exception {
        PushServiceRoutes.Device device = register("women");
        // Quiet time runs from now plus 23 hours to now plus one hour, wrapping at 1440 minutes,
        // so it always spans the current minute: at 10:00 (600) it is 540 to 660, at 23:30 (1410)
        // it is 1350 to 30, across midnight.
        int now = new SPNSClockTime(Calendar.getInstance()).getTotalMinutes();
        spns.enableQuietTime(new SPNSQuietTime(new SPNSClockTime((now + 1380) % 1440), new SPNSClockTime((now + 60) % 1440)));
        // receive returns null when the push added no notification.
        assertNull(receive(50L, "Quiet"));

        spns.disableQuietTime();
        spns.setNotificationBuilder(null);
        assertNull(receive(51L, "Hidden"));
        awaitEvent(device, 51L, "received");

        // With statistics switched off and max-age still 0, the next push fetches this
        // configuration, so request 52 must go unreported.
        routes.deliveryStatisticsEnabled = false;
        routes.maxAgeSeconds = 0;
        spns.setNotificationBuilder(SaleBuilder.class);
        assertEquals("Sale", receive(52L, "Shown").extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Tasks run one at a time: the second ping runs after any statistics call the first let in.
        for (int i = 0; i < 2; i++) {
            Outcome outcome = new Outcome();
            spns.ping(outcome);
            await(outcome::done);
        }
        // Requests 50, silenced by quiet time, and 52, sent after the switch, must have no
        // delivery event; 51 was reported above.
        for (PushServiceRoutes.DeliveryEvent event : routes.deliveryEvents) {
            assertFalse(event.requestId == 50L || event.requestId == 52L);
        }
    }

    // The configuration is revalidated with its ETag (a 304 keeps it), then kept for max-age.
    @Test
    public void configurationIsRevalidatedThenCached() throws Exception {
        PushServiceRoutes.Device device = register("women");
        // Three hundred seconds lets the configuration fetched for push 60 serve push 61 without a
        // new request.
        routes.maxAgeSeconds = 300;
        receive(60L, "One");
        awaitEvent(device, 60L, "received");
        // Counted after the first push; the second push must add no configuration request.
        int requests = routes.configurationRequests.get();
        receive(61L, "Two");
        awaitEvent(device, 61L, "received");
        assertEquals(requests, routes.configurationRequests.get());
    }

    // A change the server did not get stays marked dirty and is sent by the next ping.
    @Test
    public void failedChangeIsSentByNextPing() throws Exception {
        final PushServiceRoutes.Device device = register("women");
        // Offline, the commit cannot reach the server, so the tag change stays pending.
        server.setOffline(true);
        spns.editRegistration().addTag("sale").commit();
        Outcome offline = new Outcome();
        spns.ping(offline);
        await(offline::done);
        // The ping reports the failure, and the server still lacks the tag.
        assertNotNull(offline.failure);
        assertFalse(device.tags.contains("sale"));

        server.setOffline(false);
        Outcome online = new Outcome();
        // Back online, this ping carries the pending change.
        spns.ping(online);
        await(online::done);
        assertNull(online.failure);
        assertTrue(device.tags.contains("sale"));
    }

    // Tags longer than the server's limit are refused by the editor.
    @Test
    public void tooLongTagIsRefused() throws Exception {
        // 192 characters is one over the limit; 191 must then pass, bounding the check from both
        // sides.
        char[] name = new char[192];
        Arrays.fill(name, 't');
        try {
            // addTag throws at once, before any commit.
            spns.editRegistration().addTag(new String(name));
            fail("a 192-character tag was accepted");
        } catch (SPNSTagNameTooLongException e) {
            assertEquals(191, e.getTagNameLengthLimit());
        }
        spns.editRegistration().addTag(new String(name, 0, 191));
    }

    /**
     * Enables push, adds the tags and commits, then waits for three things: a registration id, a
     * server device with that token, and a stored device secret. Only then is the returned device
     * complete and tied to this client.
     */
    private PushServiceRoutes.Device register(String... tags) throws Exception {
        SPNSRegistrationEditor editor = spns.editRegistration().enablePush();
        for (String tag : tags) {
            editor.addTag(tag);
        }
        editor.commit();
        await(() -> spns.getRegistrationId() != null && routes.deviceWithToken(spns.getRegistrationId()) != null
                && SPNSEngineFactory.getInstance().getEngine(app).getPreferences().getDeviceSecret() != null);
        return routes.deviceWithToken(spns.getRegistrationId());
    }

    /** Hands a push to the app's messaging service, as Firebase does; returns the notification shown. */
    private Notification receive(long requestId, String alert) {
        Map<String, String> data = new HashMap<>();
        data.put("alert", alert);
        data.put("SPNS-Request-Id", String.valueOf(requestId));
        data.put("campaign", "winter");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(manager).size();
        FcMessagingService service = Robolectric.buildService(FcMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage("731958204617", data, null));
        // Returns the first notification added after the count, or null when none was posted.
        return shadowOf(manager).size() > before ? shadowOf(manager).getAllNotifications().get(before) : null;
    }

    /** Runs the location service for each intent LocationManager started it with (status and fixes). */
    private void handleLocationUpdates() {
        Intent intent;
        // Drains every started service, asserts each is the location handler, and calls
        // onHandleIntent directly on the test thread.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(SPNSLocationHandlerService.class.getName(), intent.getComponent().getClassName());
            Robolectric.buildService(SPNSLocationHandlerService.class, intent).create().get().onHandleIntent(intent);
        }
    }

    /**
     * Polls the recorded events for one with this request id and name whose device secret maps
     * back to this very device, so events of other registrations never match.
     */
    private void awaitEvent(final PushServiceRoutes.Device device, final long requestId, final String name) throws Exception {
        await(() -> {
            for (PushServiceRoutes.DeliveryEvent event : routes.deliveryEvents) {
                if (event.requestId == requestId && event.event.equals(name) && device == routes.devices.get(event.deviceSecret)) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper each round so posted
     * callbacks run; fails the test when time runs out.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** An app's own notification builder. */
    public static class SaleBuilder extends BasicPushNotificationBuilder {
        /**
         * Only the title changes, so a push shown through this builder has the title "Sale".
         */
        @Override
        protected CharSequence getTitle(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
            return "Sale";
        }
    }

    /**
     * Records the end of an SPNS task; the fields are volatile because the listener is called off
     * the test thread while await polls them, and failure stays null on success.
     */
    private static final class Outcome extends SPNSTaskListener {
        volatile boolean done;
        volatile Throwable failure;

        boolean done() {
            return done;
        }

        @Override
        public void onSuccess() {
            done = true;
        }

        @Override
        public void onFailure(@NonNull Throwable cause) {
            // failure is written before done, so once done reads true the failure is visible too.
            failure = cause;
            done = true;
        }
    }
}
