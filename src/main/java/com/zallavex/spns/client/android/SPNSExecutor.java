package com.zallavex.spns.client.android;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs background tasks one at a time on a worker thread, never on the calling thread: the engine
 * submits its first task while SPNSEngineFactory is still creating it, and the task looks the
 * engine up again. The listener is told the outcome on the worker thread.
 */
class SPNSExecutor {

    @NonNull
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            final Thread thread = new Thread(runnable, "SPNS");
            thread.setDaemon(true);
            return thread;
        }
    });

    <R extends L, L> void submit(@NonNull final SPNSBackgroundTask<R> task, @Nullable final SPNSListener<L> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final R result;
                try {
                    result = task.call();
                } catch (final Exception e) {
                    if (SPNSLog.LOG_ENABLED) {
                        Log.w(SPNSLog.LOG_TAG, String.format("Background task failed: %s", task.getName()), e);
                    }
                    if (listener != null) {
                        listener.onFailure(e);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }
        });
    }

    void submit(@NonNull final SPNSBackgroundTask<?> task) {
        submit(task, null);
    }
}
