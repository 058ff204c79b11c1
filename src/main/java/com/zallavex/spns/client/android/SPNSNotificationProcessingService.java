/*
 * Firebase messaging service that decides what happens to each incoming push. It gets the SPNS
 * engine and its preferences, then takes one of three paths. During quiet time it drops the
 * message; when the payload has a notification part it hands it to the Firebase base class.
 * Otherwise it parses the data map with SPNSMessageParser, builds and posts a notification with
 * the builder class named in preferences, and reports a RECEIVED delivery event when the message
 * has a request id.
 */
package com.zallavex.spns.client.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

abstract class SPNSNotificationProcessingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();
        if (SPNSLog.LOG_ENABLED) {
            Log.d("SPNS", String.format("Received push message from %s: %s", from, data));
        }

        Context context = getApplicationContext();
        SPNSEngine spns;
        try {
            // Without an engine there are no preferences to consult, so the message is dropped
            // after logging.
            spns = SPNSEngineFactory.getInstance().getEngine(context);
        } catch (SPNSConfigurationException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to get the SPNS engine instance.", e);
            }
            return;
        }

        SPNSPreferences preferences = spns.getPreferences();

        SPNSQuietTime quietTime = preferences.getQuietTime();
        // Quiet time comes first: the message is not shown, not recorded as received and not
        // reported.
        if (quietTime != null && quietTime.isQuietNow()) {
            if (SPNSLog.LOG_ENABLED) {
                Log.d("SPNS", "Quiet time is active: silencing push message.");
            }
        } else if (remoteMessage.getNotification() != null) {
            // Payloads with a notification part skip the builder and send no delivery statistics;
            // only the receive date is recorded.
            super.onMessageReceived(remoteMessage);
            preferences.setLastReceiveDate();
        } else {
            // The parser may remove the request id entry from data while reading it.
            SPNSMessage message = new SPNSMessageParser(data);

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            PushNotificationBuilder builder = getNotificationBuilder(preferences);

            Notification notification;
            int notificationId;
            // Anything a custom builder throws, errors included, ends handling here instead of
            // propagating out of onMessageReceived; no statistics are sent in that case.
            try {
                notification = builder.buildNotification(context, message);
                notificationId = builder.getNextId(message);
            } catch (Throwable e) {
                if (SPNSLog.LOG_ENABLED) {
                    Log.w("SPNS", "Error building notification", e);
                }
                return;
            }

            // A null notification posts nothing and leaves the last receive date unchanged, but a
            // request id still triggers the RECEIVED statistic below.
            if (notification != null) {
                preferences.setLastReceiveDate();
                manager.notify(notificationId, notification);
            }

            if (message.getRequestId() != null) {
                try {
                    SPNSEngine.getInstance(context).sendDeliveryStatistics(message.getRequestId(), SPNSDeliveryStatisticsEvent.RECEIVED);
                } catch (SPNSConfigurationException e) {
                    if (SPNSLog.LOG_ENABLED) {
                        Log.e("SPNS", String.format("Failed to send push %s statistics.", SPNSDeliveryStatisticsEvent.RECEIVED.getName()), e);
                    }
                }
            }
        }
    }

    @NonNull
    private PushNotificationBuilder getNotificationBuilder(@NonNull SPNSPreferences preferences) {
        PushNotificationBuilder builder;
        try {
            Class<? extends PushNotificationBuilder> builderClass = preferences.getPushNotificationBuilder();
            builder = builderClass.newInstance();
        } catch (InstantiationException | IllegalAccessException | RuntimeException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to initialize push notification builder.", e);
            }
            builder = new BasicPushNotificationBuilder();
        }
        return builder;
    }
}
