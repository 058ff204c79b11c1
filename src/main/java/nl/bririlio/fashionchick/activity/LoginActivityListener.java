package nl.bririlio.fashionchick.activity;

/**
 * Told how a log-in or registration screen ended.
 */
public interface LoginActivityListener {

    void onLoginSuccess();

    void onError(Throwable throwable);
}
