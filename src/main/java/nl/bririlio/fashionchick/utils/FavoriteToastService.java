/*
 * Shows a TextView as a counting toast for favourites. A singleton holds the view last passed in,
 * a counter, and a Handler that hides the view five seconds after the latest call. Calls made
 * while the view is still visible bump the counter and restart the timer, so two quick calls read
 * "2 text". The timer or a tap hides the view and resets the counter to 1. The Handler binds to
 * the looper of whichever thread first calls getInstance.
 */
package nl.bririlio.fashionchick.utils;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

public class FavoriteToastService {

    /**
     * Hides whichever view was passed most recently and resets the count, so the next call starts
     * again at 1.
     */
    private Runnable favoriteRunnable =  new Runnable() {
        @Override
        public void run() {
            if (textView != null) {
                textView.setVisibility(View.GONE);
                favoriteToastCounter = 1;
            }
        }
    };

    private final Handler FAVORITE_TOAST_HANDLER = new Handler();
    private int favoriteToastCounter = 1;

    private TextView textView;

    protected FavoriteToastService() {

    }

    public static FavoriteToastService getInstance() {
        return FavoriteToastService.FavoriteToastServiceHolder.INSTANCE;
    }

    private static class FavoriteToastServiceHolder {
        private static final FavoriteToastService INSTANCE = new FavoriteToastService();
    }

    public void showFavoriteToast(TextView textView, String text) {
        this.textView = textView;
        textView.setText("");

        if (textView.getVisibility() == View.VISIBLE) {
            favoriteToastCounter++;
            // Cancels the pending hide so that the postDelayed below restarts the full five-second
            // window.
            FAVORITE_TOAST_HANDLER.removeCallbacks(favoriteRunnable);
        } else {
            textView.setVisibility(View.VISIBLE);
        }

        textView.setText(favoriteToastCounter + " " + text);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAVORITE_TOAST_HANDLER.removeCallbacks(favoriteRunnable);
                textView.setVisibility(View.GONE);
                favoriteToastCounter = 1;
            }
        });
        FAVORITE_TOAST_HANDLER.postDelayed(favoriteRunnable, 5 * 1000);
    }
}
