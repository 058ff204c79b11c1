/*
 * Writes Android log messages under the single tag FASHIONCHICK at info, debug or error level; the
 * two-argument error form also attaches the throwable's stack trace.
 */
package nl.bririlio.fashionchick.utils;

import android.util.Log;

public class Logger {

    public static void info(String message) {
        Log.i("FASHIONCHICK", message);
    }

    public static void debug(String message) {
        Log.d("FASHIONCHICK", message);
    }

    public static void error(String message) {
        Log.e("FASHIONCHICK", message);
    }

    public static void error(String message, Throwable t) {
        Log.e("FASHIONCHICK", message, t);
    }
}
