// Stand-in for the devtodev A/B test remote config, written for this project's calls.
package com.devtodev.analytics.external.abtest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the waiting times and defaults it is given. The config is the defaults until
 * applyConfig(), which lays the test group's values from {@link #groupValues} over them. Tests
 * fill groupValues (empty by default, meaning no group).
 */
public final class DTDRemoteConfig {

    public static final DTDRemoteConfig INSTANCE = new DTDRemoteConfig();

    public volatile double remoteConfigWaiting;
    public volatile double groupDefinitionWaiting;
    public final Map<String, Object> defaults = Collections.synchronizedMap(new HashMap<>());
    public final Map<String, Object> groupValues = Collections.synchronizedMap(new HashMap<>());

    private volatile DTDRemoteConfigCollection config =
            new DTDRemoteConfigCollection(new HashMap<>());

    private DTDRemoteConfig() {}

    public void setRemoteConfigWaiting(double seconds) {
        remoteConfigWaiting = seconds;
    }

    public void setGroupDefinitionWaiting(double seconds) {
        groupDefinitionWaiting = seconds;
    }

    /** Replaces the defaults and makes them the current config. */
    public synchronized void setDefaults(Map<String, Object> newDefaults) {
        Map<String, Object> copy = new HashMap<>(newDefaults);
        synchronized (defaults) {
            defaults.clear();
            defaults.putAll(copy);
        }
        config = new DTDRemoteConfigCollection(copy);
    }

    public synchronized void applyConfig() {
        Map<String, Object> merged;
        synchronized (defaults) {
            merged = new HashMap<>(defaults);
        }
        synchronized (groupValues) {
            merged.putAll(groupValues);
        }
        config = new DTDRemoteConfigCollection(merged);
    }

    public DTDRemoteConfigCollection getConfig() {
        return config;
    }
}
