// Stand-in for the Facebook SDK entry point, written for this project's calls.
package com.facebook;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Keeps the switches it is given in public static fields. {@link #initialized} is false until
 * something sets it.
 */
public final class FacebookSdk {

    public static volatile boolean initialized;
    public static volatile boolean autoLogAppEventsEnabled;
    public static volatile boolean debugEnabled;
    public static final Set<LoggingBehavior> loggingBehaviors =
            Collections.synchronizedSet(EnumSet.noneOf(LoggingBehavior.class));

    private FacebookSdk() {}

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}
