package com.zallavex.spns.client.android;

import android.support.annotation.NonNull;

/**
 * Told whether a task completed; its result is not passed on.
 */
public abstract class SPNSTaskListener implements SPNSListener<Object> {

    @Override
    public final void onSuccess(Object result) {
        onSuccess();
    }

    public abstract void onSuccess();

    @Override
    public abstract void onFailure(@NonNull Throwable cause);
}
