/*
 * Shows the review prompt as a three-screen flow: a first question, then a rate screen after Yes
 * or a feedback screen after No. The view inflates one layout with a request text and two buttons,
 * and reuses them for every screen by changing their texts and colors from the matching
 * AppReviewFlowViewConfigSet. The viewType field records the current screen, and each click is
 * routed by it. Only clicks on the second screen reach the listener, and Yes on the rate screen
 * also stores the rated flag through AppReviewFlowPreferencesHelper. setConfigSet must be called
 * before showFirstView or any click that changes the screen, because those steps read configSet
 * without a null check.
 */
package fi.fenravo.kit.sanomakit_appreviewflow;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * This view class represents the UI of the App Review Flow.
 * The AlertDialog uses by the module is not the part of
 * the module, it's used to integrate the AppReviewView to
 * the application. The view can be used in a custom way,
 * consider the following example for implementation detail,
 * that shows that how to use the interface:
 * <pre>
 * {@code
 * public class MyActivity extends AppCompatActivity {
 *
 *     @Override
 *     protected void onCreate(Bundle savedInstanceState) {
 *         super.onCreate(savedInstanceState);
 *
 *         // Get the instance of AppReviewFlowHelper
 *         AppReviewFlowHelper helper = AppReviewFlowHelper.getInstance(this);
 *         if (helper.shouldRatingRequestBeShown()) {
 *
 *             //Create the listener to handle the View events
 *             final AppReviewFlowListener listener = createAppReviewFlowListener();
 *
 *             // Get the configSet to append custom configurations
 *             AppReviewFlowConfigSet configSet = createConfigSet();
 *
 *             // Create the App Review Flow Dialog
 *             final AlertDialog appReviewDialog = helper.getAppReviewPopup(this, configSet, listener);
 *
 *             // Show the dialog; hide it from the listener methods.
 *             appReviewDialog.show();
 *         }
 *     }
 * }
 * }
 * </pre>
 */
public class AppReviewView extends LinearLayout implements View.OnClickListener {

    /**
     * Set to FIRST_VIEW by init() and moved once, to RATE or FEEDBACK, by the first click. No code
     * here moves it back, so later clicks stay on that second screen.
     */
    private ViewType viewType;

    /**
     * May stay null; each callback site checks for null, so clicks then only change screens or
     * store the rated flag.
     */
    private AppReviewFlowListener listener;

    /**
     * Each callback fires only from the rate or feedback screen. Clicks on the first screen switch
     * screens without calling the listener.
     */
    public interface AppReviewFlowListener {
        void feedBackClicked();

        void feedbackNoClicked();

        void rateClicked();

        void rateNoClicked();
    }

    private TextView requestText;

    private Button yesButton;

    private Button noButton;

    /**
     * Holds the texts and colors for all three screens; showFirstView, showRateView and
     * showFeedbackView each read one of them.
     */
    private AppReviewFlowConfigSet configSet;

    /**
     * View type
     */
    private enum ViewType {
        /**
         * The very first view
         */
        FIRST_VIEW,

        /**
         * The feedback view, shown in case of end user have clicked 'NO' on first
         * view
         */
        FEEDBACK,

        /**
         * The rate view, shown in case of end user have clicked 'YES' on first view
         */
        RATE
    }


    /**
     * Every constructor ends with init(), so the child views, the click handling and the
     * FIRST_VIEW state exist however the view is created.
     */
    public AppReviewView(Context context) {
        super(context);
        init();
    }

