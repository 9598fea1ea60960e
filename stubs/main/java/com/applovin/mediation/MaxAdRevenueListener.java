// Stand-in for the AppLovin MAX SDK, written for this project's calls.
package com.applovin.mediation;

/**
 * Told about the revenue of each ad that is shown.
 */
public interface MaxAdRevenueListener {

    void onAdRevenuePaid(MaxAd ad);
}
