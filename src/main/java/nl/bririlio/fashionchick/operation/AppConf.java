/*
 * Holds the app-wide Configuration, which initConfiguration loads asynchronously from
 * ObjectManager and the static getConfiguration reads back. The value stays null until the first
 * successful load, and each later successful load replaces it.
 */
package nl.bririlio.fashionchick.operation;

import nl.bririlio.fashionchick.model.Configuration;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;

public class AppConf {
    private Configuration configuration;

    private static volatile AppConf instance = null;

    public static AppConf getInstance() {
        if (instance == null) {
            synchronized (AppConf.class) {
                // double check
                if (instance == null) {
                    instance = new AppConf();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null while initConfiguration has not yet succeeded.
     */
    public static Configuration getConfiguration() {
        return getInstance().configuration;
    }

    public void initConfiguration(final AppConfInitListener listener) {
        ObjectManager.getInstance().getConfiguration(new ObjectListener<Configuration>() {
            @Override
            public void onSuccess(Configuration configuration) {
                // The configuration is stored before the listener is notified, so code run from
                // onSuccess already sees the new value.
                AppConf.this.configuration = configuration;

                listener.onSuccess();
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(throwable);
            }
        });
    }


    public interface AppConfInitListener {
        void onSuccess();

        void onFailure(Throwable throwable);
    }

}
