// Stand-in for the AppLovin MAX SDK, written for this project's calls.
package com.applovin.mediation;

/**
 * Callbacks for rewarded ads.
 */
public interface MaxRewardedAdListener extends MaxAdListener {

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
