// Stand-in for Google Play services' PendingResult: holds a result that is already there and hands
// it to the callback at once.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback, long maxWaitTime, TimeUnit unit) {
        callback.onResult(result);
    }
}
