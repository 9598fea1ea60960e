// Stand-in for Google Play Billing 1.x, written for this project's calls.
package com.android.billingclient.api;

/** Told the outcome of consuming the purchase with the given token. */
public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
