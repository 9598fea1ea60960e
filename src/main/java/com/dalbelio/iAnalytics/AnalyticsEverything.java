/*
 * Base class for analytics providers. It holds the shared event names, parameter keys and
 * ad-format labels that callers put into event maps, and gives no-op defaults for part of
 * IAnalyticsProvider. Subclasses must implement the rest, such as Event, EventInApp,
 * EventAdRevenue, FlushBuffer and the lifecycle hooks. init has to run before anything needs the
 * listener or the activity. Subclasses report readiness through m_initialized, which IsInitialized
 * reads.
 */
package com.dalbelio.iAnalytics;

import android.app.Activity;

import java.util.Map;

public abstract class AnalyticsEverything implements IAnalyticsProvider {
    public static final String UndisclosedValue = "UNDISCLOSED";

    public static final String NetworkPlacement = "NetworkPlacement";
    public static final String PriceAccuracyPar = "PriceAccuracy";
    public static final String PlatformPar = "Platform";
    public static final String RewardVideoValue = "reward_video";
    /**
     * RevenuePar and AdRevenue both hold "Revenue", so putting both into one map writes a single
     * key, and the later put wins.
     */
    public static final String RevenuePar = "Revenue";
    public static final String AdCurrency = "Currency";
    public static final String AdSource = "AdSource";
    public static final String AdDspName = "DspName";
    public static final String AdTypePar = "AdType";
    public static final String AdFormat = "AdFormat";
    public static final String AdUnitName = "AdUnitName";
    public static final String NetworkPar = "Network";
    public static final String AdRevenue = "Revenue";
    public static final String AdRevenuePrecision = "RevenuePrecision";
    public static final String Country = "Country";
    public static final String Placement = "Placement";
    public static final String ErrorPar = "Error";
    public static final String ErrorCodePar = "ErrorCode";
    public static final String ResultPar = "Result";
    public static final String ShownInterstitialPar = "ShownInterstitial";
    public static final String UnitNamePar = "UnitName";
    public static final String UnitId = "UnitId";
    public static final String PurchaseData = "PurchaseData";
    public static final String DataSignature = "DataSignature";
    public static final String PublicKey = "PublicKey";
    public static final String ReceiptString = "ReceiptString";
    public static final String InAppCurrency = "InAppCurrency";
    public static final String InAppPriceAmountMicros = "InAppPriceAmountMicros";
    public static final String FullProductId = "FullProductId";

    /**
     * Ad-format labels. A few values differ from their constant names, so receivers comparing
     * strings must use the values themselves.
     */
    public static final String BANNER = "BANNER";
    public static final String MREC = "MREC";
    /**
     * The value is the short form "INTER", not "INTERSTITIAL". A map tagged with INTERSTITIAL
     * therefore carries AdTypePar = "INTER".
     */
    public static final String INTERSTITIAL = "INTER";
    public static final String REWARDED = "REWARDED";
    public static final String REWARDED_INTERSTITIAL = "REWARDED_INTERSTITIAL";
    public static final String NATIVE = "NATIVE";
    public static final String CROSS_PROMO = "CROSS_PROMO";
    public static final String LEADER = "LEADER";

    /**
     * The value has no underscore ("APPOPEN"), unlike REWARDED_INTERSTITIAL and CROSS_PROMO.
     */
    public static final String APP_OPEN = "APPOPEN";
    /**
     * Key under which init expects the Activity in its params map.
     */
    public static final String CONTEXT = "Context";
    public static final String OrderId = "OrderId";
    public static final String PurchaseToken = "PurchaseToken";

    public static final String IN_APP_PURCHASE = "in_app_purchase";
    public static final String ADJUST_APP_TOKEN = "adjust_app_token";
    public static final String FACEBOOK_AUTO_EVENTS = "facebook_auto_events";

    public static final String EVENT_ADMOB_APPOPEN_LOAD = "admob_appopen_load";
    public static final String EVENT_ADMOB_APPOPEN_LOAD_ERROR = "admob_appopen_load_error";
    public static final String EVENT_ADMOB_APPOPEN_WANT_TO_SHOW = "admob_appopen_want_to_show";
    public static final String EVENT_ADMOB_APPOPEN_WANT_TO_SHOW_ERROR = "admob_appopen_want_to_show_error";
    public static final String EVENT_ADMOB_APPOPEN_WATCHED = "admob_appopen_watched";
    public static final String EVENT_ADMOB_APPOPEN_PAID = "admob_appopen_paid";
    public static final String EVENT_ADMOB_COLLAPSIBLE_PAID = "admob_collapsible_paid";

