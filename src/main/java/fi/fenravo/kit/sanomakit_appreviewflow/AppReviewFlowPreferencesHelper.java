package fi.fenravo.kit.sanomakit_appreviewflow;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import fi.fenravo.kit.sanomakit_base.FenravoKit;

/**
 * Internal helper class.
 * This class uses the Android's {@link SharedPreferences} to store data.
 * Each method in this class is package private, since the aim was to
 * hide these methods from the end user.
 */
public class AppReviewFlowPreferencesHelper {
    private static final String TAG = AppReviewFlowPreferencesHelper.class.getName();
    /**
     * All flow state lives in this one private preferences file; clearing app data resets the
     * counter, the shown count and the rated flag together.
     */
    public static final String SHARED_PREF_NAME = "AppReviewSharedPreferences";
    private static final String KEY_RATED = "rated";
    private static final String KEY_COUNTER = "counter";
    private static final String KEY_CURRENT_NUMBER_OF_APP_REVIEW_SHOWN = "currentNumberOfAppReviewShown";

    private AppReviewFlowPreferencesHelper() {
    }

    /**
     * Increment the app start count
     */
    static void increaseCounter(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_NAME,
                Context.MODE_PRIVATE);
        // An absent key reads as 0, so the first increase stores 1.
        int counter = pref.getInt(KEY_COUNTER, 0);
        counter += 1;
        if (FenravoKit.DEBUG) {
            Log.d(TAG, "Counter increased to :" + counter);
        }
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putInt(KEY_COUNTER, counter);
        // apply() updates the in-memory values at once and writes to disk in the background, so an
        // immediate getAppStartCount already sees the new count.
        prefEditor.apply();
    }

    /**
     * Reset the app start count to 0
     */
    static void resetCounter(Context context) {
        if (FenravoKit.DEBUG) {
            Log.d(TAG, "Reset counter to 0.");
        }
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        // Writes 0 instead of removing the key; reads give the same result either way.
        prefEditor.putInt(KEY_COUNTER, 0);
        prefEditor.apply();
    }

    /**
     * Get the app start count
     */
    static int getAppStartCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_NAME,
                Context.MODE_PRIVATE);
        return pref.getInt(KEY_COUNTER, 0);
    }

    /**
     * Set AppReview has been rated
     */
    static void setRated(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        // Only ever set to true; once stored, shouldRatingRequestBeShown returns false until app
        // data is cleared.
        prefEditor.putBoolean(KEY_RATED, true);
        prefEditor.apply();
    }

    /**
     * Check if AppReview has been rated
     */
    static boolean isRated(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_RATED, false);
    }

    /**
     * Get the current number of AppReview shown after user has installed the app
     */
    static int getCurrentNumberOfAppReviewShown(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_NAME,
                Context.MODE_PRIVATE);
        return pref.getInt(KEY_CURRENT_NUMBER_OF_APP_REVIEW_SHOWN, 0);
    }

    /**
     * Increase the current number of AppReview shown
     */
    static void increaseCurrentNumberOfAppReviewShown(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_NAME,
                Context.MODE_PRIVATE);
        int counter = pref.getInt(KEY_CURRENT_NUMBER_OF_APP_REVIEW_SHOWN, 0);
        SharedPreferences.Editor prefEditor = pref.edit();
        counter++;
        prefEditor.putInt(KEY_CURRENT_NUMBER_OF_APP_REVIEW_SHOWN, counter);
        prefEditor.apply();
    }

    /**
     * Reset the current number of AppReview shown to 0
     */
    static void resetCurrentNumberOfAppReviewShown(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putInt(KEY_CURRENT_NUMBER_OF_APP_REVIEW_SHOWN, 0);
        prefEditor.apply();
    }
}
