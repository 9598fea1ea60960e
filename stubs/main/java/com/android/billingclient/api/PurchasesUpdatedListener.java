// Stand-in for Google Play Billing 1.x, written for this project's calls.
package com.android.billingclient.api;

import java.util.List;

/** Told the outcome of a purchase flow; purchases is null unless the code is OK. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
