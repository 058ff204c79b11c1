/*
 * One Robolectric test: it starts FenravoKit on the test application and checks that the
 * advertising id the kit obtains ends up in the AppNexus SDK settings. It clears aaid first, then
 * polls every 20 ms (idling the main looper) for up to 20 s until the init callback has run.
 */
package fi.fenravo.kit.sanomakit_advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.appnexus.opensdk.utils.Settings;

import fi.fenravo.kit.sanomakit_base.FenravoKit;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SKAdvertisementInitializerTest {

    @Test
    public void kitStartHandsTheAdvertisingIdToTheAdSdk() throws Exception {
        // The application registered the initializer and started the kit; a later start (as the
        // app's) waits for every earlier one.
        Application app = RuntimeEnvironment.getApplication();
        // Cleared so that a value left by an earlier test cannot satisfy the equality below.
        Settings.getSettings().aaid = null;
        AtomicBoolean initialized = new AtomicBoolean();
        FenravoKit.init(app, () -> initialized.set(true));
        // The sleep sits in the update clause, so it runs only after a failed check; the idle runs
        // the main-looper work the callback waits for.
        for (long end = System.currentTimeMillis() + 20000; !initialized.get(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("kit start timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Checked first so that the next equality cannot pass with both ids null.
        assertNotNull(FenravoKit.getInstance().getAdvertisingId());
        assertEquals(FenravoKit.getInstance().getAdvertisingId(), Settings.getSettings().aaid);
    }
}
