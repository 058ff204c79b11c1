// Stand-in for the AppNexus SDK: the ad view base. It keeps the ad settings it is given, readable
// through its getters; a load answers on the main thread with a plain placeholder of the requested size.
package com.appnexus.opensdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class AdView extends FrameLayout {

    public enum GENDER {
        MALE, FEMALE, UNKNOWN
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String placementID;
    private int memberID = -1;
    private String inventoryCode;
    private String age;
    private GENDER gender = GENDER.UNKNOWN;
    private final List<Pair<String, String>> customKeywords = new ArrayList<>();
    private AdListener adListener;
    private AppEventListener appEventListener;
    private boolean destroyed;

    AdView(Context context) {
        super(context);
    }

    public void setPlacementID(String placementID) {
        this.placementID = placementID;
    }

    public void setInventoryCodeAndMemberID(int memberID, String inventoryCode) {
        this.memberID = memberID;
        this.inventoryCode = inventoryCode;
    }

    /**
     * The value is ignored here, unlike the AppNexus SDK, which keeps it and applies it to later
     * loads.
     */
    public void setOpensNativeBrowser(boolean opensNativeBrowser) {
    }

    public void setLoadsInBackground(boolean loadsInBackground) {
    }

    public void setShouldServePSAs(boolean shouldServePSAs) {
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setGender(GENDER gender) {
        this.gender = gender;
    }

    public void addCustomKeywords(String key, String value) {
        customKeywords.add(new Pair<>(key, value));
    }

    public void clearCustomKeywords() {
        customKeywords.clear();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAppEventListener(AppEventListener appEventListener) {
        this.appEventListener = appEventListener;
    }

    public String getPlacementID() {
        return placementID;
    }

    public int getMemberID() {
        return memberID;
    }

    public String getInventoryCode() {
        return inventoryCode;
    }

    public String getAge() {
        return age;
    }

    public GENDER getGender() {
        return gender;
    }

    public List<Pair<String, String>> getCustomKeywords() {
        return customKeywords;
    }

    /** Starts loading; the listener hears onAdLoaded on the main thread. */
    public boolean loadAd() {
        return load(true);
    }

    /** Loads without any listener callback. */
    public boolean loadAdOffscreen() {
        return load(false);
    }

    private boolean load(final boolean notify) {
        if (destroyed || (placementID == null && inventoryCode == null)) {
            return false;
        }
        // No request leaves the device and onAdRequestFailed is never called, unlike the AppNexus
        // SDK, which fetches the ad over the network and can report a failure.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                AdSize size = requestedSize();
                float density = getResources().getDisplayMetrics().density;
                View placeholder = new View(getContext());
                placeholder.setBackgroundColor(Color.LTGRAY);
                placeholder.setLayoutParams(new LayoutParams(Math.round(size.width * density), Math.round(size.height * density)));
                onAdReady(placeholder);
                if (notify && adListener != null) {
                    adListener.onAdLoaded(AdView.this);
                }
            }
        });
        return true;
    }

    abstract AdSize requestedSize();

    abstract void onAdReady(View ad);

    public void activityOnResume() {
    }

    public void activityOnPause() {
    }

    public void activityOnDestroy() {
        destroy();
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
