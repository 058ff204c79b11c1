/*
 * Turns each connectivity broadcast into one connected flag and forwards it to the kit's
 * network-change listeners. A broadcast that arrives before the kit is initialised is only logged.
 */
package fi.fenravo.kit.sanomakit_base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fi.fenravo.kit.sanomakit_base.FenravoKit;
import fi.fenravo.kit.sanomakit_base.InitializationException;
import fi.fenravo.kit.sanomakit_base.SKLogger;

/**
 * Registered by FenravoKit for CONNECTIVITY_ACTION; passes the connected state to the kit's
 * network-change listeners.
 */
public class NetworkConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both end up as
        // disconnected.
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        // The network must report isConnected, so a network that is still connecting counts as
        // false.
        boolean connected = networkInfo != null && networkInfo.isConnected();

        try {
            FenravoKit.getInstance().notifyNetworkChange(connected);
        } catch (InitializationException e) {
            // getInstance throws until init has run, so an early broadcast is dropped rather than
            // queued.
            SKLogger.log(SKLogger.LogType.ERROR, e.getLocalizedMessage(), e);
        }
    }
}
