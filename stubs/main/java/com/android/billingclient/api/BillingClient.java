// Stand-in for Google Play Billing 1.x, written for this project's calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A billing service that takes no money. Products come from the class-path resource
 * billing-catalog.json. Unless a test sets {@link #testPaid}, every purchase flow ends as
 * cancelled by the user, so nothing is ever owned. Owned purchases and the purchase history are
 * kept for the whole process, as the store keeps them per account, not per client.
 *
 * All listeners are called on the main looper, after the calling method has returned.
 */
public class BillingClient {

    /** Response codes of every call and listener. */
    public static final class BillingResponse {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponse() {
        }
    }

    /** Product types, as written in the catalog's "type" field. */
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    /** For tests only: when true, a purchase flow buys the product instead of being cancelled. */
    public static volatile boolean testPaid = false;

    /** For tests only: when true, setup answers BILLING_UNAVAILABLE and the client stays not ready. */
    public static volatile boolean testUnavailable = false;

    private static final String CATALOG_RESOURCE = "/billing-catalog.json";
    private static final Object LOCK = new Object();
    private static Map<String, JSONObject> catalog;
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<Purchase> history = new ArrayList<>();
    private static int orderCount = 0;

    private final String packageName;
    private final PurchasesUpdatedListener purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready = false;

    private BillingClient(String packageName, PurchasesUpdatedListener purchasesListener) {
        this.packageName = packageName;
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("a PurchasesUpdatedListener is required");
            }
            return new BillingClient(context.getPackageName(), listener);
        }
    }

    /** For tests only: forgets every owned and past purchase and clears both test switches. */
    public static void resetForTests() {
        synchronized (LOCK) {
            owned.clear();
            history.clear();
            orderCount = 0;
        }
        testPaid = false;
        testUnavailable = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        final boolean unavailable = testUnavailable;
        mainHandler.post(() -> {
            ready = !unavailable;
            listener.onBillingSetupFinished(unavailable ? BillingResponse.BILLING_UNAVAILABLE : BillingResponse.OK);
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null));
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            JSONObject entry = catalogEntry(sku, params.skuType);
            if (entry != null) {
                found.add(new SkuDetails(entry));
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.OK, found));
    }

    /**
     * Answers OK when the flow starts; its outcome goes to the PurchasesUpdatedListener: USER_CANCELED
     * with no purchases, or, when {@link #testPaid} is set, OK with the new purchase, which is then
     * owned (ITEM_ALREADY_OWNED if the product is owned already).
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        if (catalogEntry(params.sku, params.skuType) == null) {
            return BillingResponse.ITEM_UNAVAILABLE;
        }
        if (!testPaid) {
            mainHandler.post(() -> purchasesListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
            return BillingResponse.OK;
        }
        final Purchase purchase;
        synchronized (LOCK) {
            for (Purchase p : owned) {
                if (p.getSku().equals(params.sku)) {
                    mainHandler.post(() -> purchasesListener.onPurchasesUpdated(BillingResponse.ITEM_ALREADY_OWNED, null));
                    return BillingResponse.OK;
                }
            }
            orderCount++;
            purchase = newPurchase(params.sku, orderCount);
            owned.add(purchase);
            history.add(purchase);
        }
        final List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        mainHandler.post(() -> purchasesListener.onPurchasesUpdated(BillingResponse.OK, purchases));
        return BillingResponse.OK;
    }

    /** Consuming an owned purchase makes it no longer owned, so the product can be bought again. */
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        final int code = ready ? settleOwned(purchaseToken, true) : BillingResponse.SERVICE_DISCONNECTED;
        mainHandler.post(() -> listener.onConsumeResponse(code, purchaseToken));
    }

    /** Acknowledging an owned purchase answers OK and leaves it owned. */
    public void acknowledgePurchase(final String purchaseToken, final AcknowledgePurchaseResponseListener listener) {
        final int code = ready ? settleOwned(purchaseToken, false) : BillingResponse.SERVICE_DISCONNECTED;
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(code, purchaseToken));
    }

    /** The owned purchases of one type; answers at once, on the calling thread. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        synchronized (LOCK) {
            return new Purchase.PurchasesResult(BillingResponse.OK, ofType(owned, skuType));
        }
    }

    /** Every purchase made of one type, consumed ones included. */
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onPurchaseHistoryResponse(BillingResponse.SERVICE_DISCONNECTED, null));
            return;
        }
        final List<Purchase> found;
        synchronized (LOCK) {
            found = ofType(history, skuType);
        }
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(BillingResponse.OK, found));
    }

    private static int settleOwned(String purchaseToken, boolean consume) {
        synchronized (LOCK) {
            Iterator<Purchase> it = owned.iterator();
            while (it.hasNext()) {
                if (it.next().getPurchaseToken().equals(purchaseToken)) {
                    if (consume) {
                        it.remove();
                    }
                    return BillingResponse.OK;
                }
            }
        }
        return BillingResponse.ITEM_NOT_OWNED;
    }

    private static List<Purchase> ofType(List<Purchase> purchases, String skuType) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase p : purchases) {
            if (catalogEntry(p.getSku(), skuType) != null) {
                found.add(p);
            }
        }
        return found;
    }

    private Purchase newPurchase(String sku, int order) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", String.format(Locale.US, "GPA.0000-0000-0000-%05d", order));
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The catalog entry for the SKU if it has the given type, else null. */
    private static JSONObject catalogEntry(String sku, String skuType) {
        JSONObject entry = catalog().get(sku);
        if (entry == null || !entry.optString("type").equals(skuType)) {
            return null;
        }
        return entry;
    }

    private static Map<String, JSONObject> catalog() {
        synchronized (LOCK) {
            if (catalog == null) {
                catalog = readCatalog();
            }
            return catalog;
        }
    }

    private static Map<String, JSONObject> readCatalog() {
        try (InputStream in = BillingClient.class.getResourceAsStream(CATALOG_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(CATALOG_RESOURCE + " is not on the class path");
            }
            JSONArray products = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("products");
            Map<String, JSONObject> bySku = new LinkedHashMap<>();
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                bySku.put(product.getString("sku"), product);
            }
            return bySku;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + CATALOG_RESOURCE, e);
        }
    }
}
