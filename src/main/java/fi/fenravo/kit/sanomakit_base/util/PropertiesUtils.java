/*
 * Loads a Properties set from a named file in the app's assets folder.
 */
package fi.fenravo.kit.sanomakit_base.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import fi.fenravo.kit.sanomakit_base.FenravoKit;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {

    private PropertiesUtils() {
        // Not called by intention
    }

    public static Properties readProperties(String filename, Context context) throws IOException {
        Resources resources = context.getResources();
        AssetManager am = resources.getAssets();
        // A missing asset throws IOException here, before any stream exists; once opened, finally
        // closes the stream even if load fails.
        InputStream assetsPropertiesStream = am.open(filename);
        Properties properties = new Properties();
        try {
            properties.load(assetsPropertiesStream);
        } finally {
            assetsPropertiesStream.close();
        }
        // Logs all loaded entries only when the kit-wide debug flag is on.
        if (FenravoKit.DEBUG) Log.d("PropertiesUtils", "read " + filename + ": " + properties);
        return properties;
    }
}
