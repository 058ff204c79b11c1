/*
 * Chooses between two log-in paths from the app configuration: an email and password dialog
 * checked through AccountManager, or Gigya screen-sets whose signed-in account is then registered
 * with AccountManager. login and register both pick their path with isGigya. On success each path
 * tracks an analytics event, refreshes the drawer through loginChangeEvent and then calls the
 * caller's LoginListener. On failure the dialog and Gigya paths show an error toast before
 * onError. logout runs AccountManager's log-out and refreshes the drawer only when it is given a
 * MainDrawerActivity.
 */
package nl.bririlio.fashionchick.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSPluginFragment;

import fi.fenravo.kit.sanomakit_gigya.GigyaLoginManager;
import fi.fenravo.kit.sanomakit_gigya.SKGigyaPluginListener;
import fi.fenravo.kit.sanomakit_gigya.model.AccountsLoginResponse;
import fi.fenravo.kit.sanomakit_gigya.model.StartScreen;
import nl.bririlio.fashionchick.activity.LoginActivityListener;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.activity.RegisterActivity;
import nl.bririlio.fashionchick.model.Configuration;
import nl.bririlio.fashionchick.operation.AccountManager;
import nl.bririlio.fashionchick.operation.AppConf;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;
import nl.bririlio.fashionchick.utils.ToastService;

/**
 * Logs the user in (email and password), registers and logs out, for the screens that ask for it.
 */
public class LoginHelper {

    /**
     * Created eagerly and holds no state of its own, so a single instance can serve every screen.
     */
    private static final LoginHelper instance = new LoginHelper();

    /**
     * On the dialog and Gigya paths the error toast has already been shown when onError runs.
     */
    public interface LoginListener {
        void onLoginSuccess();

        void onError(Throwable t);
    }

    public interface LogoutListener {
        void onLogoutSuccess();

        void onError(Throwable t);
    }

    public static LoginHelper getInstance() {
        return instance;
    }

    /**
     * Whether the app configuration says the log-in goes through a Fenravo (Gigya) account.
     */
    public boolean isGigya() {
        // A null configuration, for example before it has been downloaded, yields false, so the
        // email dialog is used.
        Configuration configuration = AppConf.getConfiguration();
        // Only "1" or "true" in any case turn it on; "TRUE" counts, while "yes" or "0" fall back
        // to the email dialog.
        return configuration != null && ("1".equals(configuration.getFenravoAccount())
                || "true".equalsIgnoreCase(configuration.getFenravoAccount()));
    }

