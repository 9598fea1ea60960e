/*
 * Wraps an AppLovin MAX banner view placed at the bottom of an activity container, which is loaded
 * on demand and shown or hidden by placement. createBannerAd must run first, because it builds
 * m_adView and looks up m_rootView, which load, setBannerVisible and the listener callbacks all
 * use. A show request made before any banner has loaded starts a load and is remembered in
 * m_isVisible and m_placement; onAdLoaded then replays it through setBannerVisible. A load failure
 * hides the container and schedules a delayed reload, and paid revenue goes to the manager's
 * listener as a parameter map.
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MaxBannerAdImpl extends AnimatedAdUnit implements MaxAdViewAdListener, MaxAdRevenueListener {
    String TAG="!*** MaxBannerAdImpl";
    String m_placement="";

    private MaxAdView m_adView;
    boolean m_hasLoadedBanner;
    private int m_bannerViewId;
    private Timer m_timer;
    private Handler m_timerHandler;
    private TimerTask m_timerTask;

    /**
     * viewId names the container the banner is added to; bkgViewId is handed to the superclass as
     * is.
     */
    public MaxBannerAdImpl(MAXImpl maxImpl, Activity context, String adUnit, int viewId , final int bkgViewId) {
        super(context, maxImpl, adUnit, bkgViewId);
        m_bannerViewId=viewId;
        m_maxImpl.log(TAG,"MaxBannerAdImpl");

    }

    public void createBannerAd(){
        m_isVisible=false;
        m_adView = new MaxAdView(m_adUnitId, m_context);
        m_adView.setListener(this);
        m_adView.setRevenueListener(this);
        int width = ViewGroup.LayoutParams.MATCH_PARENT; // Stretch to the width of the screen
        boolean isTablet = AppLovinSdkUtils.isTablet(m_context);
        // The layout height comes from a dimension resource, not from the SDK banner size that
        // getBannerSize reports, so the two can differ.
        int heightPx = m_context.getResources().getDimensionPixelSize(R.dimen.banner_height);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, heightPx);
        layoutParams.gravity = Gravity.BOTTOM;
        m_adView.setLayoutParams(layoutParams);


        m_maxImpl.log(TAG,"createBannerAd");
        // A view with m_bannerViewId must exist in the activity's layout; m_rootView is kept for
        // every later show or hide.
        m_rootView = m_context.findViewById(m_bannerViewId);
        m_rootView.addView(m_adView);
        // The container is made visible first so that it is laid out and the posted task below can
        // measure it; that task then hides it again.
        m_rootView.setVisibility(View.VISIBLE);

        // Remember the banner area on screen once laid out, then hide it
        m_rootView.post(()->{
            int[] location = new int[2];
            m_rootView.getLocationOnScreen(location);
            int bannerWidth=m_rootView.getWidth();
            int bannerHeight=m_rootView.getHeight();
            // m_rect holds x, y, width and height in screen pixels, in that order.
            m_rect[0]=location[0];
            m_rect[1]=location[1];
            m_rect[2]=bannerWidth;
            m_rect[3]=bannerHeight;
            m_rootView.setVisibility(View.GONE);
        });
        disableBkg();
    }

    public void load(){
        // Needs createBannerAd to have run, since m_adView is only assigned there.
        m_adView.loadAd();
    }

    public void setBannerVisible(boolean visible, String placement) {
        m_isVisible=visible;
        m_placement=placement;

        if(m_adView!=null){
            // When nothing has loaded yet, showing only starts a load; the container stays hidden
            // until onAdLoaded calls back into this method with the stored visibility and
            // placement.
            if(m_isVisible){
                if(!m_hasLoadedBanner){
                    m_adView.loadAd();
                }else {
                    m_adView.setPlacement(placement);
                    m_rootView.setVisibility(View.VISIBLE);
                }
            }else {
                // Hiding only sets the container to GONE; the ad view and its loaded banner stay
                // attached for the next show.
                m_rootView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        m_maxImpl.log(TAG,"onAdLoad");
        m_hasLoadedBanner=true;
        m_retryAttempt = 0;
        // Replays the last requested state, so a show requested before loading finished takes
        // effect now, while a hide request leaves the container hidden.
        setBannerVisible(m_isVisible, m_placement);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        m_hasLoadedBanner=false;
        // Passing false also overwrites m_isVisible, so a pending show request is dropped and a
        // later successful load keeps the banner hidden until setBannerVisible is called again.
        setBannerVisible(false, m_placement);
        m_maxImpl.log(TAG, "onAdLoadFailed");
        // A new load follows each failure with exponentially higher delays, up to 64 seconds.
        m_retryAttempt++;
        // The delay is 2 to the power of min(6, attempt) seconds: attempt 1 waits 2 s, attempt 3
        // waits 8 s, and attempt 6 and every later one waits 64 s; onAdLoaded resets the count to
        // 0.
        new Handler().postDelayed(() -> m_adView.loadAd(), TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, m_retryAttempt ) ) ));
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        // Reports the display to the manager's listener under OnBannerDisplayed with the string
        // true.
        m_maxImpl.m_listener.notify(IAdsManagerCallback.OnBannerDisplayed, "true");
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        m_maxImpl.log(TAG, "onAdHidden");
    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

    }

    @Override
    public void onAdExpanded(MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {

    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        double revenue = ad.getRevenue(); // In USD
        String countryCode = AppLovinSdk.getInstance( m_context ).getConfiguration().getCountryCode();
        String placement = ad.getPlacement();
        String revenuePrecision = ad.getRevenuePrecision();

        // A missing or empty placement is reported under a fixed banner placement name.
        if((placement == null) || placement.isEmpty()){
            placement = "banner_main_alchemy";
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("AdType", ad.getFormat().getLabel());
        params.put("Network", ad.getNetworkName());
        params.put("Platform", "MAX");
        params.put("Placement", placement);
        params.put("UnitId", ad.getAdUnitId());
        // Negative revenue is reported as 0.
        if(revenue < 0){
            revenue = 0.0;
        }
        // When the precision is undefined, revenue is sent as 0 whatever its value;
        // RevenuePrecision below still carries the raw precision string.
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
    public int[] getBannerSize(){
        int[] size = new int[2];
        // Converts the SDK's standard banner size from dp to pixels for this device's density; it
        // is not the measured size stored in m_rect.
        AppLovinSdkUtils.Size bannerSize = MaxAdFormat.BANNER.getSize();
        size[0] = AppLovinSdkUtils.dpToPx(m_context, bannerSize.getWidth());
        size[1] = AppLovinSdkUtils.dpToPx(m_context, bannerSize.getHeight());

        return size;
    }
    public String getBannerFormat(){
        // Returns an empty string until onAdLoaded has run, and again after onAdLoadFailed clears
        // the flag.
        if(m_hasLoadedBanner){
            return m_adView.getAdFormat().getLabel();
        }
        return "";
    }

    public boolean isVisible(){
        // Reports the requested visibility, which can be true while the container is still hidden
        // and waiting for a load.
        return m_isVisible;
    }

    public boolean hasLoadedBanner(){
        return m_hasLoadedBanner;
    }

}
