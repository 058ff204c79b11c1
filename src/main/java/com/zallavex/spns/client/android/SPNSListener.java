package com.zallavex.spns.client.android;

import android.support.annotation.NonNull;

/**
 * Told the outcome of a background task.
 *
 * @param <ResultType> the task's result
 */
public interface SPNSListener<ResultType> {

    void onSuccess(ResultType result);

    void onFailure(@NonNull Throwable cause);
}