    /**
     * Asks for the email address and password and logs in with them; with a Fenravo account, its
     * log-in screens do.
     *
     * @param screen the analytics name of the screen that asks
     */
    public void login(final MainDrawerActivity activity, final LoginListener listener, final String screen) {
        // The Gigya path returns early and no dialog is built.
        if (isGigya()) {
            showFenravoAccount(activity, StartScreen.LOGIN, listener, screen);
            return;
        }
        final EditText email = new EditText(activity);
        email.setHint(Dictionary.get("EMAIL"));
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText password = new EditText(activity);
        password.setHint(Dictionary.get("LOGIN_PASSWORD"));
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(email);
        form.addView(password);

        // The screen view is named from the caller's screen, so "home" is tracked as "home/login".
        AnalyticsUtil.getInstance().trackScreenAppear(screen + "/login");
        new AlertDialog.Builder(activity)
                .setTitle(Dictionary.get("LOGIN"))
                .setView(form)
                .setPositiveButton(Dictionary.get("LOGIN"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the email is trimmed, because spaces may be part of a password.
                        AccountManager.getInstance().loginUser(email.getText().toString().trim(), password.getText().toString(),
                                new AccountManager.AccountManagerListener() {
                                    @Override
                                    public void onSuccess() {
                                        // The drawer is refreshed before the listener runs, so the
                                        // listener already sees the logged-in drawer.
                                        AnalyticsUtil.getInstance().trackEvent(screen, "accountoperation", "login");
                                        activity.loginChangeEvent();
                                        listener.onLoginSuccess();
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable) {
                                        // The toast comes first; the listener gets the same
                                        // throwable.
                                        ToastService.showErrorToast(throwable);
                                        listener.onError(throwable);
                                    }
                                });
                    }
                })
                .setNeutralButton(Dictionary.get("REGISTER"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes and registration takes over with the same listener and
                        // screen, so the caller still learns the outcome.
                        register(activity, listener, screen);
                    }
                })
                .setNegativeButton(Dictionary.get("CANCEL"), null)
                .show();
    }

    /**
     * Opens the registration screen; a registration logs the new user in.
     */
    public void register(MainDrawerActivity activity, final LoginListener listener, String screen) {
        // Tracked before the path is chosen, so the click counts on both the Gigya and the
        // registration-screen path.
        AnalyticsUtil.getInstance().trackEvent(screen, "click", "register");
        if (isGigya()) {
            showFenravoAccount(activity, StartScreen.REGISTER, listener, screen);
            return;
        }
        // This path only forwards the outcome: it shows no toast and does not call
        // loginChangeEvent.
        RegisterActivity.startActivity(activity, new LoginActivityListener() {
            @Override
            public void onLoginSuccess() {
                listener.onLoginSuccess();
            }

            @Override
            public void onError(Throwable t) {
                listener.onError(t);
            }
        });
    }

    /**
     * Shows the Fenravo account screens (Gigya); the account they sign in is registered with the
     * shop API, which starts the session. As with the e-mail log-in, a failure shows an error
     * toast and a log-in updates the drawer.
     */
    private void showFenravoAccount(final MainDrawerActivity activity, StartScreen startScreen, final LoginListener listener,
                                    final String screen) {
        // The configuration supplies the account id and the screen-set name.
        Configuration configuration = AppConf.getConfiguration();
        GigyaLoginManager gigya = GigyaLoginManager.getInstance();
        // Initialised again on each call, with the current activity and the configured account id,
        // before the dialog is shown.
        gigya.init(activity, configuration.getFenravoAccountId());
        // Kept in a local variable so that the plugin's onError below can reach the same failure
        // handling.
        final GigyaLoginManager.LoginListener loginListener = new GigyaLoginManager.LoginListener() {
            @Override
            public void onLoginSuccess(GSObject user, AccountsLoginResponse accountsLoginResponse) {
                // The Gigya log-in counts only once the shop API has accepted the account; the
                // analytics event and drawer refresh wait for that.
                AccountManager.getInstance().registerWithFenravoAccount(user, accountsLoginResponse,
                        new AccountManager.AccountManagerListener() {
                            @Override
                            public void onSuccess() {
                                AnalyticsUtil.getInstance().trackEvent(screen, "accountoperation", "fenravo-account-login");
                                activity.loginChangeEvent();
                                listener.onLoginSuccess();
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                // A shop API rejection goes through the same toast and onError
                                // path as a Gigya failure.
                                failure(throwable);
                            }
                        });
            }

            @Override
            public void failure(Throwable failureInfo) {
                ToastService.showErrorToast(failureInfo);
                listener.onError(failureInfo);
            }
        };
        // An error of the screens (no account signed in) ends the log-in too.
        gigya.showGigyaDialog(configuration.getFenravoAccountScreenSet(), startScreen.getScreenName(), null, loginListener, null,
                new SKGigyaPluginListener() {
                    // The load and event callbacks are ignored; only errors end the flow.
                    @Override
                    public void onLoad(GSPluginFragment gsPluginFragment, GSObject gsObject) {
                    }

                    @Override
                    public void onEvent(GSPluginFragment gsPluginFragment, GSObject gsObject) {
                    }

                    @Override
                    public void onError(GSPluginFragment gsPluginFragment, GSObject errorObj) {
                        // The message defaults to empty text when the error object has none.
                        loginListener.failure(new Exception(errorObj.getString("errorMessage", "")));
                    }
                });
    }

    /**
     * Any activity can log out, but only a MainDrawerActivity has a drawer to refresh.
     */
    public void logout(Activity activity, final LogoutListener listener) {
        AccountManager.getInstance().logout(new AccountManager.AccountManagerListener() {
            @Override
            public void onSuccess() {
                if (activity instanceof MainDrawerActivity) {
                    ((MainDrawerActivity) activity).loginChangeEvent();
                }
                listener.onLogoutSuccess();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Unlike the log-in paths, a failed log-out shows no toast, so the caller must
                // report it.
                listener.onError(throwable);
            }
        });
    }
}
