/*
 * Wraps one MAX app-open ad. createAppOpenAd registers this object as both the event and revenue
 * listener and starts the first load. m_isReady tracks load state for hasLoaded: it is set on load
 * and cleared on a load failure or on display. Failed loads retry at once up to a counted limit,
 * and the ad reloads after it is hidden or fails to display. Revenue callbacks become a parameter
 * map sent to the manager's listener.
 */
package com.dalbelio.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;
import com.dalbelio.ads.base.IAdsManagerCallback;

import java.util.HashMap;

public class MaxAppOpenImpl implements MaxAdViewAdListener, MaxAdRevenueListener {

    MAXImpl         m_maxImpl;
    private String  m_appOpenAdUnit;
    private Activity m_context;
    /**
     * Counts load failures. Retries happen only while it is below 10, so the first ten failures
     * each reload and the eleventh does not. onAdDisplayed sets it to 10, which stops retries
     * after any display.
     */
    private int      m_loadCounter = 0;

    public MaxAppOpenImpl(MAXImpl maxImpl, Activity context, String appOpenAdUnit) {
        this.m_maxImpl = maxImpl;
        this.m_appOpenAdUnit = appOpenAdUnit;
        this.m_context   = context;
    }

    private MaxAppOpenAd m_appOpenAd;
    /**
     * Volatile because SDK callbacks write it while callers of hasLoaded read it, possibly on
     * another thread.
     */
    private volatile boolean m_isReady = false;
    void createAppOpenAd() {
        m_maxImpl.log("createAppOpenAd");
        m_appOpenAd = new MaxAppOpenAd( m_appOpenAdUnit, m_context );
        m_appOpenAd.setListener( this );
        m_appOpenAd.setRevenueListener( this );
        m_appOpenAd.loadAd();
    }

    public void showAppOpen(String placement) {
        m_maxImpl.log("try show appopen ");
        // Does nothing if createAppOpenAd has not run yet.
        if ( m_appOpenAd == null ) return;
        if ( m_appOpenAd.isReady() ) {
            m_maxImpl.log("show appopen ");
            m_appOpenAd.showAd( placement );
        } else {
            m_maxImpl.log("appopen not loaded");
            // When not ready, a load is started instead of a show, and the caller gets no signal
            // that nothing was shown.
            m_appOpenAd.loadAd();
        }
    }

    public boolean hasLoaded() {
        return m_isReady;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        m_isReady = true;
        m_maxImpl.log("app open onAdLoaded");
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        m_maxImpl.log("app open onAdLoadFailed: " + error );
        m_isReady = false;
        if( m_loadCounter < 10 ) {
            m_appOpenAd.loadAd();
        }
        m_loadCounter++;
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        m_maxImpl.log("app open onAdDisplayed: ");
        m_isReady = false;
        m_loadCounter = 10;
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // Starts the next load before telling the manager that the app-open ad has ended.
        m_appOpenAd.loadAd();
        m_maxImpl.m_listener.notify(IAdsManagerCallback.EndShowAppOpenAd, "");
    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // A display failure reloads without notifying the listener and without touching
        // m_loadCounter or m_isReady.
        m_appOpenAd.loadAd();
    }

    @Override
    public void onAdExpanded(MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {

    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        m_maxImpl.log("appopen onAdRevenuePaid: revenue: " + ad.getRevenue() );

        String revenuePrecision = ad.getRevenuePrecision();
        double revenue          = ad.getRevenue();

        HashMap<String, Object> params = new HashMap<String, Object> ();
        params.put("AdType",                ad.getFormat().getLabel());
        params.put("Network",               ad.getNetworkName());
        params.put("Platform",              "MAX");
        params.put("Placement",             ad.getPlacement());
        params.put("UnitId",                ad.getAdUnitId());

        m_maxImpl.log("revenue: " + revenue
                + "  ,RevenuePrecision:" + revenuePrecision
                + "  placement: " + ad.getPlacement());

        // Negative revenue is clamped, so a reported -1.0 is sent as 0.
        if ( revenue < 0 ) { revenue =0; }

        // When precision is "undefined", revenue is reported as 0.0 even if the SDK gave a
        // positive value.
        if (!revenuePrecision.equals("undefined")) {
            params.put("Revenue",               revenue);
            params.put("PriceAccuracy",         revenuePrecision);
        } else {
            params.put("Revenue",				0.0);
            params.put("PriceAccuracy",         "undefined");
        }

        params.put("NetworkPlacement",		ad.getNetworkPlacement());
        // The raw precision is added under this key in every case, alongside the PriceAccuracy
        // value chosen above.
        params.put("RevenuePrecision", 		ad.getRevenuePrecision());
        params.put("DspName", 				ad.getDspName());
        // Country comes from the SDK's current configuration, not from the ad object.
        params.put("Country", 		        AppLovinSdk.getInstance( m_context ).getConfiguration().getCountryCode());

        // AdRevenueEvent carries the revenue parameters map to the listener.
        m_maxImpl.m_listener.notify(IAdsManagerCallback.AdRevenueEvent, params);

    }
}
