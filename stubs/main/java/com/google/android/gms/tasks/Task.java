// Stand-in for Google Play services Tasks, written for this project's calls.
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * A task that is complete from the start, with a result or a failure; made by {@link Tasks}.
 * Listeners are called at once, on the thread that adds them.
 */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** Throws IllegalStateException, with the failure as its cause, if the task failed. */
    public TResult getResult() {
        if (exception != null) {
            throw new IllegalStateException("the task failed", exception);
        }
        return result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    /** The activity is not used: the task is already complete, so the listener runs now. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }
}
