// Stand-in for the Play Install Referrer library, written for this project's calls.
package com.android.installreferrer.api;

/** Told when the connection to the referrer service is set up or lost. */
public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
