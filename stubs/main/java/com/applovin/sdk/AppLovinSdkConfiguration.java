// Stand-in for the AppLovin MAX SDK, written for this project's calls.
package com.applovin.sdk;

/**
 * What the SDK reports after initialization.
 */
public class AppLovinSdkConfiguration {

    private final String countryCode;

    AppLovinSdkConfiguration(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
