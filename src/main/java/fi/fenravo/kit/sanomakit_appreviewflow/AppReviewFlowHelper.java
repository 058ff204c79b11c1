package fi.fenravo.kit.sanomakit_appreviewflow;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.FenravoKit;
import fi.fenravo.kit.sanomakit_base.FenravoKitInitRunnableItem;
import fi.fenravo.kit.sanomakit_base.util.PropertiesUtils;

import java.io.IOException;
import java.util.Properties;

/**
 * The main entrypoint to the FenravoKit-AppReviewFlow module. This module
 * implements the App Review Flow,
 * originally proposed to check the end user's satisfaction with the app, and if
 * it's satisfied with the
 * experience, then it should motivate the end user to rate the app in the app's
 * store. If the end user
 * is not satisfied, then asks for feedback.
 * <p>
 * This class needs to be instantiated first. To instantiate please use
 * {@code getInstance()} method.
 * after, instance is available via the {@code getInstance()}.
 * <p>
 * This module uses {@link AlertDialog.Builder} to create base dialog box in
 * {@code getAppReviewPopup()}. The UI of the pop-up is managed by the
 * {@link AppReviewView} class.
 * {@link AppReviewView} can be obtained separately via {@code getAppReviewView()}
 * in case of the integrator wants to implement
 * the dialog differently.
 * <p>
 * Module flow can be customized with input parameters. There are three
 * parameters, that needs to be
 * set in case of custom configuration.
 * 1. startCount: How many app sessions until the rate dialog is shown
 * 2. totalShowNumber: how many times the rate dialog should be shown to the
 * user.
 * 3. shouldShowAlwaysAfterCounterLimit: used to show the rate flow.
 * {@code shouldShowAlwaysAfterCounterLimit} set to true will show the dialog
 * every time when the app hits x app session after app installation,
 * where {@code startCount} set to x.
 * Examples:
 * 1.
 * <pre>
 * {@code startCount} to 3, {@code shouldShowAlwaysAfterCounterLimit} set to
 * true,
 * Show dialog at app sessions 3, 4, 5, 6, .... N
 * 2.
 * {@code startCount} to 3, {@code shouldShowAlwaysAfterCounterLimit} set to
 * false
 * Show dialog at app sessions 3, 6, 9, 12, 15, ... N
 * 3.
 * {@code startCount} to 3, {@code shouldShowAlwaysAfterCounterLimit} set to
 * true,
 * {@code totalShowNumber} set to 2
 * Show dialog at app sessions 3, 4 and never again until user clear the
 * apps data
 * </pre>
 * <p>
 * The module implements
 * {@link FenravoKitInitRunnableItem} interface, so it can be added to a
 * common FenravoKit init; at init the app start counter is increased.
 */
public class AppReviewFlowHelper implements FenravoKitInitRunnableItem {

    private static final String TAG = AppReviewFlowHelper.class.getName();

    private static final String PROPERTIES_FILE_NAME = "appreview.properties";

    private static final String PROP_START_COUNT = "start_counter_limit";
    private static final String PROP_TOTAL_SHOW_NUMBER = "total_show_number";

    private static final int DEFAULT_START_COUNT = 10;
    private static final int DEFAULT_TOTAL_SHOW_NUMBER = 3;

    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static AppReviewFlowHelper instance;

    /**
     * Defaults apply when the property file is absent or a key is missing, blank or not a number.
     * shouldShowAlwaysAfterCounterLimit has no property key and changes only through its setter.
     */
    private int startCount = DEFAULT_START_COUNT;
    private int totalShowNumber = DEFAULT_TOTAL_SHOW_NUMBER;
    private boolean shouldShowAlwaysAfterCounterLimit = false;

    // uses to retrieve Shared Preferences
    private Context context;

    /**
     * Property file values are applied at construction, so update() and setters called later
     * override them.
     */
    private AppReviewFlowHelper(Context context) {
        this.context = context;
        initAppReviewFlowFromConfig();
    }

