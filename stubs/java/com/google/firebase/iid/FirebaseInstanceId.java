/*
 * Stand-in for the Firebase Instance ID SDK: the app instance's messaging token. The token is made
 * once and kept in the app's shared preferences, so it stays the same on this install.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The token of this install. */
    public synchronized String getToken() {
        // Firebase finds the app itself (it is started with the process), so no context is passed.
        SharedPreferences prefs = ActivityThread.currentApplication()
                .getSharedPreferences("com.google.firebase.iid", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }

    /** The token of this install for a sender and scope. */
    public String getToken(String senderId, String scope) throws IOException {
        return getToken();
    }
}
