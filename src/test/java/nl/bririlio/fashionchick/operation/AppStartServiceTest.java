/*
 * Drives the app's start-up and feed selection against StandInServer under Robolectric, then
 * checks what they leave in FeedManager, Dictionary, UserDefaults and AppConf. Each call hands an
 * Outcome to the app; Outcome is both the listener and the AtomicReference that holds the answer.
 * await then idles the main looper until a callback fills that reference, so callbacks posted to
 * the main thread run on the test thread. setUp starts the server, sets the API base URL and
 * clears FeedManager before each test, and tearDown puts the server back online.
 */
package nl.bririlio.fashionchick.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import nl.bririlio.fashionchick.api.BaseAPIConfiguration;
import nl.bririlio.fashionchick.api.retrofit.ApiManager;
import nl.bririlio.fashionchick.model.Feed;
import nl.bririlio.fashionchick.model.Language;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.storage.UserDefaults;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartServiceTest {

    /**
     * Set in every setUp; two tests switch it offline and one adds a route to it.
     */
    private StandInServer server;

    /** Hears a start-up or feed selection as the app's callers do; waitFor gives null on success, else the error. */
    static final class Outcome extends AtomicReference<Object>
            implements AppStartService.AppStartListener, AppStartService.FeedSelectionListener {
        /**
         * Any non-null value that is not a Throwable marks success; "ok" only ends await's loop.
         */
        @Override
        public void onSuccess() {
            set("ok");
        }

        /**
         * A null throwable would leave the reference null, so await would fail on its 20-second
         * timeout instead of returning.
         */
        @Override
        public void onFailure(Throwable throwable) {
            set(throwable);
        }

        Throwable waitFor() throws InterruptedException {
            await(this);
            // Only a Throwable counts as failure, and the "ok" marker maps to null, so tests can
            // write assertEquals(null, ...) for success.
            return get() instanceof Throwable ? (Throwable) get() : null;
        }
    }

    /** Starts the app's data as SplashActivity does and waits: null on success, else the error. */
    static Throwable startApplication() throws InterruptedException {
        // A new Outcome is made for each call, because a used one is already non-null and await
        // would return at once.
        Outcome outcome = new Outcome();
        AppStartService.getInstance().startAppLication(outcome);
        return outcome.waitFor();
    }

    /** Selects the feed as the feed dialogs do and waits: null on success, else the error. */
    static Throwable selectFeed(Feed feed) throws InterruptedException {
        Outcome outcome = new Outcome();
        FeedManager.getInstance().selectFeed(feed, outcome);
        return outcome.waitFor();
    }

    /**
     * Polls every 10 ms for up to 20 seconds. Each pass idles the main looper so that runnables
     * posted there, such as listener callbacks, run on this thread. It returns as soon as the
     * reference is non-null; past the deadline, fail ends the test.
     */
    static void await(AtomicReference<?> outcome) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; outcome.get() == null; Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void setUp() {
        server = StandInServer.start();
        BaseAPIConfiguration.setBaseUrl("http://api.storefront.example/v3");
        // FeedManager is reached through getInstance and outlives a test, so it is cleared here to
        // keep a feed chosen in one test from carrying into the next.
        FeedManager.getInstance().clear();
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so an offline flag set by a test is reset before the
        // next one.
        server.setOffline(false);
    }

    @Test
    public void startUpLoadsFeedsDictionaryAndConfigurationAndSelectsTheFeed() throws Exception {
        // null here means onSuccess was heard.
        assertEquals(null, startApplication());

        assertEquals("nl", FeedManager.getInstance().getCurrentFeed().getId());
        assertEquals("Nederland", FeedManager.getInstance().getCurrentFeed().getCountry());
        assertEquals(2, FeedManager.getInstance().getFeedList().size());
        assertEquals("Inloggen", Dictionary.get("LOGIN"));
        assertEquals("Kledingkast", Dictionary.get("WARDROBE"));
        // Start-up also stores the selected language id and a flag that a feed was selected.
        assertEquals("nl", UserDefaults.getString("UDK_selected_language_id"));
        assertTrue(UserDefaults.getBoolean("UDK_was_feed_selected"));
        assertTrue(AppConf.getConfiguration().getIconLoginHDPI().endsWith("/img/login_hdpi.png"));
    }

    @Test
    public void aFeedWhoseLoadFailedLoadsWhenChosenAgain() throws Exception {
        assertEquals(null, startApplication());
        Feed feed = FeedManager.getInstance().getCurrentFeed();
        AtomicInteger languageLoads = new AtomicInteger();
        // The route counts each request whose path ends in /translate.json and returns null for
        // every request.
        server.addRoute(request -> {
            if (request.path.endsWith("/translate.json")) {
                languageLoads.incrementAndGet();
            }
            return null;
        });
        // With the feed cleared and the server offline, selecting it must fail (assertNotNull).
        // The same Feed object is then selected again once the server is online.
        FeedManager.getInstance().clear();
        server.setOffline(true);
        assertNotNull(selectFeed(feed));

        server.setOffline(false);
        assertEquals(null, selectFeed(feed));
        // The count of 1 checks that the retry fetched translate.json once after the failed
        // attempt.
        assertEquals("the languages are loaded for the chosen feed", 1, languageLoads.get());
    }

    @Test
    public void withNoServerTheAssetsDictionaryLoads() throws Exception {
        server.setOffline(true);
        // a new client: the server drops new connections only
        ApiManager.getInstance().createApi();
        // With no server, start-up fails, and the test goes on to use the translate.json shipped
        // in the app's assets.
        assertNotNull(startApplication());

        AtomicReference<List<Language>> languages = new AtomicReference<>();
        // parseLanguages reads the asset stream and answers through the listener; await idles the
        // main looper in case the answer is posted there.
        ObjectManager.getInstance().parseLanguages(RuntimeEnvironment.getApplication().getAssets().open("translate.json"),
                new ObjectListener<List<Language>>() {
                    @Override
                    public void onSuccess(List<Language> result) {
                        languages.set(result);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        fail(throwable.toString());
                    }
                });
        await(languages);
        // The first language in the asset is expected to be Dutch.
        Language dutch = languages.get().get(0);
        assertEquals("nl", dutch.getId());
        FeedManager.getInstance().selectLanguage(dutch);
        // Selecting the language fills Dictionary from the asset. A key the dictionary lacks comes
        // back wrapped in dollar signs, as NO_SUCH_KEY shows.
        assertEquals("Zoeken", Dictionary.get("SEARCH"));
        assertEquals("$NO_SUCH_KEY$", Dictionary.get("NO_SUCH_KEY"));
    }
}
