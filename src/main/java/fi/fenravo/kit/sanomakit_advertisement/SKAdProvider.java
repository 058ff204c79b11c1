package fi.fenravo.kit.sanomakit_advertisement;

import android.content.Context;
import android.view.View;

/**
 * An ad provider whose view {@link SKAdView} hosts, loads and passes the activity life cycle to.
 */
public interface SKAdProvider {

    /**
     * Creates the provider's ad view.
     *
     * @throws SKAdException if the provider is not set up
     */
    View getView(Context context) throws SKAdException;

    /**
     * Loads an ad into the view made by {@link #getView(Context)}.
     *
     * @return whether loading started
     */
    boolean loadAd();

    void onActivityResume();

    void onActivityPause();

    void onActivityDestroy();

    void destroy();
}
