/*
 * Shows an app rating popup after a delay, using AppReviewFlowHelper to decide whether a request
 * is due and to build a three-step popup. init stores the activity, passes the two limits to the
 * helper and, if a request is due, posts showDialog to run ten seconds later. stopAppreviewHandler
 * cancels that pending post, and startIfNeeded posts it again while dialogShown is false; once
 * set, nothing clears that flag. The listener callbacks log an analytics event, close the dialog
 * and, for the two positive answers, open mail or the store.
 */
package nl.bririlio.fashionchick.appreview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import fi.fenravo.kit.sanomakit_appreviewflow.AppReviewFlowConfigSet;
import fi.fenravo.kit.sanomakit_appreviewflow.AppReviewFlowHelper;
import fi.fenravo.kit.sanomakit_appreviewflow.AppReviewFlowViewConfigSet;
import fi.fenravo.kit.sanomakit_appreviewflow.AppReviewView;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;

public class Appreview implements AppReviewView.AppReviewFlowListener {
    /**
     * Both limits are handed unchanged to AppReviewFlowHelper.update in init; what they count is
     * decided by that library.
     */
    private final static int DIALOG_SHOW_NUMBER = 3;
    private static final int DIALOG_MAXSHOW = 3;
    /**
     * Delay in milliseconds for postDelayed, so the dialog appears ten seconds after it is
     * scheduled.
     */
    private static final int DIALOG_SHOW_DELAY = 10000;
    /**
     * Set when the dialog is shown or when a check finds it is not due; after that startIfNeeded
     * never schedules it again.
     */
    private boolean dialogShown = false;

    /**
     * Replaced on each init; the dialog, the colors and the outgoing intents all use it, so init
     * must run before any of them.
     */
    private Activity activity;
    private AlertDialog appReviewDialog;

    /**
     * Runs on the handler's thread and builds one style set per step, using the FIRSTVIEW,
     * FEEDBACK and RATING texts from Dictionary and colors from resources.
     */
    private Runnable showDialog = new Runnable() {
        @Override
        public void run() {
            // Build view configuration
            AppReviewFlowViewConfigSet appReviewFlowViewConfigSet1 = new AppReviewFlowViewConfigSet(Dictionary.get("APP_REVIEW_FIRSTVIEW_TEXT"),
                    Dictionary.get("APP_REVIEW_FIRSTVIEW_YES"), Dictionary.get("APP_REVIEW_FIRSTVIEW_NO"));
            appReviewFlowViewConfigSet1.setNoButtonBackgroundColor(activity.getResources().getColor(R.color.fc_appreview_button_color));
            appReviewFlowViewConfigSet1.setNoButtonBorderColor(activity.getResources().getColor(R.color.fc_appreview_button_color));
            appReviewFlowViewConfigSet1.setNoButtonTextColor(activity.getResources().getColor(R.color.fc_white));
            appReviewFlowViewConfigSet1.setYesButtonBackgroundColor(activity.getResources().getColor(R.color.fc_appreview_button_color));
            appReviewFlowViewConfigSet1.setYesButtonBorderColor(activity.getResources().getColor(R.color.fc_appreview_button_color));
            appReviewFlowViewConfigSet1.setYesButtonTextColor(activity.getResources().getColor(R.color.fc_white));
            appReviewFlowViewConfigSet1.setRequestTextTextColor(activity.getResources().getColor(R.color.fc_black));
            appReviewFlowViewConfigSet1.setRootViewBackgroundColor(activity.getResources().getColor(R.color.fc_white)       );

            // The feedback and rating steps share one color scheme; only the first step has a
            // filled No button.
            AppReviewFlowViewConfigSet appReviewFlowViewConfigSet2 = new AppReviewFlowViewConfigSet(Dictionary.get("APP_REVIEW_FEEDBACK_TEXT"),
                    Dictionary.get("APP_REVIEW_FEEDBACK_YES"), Dictionary.get("APP_REVIEW_FEEDBACK_NO"));
            appReviewFlowViewConfigSet2.setNoButtonBackgroundColor(activity.getResources().getColor(R.color.fc_white));
            appReviewFlowViewConfigSet2.setNoButtonBorderColor(activity.getResources().getColor(R.color.fc_appreview_button_color));
            appReviewFlowViewConfigSet2.setNoButtonTextColor(activity.getResources().getColor(R.color.fc_appreview_button_color));
            appReviewFlowViewConfigSet2.setYesButtonBackgroundColor(activity.getResources().getColor(R.color.fc_appreview_button_color));
            appReviewFlowViewConfigSet2.setYesButtonBorderColor(activity.getResources().getColor(R.color.fc_appreview_button_color));
            appReviewFlowViewConfigSet2.setYesButtonTextColor(activity.getResources().getColor(R.color.fc_white));
            appReviewFlowViewConfigSet2.setRequestTextTextColor(activity.getResources().getColor(R.color.fc_black));
            appReviewFlowViewConfigSet2.setRootViewBackgroundColor(activity.getResources().getColor(R.color.fc_white)       );

            AppReviewFlowViewConfigSet appReviewFlowViewConfigSet3 = new AppReviewFlowViewConfigSet(Dictionary.get("APP_REVIEW_RATING_TEXT"),
                    Dictionary.get("APP_REVIEW_RATING_YES"), Dictionary.get("APP_REVIEW_RATING_NO"));
            appReviewFlowViewConfigSet3.setNoButtonBackgroundColor(activity.getResources().getColor(R.color.fc_white));
            appReviewFlowViewConfigSet3.setNoButtonBorderColor(activity.getResources().getColor(R.color.fc_appreview_button_color));
            appReviewFlowViewConfigSet3.setNoButtonTextColor(activity.getResources().getColor(R.color.fc_appreview_button_color));
            appReviewFlowViewConfigSet3.setYesButtonBackgroundColor(activity.getResources().getColor(R.color.fc_appreview_button_color));
            appReviewFlowViewConfigSet3.setYesButtonBorderColor(activity.getResources().getColor(R.color.fc_appreview_button_color));
            appReviewFlowViewConfigSet3.setYesButtonTextColor(activity.getResources().getColor(R.color.fc_white));
            appReviewFlowViewConfigSet3.setRequestTextTextColor(activity.getResources().getColor(R.color.fc_black));
            appReviewFlowViewConfigSet3.setRootViewBackgroundColor(activity.getResources().getColor(R.color.fc_white)       );

            // The three sets are passed in step order, and this object is registered as the
            // listener for the callbacks below.
            AppReviewFlowConfigSet appReviewFlowConfigSet = new AppReviewFlowConfigSet(appReviewFlowViewConfigSet1, appReviewFlowViewConfigSet2, appReviewFlowViewConfigSet3);
            appReviewDialog = AppReviewFlowHelper.getInstance(activity).
                    getAppReviewPopup(activity, appReviewFlowConfigSet, Appreview.this);
            // Not cancelable, so back presses and outside taps leave it open; it closes through
            // the button callbacks.
            appReviewDialog.setCancelable(false);
            appReviewDialog.show();
            AnalyticsUtil.getInstance().trackScreenAppear("/app rating");
            dialogShown = true;
        }
    };

