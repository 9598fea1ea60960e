// Stand-in for the AppLovin MAX SDK, written for this project's calls.
package com.applovin.mediation;

/**
 * One served ad. Every ad carries the same small revenue and the network name "stand-in".
 */
public class MaxAd {

    private static final double REVENUE = 0.001;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final String placement;

    public MaxAd(String adUnitId, MaxAdFormat format, String placement) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.placement = placement;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getPlacement() {
        return placement;
    }

    public double getRevenue() {
        return REVENUE;
    }

    public String getRevenuePrecision() {
        return "exact";
    }

    public String getNetworkName() {
        return "stand-in";
    }

    public String getNetworkPlacement() {
        return "";
    }

    public String getDspName() {
        return "";
    }

    /**
     * No extra values are attached to a stand-in ad, so this is always null.
     */
    public String getAdValue(String key) {
        return null;
    }
}
