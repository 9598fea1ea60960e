/*
 * Wraps one MAX rewarded ad unit. createRewardedAd gets the ad object, registers this class as
 * both its event listener and its revenue listener, and starts the first load. A failed load is
 * retried after a delay that doubles with each attempt up to a cap, and a display failure or a
 * closed ad starts a new load, so an ad is kept queued. showRewarded stores the bonus id, and
 * onUserRewarded later hands it to the reward-end callback before sending the watch events.
 * Display, click and revenue callbacks pass event names and parameter maps to the listener held by
 * the MAXImpl object.
 */
package com.dalbelio.ads;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.dalbelio.ads.base.IAdsManagerCallback;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class MaxRewardedAdImpl extends AdUnit implements MaxRewardedAdListener, MaxAdRevenueListener {

	String TAG = "!*** Max RewardedAdImpl";
	
	private MaxRewardedAd rewardedAd;

	private String m_bonusId;

	public MaxRewardedAdImpl(MAXImpl maxImpl, Activity context, String adUnit) {
		super(context, maxImpl, adUnit);
	}
	
	public void createRewardedAd(){
		// rewardedAd stays null until this runs, so before that loadAd skips the SDK load,
		// hasRewarded returns false and showRewarded returns without showing.
		rewardedAd = MaxRewardedAd.getInstance( m_adUnitId, m_context );
		rewardedAd.setListener( this );
		
		rewardedAd.setRevenueListener( this );

		// Load the first ad
		loadAd();
	}
	
	@Override
	protected void loadAd() {
		super.loadAd();
		if ( rewardedAd != null )
			rewardedAd.loadAd();
	}
	
	@Override
	public void onAdLoaded(MaxAd ad) {
		super.onAdLoaded();

		m_maxImpl.log(TAG, "onAdLoaded");

		// Resetting the counter means the next failure after a success waits 2 seconds again
		// instead of continuing the longer backoff.
		m_retryAttempt = 0;

		this.m_maxImpl.log("reward loadTime:" + getLoadTime());
	}

	@Override
	public void onAdLoadFailed(String adUnitId, MaxError error) {
		// Rewarded ad failed to load.
		// We will try again in the background with exponentially higher delays.

		m_retryAttempt++;
		// The delay is 2^min(6, attempt) seconds: attempt 1 gives 2000 ms, attempt 3 gives 8000
		// ms, and attempt 6 or later stays at 64000 ms.
		long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, m_retryAttempt ) ) );

		// A Handler built without a Looper argument binds to the calling thread's looper, so the
		// retry runs on the thread that delivered this callback.
		new Handler().postDelayed( new Runnable()
		{
			@Override
			public void run()
			{
				loadAd();
			}
		}, delayMillis );

		m_maxImpl.log( TAG, "onAdLoadFailed: " + error.getMessage() );
		// The message and code of the latest load failure are kept on the instance, and each later
		// failure overwrites them.
		m_lastError = error.getMessage();
		m_lastErrorCode = error.getCode();
	}
	
	@Override
	public void onAdDisplayFailed(MaxAd ad, MaxError error) {
		// Rewarded ad failed to display; load the next ad.
		loadAd();

		m_maxImpl.log( TAG, "onAdDisplayFailed: " + error.getMessage() );
	}
	
	@Override
	public void onAdDisplayed(MaxAd ad) {
		m_maxImpl.log( TAG, "onAdDisplayed " );

		HashMap<String, Object> params = new HashMap<>();
		params.put("AdType", ad.getFormat().getLabel());
		params.put("Network", ad.getNetworkName());
		
		m_maxImpl.m_listener.notify( IAdsManagerCallback.AdEvent, "reward_video_ads_started", params );
	}
	
	@Override
	public void onAdClicked(MaxAd ad) {
		m_maxImpl.log( TAG, "onAdClicked " );

		m_maxImpl.m_listener.notify( IAdsManagerCallback.AdEvent, "reward_ads_clicked" );
	}
	
	@Override
	public void onAdHidden(MaxAd ad) {
		// Load the next ad once the current one is closed.
		loadAd();
	}
	
	@Override
	public void onUserRewarded(MaxAd ad, MaxReward reward) {
		m_maxImpl.log("onUserRewarded:   customData: " + ad.getAdValue("customData") );
		m_maxImpl.log( TAG, "onUserRewarded" );

		// A missing bonus id is sent as an empty string, so the reward callback never gets null.
		// The stored id is not cleared here and stays until the next showRewarded.
		if ( m_bonusId == null )
			m_bonusId = "";

		m_maxImpl.__callback_end_reward( m_bonusId );
		m_maxImpl.m_listener.notify( IAdsManagerCallback.AdEvent, "reward_video_ads_watched" );
		m_maxImpl.m_listener.notify( IAdsManagerCallback.AdEvent, "video_watched" );

	}

	public boolean hasRewarded() {
		return ( rewardedAd != null ) ? rewardedAd.isReady() : false;
	}

	public void showRewarded(String placement, String bonusId) {
		if (rewardedAd == null)
			return;

		try {
			// The id is stored before showAd so onUserRewarded sees the id of this show. If showAd
			// throws, the id stays set and only the show-error event is sent.
			m_bonusId = bonusId;
			rewardedAd.showAd(placement, m_context);
		} catch (Exception e) {
			m_maxImpl.m_listener.notify( IAdsManagerCallback.AdEvent, "reward_ads_show_error" );
		}
		
		m_maxImpl.log( "showRewarded" );
	}

	@Override
	public void onAdRevenuePaid(MaxAd ad) {
		// Ad revenue paid. Use this callback to track user revenue.
		double revenue = ad.getRevenue();
		String precision = ad.getRevenuePrecision();
		
		HashMap<String, Object> params = new HashMap<String, Object>();
        params.put( "AdType", ad.getFormat().getLabel() );
        params.put( "Network", ad.getNetworkName() );
        params.put( "Platform", "MAX" );
        params.put("Placement", ad.getPlacement() );
        params.put("UnitId", ad.getAdUnitId() );

        // Negative reported revenue is clamped to 0 before it is logged or sent.
        if (revenue < 0)
        	revenue = 0;
        
        // When precision is "undefined", Revenue is sent as 0.0 whatever value the ad reported.
        // For example, revenue 0.002 with precision "undefined" goes out as 0.0.
        if ( !precision.equals( "undefined") ) {
			params.put("Revenue", revenue);
			params.put("PriceAccuracy", precision);
		} else {
			params.put("Revenue", 0.);
			params.put("PriceAccuracy", "undefined");
		}
        
        params.put("NetworkPlacement", ad.getNetworkPlacement() );
        params.put("RevenuePrecision", ad.getRevenuePrecision() );
        params.put("DspName", ad.getDspName() );
        params.put( "Country", AppLovinSdk.getInstance( m_context ).getConfiguration().getCountryCode() );
        
        m_maxImpl.log( "revenue: " + revenue + "   adUnitId: " + ad.getFormat().getLabel() + "  placement: " + ad.getPlacement() );
        
		m_maxImpl.m_listener.notify(IAdsManagerCallback.AdRevenueEvent, params);
	}
}
