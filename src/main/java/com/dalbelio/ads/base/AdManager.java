/*
 * Routes ad requests from the app to one provider object and to an optional AdMob object, both
 * created by reflection. AdMob handles app-open ads and collapsible banners. init stores the
 * activity, the resources and the callback map, then starts two background threads: one builds
 * AdMob when the resources hold "adMobAppOpen", and the other constructs the class that ads_map
 * lists for "applovin_max". Most calls forward only when the target is non-null, so calls made
 * before those threads finish do nothing or return defaults. Several methods also return early
 * until endInitAds sets isInit. Events from the providers come back through notify, which picks a
 * callback by id.
 */
package com.dalbelio.ads.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class AdManager extends IAdsManager {
	/**
	 * Name of the private SharedPreferences file that getSettingInt and setSettingInt read and
	 * write.
	 */
	private static final String VERSION_TYPE = "AdManager.VERSION_TYPE";
	private static final String TAG = "!*** AdManager";
	public static final String INTERSTITIAL_COUNTER = "interstitial_counter";
	public static final String APPLOVIN_MAX  = "applovin_max";
	public static final String CLEVER  = "clever";
	/**
	 * Maps a provider key to a class name under com.dalbelio.ads. The key, not the class name, is
	 * what gets recorded in mFindedLibs.
	 */
	static Map<String, String> ads_map = new HashMap<String, String>();
	/**
	 * String settings given to init; initAdMob reads ids and the session count from them, and they
	 * are passed to the provider's constructor.
	 */
	Map<String, String> mResources;
	boolean mAdsConsent = false;
	private IAdmob m_adMob;
	/**
	 * Space-separated keys of the providers that were constructed successfully, for example
	 * "applovin_max".
	 */
	private String mFindedLibs = "";
	/**
	 * Keyed by the id constants of IAdsManagerCallback; stays null until init runs.
	 */
	Map<Integer, IAdsManagerCallback> mCallbacks = null;
	Activity mMainActivity = null;
	/**
	 * Set only by endInitAds; the guarded methods return their defaults while it is false.
	 */
	Boolean isInit = false;

	@Override
	public String getFindedLibs()
	{
		return mFindedLibs;
	}

	/**
	 * Written from a background thread by findAndInitAds; stays null if the class is missing or
	 * its construction fails.
	 */
	AdBase m_adProvider;
	
	static {
		ads_map.put(APPLOVIN_MAX, "MAXImpl");
		ads_map.put(CLEVER, "CleverImpl");
	}
	
	public AdManager() {
		super();
		log("AdManager create");
	}
	
	void log(String msg)
	{
		AdBase.log(TAG, msg);
	}
	
	/**
	 * Adds a space only between entries: "" plus "a" gives "a", then adding "b" gives "a b".
	 */
	private void addFindedLibs(String lib)
	{
		if (!mFindedLibs.isEmpty())
			mFindedLibs += " " + lib;
		else
			mFindedLibs += lib;
	}
	
	/**
	 * An unknown key, or one that maps to an empty class name, is only logged and no provider is
	 * created.
	 */
	private void findAndInitAds(String ads_key) {
		log("findAndInitAds: " + ads_key);
		String classname = ads_map.get(ads_key);
		if (classname != null && classname.length() > 0) {
			findAndInitAds(classname, ads_key);
		}
		else
			log("not found kei ads " + ads_key);
	}
	
	/**
	 * Loads com.dalbelio.ads.<classname>, so "MAXImpl" becomes com.dalbelio.ads.MAXImpl. The class
	 * needs a public (Activity, IAdsManager, Map) constructor, and it receives this manager so it
	 * can report back. The key is recorded only after construction succeeds, and the method
	 * returns true in that case. A missing class fails silently; any other failure is logged and
	 * returns false.
	 */
	private boolean findAndInitAds(String classname, String ads_key) {
		try {
			Class<?> cls = Class.forName("com.dalbelio.ads." + classname);
			Constructor<?> cons = cls.getConstructor(Activity.class, IAdsManager.class, Map.class);
			m_adProvider = (AdBase) cons.newInstance(mMainActivity, this, mResources);
			addFindedLibs(ads_key);
			return true;
		}
		catch  (ClassNotFoundException e)
		{
			// provider library not bundled
		}
		catch  (Exception e)
		{
			// Exceptions thrown inside the constructor arrive wrapped in
			// InvocationTargetException, so the cause carries the provider's own message.
			Log.e(TAG, "" + classname + " error " + (e.getCause() != null ? e.getCause().getMessage() : ""));
		}
		return false;
	}
	
	@Override
	public void init(Activity activity, Map<String, String> resources,  Map<Integer, IAdsManagerCallback> callbacks) {
		// These fields are assigned before the threads start, so both threads can read them.
		mMainActivity = activity;
		mCallbacks = callbacks;
		mResources = resources;
		log("init");
				
		// The two threads run independently, and neither setup waits for the other.
		new Thread(() -> { initAdMob(); }).start();
		new Thread(() -> { findAndInitAds(APPLOVIN_MAX); }).start();
	}

	/**
	 * Until this runs, every method that checks isInit returns its fallback value.
	 */
	@Override
	public void endInitAds() {		
		synchronized(isInit) {
			isInit = true;
		}
	}
	
	private void initAdMob() {
		log("initAdProviders");		
		final String counter = mResources.get("session_count");
		log("sessionCount:" + counter);
		// Any non-empty count other than "1" counts as a repeat session: "3" gives true, while "1"
		// or "" gives false.
		boolean repeatSession = !counter.isEmpty() && counter.compareTo("1") != 0;

		String admobAppOpenId = mResources.get("adMobAppOpen");
		String admobCollapsibleId = mResources.get("admobCollapsibleId");
		
		// AdMob is created only when an app-open id exists; a collapsible id on its own does not
		// create it.
		if (admobAppOpenId != null && !admobAppOpenId.isEmpty()) {
			log("admobAppOpenId: " + admobAppOpenId);
			try {
				log("try create admob app open ");
			    // Needs a public no-argument constructor. If the class is absent, the
			    // ClassNotFoundException is caught below and logged.
			    Class<?> admobAdsClass = Class.forName("com.dalbelio.admob.AdMob");
			    Object admobAds = admobAdsClass.newInstance();
				if (admobAds != null) {
	        		m_adMob = (IAdmob)admobAds;
	        		String sCollapsibleBannerViewId = mResources.get("collapsibleBannerViewId");
	        		// A missing or empty value becomes -1. A non-numeric value throws
	        		// NumberFormatException, which the catch below logs, and m_adMob.init is then
	        		// not called.
	        		final int collapsibleBannerViewId = sCollapsibleBannerViewId != null && !sCollapsibleBannerViewId.isEmpty() ? Integer.parseInt(sCollapsibleBannerViewId) : -1;
	        		m_adMob.init(mMainActivity, this, admobAppOpenId, admobCollapsibleId, collapsibleBannerViewId, repeatSession);
				}
			}
			catch (Exception e)
			{
				log(e.getMessage());
			}
		}
		else {
			log("admobAppOpenId: not found");
		}
    }
		
	/**
	 * Always returns false; before endInitAds the provider is not told at all.
	 */
	@Override
	public boolean onBackPressed() {
			
		{
			synchronized(isInit) {
				if (!isInit)
					return false;
			}
		}
		
		if (m_adProvider != null)
			m_adProvider.onBackPressed();
		
		return false;
	}

	@Override
	public void showOffer() {
		// The null check runs on the calling thread, and the provider call is posted to the
		// activity's UI thread.
		if (m_adProvider != null)
		mMainActivity.runOnUiThread(new Runnable() {
		     public void run() {	    	
		    	 m_adProvider.showOffer();
		    }
		});
	}
	
	@Override
	public void showInterstitial(String placement) {
		if (m_adProvider != null)
			mMainActivity.runOnUiThread(new Runnable() {
			     public void run() {	    	
			    	 m_adProvider.showInterstitial(placement);
			    }
			});		
	}
	
	@Override
	public void showReward(final String bonusId, String placement) {
		if (m_adProvider != null)
			mMainActivity.runOnUiThread(new Runnable() {
			     public void run() {	    	
			    	 // The provider takes the placement first and the bonus id second, which is
			    	 // the reverse of this method's parameters.
			    	 m_adProvider.showReward(placement, bonusId);
			    }
			});
	}

	@Override
	public void setVisibleBanner(final boolean visible, String placement) {	
		if (m_adProvider != null)
			mMainActivity.runOnUiThread(new Runnable() {
			     public void run() {	    	
			    	 m_adProvider.setVisibleBanner(visible, placement);
			    }
			});
	}
	
	
	@Override
	public void showMrec(final boolean visible, String placement) {
			if (m_adProvider != null)
				mMainActivity.runOnUiThread(new Runnable() {
				     public void run() {	    	
				    	 m_adProvider.showMrec(visible, placement);
				    }
				});		
	}
	
	/**
	 * When AdMob exists it alone handles app-open, on the caller's thread and without posting; the
	 * provider is used only when there is no AdMob.
	 */
	@Override
	public void showAppOpen(final String placement) {
		if (m_adMob != null) {
			m_adMob.showAdIfAvailable(placement);
			return;
		}
		
		if (m_adProvider != null)
			mMainActivity.runOnUiThread(new Runnable() {
			     public void run() {	    	
			    	 m_adProvider.showAppOpen(placement);
			    }
			});
	}

	@Override
	public void beginLoadCollapsible() {
		// Collapsible banner calls reach only AdMob; without it they do nothing.
		if (m_adMob != null) {
			m_adMob.beginLoadCollapsible();
		}
    }

	@Override
	public void showCollapsible(final String placement) {
		if (m_adMob != null) {
			m_adMob.showCollapsibleBanner(placement);
		}
	}

	@Override
	public void hideCollapsible() {
		if (m_adMob != null) {
			m_adMob.hideCollapsible();
		}		
	}

	@Override
	public boolean hasCollapsible() {
		if (m_adMob != null) {
			return m_adMob.hasCollapsible();
		}

		return false;
	}

	@Override
	public void loadCollapsible() {
		if (m_adMob != null) {
			m_adMob.loadCollapsibeBanner();
		}
	}

	/**
	 * pointName is not passed to the provider. Any exception from the provider is printed and 0 is
	 * returned.
	 */
	@Override
	public int getPoints(String pointName) {
		
		{
			synchronized(isInit) {
				if (!isInit)
					return 0;
			}
		}
		
		try		
		{
			if (m_adProvider != null)
				return m_adProvider.getPoints();
		}			
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return 0;
	}

	@Override
	public void spendPoints(String pointName) {
		
		{
			synchronized(isInit) {
				if (!isInit)
					return ;
			}
		}
		
		try		
		{
			if (m_adProvider != null)
				m_adProvider.spendPoints();
		}			
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void notify(int notifyID, final String msg) {
		// An id with no entry in the map is dropped without error.
		IAdsManagerCallback cb = mCallbacks.get(notifyID);
		if (cb != null)
			cb.callback(msg);
	}
	
	@Override
	public void notify(int notifyID, final String msg, Map<String, Object> data) {
		IAdsManagerCallback cb = mCallbacks.get(notifyID);
		if (cb != null)
			cb.callback(msg, data);
	}

	@Override
	public void notify(int notifyID, Map<String, Object> data) {
		IAdsManagerCallback cb = mCallbacks.get(notifyID);
		if (cb != null)
			cb.callback(data);
	}
	@Override
	public boolean hasBanner() {
		if (m_adProvider != null)
			return m_adProvider.hasLoadedBanner();
		
		return false;
	}

	@Override
	public boolean hasOffer() {	
		if (m_adProvider != null)
			return m_adProvider.hasOffer();
		
		return false;
	}

	@Override
	public boolean hasInterstitial() {	
		if (m_adProvider != null)
			return m_adProvider.hasInterstitial();	
		return false;
	}

	@Override
	public boolean hasReward() {	
		if (m_adProvider != null)
			return m_adProvider.hasReward();	
		return false;
	}

	@Override
	public boolean hasMrec() {
		if (m_adProvider != null)
			return m_adProvider.hasMrec();	
		return false;
	}

	@Override
	public boolean isMrecVisible() {
		if (m_adProvider != null)
			return m_adProvider.isMrecVisible();
		return false;
	}

	@Override
	public void deleteMrec() {
		if (m_adProvider != null)
			m_adProvider.deleteMrec();		
	}

	@Override
	public boolean hasAppOpen() {
		// When AdMob exists its answer is returned even if it is false, and the provider is not
		// asked.
		if (m_adMob != null) {
			return m_adMob.hasAppOpen();
		}
		if (m_adProvider != null)
			return m_adProvider.hasAppOpen();
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		{
			synchronized(isInit) {
				if (!isInit)
					return;
			}
		}
		
		if (m_adProvider != null)	
			m_adProvider.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A call made before endInitAds is dropped, not stored for later.
	 */
	@Override
	public void setConsentStatus(boolean status) {
		 {
			synchronized(isInit) {
				if (!isInit)
					return;
			}
		}
		Log.e(TAG, "setConsentStatus");
		mAdsConsent = status;
		if (m_adProvider != null)	
			m_adProvider.setConsentStatus(status);
	}

	/**
	 * Reads the private VERSION_TYPE preferences file through mMainActivity, so it needs init to
	 * have run.
	 */
	public int getSettingInt(String key, int default_value) {
		SharedPreferences preferences = mMainActivity.getSharedPreferences(VERSION_TYPE, Context.MODE_PRIVATE);
	    return preferences.getInt(key, default_value);
	}

	public void setSettingInt(String key, int value) {
		SharedPreferences preferences = mMainActivity.getSharedPreferences(VERSION_TYPE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		// apply updates the in-memory preferences at once and writes them to disk asynchronously.
		editor.apply();
	}

	@Override
	public String getPlatformName() {
		{
			synchronized(isInit) {
				if (!isInit)
					return "none";
			}
		}
		
		if (m_adProvider != null)
			return m_adProvider.getPlatformName();
				
		return "none";
	}

	@Override
	public int[] getMrecSize() {
		if (m_adProvider != null)
			return m_adProvider.getMrecSize();
		// Fallback is {0, 0}.
		return new int[2];
	}

	@Override
	public int[] getBannerSize() {

		if (m_adProvider != null)
			return m_adProvider.getBannerSize();

		return new int[2];
	}

	@Override
	public String getBannerFormat() {
		if (m_adProvider != null)
			return m_adProvider.getBannerFormat();
		return "";
	}

	@Override
	public float getLoadTime(String placement)
	{
		{
			synchronized(isInit) {
				if (!isInit)
					return 0.0f;
			}
		}

		// "APPOPEN" uses AdMob when it exists; otherwise the call falls through to the provider.
		if (placement.compareTo("APPOPEN") == 0) {
			if (m_adMob != null) {
				return m_adMob.getLoadTime();
			}
		}

		if (m_adProvider != null)
			return m_adProvider.getLoadTime(placement);

		return 0.0f;
	}

	@Override
	public String getLastError(String placement)
	{
		{
			synchronized(isInit) {
				if (!isInit)
					return "ad manager not ready";
			}
		}

		if (m_adProvider != null) {
			// The AdMob error is reached only when a provider also exists; with no provider, even
			// "APPOPEN" returns "".
			if (placement.compareTo("APPOPEN") == 0) {
				if (m_adMob != null) {
					return m_adMob.getLastError();
				}
				return "";
			}
			return m_adProvider.getLastError(placement);
		}
		return "";
	}

	/**
	 * Returns 2 before endInitAds, 3 when there is no provider, and 0 for "APPOPEN" without AdMob.
	 */
	@Override
	public int getLastErrorCode(String placement)
	{
		{
			synchronized(isInit) {
				if (!isInit)
					return 2;
			}
		}

		if (m_adProvider != null) {
			if (placement.compareTo("APPOPEN") == 0) {
				if (m_adMob != null) {
					return m_adMob.getLastErrorCode();
				}
				return 0;
			}
			return m_adProvider.getLastErrorCode(placement);
		}
		return 3;
	}

	@Override
	public void animateOut(String placement)
	{
		if (m_adProvider != null) {
			m_adProvider.animateOut(placement);
		}
	}

	@Override
	public void animateIn(String placement)
	{
		if (m_adProvider != null)
			m_adProvider.animateIn(placement);
	}

	@Override
	public void disableAdsBkg(String placement) {
		if (m_adProvider != null)
			m_adProvider.disableAdsBkg(placement);
	}

	@Override
	public void enableAdsBkg(String placement) {
		if (m_adProvider != null)
			m_adProvider.enableAdsBkg(placement);
	}

	@Override
	public boolean isBannerVisible() {
		if (m_adProvider != null)
			return m_adProvider.isBannerVisible();
		return false;
	}

	@Override
	public void showAdsDebugWindow()
	{
		if (m_adProvider != null)
			m_adProvider.showAdsDebugWindow();
	}

	@Override
	public void beginLoadAds() {
		if (m_adProvider != null)
			m_adProvider.beginLoadAds();
	}

	@Override
	public int[] getBannerRect() {

		if (m_adProvider != null)
			return m_adProvider.getBannerRect();

		// Fallback is four zeros.
		return new int[4];
	}

	@Override
	public int[] getMrecRect() {

		if (m_adProvider != null)
			return m_adProvider.getMrecRect();

		return new int[4];
	}

	@Override
	public void showDebug() {}
}
