package com.zallavex.spns.client.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

/**
 * Template for notifications. Subclasses supply each part through the abstract hooks. This class
 * assembles the parts and routes the tap through SPNSProxyActivity.
 */
public abstract class CustomPushNotificationBuilder implements PushNotificationBuilder {

    /**
     * Extra keys on the proxy intent. The proxy activity must read them under exactly these names.
     */
    private static final String LAUNCH_INTENT_FIELD_PENDING_INTENT = "com.zallavex.spns.client.android.pendingIntent";
    private static final String LAUNCH_INTENT_FIELD_REQUEST_ID = "com.zallavex.spns.client.android.requestId";

    @Override
    public @Nullable
    Notification buildNotification(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        Long requestId = spnsMessage.getRequestId();
        // Used as the proxy pending intent's request code. getNextId returns the same hash, so
        // both values stay in step for a given message.
        int notificationId = spnsMessage.hashCode();

        CharSequence title;
        CharSequence text;
        int smallIcon;
        Bitmap largeIconBitmap;
        int defaults;
        NotificationCompat.Style style;
        PendingIntent contentIntent;

        // Any RuntimeException from a subclass hook turns into a null return instead of
        // propagating. Callers must handle a null Notification.
        try {
            title = getTitle(context, spnsMessage);
            text = getText(context, spnsMessage);
            smallIcon = getSmallIcon(context, spnsMessage);
            defaults = getDefaults(context, spnsMessage);
            contentIntent = getContentIntent(context, spnsMessage);
            largeIconBitmap = getLargeIcon(context, spnsMessage);
            style = null;
            // Styles are only asked for on API 16 and later; on older platforms the style stays
            // null and getStyle is never called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                style = getStyle(context, spnsMessage);
            }
        } catch (RuntimeException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.w("SPNS", "Failed to collect push notification details.", e);
            }
            return null;
        }
        return buildNotification(context, title, text, smallIcon, largeIconBitmap, defaults, contentIntent, style, requestId,
                notificationId);
    }

    /**
     * Each optional part is applied only when present: title and text when non-null, the small
     * icon when non-zero, and the large icon when non-null.
     */
    private static @NonNull
    Notification buildNotification(@NonNull Context context, @Nullable CharSequence title, @Nullable CharSequence text, int smallIcon,
                                   @Nullable Bitmap largeIconBitmap,
                                   int defaults, @Nullable PendingIntent pendingIntent, @Nullable NotificationCompat.Style style,
                                   @Nullable Long requestId, int notificationId) {

        // From Android 8 a notification is only shown on a channel; the app's label names it.
        String channelId = "spns";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        // Hook up the notification details.
        if (title != null) {
            builder.setContentTitle(title);
        }
        if (text != null) {
            builder.setContentText(text);
            // The ticker reuses the content text, so a null text leaves both unset.
            builder.setTicker(text);
        }
        if (smallIcon != 0) {
            builder.setSmallIcon(smallIcon);
        }
        if (largeIconBitmap != null) {
            builder.setLargeIcon(largeIconBitmap);
        }

        // The notification is removed from the status bar when tapped.
        builder.setAutoCancel(true);

        if (pendingIntent != null) {
            // Route the click through the proxy activity, which receives the real intent and request id as extras.
            Intent hackIntent = new Intent(context, SPNSProxyActivity.class);
            hackIntent.putExtra(LAUNCH_INTENT_FIELD_PENDING_INTENT, pendingIntent);
            // The request id extra is omitted when null, so the proxy must treat it as optional.
            if (requestId != null) {
                hackIntent.putExtra(LAUNCH_INTENT_FIELD_REQUEST_ID, requestId);
            }
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT;
            // Every proxy intent has the same component and no data, so without distinct request
            // codes all notifications would share one pending intent. FLAG_UPDATE_CURRENT would
            // then overwrite it with the latest extras. Messages with equal hash codes still share
            // one.
            PendingIntent hackPendingIntent = PendingIntent.getActivity(context, notificationId, hackIntent, flags);
            builder.setContentIntent(hackPendingIntent);
        }
        // Always set. A value of 0 means no default sound, vibration or lights.
        builder.setDefaults(defaults);

        if (style != null) {
            builder.setStyle(style);
        }

        return builder.build();
    }

    /**
     * Combines the three hook answers into Notification default flags. For example, sound true
     * with vibrate and lights false gives DEFAULT_SOUND alone.
     */
    private int getDefaults(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        int result = 0;
        if (shouldPlaySound(context, spnsMessage)) {
            result |= Notification.DEFAULT_SOUND;
        }
        if (shouldVibrate(context, spnsMessage)) {
            result |= Notification.DEFAULT_VIBRATE;
        }
        if (shouldShowLights(context, spnsMessage)) {
            result |= Notification.DEFAULT_LIGHTS;
        }
        return result;
    }

    /**
     * Return the title for the notification.
     *
     * @param context     the context of the application.
     * @param spnsMessage the used message which arrived from the SPNS server.
     * @return the title to be shown in the status bar.
     */
    protected abstract @Nullable
    CharSequence getTitle(@NonNull Context context, @NonNull SPNSMessage spnsMessage);

    /**
     * Return the text for the notification.
     *
     * @param context     the context of the application.
     * @param spnsMessage the used message which arrived from the SPNS server.
     * @return the text to be shown in the status bar.
     */
    protected abstract @Nullable
    CharSequence getText(@NonNull Context context, @NonNull SPNSMessage spnsMessage);

    /**
     * Return the identifier of the small icon.
     *
     * @param context     the context of the application.
     * @param spnsMessage the used message which arrived from the SPNS server.
     * @return the identifier of the small icon.
     */
    protected abstract int getSmallIcon(@NonNull Context context, @NonNull SPNSMessage spnsMessage);

    /**
     * Return the bitmap of the large application icon.
     *
     * @param context     the context of the application.
     * @param spnsMessage the used message which arrived from the SPNS server.
     * @return the bitmap of the large application icon.
     */
    protected abstract @Nullable
    Bitmap getLargeIcon(@NonNull Context context, @NonNull SPNSMessage spnsMessage);

    /**
     * Return {@code true} when sound should be played with the display of the notification message, otherwise return {@code
     * false}.
     *
     * @param context     the context of the application.
     * @param spnsMessage the used message which arrived from the SPNS server.
     * @return {@code true} when sound should be played with the display of the notification message, otherwise return {@code
     * false}.
     */
    protected abstract boolean shouldPlaySound(@NonNull Context context, @NonNull SPNSMessage spnsMessage);

    /**
     * Return {@code true} when the phone should vibrate with the display of the notification message, otherwise return {@code
     * false}.
     *
     * @param context     the context of the application.
     * @param spnsMessage the used message which arrived from the SPNS server.
     * @return {@code true} when the phone should vibrate with the display of the notification message, otherwise return {@code
     * false}.
     */
    protected abstract boolean shouldVibrate(@NonNull Context context, @NonNull SPNSMessage spnsMessage);

    /**
     * Return {@code true} when the lights should be used with the display of the notification message, otherwise return {@code
     * false}.
     *
     * @param context     the context of the application.
     * @param spnsMessage the used message which arrived from the SPNS server.
     * @return {@code true} when the lights should be used with the display of the notification message, otherwise return {@code
     * false}.
     */
    protected abstract boolean shouldShowLights(@NonNull Context context, @NonNull SPNSMessage spnsMessage);

    /**
     * Return the pending intent which should be used when creating the notification.
     *
     * @param context     the context of the application.
     * @param spnsMessage the used message which arrived from the SPNS server.
     * @return the pending intent which should be used when creating the notification.
     */
    protected abstract @Nullable
    PendingIntent getContentIntent(@NonNull Context context, @NonNull SPNSMessage spnsMessage);

    /**
     * Returns the style-object that should be used by the {@link NotificationCompat.Builder}.
     *
     * @param context     the context of the application.
     * @param spnsMessage the used message which arrived from the SPNS server.
     * @return the style-object that should be used by the {@link NotificationCompat.Builder}.
     */
    protected abstract @Nullable
    NotificationCompat.Style getStyle(@NonNull Context context, @NonNull SPNSMessage spnsMessage);

    /**
     * Same hash as notificationId in buildNotification, so the id matches the proxy pending
     * intent's request code for that message.
     */
    @Override
    public int getNextId(@NonNull SPNSMessage spnsMessage) {
        int result = spnsMessage.hashCode();
        return result;
    }

}
