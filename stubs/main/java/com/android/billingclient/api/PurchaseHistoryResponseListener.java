// Stand-in for Google Play Billing 1.x, written for this project's calls.
package com.android.billingclient.api;

import java.util.List;

/** Told every purchase ever made of one type; the list is null unless the code is OK. */
public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
