// Stand-in for the Play In-App Review library, written for this project's calls.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * A review service that always grants a review flow and shows nothing. Launched flows are
 * counted in {@link #launchCount} and the last activity is kept in {@link #lastLaunchActivity},
 * for tests to read; tests may set both back to 0 and null.
 */
public class ReviewManager {
    public static volatile int launchCount = 0;
    public static volatile Activity lastLaunchActivity = null;

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        synchronized (ReviewManager.class) {
            launchCount++;
            lastLaunchActivity = activity;
        }
        return Tasks.forResult(null);
    }
}
