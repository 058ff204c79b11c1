package nl.bririlio.fashionchick.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcMessagingService extends FirebaseMessagingService {

    /**
     * Leaves every incoming message to the base class's default handling.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }
}
