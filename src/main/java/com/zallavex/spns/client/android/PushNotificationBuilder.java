package com.zallavex.spns.client.android;

import android.app.Notification;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Builds the notification shown for a received push. Implementations need a public no-argument
 * constructor: the client stores the class and creates an instance per message.
 */
public interface PushNotificationBuilder {

    /**
     * @return the notification, or null to show none
     */
    @Nullable
    Notification buildNotification(@NonNull Context context, @NonNull SPNSMessage spnsMessage);

    /**
     * @return the id the notification is shown under
     */
    int getNextId(@NonNull SPNSMessage spnsMessage);
}
