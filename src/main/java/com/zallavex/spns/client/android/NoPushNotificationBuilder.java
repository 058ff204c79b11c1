package com.zallavex.spns.client.android;

import android.app.Notification;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Shows no notification; stored when the app sets a null notification builder.
 */
public class NoPushNotificationBuilder implements PushNotificationBuilder {

    @Nullable
    @Override
    public Notification buildNotification(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        return null;
    }

    @Override
    public int getNextId(@NonNull SPNSMessage spnsMessage) {
        return spnsMessage.hashCode();
    }
}
