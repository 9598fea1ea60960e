// Stand-in for the AppLovin MAX SDK, written for this project's calls.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

/**
 * Full-screen ad shown when the app is opened, for one ad unit.
 */
public class MaxAppOpenAd {

    private final FullscreenAd ad;

    public MaxAppOpenAd(String adUnitId, Context context) {
        ad = new FullscreenAd(adUnitId, MaxAdFormat.APP_OPEN);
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

    public void showAd(String placement) {
        ad.show(placement);
    }
}
