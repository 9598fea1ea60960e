// Stand-in for the AppLovin MAX SDK, written for this project's calls.
package com.applovin.sdk;

import android.content.Context;

/**
 * Keeps the consent choices it is given for the life of the process.
 */
public class AppLovinPrivacySettings {

    private static volatile boolean hasUserConsent;
    private static volatile boolean doNotSell;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }

    public static boolean hasUserConsent(Context context) {
        return hasUserConsent;
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }
}
