/*
 * Keeps one process-wide kit instance that holds the application context, an advertising ID and
 * network-change listeners, and ties a connectivity receiver to the life of the task's root
 * activity. init creates the instance, copies DEBUG into SKLogger and registers lifecycle
 * callbacks once. It then fetches the advertising ID and runs the registered init items on a
 * background thread, and calls the listener on the main thread. getInstance throws until init has
 * run. The callbacks register the receiver when the first task-root activity is created, and
 * remove both themselves and the receiver when that root is destroyed for good.
 */
package fi.fenravo.kit.sanomakit_base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import fi.fenravo.kit.sanomakit_base.listener.SKActivityLifecycleCallbacks;
import fi.fenravo.kit.sanomakit_base.receiver.NetworkConnectionChangeReceiver;
import fi.fenravo.kit.sanomakit_base.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FenravoKit {

    public interface InitializationListener {
        void onInitialized();
    }

    /**
     * Read only by init, so it must be set before init to affect logging.
     */
    public static boolean DEBUG = false; // SET THIS

    private static FenravoKit ourInstance;
    private static NetworkConnectionChangeReceiver networkConnectionChangeReceiver;
    @Nullable
    private static SKActivityLifecycleCallbacks activityLifecycleCallbacks;
    @Nullable
    private static List<FenravoKitInitRunnableItem> fenravoKitInitRunnableItems;

    private String advertisingId;
    private Context context;
    @Nullable
    private List<SKNetworkChangeListener> networkChangeListeners;

    private FenravoKit() {
    }

    public static FenravoKit getInstance() throws InitializationException {
        if (ourInstance == null) {
            throw new InitializationException("FenravoKit not initialized.");
        }
        return ourInstance;
    }

    public static void init(Context context, final InitializationListener listener) {
        // Each call replaces the instance, so an advertising ID and network listeners held by an
        // earlier instance are dropped.
        ourInstance = new FenravoKit();
        ourInstance.context = context;
        SKLogger.logEnabled = DEBUG;
        initializeFenravoKit(context, listener);
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Should be done only when absolutely necessary. E.g in application creation.
     */
    public static void registerItemToRunAtInit(FenravoKitInitRunnableItem fenravoKitInitRunnableItem) {
        if (fenravoKitInitRunnableItems == null) {
            fenravoKitInitRunnableItems = new ArrayList<>();
        }
        fenravoKitInitRunnableItems.add(fenravoKitInitRunnableItem);
    }

    public void registerNetworkChangeListener(SKNetworkChangeListener networkChangeListener) {
        if (networkChangeListeners == null) {
            networkChangeListeners = new ArrayList<>();
        }
        networkChangeListeners.add(networkChangeListener);
    }

    public void removeRegisteredNetworkChangeListener(SKNetworkChangeListener networkChangeListener) {
        if (networkChangeListeners != null && !networkChangeListeners.isEmpty()) {
            networkChangeListeners.remove(networkChangeListener);
        }
    }

    public void notifyNetworkChange(boolean isConnected) {
        if (networkChangeListeners != null && !networkChangeListeners.isEmpty()) {
            // Iterates over a copy so a listener may remove itself, or register another, during
            // its callback without a ConcurrentModificationException.
            for (SKNetworkChangeListener networkChangeListener : new ArrayList<>(networkChangeListeners)) {
                networkChangeListener.onNetworkChanged(isConnected);
            }
        }
    }

    private static void initializeFenravoKit(final Context context, final InitializationListener listener) {
        registerReceivers(context);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread; onPostExecute, and so the listener, runs only after
                // this and every init item have finished.
                ourInstance.advertisingId = AppUtils.getAdvertisingId(context);
                if (fenravoKitInitRunnableItems != null && !fenravoKitInitRunnableItems.isEmpty()) {
                    for (FenravoKitInitRunnableItem fenravoKitInitRunnableItem : fenravoKitInitRunnableItems) {
                        fenravoKitInitRunnableItem.doAtInit();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void o) {
                if (listener != null) {
                    listener.onInitialized();
                }
            }
        }.execute();

    }

    private static void registerReceivers(Context context) {
        Application application = ((Application) context.getApplicationContext());

        if (application != null) {
            // The static null check keeps a second init from adding a second set of callbacks
            // while the first set is still registered.
            if (activityLifecycleCallbacks == null) {
                activityLifecycleCallbacks = createNewLifecycleCallback(application);
                application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
            }
        }
    }

    private static SKActivityLifecycleCallbacks createNewLifecycleCallback(@NonNull final Application application) {
        return new SKActivityLifecycleCallbacks() {

            // isInitialized marks that the receiver is registered for the current root;
            // isReParenting marks that a new task root appeared while one was already set up.
            private boolean isInitialized = false;
            private boolean isReParenting = false;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                // Only task-root activities matter, so activities opened on top of the root leave
                // the receiver alone.
                if (activity.isTaskRoot()) {
                    if (isInitialized) {
                        isReParenting = true;
                    } else {
                        //Register receiver for network listening

                        removeReceiver(application, networkConnectionChangeReceiver);

                        networkConnectionChangeReceiver = new NetworkConnectionChangeReceiver();
                        application.registerReceiver(networkConnectionChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

                        isInitialized = true;
                    }
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                if (activity.isTaskRoot()) {
                    // The destroy that follows a re-parenting creation is the old root going away,
                    // so teardown is skipped once. A configuration change keeps everything and lets
                    // the recreated root register the receiver again.
                    if (activity.isChangingConfigurations()) {
                        isInitialized = false;
                    } else if (isReParenting) {
                        isReParenting = false;
                    } else {
                        // Once the callbacks are removed, only a later init registers them again,
                        // since registerReceivers acts only when the field is null.
                        if (activityLifecycleCallbacks != null) {
                            application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
                            activityLifecycleCallbacks = null;
                        }

                        removeReceiver(application, networkConnectionChangeReceiver);
                        // Cleared so a later task root does not unregister it a second time.
                        networkConnectionChangeReceiver = null;
                    }
                }
            }

        };
    }

    /**
     * A null receiver is ignored, so calling this before any registration or after teardown does
     * nothing.
     */
    private static void removeReceiver(@NonNull Application application, BroadcastReceiver broadcastReceiver) {
        if (broadcastReceiver != null) {
            application.unregisterReceiver(broadcastReceiver);
        }
    }
}
