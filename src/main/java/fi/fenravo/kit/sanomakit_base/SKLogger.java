/*
 * Wraps android.util.Log with a global on/off switch and a LogType that picks the priority; every
 * call, with or without a throwable, goes through the three-argument log method.
 */
package fi.fenravo.kit.sanomakit_base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * Sends every message to android.util.Log under the single tag "FenravoKit". Output is on by
 * default and is overwritten by FenravoKit.init from FenravoKit.DEBUG.
 */
public class SKLogger {

    public static final String LOG_TAG = "FenravoKit";

    /**
     * Package-private so FenravoKit.init can set it.
     */
    static boolean logEnabled = true;

    /**
     * Passes a null throwable to the three-argument form.
     */
    public static void log(@NonNull LogType logType, @NonNull String message) {
        log(logType, message, null);
    }

    public static void log(@NonNull LogType logType, @NonNull String message, @Nullable Throwable throwable) {
        // When logging is disabled, every message is dropped before the switch, whatever its type.
        if (logEnabled) {
            switch (logType) {
                case VERBOSE:
                    logVerbose(message, throwable);
                    break;
                case DEBUG:
                    logDebug(message, throwable);
                    break;
                case INFO:
                    logInfo(message, throwable);
                    break;
                case WARNING:
                    logWarning(message, throwable);
                    break;
                case ERROR:
                    logError(message, throwable);
                    break;
                // None of the five current LogType values reaches this branch; a value added later
                // would log at debug level.
                default:
                    logDebug(message, throwable);
                    break;
            }
        }
    }

    private static void logVerbose(String message, Throwable throwable) {
        Log.v(LOG_TAG, message, throwable);
    }

    private static void logDebug(String message, Throwable throwable) {
        Log.d(LOG_TAG, message, throwable);
    }

    private static void logInfo(String message, Throwable throwable) {
        Log.i(LOG_TAG, message, throwable);
    }

    private static void logWarning(String message, Throwable throwable) {
        Log.w(LOG_TAG, message, throwable);
    }

    private static void logError(String message, Throwable throwable) {
        Log.e(LOG_TAG, message, throwable);
    }

    /**
     * Each value maps to the android.util.Log method of the same priority: v, d, i, w and e.
     */
    public enum LogType {
        VERBOSE,
        DEBUG,
        INFO,
        WARNING,
        ERROR,
    }
}