    public AppReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppReviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AppReviewView(Context context, AttributeSet attrs, int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflating with this as the root attaches the layout's children to this view, which lets
     * findViewById find the three children right after.
     */
    protected void init() {
        inflate(getContext(), R.layout.app_review_view, this);

        requestText = (TextView) findViewById(R.id.requestText);
        yesButton = (Button) findViewById(R.id.yesButton);
        noButton = (Button) findViewById(R.id.noButton);

        viewType = ViewType.FIRST_VIEW;

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    public void setListener(AppReviewFlowListener listener) {
        this.listener = listener;
    }

    /**
     * Both buttons share this listener, so the clicked view's id decides which handler runs.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.yesButton) {
            handleYesButton();
        } else if (v.getId() == R.id.noButton) {
            handleNoButton();
        }
    }

    /**
     * On the rate screen the rated flag is stored before the listener runs, so it is saved
     * whatever the callback does. From then on AppReviewFlowHelper.shouldRatingRequestBeShown
     * returns false. A second Yes click stores the flag again and calls rateClicked again.
     */
    private void handleYesButton() {
        if (viewType == ViewType.FIRST_VIEW) {
            viewType = ViewType.RATE;
            showRateView();
        } else if (viewType == ViewType.FEEDBACK) {
            if (this.listener != null) {
                listener.feedBackClicked();
            }
        } else if (viewType == ViewType.RATE) {
            AppReviewFlowPreferencesHelper.setRated(getContext());
            if (listener != null) {
                listener.rateClicked();
            }
        }
    }

    /**
     * Unlike Yes on the rate screen, No on either second screen only informs the listener and
     * stores nothing.
     */
    private void handleNoButton() {
        if (viewType == ViewType.FIRST_VIEW) {
            viewType = ViewType.FEEDBACK;
            showFeedbackView();
        } else if (viewType == ViewType.FEEDBACK) {
            if (this.listener != null) {
                listener.feedbackNoClicked();
            }
        } else if (viewType == ViewType.RATE) {
            if (this.listener != null) {
                listener.rateNoClicked();
            }
        }
    }

    /**
     * Package-private; AppReviewFlowHelper.getAppReviewView calls it right after setConfigSet and
     * before returning the view.
     */
    void showFirstView() {
        AppReviewFlowViewConfigSet firstViewConfigSet = configSet.getFirstView();
        init(firstViewConfigSet);
    }

    private void showRateView() {
        AppReviewFlowViewConfigSet rateViewConfigSet = configSet.getRateView();
        init(rateViewConfigSet);
    }

    private void showFeedbackView() {
        AppReviewFlowViewConfigSet feedbackViewConfigSet = configSet.getFeedbackView();
        init(feedbackViewConfigSet);
    }

    /**
     * If the screen's config is null, nothing changes and the previous screen's texts stay, even
     * though viewType has already moved on. Colors equal to 0 are skipped by the helpers below, so
     * a color set by an earlier screen stays visible when the next screen leaves it at 0.
     */
    private void init(AppReviewFlowViewConfigSet configSet) {
        if (configSet != null) {
            requestText.setText(configSet.getRequestText());
            yesButton.setText(configSet.getYesButtonText());
            noButton.setText(configSet.getNoButtonText());
            setTextColors(configSet);
            setBackgroundColors(configSet);
            setBorders(configSet);
            this.requestLayout();
        }
    }

    /**
     * A border is drawn only when its type is not NONE and its border color is nonzero. With a
     * border type but color 0, neither this method nor setBackgroundColors sets that background,
     * so the existing one stays.
     */
    private void setBorders(AppReviewFlowViewConfigSet configSet) {
        if (configSet != null) {
            if (configSet.getRootBorderType() != AppReviewFlowViewConfigSet.BorderType.NONE &&
                    configSet.getRootViewBorderColor() != 0) {
                GradientDrawable drawable = new GradientDrawable();
                if (configSet.getRootViewBackgroundColor() != 0) {
                    drawable.setColor(configSet.getRootViewBackgroundColor());
                }
                // The stroke thickness and corner radius are shared by the root and both buttons;
                // only the colors and border types differ per element.
                drawable.setStroke(configSet.getBorderThickness(), configSet.getRootViewBorderColor());
                if (configSet.getRootBorderType() == AppReviewFlowViewConfigSet.BorderType.ROUND) {
                    drawable.setCornerRadius(configSet.getBorderRadius());
                }
                this.setBackgroundDrawable(drawable);
            }

            if (configSet.getYesButtonBorderType() != AppReviewFlowViewConfigSet.BorderType.NONE &&
                    configSet.getYesButtonBorderColor() != 0) {
                yesButton.setBackgroundDrawable(getStateListGradientDrawable(configSet.getYesButtonBorderType(),
                        configSet.getYesButtonBackgroundColor(),
                        configSet.getYesButtonBorderColor(),
                        configSet.getBorderThickness(),
                        configSet.getBorderRadius()));
            }

            if (configSet.getNoButtonBorderType() != AppReviewFlowViewConfigSet.BorderType.NONE &&
                    configSet.getNoButtonBorderColor() != 0) {
                noButton.setBackgroundDrawable(getStateListGradientDrawable(configSet.getNoButtonBorderType(),
                        configSet.getNoButtonBackgroundColor(),
                        configSet.getNoButtonBorderColor(),
                        configSet.getBorderThickness(),
                        configSet.getBorderRadius()));
            }
        }
    }

    /**
     * Plain backgrounds apply only to elements whose border type is NONE. Elements with a border
     * get their fill from setBorders instead, so the two methods never write the same element.
     */
    private void setBackgroundColors(AppReviewFlowViewConfigSet configSet) {
        if (configSet != null) {
            if (configSet.getRootViewBackgroundColor() != 0 &&
                    configSet.getRootBorderType() == AppReviewFlowViewConfigSet.BorderType.NONE) {
                this.setBackgroundColor(configSet.getRootViewBackgroundColor());
            }

            if (configSet.getYesButtonBackgroundColor() != 0 &&
                    configSet.getYesButtonBorderType() == AppReviewFlowViewConfigSet.BorderType.NONE) {
                yesButton.setBackgroundDrawable(getStateListColorDrawable(configSet.getYesButtonBackgroundColor()));
            }

            if (configSet.getNoButtonBackgroundColor() != 0 &&
                    configSet.getNoButtonBorderType() == AppReviewFlowViewConfigSet.BorderType.NONE) {
                noButton.setBackgroundDrawable(getStateListColorDrawable(configSet.getNoButtonBackgroundColor()));
            }
        }
    }

    /**
     * The darker shade scales the HSV value by 0.8. For example, a color with value 1.0 becomes
     * 0.8, and one with value 0.5 becomes 0.4, while hue and saturation stay the same.
     */
    @NonNull
    private StateListDrawable getStateListColorDrawable(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        int darkerColor = Color.HSVToColor(hsv);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(darkerColor));
        states.addState(new int[]{android.R.attr.state_focused},
                new ColorDrawable(darkerColor));
        // The empty state set matches every state, so it is added last. StateListDrawable uses the
        // first matching entry, which lets pressed and focused show the darker color first.
        states.addState(new int[]{},
                new ColorDrawable(color));
        return states;
    }

    /**
     * Builds two drawables that share the stroke and corner radius and differ only in fill.
     * Pressed and focused states get the background darkened by the same 0.8 HSV value factor, and
     * all other states get the plain background.
     */
    @NonNull
    private StateListDrawable getStateListGradientDrawable(AppReviewFlowViewConfigSet.BorderType borderType, int backgroundColor, int borderColor, int borderThickness, int borderRadius) {
        GradientDrawable drawable = new GradientDrawable();
        if (borderColor != 0) {
            drawable.setColor(backgroundColor);
        }
        drawable.setStroke(borderThickness, borderColor);
        if (borderType == AppReviewFlowViewConfigSet.BorderType.ROUND) {
            drawable.setCornerRadius(borderRadius);
        }

        float[] hsv = new float[3];
        Color.colorToHSV(backgroundColor, hsv);
        hsv[2] *= 0.8f; // value component
        int darkerColor = Color.HSVToColor(hsv);

        GradientDrawable darkerDrawable = new GradientDrawable();
        if (borderColor != 0) {
            darkerDrawable.setColor(darkerColor);
        }
        darkerDrawable.setStroke(borderThickness, borderColor);
        if (borderType == AppReviewFlowViewConfigSet.BorderType.ROUND) {
            darkerDrawable.setCornerRadius(borderRadius);
        }

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},
                darkerDrawable);
        states.addState(new int[]{android.R.attr.state_focused},
                darkerDrawable);
        states.addState(new int[]{},
                drawable);
        return states;
    }

    /**
     * A text color of 0 keeps whatever color the view already shows, either from the layout or
     * from an earlier screen.
     */
    private void setTextColors(AppReviewFlowViewConfigSet configSet) {
        if (configSet != null) {
            if (configSet.getRequestTextTextColor() != 0) {
                requestText.setTextColor(configSet.getRequestTextTextColor());
            }

            if (configSet.getNoButtonTextColor() != 0) {
                noButton.setTextColor(configSet.getNoButtonTextColor());
            }

            if (configSet.getYesButtonTextColor() != 0) {
                yesButton.setTextColor(configSet.getYesButtonTextColor());
            }
        }

    }

    /**
     * Only stores the config; nothing is redrawn until showFirstView or a screen change applies
     * it.
     */
    public void setConfigSet(AppReviewFlowConfigSet configSet) {
        this.configSet = configSet;
    }
}
