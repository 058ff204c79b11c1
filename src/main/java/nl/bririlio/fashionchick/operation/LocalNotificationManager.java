/*
 * Sends in-process broadcasts whose action is the given notification name, through
 * LocalBroadcastManager on the application context; receivers must register for that exact action
 * string.
 */
package nl.bririlio.fashionchick.operation;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import nl.bririlio.fashionchick.FashionChickApplication;

public final class LocalNotificationManager {

    /**
     * The private constructor prevents instances; callers use the static method only.
     */
    private LocalNotificationManager() {
    }

    public static void sendNotification(String notificationName) {
        Intent intent = new Intent(notificationName);
        LocalBroadcastManager.
                getInstance(FashionChickApplication.getAppContext()).
                sendBroadcast(intent);
    }
}
