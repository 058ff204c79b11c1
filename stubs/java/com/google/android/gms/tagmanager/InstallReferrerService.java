// Stand-in for the Google Tag Manager SDK's install referrer service: InstallReferrerReceiver
// starts it with the referrer; it does nothing itself.
package com.google.android.gms.tagmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstallReferrerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
