// Stand-in for Firebase Crashlytics, written for this project's calls.
package com.google.firebase.crashlytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps every custom key it is given in {@link #customKeys}.
 */
public final class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    public final Map<String, String> customKeys = Collections.synchronizedMap(new HashMap<>());

    private FirebaseCrashlytics() {}

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }
}
