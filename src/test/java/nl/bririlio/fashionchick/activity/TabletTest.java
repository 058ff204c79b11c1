/*
 * Runs one scenario on the app that MainDrawerActivityTest.home() starts, moving through drawer
 * items "4", "5" and "7" in that order. Each fragment and its views are waited for before anything
 * is asserted, because their content arrives asynchronously.
 */
package nl.bririlio.fashionchick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.fragment.BrandCategoryListFragment;
import nl.bririlio.fashionchick.fragment.ProductListFragment;
import nl.bririlio.fashionchick.fragment.SettingsFragment;
import nl.bririlio.fashionchick.utils.DeviceUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.ShopApiRoutes;

/** The tablet branches: the toolbar's product list buttons, the letter grid, the inline newsletter form. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-land")
public class TabletTest {

    @Test
    public void tabletsShowListButtonsInTheToolbarTheLetterGridAndTheInlineNewsletterForm() {
        AppRun app = MainDrawerActivityTest.home();
        // Every check below uses the tablet layouts, so this fails early if the large-land
        // qualifier does not make DeviceUtil report a tablet.
        assertTrue(DeviceUtil.isTablet());

        app.openDrawerItem("4");
        app.waitForTop(ProductListFragment.class);
        View buttons = app.activity.findViewById(R.id.actionbar_buttons);
        // Visibility is polled rather than asserted once, so the bar may become visible some time
        // after the product list is on top.
        AppRun.waitFor("the toolbar buttons", () -> buttons.getVisibility() == View.VISIBLE);
        assertEquals("Sorteren", ((TextView) app.activity.findViewById(R.id.actionbar_sort_button)).getText().toString());

        app.openDrawerItem("5");
        app.waitForTop(BrandCategoryListFragment.class);
        GridLayout letters = app.view(R.id.shop_grid);
        // More than one child is required, so a grid holding a single view does not count as
        // filled.
        AppRun.waitFor("the letter grid", () -> letters.getChildCount() > 1);

        app.openDrawerItem("7");
        app.waitForTop(SettingsFragment.class);
        ((EditText) app.view(R.id.login_newsletter_name)).setText("Els");
        ((EditText) app.view(R.id.login_newsletter_email)).setText("els@example.com");
        app.view(R.id.settings_btn_newsletter).performClick();
        // The sign-up is confirmed on the server side: the address must appear in the subscribers
        // of the ShopApiRoutes route.
        AppRun.waitFor("the sign-up", () -> app.server.route(ShopApiRoutes.class).subscribers.contains("els@example.com"));
    }
}
