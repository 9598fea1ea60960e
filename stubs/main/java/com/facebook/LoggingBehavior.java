// Stand-in for the Facebook SDK logging switches, written for this project's calls.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
