// Stand-in for the AppLovin MAX SDK, written for this project's calls.
package com.applovin.mediation;

/**
 * Callbacks for the life of an ad, all made on the main thread.
 */
public interface MaxAdListener {

    void onAdLoaded(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdDisplayFailed(MaxAd ad, MaxError error);
}
