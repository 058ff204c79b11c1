package com.zallavex.spns.client.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * <p>Receives the device boot completed event and loads the current state of location based push.</p>
 *
 * <p>Custom receiver for this event may be configured in &lt;application&gt; tags of the application manifest or
 * registered through code at runtime.</p>
 *
 * <p><b>Example for manifest:</b></p>
 *
 * <pre>
 * &lt;receiver
 *     android:name="com.example.CustomBootCompletedReceiver"
 *     android:enabled="true"
 *     android:exported="true"&gt;
 *  &lt;intent-filter&gt;
 *   &lt;action android:name="android.intent.action.BOOT_COMPLETED" /&gt;
 *  &lt;/intent-filter&gt;
 * &lt;/receiver&gt;
 * </pre>
 */
abstract class SPNSBootCompletedReceiver extends BroadcastReceiver
{
    /**
     * Called when the BroadcastReceiver is receiving an Intent broadcast.
     * @param context The context in which the receiving is happening.
     * @param intent The intent received.
     */
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        if (SPNSLog.LOG_ENABLED) {
            Log.i("SPNS", "SPNS received boot completed event.");
        }
        // Get the engine instance. Do not call any methods on it or sub-objects - just load the current state of push.
        SPNSEngine engine = null;
        try {
            // The application context is passed so the engine is not tied to the receiver's
            // short-lived context.
            engine = SPNSEngineFactory.getInstance().getEngine(context.getApplicationContext());
        } catch (final SPNSConfigurationException e) {
            // A configuration failure is only logged. The receiver then returns without reading
            // any state.
            if (SPNSLog.LOG_ENABLED) {
                Log.e(
                        "SPNS",
                        "Failed to get the SPNS engine instance.",
                        e
                );
            }
        }
        if (engine != null) {
            // Load the state of location based push.
            final SPNSPreferences preferences = engine.getPreferences();
            // Reading the flag forces the stored state to load. The value itself is used only for
            // the log message.
            final boolean locationEnabled = preferences.isLocationEnabled();
            if (SPNSLog.LOG_ENABLED) {
                Log.i(
                        "SPNS",
                        "Current state of location based push: " +(locationEnabled ? "enabled" : "disabled")
                );
            }
        }
    }
}
