/*
 * Singleton facade over GSAPI that opens screen-set plugins as a dialog, a GSPluginFragment or a
 * GSWebView and reports login and logout results. init() must run first: it sets the API key and
 * data center and registers this object as the accounts event listener. The dialog and logout
 * calls check that key and otherwise fail through their listener. Each entry point builds its
 * parameters with prepareGigyaParameters from the shared language and environment. Plugin
 * callbacks go through the shared gsPluginListener to externalPluginListener, and GSAPI login and
 * logout events reach handleLogin and onLogout, which update Engine's login state before notifying
 * the stored listeners.
 */
package fi.fenravo.kit.sanomakit_gigya;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSPluginFragment;
import com.gigya.socialize.android.event.GSAccountsEventListener;
import com.gigya.socialize.android.event.GSDialogListener;
import com.gigya.socialize.android.event.GSPluginListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.FenravoKit;
import fi.fenravo.kit.sanomakit_gigya.model.AccountsLoginResponse;
import fi.fenravo.kit.sanomakit_gigya.model.Environment;
import fi.fenravo.kit.sanomakit_gigya.model.StartScreen;

import java.util.Map;

public class GigyaLoginManager implements GSAccountsEventListener {

    private static final String TAG = GigyaLoginManager.class.getName();
    /**
     * Used both for the dialog precondition failure and for the logout failure when no API key is
     * set.
     */
    private static final String GIGYA_NOT_INITIALIZED_ERROR_MESSAGE =
            "Gigya is not initialized! Call init(Context context, String apiKey) first!";
    /**
     * Passed to GSAPI.initialize when the europe flag is true, which the two-argument init uses.
     */
    private static final String GIGYA_API_DOMAIN_EUROPEAN = "eu1.gigya.com";

    /**
     * Date pattern Gson uses when parsing login payloads into AccountsLoginResponse.
     */
    private static final String GIGYA_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String GIGYA_PARAM_PLUGIN_NAME = "accounts.screenSet";
    private static final String GIGYA_PARAM_LANGUAGE = "language";
    private static final String GIGYA_PARAM_ENVIRONMENT = "environment";
    private static final String GIGYA_PARAM_SCREEN_SET = "screenSet";
    private static final String GIGYA_PARAM_START_SCREEN = "startScreen";

    private static GigyaLoginManager instance;

    /**
     * Its getUrl() value is sent as the "environment" parameter of every plugin request.
     */
    private Environment environment = Environment.PRODUCTION;
    @Nullable
    private LoginListener loginListener;
    @Nullable
    private LogoutListener logoutListener;
    @Nullable
    private CustomTemplateProvider customTemplateProvider;
    /**
     * When null or empty, neither a language parameter nor a screen-set suffix is added.
     */
    private String language;

    /**
     * Only one listener is kept; the last dialog, fragment or web view that set it receives events
     * from all of them.
     */
    private SKGigyaPluginListener externalPluginListener;

    /**
     * Shared by dialogs, fragments and web views; it reads externalPluginListener at call time, so
     * replacing that field redirects events from views that are already open.
     */
    private GSPluginListener gsPluginListener = new GSPluginListener() {
        @Override
        public void onLoad(GSPluginFragment gsPluginFragment, GSObject gsObject) {
            if (FenravoKit.DEBUG) {
                Log.d(TAG, gsPluginFragment + " has finished loading");
            }
            if (externalPluginListener != null) {
                externalPluginListener.onLoad(gsPluginFragment, gsObject);
            }
        }

        @Override
        public void onEvent(GSPluginFragment gsPluginFragment, GSObject gsObject) {
            if (FenravoKit.DEBUG) {
                Log.d(TAG, "Event occurred for " + gsPluginFragment + ": \n\t" +
                        (gsObject != null ? gsObject.toString() : "event is null."));
            }
            if (externalPluginListener != null) {
                externalPluginListener.onEvent(gsPluginFragment, gsObject);
            }
        }

        @Override
        public String getCustomTemplate() {
            if (FenravoKit.DEBUG) {
                Log.d(TAG, "Custom template requested.");
            }
            return customTemplateProvider != null ? customTemplateProvider.getCustomTemplate() : null;
        }

        @Override
        public void onError(GSPluginFragment gsPluginFragment, GSObject errorObj) {
            if (FenravoKit.DEBUG) {
                // errorObj is dereferenced here, and a missing errorCode logs as -1.
                Log.e(TAG, "Error occurred in " + gsPluginFragment + "! ErrorCode: " + errorObj.getInt("errorCode", -1));
            }
            if (externalPluginListener != null) {
                externalPluginListener.onError(gsPluginFragment, errorObj);
            }
        }
    };

