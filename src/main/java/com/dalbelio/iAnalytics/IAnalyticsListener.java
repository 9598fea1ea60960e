/*
 * Callbacks an analytics provider uses to reach its host: storing user preferences and counters,
 * reading boolean resources, and receiving readiness signals, A/B config results and purchase
 * verification outcomes.
 */
package com.dalbelio.iAnalytics;

import java.util.Map;

public interface IAnalyticsListener {
    void setUserPrefs(String pref, String value);
    void setUserPrefs(String pref, int value);
    void setUserPrefs(Map<String, String> map);
    long getUserSharedPreferences(String name, int def);
    void setUserSharedPreferences(String name, int value);
    void concatUserPrefs(String key, String value);
    boolean getResourceBoolean(String resName, boolean def);
    void onAbTestConfigUpdate(boolean success, Map<String, String> map);
    void onFirebaseReady();
    void onD2DReady();
    void onAppsflyerReady();
    void verifyInAppCallback(boolean success, Map<String, Object> mapReleaseInfo);
}
