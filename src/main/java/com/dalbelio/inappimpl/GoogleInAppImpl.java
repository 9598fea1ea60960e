/*
 * Adapts the Google Play BillingClient to the IInApp interface. onCreate builds the client with
 * the purchase-update listener and starts the connection, and a successful setup sets the flag
 * both readiness checks return. Restores query "inapp" and then "subs" into one receipt map handed
 * to the stored restore callback, and price lookups chain a SUBS query and an INAPP query into one
 * string. Purchases and restores fill SKU-keyed token and receipt maps, which consume and
 * acknowledge read, so those need a prior purchase or restore of the same SKU. Each kind of
 * request keeps one pending callback and opaque, which a new call of the same kind replaces.
 */
package com.dalbelio.inappimpl;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchasesResult;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.InAppCallback;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleInAppImpl extends IInApp {
    @SuppressWarnings("unused")
    private static final String TAG = "GoogleImpl";

    @SuppressWarnings("unused")
    private final String mPublicKey;
    /**
     * Only an OK setup result sets mAvailable; a disconnect leaves the flag as it was.
     */
    BillingClientStateListener billingClientStateListener = new BillingClientStateListener(){

        @Override
        public void onBillingServiceDisconnected() {
            Log("onBillingServiceDisconnected");
        }

        @Override
        public void onBillingSetupFinished(int responseCode) {
            Log("onBillingSetupFinished responseCode = " + strBillingResponse(responseCode));
            if (responseCode == BillingResponse.OK) {
                mAvailable = true;
            }
        }
    };
    private Activity mMainActivity = null;
    /**
     * Set true only by a successful billing setup and false only by onDestroy; isInAppEnabled and
     * isInAppReady both return it.
     */
    private boolean mAvailable = false;

    private int mActivityCode = 10002;
    private final void Log(String text)
    {

    }
    @Override
    public boolean isInAppEnabled() {
        return mAvailable;
    }
    @Override
    public boolean isInAppReady() {
        return mAvailable;
    }

    /**
     * Only stores its arguments; mBillingClient stays null until onCreate, so billing calls need
     * onCreate first.
     */
    public GoogleInAppImpl(Activity mainActivity, String publicKey, int activityCode) {
        mMainActivity = mainActivity;
        mPublicKey = publicKey;
        mActivityCode = activityCode;  
    }
    
    @Override
    public void onCreate() {
        // The listener passed here receives the results of every billing flow started by buyInApp.
        mBillingClient = BillingClient.newBuilder(mMainActivity).setListener(purchasesUpdatedListener).build();
        mBillingClient.startConnection(billingClientStateListener);
    }
    @Override
    public void onDestroy() {
        mAvailable = false;
    }
    /**
     * Builds a JSON receipt from the purchase's original JSON, signature and purchase time, and
     * adds currency and micro-unit price only when retrievePriceList has already cached SkuDetails
     * for that SKU; if JSON building throws, it returns the purchase token followed by the
     * purchase time instead.
     */
    private String getReceipt(Purchase purchase)
    {     
        JSONObject obj = new JSONObject();
        try {
            obj.put("Data", purchase.getOriginalJson().toString());
            obj.put("Sig", purchase.getSignature().toString());
            obj.put("buy_data",purchase.getPurchaseTime());
            SkuDetails details = skuDetailsMap.get(purchase.getSku());
            if (details != null) {
                obj.put("currency", details.getPriceCurrencyCode());
                obj.put("priceAmountMicros", details.getPriceAmountMicros());
            }
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return purchase.getPurchaseToken() + purchase.getPurchaseTime();
    }
    /**
     * Latest purchase token per SKU; a later purchase or restore of the same SKU overwrites the
     * earlier token.
     */
    HashMap<String, String> purchaseTokens = new HashMap<String, String>();
    HashMap<String, String> purchaseReceipts = new HashMap<String, String>();
    /**
     * Filled only by price lookups; getReceipt reads it to add price data.
     */
    HashMap<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    
    /**
     * Runs once per restore stage: the "inapp" stage resets item_query and starts the "subs"
     * query, and the "subs" stage fires retrieve_callback with everything gathered. For example,
     * inapp A and subscription B give one callback map {A: receiptA, B: receiptB}; if a stage's
     * query and its history fallback both fail, no callback fires.
     */
    private void retrivePurchase(List<Purchase> purchasesList, boolean isInApp)
    {
        List<Purchase> mItems = purchasesList;
        if(isInApp)
            item_query = new HashMap<String, String>();
        for (Purchase obj : mItems){
            purchaseTokens.put(obj.getSku(), obj.getPurchaseToken());
            purchaseReceipts.put(obj.getSku(), getReceipt(obj));
            // The value is the receipt just stored, so restore results match purchaseReceipts.
            item_query.put(obj.getSku(), purchaseReceipts.get(obj.getSku()));
        }
        if (isInApp)
        {
            query("subs");
        }else
        {
            retrieve_callback.callback(item_query, retrieve_opaque, true);
        }
    }

    /**
     * Shared accumulator across both restore stages; only the "inapp" stage clears it.
     */
    HashMap<String, String> item_query = new HashMap<String, String>();
    /**
     * Codes not listed here yield an empty string.
     */
    private static final String strBillingResponse(int code) {
     String strCode = "";
     switch (code) {
     case BillingResponse.ERROR:
      strCode = "ERROR";
      break;
     case BillingResponse.BILLING_UNAVAILABLE:
      strCode = "BILLING_UNAVAILABLE";
      break;
     case BillingResponse.DEVELOPER_ERROR:
      strCode = "DEVELOPER_ERROR";
      break;
     case BillingResponse.FEATURE_NOT_SUPPORTED:
      strCode = "FEATURE_NOT_SUPPORTED";
      break;
     case BillingResponse.ITEM_ALREADY_OWNED:
      strCode = "ITEM_ALREADY_OWNED";
      break;
     case BillingResponse.ITEM_NOT_OWNED:
      strCode = "ITEM_NOT_OWNED";
      break;
     case BillingResponse.ITEM_UNAVAILABLE:
      strCode = "ITEM_UNAVAILABLE";
      break;
     case BillingResponse.OK:
      strCode = "OK";
      break;
     case BillingResponse.SERVICE_DISCONNECTED:
      strCode = "SERVICE_DISCONNECTED";
      break;
     case BillingResponse.SERVICE_UNAVAILABLE:
      strCode = "SERVICE_UNAVAILABLE";
      break;
     case BillingResponse.USER_CANCELED:
      strCode = "USER_CANCELED";
      break;
     }

     return strCode;
    }
    
    /**
     * One pending restore; a second retrievePurchases before the first finishes replaces the
     * opaque and callback.
     */
    long retrieve_opaque = 0;
    InAppCallback retrieve_callback;
    @Override
    public void retrievePurchases(long opaque, InAppCallback callback) {
        retrieve_opaque = opaque;
        retrieve_callback = callback;
        query("inapp");
    }
    /**
     * Reads purchases synchronously and, on any non-OK code, switches to the asynchronous purchase
     * history, whose listener continues the same chain.
     */
    void query(String type)
    {
        Log("query");
        PurchasesResult mResponse = mBillingClient.queryPurchases(type);
        Log("queryPurchases mResponseCode =" + strBillingResponse(mResponse.getResponseCode()));
        if (mResponse.getResponseCode() != BillingResponse.OK) {
            // fall back to the purchase history
            queryCache(type);
            return;
        }
        retrivePurchase(mResponse.getPurchasesList(), type == "inapp");
    }
    void queryCache(String type)
    {
        Log("queryCache");
        mBillingClient.queryPurchaseHistoryAsync(type, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                Log("onPurchaseHistoryResponse responseCode =" + strBillingResponse(responseCode));
                // On a failed or null history nothing is passed on, so the restore chain stops
                // without calling retrieve_callback.
                if (responseCode == BillingResponse.OK && purchasesList != null) {
                    retrivePurchase(purchasesList, type == "inapp");
                }
            }
        });
    }
    
    /**
     * Null when no purchase is pending; handlePurchase and handlePurchaseError both clear it after
     * reporting.
     */
    InAppCallback buy_callback;
    long buy_opaque = 0;
    @Override
    public void buyInApp(String inAppId, long opaque, InAppCallback callback) 
    {
        buy_opaque = opaque;
        buy_callback = callback;

        // Any id containing "subscription" is bought as a subscription, so
        // "gold_subscription_month" uses SUBS and "coins_100" uses INAPP.
        String skuType = inAppId.contains("subscription") ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(inAppId).setType(skuType).build();
        // The purchase itself is reported later through purchasesUpdatedListener; only an
        // immediate non-OK launch code is reported here.
        int responseCode  = mBillingClient.launchBillingFlow(mMainActivity, flowParams);
        if (responseCode != BillingResponse.OK) {
            // handle error
            handlePurchaseError(responseCode);
        }  
        Log("buy responseCode = "+strBillingResponse(responseCode));
        
    }  

    @Override
    public void consumeInApp(final String inAppId, final String developerPayload, final long opaque, final InAppCallback callback) {
       // The token exists only if a purchase or restore recorded this id; a successful consume
       // removes it, so consuming again needs another purchase or restore.
       final String token = purchaseTokens.get(inAppId);
       Log("consume "+token);
       mBillingClient.consumeAsync(token, new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(int responseCode, String outToken) {
            Log("onConsumeResponse responseCode = "+strBillingResponse(responseCode));
            Log(" outToken = "+outToken);
    
            String errorMsg = "";
            boolean success = false;
            if (responseCode == BillingResponse.OK)
            {
                success = true;
                purchaseTokens.remove(inAppId);
            }else
            {
                errorMsg = strBillingResponse(responseCode); 
            }
            
            HashMap<String, Object> res_map = new HashMap<String, Object>();
            res_map.put("success", success);
            res_map.put("errorMsg", errorMsg);
            res_map.put("opaque", opaque);
            // The receipt stays in purchaseReceipts after consumption, so it is returned even
            // though the token is gone.
            res_map.put("receipt", purchaseReceipts.get(inAppId));

            callback.callback(res_map);
        }
    });
    }
    @Override
    public void acknowledgeInApp(final String inAppId, final String developerPayload, final long opaque, final InAppCallback callback) {
       // Unlike consume, acknowledging leaves the token in purchaseTokens.
       mBillingClient.acknowledgePurchase(purchaseTokens.get(inAppId), new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(int responseCode, String purchaseToken) {
            HashMap<String, Object> res_map = new HashMap<String, Object>();
            res_map.put("success", responseCode == BillingResponse.OK);
            res_map.put("errorMsg", responseCode == BillingResponse.OK ? "" : strBillingResponse(responseCode));
            res_map.put("opaque", opaque);
            callback.callback(res_map);
        }
    });
    }
    @Override
    public boolean hasNonConsumableInApps() {
        return true;
    }
    InAppCallback retrieve_price_callback;
    List<String> retrieve_price_listName;
    long  retrieve_price_opaque = 0;
    private BillingClient mBillingClient; 
    /**
     * Starts with the SUBS query; the shared listener then runs the INAPP query for the same list
     * and reports only after that second response.
     */
    @Override
    public void retrievePriceList(List<String> inAppList, long opaque, InAppCallback callback) {    
        retrieve_price_listName = inAppList;
        retrieve_price_opaque = opaque;
        retrieve_price_callback = callback;
        getPriceList(BillingClient.SkuType.SUBS);
        
    }
    /**
     * Tells the shared SKU listener which stage the current response belongs to.
     */
    String curr_retireve_price_type;
    void getPriceList(String type)
    {
        curr_retireve_price_type = type;
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(retrieve_price_listName).setType(type);
        mBillingClient.querySkuDetailsAsync(params.build(), sku_response_listener);     
    }  
    /**
     * inapps persists between responses: the SUBS stage resets it to "{" and the INAPP stage
     * closes it. For example, sub_a "$1,99" then coin "2,50 €" gives {"sub_a":"$1.99","coin":"2.50
     * €"} after the trailing ",}" becomes "}".
     */
    SkuDetailsResponseListener sku_response_listener = new SkuDetailsResponseListener() {
        String inapps = ""; 
        @Override
        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {      
            Log("onSkuDetailsResponse responseCode = " + strBillingResponse(responseCode));
            // True for the first stage started by retrievePriceList and false for the INAPP
            // follow-up.
            boolean is_subsc = curr_retireve_price_type==BillingClient.SkuType.SUBS ? true: false;
                
            if (is_subsc)
                inapps = "{";
            if (responseCode == BillingResponse.OK && skuDetailsList != null)
            {          
                String prices_str = "";
                for (SkuDetails skuDetails : skuDetailsList) {
                    String priceStr =skuDetails.getPrice();
                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    // Details are cached even when the price is empty, but only non-empty prices
                    // enter the string.
                    if (priceStr != null && priceStr.length()>0)
                    {
                        priceStr=priceStr.replace(',', '.');
                        prices_str +=  "\"" + skuDetails.getSku()+"\":\"" +priceStr + "\"";
                        prices_str += ",";
                    }
                }
                
                inapps += prices_str;         
            }
            
            if(is_subsc)
                getPriceList(BillingClient.SkuType.INAPP);
            else
            {
                // With no prices at all the result is "{}"; success reflects only the INAPP
                // response, so a failed SUBS stage still reports success.
                inapps = (inapps + "}").replace(",}", "}");
                Log(inapps.toString());
                HashMap<String, Object> res_map = new HashMap<String, Object>();
                res_map.put("prices", inapps.toString());
                res_map.put("success", responseCode == BillingResponse.OK);
                res_map.put("opaque", Long.valueOf(retrieve_price_opaque));
                retrieve_price_callback.callback(res_map);
            }
        }
    };
    @Override
    public int getRequestCode() {
        return mActivityCode;
    } 
    /**
     * An OK result with an empty list is reported as DEVELOPER_ERROR; a null list with OK falls to
     * the error branch with code OK.
     */
    PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
            Log("onPurchasesUpdated responseCode = " + strBillingResponse(responseCode));
            // if item is purchased
            if (responseCode == BillingResponse.OK && purchases != null) {
                if(purchases.size()>0)
                    for (Purchase purchase : purchases) {
                        // Every purchase is stored, but handlePurchase clears buy_callback after
                        // the first, so only the first purchase is reported to the caller.
                        handlePurchase(purchase);
                    }
                else
                    handlePurchaseError(BillingResponse.DEVELOPER_ERROR);
            } else {
                // Handle any other error codes.
                handlePurchaseError(responseCode);
            }
        }
    };
    
    /**
     * Records the token and receipt so consume, acknowledge and later receipts can find them, then
     * reports once and clears the callback, so updates arriving without a new buyInApp are only
     * stored.
     */
    void handlePurchase(Purchase purchase) {
        Log("purchase = " + purchase.toString());
        Log("signature = " + purchase.getSignature());
        Log("______________________");
        purchaseTokens.put(purchase.getSku(), purchase.getPurchaseToken());
        purchaseReceipts.put(purchase.getSku(), getReceipt(purchase));
        if (buy_callback != null)
        {
            HashMap<String, Object> res_map = new HashMap<String, Object>();
            res_map.put("receiptString", getReceipt(purchase));
            res_map.put("success", true);
            res_map.put("errorMsg", "");
            res_map.put("inAppId", purchase.getSku());
            res_map.put("opaque", buy_opaque);
            buy_callback.callback(res_map);
        }
        buy_callback = null;
    }
    void handlePurchaseError(int responseCode)
    {
        JSONObject errorObj = new JSONObject();
        try {
            errorObj.put("error", responseCode);
         } catch (Exception e) { }
        if (buy_callback != null) {
            String errorMsg = "" + responseCode;
            // ITEM_ALREADY_OWNED and USER_CANCELED get fixed strings; any other code is sent as
            // its decimal digits.
            if (responseCode == BillingResponse.ITEM_ALREADY_OWNED)
                errorMsg = "already_owned";
            else if (responseCode == BillingResponse.USER_CANCELED)
                errorMsg = "inapp_user_cancelled";
            HashMap<String, Object> res_map = new HashMap<String, Object>();
            res_map.put("receiptString", "");
            res_map.put("success", false);
            res_map.put("errorMsg", errorMsg);
            res_map.put("inAppId", "");
            res_map.put("opaque", buy_opaque);
            buy_callback.callback(res_map);
         }
         buy_callback = null;   
    }
}
