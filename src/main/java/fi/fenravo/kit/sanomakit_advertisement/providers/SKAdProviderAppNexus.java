package fi.fenravo.kit.sanomakit_advertisement.providers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdSize;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.AppEventListener;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.InterstitialAdView;
import com.appnexus.opensdk.SDKSettings;
import com.appnexus.opensdk.transitionanimation.TransitionDirection;
import com.appnexus.opensdk.transitionanimation.TransitionType;
import com.appnexus.opensdk.utils.Settings;

import fi.fenravo.kit.sanomakit_advertisement.AdvertisementType;
import fi.fenravo.kit.sanomakit_advertisement.RatasAge;
import fi.fenravo.kit.sanomakit_advertisement.RatasGender;
import fi.fenravo.kit.sanomakit_advertisement.SKAdException;
import fi.fenravo.kit.sanomakit_advertisement.SKAdProvider;
import fi.fenravo.kit.sanomakit_advertisement.SKAdViewAlignment;
import fi.fenravo.kit.sanomakit_advertisement.SKAppNexusAdListener;
import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_base.InitializationException;
import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.FenravoKit;
import fi.fenravo.kit.sanomakit_base.util.LocationCollector;
import fi.fenravo.kit.sanomakit_glimr.GlimrManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * <p>Helper that abstracts the usage of the App Nexus SDK.</p>
 */
public class SKAdProviderAppNexus implements SKAdProvider {

    /**
     * Controls how each keyword is sent: SEGMENT_TARGETING sends plain keys, KEY_VALUE_TARGETING
     * sends "kw_"-prefixed keys, and BOTH sends each key in both forms.
     */
    public enum TargetingMode {
        KEY_VALUE_TARGETING, SEGMENT_TARGETING, BOTH
    }

    /**
     * Key for Custom Macro value.
     */
    private static final String PT1_CUSTOM_PARAMETER_KEY = "pt1";

    /**
     * Prefix of Ratas keys.
     */
    private static final String RATAS_KEY_PREFIX = "kv";

    /**
     * Prefix for Glimr custom macro parameters.
     */
    private static final String GLIMR_CUSTOM_PARAMETER_PREFIX = "g";

    /**
     * Prefix for key value targeting.
     */
    private static final String KEY_VALUE_CUSTOM_PARAMETER_KEY_PREFIX = "kw_";

    /**
     * AppNexus location detection name.
     */
    private static final String RATAS_LOCATION_NAME = "RATAS-Location";

    /**
     * Glimr custom key-values are only added to {@link SKAdProviderAppNexus} if
     * {@link #setUseGlimr(boolean)} has been called. This constant is used to check
     * if Glimr is available at runtime.
     */
    private static final String GLIMR_MANAGER_CLASS_NAME = "fi.fenravo.kit.sanomakit_glimr.GlimrManager";

    /**
     * Ratas age.
     */
    private static final String RATAS_AGE_KEY = "kva001";

    /**
     * Ratas gender.
     */
    private static final String RATAS_GENDER_KEY = "kva002";

    /**
     * Ratas longitude.
     */
    private static final String RATAS_LOCATION_LONGITUDE_KEY = "kva111";

    /**
     * Ratas latitude.
     */
    private static final String RATAS_LOCATION_LATITUDE_KEY = "kva110";

    /**
     * Tag.
     */
    private static final String TAG = SKAdProviderAppNexus.class.getName();

    /**
     * Ratas keys included in the Custom Macro value, in the order they are sent.
     */
    private static final List<String> PT1_RATAS_KEYS = Arrays.asList("a001", "a002", "a010", "a301", "a302", "a304", "a305", "a401", "a402", "a403", "a411", "a412", "a413", "a421", "a422", "a423", "a303", "info");

    /**
     * Ratas values for glimr.
     */
    private static final List<String> RATAS_KEYS_FOR_GLIMR = Arrays.asList("a101", "a102", "a103", "a104", "a105", "a106");

    /**
     * AppNexus member ID.
     */
    private int memberID = -1;

    /**
     * AppNexus inventory code.
     */
    private String inventoryCode;

    /**
     * AppNexus generated placement ID.
     */
    private String placementID;

    /**
     * The created AppNexus ad view.
     */
    private AdView adView;

    /**
     * AdView's auto refresh time.
     */
    private int autoRefreshInterval = (int)(TimeUnit.SECONDS.toMillis(30));

    /**
     * AdView's width. Ask your AppNexus rep for suggested sizes.
     */
    private int adWidth = 320;

    /**
     * AdView's height. Ask your AppNexus rep for suggested sizes.
     */
    private int adHeight = 50;

    /**
     * Should the ad reload when the containing view is revealed by removing a view that is on top of it?
     */
    private boolean shouldReloadOnResume = true;

    /**
     * Should the ad be shown in the native browser or in-app browser?
     */
    private boolean opensInNativeBrowser = true;

    /**
     * Should the creative be resized to fit the containing view?
     */
    private boolean resizeToFitContainer = false;

    /**
     * Should the creative expand to the width of the device?
     */
    private boolean expandToFitScreenWidth = false;

