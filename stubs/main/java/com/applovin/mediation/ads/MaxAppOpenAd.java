// Stand-in for the AppLovin MAX SDK, written for this project's calls.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;

/**
 * Full-screen ad shown when the app is opened, for one ad unit.
 */
public class MaxAppOpenAd extends FullscreenAd {

    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId, MaxAdFormat.APP_OPEN);
    }

    public void showAd(String placement) {
        show(placement);
    }
}
