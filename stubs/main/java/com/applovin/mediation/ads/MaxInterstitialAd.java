// Stand-in for the AppLovin MAX SDK, written for this project's calls.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

/**
 * Full-screen interstitial for one ad unit.
 */
public class MaxInterstitialAd {

    private final FullscreenAd ad;

    public MaxInterstitialAd(String adUnitId, Context context) {
        ad = new FullscreenAd(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void setListener(MaxAdListener listener) {
        ad.setListener(listener);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        ad.setRevenueListener(listener);
    }

    public void loadAd() {
        ad.load();
    }

    public boolean isReady() {
        return ad.isReady();
    }

    public void showAd(String placement, Activity activity) {
        ad.show(placement);
    }
}
