// Stand-in for the AppNexus SDK: an interstitial; a loaded ad is shown full screen in a dialog when show() is called.
package com.appnexus.opensdk;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public class InterstitialAdView extends AdView {

    private ArrayList<AdSize> allowedSizes = new ArrayList<>();
    private View ad;
    private Dialog dialog;

    public InterstitialAdView(Context context) {
        super(context);
    }

    public void setAllowedSizes(ArrayList<AdSize> allowedSizes) {
        this.allowedSizes = allowedSizes;
    }

    public void setCloseButtonDelay(int delay) {
    }

    public void setDismissOnClick(boolean dismissOnClick) {
    }

    /** Shows the loaded ad; nothing happens before an ad has loaded. */
    public void show() {
        if (ad != null && dialog == null) {
            dialog = new Dialog(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen);
            dialog.setContentView(ad);
            dialog.show();
        }
    }

    @Override
    AdSize requestedSize() {
        return allowedSizes.isEmpty() ? new AdSize(320, 480) : allowedSizes.get(0);
    }

    @Override
    void onAdReady(View ad) {
        this.ad = ad;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