    /**
     * Should the landing page load in the background unless it's a deep link?
     */
    private boolean landingPageLoadsInBackground = true;

    /**
     * Default setting is to serve normal ads.
     * If true, serves only banner public service announcements (PSAs).
     * If false, prevents PSAs but still allows video PSAs.
     */
    private boolean shouldServePSAs = false;

    /**
     * If true, the ad will be loaded when calling {@link SKAdProviderAppNexus#loadAd()} but
     * no callbacks will be emitted. Call {@link com.appnexus.opensdk.AdView#displayAdWhenReady()} to show the ad.
     *
     * Highly recommended to set {@link SKAdProviderAppNexus#autoRefreshInterval}
     * to 0 if this param is set to true.
     */
    private boolean loadAdOffscreen = false;

    /**
     * Refer to AppNexus specific documentation for custom
     * macro to check if your inventory requires this.
     */
    private boolean enableCustomMacro = false;

    /**
     * If set to true, will automatically add glimr tags to the ad request as
     * Custom Keywords.
     *
     * Use {@link #setCustomKeyValues(List)} to add your own custom key-values.<br/>
     * Use {@link #setCustomMacroKeyValues(List)} to add your own custom macro key-values.
     */
    private boolean useGlimr = false;

    /**
     * AppNexus targeting gender.
     */
    private AdView.GENDER gender = AdView.GENDER.UNKNOWN;

    /**
     * AppNexus targeting age.
     */
    private String age;

    /**
     * Alignment of the ad in the AdView.
     */
    private SKAdViewAlignment alignment = SKAdViewAlignment.CENTER;

    /**
     * Banner ad's transition type.
     */
    private TransitionType transitionType = TransitionType.NONE;

    /**
     * Banner ad's transition direction.
     */
    private TransitionDirection transitionDirection = TransitionDirection.UP;

    /**
     * Banner's ad transition duration.
     */
    private long transitionDuration = 1000L;
    
    /**
     * List of advertisement sizes.
     */
    private ArrayList<AdSize> adSizes;

    /**
     * Provider listeners
     */
    private AdListener adListener;
    private AppEventListener appEventListener;
    
    /**
     * AppNexus custom key values.
     */
    private List<Pair<String, String>> customKeyValues;
    
    /**
     * AppNexus CustomMacro KEY VALUES
     */
    private List<Pair<String, String>> customMacroKeyValues;

    /**
     * Interstitial close button delay.
     */
    private int interstitialCloseButtonDelay = 10000;

    /**
     * If set true, the interstitial is dismissed when the ad is clicked.
     */
    private boolean interstitialDismissOnClick;
    
    /**
     * Engine listener.
     */
    private Engine.EngineListener engineListener;

    /**
     * AppNexus glimr tags map.
     */
    private HashMap<String, ArrayList<String>> glimrTags;

    /**
     * Provider appevent listener.
     */
    private AppEventListener providerAppEventListener = new AppEventListener() {
        @Override
        public void onAppEvent(final AdView adView, final String name, final String data) {
            // The client listener is read when the event fires, so setAppEventListener also takes
            // effect for a view that has already been created. A null listener simply drops the
            // event.
            if(appEventListener != null) {
                appEventListener.onAppEvent(adView, name, data);
            }
        }
    };

    /**
     * AppNexus Key value collecting mode.
     * Default is key value and segment targeting (both).
     */
    private TargetingMode targetingMode = TargetingMode.BOTH;

    /**
     * Latest ad key-values received from Ratas.
     */
    private String latestRatasAdKeyValues;

    /**
     * Number of decimal digits to send the location. -1 means that it sends full location (no rounding)<br/>
     * Possible options: -1, 2, 3, 4
     */
    private int locationDecimalDigitsNumber = -1;

    /**
     * Possible {@link #locationDecimalDigitsNumber} options.
     */
    private List<Integer> allowedDecimalDigitNumbers = Arrays.asList(-1, 2, 3, 4);

    /**
     * Determines if client should automatically try to collect location data. Default value {@code false}.<br/>
     * Note: Location data won't be collected if user has opted-out of location tracking.
     */
    private boolean locationCollectionDisabled = false;

    /**
     * Advertise Type.
     */
    private AdvertisementType advertisementType = AdvertisementType.BANNER;

    /**
     * Member ID and inventory code identify the ad slot. The AAID and location settings are
     * applied as soon as the object is constructed.
     */
    public SKAdProviderAppNexus(int memberID, @NonNull String inventoryCode) {
        this.memberID = memberID;
        this.inventoryCode = inventoryCode;
        init();
    }

    /**
     * The placement ID identifies the slot and takes precedence in initializeAdView.
     */
    public SKAdProviderAppNexus(@NonNull String placementID) {
        this.placementID = placementID;
        init();
    }
    
    private void init() {
        ensureOptInSettings();
    }
    
