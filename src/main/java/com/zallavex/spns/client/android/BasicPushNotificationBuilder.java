/*
 * Supplies the default notification content for the abstract builder in
 * CustomPushNotificationBuilder, which calls each hook below for a message and assembles the
 * notification from the answers. The title is the app's label, the text is the message's alert,
 * both icons come from the app's own resources, and only sound is turned on. A click opens the
 * app's launcher activity with the message attached as the intent's data URI and extras. The base
 * class then routes that intent through its proxy activity.
 */
package com.zallavex.spns.client.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Map;

public class BasicPushNotificationBuilder extends CustomPushNotificationBuilder {

    /**
     * Extra key under which the launch intent carries the alert text; the extra is absent when the
     * message has no alert.
     */
    public static final String LAUNCH_INTENT_FIELD_MESSAGE_TEXT = "com.zallavex.spns.client.android.alert";
    /**
     * Extra key for a Bundle that holds every extra-data entry as a string; the extra is absent
     * when the message has no extra data.
     */
    public static final String LAUNCH_INTENT_FIELD_EXTRA_DATA = "com.zallavex.spns.client.android.extra";
    /**
     * Name of an optional drawable in the host app; it is looked up by name at runtime, so the
     * library needs no compile-time reference to it.
     */
    protected static final String NOTIFICATION_ICON_RESOURCE_NAME = "ic_stat_notify";

    @Override
    protected @Nullable
    CharSequence getTitle(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        return getApplicationLabel(context);
    }

    @Override
    protected @Nullable
    CharSequence getText(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        return spnsMessage.getAlertMessage();
    }

    @Override
    protected int getSmallIcon(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        // Try to get the icon from resources.  If it can't be found then use the launcher icon.
        Resources r = context.getResources();
        String packageName = context.getPackageName();
        // getIdentifier returns 0 when the app's package has no drawable by this name, and that
        // triggers the launcher-icon fallback.
        int result = r.getIdentifier(NOTIFICATION_ICON_RESOURCE_NAME, "drawable", packageName);
        if (result == 0) {
            result = getLauncherIcon(context);
        }
        return result;

    }

    @Override
    protected @Nullable
    Bitmap getLargeIcon(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        int iconId = getLauncherIcon(context);
        Resources r = context.getResources();
        // The base class sets the large icon only when this decode gives a non-null bitmap.
        return BitmapFactory.decodeResource(r, iconId);
    }

    @Override
    protected boolean shouldPlaySound(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        // With sound true and vibration and lights false, the base class's getDefaults yields
        // Notification.DEFAULT_SOUND alone.
        return true;
    }

    @Override
    protected boolean shouldVibrate(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        return false;
    }

    @Override
    protected boolean shouldShowLights(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        return false;
    }

    @Override
    protected @Nullable
    PendingIntent getContentIntent(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        PackageManager packageManager = context.getPackageManager();
        PendingIntent result = null;
        String packageName = context.getPackageName();
        // This is null when the app declares no launcher activity; then no content intent is
        // returned and the base class leaves the notification without a click action.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {

            // Use the SPNS message as data field so the launched application can get the message data.
            Uri contentData = spnsMessage.toDataUri();
            launchIntent.setData(contentData);

            // Add alert message as parameter.
            String alertMessage = spnsMessage.getAlertMessage();
            if (alertMessage != null) {
                launchIntent.putExtra(LAUNCH_INTENT_FIELD_MESSAGE_TEXT, alertMessage);
            }

            // Add all of the extra data as parameter.
            Map<String, String> extraData = spnsMessage.getExtraData();
            if (!extraData.isEmpty()) {
                Bundle bundleExtraData = new Bundle();
                for (Map.Entry<String, String> entry : extraData.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    bundleExtraData.putString(key, value);
                }
                launchIntent.putExtra(LAUNCH_INTENT_FIELD_EXTRA_DATA, bundleExtraData);

            }
            // The message's hash serves as the request code. A message whose hash matches an
            // earlier one's reuses that pending intent, and FLAG_UPDATE_CURRENT replaces its
            // extras. FLAG_ONE_SHOT lets it fire only once.
            int requestCode = spnsMessage.hashCode();
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT;

            result = PendingIntent.getActivity(context, requestCode, launchIntent, flags);
        }
        return result;
    }

    @Override
    protected @Nullable
    NotificationCompat.Style getStyle(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        // No style is set, so the base class applies none even on Jelly Bean and later.
        return null;
    }

    private int getLauncherIcon(@NonNull Context context) {
        ApplicationInfo applicationInfo = getApplicationInfo(context);
        assert applicationInfo != null;
        int launcherIcon = applicationInfo.icon;
        return launcherIcon;
    }

    private @NonNull
    CharSequence getApplicationLabel(@NonNull Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = getApplicationInfo(context);
        CharSequence applicationLabel = packageManager.getApplicationLabel(applicationInfo);
        return applicationLabel;
    }

    /**
     * Returns null if the package manager cannot find the app's own package; the failure is logged
     * only when SPNS logging is on.
     */
    private @Nullable
    ApplicationInfo getApplicationInfo(@NonNull Context context) {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", String.format("Failed to get application info for package %s", packageName), e);
            }
        }
        return applicationInfo;
    }

}
