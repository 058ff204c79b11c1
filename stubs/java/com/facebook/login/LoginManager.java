// Stand-in for the Facebook SDK: Facebook log-in. There is no Facebook app or service here: the log-in
// signs in the device's Facebook account (GraphRequest.deviceAccount, the setting
// standin.facebook.account) and answers the registered callback on the main thread with a token
// for that user, or with an error when no account is set.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;

import org.json.JSONObject;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        final FacebookCallback<LoginResult> current = callback;
        if (current == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject account = GraphRequest.deviceAccount();
                if (account == null || account.optString("id").isEmpty()) {
                    current.onError(new FacebookException("No Facebook account on this device " + permissions));
                } else {
                    current.onSuccess(new LoginResult(new AccessToken(UUID.randomUUID().toString(), account.optString("id"))));
                }
            }
        });
    }
}
