/*
 * Tests the GigyaLoginManager singleton against the StandInServer: its analytics routes capture
 * engine messages, and the Gigya calls are answered by the same server. All listeners append what
 * they hear to one list in order, and tests compare the whole list, so order and duplicates count.
 * setUp restarts the analytics engine, clears captured messages, initializes the manager, and
 * clears its language and listeners; tearDown destroys any activity a test built and logs out a
 * remaining session. idsSentNow sends a section view and returns the ids of the newest captured
 * message, showing whether the engine carries the Gigya UID.
 */
package fi.fenravo.kit.sanomakit_gigya;

import static fi.fenravo.kit.sanomakit_analytics_base.AnalyticsRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebViewClient;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.android.GSPluginFragment;
import com.google.gson.JsonArray;

import fi.fenravo.kit.sanomakit_analytics_base.AnalyticsRun;
import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.SectionView;
import fi.fenravo.kit.sanomakit_gigya.model.AccountsLoginResponse;
import fi.fenravo.kit.sanomakit_gigya.model.StartScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import standin.AnalyticsRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GigyaLoginManagerTest {

    private static final String SCREEN_SET = "Default-RegistrationLogin";

    /**
     * One manager instance serves every test, which is why setUp and tearDown reset its state.
     */
    private final GigyaLoginManager manager = GigyaLoginManager.getInstance();
    /**
     * Routes for captured analytics messages, set in setUp.
     */
    private AnalyticsRoutes sac;
    /** What the listeners heard, in order. */
    private final List<String> heard = new ArrayList<>();
    /**
     * The account from the last successful login, for checking its fields.
     */
    private AccountsLoginResponse account;
    private ActivityController<FragmentActivity> controller;

    private final GigyaLoginManager.LoginListener loginListener = new GigyaLoginManager.LoginListener() {
        @Override
        public void onLoginSuccess(GSObject user, AccountsLoginResponse response) {
            account = response;
            heard.add("login");
        }

        @Override
        public void failure(Throwable failureInfo) {
            heard.add("failure: " + failureInfo.getMessage());
        }
    };

    private final GigyaLoginManager.LogoutListener logoutListener = new GigyaLoginManager.LogoutListener() {
        @Override
        public void onLogoutSuccess() {
            heard.add("logout");
        }

        @Override
        public void failure(Throwable failureInfo) {
            heard.add("failure: " + failureInfo.getMessage());
        }
    };

    private final SKGigyaPluginListener pluginListener = new SKGigyaPluginListener() {
        @Override
        public void onLoad(GSPluginFragment fragment, GSObject event) {
            // Records the screen-set name of a load event, or an empty name if the event has none.
            heard.add("load " + event.getString("screenSet", ""));
        }

        @Override
        public void onEvent(GSPluginFragment fragment, GSObject event) {
            heard.add("event " + event.getString("eventName", ""));
        }

        @Override
        public void onError(GSPluginFragment fragment, GSObject error) {
            // Records the error code, or -1 when the error carries none.
            heard.add("error " + error.getInt("errorCode", -1));
        }
    };

    /**
     * A one-entry map with the login id, passed as the user parameters of a dialog or plugin
     * fragment.
     */
    private static Map<String, String> user(String loginID) {
        return Collections.singletonMap("loginID", loginID);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        sac = StandInServer.start().route(AnalyticsRoutes.class);
        // Messages are cleared after the engine restart, so counts start from this test.
        AnalyticsRun.restartEngine();
        sac.messages.clear();
        manager.init(RuntimeEnvironment.getApplication(), "3_standin-key");
        // Language and listeners are cleared because an earlier test may have set them on the
        // shared manager.
        manager.setLanguage(null);
        manager.setLoginListener(null);
        manager.setLogoutListener(null);
    }

    @After
    public void tearDown() {
        // the kit tracks its task root activity: each test's activity ends with the test
        if (controller != null) {
            controller.destroy();
        }
        // Logs out only when a session exists; without one, logout reports a failure.
        if (manager.isUserLoggedIn()) {
            manager.logout(null);
            idle();
        }
    }

    /** The ids of the next analytics message: the engine's login goes with every event. */
    private JsonArray idsSentNow() throws Exception {
        // Takes the message count before sending; for example, with 3 messages it waits for a
        // fourth and reads the ids at index 3.
        int before = sac.messages.size();
        Engine.send(new SectionView(null, null, null, false, 0L, ContentView.ViewEventType.Appear, "/account"));
        await(() -> sac.messages.size() > before);
        return sac.messages.get(sac.messages.size() - 1).getAsJsonArray("ids");
    }

    private void logIn(String loginID) {
        // Opens the login screen of the screen set for the given user; idling runs the response
        // posted to the main thread, so the listener has been called on return.
        manager.showGigyaDialog(SCREEN_SET, StartScreen.LOGIN.getScreenName(), user(loginID), loginListener);
        idle();
    }

    @Test
    public void dialogLogsInTheNamedUserAndTheEngineGetsTheUid() throws Exception {
        logIn("anna.de.vries@example.com");

        assertEquals(Collections.singletonList("login"), heard);
        assertEquals("Anna", account.getFirstName());
        assertEquals("De Vries", account.getLastName());
        assertEquals("anna.de.vries@example.com", account.getEmail());
        assertNotNull(account.getUIDSignature());
        assertNotNull(account.getSignatureTimestamp());
        assertTrue(manager.isUserLoggedIn());
        JsonArray ids = idsSentNow();
        // The first id entry is of type gigya and carries the logged-in account's UID.
        assertEquals("gigya", ids.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals(account.getUID(), ids.get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void pluginFragmentShowsTheScreenSetAndLogsIn() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        manager.setLoginListener(loginListener);
        GSPluginFragment fragment = manager.getPluginFragment("accounts.screenSet", SCREEN_SET,
                StartScreen.LOGIN.getScreenName(), user("bo@example.com"), pluginListener,
                (canceled, event) -> heard.add("dismissed " + canceled));

        // commitNow attaches the fragment at once, and the whole load, event, login and dismiss
        // sequence has happened before the next line, without idling.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // Order: the plugin load, the plugin's login event, the login listener, then the dismiss
        // callback reporting it was not canceled.
        assertEquals(Arrays.asList("load " + SCREEN_SET, "event login", "login", "dismissed false"), heard);
        assertEquals("bo@example.com", account.getEmail());
    }

    @Test
    public void webViewShowsProgressAndPassesItsContainersPluginEvents() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        GSWebView webView = manager.getWebView(activity, new GSWebView.ProgressRequestListener() {
            @Override
            public void showProgress() {
                heard.add("show");
            }

            @Override
            public void hideProgress() {
                heard.add("hide");
            }
        }, pluginListener);
        activity.setContentView(webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Starting a page calls showProgress; the list asserted below shows hideProgress is called
        // before the first plugin event reaches the listener.
        client.onPageStarted(webView, "https://accounts.example/screenset.html", null);
        // A gsapi plugin-event URL is consumed, returning true, and passed on by eventName only
        // when containerID is SA_screenset_container; the next URL, from another container, adds
        // nothing to the list.
        assertTrue(client.shouldOverrideUrlLoading(webView, "gsapi://on_plugin_event?containerID=SA_screenset_container&eventName=load&screenSet=" + SCREEN_SET));
        client.shouldOverrideUrlLoading(webView, "gsapi://on_plugin_event?containerID=other&eventName=load");
        // An error event goes to onError with errorCode read as an int, here 206001; the next
        // event name goes to onEvent.
        client.shouldOverrideUrlLoading(webView, "gsapi://on_plugin_event?containerID=SA_screenset_container&eventName=error&errorCode=206001");
        client.shouldOverrideUrlLoading(webView, "gsapi://on_plugin_event?containerID=SA_screenset_container&eventName=afterSubmit");

        assertEquals(Arrays.asList("show", "hide", "load " + SCREEN_SET, "error 206001", "event afterSubmit"), heard);
        // An ordinary page URL is not consumed, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://accounts.example/next.html"));
    }

    @Test
    public void logoutEndsTheSessionAndTheEngineLoginAndRefreshAnswersForTheSession() throws Exception {
        logIn("cas@example.com");
        List<GSResponse> responses = new ArrayList<>();
        // While logged in, the refresh answer carries the same UID as the login response.
        manager.refreshAccount(RuntimeEnvironment.getApplication(), (method, response, context) -> responses.add(response));
        idle();
        assertEquals(account.getUID(), responses.get(0).getData().getString("UID", null));

        manager.logout(logoutListener);
        idle();

        assertEquals(Arrays.asList("login", "logout"), heard);
        assertFalse(manager.isUserLoggedIn());
        // After logout the engine's ids no longer include a gigya entry.
        assertFalse(idsSentNow().toString().contains("gigya"));
        manager.refreshAccount(RuntimeEnvironment.getApplication(), (method, response, context) -> responses.add(response));
        idle();
        // Without a session the refresh is answered with error code 403.
        assertEquals(403, responses.get(1).getErrorCode());
    }

    @Test
    public void requestsWithoutScreenSetUserOrSessionFailAndTheLanguageNamesTheScreenSetOnce() {
        // An empty screen set fails at once with a message; no request is made.
        manager.showGigyaDialog("", (String) null, loginListener);
        // Nobody is logged in, so logout fails with the session message.
        manager.logout(logoutListener);
        // With no start screen or user, the screen set still loads, and the server's answer
        // arrives as a plugin error 400. The login listener hears nothing.
        manager.showGigyaDialog(SCREEN_SET, null, null, loginListener, null, pluginListener);
        idle();
        assertEquals(Arrays.asList("failure: Screen-set must be provided!",
                "failure: Logout failed! Gigya session is null or invalid!",
                "load " + SCREEN_SET, "error 400"), heard);
        assertFalse(manager.isUserLoggedIn());

        heard.clear();
        // With language "nl" the screen-set name gets a "-nl" suffix, and a name already ending in
        // "-nl" is not suffixed again: both calls load the same screen set.
        manager.setLanguage("nl");
        manager.showGigyaDialog(SCREEN_SET, null, null, null, null, pluginListener);
        manager.showGigyaDialog(SCREEN_SET + "-nl", null, null, null, null, pluginListener);
        idle();
        assertEquals(Arrays.asList("load " + SCREEN_SET + "-nl", "error 400", "load " + SCREEN_SET + "-nl", "error 400"), heard);
    }
}
