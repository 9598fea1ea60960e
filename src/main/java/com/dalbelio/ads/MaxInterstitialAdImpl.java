/*
 * Manages one AppLovin MAX interstitial: it creates and loads the ad, reports readiness, shows it
 * for a placement and turns the SDK's callbacks into events for the manager's listener.
 * createInterstitialAd must run before the other methods do anything useful, because
 * hasInterstitial, loadAd and showInterstitial all work on the interstitialAd it builds. A new
 * load starts after the ad is hidden and after a display failure, and after a load failure it
 * starts following a growing delay. Each display increments a counter kept in the AdManager
 * settings, and revenue events report that count alongside the SDK's revenue data.
 */
package com.dalbelio.ads;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.dalbelio.ads.base.AdManager;
import com.dalbelio.cppevent.CppEventManager;
import com.dalbelio.ads.base.IAdsManagerCallback;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class MaxInterstitialAdImpl extends AdUnit implements MaxAdListener, MaxAdRevenueListener {
    String TAG="!*** Max InterstitialAdImpl";
    private MaxInterstitialAd interstitialAd;

    public MaxInterstitialAdImpl(MAXImpl maxImpl, Activity context, String adUnit) {
        super(context, maxImpl, adUnit);
    }

    public boolean hasInterstitial(){
        // Without a created ad this reports false rather than failing.
        boolean hasOne=false;
        if(interstitialAd!=null){
            hasOne=interstitialAd.isReady();
        }
        return hasOne;
    }

    public void showInterstitial(String placement) {
        try {
            // Any exception, including the NullPointerException thrown when createInterstitialAd
            // has not run, becomes an interstitial_ads_show_error event instead of propagating.
            interstitialAd.showAd(placement, m_context);
        }catch(Exception e){
            m_maxImpl.m_listener.notify(IAdsManagerCallback.AdEvent, "interstitial_ads_show_error");
        }
    }

    public void createInterstitialAd() {
        interstitialAd = new MaxInterstitialAd(m_adUnitId, m_context);
        interstitialAd.setListener(this);
        interstitialAd.setRevenueListener(this);
        // The listeners are set before the first load so that its callbacks reach this object.
        loadAd();
    }

    /// ad callback
    @Override
    public void onAdLoaded(MaxAd maxAd) {
        super.onAdLoaded();
        m_maxImpl.log(TAG, "onAdLoaded");
        // Resetting m_retryAttempt means the next failure starts again from the 2 second delay.
        m_retryAttempt = 0;
        m_maxImpl.log("interstitial loadTime: "+ getLoadTime());
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        // Retry with exponentially higher delays, up to a maximum delay of 64 seconds
        m_retryAttempt++;
        // Attempt 1 waits 2^1 = 2 s, attempt 4 waits 16 s, and from attempt 6 on each wait is 2^6
        // = 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, m_retryAttempt ) ) );
        new Handler().postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                // Goes through this class's loadAd, which runs the superclass step and skips the
                // SDK call when interstitialAd is null.
                loadAd();
            }
        }, delayMillis );
        // The last error message and code are kept on the unit after the retry is scheduled.
        m_lastError=maxError.getMessage();
        m_lastErrorCode=maxError.getCode();
        m_maxImpl.log(TAG, "onAdLoadFailed: " + maxError.getMessage());

    }

    @Override
    protected void loadAd(){
        super.loadAd();
        // The superclass step runs even when no ad exists yet; only the SDK load is skipped.
        if(interstitialAd!=null){
            interstitialAd.loadAd();
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        // A failed display starts a fresh load at once, without the retry delay.
        loadAd();
        m_maxImpl.log(TAG, "onAdDisplayFailed: " + maxError.getMessage());
        m_maxImpl.isConnected();
        CppEventManager.processEvent("event_inter_failed", "MaxInterstitialAdImpl", this);

    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        m_maxImpl.log(TAG, "onAdDisplayed: placement: " + maxAd.getPlacement());
        HashMap<String, Object> params = new HashMap<>();
        // The listener must be an AdManager for this cast to succeed; otherwise a
        // ClassCastException is thrown.
        AdManager adm=(AdManager)m_maxImpl.m_listener;
        // The counter is read from the manager's settings under interstitial_counter with a
        // default of 0 and is stored back one higher on each display.
        int interCount=adm.getSettingInt("interstitial_counter", 0);
        interCount++;
        adm.setSettingInt("interstitial_counter", interCount);
        //send the data
        params.put("AdType", maxAd.getFormat().getLabel());
        params.put("Network", maxAd.getNetworkName());
        params.put("Platform", "MAX");
        // The count is sent as a string, for example 3 on the third display.
        params.put("ShownInterstitial", ""+interCount );
        params.put("Placement", maxAd.getPlacement());
        // Each display sends three events in this order: interstitial_ads_started with the count,
        // video_watched with Result true, and ad_started with the map from getRevenueParams.
        m_maxImpl.m_listener.notify(IAdsManagerCallback.AdEvent, "interstitial_ads_started", params);
        params = new HashMap<String, Object>();
        params.put("AdType", maxAd.getFormat().getLabel());
        params.put("Result", "true");
        m_maxImpl.m_listener.notify(IAdsManagerCallback.AdEvent, "video_watched", params);
        params = getRevenueParams(maxAd);
        m_maxImpl.m_listener.notify(IAdsManagerCallback.AdEventExt, "ad_started", params);
        // CppEventManager receives event_inter_showed last, after the listener events.
        CppEventManager.processEvent("event_inter_showed", "MaxInterstitialAdImpl", this);
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {

        m_maxImpl.log(TAG, "onAdClicked");
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {

        // ad_completed is sent before the reload starts, with the same kind of revenue map as
        // ad_started.
        m_maxImpl.m_listener.notify(IAdsManagerCallback.AdEventExt, "ad_completed", getRevenueParams(maxAd));

        loadAd();
        m_maxImpl.log(TAG, "onAdHidden");
        String placement=maxAd.getPlacement();
        m_maxImpl.m_listener.notify(IAdsManagerCallback.AdEvent, "interstitial_ads_watched");
        // MAXImpl is told the ad closed, together with the placement it was shown for, after the
        // watched event.
        m_maxImpl.__callback_end_interstitial(placement);
    }

    @Override
    public void onAdRevenuePaid(MaxAd maxAd) {
         double revenue = maxAd.getRevenue(); // In USD
         String revenuePrecision = maxAd.getRevenuePrecision();
         AdManager adm=(AdManager)m_maxImpl.m_listener;
         // Reads the counter without changing it, so the revenue event carries the count as it
         // stands when revenue arrives.
         int interCount=adm.getSettingInt("interstitial_counter", 0);

        HashMap<String, Object> params = new HashMap<>();
        params.put("AdType", maxAd.getFormat().getLabel());
        params.put("Network", maxAd.getNetworkName());
        params.put("Platform", "MAX");
        params.put("Placement", maxAd.getPlacement());
        params.put("UnitId", maxAd.getAdUnitId());
        m_maxImpl.log(TAG,"revenue: "+revenue+"  placement: "+maxAd.getPlacement());
        if(revenue < 0){
            revenue = 0.0;
        }
        // With precision undefined, revenue goes out as 0 and PriceAccuracy as undefined;
        // otherwise the clamped value and the precision string are sent.
        if( !revenuePrecision.equals( "undefined" ) ){
            params.put("Revenue", revenue);
            params.put("PriceAccuracy", revenuePrecision);

        }else{
            params.put("Revenue", 0.0);
            params.put("PriceAccuracy", "undefined");
        }
        params.put("ShownInterstitial", ""+interCount );
        params.put("NetworkPlacement", maxAd.getNetworkPlacement());
        params.put("RevenuePrecision", maxAd.getRevenuePrecision());
        params.put("DspName",  maxAd.getDspName());
        params.put("Country", AppLovinSdk.getInstance( m_context ).getConfiguration().getCountryCode());

        m_maxImpl.m_listener.notify( IAdsManagerCallback.AdRevenueEvent, params );
    }


    /**
     * Unlike onAdRevenuePaid, revenue is sent raw, with no clamp and no precision check. An empty
     * or null placement falls back to the format label.
     */
    HashMap<String, Object> getRevenueParams(MaxAd maxAd){
        // Builds the map for both ad_started and ad_completed, so those two events carry the same
        // keys, with Currency always USD.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("Platform", "MAX");
        params.put("AdSource", maxAd.getNetworkName());
        params.put("AdFormat", maxAd.getFormat().getLabel());
        params.put("AdUnitName", maxAd.getAdUnitId());
        params.put("Currency", "USD");
        params.put("Revenue", maxAd.getRevenue());
        if (maxAd.getPlacement() != null && !maxAd.getPlacement().isEmpty()) {
            params.put("Placement", maxAd.getPlacement());
        } else {
            params.put("Placement", maxAd.getFormat().getLabel());
        }
        params.put("NetworkPlacement", maxAd.getNetworkPlacement());
        params.put("RevenuePrecision", maxAd.getRevenuePrecision());
        params.put("DspName",  maxAd.getDspName());
        params.put("Country", AppLovinSdk.getInstance( m_context ).getConfiguration().getCountryCode());
        return params;
    }

}
