/*
 * Handles Firebase instance-ID token refreshes by fetching the current token and writing it to the
 * debug log, and does nothing else with it.
 */
package nl.bririlio.fashionchick.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import nl.bririlio.fashionchick.utils.Logger;

public class FcInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public  void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.debug("Refreshed token: " + refreshedToken);
    }

}
