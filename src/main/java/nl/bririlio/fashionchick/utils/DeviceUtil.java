/*
 * Static helpers that read the device: screen class and width, dip conversion, OS and model
 * strings, network state, and one window change for an activity. Each reads its answer from a
 * context or Build at call time and keeps no state of its own. isTablet alone uses the application
 * context instead of a passed one.
 */
package nl.bririlio.fashionchick.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import nl.bririlio.fashionchick.FashionChickApplication;

public class DeviceUtil {

    /**
     * A tablet is a device with a large or bigger screen.
     */
    public static boolean isTablet() {
        // Masks screenLayout down to its size bits; the size constants rise with the screen, so >=
        // LARGE also counts XLARGE.
        int size = FashionChickApplication.getAppContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getDeviceScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int dipToPixels(Context context, int dip) {
        // Scales by the display density and truncates: 10 dip at density 1.5 gives 15 px, 3 dip at
        // 1.5 gives 4.5, cut to 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceString() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Drops the window's content overlay (the shadow under the action bar), which is drawn as the
     * foreground of the content frame.
     */
    public static void setWindowContentOverlayCompat(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        if (content instanceof FrameLayout) {
            ((FrameLayout) content).setForeground(null);
        }
    }
}
