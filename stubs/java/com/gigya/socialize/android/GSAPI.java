// Stand-in for the Gigya SDK: the sign-in service. It keeps the API key and the logged-in state. A screen-set
// signs in the user named by its "loginID" parameter, else the account signed in on the device (the setting
// standin.gigya.account, a system property holding that account's e-mail address), and answers with that
// user's account (UID, signature over timestamp and UID keyed with the API key, profile names taken from the
// address, email). With neither, the screen-set reports error 400.
package com.gigya.socialize.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.event.GSAccountsEventListener;
import com.gigya.socialize.android.event.GSDialogListener;
import com.gigya.socialize.android.event.GSPluginListener;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GSAPI {
    public static boolean OPTION_TRACE = false;

    private static final GSAPI instance = new GSAPI();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String apiKey;
    private GSAccountsEventListener accountsEventListener;
    private GSSession session;
    private GSObject account;

    public static GSAPI getInstance() {
        return instance;
    }

    public String getAPIKey() {
        return apiKey;
    }

    public void initialize(Context context, String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * The domain is ignored in this stub, unlike the Gigya SDK, which sends its API calls to that
     * data-center domain.
     */
    public void initialize(Context context, String apiKey, String domain) {
        this.apiKey = apiKey;
    }

    public void setAccountsEventListener(GSAccountsEventListener accountsEventListener) {
        this.accountsEventListener = accountsEventListener;
    }

    public GSSession getSession() {
        return session;
    }

    /**
     * The plugin name is ignored and no web dialog is shown in this stub, unlike the Gigya SDK,
     * which loads the named plugin in a dialog.
     */
    public void showPluginDialog(String plugin, final GSObject params, final GSPluginListener pluginListener,
                                 final GSDialogListener dialogListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                runScreenSet(null, params, pluginListener, dialogListener);
            }
        });
    }

    /** The screen-set loads, then signs in the user named in the params or the device's account, or reports an error and closes canceled. */
    void runScreenSet(GSPluginFragment fragment, GSObject params, GSPluginListener pluginListener, GSDialogListener dialogListener) {
        GSObject load = new GSObject();
        load.put("eventName", "load");
        load.put("screenSet", params.getString("screenSet", ""));
        if (pluginListener != null) {
            pluginListener.onLoad(fragment, load);
        }
        String loginID = params.getString("loginID", null);
        if (TextUtils.isEmpty(loginID)) {
            loginID = System.getProperty("standin.gigya.account");
        }
        if (TextUtils.isEmpty(loginID) || !loginID.contains("@")) {
            GSObject error = new GSObject();
            error.put("eventName", "error");
            error.put("errorCode", 400);
            error.put("errorMessage", "No account to sign in");
            if (pluginListener != null) {
                pluginListener.onError(fragment, error);
            }
            if (dialogListener != null) {
                dialogListener.onDismiss(true, error);
            }
            return;
        }
        account = accountOf(loginID);
        session = new GSSession();
        GSObject login = new GSObject();
        login.put("eventName", "login");
        login.put("UID", account.getString("UID", null));
        if (pluginListener != null) {
            pluginListener.onEvent(fragment, login);
        }
        if (accountsEventListener != null) {
            accountsEventListener.onLogin(account, null);
        }
        if (dialogListener != null) {
            dialogListener.onDismiss(false, login);
        }
    }

    private GSObject accountOf(String email) {
        String uid = UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String[] names = email.substring(0, email.indexOf('@')).split("[._]+");
        StringBuilder lastName = new StringBuilder();
        for (int i = 1; i < names.length; i++) {
            lastName.append(i > 1 ? " " : "").append(capitalize(names[i]));
        }
        GSObject profile = new GSObject();
        profile.put("firstName", capitalize(names[0]));
        profile.put("lastName", lastName.toString());
        profile.put("email", email);
        GSObject account = new GSObject();
        account.put("UID", uid);
        account.put("UIDSignature", sign(timestamp + "_" + uid));
        account.put("signatureTimestamp", timestamp);
        account.put("profile", profile);
        return account;
    }

    private static String capitalize(String name) {
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(apiKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers with the logged-in account, or error 403 without a session. */
    public void getAccountInfo(Context context, final GSResponseListener listener) {
        // The answer comes from local state without any request in this stub, unlike the Gigya
        // SDK, which calls accounts.getAccountInfo on the server.
        final GSResponse response = session != null && session.valid
                ? new GSResponse("accounts.getAccountInfo", 0, account)
                : new GSResponse("accounts.getAccountInfo", 403, null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGSResponse("accounts.getAccountInfo", response, null);
            }
        });
    }

    /**
     * Only local state is cleared in this stub, unlike the Gigya SDK, which also sends a logout
     * request to the server.
     */
    public void logout() {
        if (session != null) {
            session.valid = false;
        }
        session = null;
        account = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (accountsEventListener != null) {
                    accountsEventListener.onLogout(null);
                }
            }
        });
    }
}
