// Stand-in for the AppNexus SDK: a banner; a loaded ad shows as its child.
package com.appnexus.opensdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.appnexus.opensdk.transitionanimation.TransitionDirection;
import com.appnexus.opensdk.transitionanimation.TransitionType;

import java.util.ArrayList;

public class BannerAdView extends AdView {

    public enum AdAlignment {
        TOP_LEFT(Gravity.TOP | Gravity.LEFT), TOP_CENTER(Gravity.TOP | Gravity.CENTER_HORIZONTAL),
        TOP_RIGHT(Gravity.TOP | Gravity.RIGHT), CENTER_LEFT(Gravity.CENTER_VERTICAL | Gravity.LEFT),
        CENTER(Gravity.CENTER), CENTER_RIGHT(Gravity.CENTER_VERTICAL | Gravity.RIGHT),
        BOTTOM_LEFT(Gravity.BOTTOM | Gravity.LEFT), BOTTOM_CENTER(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
        BOTTOM_RIGHT(Gravity.BOTTOM | Gravity.RIGHT);

        final int gravity;

        AdAlignment(int gravity) {
            this.gravity = gravity;
        }
    }

    private ArrayList<AdSize> adSizes = new ArrayList<>();
    private AdAlignment adAlignment = AdAlignment.CENTER;

    public BannerAdView(Context context) {
        super(context);
        adSizes.add(new AdSize(320, 50));
    }

    /**
     * The interval is ignored, so a banner is never refreshed, unlike the AppNexus SDK, which
     * reloads it on that interval.
     */
    public void setAutoRefreshInterval(int interval) {
    }

    public void setAdSizes(ArrayList<AdSize> adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdSize(int width, int height) {
        adSizes = new ArrayList<>();
        adSizes.add(new AdSize(width, height));
    }

    public void setShouldReloadOnResume(boolean reload) {
    }

    public void setResizeAdToFitContainer(boolean resize) {
    }

    public void setExpandsToFitScreenWidth(boolean expand) {
    }

    public void setTransitionType(TransitionType type) {
    }

    public void setTransitionDirection(TransitionDirection direction) {
    }

    public void setTransitionDuration(long duration) {
    }

    public void setAdAlignment(AdAlignment adAlignment) {
        this.adAlignment = adAlignment;
    }

    @Override
    AdSize requestedSize() {
        return adSizes.get(0);
    }

    @Override
    void onAdReady(View ad) {
        ((LayoutParams) ad.getLayoutParams()).gravity = adAlignment.gravity;
        removeAllViews();
        addView(ad);
    }
}
