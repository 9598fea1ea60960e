// Stand-in for Google Play services Tasks, written for this project's calls.
package com.google.android.gms.tasks;

/** Told when a task has completed, whether it succeeded or failed. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
