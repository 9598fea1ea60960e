/*
 * Adapts the AppLovin MAX SDK to the AdBase interface. The constructor reads ad unit ids, view
 * ids, user id and consent from the config map, sets the privacy flags, then starts SDK
 * initialization on a background task. A second background task polls every 100 ms until the SDK
 * callback sets m_isInitFirstStep. It then posts banner and MREC creation to the UI thread and
 * waits up to about 5 seconds for the banner. Interstitial, rewarded and app-open units are
 * created only after beginLoadAds, with a 5 second delay, and that step also sends the init end
 * event. Query and show methods null-check the unit they use and fall back to false, zero or a
 * default when it is absent.
 */
package com.dalbelio.ads;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.dalbelio.ads.base.AdBase;
import com.dalbelio.ads.base.IAdsManager;
import com.dalbelio.ads.base.IAdsManagerCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class MAXImpl extends AdBase {
    private static final String TAG = "!*** MAXImpl";
    /**
     * Volatile because initBannerAndMrec assigns it on the UI thread while the constructor's
     * polling task reads it on a background thread.
     */
    private volatile MaxBannerAdImpl     m_bannerAd;    // m_context.runOnUiThread
    private MaxInterstitialAdImpl m_interstitialAd;
    private MaxRewardedAdImpl   m_rewardedAd;
    private MaxMrecAdImpl        m_mrecAd;
    private MaxAppOpenImpl      m_appOpen;

    String          m_sdkKey;
    String          m_rewarderAdUnit;
    String          m_interstitialAdUnit;
    String          m_bannerAdUnit;
    String          m_mrecAdUnit;
    String          m_appOpenAdUnit;

    boolean         m_visibleBanner = false;
    /**
     * Cleared by deleteMrec; once false, initBannerAndMrec skips creating the MREC.
     */
    private boolean m_mrecEnabled = true;

    private int     m_mrecViewId;
    private int     m_mrecBkgViewId;
    private int     m_bannerViewId;
    private int     m_bannerBkgViewId;
    private String  m_userId;

    /**
     * Keyed by AD_MREC, AD_INTERSTITIAL and AD_REWARD; a key can map to null when its unit was not
     * created, and the lookups below treat that the same as a missing key.
     */
    Map<String, AdUnit> m_adUnits;

    public MAXImpl(Activity activity, IAdsManager adsManager, Map<String, String> data) {
        super(activity, adsManager, TAG);
        // This AdEvent marks the start of init. The matching end event is sent from
        // initInterAndReward.
        m_listener.notify(IAdsManagerCallback.AdEvent, "init_ads_system_start");
        log("*** MAXImpl ***");

        m_adUnits = new HashMap<>();

        // Missing keys leave these fields null; each init method checks for null or blank before
        // creating a unit.
        m_sdkKey                 = data.get("maxSDK_KEY");
        m_rewarderAdUnit        = data.get("maxRewarderAdUnit");
        m_interstitialAdUnit    = data.get("maxInterstitialAdUnit");
        m_bannerAdUnit           = data.get("maxBannerAdUnit");
        m_mrecAdUnit             = data.get("maxMRECAdUnit");
        m_appOpenAdUnit          = data.get("maxAppOpenAdUnit");

        // A view id stays 0 when its key is absent or empty; non-numeric text makes
        // Integer.parseInt throw NumberFormatException and the constructor fails.
        String valStr           = data.get("mrecViewId");
        if( valStr != null && !valStr.isEmpty() )
            m_mrecViewId          = Integer.parseInt(valStr);

        valStr = data.get("mrecBkgViewId");
        if( valStr != null && !valStr.isEmpty() )
            m_mrecBkgViewId          = Integer.parseInt(valStr);

        valStr = data.get("bannerViewId");
        if( valStr != null && !valStr.isEmpty() )
            m_bannerViewId          = Integer.parseInt(valStr);
        valStr = data.get("bannerBkgViewId");
        if( valStr != null && !valStr.isEmpty() )
            m_bannerBkgViewId          = Integer.parseInt(valStr);

        m_userId = data.get("user_id");

        String consent = data.get("consent");

        // Boolean.parseBoolean gives true only for "true" in any case, so a value such as "yes"
        // records no consent. Do-not-sell is set only in this branch; an absent key records no
        // consent and leaves do-not-sell untouched.
        if( consent != null) {
            boolean consentBool = Boolean.parseBoolean(consent);
            AppLovinPrivacySettings.setHasUserConsent( consentBool, activity );
            AppLovinPrivacySettings.setDoNotSell( false, activity );
        } else {
            AppLovinPrivacySettings.setHasUserConsent( false, activity );
        }

        // initMax only starts initialization and returns; completion is signalled later through
        // m_isInitFirstStep by the SDK callback.
        CompletableFuture<Void> prepareInitModules = CompletableFuture.runAsync(() -> {
            initMax();
        });

        // wait for the SDK, then create banner and mrec
        CompletableFuture.supplyAsync(() -> {
            // Checks the flag after each 100 ms sleep. An interrupt ends the wait early, and the
            // chain still goes on to banner and MREC setup because the lambda returns true.
            try {
                do {
                    log("wait init max");
                    Thread.sleep(100);
                } while ( !m_isInitFirstStep );
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        }).thenRun(() -> {
            log("init max complete, init banners and mrec");
            // This only posts work to the UI thread, so m_bannerAd and m_mrecAd are assigned
            // later; that is why the loop below polls for them.
            initBannerAndMrec();
            try {
                long startTime = System.currentTimeMillis();
                do {
                    log("wait banner");
                    Thread.sleep(100);
                    long runTime = System.currentTimeMillis() - startTime;
                    log("run time: " + runTime);
                    // Exits when the banner exists, when m_mrecAd is still null (for example
                    // before the UI thread has run the posted task, or with no MREC unit), or once
                    // 5000 ms have passed. At 100 ms per sleep, the timeout takes about 50
                    // iterations.
                    if( m_bannerAd != null || m_mrecAd == null || runTime >= 5000) //if banner not loaded in 5 second
                        break;
                } while ( true );
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).thenRun(()-> {
            log("init banners and mrec complete");
        });
    }

    /**
     * Volatile so the write in the SDK callback thread is seen by the polling loop in the
     * constructor.
     */
    private volatile boolean m_isInitFirstStep = false;
    private void initMax() {
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(m_sdkKey, m_context)
                .setMediationProvider("max")
                .build();

        // Set on the SDK settings before initialize is called; skipped when the config had no
        // user_id.
        if( m_userId != null ) {
            AppLovinSdk.getInstance( m_context ).getSettings().setUserIdentifier(m_userId);
        }

        AppLovinSdk.getInstance( m_context ).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                MAXImpl.this.log("AppLovin SDK is initialized");
                m_isInitFirstStep = true;
            }
        });
    }

    void initAppOpen() {
        log("initAppOpen");
        // trim() makes a whitespace-only id count as absent, as with the other unit ids.
        if ( m_appOpenAdUnit != null && m_appOpenAdUnit.trim().length() > 0 ) {
            m_appOpen = new MaxAppOpenImpl( this, m_context, m_appOpenAdUnit );
            m_appOpen.createAppOpenAd();
        }
    }

    @Override
    public void beginLoadAds() {
        log("beginLoadAds");

        // A Handler built with no Looper argument uses the calling thread's Looper. beginLoadAds
        // must therefore run on a thread that has one, and initInterAndReward later runs on that
        // same thread, 5000 ms after this call.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                initInterAndReward();
            }
        }, 5000);

    }

    void initBannerAndMrec() {
        // Everything in this lambda runs on the UI thread, including the assignments of m_bannerAd
        // and m_mrecAd.
        m_context.runOnUiThread( ()->{
            if ( m_bannerAdUnit != null && m_bannerAdUnit.trim().length() > 0 ) {
                m_bannerAd = new MaxBannerAdImpl(this, m_context, m_bannerAdUnit, m_bannerViewId, m_bannerBkgViewId);
                m_bannerAd.createBannerAd();
                m_bannerAd.load();
            }


            if ( m_mrecAdUnit != null && m_mrecAdUnit.trim().length() > 0 ) {
                log("start init mrec");
                if( m_mrecEnabled ) {
                    m_mrecAd = new MaxMrecAdImpl(this, m_context, m_mrecAdUnit, m_mrecViewId, m_mrecBkgViewId);
                    m_mrecAd.createMrecAd();
                    m_mrecAd.loadAd();
                } else {
                    log("mrec disabled!");
                }
                // Runs even when the MREC is disabled, storing whatever m_mrecAd currently holds,
                // so lookups for AD_MREC may find null and return their defaults.
                m_adUnits.put(AD_MREC, m_mrecAd);
            }
        });

    }

    void initInterAndReward() {
        log("init interstitial and reward");

        if ( m_interstitialAdUnit != null && m_interstitialAdUnit.trim().length() > 0 ) {
            m_interstitialAd = new MaxInterstitialAdImpl(this, m_context, m_interstitialAdUnit);
            m_interstitialAd.createInterstitialAd();
        }

        if ( m_rewarderAdUnit != null && m_rewarderAdUnit.trim().length() > 0 ) {
            m_rewardedAd = new MaxRewardedAdImpl(this, m_context, m_rewarderAdUnit);
            m_rewardedAd.createRewardedAd();
        }
        // initAppOpen does its own null and blank check on the app-open unit id.
        initAppOpen();

        // These puts run even when a unit id was not configured, mapping the key to null.
        m_adUnits.put(AD_INTERSTITIAL, m_interstitialAd);
        m_adUnits.put(AD_REWARD, m_rewardedAd);

        // Sent once the units have been constructed, whether or not any unit id was configured;
        // this pairs with the start event sent in the constructor.
        m_listener.notify(IAdsManagerCallback.AdEvent, "init_ads_system_end");
        m_listener.endInitAds();
    }

    @Override
    public boolean hasReward() {
        if(m_rewardedAd != null) {
            // Delegates to the rewarded unit; with no rewarded unit configured, or before
            // beginLoadAds has fired, this returns false.
            return m_rewardedAd.hasRewarded();
        }
        return false;
    }

    @Override
    public boolean hasOffer() {
        return false;
    }

    @Override
    public void showOffer() {

    }

    @Override
    public void showReward(String placement, String custom_data) {
        if(m_rewardedAd != null) {
            log("showReward ");
            // TurnMusicOff is sent before the show call, whether or not an ad is ready.
            m_listener.notify(IAdsManagerCallback.TurnMusicOff, "");
            m_rewardedAd.showRewarded(placement, custom_data);
        }
    }

    @Override
    public boolean hasInterstitial() {
        if(m_interstitialAd != null) {
            return m_interstitialAd.hasInterstitial();
        }
        return false;
    }

    @Override
    public void showInterstitial(String placement) {
        // No interstitial unit means the call is silently ignored; nothing is sent to the
        // listener.
        if(m_interstitialAd  != null) {
            log("showInterstitial ");
            m_interstitialAd.showInterstitial(placement);
        }
    }

    @Override
    public void log(String msg) {
    }

    @Override
    public void showMrec(boolean show, String placement ) {
        if(m_mrecAd != null) {
            log("showMrec: placement: " + placement);
            m_mrecAd.showMrec( show, placement );
        }
    }

    @Override
    public boolean hasMrec() {
        if(m_mrecAd != null) {
            log("has Mrec: " + m_mrecAd.m_hasLoadedMrec);
            // Reads the unit's m_hasLoadedMrec field directly rather than through a method.
            return m_mrecAd.m_hasLoadedMrec;
        }
        log("has Mrec2: false");
        return false;
    }

    @Override
    public boolean isMrecVisible() {
        if(m_mrecAd != null) {
            log("has Mrec: " + m_mrecAd.m_hasLoadedMrec);
            return m_mrecAd.isMrecVisible();
        }
        log("has Mrec2: false");
        return false;
    }

    @Override
    public void deleteMrec() {
        log("deleteMrec" );
        // Clearing the flag keeps a later initBannerAndMrec from recreating the MREC. Nulling the
        // field below makes every MREC query return its default afterwards.
        m_mrecEnabled = false;

        if(m_mrecAd != null) {
            m_mrecAd.deleteMrec();
            m_mrecAd = null;
        }
    }

    @Override
    public boolean hasLoadedBanner() {
        if( m_bannerAd != null) {
            return m_bannerAd.hasLoadedBanner();
        }
        return false;
    }

    @Override
    public void setVisibleBanner(boolean visible, String placement) {
        // Stored even when no banner exists yet.
        m_visibleBanner = visible;

        if( m_bannerAd != null) {
            m_bannerAd.setBannerVisible(visible, placement);
        }
    }

    @Override
    public String getPlatformName() {
        return "MAX";
    }

    @Override
    public int[] getMrecSize() {
        if(m_mrecAd != null) {
            return m_mrecAd.getMrecSize();
        }
        // Falls back to the AdBase default when no MREC unit exists.
        return super.getMrecSize();
    }

    @Override
    public int[] getBannerSize() {
        // Computed from the SDK's banner format, whether or not a banner unit exists. Each
        // dimension goes from dp to px by screen density: a 50 dp height at density 3.0 becomes
        // 150 px.
        int[] size = new int[2];

        AppLovinSdkUtils.Size bannerSize = MaxAdFormat.BANNER.getSize();

        int bannerWidthDp  = bannerSize.getWidth();
        int bannerHeightDp = bannerSize.getHeight();

        size[0] = AppLovinSdkUtils.dpToPx( m_context, bannerWidthDp );
        size[1] = AppLovinSdkUtils.dpToPx( m_context, bannerHeightDp );

        return size;
    }

    @Override
    public String getBannerFormat() {
        if(m_bannerAd != null) {
            return m_bannerAd.getBannerFormat();
        }
        return super.getBannerFormat();
    }

    @Override
    public void showAppOpen(String placement) {
        if( m_appOpen != null ) {
            // Calls through to MaxAppOpenImpl.showAppOpen, which starts a reload instead of
            // showing when the ad is not ready.
            m_appOpen.showAppOpen(placement);
        }
    }

    @Override
    public boolean hasAppOpen() {
        if( m_appOpen != null ) {
            return m_appOpen.hasLoaded();
        }
        return false;
    }

    @Override
    public float getLoadTime(String adType) {
        log("getLoadTime: adUnitId: " + adType);
        // Returns 0 when the key is missing or maps to null. Banner units are never put in
        // m_adUnits, so AD_BANNER also yields 0 here.
        if( m_adUnits != null )
            if (m_adUnits.containsKey(adType)) {
                AdUnit adUnit = m_adUnits.get(adType);
                if (adUnit != null) {
                    return adUnit.getLoadTime();
                }
            }
        return 0;
    }

    @Override
    public String getLastError(String adType) {
        log("getLastError: adUnitId: " + adType);
        if( m_adUnits != null )
            if (m_adUnits.containsKey(adType)) {
                AdUnit adUnit = m_adUnits.get(adType);
                if (adUnit != null) {
                    return adUnit.getLastError();
                }
            }
        // Same lookup as getLoadTime, with this fixed text returned when no unit is found.
        return "ad unit not found";
    }

    @Override
    public int getLastErrorCode(String adType) {
        log("getLastErrorCode: adUnitId: " + adType);
        if( m_adUnits != null )
            if (m_adUnits.containsKey(adType)) {
                AdUnit adUnit = m_adUnits.get(adType);
                if (adUnit != null) {
                    return adUnit.getLastErrorCode();
                }
            }
        // Same lookup again; an absent unit yields the fixed code 4.
        return  4;
    }

    @Override
    public void animateOut(String adType) {
        // compareTo(...) == 0 is string equality here, and a null adType throws
        // NullPointerException. The banner slides out over 300 ms and the MREC over 500 ms.
        if ( adType.compareTo(AD_BANNER) == 0 ) {
            if ( m_bannerAd != null ) {
                m_bannerAd.animateOut(300);
            }
        } else if ( adType.compareTo(AD_MREC) == 0 ) {
            if ( m_mrecAd != null ) {
                m_mrecAd.animateOut(500);
            }
        }
    }

    @Override
    public void animateIn(String adType) {
        // The banner and the MREC both slide in over 300 ms; any other adType does nothing.
        if ( adType.compareTo(AD_BANNER) == 0 ) {
            if ( m_bannerAd != null ) {
                m_bannerAd.animateIn(300);
            }
        } else if ( adType.compareTo(AD_MREC) == 0 ) {
            if ( m_mrecAd != null ) {
                m_mrecAd.animateIn(300);
            }
        }
    }

    @Override
    public void disableAdsBkg(String adType) {
        // Each unit reacts only to its own type key; any other string leaves both backgrounds
        // unchanged.
        if ( m_bannerAd != null ) {
            if (adType.compareTo(AD_BANNER) == 0) {
                m_bannerAd.disableBkg();
            }
        }
        if ( m_mrecAd != null ) {
            if (adType.compareTo(AD_MREC) == 0) {
                m_mrecAd.disableBkg();
            }
        }
    }

    @Override
    public void enableAdsBkg(String adType) {
        if ( m_bannerAd != null ) {
            if (adType.compareTo(AD_BANNER) == 0) {
                m_bannerAd.enableBkg();
            }
        }
        if ( m_mrecAd != null ) {
            if (adType.compareTo(AD_MREC) == 0) {
                m_mrecAd.enableBkg();
            }
        }
    }

    @Override
    public boolean isBannerVisible() {
        if ( m_bannerAd != null ) {
            return m_bannerAd.isVisible();
        }
        return false;
    }

    @Override
    public void showAdsDebugWindow() {
        // Opens the SDK's mediation debugger for the current activity.
        AppLovinSdk.getInstance( m_context ).showMediationDebugger();
    }

    @Override
    public int[] getBannerRect() {
        if( m_bannerAd != null ) {
            return m_bannerAd.getBannerRect();
        }
        // A fresh zeroed four-int array on each call, unlike the unit's own m_rect, which is
        // shared.
        return new int[4];
    }

    @Override
    public int[] getMrecRect() {
        if( m_mrecAd != null ) {
            // The MREC's rectangle comes from AnimatedAdUnit.getBannerRect, the same getter the
            // banner uses.
            return m_mrecAd.getBannerRect();
        }
        return new int[4];
    }
}
