// Stand-in for the devtodev A/B test receive result, written for this project's calls.
package com.devtodev.analytics.external.abtest;

public enum DTDRemoteConfigReceiveResult {
    Success,
    Empty
}
