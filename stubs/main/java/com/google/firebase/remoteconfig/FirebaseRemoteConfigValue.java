// Stand-in for a Firebase Remote Config value, written for this project's calls.
package com.google.firebase.remoteconfig;

/**
 * One config value, held as the string it was given.
 */
public final class FirebaseRemoteConfigValue {

    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }
}
