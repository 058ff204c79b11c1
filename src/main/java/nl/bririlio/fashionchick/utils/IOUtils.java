/*
 * Closes streams without letting a close failure reach the caller; the failure is logged and
 * otherwise dropped.
 */
package nl.bririlio.fashionchick.utils;

import java.io.Closeable;

public class IOUtils {

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Logger.error("IOUtils.close", e);
            }
        }
    }
}
