/*
 * Methods to set up, load, check for and show an app-open ad.
 */
package com.dalbelio.ads.base;

import android.app.Activity;

public interface IAdmobAppOpen {
    void init(Activity activity, IAdsManager context, String adUnitId);
    void loadAd();
    boolean hasAppOpen();
    void showAdIfAvailable();
}