    private GigyaLoginManager() {
    }

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized GigyaLoginManager getInstance() {
        if (instance == null) {
            synchronized (GigyaLoginManager.class) {
                instance = new GigyaLoginManager();
            }
        }
        return instance;
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    public void setPluginListener(SKGigyaPluginListener listener) {
        this.externalPluginListener = listener;
    }

    public void init(Context context, String apiKey) {
        init(context, apiKey, true);
    }

    public void init(Context context, String apiKey, boolean europe) {
        // Initialization happens only while no API key is set, so the first init wins; a later
        // call with another key or region changes nothing.
        if (TextUtils.isEmpty(GSAPI.getInstance().getAPIKey())) {
            if (europe) {
                GSAPI.getInstance().initialize(context, apiKey, GIGYA_API_DOMAIN_EUROPEAN);
            } else {
                GSAPI.getInstance().initialize(context, apiKey);
            }
            // Registers for the GSAPI login and logout events handled by onLogin and onLogout.
            GSAPI.getInstance().setAccountsEventListener(this);
        }
    }

    public void setCustomTemplateProvider(@Nullable final CustomTemplateProvider customTemplateProvider) {
        this.customTemplateProvider = customTemplateProvider;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void showGigyaDialog(String screenSet,
                                StartScreen startScreen, @Nullable LoginListener loginListener) {
        showGigyaDialog(screenSet, startScreen.getScreenName(), loginListener);
    }

    public void showGigyaDialog(String screenSet,
                                String startScreen, @Nullable LoginListener loginListener) {
        showGigyaDialog(screenSet, startScreen, null, loginListener, null);
    }

    public void showGigyaDialog(@NonNull String screenSet, @Nullable String startScreen,
                                @Nullable Map<String, String> customParameters,
                                @Nullable LoginListener loginListener) {
        showGigyaDialog(screenSet, startScreen, customParameters, loginListener, null);
    }

    public void showGigyaDialog(@NonNull String screenSet, @Nullable String startScreen,
                                @Nullable Map<String, String> customParameters,
                                @Nullable LoginListener loginListener,
                                @Nullable GSDialogListener gsDialogListener) {
        showGigyaDialog(screenSet, startScreen, customParameters, loginListener, gsDialogListener, null);
    }

    public void showGigyaDialog(@NonNull String screenSet, @Nullable String startScreen,
                                @Nullable Map<String, String> customParameters,
                                @Nullable LoginListener loginListener,
                                @Nullable GSDialogListener gsDialogListener,
                                @Nullable SKGigyaPluginListener externalPluginListener) {
        // Failures go to the listener passed here, and the stored loginListener and
        // externalPluginListener stay unchanged.
        if (TextUtils.isEmpty(GSAPI.getInstance().getAPIKey())) {
            Exception error = new Exception(GIGYA_NOT_INITIALIZED_ERROR_MESSAGE);
            SKLogger.log(SKLogger.LogType.ERROR, error.getMessage(), error);
            if (loginListener != null) {
                loginListener.failure(error);
            }
            return;
        }
        if (TextUtils.isEmpty(screenSet)) {
            Exception error = new Exception("Screen-set must be provided!");
            SKLogger.log(SKLogger.LogType.ERROR, error.getMessage(), error);
            if (loginListener != null) {
                loginListener.failure(error);
            }
            return;
        }
        // The stored listener is replaced even with null, and handleLogin notifies whatever is
        // stored when the login event arrives.
        this.loginListener = loginListener;
        // A null argument keeps the previously set plugin listener instead of clearing it.
        if (externalPluginListener != null) {
            this.externalPluginListener = externalPluginListener;
        }
        showFenravoAccountDialog(screenSet, startScreen, customParameters, gsDialogListener);
    }

    private void showFenravoAccountDialog(@NonNull String screenSet, @Nullable String startScreen,
                                         @Nullable Map<String, String> customParameters,
                                         @Nullable GSDialogListener gsDialogListener) {
        GSObject gigyaParams = prepareGigyaParameters(screenSet, startScreen, customParameters);
        // The dialog uses the shared listener, so its events reach externalPluginListener and its
        // template requests reach customTemplateProvider.
        GSAPI.getInstance().showPluginDialog(GIGYA_PARAM_PLUGIN_NAME, gigyaParams, gsPluginListener, gsDialogListener);
    }

    /**
     * The language is appended with a hyphen unless screenSet already ends with that hyphen and
     * language. With language
     * "fi", "Login" becomes "Login-fi" while "Login-fi" stays unchanged. Custom entries with an
     * empty key or value are skipped. The rest are added after the standard keys, so a custom key
     * equal to one of them is written last.
     */
    private GSObject prepareGigyaParameters(@NonNull String screenSet, @Nullable String startScreen,
                                            @Nullable Map<String, String> customParameters) {
        GSObject gigyaParams = new GSObject();
        String screenSetWithLanguage = screenSet;
        if (!TextUtils.isEmpty(language)) {
            gigyaParams.put(GIGYA_PARAM_LANGUAGE, language);
            if (!screenSet.endsWith("-" + language)) {
                screenSetWithLanguage = screenSet + "-" + language;
            }
        }
        // Environment and screen set are always present; the start screen is omitted when null or
        // empty.
        gigyaParams.put(GIGYA_PARAM_ENVIRONMENT, environment.getUrl());
        gigyaParams.put(GIGYA_PARAM_SCREEN_SET, screenSetWithLanguage);
        if (!TextUtils.isEmpty(startScreen)) {
            gigyaParams.put(GIGYA_PARAM_START_SCREEN, startScreen);
        }
        if (customParameters != null && !customParameters.isEmpty()) {
            for (Map.Entry<String, String> entry : customParameters.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(value)) {
                        gigyaParams.put(entry.getKey(), value);
                    }
                }
            }
        }
        return gigyaParams;
    }

