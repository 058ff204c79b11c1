/*
 * View helpers: one colors a GradientDrawable from an array, the other tests whether a view's
 * screen rectangle overlaps a caller-given visible area.
 */
package fi.fenravo.kit.sanomakit_base.util;

import android.annotation.TargetApi;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

public class ViewUtils {

    private ViewUtils() {
        // Not called by intention
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void applyJBGradientBackground(GradientDrawable gradientDrawable, int[] backgroundColors) {

        // Null or empty arrays leave the drawable untouched; one color tints it with SRC_ATOP, two
        // or more become gradient stops.
        if(backgroundColors != null && backgroundColors.length != 0) {
            if(backgroundColors.length > 1) {
                gradientDrawable.setColors(backgroundColors);
            } else {
                gradientDrawable.setColorFilter(backgroundColors[0], PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public static boolean isOnScreen(View view, int topOffset, int widthOffset, int heightOffset) {

        boolean viewIsOnScreen = false;

        int[] viewLocation = new int[] {-1, -1};
        view.getLocationOnScreen(viewLocation);

        int width = view.getWidth();
        int height = view.getHeight();

        // A view with zero width or height, as before layout, never counts as on screen.
        if (width != 0 && height != 0) {
            // Overlap in screen coordinates: right edge past 0, bottom edge below topOffset, left
            // edge before widthOffset, top edge above heightOffset; e.g. x = -40 with width 100
            // passes, since -40 + 100 = 60 > 0.
            if (((viewLocation[0] + width) > 0)
                    && (viewLocation[1] + height) > topOffset
                    && (viewLocation[0] < widthOffset)
                    && (viewLocation[1] < heightOffset)) {

                viewIsOnScreen = true;
            }
        } else {
            return false;
        }

        return viewIsOnScreen;
    }

}
