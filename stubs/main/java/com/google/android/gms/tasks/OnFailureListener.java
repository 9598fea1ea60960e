// Stand-in for Google Play services Tasks, written for this project's calls.
package com.google.android.gms.tasks;

/** Told why a task failed. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
