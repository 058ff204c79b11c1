/*
 * Implements the five AppNexus AdListener callbacks as no-ops. An anonymous subclass can then
 * handle, say, only onAdLoaded or onAdRequestFailed, and ignore expansion, collapse and clicks.
 */
package nl.bririlio.fashionchick.advertisement;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.ResultCode;

/**
 * An AdListener that does nothing; callers override only the events they need.
 */
public class SimpleAdListener implements AdListener {

    @Override
    public void onAdLoaded(AdView adView) {
    }

    @Override
    public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
    }

    @Override
    public void onAdExpanded(AdView adView) {
    }

    @Override
    public void onAdCollapsed(AdView adView) {
    }

    @Override
    public void onAdClicked(AdView adView) {
    }
}
