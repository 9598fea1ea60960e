// Stand-in for the devtodev A/B test change result, written for this project's calls.
package com.devtodev.analytics.external.abtest;

public enum DTDRemoteConfigChangeResult {
    Success,
    Failure
}
