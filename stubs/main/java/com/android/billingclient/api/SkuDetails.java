// Stand-in for Google Play Billing 1.x, written for this project's calls.
package com.android.billingclient.api;

import org.json.JSONObject;

/** One catalog entry, as read from billing-catalog.json. */
public final class SkuDetails {
    private final JSONObject entry;

    SkuDetails(JSONObject entry) {
        this.entry = entry;
    }

    public String getSku() {
        return entry.optString("sku");
    }

    /** The formatted price text, e.g. "$0.99". */
    public String getPrice() {
        return entry.optString("price");
    }

    /** ISO 4217 code of the price's currency, e.g. "USD". */
    public String getPriceCurrencyCode() {
        return entry.optString("currency");
    }

    /** The price in millionths of the currency unit, e.g. 990000 for 0.99. */
    public long getPriceAmountMicros() {
        return entry.optLong("priceAmountMicros");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + entry;
    }
}
