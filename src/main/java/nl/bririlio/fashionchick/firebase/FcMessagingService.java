package nl.bririlio.fashionchick.firebase;

import com.google.firebase.messaging.RemoteMessage;
import com.zallavex.spns.client.android.SPNSNotificationHandlerService;

public class FcMessagingService extends SPNSNotificationHandlerService {

    /**
     * Leaves every incoming message to the base class, which hands it to SPNS.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }
}
