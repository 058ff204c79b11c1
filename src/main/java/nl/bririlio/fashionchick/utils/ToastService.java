/*
 * Shows long toasts through the application context. The error form prefixes "Error" directly to
 * the throwable's message with no space, so a message of timeout appears as Errortimeout.
 */
package nl.bririlio.fashionchick.utils;

import android.widget.Toast;

import nl.bririlio.fashionchick.FashionChickApplication;

public final class ToastService {

    private ToastService() {

    }

    public static void showToast(String msg) {
        Toast.makeText(FashionChickApplication.getAppContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static void showErrorToast(Throwable msg){
        Toast.makeText(FashionChickApplication.getAppContext(), "Error" + msg.getMessage(), Toast.LENGTH_LONG).show();
    }
}
