// Stand-in for Google Play Billing 1.x, written for this project's calls.
package com.android.billingclient.api;

/** Told when the connection to the billing service is set up or lost. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
