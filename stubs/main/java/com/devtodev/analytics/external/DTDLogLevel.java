// Stand-in for the devtodev log levels, written for this project's calls.
package com.devtodev.analytics.external;

public enum DTDLogLevel {
    Error
}
