// Stand-in for the Google Analytics SDK's campaign service: CampaignTrackingReceiver starts it with
// the install referrer; it does nothing itself.
package com.google.android.gms.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CampaignTrackingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
