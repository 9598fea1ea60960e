/*
 * Base type for ad managers in which most operations have an empty body or a fixed default answer,
 * so a subclass overrides only what it supports. Only endInitAds, getLastError and
 * getLastErrorCode are abstract, so every concrete subclass must implement them. AdManager extends
 * it, and providers receive the manager through their constructor as this type, which lets them
 * call notify.
 */
package com.dalbelio.ads.base;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

abstract public class IAdsManager {
	
	public  void init (Activity activity, Map<String, String> resources, Map<Integer, IAdsManagerCallback> callbacks)
	{
		
	}
	
    public boolean onBackPressed() {
    	return false;
    }

    public void showOffer() {

    }

    public boolean hasOffer() {
    	return false;
    }

    public void showInterstitial(String placement) {
    }

    public boolean hasInterstitial() {
    	return false;
    }

    public void showReward(String message, String placement) {

    }

    public boolean hasReward() {
    	return false;
    }

    public void setVisibleBanner(boolean show, String placement) {
    	
    }

    public boolean hasBanner() {
    	return false;
    }

    public void showMrec(boolean show, String placement) {
    	
    }

    public boolean hasMrec() {
    	return false;
    }
    
    public boolean isMrecVisible() {
    	return false;
    }

    public void deleteMrec() {
    	
    }

    public void showAppOpen(String placement) {

    }

    public void beginLoadCollapsible() {
    }
	public void showCollapsible(String placement) {
	}

	public void hideCollapsible() {
	}

	public void loadCollapsible() {
	}

	public boolean hasAppOpen() { return false; }

    public boolean hasCollapsible() { return false; }

    public int getPoints(String pointName) {
        return 0;
    }

    public void spendPoints(String pointName) {
    }

    public void notify(int notifyID, String msgID) {
    }
    
    public void notify(int notifyID, final String msgID, Map<String, Object> data) {
    }

    public void notify(int notifyID, Map<String, Object> data) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void showDebug() {}

    public boolean hasDebug() { return false; }

    /**
     * Empty here, and AdManager does not override it.
     */
    public void initMediations(String ssp, String key, final int sessionNum) {}
    
    /**
     * In AdManager this marks initialization as finished and opens the guarded methods.
     */
    public abstract void endInitAds();

    public void setConsentStatus(boolean status) { }

    public String getPlatformName() { return ""; }

	/**
	 * The default returns null, unlike getBannerRect and getMrecRect, which return zero-filled
	 * arrays.
	 */
	public int[] getMrecSize() {	return null;    }
	
	public int[] getBannerSize() { return null; }

	/**
	 * Empty here, and AdManager does not override it.
	 */
	public void onBannerLoad(String placement) { }

	public String getBannerFormat() { return ""; }

	public float getLoadTime(String placement) { return 0.0f; };
	
	public abstract String getLastError(String placement);

	public abstract int getLastErrorCode(String placement);

	public void animateOut(String placement) {}

	public void animateIn(String placement) {}

	public void disableAdsBkg(String placement) {
	}

	public void enableAdsBkg(String placement) {
	}

	public boolean isBannerVisible() {
		return false;
	};

	public void showAdsDebugWindow() {};

	public void beginLoadAds() {
	};

	/**
	 * The default is four zeros.
	 */
	public int[] getBannerRect() {
		return new int[4];
	}

	public int[] getMrecRect() {
		return new int[4];
	}

	/**
	 * AdManager overrides this to list the provider keys it constructed.
	 */
	public String getFindedLibs() {
		return "";
	}
}
