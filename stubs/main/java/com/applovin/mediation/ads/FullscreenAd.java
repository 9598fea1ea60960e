// Stand-in for the AppLovin MAX SDK, written for this project's calls.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

/**
 * Base of the full-screen ads: their shared load and show steps. Every callback is posted to the main thread.
 * A load always succeeds. A show uses up the loaded ad; showing with nothing loaded reports
 * onAdDisplayFailed.
 */
class FullscreenAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private volatile MaxAdListener listener;
    private volatile MaxAdRevenueListener revenueListener;
    private volatile boolean ready;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * A load here always reports onAdLoaded on the next main-loop pass and never calls
     * onAdLoadFailed, unlike MAX, where a load can fail for lack of fill or network.
     */
    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                MaxAdListener current = listener;
                if (current != null) {
                    current.onAdLoaded(new MaxAd(adUnitId, format, null));
                }
            }
        });
    }

    void show(String placement) {
        final MaxAd ad = new MaxAd(adUnitId, format, placement);
        if (!ready) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MaxAdListener current = listener;
                    if (current != null) {
                        current.onAdDisplayFailed(ad, new NotReadyError());
                    }
                }
            });
            return;
        }
        // No ad screen is shown: displayed, revenue, reward and hidden are queued back to back,
        // while in MAX onAdHidden waits until the user closes the ad.
        ready = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MaxAdListener current = listener;
                if (current != null) {
                    current.onAdDisplayed(ad);
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MaxAdRevenueListener current = revenueListener;
                if (current != null) {
                    current.onAdRevenuePaid(ad);
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MaxAdListener current = listener;
                if (current instanceof MaxRewardedAdListener) {
                    ((MaxRewardedAdListener) current).onUserRewarded(ad, new MaxReward());
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MaxAdListener current = listener;
                if (current != null) {
                    current.onAdHidden(ad);
                }
            }
        });
    }

    private static class NotReadyError implements MaxError {

        @Override
        public int getCode() {
            return -1;
        }

        @Override
        public String getMessage() {
            return "no ad is loaded";
        }

        @Override
        public String toString() {
            return getCode() + ": " + getMessage();
        }
    }
}
