// Stand-in for Google Play services Tasks, written for this project's calls.
package com.google.android.gms.tasks;

/** Makes tasks that are already complete. */
public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        if (e == null) {
            throw new NullPointerException("a failed task needs its exception");
        }
        return new Task<>(null, e);
    }
}
