// Stand-in for the Play Install Referrer library, written for this project's calls.
package com.android.installreferrer.api;

/** What the referrer service knows about this install. */
public final class ReferrerDetails {
    private final String installReferrer;

    ReferrerDetails(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }
}
