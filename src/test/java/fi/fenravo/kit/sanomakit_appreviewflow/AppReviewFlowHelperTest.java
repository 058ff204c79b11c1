/*
 * Tests AppReviewFlowHelper's session counting and its review dialog. Before each test the kit is
 * started and waited for, the helper singleton is reset through reflection, and its counters are
 * cleared. update(3, 2) is then applied; the tests treat 3 as the session limit and 2 as how often
 * the request may be shown. The listener records every button callback in choices, so tests
 * compare the order of the choices made.
 */
package fi.fenravo.kit.sanomakit_appreviewflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import fi.fenravo.kit.sanomakit_base.FenravoKit;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppReviewFlowHelperTest {

    /**
     * setup() takes the activity through create, start and resume; close() destroys it after each
     * test.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();
    private AppReviewFlowHelper helper;
    private final List<String> choices = new ArrayList<>();
    private final AppReviewView.AppReviewFlowListener listener = new AppReviewView.AppReviewFlowListener() {
        public void feedBackClicked() { choices.add("feedback"); }
        public void feedbackNoClicked() { choices.add("feedbackNo"); }
        public void rateClicked() { choices.add("rate"); }
        public void rateNoClicked() { choices.add("rateNo"); }
    };

    @Before
    public void freshSessionCount() throws Exception {
        // Let the kit start of the application (which counts a session) finish first.
        AtomicBoolean initialized = new AtomicBoolean();
        // resetCounter below only leaves a count of zero if this startup session has already been
        // counted.
        FenravoKit.init(RuntimeEnvironment.getApplication(), () -> initialized.set(true));
        for (long end = System.currentTimeMillis() + 20000; !initialized.get(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("kit did not start");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A process holds one helper for its one application; each test has an application of its own.
        Field instance = AppReviewFlowHelper.class.getDeclaredField("instance");
        // instance is private, so it must be made accessible; setting it to null keeps getInstance
        // below from returning a helper left over from an earlier test.
        instance.setAccessible(true);
        instance.set(null, null);
        helper = AppReviewFlowHelper.getInstance(activity);
        helper.resetCounter();
        helper.resetCurrentNumberOfAppReviewShown();
        helper.setShouldShowAlwaysAfterCounterLimit(false);
        helper.update(3, 2);
    }

    @After
    public void close() {
        controller.destroy();
    }

    private static AppReviewFlowConfigSet configSet() {
        return new AppReviewFlowConfigSet(new AppReviewFlowViewConfigSet("Do you like the app?", "Yes", "No"),
                new AppReviewFlowViewConfigSet("Tell us why?", "Send feedback", "No thanks"),
                new AppReviewFlowViewConfigSet("Rate us?", "Rate", "Not now"));
    }

    /**
     * Each doAtInit call counts one session.
     */
    private void sessions(int count) {
        for (int i = 0; i < count; i++) {
            helper.doAtInit();
        }
    }

    @Test
    public void reviewIsAskedAtTheSessionLimitAndYesLeadsToRating() {
        // With a limit of 3, two sessions are not enough and the third makes the request due.
        sessions(2);
        assertFalse(helper.shouldRatingRequestBeShown());
        sessions(1);
        assertTrue(helper.shouldRatingRequestBeShown());

        AlertDialog popup = helper.getAppReviewPopup(activity, configSet(), listener);
        popup.show();
        TextView request = popup.findViewById(R.id.requestText);
        Button yes = popup.findViewById(R.id.yesButton);
        assertEquals("Do you like the app?", request.getText().toString());
        // Yes on the first screen switches the same dialog to the rating texts; the second Yes
        // calls rateClicked and marks the app rated, after which the request is never due again.
        yes.performClick();
        assertEquals("Rate us?", request.getText().toString());
        assertEquals("Rate", yes.getText().toString());
        yes.performClick();

        assertEquals(List.of("rate"), choices);
        assertTrue(helper.isRated());
        assertFalse(helper.shouldRatingRequestBeShown());
    }

    @Test
    public void noLeadsToFeedbackAndItsChoices() {
        AppReviewView view = helper.getAppReviewView(activity, configSet(), listener);
        // No on the first screen switches to the feedback texts; there, Yes calls feedBackClicked
        // and No calls feedbackNoClicked, and neither marks the app rated.
        view.findViewById(R.id.noButton).performClick();
        assertEquals("Tell us why?", ((TextView) view.findViewById(R.id.requestText)).getText().toString());
        view.findViewById(R.id.yesButton).performClick();
        view.findViewById(R.id.noButton).performClick();
        assertEquals(List.of("feedback", "feedbackNo"), choices);
        assertFalse(helper.isRated());
    }

    @Test
    public void askedOnMultiplesOfTheLimitOrAlwaysAfterItUntilShownEnough() {
        // Four sessions is past the limit but not a multiple of 3, so the request is due only
        // while showing it always after the limit is switched on.
        sessions(4);
        assertFalse(helper.shouldRatingRequestBeShown());
        helper.setShouldShowAlwaysAfterCounterLimit(true);
        assertTrue(helper.shouldRatingRequestBeShown());
        helper.setShouldShowAlwaysAfterCounterLimit(false);
        // Two more sessions make six, a multiple of 3, so the request is due again.
        sessions(2);
        assertTrue(helper.shouldRatingRequestBeShown());

        // Each getAppReviewView call counts one showing; after the second, the limit of 2 from
        // update(3, 2) is reached and the request is no longer due.
        helper.getAppReviewView(activity, configSet(), listener);
        assertTrue(helper.shouldRatingRequestBeShown());
        helper.getAppReviewView(activity, configSet(), listener);
        assertFalse(helper.shouldRatingRequestBeShown());
    }
}
