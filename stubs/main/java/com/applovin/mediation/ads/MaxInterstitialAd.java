// Stand-in for the AppLovin MAX SDK, written for this project's calls.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAdFormat;

/**
 * Full-screen interstitial for one ad unit.
 */
public class MaxInterstitialAd extends FullscreenAd {

    public MaxInterstitialAd(String adUnitId, Context context) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void showAd(String placement, Activity activity) {
        show(placement);
    }
}
