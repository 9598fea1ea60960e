// Stand-in for Google Play Billing 1.x, written for this project's calls.
package com.android.billingclient.api;

import java.util.List;

/** Told the catalog entries found for a SKU query; the list is null unless the code is OK. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
