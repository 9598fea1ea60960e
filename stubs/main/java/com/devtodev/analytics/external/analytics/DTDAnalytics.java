// Stand-in for the devtodev analytics SDK, written for this project's calls.
package com.devtodev.analytics.external.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.devtodev.analytics.external.abtest.DTDRemoteConfig;
import com.devtodev.analytics.external.abtest.DTDRemoteConfigChangeResult;
import com.devtodev.analytics.external.abtest.DTDRemoteConfigListener;
import com.devtodev.analytics.external.abtest.DTDRemoteConfigReceiveResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Keeps the app id and configuration from initialize, every event in {@link #events} (in call
 * order) and the number of sendBufferedEvents calls. Callbacks run on the main looper. The user id
 * is generated once per process.
 */
public final class DTDAnalytics {

    /** One event: its kind (the method name) and its arguments by name. */
    public static final class SentEvent {
        public final String type;
        public final Map<String, Object> values;

        SentEvent(String type, Map<String, Object> values) {
            this.type = type;
            this.values = values;
        }
    }

    public static final DTDAnalytics INSTANCE = new DTDAnalytics();

    public final String userId = UUID.randomUUID().toString();
    public volatile String appId;
    public volatile DTDAnalyticsConfiguration configuration;
    public final List<SentEvent> events = Collections.synchronizedList(new ArrayList<>());
    public volatile int bufferedSends;

    private volatile Supplier<Void> initializationCompleteCallback;

    private DTDAnalytics() {}

    public void setInitializationCompleteCallback(Supplier<Void> callback) {
        initializationCompleteCallback = callback;
    }

    public void initialize(String appId, DTDAnalyticsConfiguration configuration, Context context) {
        this.appId = appId;
        this.configuration = configuration;
        final Supplier<Void> callback = initializationCompleteCallback;
        mainHandler().post(() -> {
            if (callback != null) {
                callback.get();
            }
        });
    }

    /**
     * Like initialize, then hands out the test group held in DTDRemoteConfig.INSTANCE.groupValues:
     * with values the listener gets onReceived(Success), onPrepareToChange() and
     * onChanged(Success, null); with none it gets onReceived(Empty) and onChanged(Failure, null).
     */
    public void initializeWithAbTest(String appId, DTDAnalyticsConfiguration configuration,
                                     Context context, DTDRemoteConfigListener listener) {
        initialize(appId, configuration, context);
        // The test group comes from DTDRemoteConfig.INSTANCE.groupValues as it is at the time of
        // the call, not from a devtodev server as in the SDK.
        final boolean hasGroup = !DTDRemoteConfig.INSTANCE.groupValues.isEmpty();
        mainHandler().post(() -> {
            if (hasGroup) {
                listener.onReceived(DTDRemoteConfigReceiveResult.Success);
                listener.onPrepareToChange();
                listener.onChanged(DTDRemoteConfigChangeResult.Success, null);
            } else {
                listener.onReceived(DTDRemoteConfigReceiveResult.Empty);
                listener.onChanged(DTDRemoteConfigChangeResult.Failure, null);
            }
        });
    }

    public void getUserId(Function<String, Void> callback) {
        final String id = userId;
        mainHandler().post(() -> callback.apply(id));
    }

    public void tutorial(int step) {
        record("tutorial", "step", step);
    }

    public void levelUp(int level) {
        record("levelUp", "level", level);
    }

    public void startProgressionEvent(String eventName) {
        record("startProgressionEvent", "eventName", eventName);
    }

    public void customEvent(String eventName) {
        record("customEvent", "eventName", eventName);
    }

    public void customEvent(String eventName, DTDCustomEventParameters parameters) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("eventName", eventName);
        values.put("parameters", parameters.getAllParameters());
        events.add(new SentEvent("customEvent", values));
    }

    public void adImpression(String network, double revenue, String placement, String unit) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("network", network);
        values.put("revenue", revenue);
        values.put("placement", placement);
        values.put("unit", unit);
        events.add(new SentEvent("adImpression", values));
    }

    public void realCurrencyPayment(String orderId, double price, String productId,
                                    String currencyCode) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("orderId", orderId);
        values.put("price", price);
        values.put("productId", productId);
        values.put("currencyCode", currencyCode);
        events.add(new SentEvent("realCurrencyPayment", values));
    }

    public synchronized void sendBufferedEvents() {
        // Only counts the call. The devtodev SDK sends its buffered events to its server at once;
        // nothing is sent here.
        bufferedSends++;
    }

    /**
     * Only stores the event in the list. The devtodev SDK would queue it for sending to its
     * server.
     */
    private void record(String type, String name, Object value) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put(name, value);
        events.add(new SentEvent(type, values));
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
