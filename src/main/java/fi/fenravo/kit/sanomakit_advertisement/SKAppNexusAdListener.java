package fi.fenravo.kit.sanomakit_advertisement;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.InterstitialAdView;
import com.appnexus.opensdk.ResultCode;

/**
 * AppNexus ad listener for handling AppNexus Open SDK specific events.
 */
public class SKAppNexusAdListener implements AdListener {
    /**
     * Wraps an optional listener; every callback forwards only when it is non-null.
     */
    private AdvertisementType advertisementType;
    private AdListener adListener;

    /**
     * Constructs OpenSDK ad listener
     *
     * @param advertisementType type of ad (interstitial, banner)
     * @param adListener        listener that will receive all ad view events
     */
    public SKAppNexusAdListener(AdvertisementType advertisementType, AdListener adListener) {
        // The type decides whether loaded ads are shown at once.
        this.advertisementType = advertisementType;
        this.adListener = adListener;
    }

    /**
     * sets AdListener that will receive all AdView events
     *
     * @param adListener listener that will receive all ad view events
     */
    public void setAdListener(AdListener adListener) {
        // May be replaced or cleared at any time; with null, events stop here.
        this.adListener = adListener;
    }

    /**
     * With type INTERSTITIAL the view must be an InterstitialAdView, since it is cast and shown
     * before the event is forwarded. Banners are only forwarded.
     */
    @Override
    public void onAdLoaded(AdView adView) {
        // Interstitial AD is shown when its loading is finished.
        if (advertisementType == AdvertisementType.INTERSTITIAL) {
            ((InterstitialAdView) adView).show();
        }
        // Send event further if necessary
        if (adListener != null) {
            adListener.onAdLoaded(adView);
        }
    }

    /**
     * The remaining callbacks pass events through unchanged.
     */
    @Override
    public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
        if (adListener != null) {
            adListener.onAdRequestFailed(adView, resultCode);
        }
    }

    @Override
    public void onAdExpanded(AdView adView) {
        if (adListener != null) {
            adListener.onAdExpanded(adView);
        }
    }

    @Override
    public void onAdCollapsed(AdView adView) {
        if (adListener != null) {
            adListener.onAdCollapsed(adView);
        }
    }

    @Override
    public void onAdClicked(AdView adView) {
        if (adListener != null) {
            adListener.onAdClicked(adView);
        }
    }
}
