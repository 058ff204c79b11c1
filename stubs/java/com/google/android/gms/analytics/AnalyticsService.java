// Stand-in for the Google Analytics SDK's dispatch service: the kit starts it by name before a
// local dispatch; it does nothing itself.
package com.google.android.gms.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AnalyticsService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
