/*
 * Ad container that loads its ad only while the view is on screen, tears the ad down once it
 * leaves, and loads it again on the next appearance. Scroll, global layout and focus listeners on
 * the view tree, along with layout, focus and animation callbacks, all lead into
 * handleVisibilityChange. That method compares the on-screen test against the startTime flag. An
 * appearance reloads from lastAdProvider. A disappearance calls destroy(), which releases and
 * clears skAdProvider so that the guard in loadAdWithAdProvider lets the next load through. The
 * touch overrides keep a scrolling parent from taking the ad's gestures.
 */
package nl.bririlio.fashionchick.advertisement;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.appnexus.opensdk.AdView;

import fi.fenravo.kit.sanomakit_advertisement.SKAdException;
import fi.fenravo.kit.sanomakit_advertisement.SKAdProvider;
import fi.fenravo.kit.sanomakit_advertisement.SKAdView;
import fi.fenravo.kit.sanomakit_base.util.DeviceUtil;

public class CustomSKAdView extends SKAdView {

    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private ViewTreeObserver.OnGlobalFocusChangeListener globalFocusChangeListener;

    /**
     * Time of the current appearance. Zero means no ad is shown for this attachment, and the code
     * only ever tests whether it is zero or positive.
     */
    private long startTime;
    /**
     * Set by onDraw and cleared on attach, detach and disappear. A disappearance is handled only
     * after at least one draw.
     */
    private boolean drawnAtLeastOnce;
    /**
     * Pixel height covered by the status bar at the top of the screen; it stays 0 if the system
     * dimen is not found.
     */
    private int statusBarHeight;

    private int screenWidth;
    private int screenHeight;

    /**
     * Provider of the ad currently loaded. While it is non-null, further loads are blocked until
     * destroy() clears it.
     */
    private SKAdProvider skAdProvider;
    /**
     * The provider of the last load, kept after destroy() so the next appearance loads it again.
     */
    private SKAdProvider lastAdProvider;

    public CustomSKAdView(Context context) {
        this(context, null);
    }

    public CustomSKAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSKAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomSKAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        startTime = 0;
        drawnAtLeastOnce = false;
        statusBarHeight = 0;

        screenWidth = 0;
        screenHeight = 0;

        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                handleVisibilityChange();
            }
        };

        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                handleVisibilityChange();
            }
        };

        globalFocusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                handleVisibilityChange();
            }
        };
    }

    @Override
    public <T extends SKAdProvider> void loadAdWithAdProvider(T adViewProvider) throws SKAdException {
        // Loads only when no provider is held, so repeated visibility events during one appearance
        // do not start a second request. Old child views are cleared before the new ad is added.
        if (skAdProvider == null) {
            removeViews();
            super.loadAdWithAdProvider(adViewProvider);
            skAdProvider = adViewProvider;
            lastAdProvider = adViewProvider;
        }
    }

    /**
     * Pauses and destroys every AdView child before removing all children, so a replaced ad stops
     * its work. Children that are not AdViews are only removed.
     */
    private void removeViews() {
        int viewCount = this.getChildCount();
        if (viewCount == 0) return;

        for (int i = 0; i < viewCount; i++) {
            View v = this.getChildAt(i);
            if (v instanceof AdView) {
                ((AdView) v).activityOnPause();
                ((AdView) v).activityOnDestroy();
                ((AdView) v).destroy();
            }
        }
        this.removeAllViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Prevent ScrollView from intercepting touches
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Prevent ScrollView from intercepting touches.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        drawnAtLeastOnce = false;

        // Re-reads the platform status bar height and the screen size on each attach so that
        // isOnScreen can treat a view hidden behind the status bar as off screen.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        Point screenSize = DeviceUtil.getScreenSizePixels(getContext());
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;

        getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        getViewTreeObserver().addOnGlobalFocusChangeListener(globalFocusChangeListener);
        // Checks once here as well as in the listeners, so a view that is attached inside the
        // visible area loads without waiting for a scroll event.
        boolean isOnScreen = isOnScreen();
        if (startTime == 0 && isOnScreen) {
            handleBannerAppear();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        // removeOnGlobalLayoutListener exists only from API 16; older releases use the deprecated
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
        getViewTreeObserver().removeOnGlobalFocusChangeListener(globalFocusChangeListener);

        // Destroys the ad only if it was shown and drawn. The flags are then reset so that a later
        // reattach starts as a fresh appearance.
        if (startTime > 0 && drawnAtLeastOnce) {
            handleBannerDisappear();
        }
        startTime = 0;
        drawnAtLeastOnce = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawnAtLeastOnce = true;
    }

    private void handleVisibilityChange() {

        boolean isOnScreen = isOnScreen();

        // Appear when not yet shown and now on screen; disappear when shown, off screen and drawn
        // at least once. Any other combination does nothing, so repeated events in the same state
        // are ignored.
        if (startTime == 0 && isOnScreen) {
            handleBannerAppear();
        } else if (startTime > 0 && !isOnScreen && drawnAtLeastOnce) {
            handleBannerDisappear();
        }
    }

    private void handleBannerAppear() {
        // Set before loading so that a further on-screen event does not trigger a second appear.
        startTime = System.currentTimeMillis();
        try {
            loadAdWithAdProvider(lastAdProvider);
        } catch (SKAdException e) {
            e.printStackTrace();
        }
    }

    private void handleBannerDisappear() {
        // destroy() clears skAdProvider, which is what lets the next appear reload from
        // lastAdProvider. invalidate() then asks for a redraw of the emptied view.
        onActivityPause();
        onActivityDestroy();
        destroy();
        startTime = 0;
        drawnAtLeastOnce = false;
        invalidate();
    }

    private boolean isOnScreen() {

        // Example with statusBarHeight 72 and a 1080x1920 screen. A 300x250 view at x=0, y=-200
        // has its bottom at 50, which is not below 72, so it counts as off screen. At y=-100 its
        // bottom is 150, so it counts as on screen. A zero width or height is always off screen.
        int[] location = {-1, -1};
        getLocationOnScreen(location);

        int width = getWidth();
        int height = getHeight();

        return (width != 0 && height != 0) && (location[0] + width > 0) && (location[1] + height > statusBarHeight) && (location[0] < screenWidth) && (location[1] < screenHeight);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Releases the current ad's provider and nulls it. lastAdProvider is left as is, so the
        // same ad can be loaded again.
        if (skAdProvider != null) {
            skAdProvider.onActivityPause();
            skAdProvider.onActivityDestroy();
            skAdProvider.destroy();
            skAdProvider = null;
        }
    }
}
