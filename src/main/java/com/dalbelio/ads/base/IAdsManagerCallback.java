/*
 * Receives events that ad code reports through the notify methods of IAdsManager. The constants
 * are the ids that select a callback, and each callback overload matches one form of notify.
 */
package com.dalbelio.ads.base;

import java.util.Map;

public interface IAdsManagerCallback {
	/**
	 * These ids are the keys of the callbacks map passed to init.
	 */
	final public static int CheckBonus = 1;
	final public static int UpdateMusic = 2;
	final public static int EndShowRewardAd = 3;
	final public static int EndShowInterstitialAd = 4;
	/**
	 * The ids are not in declaration order: 6 is declared before 5, and no constant uses 9.
	 */
	final public static int EndShowAppOpenAd = 6;
	final public static int TurnMusicOff = 5;
	final public static int AdEvent = 7;
	final public static int AdRevenueEvent = 8;
	final public static int OnBannerDisplayed = 10;
	final public static int OnMrecDisplayed = 11;
	final public static int AdEventExt = 12;
	public void callback(String msg);
	public void callback(String msg, Map<String, Object> data);
	public void callback(Map<String, Object> data);
}
