/*
 * Static helpers that query the package manager, Play services and Build fields, and keep one
 * timestamp in private shared preferences. Lookups log through SKLogger and return null, false, an
 * empty string or placeholder text instead of throwing, so callers must check results.
 * checkIfAppIsAvailable builds on appInstalledOrNot and launchMarketForApp, getAdvertisingId wraps
 * getAdvertisingInfo, and the name and version getters wrap getApplicationInfo and getPackageInfo.
 * The dispatch date getter and setter share one preferences file and key.
 */
package fi.fenravo.kit.sanomakit_base.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import fi.fenravo.kit.sanomakit_base.SKLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppUtils {
    /**
     * Key and file name of the dispatch timestamp; getter and setter must use the same pair to see
     * each other's value.
     */
    private static final String PREF_LAST_DISPATCH_DATE = "lastdispatch";
    private static final String SHARED_PREF_NAME = "FenravoKitPref";

    private AppUtils() {
        // Not called by intention
    }

    /**
     * Opens the app with package name appName if it is installed, otherwise sends the user to its
     * store page.
     */
    public static void checkIfAppIsAvailable(Context context, String appName) {
        if (appInstalledOrNot(context, appName)) {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(appName));
        } else {
            launchMarketForApp(context, appName);
        }

    }

    public static boolean appInstalledOrNot(Context context, String appName) {

        PackageManager pm = context.getPackageManager();
        boolean appInstalled;
        try {
            // A missing package throws rather than returning null, so the catch branch is the
            // normal not-installed path, though it still logs at ERROR level.
            appInstalled = pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES) != null;
        } catch (PackageManager.NameNotFoundException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Application not found: " + appName, e);
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Returns true only when the Play Store package is installed and the market: link is opened;
     * otherwise it opens the web store page and returns false, even though an activity was still
     * started.
     */
    public static boolean launchMarketForApp(Context context, String appName) {

        boolean googlePlayStoreInstalled = appInstalledOrNot(context, "com.android.vending");
        if(googlePlayStoreInstalled) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id="+appName));
            context.startActivity(intent);
            return true;
        } else {
            String intentAddress = "https://play.google.com/store/apps/details?id="+appName;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(intentAddress));
            context.startActivity(i);
        }
        return false;
    }

    /**
     * Returns null when Play services report disabled or invalid, when the identifier client class
     * cannot be loaded, or when the lookup throws; the lookup blocks, and the library throws if
     * called on the main thread, which also ends here as null.
     */
    public static AdvertisingIdClient.Info getAdvertisingInfo(Context context) {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SERVICE_DISABLED && status != ConnectionResult.SERVICE_INVALID) {
            try {
                // Loading the class by name turns a missing ads library into a caught exception
                // before the call below needs it.
                Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                return AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch(Exception e ) {
                SKLogger.log(SKLogger.LogType.ERROR, "Failed to get AdvertisingId.", e);
            }
        }
        return null;
    }

    public static String getAdvertisingId(Context context) {
        String adId = null;
        AdvertisingIdClient.Info adInfo = getAdvertisingInfo(context);
        if (adInfo != null) {
            adId = adInfo.getId();
        }
        return adId;
    }


    /**
     * Any failure is logged and yields null, unlike getApplicationVersion, which yields
     * placeholder text.
     */
    public static String getAppVersionName(Context context) {
        String appVersionName = null;

        try {
            PackageInfo pInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            appVersionName = pInfo.versionName;
        } catch (Exception e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to get app's version name.", e);
        }

        return appVersionName;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceString() {
        return String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
    }

    public static String getAnalyticsUserAgent(Context context, String appName) {
        String ua = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ua = String.format("FenravoKit 2.6.9.2 Android %s %s %s (%s %s)", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, appName, pInfo.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to get package info when generating UserAgent", e);
        }

        return ua;
    }

    /**
     * A stored 0, the default when the key was never written, and any negative value map to null;
     * a positive value is read as epoch milliseconds.
     */
    public static Date getLastDispatchDate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        long date = prefs.getLong(PREF_LAST_DISPATCH_DATE, 0);

        return date > 0 ? new Date(date) : null;
    }

    public static void setLastDispatchDate(long date, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putLong(PREF_LAST_DISPATCH_DATE, date);
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so an
        // immediate getLastDispatchDate sees the new value.
        prefEditor.apply();
    }

    /**
     * Info for the calling package itself, or null after logging; getApplicationName relies on
     * that null.
     */
    public static ApplicationInfo getApplicationInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appInfo = null;

        try {
            appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to get package info.", e);
        }

        return appInfo;
    }

    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;

        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to get package info.", e);
        }

        return packageInfo;
    }

    /**
     * Uses the manifest label through the package manager, or placeholder text when
     * getApplicationInfo returned null.
     */
    public static String getApplicationName(Context context) {
        final String UNKNOWN = "Unknown Application Name";
        String applicationName;

        final PackageManager packageManager = context.getPackageManager();
        final ApplicationInfo applicationInfo = getApplicationInfo(context);

        if (applicationInfo != null) {
            applicationName = String.valueOf(packageManager.getApplicationLabel(applicationInfo));
        } else {
            applicationName = UNKNOWN;
        }

        return applicationName;
    }

    /**
     * Falls back to placeholder text only when the lookup fails; a package without versionName
     * still returns null.
     */
    public static String getApplicationVersion(Context context) {
        final String UNKNOWN = "Unknown Application Version";
        String applicationVersion;

        PackageInfo packageInfo = getPackageInfo(context);

        if (packageInfo != null) {
            applicationVersion = packageInfo.versionName;
        } else {
            applicationVersion = UNKNOWN;
        }

        return applicationVersion;
    }

    /**
     * True when at least one of coarse or fine location is granted, false only when neither is.
     */
    public static boolean isLocationAccessGranted(Context context) {
        boolean isLocationAccessGranted = true;
        final String[] permissions = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        List<String> remainingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            int permissionCheck = ActivityCompat.checkSelfPermission(context, permission);

            // The list collects granted permissions, so empty means none granted; e.g. coarse
            // granted and fine denied gives one entry and true.
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                remainingPermissions.add(permission);
            }
        }

        if (remainingPermissions.isEmpty()) {
            isLocationAccessGranted = false;
        }

        return isLocationAccessGranted;
    }
}