    /**
     * The no-argument constructor binds it to the looper of the thread that first calls
     * getInstance.
     */
    private final Handler handler = new Handler();

    //Singleton Implementation
    protected Appreview() {
    }

    /**
     * The holder class is loaded, and the instance built, on the first call only; class
     * initialization ensures a single instance even with concurrent first calls.
     */
    public static Appreview getInstance() {
        return AppreviewHolder.INSTANCE;
    }

    private static class AppreviewHolder {
        private static final Appreview INSTANCE = new Appreview();
    }

    /**
     * update runs before shouldRatingRequestBeShown is asked; when no request is due, the flag is
     * set so later startIfNeeded calls do nothing.
     */
    public void init(Activity activity) {
        this.activity = activity;
        AppReviewFlowHelper.getInstance(activity).
                update(DIALOG_MAXSHOW, DIALOG_SHOW_NUMBER);

        if (AppReviewFlowHelper.getInstance(activity).shouldRatingRequestBeShown()) {
            handler.postDelayed(showDialog, DIALOG_SHOW_DELAY);
        } else {
            dialogShown = true;
        }
    }

    /**
     * Only removes a pending post. A dialog already on screen stays, and dialogShown is unchanged,
     * so startIfNeeded can post again.
     */
    public void stopAppreviewHandler() {
        handler.removeCallbacks(showDialog);
    }

    /**
     * If init has not run, activity is null and the else branch marks the dialog as shown, so it
     * will not appear unless init is called.
     */
    public void startIfNeeded() {
        if (!dialogShown && activity != null && AppReviewFlowHelper.getInstance(activity).shouldRatingRequestBeShown()) {
            handler.postDelayed(showDialog, DIALOG_SHOW_DELAY);
        } else {
            dialogShown = true;
        }
    }

    // App review callbacks

    @Override
    public void feedBackClicked() {

        AnalyticsUtil.getInstance().trackEvent("/app rating", "click", "feedback yes");

        // Dismisses only a dialog still on screen and drops the reference, so a repeated callback
        // does not dismiss twice.
        if (appReviewDialog != null && appReviewDialog.isShowing()) {
            appReviewDialog.dismiss();
            appReviewDialog = null;
        }

        String to = "app@shop.example";
        if ("fashionchick".equals("mentoday")) {
            to = "mail@store.example";
        }
        // ACTION_SENDTO with a mailto URI limits the choices to apps that handle mail, and the
        // chooser lets the user pick one.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",to, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Body");
        activity.startActivity(Intent.createChooser(emailIntent, "Send feedback..."));
    }

    @Override
    public void rateClicked() {

        AnalyticsUtil.getInstance().trackEvent("/app rating", "click", "rate yes");

        if (appReviewDialog != null && appReviewDialog.isShowing()) {
            appReviewDialog.dismiss();
            appReviewDialog = null;
        }

        //Open the Play Store, falling back to the web page
        try {
            // If no app handles the market scheme, startActivity throws ActivityNotFoundException
            // and the same listing opens as a web page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=nl.bririlio.fashionchick")));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=nl.bririlio.fashionchick")));
        }
    }

    @Override
    public void feedbackNoClicked() {
        //Send the information to the analytics that the user has chosen not to leave feedback!
        AnalyticsUtil.getInstance().trackEvent("/app rating", "click", "feedback no");

        if (appReviewDialog != null && appReviewDialog.isShowing()) {
            appReviewDialog.dismiss();
            appReviewDialog = null;
        }
    }

    @Override
    public void rateNoClicked() {
        //Send the information to the analytics that the user has chosen not to rate the app!
        AnalyticsUtil.getInstance().trackEvent("/app rating", "click", "rate no");

        if (appReviewDialog != null && appReviewDialog.isShowing()) {
            appReviewDialog.dismiss();
            appReviewDialog = null;
        }
    }
}
