// Stand-in for the devtodev analytics configuration, written for this project's calls.
package com.devtodev.analytics.external.analytics;

import com.devtodev.analytics.external.DTDLogLevel;

/**
 * Holds the log level it is given.
 */
public final class DTDAnalyticsConfiguration {

    public volatile DTDLogLevel logLevel;

    public void setLogLevel(DTDLogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
