/*
 * Contract that an analytics backend implements. It covers events with or without a parameter map,
 * in-app and ad-revenue events, buffer flushing, lifecycle and permission forwarding, default
 * config, readiness and user-id queries, and profile attributes. AnalyticsEverything supplies
 * no-op defaults for several of these.
 */
package com.dalbelio.iAnalytics;

import java.util.Map;

public interface IAnalyticsProvider {
    void tutorialProgress(String tutorialProgress);
    void Event(String id);
    void Event(String id, Map<String, Object> eventParams);
    void EventInApp(Map<String, Object> eventParams);
    void OnVerifiedInApp(Map<String, Object> eventParams);
    void EventAdRevenue(Map<String, Object> eventParams);
    void FlushBuffer();
    void onPause();
    void onResume();
    void onStart();
    void onDestroy();
    void onStop();
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void setDefaultConfig(String config);
    boolean IsInitialized();
    String getUserId();
    void setProfileAttribute(String identity, int value);
    void setProfileAttribute(String identity, String value);
    void setProfileAttribute(String identity, boolean value);
    void setProfileAttribute(Map<String, String> prefs);
    void concatProfileAttribute(String identity, String value);
}
