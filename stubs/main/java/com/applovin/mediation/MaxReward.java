// Stand-in for the AppLovin MAX SDK, written for this project's calls.
package com.applovin.mediation;

/**
 * The reward handed to MaxRewardedAdListener.onUserRewarded.
 */
public class MaxReward {

    public MaxReward() {
    }
}
