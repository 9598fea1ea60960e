/*
 * Keeps the bookkeeping for one ad unit: its id, owning activity and manager, load timing and last
 * status. Subclasses call loadAd() when a request starts and onAdLoaded() when it succeeds; the
 * manager reads the results through getLoadTime, getLastError and getLastErrorCode.
 */
package com.dalbelio.ads;

import android.app.Activity;

class AdUnit {
    String        m_adUnitId;
    Activity      m_context;
    MAXImpl       m_maxImpl;
    int           m_retryAttempt = 0;
    String        m_placement = "mrec_new_element";
    final String  AD_UNIT_NOT_LOADED = "ad_unit_not_loaded";
    final String  AD_UNIT_LOADED = "ok";
    String        m_lastError = "";
    int           m_lastErrorCode = 0;

    AdUnit(Activity context, MAXImpl maxImpl, String adUnitId) {
        this.m_context   = context;
        m_maxImpl        = maxImpl;
        this.m_adUnitId  = adUnitId;
    }

    float   m_loadTime = 0;
    long    m_startLoadTime = 0;
    float getLoadTime() {
        return  m_loadTime;
    } 

    protected void loadAd() {
        m_startLoadTime = System.currentTimeMillis();
        // Status stays "not loaded" until onAdLoaded overwrites it; m_lastErrorCode is not reset
        // here.
        m_lastError = AD_UNIT_NOT_LOADED;
    }
    protected void onAdLoaded() {
        long currTime = System.currentTimeMillis();
        // Elapsed milliseconds divided by 1000 as a float: a start at 1000 ms and a load at 3500
        // ms gives 2.5 seconds. The value stays 0 until the first successful load.
        m_loadTime = (float)(currTime - m_startLoadTime) / 1000;
        m_lastError = AD_UNIT_LOADED;
        m_lastErrorCode = 0;
    }
    String getLastError() {
        return m_lastError;
    }
    int getLastErrorCode() {
        return m_lastErrorCode;
    }
}
