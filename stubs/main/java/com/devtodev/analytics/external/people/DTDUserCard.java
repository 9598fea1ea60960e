// Stand-in for the devtodev user card, written for this project's calls.
package com.devtodev.analytics.external.people;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Keeps every user property it is given in {@link #values}. getValue answers on the main looper
 * with the value held at the time of the call (null if none), so a set made right after the call
 * does not change the answer.
 */
public final class DTDUserCard {

    public static final DTDUserCard INSTANCE = new DTDUserCard();

    public final Map<String, Object> values = Collections.synchronizedMap(new HashMap<>());

    private DTDUserCard() {}

    public void set(String key, int value) {
        values.put(key, value);
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    public void getValue(String key, Function<Object, Void> callback) {
        final Object value = values.get(key);
        new Handler(Looper.getMainLooper()).post(() -> callback.apply(value));
    }
}
