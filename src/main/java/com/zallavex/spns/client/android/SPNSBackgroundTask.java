package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.concurrent.Callable;

/**
 * A unit of work that SPNSExecutor runs off the calling thread.
 *
 * @param <ResultType> the result handed to the task's listener
 */
abstract class SPNSBackgroundTask<ResultType> implements Callable<ResultType> {

    @NonNull
    private final Context context;
    @NonNull
    private final SPNSPreferences preferences;

    SPNSBackgroundTask(@NonNull final Context context, @NonNull final SPNSPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    @NonNull
    Context getContext() {
        return context;
    }

    @NonNull
    SPNSPreferences getPreferences() {
        return preferences;
    }

    /**
     * Returns the user friendly name of the task, for log messages.
     */
    @NonNull
    protected abstract String getName();

    @Override
    public abstract ResultType call() throws SPNSException;
}
