/*
 * Checks with Robolectric that clicking the image on a freshly set-up ShutdownActivity starts a
 * VIEW intent for the shop site's host and finishes the activity, so the user is sent from the app
 * to the site.
 */
package nl.bririlio.fashionchick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import nl.bririlio.fashionchick.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShutdownActivityTest {

    @Test
    public void theImageSendsTheUserToTheShopSite() {
        AppRun.freshProcess();
        ShutdownActivity shutdown = Robolectric.buildActivity(ShutdownActivity.class).setup().get();
        shutdown.findViewById(R.id.image).performClick();
        // getNextStartedActivity takes the intent the click queued; if the click started nothing
        // it returns null.
        Intent web = shadowOf(shutdown).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("www.storefront.example", web.getData().getHost());
        assertTrue(shutdown.isFinishing());
    }
}
