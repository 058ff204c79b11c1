package fi.fenravo.kit.sanomakit_base.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DeviceUtil {

    private DeviceUtil() {
        // Not called by intention
    }

    /**
     * Screen width (x) and height (y) in pixels.
     */
    public static Point getScreenSizePixels(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }
}
