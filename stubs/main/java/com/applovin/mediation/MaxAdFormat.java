// Stand-in for the AppLovin MAX SDK, written for this project's calls.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Kinds of ad, each with a label and a size in dp (0 x 0 for full-screen kinds).
 */
public final class MaxAdFormat {

    public static final MaxAdFormat BANNER       = new MaxAdFormat("BANNER", 320, 50);
    public static final MaxAdFormat MREC         = new MaxAdFormat("MREC", 300, 250);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTERSTITIAL", 0, 0);
    public static final MaxAdFormat REWARDED     = new MaxAdFormat("REWARDED", 0, 0);
    public static final MaxAdFormat APP_OPEN     = new MaxAdFormat("APP_OPEN", 0, 0);

    private final String label;
    private final AppLovinSdkUtils.Size size;

    private MaxAdFormat(String label, int widthDp, int heightDp) {
        this.label = label;
        this.size = new AppLovinSdkUtils.Size(widthDp, heightDp);
    }

    public String getLabel() {
        return label;
    }

    public AppLovinSdkUtils.Size getSize() {
        return size;
    }

    @Override
    public String toString() {
        return label;
    }
}
