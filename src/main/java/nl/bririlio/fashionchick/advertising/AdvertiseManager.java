/*
 * Builds and starts AppNexus banner requests through one lazily created instance, whose creation
 * also routes the ad SDK's log output to Logcat. getAd turns an AppNexusBannerConfig into a
 * provider with fixed request settings. It gathers targeting key-values from the advertising ID,
 * location, Krux segments, network type, country and app version. It then attaches a listener that
 * shows or hides the ad view and hands the provider to that view to load. The ID, location, Krux,
 * network and version lookups each sit in their own try block, so a failure there only affects
 * those keys.
 */
package nl.bririlio.fashionchick.advertising;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.AppEventListener;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.utils.Clog;
import com.appnexus.opensdk.utils.ClogListener;

import fi.fenravo.kit.sanomakit_advertisement.SKAdException;
import fi.fenravo.kit.sanomakit_advertisement.SKAdView;
import fi.fenravo.kit.sanomakit_advertisement.providers.SKAdProviderAppNexus;
import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_krux.Krux;
import fi.fenravo.kit.sanomakit_base.InitializationException;
import fi.fenravo.kit.sanomakit_base.FenravoKit;
import fi.fenravo.kit.sanomakit_base.util.LocationCollector;

import java.util.ArrayList;
import java.util.List;

import nl.bririlio.fashionchick.advertisement.AppNexusBannerConfig;
import nl.bririlio.fashionchick.advertisement.SimpleAdListener;
import nl.bririlio.fashionchick.utils.HashUtil;

public class AdvertiseManager {

    private final static String TAG = AdvertiseManager.class.getName();
    /**
     * Key names of the custom key-values sent with each request.
     */
    private static final String REQUEST_PARAM_ADVERTISER_ID = "advertiserid";
    private static final String REQUEST_PARAM_UDID = "udid";
    private static final String REQUEST_PARAM_LATITUDE = "latitude";
    private static final String REQUEST_PARAM_LONGITUDE = "longitude";
    private static final String REQUEST_PARAM_IDTE = "idte";
    private static final String REQUEST_PARAM_KRUX = "krux";
    private static final String REQUEST_PARAM_CARRIER = "carrier";
    private static final String REQUEST_PARAM_CSPEED = "cspeed";
    private static final String REQUEST_PARAM_COUNTRY = "country";
    private static final String REQUEST_PARAM_APPVERSION = "appversion";

    private AdvertiseManager() {

        // Registered once, when the singleton is created. Plain messages go to Log.d and messages
        // carrying a Throwable go to Log.e, and the listener reports level V to the SDK.
        Clog.registerListener(new ClogListener() {

            @Override
            public void onReceiveMessage(ClogListener.LOG_LEVEL level, String canonicalLogClassName, String debugMessage) {
                Log.d(TAG, canonicalLogClassName + ": " + debugMessage);
            }

            @Override
            public void onReceiveMessage(ClogListener.LOG_LEVEL level, String canonicalLogClassName, String debugMessage, Throwable t) {
                Log.e(TAG, canonicalLogClassName + ": " + debugMessage, t);
            }

            @Override
            public ClogListener.LOG_LEVEL getLogLevel() {
                return ClogListener.LOG_LEVEL.V;
            }
        });
    }

