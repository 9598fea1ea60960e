// Stand-in for the AppLovin MAX SDK, written for this project's calls.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAdFormat;

import java.util.HashMap;
import java.util.Map;

/**
 * Rewarded ad, one instance per ad unit. A call with a different context than the kept instance
 * was made for replaces that instance, so nothing carries over to a new activity.
 */
public class MaxRewardedAd extends FullscreenAd {

    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final Context context;

    private MaxRewardedAd(String adUnitId, Context context) {
        super(adUnitId, MaxAdFormat.REWARDED);
        this.context = context;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        MaxRewardedAd instance = instances.get(adUnitId);
        if (instance == null || instance.context != context) {
            instance = new MaxRewardedAd(adUnitId, context);
            instances.put(adUnitId, instance);
        }
        return instance;
    }

    public void showAd(String placement, Activity activity) {
        show(placement);
    }
}
