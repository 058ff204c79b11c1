package fi.fenravo.kit.sanomakit_advertisement;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.events.AdView;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_base.util.DeviceUtil;
import fi.fenravo.kit.sanomakit_base.util.ViewUtils;

/**
 * A {@link FrameLayout} that can contain and manage the life cycle of any ad provided by {@link SKAdProvider}
 */
public class SKAdView extends FrameLayout {
    // Debug TAG
    private static final String TAG = SKAdView.class.getName();

    //SK Ad Provider
    private SKAdProvider skAdProvider;

    // Used to determine appearing and disappearing times
    private long startTime = 0;

    // Set once the view has been drawn; disappear events are only sent after that
    private boolean drawnAtLeastOnce = false;

    /**
     * Cached in onAttachedToWindow for ViewUtils.isOnScreen, and zero until the first attach.
     */
    private int statusBarHeight = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Starts empty so analytics events get an array even if the setter is never called.
     */
    private String[] sectionHierarchy = new String[0];
    private String contentId;


    // Listeners for determining current visibility of the banner
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            handleVisibilityChange();
        }
    };
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            handleVisibilityChange();
        }
    };
    private ViewTreeObserver.OnGlobalFocusChangeListener globalFocusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            handleVisibilityChange();
        }
    };

    /**
     * Every constructor ends in init, the shorter ones through this(...).
     */
    public SKAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SKAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    public SKAdView(Context context) {
        this(context, null);
    }


    public SKAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    // Init method that is called from constructor
    private void init() {
        // FrameLayout skips onDraw by default; without it drawnAtLeastOnce stays false and no
        // disappear event is ever sent.
        setWillNotDraw(false); //Required to ensure onDraw is called
    }

    /**
     * Attaches {@link SKAdProvider} to {@link SKAdView} and begins to load an ad
     *
     * @param adViewProvider Ad provider instance that contains an ad
     * @param <T>            Sub class of SKAdProvider
     * @throws SKAdException
     */
    public <T extends SKAdProvider> void loadAdWithAdProvider(T adViewProvider) throws SKAdException {
        // A null provider leaves the view unchanged. Each call adds another child and replaces the
        // provider reference without destroying the previous one.
        if (adViewProvider != null) {
            skAdProvider = adViewProvider;

            // The provider's view is in the hierarchy before loading starts.
            View adView = adViewProvider.getView(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(adView, layoutParams);

            adViewProvider.loadAd();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        handleVisibilityChange();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        handleVisibilityChange();
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        handleVisibilityChange();
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        handleVisibilityChange();
    }

    // Set listeners when view attached to window (& track's visibility on)
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A re-attached view must be drawn again before it can send a disappear event.
        drawnAtLeastOnce = false;

        // If the platform dimen is missing, the previous value is kept (zero at first).
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        Point size = DeviceUtil.getScreenSizePixels(getContext());
        screenWidth = size.x;
        screenHeight = size.y;

        getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        getViewTreeObserver().addOnGlobalFocusChangeListener(globalFocusChangeListener);

        // The listeners fire only on later changes, so the current state is checked here. The
        // startTime guard keeps a second appear event from being sent.
        boolean isOnScreen = ViewUtils.isOnScreen(SKAdView.this, statusBarHeight, screenWidth, screenHeight);
        if (startTime == 0 && isOnScreen) {
            handleBannerAppear();
        }
    }

    // Remove all listeners when detached from window
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        // removeGlobalOnLayoutListener(...) deprecated in jelly bean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
        getViewTreeObserver().removeOnGlobalFocusChangeListener(globalFocusChangeListener);

        // Disappear is sent only after an appear and a draw; then tracking resets so the next
        // attach starts fresh.
        if (startTime > 0 && drawnAtLeastOnce) {
            sendDisappear();
        }
        //reset visibility tracking
        startTime = 0;
        drawnAtLeastOnce = false;
    }

    /**
     * returns content id that was set with {@link SKAdView#setContentId(String contentId)}
     *
     * @return content id
     */
    public String getContentId() {
        return contentId;
    }

    /**
     * sets content id that is used in analytics events.
     *
     * @param contentId content id
     */
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /**
     * returns section hierarchy that was set with {@link SKAdView#setSectionHierarchy(String[] sectionHierarchy)}
     *
     * @return current section hierarchy for analytics event
     */
    public String[] getSectionHierarchy() {
        return sectionHierarchy;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawnAtLeastOnce = true;
    }

    /**
     * sets contents section hierarchy for analytics events.
     *
     * @param sectionHierarchy String array that can be empty but never null
     */
    public void setSectionHierarchy(String[] sectionHierarchy) {
        // The array is stored as given, with no null check.
        this.sectionHierarchy = sectionHierarchy;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        boolean isOnScreen = ViewUtils.isOnScreen(SKAdView.this, statusBarHeight, screenWidth, screenHeight);

        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            // Hiding sends a disappear only for a view inside screen bounds that has appeared and
            // been drawn.
            if (startTime > 0 && isOnScreen && drawnAtLeastOnce) {
                handleBannerDisappear();
            }
        } else if (visibility == View.VISIBLE) {
            if (startTime == 0 && isOnScreen) {
                handleBannerAppear();
            }
        }
    }

    // Handles the appearance/disappearance of a banner, using showing/display status and the onScreen status determined by listeners.
    private void handleVisibilityChange() {
        // startTime of zero means no appear is pending. Otherwise an appear awaits its disappear,
        // so the two events alternate.
        boolean isOnScreen = ViewUtils.isOnScreen(SKAdView.this, statusBarHeight, screenWidth, screenHeight);

        // Banner is visible
        if (startTime == 0 && isOnScreen) {
            handleBannerAppear();
        }
        // Banner is no longer visible
        else if (startTime > 0 && !isOnScreen && drawnAtLeastOnce) {
            handleBannerDisappear();
        }
    }

    // Handles the appearance of a banner, recording the time, and sending an appear event.
    private void handleBannerAppear() {
        // A nonzero startTime also marks that an appear event was sent.
        startTime = System.currentTimeMillis();
        sendAppear();
    }

    // Handles the disappearance of a banner, sending a disappear event, and resetting flags/timers.
    private void handleBannerDisappear() {
        sendDisappear();
        //reset visibility tracking
        startTime = 0;
        // Clearing this means a re-appearing banner must draw again before it can disappear;
        // invalidate requests that draw.
        drawnAtLeastOnce = false;
        invalidate();
    }

    // Sends an appear event to the analytics backends.
    private void sendAppear() {
        Log.i(TAG, "Send appear AdView event to registered backends...");
        sendAnalyticsEvent(true);
    }

    // Sends a disappear event to the analytics backends.
    private void sendDisappear() {
        Log.i(TAG, "Send disappear AdView event to registered backends...");
        sendAnalyticsEvent(false);
    }

    // Helper function that sends an appear or disappear event.
    private void sendAnalyticsEvent(boolean isAppear) {
        AdView.AdInfo adInfo = new AdView.AdInfo();
        adInfo.height = getMeasuredHeight();
        adInfo.width = getMeasuredWidth();

        // Duration is in milliseconds, as the event takes it. Appear events always report 0.
        AdView adViewEvent = new AdView(adInfo, contentId, null, null, null,
                isAppear ? 0 : (System.currentTimeMillis() - startTime), isAppear ? ContentView.ViewEventType.Appear : ContentView.ViewEventType.Disappear,
                sectionHierarchy);

        Engine.send(adViewEvent);
    }

    /**
     * These lifecycle calls are no-ops before a provider is loaded or after destroy.
     */
    public void onActivityResume() {
        if (skAdProvider != null) {
            skAdProvider.onActivityResume();
        }
    }

    public void onActivityPause() {
        if (skAdProvider != null) {
            skAdProvider.onActivityPause();
        }
    }

    public void onActivityDestroy() {
        if (skAdProvider != null) {
            skAdProvider.onActivityDestroy();
        }
    }

    /**
     * Clearing the reference makes repeated destroy calls and later lifecycle calls no-ops. The
     * child view stays attached.
     */
    public void destroy() {
        if (skAdProvider != null) {
            skAdProvider.destroy();
            skAdProvider = null;
        }
    }
}
