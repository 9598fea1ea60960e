// Stand-in for devtodev custom event parameters, written for this project's calls.
package com.devtodev.analytics.external.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the parameters in the order they were added; a later value for a key replaces the earlier.
 */
public final class DTDCustomEventParameters {

    private final Map<String, Object> parameters = new LinkedHashMap<>();

    public void add(String key, int value) {
        parameters.put(key, value);
    }

    public void add(String key, boolean value) {
        parameters.put(key, value);
    }

    public void add(String key, float value) {
        parameters.put(key, value);
    }

    public void add(String key, String value) {
        parameters.put(key, value);
    }

    /** A copy of the parameters added so far. */
    public Map<String, Object> getAllParameters() {
        return new LinkedHashMap<>(parameters);
    }
}
