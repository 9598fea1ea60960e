// Stand-in for the devtodev A/B test listener, written for this project's calls.
package com.devtodev.analytics.external.abtest;

public interface DTDRemoteConfigListener {
    void onReceived(DTDRemoteConfigReceiveResult result);

    void onPrepareToChange();

    void onChanged(DTDRemoteConfigChangeResult result, Exception error);
}
