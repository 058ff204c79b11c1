package fi.fenravo.kit.sanomakit_analytics_base;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Test helper for the analytics tests: the engine is a process-wide singleton that only its first
 * init builds, so each test drops it and starts a fresh one on its own application.
 */
public final class AnalyticsRun {

    private AnalyticsRun() {
    }

    public static void dropEngine() throws Exception {
        Field field = Engine.class.getDeclaredField("coreEngine");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A fresh engine whose backends reach the stand-in server. */
    public static Engine restartEngine() throws Exception {
        StandInServer.start();
        dropEngine();
        Engine.init(RuntimeEnvironment.getApplication());
        return Engine.getInstance();
    }

    /** Waits up to 10 s for the condition, running the main looper meanwhile. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