    private void ensureOptInSettings() {
        // Location is enabled on every call. setLocationIfAvailable may switch it off again
        // afterwards.
        SDKSettings.setLocationEnabled(true);
        try {
            // Without device-ID opt-in, a single space is passed instead of the advertising ID. If
            // FenravoKit is not initialized, the error is logged and the AAID setting is left
            // unchanged.
            SDKSettings.setAAID(Engine.getInstance() != null && Engine.getInstance().isOptedInDeviceId()
                            ? FenravoKit.getInstance().getAdvertisingId()
                            : " ",
                    Settings.getSettings().limitTrackingEnabled);
        } catch (final InitializationException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to set AAID for AppNexus.", e);
        }
    }

    private void registerRatasReceiver(final Context context) {
        try {
            latestRatasAdKeyValues = Engine.getAdKV();
            ensureOptInSettings();
            setLocationIfAvailable(context);
            // On every Ratas change, the keywords, Glimr tags, macro and location are applied
            // again to the current adView. ensureOptInSettings runs first so that consent changes
            // and the location enable come before setLocationIfAvailable. The listener keeps a
            // reference to the context until destroy removes it.
            if (engineListener != null) {
                Engine.removeListener(engineListener);
            }
            engineListener = new Engine.EngineListener() {
                @Override
                public void onAdKVChanged(String adKeyValues) {
                    ensureOptInSettings();
                    latestRatasAdKeyValues = adKeyValues;
                    if (adView != null) {
                        adView.clearCustomKeywords();
                    }
                    addCustomKeyValues();
                    addRatasValuesIfRequired();
                    addGlimrTagsIfRequired();
                    if(enableCustomMacro) {
                        addCustomMacroKeyValues();
                    }
                    setLocationIfAvailable(context);
                }
            };
            Engine.addListener(engineListener);
        } catch(final Exception e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Engine must be initialized before Ratas can be used.", e);
        }
    }

    /**
     * Sets the autorefresh interval - the amount of time in milliseconds between refreshes under normal operating conditions.
     * Set to -1 to disable auto-refresh. Auto refresh is 30 seconds by default.
     * @param interval             The amount of time in milliseconds between refreshes.
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setAutoRefreshInterval(int interval) {
        this.autoRefreshInterval = interval;
        return this;
    }

    /**
     * Sets the advertisement type. If none is set, we use a {@link AdvertisementType#BANNER}
     * @param advertisementType
     * @return
     */
    public SKAdProviderAppNexus setAdvertisementType(final AdvertisementType advertisementType) {
        this.advertisementType = advertisementType;
        return this;
    }

    /**
     * Sets the interstitial close button delay before displaying.
     * @param interstitialCloseButtonDelay
     * @return
     */
    public SKAdProviderAppNexus setInterstitialCloseButtonDelay(final int interstitialCloseButtonDelay) {
        this.interstitialCloseButtonDelay = interstitialCloseButtonDelay;
        return this;
    }

    /**
     * If set true, the interstitial is dismissed when the ad is clicked.
     * @param interstitialDismissOnClick
     * @return
     */
    public SKAdProviderAppNexus setInterstitialDismissOnClick(final boolean interstitialDismissOnClick) {
        this.interstitialDismissOnClick = interstitialDismissOnClick;
        return this;
    }

