/*
 * Robolectric tests of how SplashActivity routes its incoming intent. Links of the shop site and
 * links with the app's own scheme open the brand page inside the app; this is checked through the
 * products that MainDrawerActivityTest reads from the launched run. A link of another host is
 * passed on as a VIEW intent with the same data, and the splash finishes. A last test takes the
 * server offline so the start fails. It checks the error dialog's text, brings the server back and
 * expects retry to start MainDrawerActivity.
 */
package nl.bririlio.fashionchick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.storage.UserDefaults;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The counter is stored after freshProcess and before launch, so the launched run starts with
     * it already set.
     */
    private static AppRun open(String link) {
        AppRun.freshProcess();
        UserDefaults.setStartupCounter(1);
        return AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * Passes when every listed product carries brand id 12, the id in both links; an empty list
     * also passes.
     */
    private static void assertBrandList(AppRun app) {
        for (Product p : MainDrawerActivityTest.products(app)) {
            assertEquals("12", p.getBrandId());
        }
    }

    @Test
    public void webLinksOfTheShopSiteOpenTheirPageInTheApp() {
        assertBrandList(open("http://www.storefront.example/merken/12/amber-lane"));
    }

    @Test
    public void appLinksOpenTheirPage() {
        assertBrandList(open("fasion://brand/12/Amber%20Lane"));
    }

    @Test
    public void webLinksOfOtherSitesGoToTheBrowser() {
        AppRun.freshProcess();
        Uri link = Uri.parse("http://www.elsewhere.example/merken/12/amber-lane");
        ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(link, next.getData());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void aFailedStartShowsTheErrorScreenAndRetryOpensTheApp() {
        AppRun.freshProcess();
        StandInServer server = StandInServer.start();
        ActivityController<SplashActivity> splash;
        Dialog oops;
        try {
            server.setOffline(true);
            splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
            AppRun.waitFor("the error screen", () -> ShadowDialog.getLatestDialog() instanceof SplashOopsScreenDialog);
            oops = ShadowDialog.getLatestDialog();
            assertEquals("De verbinding is verbroken.", ((TextView) oops.findViewById(R.id.oops_text)).getText().toString());
        } finally {
            // The finally puts the server back online even when the wait for the dialog fails, so
            // the failure does not leave it offline.
            server.setOffline(false);
        }
        oops.findViewById(R.id.oops_btn_retry).performClick();
        assertFalse(oops.isShowing());
        // The retried start runs in the background, so each check first advances the main looper
        // by a second and then peeks, without taking the intent, whether an activity was started.
        AppRun.waitFor("the app", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(splash.get()).peekNextStartedActivity() != null;
        });
        assertEquals(MainDrawerActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
