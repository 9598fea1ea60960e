// Stand-in for the AppLovin MAX SDK, written for this project's calls.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

/**
 * Banner or MREC view. loadAd() reports onAdLoaded and then the revenue, both on the main thread;
 * a loaded ad reports onAdDisplayed each time the view comes into sight.
 */
public class MaxAdView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat adFormat;
    private volatile MaxAdViewAdListener listener;
    private volatile MaxAdRevenueListener revenueListener;
    private volatile String placement;
    private boolean autoRefresh;
    private volatile MaxAd loadedAd;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public MaxAdFormat getAdFormat() {
        return adFormat;
    }

    /**
     * This only sets the flag and nothing reloads later, unlike MAX, where a view with
     * auto-refresh on loads new ads on a timer.
     */
    public void startAutoRefresh() {
        autoRefresh = true;
    }

    /** Stops refreshing and drops the listeners; the view reports nothing afterwards. */
    public void destroy() {
        autoRefresh = false;
        listener = null;
        revenueListener = null;
    }

    /**
     * A load here always succeeds with no network request and pays revenue right after loading,
     * while in MAX a load can end in onAdLoadFailed.
     */
    public void loadAd() {
        final MaxAd ad = new MaxAd(adUnitId, adFormat, placement);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadedAd = ad;
                MaxAdViewAdListener current = listener;
                if (current != null) {
                    current.onAdLoaded(ad);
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
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        final MaxAd ad = loadedAd;
        if (ad != null && isShown()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MaxAdViewAdListener current = listener;
                    if (current != null) {
                        current.onAdDisplayed(ad);
                    }
                }
            });
        }
    }
}