    /**
     * Sets the width and the height of the adview. If none is set,
     * we use 320x50 by default.
     *
     * @param width of the ad
     * @param height of the ad
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setAdSize(int width, int height) {
        this.adWidth = width;
        this.adHeight = height;
        return this;
    }
    
    /**
     * Set allowed sizes for adview, the first size is used for the initial request. <br/>
     * <br/>
     * NOTE: Sizes set with this override those set in {@link SKAdProviderAppNexus#setAdSize(int, int)}.
     *
     * @param sizes ArrayList of sizes that are allowed for this adview.
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setAdSizes(ArrayList<AdSize> sizes) {
        this.adSizes = sizes;
        return this;
    }

    /**
     * This method sets whether or not the AdView should reload its ad on resume.<br/>
     * This is applicable in situations such as when the AdView is in a scrolling container,
     * when the Android activity is paused, or when the app surface will become exposed by removing a fragment
     * that sits on top of the container in which the AdView is placed.<br/>
     *
     * @param reload if the view shouldReload
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setShouldReloadOnResume(boolean reload) {
        this.shouldReloadOnResume = reload;
        return this;
    }

    /**
     * Whether to use the device's native browser ad clickthroughs instead of the in-app browser.
     * @param opensInNativeBrowser
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setOpensInNativeBrowser(boolean opensInNativeBrowser) {
        this.opensInNativeBrowser = opensInNativeBrowser;
        return this;
    }

    /**
     * Whether the creative should be resized to fit the containing view.
     * @param resizeToFitContainer
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setResizeToFitContainer(boolean resizeToFitContainer) {
        this.resizeToFitContainer = resizeToFitContainer;
        return this;
    }

    /**
     * Expand to fit screen width. Static creatives resize to
     * fill the width of the Adview instance.
     * @param expandToFitScreenWidth
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setExpandToFitScreenWidth(boolean expandToFitScreenWidth) {
        this.expandToFitScreenWidth = expandToFitScreenWidth;
        return this;
    }

    /**
     * Sets if the server should serve public service announcements or not for this Ad request.
     * @param shouldServePSAs
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setShouldServePSAs(boolean shouldServePSAs) {
        this.shouldServePSAs = shouldServePSAs;
        return this;
    }

    /**
     * If true, the ad will be loaded when calling {@link SKAdProviderAppNexus#loadAd()} but
     * no callbacks will be emitted.
     *
     * Highly recommended to set {@link SKAdProviderAppNexus#autoRefreshInterval}
     * to 0 if this param is set to true.
     *
     * @param loadAdOffscreen
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setLoadAdOffscreen(final boolean loadAdOffscreen) {
        this.loadAdOffscreen = loadAdOffscreen;
        return this;
    }

    /**
     * Setter to enable custom macro values.
     *
     * @param enableCustomMacro
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setEnableCustomMacro(final boolean enableCustomMacro) {
        this.enableCustomMacro = enableCustomMacro;
        return this;
    }

    /**
     * Setter to use Glimr.
     *
     * @param useGlimr
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setUseGlimr(final boolean useGlimr) {
        this.useGlimr = useGlimr;

        try {
            // Checks that the Glimr class is present before GlimrManager is touched. If it is
            // missing, useGlimr is forced to false, even when true was requested. The tags are
            // read once, here, and are not refreshed by this class later.
            Class.forName(GLIMR_MANAGER_CLASS_NAME);
            glimrTags = GlimrManager.getMapOfTags();
        } catch (ClassNotFoundException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Glimr cannot be found on path.", e);
            this.useGlimr = false;
        }

        return this;
    }

    /**
     * Setter for custom keyvalues.
     *
     * @param customKeyValues
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setCustomKeyValues(final List<Pair<String, String>> customKeyValues) {
        this.customKeyValues = customKeyValues;
        return this;
    }

    public SKAdProviderAppNexus setCustomMacroKeyValues(final List<Pair<String, String>> customMacroKeyValues) {
        this.customMacroKeyValues = customMacroKeyValues;
        return this;
    }

    /**
     * Sets whether the landing page loads in the background unless it's a deep link.
     * @param landingPageLoadsInBackground
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setLandingPageLoadsInBackground(boolean landingPageLoadsInBackground) {
        this.landingPageLoadsInBackground = landingPageLoadsInBackground;
        return this;
    }

    /**
     * Set the targeting mode to either key value or segment targeting. Default is both.
     *
     * @param targetingMode
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setTargetingMode(final TargetingMode targetingMode) {
        this.targetingMode = targetingMode;
        return this;
    }

    /**
     * This method sets whether the SDK should make HTTPS requests.
     *
     * Can only be set prior to creating the ad.
     *
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus useHttps() {
        // Always passes true. This applies SDK-wide, not only to this provider.
        boolean useHttps = true;
        SDKSettings.useHttps(useHttps);
        return this;
    }

    /**
     * Sets the number of decimal digits used when sending the location.
     * Possible options: -1 (full location), 2, 3, 4.
     * Client can disable automatic location data collection by calling {@link #disableLocationCollection()}
     *
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setLocationDecimalDigitsNumber(int locationDecimalDigitsNumber) {
        // A value outside -1, 2, 3, 4 is logged and ignored, and the previous setting stays. The
        // value reaches the SDK only when getView applies the settings.
        if(!allowedDecimalDigitNumbers.contains(locationDecimalDigitsNumber)) {
            Log.e(TAG, "The given location decimal digits number is not allowed. Possible options: " + allowedDecimalDigitNumbers.toString());
        } else {
            this.locationDecimalDigitsNumber = locationDecimalDigitsNumber;
        }
        return this;
    }

    /**
     * This method disables the automatic location data collection.
     * If set, client should take care of sending location data through {@link LocationCollector}
     * singleton class.
     *
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus disableLocationCollection() {
        this.locationCollectionDisabled = true;
        return this;
    }

    /**
     * This method serves the age info.
     *
     * @param age
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setAge(final String age) {
        this.age = age;
        return this;
    }
    
    /**
     * This method serves the gender info.
     *
     * @param gender
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setGender(AdView.GENDER gender) {
        this.gender = gender;
        return this;
    }
    
    /**
     * Set the transition type.
     *
     * @param transitionType
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setTransitionType(final TransitionType transitionType) {
        this.transitionType = transitionType;
        return this;
    }

    /**
     * Set the transition direction.
     *
     * @param transitionDirection
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setTransitionDirection(final TransitionDirection transitionDirection) {
        this.transitionDirection = transitionDirection;
        return this;
    }

    /**
     * Set the transition duration.
     *
     * @param transitionDuration
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setTransitionDuration(final long transitionDuration) {
        this.transitionDuration = transitionDuration;
        return this;
    }

    /**
     * Set Alignment of the ad in the AdView
     *
     * @param alignment
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setAlignment(final SKAdViewAlignment alignment) {
        this.alignment = alignment;
        return this;
    }
    
    /**
     * Set the ad listener for AppNexus.
     *
     * @param adListener
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setAdListener(final AdListener adListener) {
        this.adListener = adListener;
        return this;
    }
    
    /**
     * Set the AppEvent listener for AppNexus.
     *
     * @param appEventListener
     * @return {@link SKAdProviderAppNexus}
     */
    public SKAdProviderAppNexus setAppEventListener(final AppEventListener appEventListener) {
        this.appEventListener = appEventListener;
        return this;
    }

