/*
 * Checks, on a large-screen configuration, that the welcome dialog lists its own feed cells, ticks
 * the stored feed first, keeps one cell ticked at a time, and that its footer button switches the
 * current feed and starts the splash activity. The test starts the app, shows the dialog over a
 * bare Activity, clicks a cell and then the button, and waits for the dialog to close before it
 * reads the feed and the next started activity.
 */
package nl.bririlio.fashionchick.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.SplashActivity;
import nl.bririlio.fashionchick.operation.FeedManager;

/** On tablets the welcome dialog lists one cell per feed itself: one choice at a time, the stored feed first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class WelcomeDialogTabletTest {

    @After
    public void tearDown() throws Exception {
        // Runs after each test so that whatever DialogsTest.settle completes does not carry into
        // the next test.
        DialogsTest.settle();
    }

    @Test
    public void cellsPickOneFeedAndTheButtonRestartsWithIt() throws Exception {
        // The app is started before the dialog is built, so the FeedManager state that the
        // assertions read below is in place.
        DialogsTest.startApp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WelcomeDialog dialog = new WelcomeDialog(activity);
        dialog.show();
        LinearLayout cells = dialog.findViewById(R.id.language_dialog_list);
        // There are two cells, one per feed, and cell 0 is the stored feed.
        assertEquals(2, cells.getChildCount());
        assertTrue("the stored feed is ticked", check(cells, 0).isChecked());

        cells.getChildAt(1).performClick();
        assertFalse(check(cells, 0).isChecked());
        assertTrue(check(cells, 1).isChecked());

        dialog.findViewById(R.id.language_dialog_footer_btn).performClick();
        // The button's work finishes after the click returns, so the test polls until the dialog
        // has closed before it checks the results.
        DialogsTest.await(() -> !dialog.isShowing());
        // The current feed's id is now "be", which is the feed behind cell 1 that was picked
        // above.
        assertEquals("be", FeedManager.getInstance().getCurrentFeed().getId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    private static CheckBox check(LinearLayout cells, int i) {
        // All cells share the checkbox id, so the lookup runs inside cell i rather than on the
        // whole list, where it would only ever find the first box.
        return ((LinearLayout) cells.getChildAt(i)).findViewById(R.id.dialog_welcome_cell_check);
    }
}
