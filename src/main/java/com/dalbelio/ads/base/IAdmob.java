/*
 * Contract for the optional AdMob object that AdManager loads by reflection and uses for app-open
 * ads and collapsible banners.
 */
package com.dalbelio.ads.base;

import android.app.Activity;

public interface IAdmob {
	void init(Activity activity, IAdsManager headerBidding, String adUnitId, String collapsibleBannerId, int collapsibleBannerViewId, boolean repeatSession);
	void showAdIfAvailable(String placement);
	boolean hasAppOpen();
	float getLoadTime();
	String getLastError();
	int getLastErrorCode();
	void loadAppOpen();
	boolean hasCollapsible();
	void beginLoadCollapsible();
	void showCollapsibleBanner(String placement);
	void hideCollapsible();
	void loadCollapsibeBanner();
}
