/*
 * Stand-in for Google Play services (tasks): the outcome of a call that has already completed;
 * listeners are called at once. Only the members the project calls.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final Exception exception;

    /** A completed task; failed when exception is not null. */
    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }
}
