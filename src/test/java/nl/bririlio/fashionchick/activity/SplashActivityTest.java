package nl.bririlio.fashionchick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.storage.UserDefaults;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static AppRun open(String link) {
        AppRun.freshProcess();
        UserDefaults.setStartupCounter(1);
        return AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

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
}
