/*
 * Collects analytics events from the game and fans them out to several analytics providers, which
 * are loaded by reflection and kept in a shared static map keyed by provider name. Construction
 * creates one event queue per name listed in the analytics_libs resource. init then starts two
 * background jobs, provider setup and user-id linking that waits on ready callbacks, and a
 * scheduler that drains the queues every two seconds into providers that report themselves
 * initialized. Activity lifecycle calls are forwarded to every registered provider, and pausing
 * stops draining without discarding queued events. Install-referrer utm values and a once-per-day
 * "dau" event are also reported through the providers.
 */
package com.dalbelio.analytics;

import android.app.Activity;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.dalbelio.Utils.Utils;
import com.dalbelio.doodleeverything.Game;
import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.iAnalytics.AnalyticsEverything;
import com.dalbelio.iAnalytics.IAnalyticsListener;
import com.dalbelio.iAnalytics.IAnalyticsProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JAnalyticsManager implements IAnalyticsListener, InstallReferrerStateListener {
    private static final String TAG = "!*** AnalyticsManagerJava";
    /**
     * The provider names double as keys in mAnalyticsProviders and must match the entries in
     * analytics_libs, because event queues are looked up by the same string.
     */
    public static final String FIREBASE = "Firebase";
    public static final String ADJUST="Adjust";
    public static final String TENJIN = "Tenjin";
    public static final String FACEBOOK = "FacebookAnalytics";
    public static final String DEV2DEV = "Dev2Dev";
    public static final String APPSFLYER = "AppsFlyer";

    /**
     * Resource keys read through Game.getGameResource(); a missing Tenjin key or dev2dev id makes
     * initialization skip that provider.
     */
    public static final String DEV2DEV_APP_ID = "dev2dev";
    public static final String TENJIN_SDK_KEY = "tenjin";
    public static final String APPSFLYER_KEY = "apps_flyer_key";

    /**
     * Two threads so that setUserId, which blocks on m_setUserIdLock until the ready callbacks
     * arrive, does not hold up provider initialization on the other thread.
     */
    ExecutorService m_initExecutor = Executors.newFixedThreadPool(2);
    private final Object m_setUserIdLock = new Object();
    /**
     * Single thread, so queued setDefaultConfig jobs run strictly one after another and each waits
     * in turn for the dev2dev provider.
     */
    private ExecutorService m_d2dInitAbTestExecutor = Executors.newSingleThreadExecutor();
    /**
     * Start of the current counted day in epoch milliseconds, cached from the day_start_time
     * setting; zero means not yet loaded or never stored.
     */
    long mDayStartTime = 0;

    /**
     * Scratch total used only by debugGetEventsCount; it is a field because the forEach lambda
     * there cannot add to a local variable.
     */
    int debugCount = 0;
    /**
     * One queue per provider name from analytics_libs; the key set is fixed in the constructor, so
     * events for a provider not listed there are never queued.
     */
    private ConcurrentHashMap<String, BlockingQueue<AnalyticsEvent>> m_eventsQueues;

    /**
     * Single thread, so all sends to providers happen one at a time on this thread.
     */
    private final ScheduledExecutorService m_senderEventsExecutor;
    /**
     * Volatile because onPause and onResume write it on the caller's thread while the sender
     * thread reads it.
     */
    private volatile boolean m_isPaused;
    /**
     * Static and public, so registered providers are shared by every instance and reachable from
     * other code; a ConcurrentHashMap because the init thread writes while the sender, setUserId
     * and UI threads read.
     */
    public static Map<String, IAnalyticsProvider> mAnalyticsProviders = new ConcurrentHashMap<>();
    public static final String DEV2DEV_AB_TEST_ENABLE = "dev2dev_ab_test_enable";
    public static final String GDPR = "gdpr";
    public static final String FIREBASE_CUSTOM_AD = "fireabase_custom_ad";

    GameService m_gameService;
    Activity m_mainActivity;
    private InstallReferrerClient mReferrerClient;
    /**
     * Read only by getAdCampaign; nothing in this class assigns it, so it stays null until set
     * from outside.
     */
    public HashMap<String, String> m_tenjinAttributes;

    public static final String FB_UTM_CAMPAIGN = "fb_utm_campaign";
    public static final String FB_UTM_MEDIUM = "fb_utm_medium";
    public static final String FB_UTM_SOURCE = "fb_utm_source";
    /**
     * Resource type used to build the reflective R class name in getResourceId.
     */
    private static final String RESOURCE_STRING = "string";

    public JAnalyticsManager() {
        Log("JAnalyticsManager");
        m_senderEventsExecutor = Executors.newSingleThreadScheduledExecutor();
        m_eventsQueues = new ConcurrentHashMap<>();
        // Example: an analytics_libs value of "Firebase;AppsFlyer" yields two empty queues keyed
        // Firebase and AppsFlyer. The names come from the game resource, so this works before init
        // has supplied the activity.
        for (String providerName : getAnalyticsProvidersNames().split(";")) {
            m_eventsQueues.put(providerName, new LinkedBlockingQueue<>());
        }
    }

    public void init(GameService gameService, Activity activity) {
        Log("init>>");
        m_gameService = gameService;
        m_mainActivity = activity;

        // Both jobs run concurrently on the two-thread pool; setUserId rechecks provider state
        // before each wait, so it does not depend on which job starts first.
        m_initExecutor.execute(() -> {
            setUserId();
        });
        m_initExecutor.execute(() -> {
            initAnalyticsProviders();
            Log("init complete");
            onInitAnalyticsProviders();
        });
        // The sender starts at once; events added before providers finish initializing stay in
        // their queues until the provider reports IsInitialized.
        startSendEventsProcess();
        Log("init<<");
    }

    private void onInitAnalyticsProviders() {
        m_gameService.onInitAnalyticsProviders();
    }

    /**
     * Loads each provider by class name, so a provider whose class is absent from the build
     * throws, the exception is caught, and the remaining providers still initialize. Everything
     * here runs on the init thread in a fixed order.
     */
    private void initAnalyticsProviders() {
        Log("initAnalyticsProviders >>");
        // The first version seen is stored once and never overwritten; e.g. a first launch on 1.0
        // stores 1.0, and after an update to 1.1 this still returns 1.0.
        String initial_app_version = Game.getGameResource().getSetting("initial_app_version", "");
        if (initial_app_version.isEmpty()) {
            initial_app_version = m_gameService.getVersion();
            Game.getGameResource().setSetting("initial_app_version", initial_app_version);
        }
        Log("initial_app_version  " + initial_app_version);
        // INFO: Firebase Analytics
        try {
            AnalyticsEverything analytics = (AnalyticsEverything) Class.forName("com.dalbelio.firebase.FirebaseImpl").newInstance();
            if (analytics != null) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("Context", m_mainActivity);
                params.put("initial_app_version", initial_app_version);
                params.put("ab_test_group", m_gameService.m_abTestGroup);
                params.put("CUSTOM_AD", Game.getGameResource().getString(FIREBASE_CUSTOM_AD, ""));
                // Firebase, Adjust, Tenjin and Facebook are registered before init is called, so
                // the map can hold them while they are still starting; readers check IsInitialized
                // before relying on them.
                mAnalyticsProviders.put(FIREBASE, analytics);
                analytics.init(this, params);
                Log("init Firebase OK");
            }
        } catch (Exception e) {
            Log("Firebase not found");
        }
        // INFO: Adjust Analytics
        try {
            AnalyticsEverything analytics = (AnalyticsEverything) Class.forName("com.dalbelio.adjust.AdjustImpl").newInstance();
            if (analytics != null) {
                HashMap<String, Object> paramAdjust = new HashMap<>();
                paramAdjust.put("Context", m_mainActivity);
                mAnalyticsProviders.put(ADJUST, analytics);
                analytics.init(this, paramAdjust);
                Log("init Adjust OK");
            }
        } catch (Exception ignored) {
        }
        // INFO: check TENJIN key param
        String sdk_key = Game.getGameResource().getString(TENJIN_SDK_KEY, null);
        // Tenjin is only attempted when its key resource passes Utils.valid.
        if (Utils.valid(sdk_key)) {
            Log("init Tenjin ");
            Log("init Tenjin sdk key: " + sdk_key);
            try {
                AnalyticsEverything analytics = (AnalyticsEverything) Class.forName("com.dalbelio.Tenjin.Tenjin").newInstance();
                if (analytics != null) {
                    HashMap<String, Object> paramTenjin = new HashMap<>();
                    paramTenjin.put("Context", m_mainActivity);
                    paramTenjin.put("sdk_key", sdk_key);
                    mAnalyticsProviders.put(TENJIN, analytics);
                    analytics.init(this, paramTenjin);
                    Log("endCreate tenjin ");
                }
            } catch (Exception e) {
                Log("error create tenjin ");
            }
        }
        // INFO: Facebook
        Log("init facebook ");
        try {
            AnalyticsEverything analytics = (AnalyticsEverything) Class.forName("com.dalbelio.analytics.facebook.FacebookAnalyticsImpl").newInstance();
            if (analytics != null) {
                HashMap<String, Object> paramFB = new HashMap<>();
                paramFB.put("Context", m_mainActivity);
                mAnalyticsProviders.put(FACEBOOK, analytics);
                analytics.init(this, paramFB);
                Log("init facebook ok");
            }
        } catch (Exception e) {
            Log("error init facebook ");
            e.printStackTrace();
        }

        // INFO: check D2D appID param
        String appID = Game.getGameResource().getString(DEV2DEV_APP_ID, null);
        // dev2dev is only attempted when its app id resource is non-null and non-empty.
        if (appID != null && !appID.isEmpty()) {
            Log("init dev2dev ");
            try {
                AnalyticsEverything analytics;
                analytics = (AnalyticsEverything) Class.forName("com.dalbelio.dev2dev.Dev2DevImpl").newInstance();
                if (analytics != null) {
                    HashMap<String, Object> paramD2d = new HashMap<>();
                    paramD2d.put("Context", m_mainActivity);
                    paramD2d.put("appId", appID);
                    paramD2d.put("initial_app_version", initial_app_version);
                    paramD2d.put(DEV2DEV_AB_TEST_ENABLE, m_gameService.isAbTestEnable());
                    analytics.init(this, paramD2d);
                    // Registered after init and before onD2DReady, so the woken setUserId loop
                    // finds dev2dev in the map.
                    mAnalyticsProviders.put(DEV2DEV, analytics);
                    onD2DReady();
                    Log("init dev2dev ok");
                }
            } catch (Exception e) {
                Log("error create dev2dev ");
            }
        }
        // INFO: AppsFlyer Analytics
        try {
            AnalyticsEverything analytics = (AnalyticsEverything) Class.forName("com.dalbelio.Metrica.AppsFlyerImpl").newInstance();
            if (analytics != null) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("Context", m_mainActivity);
                // A missing key resource yields null, which is passed to the provider as is.
                String appsFlyerKey = Game.getGameResource().getString(APPSFLYER_KEY, null);
                params.put("Context", m_mainActivity);
                params.put(APPSFLYER_KEY, appsFlyerKey);
                analytics.init(this, params);
                mAnalyticsProviders.put(APPSFLYER, analytics);
                // Same order as dev2dev: register first, then wake setUserId.
                onAppsflyerReady();
            }
        } catch (Exception e) {
            Log("FatalError: Create AppsFlyer Analytics analytics system");
        }
        // Runs after every provider attempt, so Firebase and dev2dev are already registered when
        // the parsed referrer is dispatched to them.
        checkInstallReferrer();
        Log("initAnalyticsProviders <<");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log("onRequestPermissionsResult>>");
        try {
            // Forwards only when some provider is registered under the GDPR key; this class itself
            // registers none under it, and exceptions from the provider are swallowed.
            IAnalyticsProvider analytics = mAnalyticsProviders.get(GDPR);
            if (analytics != null) {
                Log("gdpr not null");
                analytics.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else {
                Log("gdpr is null");
            }
        } catch (Exception ignored) {
        }
    }

    public void onResume() {
        Log("onResume>>");
        // Cleared first so the sender resumes draining on its next tick.
        m_isPaused = false;

        for (Map.Entry<String, IAnalyticsProvider> entry : mAnalyticsProviders.entrySet()) {
            IAnalyticsProvider analytics = entry.getValue();
            analytics.onResume();
        }
        // The dau event goes straight to each provider, bypassing the queues and the
        // initialization check that the sender applies.
        if (DAU()) {
            Log("is dau");
            for (Map.Entry<String, IAnalyticsProvider> entry : mAnalyticsProviders.entrySet()) {
                IAnalyticsProvider analytics = entry.getValue();
                analytics.Event("dau");
            }
        } else {
            Log("no dau");
        }
        Log("onResume<<");
    }

    public void onPause() {
        for (Map.Entry<String, IAnalyticsProvider> entry : mAnalyticsProviders.entrySet()) {
            IAnalyticsProvider analytics = entry.getValue();
            analytics.onPause();
        }
        // Set after providers are paused; queued events are kept and sent once onResume clears the
        // flag.
        m_isPaused = true;

    }

    public void onStop() {
        for (Map.Entry<String, IAnalyticsProvider> entry : mAnalyticsProviders.entrySet()) {
            IAnalyticsProvider analytics = entry.getValue();
            analytics.onStop();
        }
    }

    public void onDestroy() {
        // The referrer client exists only on the run that requested the referrer.
        if (mReferrerClient != null) {
            mReferrerClient.endConnection();
        }
        for (Map.Entry<String, IAnalyticsProvider> entry : mAnalyticsProviders.entrySet()) {
            IAnalyticsProvider analytics = entry.getValue();
            analytics.onDestroy();
        }
    }

    /**
     * Returns true at most once per counted day and persists the day start, so the answer survives
     * restarts.
     */
    boolean DAU() {
        Log("check dau");
        Date dateNow = new Date();
        boolean isDAU = false;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (mDayStartTime == 0) {
            mDayStartTime = Game.getGameResource().getSettingLong("day_start_time", 0);
        }
        // First check ever: stores midnight of today in the Europe/Moscow zone and counts this
        // call as a daily visit.
        if (mDayStartTime == 0) {
            Calendar moscow = Calendar.getInstance(TimeZone.getTimeZone("Europe/Moscow"));
            moscow.set(moscow.get(Calendar.YEAR), moscow.get(Calendar.MONTH), moscow.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            mDayStartTime = moscow.getTimeInMillis();
            Game.getGameResource().setSettingLong("day_start_time", mDayStartTime);
            isDAU = true;
        } else {
            Calendar moscow = Calendar.getInstance(TimeZone.getTimeZone("Europe/Moscow"));
            long diff = moscow.getTimeInMillis() - mDayStartTime;
            long diffSeconds = diff / 1000;
            Log("current diff sec: " + diffSeconds);
            // The test is more than 24 hours since the stored midnight, not a calendar date
            // change. Example: with Monday 00:00 stored, Tuesday 00:30 gives 86,400 + 1,800
            // seconds, so it is a new day and Tuesday 00:00 becomes the start; Monday 23:00 does
            // not count.
            if (diffSeconds > 24 * 3600) {
                moscow.set(moscow.get(Calendar.YEAR), moscow.get(Calendar.MONTH), moscow.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                mDayStartTime = moscow.getTimeInMillis();
                Game.getGameResource().setSettingLong("day_start_time", mDayStartTime);
                moscow.getTime();
                Log("new day current time:" + dateFormat.format(dateNow));
                isDAU = true;
            }
        }
        return isDAU;
    }

    public boolean getResourceBoolean(String keyName, boolean def) {
        return Game.getGameResource().getBoolean(keyName, def);
    }

    /**
     * Resolves a string resource by reflection on the app's generated R$string class and falls
     * back to def on any failure, including an unknown key or no activity yet.
     */
    private String getResourceString(String keyName, String def) {
        String value;
        try {
            int resId = getResourceId(keyName);
            value = m_mainActivity.getResources().getString(resId);
        } catch (Exception e) {
            Log("Can't get resource " + keyName + e);
            value = def;
        }
        return value;
    }

    private int getResourceId(String keyName) throws NoSuchFieldException, ClassNotFoundException, IllegalArgumentException, IllegalAccessException {
        // Example: for package p and key k this reads the static int field k of class p.R$string.
        return Class.forName(m_mainActivity.getPackageName() + ".R$" + RESOURCE_STRING).getField(keyName).getInt(null);
    }

    /**
     * Values are stored as long settings; the int arguments and defaults are widened to long.
     */
    public long getUserSharedPreferences(String key, int defValue) {
        return Game.getGameResource().getSettingLong(key, defValue);
    }

    public void setUserSharedPreferences(String key, int value) {
        Game.getGameResource().setSettingLong(key, value);
    }

    /**
     * Profile attributes go only to dev2dev; the call does nothing until that provider is
     * registered.
     */
    public void setUserPrefs(String pref, int value) {
        IAnalyticsProvider analytics = mAnalyticsProviders.get(DEV2DEV);
        if (analytics != null) {
            analytics.setProfileAttribute(pref, value);
        }
    }

    public void setUserPrefs(String pref, String value) {
        IAnalyticsProvider analytics = mAnalyticsProviders.get(DEV2DEV);
        if (analytics != null) {
            analytics.setProfileAttribute(pref, value);
        }
    }

    public void concatUserPrefs(String key, String value) {
        // Runs on the common fork-join pool, so it returns before the attribute is written and
        // separate calls are not ordered relative to each other.
        CompletableFuture.runAsync(() -> {
            IAnalyticsProvider analytics = mAnalyticsProviders.get(DEV2DEV);
            if (analytics != null) {
                analytics.concatProfileAttribute(key, value);
            }
        });
    }

    /**
     * Sends the same map to Firebase and dev2dev asynchronously; a null map does nothing, and each
     * provider is skipped if it is not registered when the task runs.
     */
    public void setUserPrefs(Map<String, String> objectMap) {
        CompletableFuture.runAsync(() -> {
            if (objectMap != null) {
                IAnalyticsProvider analytics = mAnalyticsProviders.get(FIREBASE);
                if (analytics != null) {
                    analytics.setProfileAttribute(objectMap);
                }
                IAnalyticsProvider analyticsD2D = mAnalyticsProviders.get(DEV2DEV);
                if (analyticsD2D != null) {
                    analyticsD2D.setProfileAttribute(objectMap);
                }
            }
        });
    }

    /**
     * Prefers Adjust, then AppsFlyer; the provider's id may be null, and an empty string means
     * neither is registered.
     */
    public String getUserId() {
        if (mAnalyticsProviders.containsKey(ADJUST)) {
            String userId = mAnalyticsProviders.get(ADJUST).getUserId();
            if (userId != null) {
                Log("adjust user id: " + userId);
            } else {
                Log("adjust user id is null ! ");
            }
            return userId;
        } else if (mAnalyticsProviders.containsKey(APPSFLYER)) {
            String userId = mAnalyticsProviders.get(APPSFLYER).getUserId();
            if (userId != null) {
                Log("appsflyer user id: " + userId);
            } else {
                Log("appsflyer user id is null ! ");
            }
            return userId;
        }
        return "";
    }

    public boolean isAnalyticsEnabled(String analyticsName) {
        return mAnalyticsProviders.containsKey(analyticsName) && mAnalyticsProviders.get(analyticsName) != null;
    }

    /**
     * Returns the t_campaign entry when present, otherwise an empty string.
     */
    public String getAdCampaign() {
        if (m_tenjinAttributes != null && m_tenjinAttributes.containsKey("t_campaign")) {
            return m_tenjinAttributes.get("t_campaign");
        }
        return "";
    }

    public String getAnalyticsProvidersNames() {
        String providers = getResourceString("analytics_libs");
        Log(providers);
        return providers;
    }

    /**
     * Checks the configured names from analytics_libs, not the registered providers, so it says
     * whether a provider is expected even before it loads.
     */
    private boolean isProviderPresent(String providerName) {
        boolean res = m_eventsQueues.containsKey(providerName);
        Log("*** isProviderPresent:" + providerName + "  " + res);
        return res;
    }

    public boolean isAnalyticsProvidersReady(String providerName) {
        IAnalyticsProvider analyticsProvider = mAnalyticsProviders.get(providerName);
        if (analyticsProvider != null) {
            return  analyticsProvider.IsInitialized();
        }
        return false;
    }

    /**
     * This public overload reads the game resource and is the one the constructor uses; the
     * private two-argument overload reads Android string resources instead.
     */
    public String getResourceString(String name) {
        return Game.getGameResource().getString(name, "");
    }

    @Override
    public void onAbTestConfigUpdate(boolean last, Map<String, String> parameters) {
        Log("onAbTestConfigUpdate: successful: " + last);
        // group_name falls back to an empty string when parameters is null or has no group_name
        // entry.
        String group_name = "";
        if (parameters != null) {
            if (parameters.containsKey("group_name")) {
                group_name = parameters.get("group_name");
            }
        }
        Log(group_name);
        m_gameService.onAbTestConfigUpdate(last, group_name);
    }

    public void setDefaultConfig(String config) {
        Log("setDefaultConfig >>");
        // The job polls every 200 ms until dev2dev is registered, hands it the config once and
        // ends; an interrupt during sleep ends the job with a RuntimeException.
        m_d2dInitAbTestExecutor.execute(new Runnable() {
            @Override
            public void run() {

                while (true) {
                    if (mAnalyticsProviders.containsKey(DEV2DEV)) {
                        mAnalyticsProviders.get(DEV2DEV).setDefaultConfig(config);
                        break;
                    } else {
                        Log("wait init d2d");
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }

                Log("stop wait init dev2dev2");
            }
        });
        Log("setDefaultConfig <<");
    }

    private void checkInstallReferrer() {
        Log("checkInstallReferrer>>");
        // The flag is stored before connecting, so the referrer is requested at most once per
        // install, whether or not the connection succeeds.
        boolean check = Game.getGameResource().getSettingBoolean("checkInstallReferrer", false);
        if (!check) {
            Log("checkInstallReferrer1");
            Game.getGameResource().setSettingBoolean("checkInstallReferrer", true);
            mReferrerClient = InstallReferrerClient.newBuilder(m_mainActivity).build();
            mReferrerClient.startConnection(this);
        }
        Log("checkInstallReferrer<<");
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {

    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Only OK reads the referrer; the other responses store nothing and, since the flag is
        // already set, are not retried on later launches.
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                try {
                    ReferrerDetails response = mReferrerClient.getInstallReferrer();
                    String referrerUrl = response.getInstallReferrer();
                    Log("Referrer: " + referrerUrl);
                    parseReferrer(referrerUrl);
                    // The connection is also ended in onDestroy if it is still held then.
                    mReferrerClient.endConnection();
                } catch (RemoteException e) {

                }
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                break;
            default:
                break;
        }
    }

    private void parseReferrer(String referrer) {
        // Matches utm_ keys at the start or after an ampersand. Example:
        // "utm_source=abc&utm_medium=cpc&x=1" gives jb_source=abc and jb_medium=cpc; x is ignored,
        // and a repeated key keeps its last value.
        String regex = "(^|&)utm_([^&=]+)=([^&]*)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(referrer);
        Map<String, String> map = new HashMap<>();
        while(matcher.find()) {
            String key = matcher.group(2);
            String value = matcher.group(3);
            map.put("jb_" + key, value);
        }
        // Dispatched even when empty, to Firebase and dev2dev asynchronously.
        setUserPrefs(map);
    }

    // Waits for the providers to get ready:
    // 1. If AppsFlyer is present, its user id is sent to dev2dev as ad_tracker_id
    // 2. The dev2dev user id is set to Firebase as user_id
    void setUserId() {

        Log ("setUserId>>");

        // When AppsFlyer is not configured its step counts as done from the start, so only the
        // dev2dev-to-Firebase step is awaited.
        boolean isAppsFlyerChecked = !isProviderPresent(APPSFLYER);
        boolean isD2DChecked = false;

        try {
            synchronized (m_setUserIdLock) {
                // Both checks run at once and again each time a ready callback wakes this loop. It
                // only exits when both are done; otherwise it waits for the next callback.
                for (;;) {
                    if (isProviderPresent(APPSFLYER) && !isAppsFlyerChecked) {
                        isAppsFlyerChecked = checkAppsflyerUserid();
                    }
                    if (!isD2DChecked) {
                        isD2DChecked = checkD2DUserId();
                    }
                    Log ("wait next");

                    if (isAppsFlyerChecked && isD2DChecked) {
                        break;
                    }
                    // Releases the lock while waiting; since the ready callbacks must hold it to
                    // notify, no signal can fall between the failed checks above and this wait.
                    m_setUserIdLock.wait();
                }
            }
        } catch (InterruptedException e) {
            Log(e.toString());
        }
        Log ("setUserId<<");
    }

    /**
     * Succeeds only when both providers are registered, dev2dev is initialized and AppsFlyer has a
     * non-empty id; that id is then stored as the dev2dev attribute ad_tracker_id.
     */
    boolean checkAppsflyerUserid() {
        // AppsFlyer
        Log("*** checkAppsflyerUserid");
        IAnalyticsProvider analyticsAppsFlyer = mAnalyticsProviders.get(APPSFLYER);
        IAnalyticsProvider analyticsD2D = mAnalyticsProviders.get(DEV2DEV);

        if (analyticsAppsFlyer != null && analyticsD2D != null) {
            Log("check d2d and appsflyer ready");
            String af_user_id = analyticsAppsFlyer.getUserId();
            boolean d2dReady = analyticsD2D.IsInitialized();
            if (d2dReady && af_user_id != null && !af_user_id.isEmpty()) {
                Log("*** set user prefs: " + af_user_id);
                setUserPrefs("ad_tracker_id", af_user_id);
                Log("*** checkAppsflyerUserid:stop");
                return true;
            } else {
                Log("wait d2d and appsflyer");
            }
        }
        return false;
    }

    /**
     * Succeeds only when Firebase and dev2dev are both registered and initialized and dev2dev
     * returns a non-empty id, which is then set as the Firebase user_id attribute.
     */
    boolean checkD2DUserId() {
        // DEV2DEV
        Log("*** checkD2DUserId");
        IAnalyticsProvider analyticsFirebase = mAnalyticsProviders.get(FIREBASE);
        IAnalyticsProvider analyticsD2D = mAnalyticsProviders.get(DEV2DEV);

        if (analyticsFirebase != null && analyticsD2D != null) {
            Log("check d2d and firebase ready");
            boolean firebaseReady = analyticsFirebase.IsInitialized();
            if (analyticsD2D.IsInitialized() && firebaseReady) {
                String d2d_user_id = analyticsD2D.getUserId();
                Log("*** set firebase user id: " + d2d_user_id);
                if (!d2d_user_id.isEmpty()) {
                    analyticsFirebase.setProfileAttribute("user_id", d2d_user_id);
                    Log("*** checkD2DUserId:stop" );
                    return true;
                }
            } else {
                Log("wait d2d and firebase");
            }
        }
        return false;
    }

    @Override
    public void onD2DReady() {
        synchronized (m_setUserIdLock) {
            Log("*** onD2DReady");
            // notify wakes a single waiter; setUserId is the only code here that waits on this
            // lock.
            m_setUserIdLock.notify();
        }

    }

    @Override
    public void onAppsflyerReady() {
        synchronized (m_setUserIdLock) {
            Log("*** onAppsflyerReady");
            m_setUserIdLock.notify();
        }
    }

    @Override
    public void onFirebaseReady() {
        // Not called from this class; when a provider invokes it, it wakes setUserId like the
        // other two callbacks.
        synchronized (m_setUserIdLock) {
            Log("*** onFirebaseReady");
            m_setUserIdLock.notify();
        }
    }

    private void startSendEventsProcess() {
        Log("startSendEventsProcess");
        m_isPaused = false;
        // The first run is immediate and each later one starts 2 s after the previous finishes; an
        // exception escaping this task suppresses every later run, as ScheduledExecutorService
        // specifies.
        m_senderEventsExecutor.scheduleWithFixedDelay(() -> {
            if (!m_isPaused) {
                sendAnalyticsEvents();
            }
        }, 0, 2000, TimeUnit.MILLISECONDS);
    }

    /**
     * Counts events still queued across all provider queues, regardless of whether the providers
     * are ready.
     */
    private int debugGetEventsCount() {
        debugCount = 0;
        m_eventsQueues.forEach((providerName, eventsQueue) -> {
            IAnalyticsProvider analyticsProvider = mAnalyticsProviders.get(providerName);
            List<AnalyticsEvent> events;
            events = new ArrayList<>();
            debugCount += eventsQueue.size();
        });
        return debugCount;
    }

    // Send events in all configured analytics providers
    // Single thread calling for all analytics
    private void sendAnalyticsEvents() {
        m_eventsQueues.forEach((providerName, eventsQueue) -> {
            IAnalyticsProvider analyticsProvider = mAnalyticsProviders.get(providerName);
            // Events for a provider that is unregistered or not yet initialized stay queued for a
            // later tick.
            if (analyticsProvider != null && analyticsProvider.IsInitialized()) {
                List<AnalyticsEvent> events = new ArrayList<>();
                // At most 10 events per provider per tick; e.g. 25 queued events drain as 10, 10
                // and 5 over three ticks about 2 s apart.
                eventsQueue.drainTo(events, 10);

                if (!events.isEmpty()) {
                    sendToProvider(providerName, events);
                }
            }
        });
    }

    public void onAbTestConfigReceived() {
        m_gameService.onAbTestConfigReceived();
    }

    private void sendToProvider(String providerName, List<AnalyticsEvent> events) {
        Log("*** send to provider: " + providerName);
        IAnalyticsProvider analyticsProvider = mAnalyticsProviders.get(providerName);
        if (analyticsProvider != null) {
            for (AnalyticsEvent event: events) {
                Log("    *** process send to provider: " + providerName + ",  " + event.toString());

                // Each event type maps to one provider call; a type not listed here is skipped
                // without being sent.
                if (event.m_eventType == AnalyticsEvent.EVENT_TYPE.SIMPLE_EVENT) {
                    analyticsProvider.Event(event.m_eventId);
                } else if (event.m_eventType == AnalyticsEvent.EVENT_TYPE.PARAMS_EVENT) {
                    analyticsProvider.Event(event.m_eventId, event.m_eventParams);
                } else if (event.m_eventType == AnalyticsEvent.EVENT_TYPE.AD_EVENT) {
                    analyticsProvider.EventAdRevenue(event.m_eventParams);
                } else if (event.m_eventType == AnalyticsEvent.EVENT_TYPE.IN_APP_EVENT) {
                    analyticsProvider.EventInApp(event.m_eventParams);
                } else if (event.m_eventType == AnalyticsEvent.EVENT_TYPE.TUTORIAL_EVENT) {
                    analyticsProvider.tutorialProgress(event.m_eventJSON);
                }
            }
        }
    }

    /**
     * The same event object is put into every queue, so each provider receives that one instance
     * and its params map.
     */
    private void addEventToQueues(AnalyticsEvent event) {
        m_eventsQueues.forEach((providerName, eventsQueue) -> {
            eventsQueue.add(event);
        });
    }

    /**
     * Events for a name without a queue are discarded.
     */
    private void addEventToQueues(String providerName, AnalyticsEvent event) {
        BlockingQueue<AnalyticsEvent> queue = m_eventsQueues.get(providerName);
        if (queue != null) {
            queue.add(event);
        }
    }

    public void addEvent(String eventId) {
        Log("*** addEvent: " + eventId);
        addEventToQueues(new AnalyticsEvent(eventId));
    }

    public void addEvent(String eventId, Map<String, Object> params) {
        Log("*** addEvent params: " + eventId);
        addEventToQueues(new AnalyticsEvent(eventId, params));
    }

    public void addEvent(String providerName, String eventId, Map<String, Object> params) {
        // A null params map turns the call into a simple event.
        addEventToQueues(providerName, params == null ? new AnalyticsEvent(eventId) : new AnalyticsEvent(eventId, params));
    }

    // Special processing for ad events
    // All events are recorded in every analytics
    public void addAdRevenueEvent(Map<String, Object> params) {
        Log("*** addAdRevenueEvent: params: " + params.toString());
        // Queued for every provider and delivered through EventAdRevenue rather than Event.
        addEventToQueues(new AnalyticsEvent(AnalyticsEvent.EVENT_TYPE.AD_EVENT, params));
    }

    /**
     * Queued for every provider and delivered through EventInApp.
     */
    public void addEventInAppPurchased(HashMap<String, Object> params) {
        addEventToQueues(new AnalyticsEvent(AnalyticsEvent.EVENT_TYPE.IN_APP_EVENT, params));
    }

    @Override
    public void verifyInAppCallback(boolean b, Map<String, Object> objectMap) {
        Log("verifyInAppCallback");
        // Runs on the common pool; only Adjust is notified, and only when the adjust_inapp_event
        // resource is true and the verification flag b is true.
        CompletableFuture.runAsync(() -> {
            boolean adjustStatus = getResourceBoolean("adjust_inapp_event", false);
            if (adjustStatus) {
                IAnalyticsProvider analytics = mAnalyticsProviders.get(ADJUST);
                if (b && analytics != null) {
                    analytics.OnVerifiedInApp(objectMap);
                }
            }
        });
    }

    public void addTutorialEvent(String providerName, String eventId) {
        // Delivered through tutorialProgress with the event's m_eventJSON.
        addEventToQueues(providerName, new AnalyticsEvent(AnalyticsEvent.EVENT_TYPE.TUTORIAL_EVENT, eventId));
    }

    /**
     * The body is empty, so every Log call in this class produces no output, though its message
     * strings are still built.
     */
    private void Log(String msg) {
    }
}