    private void useRatas(Context context) {
        registerRatasReceiver(context);
    }

    @Override
    public View getView(Context context) throws SKAdException {
        ensureOptInSettings();
        if (advertisementType == AdvertisementType.INTERSTITIAL) {
            // The ad type is fixed when the view is created. applyAdViewSettings relies on this
            // choice for its casts.
            adView = new InterstitialAdView(context);
        } else {
            adView = new BannerAdView(context);
        }

        initializeAdView();
        applyAdViewSettings();
        applyBannerAlignment();

        addCustomKeyValues();

        if (Engine.USE_RATAS) {
            useRatas(context);
        }
        // latestRatasAdKeyValues is assigned only in registerRatasReceiver. Without
        // Engine.USE_RATAS it stays null, so this call and the Ratas location lookup add nothing.
        addRatasValuesIfRequired();

        addGlimrTagsIfRequired();

        if(enableCustomMacro) {
            addCustomMacroKeyValues();
        }
        setLocationIfAvailable(context);

        SKAppNexusAdListener providerAdListener = new SKAppNexusAdListener(advertisementType, adListener);
        adView.setAdListener(providerAdListener);
        adView.setAppEventListener(providerAppEventListener);

        return adView;
    }

    private void initializeAdView() throws SKAdException {
        // A non-empty placement ID wins over member ID plus inventory code. memberID -1 marks "not
        // set". If neither is configured, getView throws and no listeners are attached.
        if (!TextUtils.isEmpty(placementID)) {
            adView.setPlacementID(placementID);
        } else if (memberID != -1 && !TextUtils.isEmpty(inventoryCode)) {
            adView.setInventoryCodeAndMemberID(memberID, inventoryCode);
        } else {
            throw new SKAdException("SKAdProviderAppNexus is not initialized. Call either initialize(String placementId) "
                    + "or initialize(int memberID, String inventoryCode).");
        }
    }

    private void applyAdViewSettings() {
        if (adView != null) {
            adView.setOpensNativeBrowser(opensInNativeBrowser);
            adView.setLoadsInBackground(landingPageLoadsInBackground);
            adView.setShouldServePSAs(shouldServePSAs);
            // Number of decimal digits to send the location: -1 for full location, otherwise rounded to that many digits.
            SDKSettings.setLocationDecimalDigits(locationDecimalDigitsNumber);
            if (!TextUtils.isEmpty(age)) {
                adView.setAge(age);
            }
            adView.setGender(gender);

            if (advertisementType == AdvertisementType.INTERSTITIAL) {
                // The interstitial takes a list of allowed sizes. Without setAdSizes, a
                // one-element list is built from the width and height, which default to 320x50.
                if (adSizes != null && !adSizes.isEmpty()) {
                    ((InterstitialAdView) adView).setAllowedSizes(adSizes);
                } else {
                    ((InterstitialAdView) adView).setAllowedSizes(new ArrayList<>(Collections.singletonList(new AdSize(adWidth, adHeight))));
                }
                ((InterstitialAdView) adView).setCloseButtonDelay(interstitialCloseButtonDelay);
                ((InterstitialAdView) adView).setDismissOnClick(interstitialDismissOnClick);
            } else {
                ((BannerAdView) adView).setAutoRefreshInterval(autoRefreshInterval);
                // A non-empty adSizes list overrides setAdSize. An empty list falls back to the
                // width and height.
                if (adSizes != null && !adSizes.isEmpty()) {
                    ((BannerAdView) adView).setAdSizes(adSizes);
                } else {
                    ((BannerAdView) adView).setAdSize(adWidth, adHeight);
                }
                ((BannerAdView) adView).setShouldReloadOnResume(shouldReloadOnResume);
                ((BannerAdView) adView).setResizeAdToFitContainer(resizeToFitContainer);
                ((BannerAdView) adView).setExpandsToFitScreenWidth(expandToFitScreenWidth);

                ((BannerAdView) adView).setTransitionType(transitionType);
                ((BannerAdView) adView).setTransitionDirection(transitionDirection);
                ((BannerAdView) adView).setTransitionDuration(transitionDuration);
            }

        }
    }

