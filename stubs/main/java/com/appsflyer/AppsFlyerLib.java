// Stand-in for the AppsFlyer SDK, written for this project's calls.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps its key, listener, switches and tracked events in public fields. The AppsFlyer id is
 * generated once per process. startTracking answers the listener on the main looper with a copy
 * of the static {@link #conversionData}, which tests fill (empty by default).
 */
public final class AppsFlyerLib {

    /** One tracked event; values is a copy of the map as it was sent. */
    public static final class TrackedEvent {
        public final String name;
        public final Map<String, Object> values;

        TrackedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    public static final Map<String, Object> conversionData =
            Collections.synchronizedMap(new HashMap<>());

    private static AppsFlyerLib instance;

    public final String appsFlyerUid = UUID.randomUUID().toString();
    public volatile String devKey;
    public volatile AppsFlyerConversionListener conversionListener;
    public volatile boolean collectImei;
    public volatile boolean collectAndroidId;
    public volatile boolean debugLog;
    public volatile int trackingStarts;
    public final List<TrackedEvent> events = Collections.synchronizedList(new ArrayList<>());

    private AppsFlyerLib() {}

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void setCollectIMEI(boolean collect) {
        collectImei = collect;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
    }

    /**
     * Without a key from init the listener gets onConversionDataFail instead of the data.
     */
    public synchronized void startTracking(Context context) {
        trackingStarts++;
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener == null) {
            return;
        }
        final String key = devKey;
        final Map<String, Object> data;
        synchronized (conversionData) {
            data = new HashMap<>(conversionData);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (key == null || key.isEmpty()) {
                listener.onConversionDataFail("no dev key was given to init");
            } else {
                listener.onConversionDataSuccess(data);
            }
        });
    }

    public String getAppsFlyerUID(Context context) {
        return appsFlyerUid;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new TrackedEvent(eventName,
                eventValues == null ? null : new HashMap<>(eventValues)));
    }
}
