// Stand-in for the AppLovin MAX SDK, written for this project's calls.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Rewarded ad, one instance per ad unit. A call with a different context than the kept instance
 * was made for replaces that instance, so nothing carries over to a new activity.
 */
public class MaxRewardedAd {

    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final Context context;
    private final FullscreenAd ad;

    private MaxRewardedAd(String adUnitId, Context context) {
        this.context = context;
        this.ad = new FullscreenAd(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        MaxRewardedAd instance = instances.get(adUnitId);
        if (instance == null || instance.context != context) {
            instance = new MaxRewardedAd(adUnitId, context);
            instances.put(adUnitId, instance);
        }
        return instance;
    }

    public void setListener(MaxRewardedAdListener listener) {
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