    public GSPluginFragment getPluginFragment(@NonNull final String plugin,
                                              @NonNull String screenSet, @Nullable String startScreen) {
        return getPluginFragment(plugin, screenSet, startScreen, null);
    }

    public GSPluginFragment getPluginFragment(@NonNull final String plugin,
                                              @NonNull String screenSet, @Nullable String startScreen,
                                              @Nullable Map<String, String> customParameters) {
        return getPluginFragment(plugin, screenSet, startScreen, customParameters, null);
    }

    public GSPluginFragment getPluginFragment(@NonNull final String plugin,
                                              @NonNull String screenSet, @Nullable String startScreen,
                                              @Nullable Map<String, String> customParameters,
                                              @Nullable SKGigyaPluginListener gsPluginListener) {
        return getPluginFragment(plugin, screenSet, startScreen, customParameters, gsPluginListener, null);
    }

    public GSPluginFragment getPluginFragment(@NonNull final String plugin,
                                              @NonNull String screenSet, @Nullable String startScreen,
                                              @Nullable Map<String, String> customParameters,
                                              @Nullable SKGigyaPluginListener skPluginListener,
                                              @Nullable final GSDialogListener gsDialogListener) {
        // Unlike showGigyaDialog, this overwrites the shared plugin listener even with null, which
        // silences events from dialogs and web views opened earlier.
        externalPluginListener = skPluginListener;
        GSObject gigyaParams = prepareGigyaParameters(screenSet, startScreen, customParameters);
        GSPluginFragment gsPluginFragment = GSPluginFragment.newInstance(plugin, gigyaParams);
        // Inside this listener gsPluginListener names the manager's field, not a parameter, so
        // each callback logs with the plugin name and then goes through the shared listener to
        // externalPluginListener; templates come from customTemplateProvider.
        gsPluginFragment.setPluginListener(new GSPluginListener() {
            @Override
            public void onLoad(GSPluginFragment gsPluginFragment, GSObject gsObject) {
                SKLogger.log(SKLogger.LogType.DEBUG, plugin + " has finished loading");
                if (gsPluginListener != null) {
                    gsPluginListener.onLoad(gsPluginFragment, gsObject);
                }
            }

            @Override
            public void onEvent(GSPluginFragment gsPluginFragment, GSObject gsObject) {
                SKLogger.log(SKLogger.LogType.DEBUG, "Event occurred for " + plugin + ": \n\t" +
                        (gsObject != null ? gsObject.toString() : "event is null."));
                if (gsPluginListener != null) {
                    gsPluginListener.onEvent(gsPluginFragment, gsObject);
                }
            }

            @Override
            public String getCustomTemplate() {
                SKLogger.log(SKLogger.LogType.DEBUG, "Custom template requested for " + plugin);
                return gsPluginListener != null ? gsPluginListener.getCustomTemplate() : null;
            }

            @Override
            public void onError(GSPluginFragment gsPluginFragment, GSObject errorObj) {
                SKLogger.log(SKLogger.LogType.ERROR, "Error occurred in " + plugin + "! ErrorCode: " + errorObj.getInt("errorCode", -1));
                if (gsPluginListener != null) {
                    gsPluginListener.onError(gsPluginFragment, errorObj);
                }
            }
        });
        // Dismissal is always logged, then forwarded when a dialog listener was given.
        gsPluginFragment.setOnDismissListener(new GSDialogListener() {
            @Override
            public void onDismiss(boolean canceled, GSObject gsObject) {
                SKLogger.log(SKLogger.LogType.DEBUG, "Dialog dismissed for " + plugin);
                if (gsDialogListener != null) {
                    gsDialogListener.onDismiss(canceled, gsObject);
                }
            }
        });
        return gsPluginFragment;
    }

