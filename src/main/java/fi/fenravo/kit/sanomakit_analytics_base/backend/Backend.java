package fi.fenravo.kit.sanomakit_analytics_base.backend;

import android.content.Context;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

import org.json.JSONException;

/**
 * Interface for various backends
 */
public interface Backend {

    /**
     * Toggles debug mode of backend
     */
    void toggleDebugMode();

    /**
     * Checks whether backend has property file set in Android/assets, indicating that it
     * should be initialized.
     *
     * @param context Base context
     * @return True, if property file is found
     */
    boolean hasPropertiesFile(Context context);

    /**
     * Initializes backend
     *
     * @param baseContext Base context needed to access property file
     * @throws BackEndInitializationException
     */
    Backend initializeFromConfigFile(Context baseContext) throws BackEndInitializationException;

    /**
     * Should push all pending events immediatly to analytics server.
     */
    void dispatch();

    /**
     * Ensures all cached events are sent to backend. It is important that this
     * method blocks until the operation finish, as it will be called on shutdown
     * of the application.
     */
    void shutdown();

    /**
     * Send event data to backend
     *
     * @param event Event to be sent to server.
     */
    void sendData(Event event) throws JSONException;

    /**
     * Backend initialization exception
     */
    class BackEndInitializationException extends Exception {
        /**
         * Thrown when a backend's assets property file cannot be read or a mandatory key is
         * missing. The message names the file or the key.
         */
        public BackEndInitializationException(String message) {
            super(message);
        }
    }

}
