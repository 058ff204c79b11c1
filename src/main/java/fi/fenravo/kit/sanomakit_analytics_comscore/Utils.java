/*
 * Static helpers that read ints and booleans from strings, falling back to a default the caller
 * gives when the text is missing or cannot be read.
 */
package fi.fenravo.kit.sanomakit_analytics_comscore;

import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_base.SKLogger;

public class Utils {

    private Utils() {}

    /**
     * Any text that parseInt rejects, such as null or "12.5", is logged as an error and yields
     * defaultValue.
     */
    static int getInteger(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to get int from String.", e);
        }
        return defaultValue;
    }

    static boolean getBoolean(String value) {
        return getBoolean(value, false);
    }

    /**
     * Matching ignores case: "no" or "false" gives false and "yes" or "true" gives true, while any
     * other text, e.g. "maybe", returns defaultValue.
     */
    static boolean getBoolean(String value, boolean defaultValue) {
        return !TextUtils.isEmpty(value)
                ? !value.equalsIgnoreCase("no") && !value.equalsIgnoreCase("false")
                && (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true") || defaultValue) : defaultValue;
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

}