    public static AdvertiseManager getInstance() {
        return AdvertiseManagerHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once, even across threads.
     */
    private static class AdvertiseManagerHolder {
        private static final AdvertiseManager INSTANCE = new AdvertiseManager();
    }

    @SuppressWarnings({"unchecked"})
    public void getAd(final Activity activity, final SKAdView skAdView, AppNexusBannerConfig config) {

        // The request settings are the same for every placement; only the inventory code and sizes
        // come from the config. The first argument is the same constant for all banners.
        SKAdProviderAppNexus adProviderAppNexus = new SKAdProviderAppNexus(7463,
                config.getInventoryCode()).
                setAdSizes(config.getAdSizes()).
                setLoadAdOffscreen(true).
                setAutoRefreshInterval(0).
                setTargetingMode(SKAdProviderAppNexus.TargetingMode.SEGMENT_TARGETING).
                setShouldReloadOnResume(false).
                setEnableCustomMacro(true).
                setAppEventListener(new AppEventListener() {
                    @Override
                    public void onAppEvent(AdView adView, String name, String data) {
                        Log.d(TAG, name + ": " + data);
                    }
                });

        // An ordered list rather than a map, so one key can appear several times, as krux does
        // below.
        List<Pair<String, String>> keyValueList = new ArrayList<>();
        try {
            String currentAdvertiserID = FenravoKit.getInstance().getAdvertisingId();

            // With an advertising ID, it is sent raw and SHA-1 hashed, plus idte=1. With no ID, or
            // with FenravoKit not initialized, only idte=0 is sent.
            if (!TextUtils.isEmpty(currentAdvertiserID)) {

                String sha1udid = HashUtil.sha1(currentAdvertiserID);

                Pair<String, String> advertiserIdNameValue = new Pair<>(REQUEST_PARAM_ADVERTISER_ID, currentAdvertiserID);
                keyValueList.add(advertiserIdNameValue);

                Pair<String, String> sha1udidNameValue = new Pair<>(REQUEST_PARAM_UDID, sha1udid);
                keyValueList.add(sha1udidNameValue);

                Pair<String, String> idteNameValue = new Pair<>(REQUEST_PARAM_IDTE, "1");
                keyValueList.add(idteNameValue);
            } else {
                Pair<String, String> idteNameValue = new Pair<>(REQUEST_PARAM_IDTE, "0");
                keyValueList.add(idteNameValue);
            }
        } catch (InitializationException e) {
            Pair<String, String> idteNameValue = new Pair<>(REQUEST_PARAM_IDTE, "0");
            keyValueList.add(idteNameValue);
            e.printStackTrace();
        }

        // Get location
        try {
            Location location = LocationCollector.instance().getLocation();
            // A latitude or longitude of exactly 0 is treated as no fix, so a location at latitude
            // 0 is not sent. Both keys are added together or not at all.
            if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                Pair<String, String> latitudeNameValue = new Pair<>(REQUEST_PARAM_LATITUDE, String.valueOf(location.getLatitude()));
                keyValueList.add(latitudeNameValue);

                Pair<String, String> longitudeNameValue = new Pair<>(REQUEST_PARAM_LONGITUDE, String.valueOf(location.getLongitude()));
                keyValueList.add(longitudeNameValue);
            }
        } catch (LocationCollector.LocationCollectorInitializationException e) {
            e.printStackTrace();
        }

        //Krux
        try {
            // Each segment becomes its own krux pair. If the backend is not initialized, none are
            // added and the request goes on.
            Krux backend = (Krux) Engine.getInstance().getBackend(BackendType.KRUX);
            String[] kruxArr = backend.getSegmentArray();
            if (kruxArr != null && kruxArr.length > 0) {
                for (String innerKrux : kruxArr) {
                    Pair<String, String> krux1 = new Pair<>(REQUEST_PARAM_KRUX, innerKrux);
                    keyValueList.add(krux1);
                }
            }
        } catch (Backend.BackEndInitializationException e) {
            e.printStackTrace();
        }

        // This fixed krux value is added on every request, even when no segments were found.
        Pair<String, String> krux2 = new Pair<>(REQUEST_PARAM_KRUX, "psjgl3e9e");
        keyValueList.add(krux2);

        // Used only for the country code below.
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        //cspeed
        try {
            // With no active network, getActiveNetworkInfo returns null and the helper throws. The
            // catch then simply leaves cspeed out.
            String cspeed = getNetWorkConnectionInfo(activity);
            Pair<String, String> cspeedNameValue = new Pair<>(REQUEST_PARAM_CSPEED, cspeed);
            keyValueList.add(cspeedNameValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Country code
        Pair<String, String> countryNameValue = new Pair<>(REQUEST_PARAM_COUNTRY, telephonyManager.getNetworkCountryIso());
        keyValueList.add(countryNameValue);

        // App version
        PackageManager packageManager = activity.getPackageManager();
        String packageName = activity.getPackageName();
        // versionName is sent as appversion; if the package lookup fails, the key is left out.
        if (packageManager != null && !TextUtils.isEmpty(packageName)) {
            PackageInfo pInfo = null;
            try {
                pInfo = packageManager.getPackageInfo(packageName, 0);
                String version = pInfo.versionName;
                Pair<String, String> appVersionNameValue = new Pair<>(REQUEST_PARAM_APPVERSION, version);
                keyValueList.add(appVersionNameValue);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        adProviderAppNexus.setCustomKeyValues(keyValueList);
        // The view is shown only once an ad has loaded and is set to GONE on a failed request, so
        // an empty slot takes no space.
        adProviderAppNexus.setAdListener(new SimpleAdListener() {
            @Override
            public void onAdLoaded(AdView adView) {
                skAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdRequestFailed(AdView adView, ResultCode errorCode) {
                skAdView.setVisibility(View.GONE);
            }
        });

        try {
            // A CustomSKAdView ignores this call while it already holds a provider. An
            // SKAdException hides the view the same way a failed request does.
            skAdView.loadAdWithAdProvider(adProviderAppNexus);
        } catch (SKAdException e) {
            skAdView.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Maps the active network to a speed label: Wifi, or 2G, 3G or 4G for the listed mobile
     * subtypes, and otherwise "unknow". For example, a mobile LTE connection gives "4G", while a
     * mobile connection with an unlisted subtype, or an ethernet connection, keeps "unknow". It
     * throws a NullPointerException when there is no active network.
     */
    private String getNetWorkConnectionInfo(Activity activity) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo aInfo = cm.getActiveNetworkInfo();
        String connectType = "unknow";
        switch (aInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:

                switch (aInfo.getSubtype()) {

                    // CDMA has its own case but gives the same 2G label as the group below.
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        connectType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        connectType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        connectType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        connectType = "4G";
                        break;
                    default:
                        break;
                }
                break;
            case ConnectivityManager.TYPE_WIFI:
                connectType = "Wifi";
                break;
            default:
                break;
        }
        return connectType;
    }

}
