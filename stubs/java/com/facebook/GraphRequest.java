// Stand-in for the Facebook SDK: a Graph API "me" request. There is no Facebook service here: the
// Facebook account signed in on this device is the JSON object of Graph fields in the setting
// standin.facebook.account. The request answers its callback on the main thread with the fields it
// asks for of the user its token names, or with an error when the token names another user.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** The device's Facebook account (its Graph fields), or null when none is signed in. */
    public static JSONObject deviceAccount() {
        String account = System.getProperty("standin.facebook.account");
        try {
            return account == null || account.isEmpty() ? null : new JSONObject(account);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject account = deviceAccount();
                if (account == null || accessToken == null || !account.optString("id").equals(accessToken.getUserId())) {
                    callback.onCompleted(null, new GraphResponse(new FacebookRequestError(
                            new FacebookException("Invalid OAuth access token"))));
                    return;
                }
                JSONObject me = new JSONObject();
                try {
                    me.put("id", account.getString("id"));
                    String fields = parameters.getString("fields", "");
                    for (String field : fields.split(",")) {
                        String name = field.trim();
                        if (account.has(name)) {
                            me.put(name, account.get(name));
                        }
                    }
                } catch (JSONException e) {
                    throw new FacebookException(e.getMessage());
                }
                callback.onCompleted(me, new GraphResponse(null));
            }
        });
    }
}
