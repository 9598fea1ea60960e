// Stand-in for the AppLovin MAX SDK, written for this project's calls.
package com.applovin.sdk;

/**
 * Settings held by the SDK instance.
 */
public class AppLovinSdkSettings {

    private volatile String userIdentifier;

    AppLovinSdkSettings() {
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }
}
