// Stand-in for a devtodev remote config value, written for this project's calls.
package com.devtodev.analytics.external.abtest;

/**
 * One config value as it was given.
 */
public final class DTDRemoteConfigValue {

    private final Object value;

    DTDRemoteConfigValue(Object value) {
        this.value = value;
    }

    /** The value's string form, or null for a null value. */
    public String getStringValue() {
        return value == null ? null : String.valueOf(value);
    }
}