    public GSWebView getWebView(Context context,  @Nullable SKGigyaPluginListener gsPluginListener) {
        return getWebView(context, null, gsPluginListener);
    }

    public GSWebView getWebView(Context context, @Nullable GSWebView.ProgressRequestListener progressRequestListener, @Nullable SKGigyaPluginListener skPluginListener) {
        // Overwrites the shared plugin listener, even with null, for every open view and dialog.
        externalPluginListener = skPluginListener;
        GSWebView gsWebView = new GSWebView(context);
        // GSWebView passes a null fragment, so externalPluginListener receives null for the
        // fragment argument from web views.
        gsWebView.setGsPluginListener(gsPluginListener);
        gsWebView.setProgressRequestListener(progressRequestListener);
        return gsWebView;
    }

    public boolean isUserLoggedIn() {
        // A user counts as logged in only if a session exists and GSAPI reports it valid.
        return GSAPI.getInstance().getSession() != null && GSAPI.getInstance().getSession().isValid();
    }

    public void refreshAccount(Context context, @NonNull GSResponseListener responseListener) {
        // The account info result goes straight to responseListener and does not pass through
        // handleLogin or Engine.
        GSAPI.getInstance().getAccountInfo(context, responseListener);
    }

    /**
     * A missing API key and a missing or invalid session each fail through the given listener
     * without storing it. Only the success path stores it, and completion arrives later through
     * onLogout.
     */
    public void logout(LogoutListener logoutListener) {
        if (TextUtils.isEmpty(GSAPI.getInstance().getAPIKey())) {
            if (logoutListener != null) {
                logoutListener.failure(new Exception(GIGYA_NOT_INITIALIZED_ERROR_MESSAGE));
            }
        }else if (GSAPI.getInstance().getSession() == null || !GSAPI.getInstance().getSession().isValid()) {
            if (logoutListener != null) {
                logoutListener.failure(new Exception("Logout failed! Gigya session is null or invalid!"));
            }
        } else {
            this.logoutListener = logoutListener;
            GSAPI.getInstance().logout();
        }
    }

    @Override
    public void onLogin(GSObject gsObject, Object context) {
        // No identity provider is available here, so the debug log omits the provider line.
        handleLogin(null, gsObject);
    }

    private void handleLogin(String identityProvider, GSObject gsObject) {
        if (FenravoKit.DEBUG) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Login").append("\n");
            if (!TextUtils.isEmpty(identityProvider)) {
                stringBuilder.append("Provider:").append(identityProvider).append("\n");
            }
            stringBuilder.append("User:").append(gsObject != null ? gsObject.toString() : "null");
            Log.d(TAG, stringBuilder.toString());
        }
        if (gsObject != null) {
            // The GSObject is converted to JSON and parsed with Gson; its UID becomes the login id
            // given to Engine before the listener is notified.
            AccountsLoginResponse accountsLoginResponse = getGson().fromJson(gsObject.toJsonString(), AccountsLoginResponse.class);
            Engine.setLogin(accountsLoginResponse.getUID(), Engine.LoginType.LOGIN_TYPE_GIGYA);
            if (loginListener != null) {
                loginListener.onLoginSuccess(gsObject, accountsLoginResponse);
            }
        } else if (loginListener != null) {
            loginListener.failure(new Exception("Gigya user data is null after login."));
        }
    }

    public void setLoginListener(@Nullable LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setLogoutListener(@Nullable LogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    @Override
    public void onLogout(Object context) {
        // Runs for every GSAPI logout event, clearing the Engine login id before notifying
        // whichever listener logout() or setLogoutListener stored last.
        Engine.setLogin(null, Engine.LoginType.LOGIN_TYPE_GIGYA);
        if (logoutListener != null) {
            logoutListener.onLogoutSuccess();
        }
    }

    private Gson getGson() {
        // A new Gson instance is built for each call.
        return new GsonBuilder()
                .setDateFormat(GIGYA_DATE_FORMAT)
                .create();
    }

    /**
     * failure receives the not-initialized error, the empty screen-set error or the null-user-data
     * error.
     */
    public interface LoginListener {
        void onLoginSuccess(GSObject user, AccountsLoginResponse accountsLoginResponse);

        void failure(Throwable failureInfo);
    }

    public interface LogoutListener {
        void onLogoutSuccess();

        void failure(Throwable failureInfo);
    }

    /**
     * Its result is returned as the plugin's custom template, and null is passed through
     * unchanged.
     */
    public interface CustomTemplateProvider {
        String getCustomTemplate();
    }
}
