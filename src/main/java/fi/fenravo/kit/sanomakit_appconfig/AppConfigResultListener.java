package fi.fenravo.kit.sanomakit_appconfig;

/**
 * Called from AppConfig's background check, on the UI thread, once the request finishes.
 */
public interface AppConfigResultListener {

    /**
     * Fired when AppConfig data is available.
     *
     * @param  appConfigData  the AppConfig result containing the value of parameters.
     */
    void onAppConfigAvailable(AppConfigResult appConfigData);
}
