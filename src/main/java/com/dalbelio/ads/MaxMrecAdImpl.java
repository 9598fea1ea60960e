/*
 * Wraps an AppLovin MAX MREC view placed in a container from the activity layout, which is shown
 * or hidden per placement and torn down on request. createMrecAd builds the view, attaches it,
 * records the container's screen rectangle and hides it. loadAd and showMrec only act while
 * m_adView exists, so after deleteMrec both do nothing. Loading is separate from showing:
 * onAdLoaded marks the MREC as loaded but leaves visibility to showMrec. Failed loads are retried
 * after a growing delay, and paid revenue goes to the manager's listener, falling back to the last
 * placement given to showMrec.
 */
package com.dalbelio.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.dalbelio.ads.base.IAdsManagerCallback;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class MaxMrecAdImpl extends AnimatedAdUnit implements MaxAdViewAdListener, MaxAdRevenueListener {
    String TAG="!*** MaxMrecAdImpl";

    private MaxAdView m_adView;
    boolean m_hasLoadedMrec;
    private int m_mrecViewId;

    public MaxMrecAdImpl(MAXImpl maxImpl, Activity context, String adUnit, int viewId , final int bkgViewId) {
        super(context, maxImpl, adUnit, bkgViewId);
        m_mrecViewId = viewId;
        m_hasLoadedMrec = false;
    }

    void createMrecAd()
    {
        // The MREC format is passed explicitly, while the banner class uses the constructor
        // without a format.
        m_adView = new MaxAdView( m_adUnitId, MaxAdFormat.MREC, m_context );
        m_adView.setListener( this );
        m_adView.setRevenueListener(this);

        int width = 300;
        int height = 250;
        // widthPx and heightPx are the 300 by 250 dp MREC size in pixels; only the height is
        // applied, because the width stretches to the parent.
        int widthPx = AppLovinSdkUtils.dpToPx(m_context, width);
        int heightPx = AppLovinSdkUtils.dpToPx(m_context, height);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams ( ViewGroup.LayoutParams.MATCH_PARENT, heightPx );
        layoutParams.gravity = Gravity.BOTTOM;
        m_adView.setLayoutParams( layoutParams );
        m_rootView =m_context.findViewById(m_mrecViewId);
        m_rootView.addView( m_adView );
        m_adView.startAutoRefresh();
        // The container must be visible so it is laid out before the posted task measures it.
        m_rootView.setVisibility(View.VISIBLE);

        // Remember the MREC area on screen once laid out, then hide it
        m_rootView.post(()->{
                int[] location = new int[2];
                m_rootView.getLocationOnScreen(location);
                int mrecWidth=m_rootView.getWidth();
                int mrecHeight=m_rootView.getHeight();
                // m_rect gets x, y, width and height in screen pixels, in that order.
                m_rect[0]=location[0];
                m_rect[1]=location[1];
                m_rect[2]=mrecWidth;
                m_rect[3]=mrecHeight;
            // Both the ad view and the container are hidden here, and showMrec sets both back
            // together.
            m_adView.setVisibility(View.GONE);
            m_rootView.setVisibility(View.GONE);
        });
        disableBkg();
    }

    @Override
    protected void loadAd() {
        super.loadAd();
        // After deleteMrec m_adView is null, so this does nothing, and a retry still pending at
        // that point does not reach the destroyed view.
        if(m_adView!=null){
            m_adView.loadAd();
        }
    }

    /**
     * Runs on the UI thread. The ad view is removed and destroyed, and m_adView is null, so showMrec
     * and loadAd do nothing, while m_rootView stays attached but hidden.
     */
    public void deleteMrec() {
        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_maxImpl.log( "********* disable mrec" );
                if( m_adView != null) m_adView.setVisibility( View.GONE );
                if( m_rootView != null) m_rootView.setVisibility( View.GONE );
                // The view is detached from the container before destroy is called, and the field
                // is cleared last so later calls find it gone.
                if( m_rootView != null) m_rootView.removeView( m_adView );
                if( m_adView != null) m_adView.destroy();
                m_adView = null;
            }
        });
    }

    /// public calls
    public void showMrec(boolean show, String placement) {
        // A null or empty placement is replaced by mrec_new_element, so this path never stores an
        // empty placement for the revenue fallback.
        if(placement==null || placement.isEmpty()){
            MAXImpl.log(TAG, "mrec showMrec: " + show+ "  placement is null or empty!!!" );
            placement="mrec_new_element";
        }
        m_placement=placement;
        m_isVisible=show;
        MAXImpl.log(TAG, "mrec showMrec: "+show+ "  placement: " +placement);
        if(m_adView!=null){
            // animateIn(0) runs on every call, whether showing or hiding, before the visibility
            // change.
            animateIn(0);
            m_adView.setPlacement(placement);
            m_adView.setVisibility(show?View.VISIBLE:View.GONE);
            // Visibility changes only while m_adView exists; the requested state is stored in
            // m_isVisible and m_placement before this check either way.
            m_rootView.setVisibility(show?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        super.onAdLoaded();
        // m_startLoadTime is set to the time the load finished, after the superclass step.
        m_startLoadTime=System.currentTimeMillis();
        m_hasLoadedMrec = true;
        m_retryAttempt = 0;

        MAXImpl.log(TAG, "Mrec onAdLoaded: placement: "+m_placement);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        m_maxImpl.m_listener.notify(IAdsManagerCallback.OnMrecDisplayed, "true");
    }

    @Override
    public void onAdHidden(MaxAd ad) {

    }


    @Override
    public void onAdClicked(MaxAd ad) {
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {

        // The error details are kept before the retry is scheduled.
        m_lastError=error.getMessage();
        m_lastErrorCode=error.getCode();
        // A failed load is retried with exponentially higher delays, up to 64 seconds.
        m_retryAttempt++;
        // The delay is 2^min(6, attempt) seconds, for example 2 s after the first failure, 32 s
        // after the fifth and 64 s from the sixth on; the retry goes through loadAd, so it does
        // nothing once the MREC has been deleted.
        new Handler().postDelayed(() -> loadAd(), TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, m_retryAttempt ) ) ));

    }

    @Override
    public void onAdExpanded(MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        String revenuePrecision = ad.getRevenuePrecision();
        double revenue = ad.getRevenue(); // In USD

        HashMap<String, Object> params = new HashMap<>();
        params.put("AdType", ad.getFormat().getLabel());
        params.put("Network", ad.getNetworkName());
        params.put("Platform", "MAX");
        String placement = ad.getPlacement();
        // An empty placement from the SDK falls back to the last placement given to showMrec.
        if(placement==null || placement.isEmpty()){
            placement=m_placement;
        }
        params.put("Placement", placement);
        params.put("UnitId", ad.getAdUnitId());
        MAXImpl.log(TAG,"Mrec revenue: "+revenue+"  ,RevenuePrecision:"+revenuePrecision+"  placement: "+placement);
        if(revenue < 0){
            revenue = 0.0;
        }
        // Precision undefined sends revenue 0 whatever the SDK reported; negative values were
        // already clamped to 0 above.
        if( !revenuePrecision.equals( "undefined" ) ){
            params.put("Revenue", revenue);
            params.put("PriceAccuracy", revenuePrecision);
        }else{
            params.put("Revenue", 0.0);
            params.put("PriceAccuracy", "undefined");
        }
        params.put("NetworkPlacement", ad.getNetworkPlacement());
        params.put("RevenuePrecision", ad.getRevenuePrecision());
        params.put("DspName",  ad.getDspName());
        params.put("Country", AppLovinSdk.getInstance( m_context ).getConfiguration().getCountryCode());

        m_maxImpl.m_listener.notify( IAdsManagerCallback.AdRevenueEvent, params );

    }

    public int[] getMrecSize(){
        // Always the fixed 300 by 250 dp size in pixels, independent of the view's actual layout
        // width.
        return new int[]{AppLovinSdkUtils.dpToPx(m_context, 300), AppLovinSdkUtils.dpToPx(m_context, 250)};
    }

    public boolean isMrecVisible(){
        // Reads the ad view itself rather than m_isVisible and needs m_adView to exist, so it is
        // only usable between createMrecAd and deleteMrec.
        return (m_adView.getVisibility()==View.VISIBLE);
    }
}
