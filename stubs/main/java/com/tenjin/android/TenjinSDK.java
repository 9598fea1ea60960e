// Stand-in for the Tenjin SDK, written for this project's calls.
package com.tenjin.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps its key, store, opted-out params, connect count and event names in public fields.
 * getDeeplink answers on the main looper with a copy of the static {@link #deeplinkAttributes},
 * which tests fill (empty by default).
 */
public final class TenjinSDK {

    public enum AppStoreType {
        googleplay
    }

    public static final Map<String, String> deeplinkAttributes =
            Collections.synchronizedMap(new HashMap<>());

    private static TenjinSDK instance;

    public volatile String apiKey;
    public volatile AppStoreType appStore;
    public final List<String> optedOutParams = Collections.synchronizedList(new ArrayList<>());
    public volatile int connectCount;
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private boolean deeplinkAnswered;

    private TenjinSDK() {}

    /** One instance per process; a later call keeps the latest key. */
    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) {
            instance = new TenjinSDK();
        }
        instance.apiKey = apiKey;
        return instance;
    }

    public void setAppStore(AppStoreType appStore) {
        this.appStore = appStore;
    }

    public void optOutParams(String[] params) {
        synchronized (optedOutParams) {
            optedOutParams.clear();
            optedOutParams.addAll(Arrays.asList(params));
        }
    }

    public synchronized void connect() {
        connectCount++;
    }

    public void eventWithName(String name) {
        events.add(name);
    }

    /**
     * firstRun is true only for the first answer of this process; deferred is true when the
     * attributes hold a deferred_deeplink_url.
     */
    public void getDeeplink(Callback callback) {
        final Map<String, String> params;
        synchronized (deeplinkAttributes) {
            params = new HashMap<>(deeplinkAttributes);
        }
        final boolean firstRun;
        synchronized (this) {
            firstRun = !deeplinkAnswered;
            deeplinkAnswered = true;
        }
        final boolean deferred = params.containsKey("deferred_deeplink_url");
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(firstRun, deferred, params));
    }
}
