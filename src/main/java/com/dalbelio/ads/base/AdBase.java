/*
 * Base for ad providers. It holds the activity and an IAdsManager listener and declares the
 * abstract reward show and last-error queries. Optional formats get default no-op, false, empty or
 * zero results, so a subclass overrides only what it supports. It also keeps an integer point
 * counter in the default SharedPreferences, keyed by the name given at construction, and reports
 * whether the active network uses one of four transports.
 */
package com.dalbelio.ads.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.preference.PreferenceManager;
import android.util.Log;

public abstract class AdBase {
    
	public boolean tested_ID = false;

	public static String MESSAGE_INTERNET_NOT_REACHABILITY = "Internet isn't reachability!";

    /**
     * This name is also the SharedPreferences key for points, so instances built with the same
     * name share one counter.
     */
    private String AD_NAME;
    public String getName() { return AD_NAME; }

    public final Activity m_context;
    public IAdsManager        m_listener;
    
	public static String AD_BANNER 		= "BANNER";
	public static String AD_MREC 		= "MREC";
	public static String AD_INTERSTITIAL= "INTER";
	public static String AD_APPOPEN		= "APPOPEN";
	public static String AD_REWARD		= "REWARDED";
    
    public AdBase(Activity context, IAdsManager listener, String name){
    	m_context 		= context;
    	m_listener        = listener;
    	AD_NAME = name;
    }
    
	/**
	 * Returns false for null, for an empty string or for the literal text "null". For example,
	 * "abc" gives true and "null" gives false.
	 */
	public static final boolean valid (String text) {
		boolean result = true;
		try {
			if (text == null || text.isEmpty()
					|| text.compareTo("null") == 0) {
				result = false;
			} else {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}    

    /**
     * Both delegate to the underscore methods further down, which read and write the stored
     * counter.
     */
    public int getPoints(){ return getPoints_(); }
    public void spendPoints(){ spendPoints_(); }

	/**
	 * All three log methods have empty bodies, so calls to them produce no output.
	 */
	public static void log_force(String TAG, String message) {
	}

	public static void log(String TAG, String message) {
	}

	public void log(String message) {
	}

    public void setConsentStatus(boolean isGDPRUnderAge) { }

    public void showAdsDebugWindow() { }

    public boolean hasOffer()	{ return false;}
    public void showOffer() { }

    public boolean hasMrec()	{ return false;}
    public boolean isMrecVisible()	{ return false;}
    public void showMrec( boolean visible, String placement ){
    }

    public void deleteMrec(){ }

    public boolean isBannerVisible()	{ return false;}
    public void setVisibleBanner(boolean show, String placement) { }

    public String getConsentText() { return ""; }

    /**
     * Subclasses must implement this and both last-error lookups; every other method here has a
     * default.
     */
    public abstract void showReward(String placement, String bonusId);
    public void showInterstitial(String placement) { }
    public void showAppOpen(String placement) { }

    public abstract String getLastError(String name);
	public abstract int getLastErrorCode(String name);
    public boolean hasInterstitial(){ return false; }
    public boolean hasAppOpen()	{ return false;}
	
	public boolean hasReward()	{ return false;}
	public boolean hasLoadedBanner()	{ return false;}
	
	public boolean hasShowingDebug(){ return false; }
	public void showDebug(){ }
	
	public void enableAdsBkg( String name )
	{ 
	}

	public void disableAdsBkg( String name )
	{ 
	}
	
	public String getPlatformName() {return "";}
	
	/**
	 * Size defaults are {0,0} and rect defaults are four zeros, so callers get a zero area when a
	 * format is not supported.
	 */
	public int[] getBannerSize() { return new int[]{0,0}; }
	public String getBannerFormat() { return ""; }
	public int[] getMrecSize() { return new int[]{0,0}; }
	public int[] getBannerRect() { return new int[4]; }
	public int[] getMrecRect() { return new int[4]; }

	public void animateIn( String name ){
	}

	public void animateOut( String name ){
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) { }


	public float getLoadTime( String name ) {
		return 0f;
	}

	public boolean onBackPressed() {
		return false;
	}

	public void beginLoadAds() {

	}

	/**
	 * Reward completion goes to the listener as EndShowRewardAd with the bonus id. Interstitial
	 * completion below uses EndShowInterstitialAd.
	 */
	public void __callback_end_reward( String s ){
		m_listener.notify( IAdsManagerCallback.EndShowRewardAd, s );
	}

	public void __callback_end_interstitial( String s ){
		m_listener.notify( IAdsManagerCallback.EndShowInterstitialAd, s );
	}

		public void addPoints_(int pointsToAdd)
		{
			// Without an activity the call returns and nothing is stored.
			if (m_context == null)
				return;
			Log.i(AD_NAME, "addPoints " + pointsToAdd);

			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences( m_context );
			// This is a read-modify-write: a missing key counts as 0, so a stored 5 plus 3 becomes
			// 8. apply updates the in-memory value at once and writes to disk in the background.
			int current_points = preferences.getInt(AD_NAME, 0);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(AD_NAME, current_points + pointsToAdd);
			editor.apply();
		}

		public int getPoints_()
		{
			// Returns 0 when there is no activity, the same value as when nothing has been stored.
			if (m_context == null)
				return 0;

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( m_context );

			int points = preferences.getInt(AD_NAME, 0);
			Log.i(AD_NAME, "getPoints " + points);

			return points;
		}

		public void spendPoints_()
		{
			if (m_context == null)
				return;

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( m_context );

			SharedPreferences.Editor editor = preferences.edit();
			// Spending resets the counter to 0 rather than subtracting an amount.
			editor.putInt(AD_NAME, 0);
			editor.apply();
		}

		public boolean isConnected() {
			ConnectivityManager cm = (ConnectivityManager) m_context.getSystemService( Context.CONNECTIVITY_SERVICE );

			Network activeNetwork = cm.getActiveNetwork();
			if (activeNetwork == null) return false;
			NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);

			// Only Wi-Fi, cellular, Ethernet or Bluetooth transport counts as connected. Null
			// capabilities or any other transport give false, and no check is made that the
			// network actually reaches the internet.
			if (caps != null) {
				if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
					return true;
				}

				if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
					return true;
				}

				if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
					return true;
				}

				if (caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
					return true;
				}
			}

			return false;
		}
		
}