    /**
     * Get the instance of Review Flow Helper
     *
     * @param context the base Context that uses to access resources
     * @return the instance of Review Flow Helper
     */
    public static AppReviewFlowHelper getInstance(Context context) {
        // Only the context of the first call is stored; contexts passed on later calls are
        // ignored.
        if (instance == null) {
            synchronized (AppReviewFlowHelper.class) {
                if (instance == null) {
                    instance = new AppReviewFlowHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Update the startCount and totalShowNumber of Review Flow
     */
    public void update(int startCount, int totalShowNumber) {
        // Values are not checked. A startCount of 0 shows the dialog every session; a
        // totalShowNumber of 0 or less means it never shows.
        this.startCount = startCount;
        this.totalShowNumber = totalShowNumber;
    }

    /**
     * Each key is parsed on its own, so a bad start_counter_limit does not stop total_show_number
     * from being applied.
     */
    private void initAppReviewFlowFromConfig() {
        Properties properties = getProperties();
        if (properties == null) {
            if (FenravoKit.DEBUG) {
                Log.w(TAG, "appreview.properties does not exist in the Assets folder. " +
                        "Skipping initialization from Property file");
            }
        } else {
            String _startCount = properties.getProperty(PROP_START_COUNT);
            String _totalShowNumber = properties.getProperty(PROP_TOTAL_SHOW_NUMBER);

            // isEmpty also covers the null that getProperty returns for an absent key.
            if (!TextUtils.isEmpty(_startCount)) {
                try {
                    // parseInt does not trim, so a value with a trailing space such as "5 " falls
                    // back to the default.
                    this.startCount = Integer.parseInt(_startCount);
                } catch (NumberFormatException e) {
                    SKLogger.log(SKLogger.LogType.ERROR,
                            "Invalid data found when tried to parse startCount from property file. Default value will be used.",
                            e);
                }
            }

            if (!TextUtils.isEmpty(_totalShowNumber)) {
                try {
                    this.totalShowNumber = Integer.parseInt(_totalShowNumber);
                } catch (NumberFormatException e) {
                    SKLogger.log(SKLogger.LogType.ERROR,
                            "Invalid data found when tried to parse totalShowNumber from property file. Default value will be used.",
                            e);
                }
            }
        }
    }

    /**
     * Returns true only if the app is not rated and the dialog has been shown fewer than
     * totalShowNumber times. After that, in always mode any session from startCount on qualifies;
     * otherwise only multiples of startCount do, e.g. startCount 3 gives sessions 3, 6, 9. This
     * check does not count a showing; building the view does.
     */
    public boolean shouldRatingRequestBeShown() {
        boolean shouldShow = false;
        if (!isRated()) {
            int totalShowNumber = getTotalShowNumber();
            int currentShowNumber = getCurrentNumberOfAppReviewShown();
            Log.d(TAG, "Total show number: " + totalShowNumber + "\n" + "Current show number: "
                    + currentShowNumber + "\n");
            // With totalShowNumber 3 this passes only while the stored shown count is 0, 1 or 2.
            if (currentShowNumber < totalShowNumber) {
                int counter = getAppStartCount();
                int startCount = getStartCount();

                SKLogger.log(SKLogger.LogType.DEBUG,
                        "Start count: " + startCount + "\n" + "App start count: " + counter + "\n");
                if (isShouldShowAlwaysAfterCounterLimit()){
                    // The counter stays 0 until the first doAtInit, so a startCount above 0 cannot
                    // match before then.
                    shouldShow = counter >= startCount;
                }else if (startCount == 0 || (counter > 0 && counter % startCount == 0)) {
                    shouldShow = true;
                }
            }
        }
        return shouldShow;

    }

    /**
     * Null means reading failed with IOException; the caller treats it like a missing file and
     * keeps the defaults.
     */
    @Nullable
    private Properties getProperties() {
        Properties props = null;
        try {
            props = PropertiesUtils.readProperties(PROPERTIES_FILE_NAME, context);
        } catch (IOException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to read property file.", e);
        }
        return props;
    }

    public int getStartCount() {
        return startCount;
    }

    public void setStartCount(int startCount) {
        this.startCount = startCount;
    }

    public int getTotalShowNumber() {
        return totalShowNumber;
    }

    public void setTotalShowNumber(int totalShowNumber) {
        this.totalShowNumber = totalShowNumber;
    }

    public boolean isShouldShowAlwaysAfterCounterLimit() {
        return shouldShowAlwaysAfterCounterLimit;
    }

    public void setShouldShowAlwaysAfterCounterLimit(boolean shouldShowAlwaysAfterCounterLimit) {
        this.shouldShowAlwaysAfterCounterLimit = shouldShowAlwaysAfterCounterLimit;
    }

    /**
     * Recommended not to use directly in case of positioning a view.
     * Please use the wrapper method {@code getAppReviewPopup()}.
     * <p>
     * After usage the current number of app review shown is increased.
     * <p>
     * See the {@link AppReviewView} javadoc for usage details.
     *
     * @param configSet The configSet for texts, background colors, etc.
     *                  see the {@link AppReviewFlowConfigSet} for details.
     * @param listener  the callbacks on the four kind of end user selections
     *                  see the {@link AppReviewView.AppReviewFlowListener} for details.
     * @return AppReviewView
     */
    public AppReviewView getAppReviewView(Context context,
                                          AppReviewFlowConfigSet configSet,
                                          AppReviewView.AppReviewFlowListener listener) {
        // The showing is counted as soon as the view is built, even if the caller never displays
        // it.
        increaseCurrentNumberOfAppReviewShown();
        AppReviewView appReviewView = new AppReviewView(context);
        appReviewView.setListener(listener);
        appReviewView.setConfigSet(configSet);
        // configSet must be non-null here, otherwise showFirstView throws NullPointerException.
        appReviewView.showFirstView();

        return appReviewView;
    }

    /**
     * See {@code getAppReviewView()} javadoc for details.
     */
    public AlertDialog getAppReviewPopup(Context context,
                                         AppReviewFlowConfigSet configSet,
                                         AppReviewView.AppReviewFlowListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(getAppReviewView(context, configSet, listener));
        return builder.create();
    }

    /**
     * Increment the app start count
     */
    public void increaseCounter() {
        SKLogger.log(SKLogger.LogType.DEBUG, "Increase counter." );
        AppReviewFlowPreferencesHelper.increaseCounter(context);
    }

    /**
     * Reset the app start count to 0
     */
    public void resetCounter() {
        // Restarts the session schedule only; the shown count and the rated flag are kept.
        AppReviewFlowPreferencesHelper.resetCounter(context);
    }

    /**
     * Get the app start count
     */
    public int getAppStartCount() {
        return AppReviewFlowPreferencesHelper.getAppStartCount(context);
    }

    /**
     * Increase the current number of AppReview shown
     */
    public void increaseCurrentNumberOfAppReviewShown() {
        AppReviewFlowPreferencesHelper.increaseCurrentNumberOfAppReviewShown(context);
    }

    /**
     * Get the current number of AppReview shown
     */
    public int getCurrentNumberOfAppReviewShown() {
        return AppReviewFlowPreferencesHelper.getCurrentNumberOfAppReviewShown(context);
    }

    /**
     * Reset the current number of AppReview shown to 0
     */
    public void resetCurrentNumberOfAppReviewShown() {
        AppReviewFlowPreferencesHelper.resetCurrentNumberOfAppReviewShown(context);
    }

    /**
     * Check if app has been rated
     */
    public boolean isRated() {
        // Set only by AppReviewView when Yes is clicked on the rate screen; no method here clears
        // it.
        return AppReviewFlowPreferencesHelper.isRated(context);
    }

    /**
     * Increase the counter to count the app start session
     */
    @Override
    public void doAtInit() {
        // Each call counts one app session, so running init more than once per launch advances the
        // schedule faster.
        increaseCounter();
    }
}
