/*
 * Activity that a tapped notification passes through. onStart reports an OPENED delivery statistic
 * when the extras carry a request id, then fires the PendingIntent passed in the extras, and
 * finishes.
 */
package com.zallavex.spns.client.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;
import android.util.Log;

public class SPNSProxyActivity extends Activity {
    @Override
    protected void onStart() {
        super.onStart();

        Bundle extras = getIntent().getExtras();
        // With no extras at all nothing is reported or logged, and the activity just finishes.
        if (extras != null) {
            if (extras.containsKey("com.zallavex.spns.client.android.requestId")) {
                // getLong returns 0 when the stored value is not a long, so a request id of the
                // wrong type is reported as 0.
                Long requestId = extras.getLong("com.zallavex.spns.client.android.requestId");
                try {
                    SPNS.getInstance(this).sendDeliveryStatistics(requestId, SPNSDeliveryStatisticsEvent.OPENED);
                } catch (SPNSConfigurationException e) {
                    Log.e("SPNS", String.format("Failed to send push %s statistics.", SPNSDeliveryStatisticsEvent.OPENED.getName()), e);
                }
            }

            // The intent is sent even when the statistics call failed, so opening the app does not
            // depend on reporting.
            if (extras.containsKey("com.zallavex.spns.client.android.pendingIntent")) {
                PendingIntent pendingIntent = extras.getParcelable("com.zallavex.spns.client.android.pendingIntent");

                if (pendingIntent != null) {
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        Log.e("SPNS", "Failed to send pending intent, the PendingIntent is no longer allowing more intents to be sent through it.", e);
                    }
                }
            } else {
                Log.w("SPNS", "No PendingIntent is available, notification won't open the application.");
            }
        }
        // The proxy shows nothing (Theme.NoDisplay), so it ends once it has handed the tap on.
        finish();
    }
}
