// Stand-in for the Play In-App Review library, written for this project's calls.
package com.google.android.play.core.review;

/** The ticket that requestReviewFlow hands out and launchReviewFlow takes. */
public final class ReviewInfo {
    ReviewInfo() {
    }
}
