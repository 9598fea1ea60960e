// Stand-in for the devtodev remote config collection, written for this project's calls.
package com.devtodev.analytics.external.abtest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A fixed snapshot of config values.
 */
public final class DTDRemoteConfigCollection {

    private final Map<String, DTDRemoteConfigValue> values = new HashMap<>();

    DTDRemoteConfigCollection(Map<String, Object> source) {
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            values.put(entry.getKey(), new DTDRemoteConfigValue(entry.getValue()));
        }
    }

    public Set<String> keySet() {
        return Collections.unmodifiableSet(values.keySet());
    }

    /** The value for key, or null if the key is absent. */
    public DTDRemoteConfigValue get(String key) {
        return values.get(key);
    }
}
