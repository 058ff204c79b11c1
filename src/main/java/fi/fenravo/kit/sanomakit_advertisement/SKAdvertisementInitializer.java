/*
 * Reads the device advertising ID and its limit-ad-tracking flag from the kit's context and passes
 * both to the AppNexus SDK settings. An InitializationException while reading is logged as an
 * error and not rethrown, so doAtInit still returns normally.
 */
package fi.fenravo.kit.sanomakit_advertisement;

import com.appnexus.opensdk.SDKSettings;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import fi.fenravo.kit.sanomakit_base.InitializationException;
import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.FenravoKit;
import fi.fenravo.kit.sanomakit_base.FenravoKitInitRunnableItem;
import fi.fenravo.kit.sanomakit_base.util.AppUtils;

/**
 * Helper class for SK advertisement initialization. Invoked from FenravoKit base.
 */

public class SKAdvertisementInitializer implements FenravoKitInitRunnableItem {

    @Override
    public void doAtInit() {
        // Pass the advertising ID to the AppNexus OpenSDK
        try {
            AdvertisingIdClient.Info info = AppUtils.getAdvertisingInfo(FenravoKit.getInstance().getContext());
            // When no advertising info is returned, no ID is passed to the SDK.
            if (info != null) {
                SDKSettings.setAAID(info.getId(), info.isLimitAdTrackingEnabled());
            }
        } catch (InitializationException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to get Advertising ID for ads.", e);
        }
    }
}