    public static final String EVENT_INTERSTITIAL_STARTED = "interstitial_ads_started";
    public static final String EVENT_INTERSTITIAL_WATCHED = "interstitial_ads_watched";
    public static final String EVENT_INTERSTITIAL_CLICKED = "interstitial_ads_clicked";
    /**
     * These two share the generic "ad_" prefix instead of "interstitial_ads_", so they do not
     * group with the other interstitial events by name.
     */
    public static final String EVENT_INTERSTITIAL_COMPLETED_EXT = "ad_completed";
    public static final String EVENT_INTERSTITIAL_STARTED_EXT = "ad_started";
    public static final String EVENT_INTERSTITIAL_SHOW_ERROR = "interstitial_ads_show_error";
    public static final String INITIAL_APP_VERSION = "initial_app_version";

    public static final String EVENT_REWARD_VIDEO_ADS_STARTED = "reward_video_ads_started";
    public static final String EVENT_REWARD_VIDEO_ADS_WATCHED = "reward_video_ads_watched";
    public static final String EVENT_REWARD_ADS_CLICKED = "reward_ads_clicked";
    public static final String EVENT_REWARD_SHOW_ERROR = "reward_ads_show_error";

    public static final String EVENT_INIT_ADS_SYSTEM_START = "init_ads_system_start";
    public static final String EVENT_INIT_ADS_SYSTEM_END = "init_ads_system_end";

    public static final String EVENT_AD_IMPRESSION = "ad_impression";
    public static final String EVENT_AD_REVENUE = "ad_revenue";

    public static final String EVENT_ELEMENT_OPENED = "element_opened";
    public static final String EVENT_OPEN_DISCORD = "open_discord";

    public static final String EVENT_GAME_MODES_PROGRESSION = "jb_gamemodes_progression";
    public static final String EVENT_GAME_MODES_JB_GAMEMODES_TOTAL = "jb_gamemodes_total";
    public static final String EVENT_USER_HAVE_SAVE = "user_have_save";
    public static final String EVENT_VIDEO_1 = "video_1";
    public static final String EVENT_VIDEO_5 = "video_5";
    public static final String EVENT_VIDEO_10 = "video_10";
    public static final String EVENT_VIDEO_25 = "video_25";
    public static final String EVENT_VIDEO_30 = "video_30";
    public static final String EVENT_VIDEO_50 = "video_50";
    public static final String EVENT_VIDEO_100 = "video_100";
    public static final String EVENT_VIDEO_WATCHED = "video_watched";
    public static final String SEND_FORCE_REVENUE_TO_FACEBOOK = "send_force_revenue_to_facebook";

    /**
     * Listener given to init; it stays null until init runs, so subclasses must not call it
     * earlier.
     */
    protected IAnalyticsListener m_analyticsManager;
    protected Activity m_context;
    /**
     * Volatile so that a subclass setting this flag from another thread is seen by IsInitialized
     * callers without locking. Nothing in this class sets it, so it stays false unless a subclass
     * does.
     */
    protected volatile boolean m_initialized = false;
    private static final String TAG = "!*** GameAnalytics";

    /**
     * hmParams must not be null. A missing CONTEXT entry leaves m_context null, and an entry that
     * is not an Activity makes the cast throw ClassCastException.
     */
    public void init(IAnalyticsListener listener, Map<String, Object> hmParams) {
        this.m_analyticsManager = listener;
        m_context = (Activity) hmParams.get(CONTEXT);
    }

    /**
     * Default ignores verified purchases; providers that report them override this.
     */
    public void OnVerifiedInApp(Map<String, Object> properties) {

    }

    public boolean IsInitialized() {
        return m_initialized;
    }

    /**
     * Default ignores permission results.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    /**
     * Returns an empty string, not null, so callers can use the result without a null check when a
     * provider has no user id.
     */
    public String getUserId() {
        return "";
    }


    /**
     * Each of the four setProfileAttribute overloads only passes a name to Log, whose body is
     * empty. By default, profile attributes are therefore dropped until a subclass overrides them.
     */
    public void setProfileAttribute(String identity, int value) {
        Log("setProfileAttribute");
    }

    @Override
    public void setProfileAttribute(String identity, String value) {
        Log("setProfileAttribute");
    }

    @Override
    public void setProfileAttribute(String identity, boolean value) {
        Log("setProfileAttribute");
    }

    @Override
    public void setProfileAttribute(Map<String, String> params) {
        Log("setProfileAttribute");
    }

    /**
     * Same no-op default as setProfileAttribute: the value is not stored anywhere.
     */
    public void concatProfileAttribute(String identity, String value) {
        Log("concatProfileAttribute");
    }

    /**
     * Empty body, so every Log call in this class does nothing.
     */
    private void Log(String message) {
    }
}