    private void applyBannerAlignment() {
        // Alignment is applied only for the BANNER type. Interstitials and other types keep the
        // SDK default.
        if(adView != null && advertisementType == AdvertisementType.BANNER) {
            switch (alignment) {
                case TOP_LEFT:
                    ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.TOP_LEFT);
                    break;
                case TOP_CENTER:
                    ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.TOP_CENTER);
                    break;
                case TOP_RIGHT:
                    ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.TOP_RIGHT);
                    break;
                case CENTER_LEFT:
                    ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.CENTER_LEFT);
                    break;
                case CENTER_RIGHT:
                    ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.CENTER_RIGHT);
                    break;
                case BOTTOM_LEFT:
                    ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.BOTTOM_LEFT);
                    break;
                case BOTTOM_CENTER:
                    ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.BOTTOM_CENTER);
                    break;
                case BOTTOM_RIGHT:
                    ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.BOTTOM_RIGHT);
                    break;
                // CENTER and any alignment not listed above map to the SDK's CENTER.
                default:
                    ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.CENTER);
                    break;
            }
        }
    }

    private void addCustomKeyValues() {
        if(adView != null && customKeyValues != null && !customKeyValues.isEmpty()) {
            // The client's own key-values follow the same TargetingMode rule as the Ratas values:
            // they are sent unprefixed, "kw_"-prefixed, or both. They are added when the view is
            // created and again after each Ratas change clears the keywords.
            final boolean AddSegmentParameters = (targetingMode == TargetingMode.SEGMENT_TARGETING || targetingMode == TargetingMode.BOTH);
            final boolean AddKeyValueParameters = (targetingMode == TargetingMode.KEY_VALUE_TARGETING || targetingMode == TargetingMode.BOTH);

            // Adds segment parameters
            if (AddSegmentParameters) {
                for (final Pair<String, String> customKV : customKeyValues) {
                    adView.addCustomKeywords(customKV.first, customKV.second);
                }
            }

            // Adds parameters for key value targeting
            if (AddKeyValueParameters) {
                for (final Pair<String, String> customKV : customKeyValues) {
                    adView.addCustomKeywords(KEY_VALUE_CUSTOM_PARAMETER_KEY_PREFIX + customKV.first, customKV.second);
                }
            }
        }
    }

    private void addCustomMacroKeyValues() {
        if(adView != null) {
            final List<Pair<String, String>> customMacroData = new ArrayList<>();

            // First, let's parse ratas values
            final Map<String, String> ratasKeyValues = parseRatasKeyValues();
            parseRatasCustomMacroData(ratasKeyValues, customMacroData);

            // Then, let's add client custom macro key values
            if(customMacroKeyValues != null && !customMacroKeyValues.isEmpty()) {
                // Client macro pairs are appended after the Ratas pairs. The sort then moves known
                // Ratas keys to the front, while the client's other keys keep their relative order
                // at the end.
                customMacroData.addAll(customMacroKeyValues);
            }

            if(!customMacroData.isEmpty()) {
                sortCustomMacroData(customMacroData);
                final List<String> customMacroDataList = new ArrayList<>();
                for(Pair<String, String> macroData : customMacroData) {
                    if(!TextUtils.isEmpty(macroData.first) && !TextUtils.isEmpty(macroData.second)) {
                        customMacroDataList.add(macroData.first + ":" + macroData.second);
                    }
                }
                if(!customMacroDataList.isEmpty()) {
                    // The macro is sent as a single "pt1" keyword whose value joins "key:value"
                    // with ";". For example, a001=3 and a002=1 give "a001:3;a002:1". Pairs with an
                    // empty key or value are left out. If no pair remains, no keyword is added.
                    adView.addCustomKeywords(PT1_CUSTOM_PARAMETER_KEY, TextUtils.join(";", customMacroDataList));
                }
            }
        }
    }

    private void parseRatasCustomMacroData(final Map<String, String> ratasKeyValues, final List<Pair<String, String>> customMacroData) {
        if (ratasKeyValues != null && !ratasKeyValues.isEmpty()) {
            for (final Map.Entry<String, String> entry : ratasKeyValues.entrySet()) {
                String key = entry.getKey();
                if (!TextUtils.isEmpty(key)) {
                    if(key.startsWith(RATAS_KEY_PREFIX)) {
                        // Strips "kv" from the Ratas key, so "kva001" becomes "a001". Only keys
                        // that are then in PT1_RATAS_KEYS go into the macro.
                        key = key.replace(RATAS_KEY_PREFIX, "");
                    }
                    if(PT1_RATAS_KEYS.contains(key)) {
                        customMacroData.add(new Pair<>(key, entry.getValue()));
                    }
                }
            }
        }
    }

    private void sortCustomMacroData(final List<Pair<String, String>> customMacroData) {
        if (customMacroData != null && !customMacroData.isEmpty()) {
            // Orders the pairs by their position in PT1_RATAS_KEYS, so "a002" (index 1) comes
            // before "info" (index 17). Keys not in that list are all mapped to Integer.MAX_VALUE
            // and compare equal, so they end up last. Collections.sort is stable, so those keys
            // keep the order in which the client supplied them.
            Collections.sort(customMacroData, new Comparator<Pair<String, String>>() {
                @Override
                public int compare(final Pair<String, String> o1, final Pair<String, String> o2) {
                    int ret = 0;

                    int key1 = PT1_RATAS_KEYS.indexOf(o1.first);
                    int key2 = PT1_RATAS_KEYS.indexOf(o2.first);
                    // Unknown keys are ordered last.
                    key1 = key1 == -1 ? Integer.MAX_VALUE : key1;
                    key2 = key2 == -1 ? Integer.MAX_VALUE : key2;

                    if(key1 < key2) {
                        ret = -1;
                    } else if(key1 >= key2) {
                        ret = key1 == key2 ? 0 : 1;
                    }

                    return ret;
                }
            });
        }
    }

    private void addRatasValuesIfRequired() {
        if(adView != null) {
            final Map<String, String> ratasKeyValues = parseRatasKeyValues();
            if (ratasKeyValues != null && !ratasKeyValues.isEmpty()) {
                for (final Map.Entry<String, String> entry : ratasKeyValues.entrySet()) {
                    final String keyWithPrefix = entry.getKey();
                    // Age and gender are matched on the full Ratas key, before the "kv" prefix is
                    // removed. They are stored through setAge and setGender and handed to the ad
                    // view, and the same pair is still sent as a keyword below.
                    if (RATAS_AGE_KEY.equals(keyWithPrefix)) {
                        setAgeFromRatas(entry.getValue());
                    }
                    if (RATAS_GENDER_KEY.equals(keyWithPrefix)) {
                        setGenderFromRatas(entry.getValue());
                    }
                    if (!TextUtils.isEmpty(keyWithPrefix)) {

                        String key = keyWithPrefix;
                        if(keyWithPrefix.startsWith(RATAS_KEY_PREFIX)) {
                            key = keyWithPrefix.replace(RATAS_KEY_PREFIX, "");
                        }
                        addCustomKeywordsToAdView(key, entry.getValue());

                        // When Glimr is not in use, the Ratas keys a101..a106 are also sent under
                        // the Glimr prefix: substring(1) drops the leading "a", so "a101" is sent
                        // again as "g101" with the same value. When useGlimr is true,
                        // addGlimrTagsIfRequired supplies those values instead.
                        if(!useGlimr && RATAS_KEYS_FOR_GLIMR.contains(key)) {
                            // Also send the value with the Glimr specific prefix 'g'.
                            key = GLIMR_CUSTOM_PARAMETER_PREFIX + key.substring(1);
                            addCustomKeywordsToAdView(key, entry.getValue());
                        }
                    }
                }
            }
        }
    }

    private void addGlimrTagsIfRequired() {
        if(useGlimr && glimrTags != null && !glimrTags.isEmpty()) {
            for(final Map.Entry<String, ArrayList<String>> entry : glimrTags.entrySet()){
                final String key = entry.getKey();
                // A tag list is sent as a single comma-joined value, so ["x", "y"] becomes "x,y".
                // Keys with an empty or null list are skipped.
                String value = "";
                if(entry.getValue() != null && !entry.getValue().isEmpty()) {
                    value = TextUtils.join(",", entry.getValue());
                }
                if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    if (FenravoKit.DEBUG) {
                        Log.d(TAG, "Entry: " + key + ": " + value);
                    }
                    String keyWithoutPrefix = key;
                    // Glimr keys lose the "kv" prefix in the same way as Ratas keys before they
                    // are sent.
                    if(key.startsWith(RATAS_KEY_PREFIX)) {
                        keyWithoutPrefix = key.replace(RATAS_KEY_PREFIX, "");
                    }
                    addCustomKeywordsToAdView(keyWithoutPrefix, value);
                }
            }
        }
    }

    private void addCustomKeywordsToAdView(final String key, final String value) {
        if (adView != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            // TargetingMode decides the form of every keyword sent. SEGMENT_TARGETING sends the
            // key as is, KEY_VALUE_TARGETING sends it with the "kw_" prefix, and BOTH sends it
            // twice. For example, a001=3 becomes a001=3 and kw_a001=3.
            final boolean AddSegmentParameters = (targetingMode == TargetingMode.SEGMENT_TARGETING || targetingMode == TargetingMode.BOTH);
            final boolean AddKeyValueParameters = (targetingMode == TargetingMode.KEY_VALUE_TARGETING || targetingMode == TargetingMode.BOTH);

            // Adds segment parameters
            if (AddSegmentParameters) {
                adView.addCustomKeywords(key, value);
            }

            // Adds parameters for key value targeting
            if (AddKeyValueParameters) {
                adView.addCustomKeywords(KEY_VALUE_CUSTOM_PARAMETER_KEY_PREFIX + key, value);
            }
        }
    }

    private void setAgeFromRatas(String age) {
        if(!TextUtils.isEmpty(age)) {
            // A Ratas value that has no mapping leaves the current age unchanged.
            RatasAge ratasAge = RatasAge.fromRatasValue(age);
            if(ratasAge != null) {
                setAge(ratasAge.getAge());
                adView.setAge(ratasAge.getAge());
            }
        }
    }

    private void setGenderFromRatas(String gender) {
        if(!TextUtils.isEmpty(gender)) {
            // A Ratas value that has no mapping leaves the current gender unchanged.
            RatasGender ratasGender = RatasGender.fromRatasValue(gender);
            if(ratasGender != null) {
                setGender(ratasGender.getGender());
                adView.setGender(ratasGender.getGender());
            }
        }
    }

    @Override
    public boolean loadAd() {
        boolean ret = false;

        // Precondition: getView must have run first, because adView is only assigned there. In
        // offscreen mode the method returns false whatever happens. With a positive refresh
        // interval it returns the SDK's own result.
        if(loadAdOffscreen) {
            adView.loadAdOffscreen();
        } else {
            // A value of 0 and the documented -1 both take the posted path below.
            if(autoRefreshInterval > 0) {
                ret = adView.loadAd();
            } else {
                // With auto refresh disabled (0 or -1), the load is posted to the calling thread's
                // Looper and true is returned before the load starts. new Handler() needs a thread
                // that has a Looper, normally the main thread.
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adView.loadAd();
                    }
                });
                ret = true;
            }
        }

        return ret;
    }

    private Map<String, String> parseRatasKeyValues() {
        Map<String, String> ratasKeyValues = null;
        if(!TextUtils.isEmpty(latestRatasAdKeyValues)) {
            // The Ratas string has the form "key=value;key=value". A segment that does not split
            // into exactly two parts is dropped, so "kva001=3;a=b=c;kva002=" gives only
            // {kva001=3}. Pairs with an empty key or value are dropped too. A repeated key keeps
            // its last value. Returns null, not an empty map, when no Ratas string has been
            // received, so every caller checks for null.
            final String[] keyValuePair = latestRatasAdKeyValues.split(";");
            ratasKeyValues = new HashMap<>();
            for (final String keyValue : keyValuePair) {
                final String[] keyValues = keyValue.split("=");
                final String key = keyValues[0];
                String value = null;
                if (keyValues.length == 2) {
                    value = keyValues[1];
                }
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    ratasKeyValues.put(key, value);
                }
            }
        }
        return ratasKeyValues;
    }

    /**
     * Check permission.<br/>
     * <br/>
     * <li>{@link android.Manifest.permission#ACCESS_FINE_LOCATION}</li><br/>
     * <li>{@link android.Manifest.permission#ACCESS_COARSE_LOCATION}</li>
     *
     * @param context
     * @return
     */
    private boolean isLocationPermissionGranted(final Context context) {
        // Either fine or coarse location permission is enough.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private boolean canSendLocationData() {
        boolean ret = true;

        // If the Engine has no instance, only the local opt-out flag decides. When an Engine
        // instance exists, the user must also have opted in to location.
        if(Engine.getInstance() == null) {
            if(locationCollectionDisabled) {
                ret = false;
            }
        } else if(locationCollectionDisabled || !Engine.getInstance().isOptedInLocation()){
            ret = false;
        }

        return ret;
    }

    private void setLocationIfAvailable(final Context context) {
        // Location from Ratas takes precedence over the device location. If there is none, the
        // device location is used only when sending is allowed and a location permission is
        // granted. Otherwise SDK location is switched off, which undoes the enable done in
        // ensureOptInSettings. This is why callers run ensureOptInSettings before this method.
        if(!tryAddLocationFromRatas()) {
            if (canSendLocationData() && isLocationPermissionGranted(context)) {
                try {
                    Location location = LocationCollector.instance().getLocation();

                    if(location != null) {
                        SDKSettings.setLocation(location);
                    }
                } catch (LocationCollector.LocationCollectorInitializationException e) {
                    SKLogger.log(SKLogger.LogType.ERROR, "Failed to set location for AppNexus.", e);
                }
            } else {
                SDKSettings.setLocationEnabled(false);
            }
        }
    }

    private boolean tryAddLocationFromRatas() {
        // Latitude and longitude are read under their full Ratas keys, which include the "kv"
        // prefix.
        boolean ret = false;

        Map<String, String> ratasKeyValues = parseRatasKeyValues();
        if (ratasKeyValues != null && !ratasKeyValues.isEmpty()) {
            final String ratasLatValue = ratasKeyValues.get(RATAS_LOCATION_LATITUDE_KEY);
            final String ratasLongValue = ratasKeyValues.get(RATAS_LOCATION_LONGITUDE_KEY);

            if (!TextUtils.isEmpty(ratasLatValue) && !TextUtils.isEmpty(ratasLongValue)) {
                // Location.convert accepts decimal degrees such as "60.17" as well as the
                // colon-separated degrees:minutes:seconds form. Latitude and longitude are used
                // only as a pair. If either is missing, the device location path is taken instead.
                try {
                    double lat = Location.convert(ratasLatValue);
                    double lon = Location.convert(ratasLongValue);

                    Location location = new Location(RATAS_LOCATION_NAME);
                    location.setLatitude(lat);
                    location.setLongitude(lon);
                    SDKSettings.setLocation(location);

                    ret = true;
                } catch (IllegalArgumentException e) {
                    SKLogger.log(SKLogger.LogType.ERROR, "Failed to parse Ratas location.", e);
                }
            }
        }
        return ret;
    }

    @Override
    public void onActivityResume() {
        if(adView != null) {
            adView.activityOnResume();
        }
    }

    @Override
    public void onActivityPause() {
        if(adView != null) {
            adView.activityOnPause();
        }
    }

    @Override
    public void onActivityDestroy() {
        if(adView != null) {
            adView.activityOnDestroy();
        }
    }

    @Override
    public void destroy() {
        // The Engine listener is removed before the view is destroyed, so that a later Ratas
        // change cannot add keywords to a destroyed view.
        if(engineListener != null) {
            Engine.removeListener(engineListener);
            engineListener = null;
        }
        if(adView != null) {
            adView.destroy();
        }
    }
}
