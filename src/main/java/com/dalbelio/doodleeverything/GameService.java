/*
 * Bridges the native game engine and Android for one game activity. The constructor stores the
 * activity and this object in static fields, increments the stored session count and runs
 * initGame, which loads optional modules by reflection (billing, game social network, social
 * sharing, remote config) so that any of them may be missing; the ad manager is loaded later
 * through initJavaAdsLibs. Native code calls the public methods for storage, assets, purchases,
 * ads, analytics and links, and results go back through static native ...Callback methods, usually
 * carrying the opaque handle the caller supplied. Lifecycle calls are forwarded to each module
 * that exists, and onResume and onPause install and remove this object as the CppEventManager
 * proxy. Purchases are also mirrored in the inapps setting so retrievePurchasesJ can answer from
 * storage alone.
 */
package com.dalbelio.doodleeverything;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.core.content.FileProvider;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.dalbelio.Utils.Utils;
import com.dalbelio.ads.base.IAdsManager;
import com.dalbelio.ads.base.IAdsManagerCallback;
import com.dalbelio.allieverything.IExtendLibs;
import com.dalbelio.allieverything.IRemoteConfigListener;
import com.dalbelio.analytics.JAnalyticsManager;
import com.dalbelio.appinitsystem.IAppInit;
import com.dalbelio.appinitsystem.IAppInitFactory;
import com.dalbelio.cppevent.CppEventManager;
import com.dalbelio.cppevent.ICppEventListener;
import com.dalbelio.cppevent.ICppEventProxy;
import com.dalbelio.doodleeverything.alarms.AlarmManager;
import com.dalbelio.gamesocialnetworkeverything.GSNEverything;
import com.dalbelio.gamesocialnetworkeverything.IGSNCallback;
import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.IInAppFactory;
import com.dalbelio.inappsystem.InAppCallback;
import com.dalbelio.inappsystem.InAppCallbackExternalSystem;
import com.dalbelio.openframeworks.OFAndroidApp;
import com.dalbelio.socialnetwork.ISocialNetwork;
import com.dalbelio.socialnetwork.ISocialNetworkCallback;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the activity passed to the constructor, so Context calls made on this object, such as
 * getAssets, startActivity and getSystemService, go to that activity. As ICppEventProxy it turns
 * Java events into eventSendToCpp calls, and as IRemoteConfigListener it receives remote config
 * maps and flattens them for native code.
 */
public class GameService extends ContextWrapper implements ICppEventProxy, IRemoteConfigListener {
	/**
	 * Unlike the private Log helper further down, whose body is empty, this helper really passes
	 * its message to Utils.Log under TAG.
	 */
	private static final void LogTapTap(String status) {
		Utils.Log(TAG, status);
	}
	private static final String TAG = "!*** GameService";
	/**
	 * Both are set only by the constructor. getInstance returns null until then, and the static
	 * ...Send methods call getInstance(), so those paths need a live GameService.
	 */
	private static GameService mGameService = null;
	private static GameActivity mGameActivity = null;

	public static final String APPLICATION = "Application";
	private static final int GOOGLE_INAPP_ACTIVITY_CODE = 10002;

	private static final String FILES_DIR_FILES = "files";
	private static final String FILES_DIR_FILE = "file";

	/**
	 * Read from the play_pass_version resource in initGame. isPlayPassVersion also requires a
	 * successful price list fetch, so this flag alone does not make a Play Pass build.
	 */
	private static boolean m_playPassVersion = false;

	private GSNEverything mGameSocialNetwork;
	private ISocialNetwork mFacebookImpl;
	
	private ISocialNetwork mGooglePlus;
	public String m_abTestGroup = "";

	/**
	 * Maps short product ids to full store ids and is loaded from the correctedInApps.json asset.
	 * It stays null when the asset is missing or cannot be parsed, and both lookup methods then
	 * return ids unchanged.
	 */
	JSONObject correctedInApps;

	/**
	 * Has a single thread, so at most one wait-then-show ad task runs at a time.
	 * m_adsRequestInProcess also rejects new show requests while one is still pending.
	 */
	private final ExecutorService m_adsShowExecutor = Executors.newSingleThreadExecutor();
	private final ExecutorService m_initGameExecutor = Executors.newFixedThreadPool(3);
	/**
	 * Runs analytics parsing and ad-event JSON encoding on up to six threads, so events submitted
	 * close together can reach their targets in any order.
	 */
	private final ExecutorService m_sendEventExecutor = Executors.newFixedThreadPool(6);
	/**
	 * Volatile because the show methods set it on the caller's thread and the wait loops clear it
	 * on the executor thread.
	 */
	private volatile boolean m_adsRequestInProcess = false;

	public static GameService getInstance() {
		return mGameService;
	}

	private IInApp mInternalInAppSystem;
	private AndroidSound mAndroidSound;

	private GameUnlockReceiver mGameUnlockReceiver;

	/**
	 * Order matters here. mGameService must be set before initGame, which hands it to the sound
	 * and social modules. The alarm flag is read and then cleared so only this launch sees it. The
	 * session count is incremented and saved before initGame, and initAdsSystem later passes it to
	 * the ad manager.
	 */
	public GameService(GameActivity activity) {
		super(activity);
		Log("GameService()>>");
		mGameService = this;
		mGameActivity = activity;

		// Reading and then clearing LAUNCH_FROM_ALARM makes it a one-shot flag. onResume hands it
		// to native once and then resets the field.
		mLaunchedFromAlarm = Game.getGameResource().getSetting(LAUNCH_FROM_ALARM, false);
		Game.getGameResource().setSetting(LAUNCH_FROM_ALARM, null);

		// A missing count defaults to 0, so the first launch records session 1.
		m_sessionCount = Game.getGameResource().getSetting(SESSION_COUNT, 0);
		m_sessionCount++;
		Game.getGameResource().setSetting(SESSION_COUNT, m_sessionCount);
		Log("session: " + m_sessionCount);

		// A tablet is reported only when the stored activity orientation differs from sensor
		// portrait. A missing setting defaults to sensor portrait, which also forces the phone
		// answer.
		mIsTablet = Utils.isTablet(mGameActivity);
		if(Game.getGameResource().getInteger(ORIENTATION_FROM_ACTIVITY, Integer.valueOf(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)) == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
			mIsTablet = false;
		}

		getSafeArea();
		initGame();

		Log("GameService()<<");
	}

	/**
	 * Set once by pathToAssets when the packaged asset root lists no entries. Because it is
	 * static, the answer outlives the instance that computed it.
	 */
	public static boolean DebugAssets = false;
	public static String folderNameToAssets;
	/**
	 * Resolves a path inside a debug asset folder on external storage, or returns null to mean the
	 * packaged assets should be used. The folder name is computed once and cached in the static
	 * folderNameToAssets. Example: game id g, version type Debug, store GOOGLE and platform PHONE
	 * give the folder g-debug-google-phone. Null is also returned when debug mode is on but that
	 * folder does not exist.
	 */
	private String pathToAssets(String filePath) {
		String s = folderNameToAssets;
		if(s == null) {
			// Starts at 1 so that an IOException while listing the assets leaves debug mode off.
			int filesCount = 1;
			try {
				filesCount = mGameActivity.getAssets().list(File.separator).length;
			} catch (IOException e) {
			}
			if(filesCount == 0) {
				DebugAssets = true;
			}
			folderNameToAssets = "";
			if(DebugAssets) {
				folderNameToAssets = getGameID() + "-" + getVersionType().toLowerCase() + "-" + getStore().toLowerCase() + "-" + (getPlatform().toLowerCase().contains("phone") ? "phone" : "tablet");
			}
		}
		
		if(DebugAssets) {
			String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + folderNameToAssets;
			if(new File(folderPath).exists()) {
				return folderPath + File.separator + filePath;
			}
		}
		
		return null;
	}
	
	public void enableWaiting(boolean value) {
		mGameActivity.longOperation(value);
	}
	public void showSplash(boolean show) {mGameActivity.splashActivate(show);}
	public void showLogo() {mGameActivity.showLogo();}
	public void hideLogo() {mGameActivity.hideLogo();}
	public void setSplashType(String type) {mGameActivity.setTypeSplash(type);}
	/**
	 * Returns an empty string, never null, both when billing is missing and when the billing
	 * module answers null.
	 */
	public String getBonusForInApp(String numerical_ID) {
		String bonus = "";
		if(mInternalInAppSystem == null) {
			return bonus;
		} else {
			bonus = mInternalInAppSystem.getBonusForInApp(numerical_ID);
			if(bonus==null){bonus="";}
			return bonus;
		}
	}

	public static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo();
	}
	/**
	 * These static checks use the older NetworkInfo API and work on any context.
	 * allInternetConnectionIsAvailable uses the capability-based isNetworkAvailable instead, so
	 * the two kinds of check are not the same test.
	 */
	public static boolean isConnected(Context context) {
		NetworkInfo networkInfo = getNetworkInfo(context);
		return (networkInfo != null && networkInfo.isConnected());
	}
	public static boolean isConnectedWifi(Context context) {
		NetworkInfo networkInfo = getNetworkInfo(context);
		return (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
	}
	public static boolean isConnectedMobile(Context context) {
		NetworkInfo networkInfo = getNetworkInfo(context);
		return (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
	}

	public boolean allInternetConnectionIsAvailable() {
		return isNetworkAvailable();
	}

	public boolean wifiInternetConnectionIsAvailable() {
		return isConnectedWifi(mGameActivity);
	}

	public boolean mobileInternetConnectionIsAvailable() {
		return isConnectedMobile(mGameActivity);
	}
	
	/**
	 * mkdirs also returns false when the directory already exists, so a false result does not
	 * always mean failure.
	 */
	public boolean createDirectory(String path) {
		File file = new File(path);
		return file.mkdirs();
	}
	
	/**
	 * Works on the filesystem path as given. Unlike isFileExists, it never looks in the packaged
	 * assets.
	 */
	public boolean deleteFile(String path) {
		File file = new File(path);
		return file.delete();
	}
	
	/**
	 * Checks only the packaged assets, never the filesystem. A leading slash is stripped because
	 * asset paths are relative, and the asset counts as existing only if it can be opened.
	 */
	public boolean isFileExists(String path) {
		if(path.startsWith("/")) {
			path = path.substring(1);
		}
		
		boolean fileExists = false;
		AssetManager assetManager = getAssets();
		try {
		    InputStream input = assetManager.open(path);
		    if(input != null) {
		    	fileExists = true;
		    	input.close();
		    }
		} catch (IOException e) {
		}
		return fileExists;
	}
	
	/**
	 * Builds one line per entry: the name, a comma, then d for a directory or f for a file, and a
	 * newline. Example: a file a and a folder b give "a,f\nb,d\n", in whatever order listFiles
	 * returns. A missing directory makes listFiles return null, the loop throws, and the empty
	 * string built so far is returned.
	 */
	public String getDirList(String path) {
		String fileStr = "";
		try {
			File dir = new File(path);
			File[] fileList = dir.listFiles();
			for(int i = 0; i<fileList.length; ++i) {
				fileStr += fileList[i].getName() + ",";
				if(fileList[i].isDirectory()) {
					fileStr += "d";
				} else {
					fileStr += "f";
				}
				fileStr += "\n";
			}
		} catch(Exception e) {
		}
		return fileStr;
	}
	
	private static JAnalyticsManager m_analyticsManager;
	/**
	 * The analytics manager is created first because lifecycle calls use it without null checks.
	 * setDocPath must run before OFAndroidApp.init_onCommonThread receives docPath(). cacheDirs
	 * runs early so that directory listings are ready before native asks for them. A module that
	 * fails to load leaves its field null.
	 */
	private void initGame() {
		Log("initGame>>");

		m_analyticsManager = new JAnalyticsManager();

		setDocPath();
		cacheDirs();

		m_playPassVersion = getResourceBoolean(PLAY_PASS_VERSION, false);
		initCorrectedInApps(mGameActivity);
		createGooglePlus();
		mAndroidSound = new AndroidSound(mGameService);

		AlarmManager.createNotificationChannel(mGameActivity);
		createGameSocialNetwork(false);
		createInternalInAppSystem();

		initRemoteConfig();

		mGameUnlockReceiver = new GameUnlockReceiver();
		// onDestroy unregisters this same receiver, so the two calls must stay paired.
		mGameActivity.registerReceiver(mGameUnlockReceiver, new IntentFilter());

		// Hands native code the document path and the asset manager. It comes last, once every
		// Java module it may call back into has been set up.
		OFAndroidApp.init_onCommonThread(mGameService, docPath(), getAssets());
		Log("initGame<<");
	}

	/**
	 * Keys looked up in Game.getGameResource(). The STORE_ID_* values are compared against the
	 * lower-cased store_id resource, so they must stay lower case.
	 */
	public static final String AB_TEST_GROUP = "ab_test_group";
	public static final String SUPPORT_REMOTE_NOTIFICATION = "support_remote_notification";
	public static final String SUPPORT_LOCAL_NOTIFICATION = "support_local_notification";
	public static final String TWITTE_CONSUMER_OAUTH = "twitter_callback_oauth";
	public static final String TWITTE_CONSUMER_KEY = "twitter_consumer_key";
	public static final String TWITTE_CONSUMER_SECRET = "twitter_consumer_secret";
	public static final String FACEBOOK_APP_ID = "facebook_app_id";
	public static final String DISCORD_URL = "discord_url";
	public static final String GAME_SHORT_VARIANT = "GameShortVariant";
	public static final String PRODUCT_DETAILS_EAN = "product_details_ean";
	public static final String STORE_ID = "store_id";
	public static final String STORE_ID_AMAZON = "amazon";
	public static final String STORE_ID_AMAZON_ARBOR = "amazon_arbor";
	public static final String STORE_ID_GOOGLE = "google";
	public static final String STORE_ID_PLAYPHONE = "playphone";
	public static final String STORE_ID_NOOK = "nook";
	public static final String STORE_ID_PIXTEL = "pixtel";
	public static final String STORE_ID_BAZAR = "bazar";
	public static final String STORE_ID_HUAWEI = "huawei";
	public static final String STORE_ID_TRICOLOR = "tricolor";
	public static final String HUAWEI_DRM_ID = "HUAWEI_DRM_ID";
	public static final String HUAWEI_DRM_PUBLIC_KEY = "HUAWEI_DRM_PUBLIC_KEY";
	public static final String UDID = "UDID";
	public static final String SHORT_GAME_ID = "short_game_id";
	public static final String APP_NAME = "app_name";
	public static final String PKG_NAME = "PKG_NAME";
	public static final String PLATFORM = "platform";
	public static final String GAME_ID = "game_id";
	public static final String REVIEW_URL = "review_url";
	public static final String FULL_MARKET_LINK = "fullMarketLink";
	public static final String VERSION_TYPE = "version_type";
	public static final String SUPPORT_FLUSH = "is_need_flush";
	public static final String SUPPORT_SEND_MAIL = "can_send_mail";
	public static final String HAS_DISABLE_NET = "has_disable_net";
	public static final String GAME_SERVICE_APP_ID = "game_service_app_id";
	public static final String SIZE_AVAILABLE_RAM = "need_available_ram";
	public static final String PLAY_PASS_VERSION = "play_pass_version";
	static final String SESSION_COUNT = "session_count";
	public static final String LAUNCH_FROM_ALARM = "launchFromAlarm";
	public static final String ORIENTATION_FROM_ACTIVITY = "orientationFromActivity";
	public static final String FAST_SPEED_AD = "fast_speed_ad";
	public static final String INITIAL_APP_VERSION = "initial_app_version";

	/**
	 * Empty until setDocPath runs in initGame.
	 */
	private String DOC_PATH = "";
	public IAdsManager mAdManager;

	/**
	 * Uses the data-dir folder named file if it already exists; otherwise it uses files and
	 * creates it. mkdir creates only the last path component, so a prefixed path such as files/p
	 * is created only when files itself exists.
	 */
	private void setDocPath() {
		String doc_path_files = makeDocPath(FILES_DIR_FILES);
		String doc_path_file = makeDocPath(FILES_DIR_FILE);

		File file = new File(doc_path_files);
		File file2 = new File(doc_path_file);
		if(!file2.exists()) {
			file.mkdir();
			DOC_PATH = doc_path_files;
		} else {
			DOC_PATH = doc_path_file;
			Log("present path " + doc_path_file);
		}

	}

	/**
	 * Builds dataDir/folderName, adding /prefix when an app-init module loaded by reflection
	 * supplies a non-null prefix. Example: dataDir /d, folder files and prefix p give /d/files/p.
	 * Any reflection failure is swallowed and leaves the folder name unchanged.
	 */
	private String makeDocPath(String folderName) {
		File files = new File(mGameActivity.getApplicationInfo().dataDir);

		try {
			IAppInitFactory factory = null;
			Class<?> classObj = Class.forName("com.dalbelio.appinitimpl.AppInitFactory");
			factory = (IAppInitFactory) classObj.newInstance();
			if(factory != null) {
				IAppInit init = factory.getImpl();
				if(init != null) {
					String prefix = init.getDocumentPathPrefix();
					Log("prefix: " + prefix);
					if(prefix != null) {
						folderName += "/" + prefix;
					}
				} else {
					Log("com.dalbelio.appinitsystem.IAppInit is null");
				}
			} else {
				Log("com.dalbelio.appinitsystem.IAppInitFactory is null");
			}
		} catch(Exception e) {}

		files = new File(files, folderName);
		return files.getAbsolutePath();
	}

	public String docPath() {
		return DOC_PATH;
	}

	/**
	 * Loads the billing module by reflection. The activity, request code and public key are passed
	 * only for the google and playphone stores; other stores get an empty argument map. Any
	 * exception sets mInternalInAppSystem to null, which every in-app method here treats as having
	 * no billing. mHaveZeroPriceInApp is reset so that a value from an earlier call cannot carry
	 * over.
	 */
	public void createInternalInAppSystem() {
		Log("createInternalInAppSystem>>");
		boolean createOk = false;
		mHaveZeroPriceInApp = false;
		try {
			Class<?> classObj = Class.forName("com.dalbelio.inappimpl.InAppFactory");
			IInAppFactory iInAppFactory = (IInAppFactory) classObj.newInstance();

			HashMap<String, Object> args = new HashMap<String, Object>();
			String storeId = getResourceString(STORE_ID);
			String storeIdLower = storeId.toLowerCase();
			if(storeIdLower.equals(STORE_ID_GOOGLE) || storeIdLower.equals(STORE_ID_PLAYPHONE)) {
				Log("STORE_ID_GOOGLE");
				args.put("mMainActivity", mGameActivity);
				args.put("mActivityCode", GOOGLE_INAPP_ACTIVITY_CODE);
				args.put("mPublicKey", getResourceString("playstore_public_key"));
			}
			Log("createInternalInAppSystem try");
			mInternalInAppSystem = iInAppFactory.createImpl(args);
			// Purchases reported through this default callback reach native with opaque 0, since
			// no native caller handle exists for them. All the work, including analytics, runs on
			// the common thread.
			mInternalInAppSystem.setDefaultBuyInAppCallback(new InAppCallback() {
				@Override
				public void callback(final HashMap<String, Object> args) {
					OFAndroidApp.invokeOnCommonThread(new Runnable() {
						@Override
						public void run() {
							Log("DefaultBuyInAppCallback:" + "buyInAppSend:");
							String receiptString = (String) args.get("receiptString");
							Boolean success = (Boolean) args.get("success");
							String errorMsg = (String) args.get("errorMsg");
							String inAppId = (String) args.get("inAppId");
							Log("receiptString: " + receiptString + "  success: " + success + " errorMsg: " + errorMsg + "  inAppId: " + inAppId);

							buyInAppSend(0, receiptString, success, errorMsg, inAppId);
							Log("setDefaultBuyInAppCallback:" + "buyInAppSend:" + "ok");

							eventBuyInApp(inAppId,receiptString);
							sendPurchaseEventExtCallback(receiptString);
						}
					});

				}
			});

			// onCreate runs only after the default callback is installed, so a purchase reported
			// during creation already has a handler.
			mInternalInAppSystem.onCreate();

			createOk = true;
		} catch(Exception e) {
			Log("endCreateInternalInAppSystem:error!!!!! ");
			e.printStackTrace();
			mInternalInAppSystem = null;
		}
		Log("endCreateInternalInAppSystem " + (createOk));
	}

	/**
	 * Passes the activity and this service to the module. A failure leaves mGooglePlus null, which
	 * isGooglePlaySupport reports as unsupported.
	 */
	private void createGooglePlus() {
		Log("createSocialNetwork");
		try {
			Class<?> classObj = Class.forName("com.dalbelio.socialnetworkimpl.SocialNetworkImpl");
			mGooglePlus = (ISocialNetwork) classObj.newInstance();

			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("mActivity", mGameActivity);
			args.put("mService", mGameService);
			mGooglePlus.createImpl(args);
		} catch(Exception e) {
			mGooglePlus = null;
		}
		Log("endCreateSocialNetwork " + (mGooglePlus != null));
	}
	/**
	 * Saves whether the game social network stays enabled, for the google store only.
	 * onActivityResult stores false after the player signs out.
	 */
	private void setSupportGSN(boolean isSupport) {
		if(getResourceString(STORE_ID, "").toLowerCase().equals(STORE_ID_GOOGLE)) {
			Game.getGameResource().setSetting("supportGSN", isSupport);
		}
	}
	/**
	 * Returns true when force is set or when the store is not google. For google it returns the
	 * stored supportGSN flag, which defaults to true.
	 */
	private boolean getSupportGSN(boolean force) {
		if(!force) {
			String storeId = getResourceString(STORE_ID);
			if(storeId != null) {
				if(storeId.toLowerCase().equals(STORE_ID_GOOGLE)) {
					return Game.getGameResource().getSetting("supportGSN", true);
				}
			}
		}

		return true;
	}
	/**
	 * isConnect true means a connect requested by the player, as showAchievements does; false is
	 * the automatic path used at startup and resume. The automatic path is skipped when
	 * disableGSN_onStart is set. The stored support flag is consulted only when an instance
	 * already exists.
	 */
	private void createGameSocialNetwork(boolean isConnect) {
		Log("createGameSocialNetwork>>");
		if(mGameSocialNetwork != null && !getSupportGSN(isConnect)) {
			return;
		}
		if(Game.getGameResource().getBoolean("disableGSN_onStart", false) && !isConnect) {
			Log("disableGSN_onStart");
			Log("createGameSocialNetwork<<");
			return;
		}
		Log("createGameSocialNetwork 2");
		try {
			String storeId = getResourceString(STORE_ID, "").toLowerCase();

			Class<?> classObj = Class.forName("com.dalbelio.gamesocialnetworkimpl.GSNImpl");
			mGameSocialNetwork = (GSNEverything) classObj.newInstance();
			Log("createGameSocialNetwork1");

			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("mMainActivity", mGameActivity);
			HashMap<String, String> mAchievements = null;
			HashMap<String, String> mLeaderboard = null;
			String prefix = null;
			String[] achievementsName;
			// Only the google and amazon stores get achievement and leaderboard id maps. For other
			// stores args holds only the activity.
			if(storeId.equals(STORE_ID_GOOGLE)) {
				Log("createGameSocialNetwork2");
				prefix = "google_";
				args.put("mAppId", getResourceString(GAME_SERVICE_APP_ID));
				args.put("mAutoConnect", isConnect);
			} else if(storeId.equals(STORE_ID_AMAZON) || storeId.equals(STORE_ID_AMAZON_ARBOR)) {
				prefix = "amazon_";
			}
			if(prefix != null) {

				// Names come from a space-separated resource list. Each id is read from the key
				// prefix+name with dots replaced by underscores, and defaults to the string null.
				// Example: prefix google_ and name ach.first read the key google_ach_first.
				achievementsName = getResourceString(prefix + "all_achievments").split(" ");
				mAchievements = new HashMap<String, String>();
				for(String achievement : achievementsName) {
					mAchievements.put(achievement, getResourceString((prefix + achievement).replace(".", "_"), "null"));
				}

				String leaderboardName = getResourceString(prefix + "all_leaderboard");
				// When the leaderboard list is null, no map is built and null is put under
				// mLeaderboard.
				if(leaderboardName != null){
					achievementsName = leaderboardName.split(" ");
					mLeaderboard = new HashMap<String, String>();
					for(String leaderboard : achievementsName) {
						mLeaderboard.put(leaderboard, getResourceString((prefix + leaderboard).replace(".", "_"), "null"));
					}
				}
				
				args.put("mAchievements", mAchievements);
				args.put("mLeaderboard", mLeaderboard);
			}

			Log("createGameSocialNetwork3");
			// A false return keeps the instance in the field; only an exception clears it.
			if(!mGameSocialNetwork.createImpl(args)) {
				Log("Can't create game social network");
			}
		} catch(Exception e) {
			mGameSocialNetwork = null;
		}
		Log("endCreateGameSocialNetwork " + (mGameSocialNetwork != null));
	}

	private GSNEverything mLootsie;
	/**
	 * Each mLootsie call that shows UI is posted to the UI thread. All of these methods do nothing
	 * while the field is null.
	 */
	public void showAchievementsLootsie() {
		if(mLootsie != null) {
			mGameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLootsie.showAchievements(null);
				}
			});
		}
	}

	public void showRewardsLootsie() {
		if(mLootsie != null) {
			mGameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLootsie.showReward();
				}
			});
		}

	}

	public boolean isConnectLootsie() {
		boolean isConnect = false;
		if(mLootsie != null) {
			isConnect = mLootsie.isConnect();
		}
		return isConnect;
	}

	public void reportAchivementInLootsie(final String achievement) {
		if(mLootsie != null) {
			mGameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					mLootsie.reportAchievement(achievement, 100);
				}
			});

		}

	}

	public void setVisibleReward(final boolean visible, final String type) {
		if(mLootsie != null) {
			mGameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLootsie.setVisibleReward(visible, type);
				}
			});

		}
	}

	public String getAchivemenet() {
		if(mLootsie != null) {
			return mLootsie.getAchivement();
		}
		return "";
	}

	public String getUserId_2() {
		if(mLootsie != null) {
			return mLootsie.getUserId();
		}
		return null;
	}

	public void registerLootsie() {
		if(mLootsie != null) {
			mLootsie.connectToGameCenter(null);
		}
	}

	/**
	 * Destroys each module and nulls its field so later calls treat it as missing, then stops the
	 * native side and unregisters the receiver from initGame. The ad and event executors are shut
	 * down, so work submitted to them afterwards is rejected.
	 */
	public void onDestroy() {
		Log("onDestroy");
		m_analyticsManager.onDestroy();
		if(mGameSocialNetwork != null) {
			mGameSocialNetwork.onDestroy();
			mGameSocialNetwork = null;
		}
		if(mInternalInAppSystem != null) {
			mInternalInAppSystem.onDestroy();
			mInternalInAppSystem = null;
		}
		if(mLootsie != null) {
			mLootsie.onDestroy();
			mLootsie = null;
		}
		OFAndroidApp.destroy_onCommonThread();

		mGameActivity.unregisterReceiver(mGameUnlockReceiver);
		m_adsShowExecutor.shutdown();
		m_sendEventExecutor.shutdown();
		Log("onDestroy end");
	}

	public void exitGame() {
		Log("-->>exit game!!!!!");
		mGameActivity.finish();
	}

	/**
	 * Sets the static GameUnlockReceiver.IS_NEED_RELOAD flag when the receiver exists, then
	 * forwards the restart to billing.
	 */
	public void onRestart() {
		if(mGameUnlockReceiver != null) {
			GameUnlockReceiver.IS_NEED_RELOAD = true;
		}
		if(mInternalInAppSystem != null) {
			mInternalInAppSystem.onRestart();
		}
	}

	private IExtendLibs m_remoteConfig;
	/**
	 * Installs this object as the event proxy and attaches listeners before native resumes, so
	 * events raised during resume can reach Java; onPause removes the proxy. Pending alarms and
	 * shown notifications are cleared on every return to the foreground.
	 */
	public void onResume() {
		Log("onResume>>");
		
		CppEventManager.setProxy(this);
		attachEvents();
		if(digitalStarImpl != null) {
			digitalStarImpl.onResume();
		}
		
		clearLocalNotifications();
		if(m_analyticsManager != null) {
			m_analyticsManager.onResume();
		}

		// Passes the one-shot alarm flag and then clears it, so later resumes report false.
		OFAndroidApp.resume_onCommonThread(mLaunchedFromAlarm);
		mLaunchedFromAlarm = false;
		if(mAndroidSound != null) {
			mAndroidSound.onResume();
		}
		if(mInternalInAppSystem != null) {
			mInternalInAppSystem.onResume();
		}
		if(mGameSocialNetwork != null) {
			mGameSocialNetwork.onResume(mGameActivity);
		} else {
			// A missing game social network is retried on every resume. This includes one
			// destroyed after a sign-out, unless disableGSN_onStart is set.
			createGameSocialNetwork(false);
		}
		if(mFacebookImpl != null) {
			mFacebookImpl.onResume(getResourceString(FACEBOOK_APP_ID));
		}
		if(mLootsie != null) {
			mLootsie.onResume(mGameActivity);
		}
		Log("onResume<<");
	}

	public void onStart() {
		Log("onStart>>");
		if(mFacebookImpl != null) {
			mFacebookImpl.onStart();
		}
		if(mGameSocialNetwork != null) {
			mGameSocialNetwork.onStart(mGameActivity);
		}
		if(mGooglePlus != null) {
			mGooglePlus.onStart();
		}
		Log("onStart<<");
	}

	/**
	 * Modules pause first, then native, then analytics. The proxy is removed last, so no Java
	 * events reach native while the game is paused.
	 */
	public void onPause() {
		Log("onPause>>");
		if(mAndroidSound != null) {
			mAndroidSound.onPause();
		}
		if(mInternalInAppSystem != null) {
			mInternalInAppSystem.onPause();
		}
		if(mGameSocialNetwork != null) {
			mGameSocialNetwork.onPause();
		}
		if(mLootsie != null) {
			mLootsie.onPause();
		}
		OFAndroidApp.pause_onCommonThread();
		if(m_analyticsManager != null) {
			m_analyticsManager.onPause();
		}
		CppEventManager.setProxy(null);

		Log("onPause<<");
	}

	public void onStop() {
		Log("onStop>>");
		if(mFacebookImpl != null) {
			mFacebookImpl.onStop();
		}
		if(mGooglePlus != null) {
			mGooglePlus.onStop();
		}
		if(mInternalInAppSystem != null) {
			mInternalInAppSystem.onStop();
		}
		m_analyticsManager.onStop();
		Log("onStop<<");
	}

	/**
	 * Each module present receives every result, whatever the requestCode. After the game social
	 * network handles the result, a sign-out is saved as unsupported and the instance is destroyed
	 * and nulled.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log("onActivityResult");
		if(mFacebookImpl != null) {
			mFacebookImpl.onActivityResult(requestCode, resultCode, data);
		}

		if(mInternalInAppSystem != null) {
			mInternalInAppSystem.handleActivityResult(requestCode, resultCode, data);
		}

		if(mGameSocialNetwork != null) {
			mGameSocialNetwork.onActivityResult(requestCode, resultCode, data);
			// isLogOut is read only after onActivityResult, because the sign-out state can change
			// while the module handles the result.
			boolean isLogoutGSN = mGameSocialNetwork.isLogOut();
			setSupportGSN(!isLogoutGSN);
			if(isLogoutGSN) {
				mGameSocialNetwork.onDestroy();
				mGameSocialNetwork = null;
			}
		}

		if(mGooglePlus != null) {
			mGooglePlus.onActivityResult(requestCode, resultCode, data);
		}

		if(mAdManager != null) {
			mAdManager.onActivityResult(requestCode, resultCode, data);
		}
		Log("onActivityResult end");
	}

	public void onNewIntent(Intent intent) {
		if(mInternalInAppSystem != null) {
			mInternalInAppSystem.onNewIntent(intent);
		}
	}

	public void onSaveInstanceState(Bundle state) {
	}

	/**
	 * Back is always consumed by returning true, so the default back action never runs from here.
	 * Native hears of the press only in a Play Pass build whose price list has been fetched and
	 * contains a zero-price item. All other keys return false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (isPlayPassVersion() && haveZeroPriceInApps()) {
				OFAndroidApp.backPressed_onCommonThread();
			}

			return true;
		}
		}
		return false;
	}

	private void changeStoredVersionType(String versionType) {
		Game.getGameResource().setSetting("version", versionType);
	}

	private String getStoredVersionType() {
		return Game.getGameResource().getSetting("version", null);
	}

	/**
	 * Gives the same answer as isInAppEnabled, including false when billing is missing.
	 */
	private boolean checkInAppEnabled() {
		if(!isInAppEnabled()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns null when the Player constructor throws IOException. callback is the native handle,
	 * passed through unchanged.
	 */
	public Player createPlayer(String path, long callback) {
		try {
			return new Player(mGameActivity, path, callback);
		} catch (IOException e) {
			Log("Can't create player for \"" + path + "\"");
			return null;
		}
	}

	public AndroidSound getAndroidSound() {
		return mAndroidSound;
	}

	public String getUDID() {
		return Utils.getUDID(mGameActivity);
	}

	public String getAdvID() {
		return "";
	}

	/**
	 * Any exception from the lookup produces an empty country string.
	 */
	public String getCountry() {
		String country = "";

		try {
			country = Utils.getCountry(mGameActivity);
		} catch (Exception e) {
		}

		Log("country = " + country);
		return country;
	}

	public String getCurrentConnectBSSID() {
		return Utils.getCurrentBSSID(mGameActivity);
	}
	
	public String getAdMobID() {
		return "";
	}

	/**
	 * Starts an activity for the custom shop-details action with the EAN as an extra. It returns
	 * false when starting the activity throws, for example when no activity handles the action.
	 */
	public boolean nookStore(String product_EAN13) {
		try {
			Intent intent = new Intent();
			intent.setAction("com.bn.sdk.shop.details");
			intent.putExtra(PRODUCT_DETAILS_EAN, product_EAN13);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mGameActivity.startActivity(intent);
		} catch (Exception e) {
			Log("nookStore = Exception: " + e.getLocalizedMessage());
			return false;
		}

		return true;
	}

	/**
	 * Tries three routes in order. The literal BAZAAR_REVIEW opens this package's details page in
	 * the store app set on the intent. A JSON argument such as {"store":"nook","ean":"123"} opens
	 * the nook shop, while JSON naming any other store does nothing. Text that is not JSON, or
	 * JSON without a store key, throws JSONException and falls through to openLink.
	 */
	public void openBrowserWithUrl(String url) {
		Log("openBrowserWithUrl: " + url);
		if(url.equals("BAZAAR_REVIEW")) {
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setData(Uri.parse("bazaar://details?id=" + getPackage()));
			intent.setPackage("com.farsitel.bazaar");
			startActivity(intent);
			return;
		}
		try {
			JSONObject json = new JSONObject(url);
			String shopName = (String) json.get("store");
			if(!shopName.equals(STORE_ID_NOOK)) {
				return;
			}
			String ean = json.getString("ean");
			nookStore(ean);
			return;
		} catch(JSONException e) {
			e.printStackTrace();
		}

		if(!openLink(url)) {
			Log("Couldn't open browser with url \"" + url + "\"");
		}
	}

	public boolean isCanSendMail() {
		return Game.getGameResource().getBoolean(SUPPORT_SEND_MAIL);
	}

	/**
	 * Builds a send intent with two save files from the public Downloads folder as attachments.
	 * The files are exposed through FileProvider with read permission granted, and a chooser is
	 * shown. Any exception, including a FileProvider failure, is only logged.
	 */
	public void sendMail(String email, String subject, String body) {
		try {
			Intent mailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			mailIntent.setType("text/plain");
			mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
			mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			mailIntent.putExtra(Intent.EXTRA_TEXT, body);

			mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			String screenPath = download.getPath() + "/episode1_save.xml";

			ArrayList<Uri> uris = new ArrayList<>();

			Uri episodeSaveUri = FileProvider.getUriForFile( this,
					"dalbelio.doodlegod_hd_blitz.provider",
					new File(download, "episode1_save.xml"));

			Uri elementsSaveUri = FileProvider.getUriForFile( this,
					"dalbelio.doodlegod_hd_blitz.provider",
					new File(download, "opened_elements_save.xml"));
			uris.add( episodeSaveUri );
			uris.add( elementsSaveUri );
			mailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			mailIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
			mGameActivity.startActivity(Intent.createChooser(mailIntent, ""));
		} catch (Exception e) {
			Log("Couldn't send mail");
		}
	}

	/**
	 * Returns null if getPackageName throws.
	 */
	public String getPackage() {
		String packageName = null;
		try {
			packageName = mGameActivity.getPackageName();
		} catch (Exception e) {
		}
		return packageName;
	}
	/**
	 * Static because the static retrievePriceListSend sets them from billing callbacks.
	 * isPlayPassVersion and haveZeroPriceInApps read them.
	 */
	private static boolean m_priceListRetrived = false;
	private static boolean mHaveZeroPriceInApp = false;
	/**
	 * Clears the retrieved flag first, so isPlayPassVersion stays false until this request
	 * succeeds. When billing is missing, native gets no reply at all. When billing exists but is
	 * disabled, native gets an immediate failure with empty prices.
	 */
	public void retrievePriceList(String commodityList, long callbackOpaque) {
		m_priceListRetrived = false;
		Utils.Log(TAG, "retrievePriceList " + commodityList);
		try {
			if(mInternalInAppSystem != null) {
				if(!checkInAppEnabled()) {
					Log("retrievePriceList: inApp not enabled");
					retrievePriceListSend(false, "", callbackOpaque);
					return;
				}
				// Splits on commas as given: "a,b" gives [a, b] and "a, b" keeps the space in "
				// b".
				List<String> skuList = Arrays.asList(commodityList.split(","));
				InAppCallback inAppCallback = new InAppCallback() {
					@Override
					public void callback(HashMap<String, Object> args) {
						Boolean success = (Boolean) args.get("success");
						String prices = (String) args.get("prices");
						Long callbackOpaque = (Long) args.get("opaque");
						retrievePriceListSend(success, prices, callbackOpaque);
					}
				};

				mInternalInAppSystem.retrievePriceList(skuList, callbackOpaque, inAppCallback);
			}
		} catch (Exception e) {
			Log("Couldn't retrieve price list");
		}
	}
	/**
	 * Synchronized on the class, like the native callback it calls. Success sets
	 * m_priceListRetrived and nothing here clears it again; only retrievePriceList does. Native is
	 * called last with the original prices string.
	 */
	public static synchronized void retrievePriceListSend(boolean success, String prices, long callbackOpaque) {
		Log("PricesGet: " + "success: " + success);

		if (success == true) {
			m_priceListRetrived = true;
		}
		try {
			// A missing haveZeroPrice field gives an empty string and so false. The check ignores
			// case, so True also counts. Prices that cannot be parsed, such as the empty string
			// sent on failure, throw and leave the flag unchanged.
			String haveZeroPrice = new JSONObject(prices.trim()).optString("haveZeroPrice").trim();

			mHaveZeroPriceInApp = Boolean.parseBoolean(haveZeroPrice);
			Log("haveZeroPrice: " + mHaveZeroPriceInApp);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			retrievePriceListCallback(success, prices, callbackOpaque);
		} catch (Exception e) {
		}
	}

	/**
	 * The module's map of SKU to receipt becomes a JSON array through mapToJsonArray before it
	 * reaches native. When billing is missing or disabled, native gets no reply.
	 */
	public void retrievePurchases(long callbackOpaque) {
		Log("retrievePurchases>>");

		try {
			if(checkInAppEnabled() && mInternalInAppSystem != null) {
				InAppCallback inAppCallback = new InAppCallback() {
					@Override
					public void callback(HashMap<String, String> skuMap, long callbackOpaque, boolean success) {
						retrievePurchasesSend(mapToJsonArray(skuMap), callbackOpaque);
					}
				};
				mInternalInAppSystem.retrievePurchases(callbackOpaque, inAppCallback);
			}
		} catch (Exception e) {
			Log("Couldn't retrieve purchases");
		}
	}

	public static void retrievePurchasesSend(String itemsSkuJson, long callbackOpaque) {
		Log("items " + itemsSkuJson);
		retrievePurchasesCallback(itemsSkuJson, callbackOpaque);
	}

	public boolean isInAppEnabled() {
		if(mInternalInAppSystem != null) {
			return mInternalInAppSystem.isInAppEnabled();
		}
		return false;
	}

	/**
	 * Only checks that the module loaded. isInAppEnabled also asks the module whether billing is
	 * usable.
	 */
	public boolean hasInAppSupport() {
		return mInternalInAppSystem != null;
	}

	public boolean hasNonConsumableInApps() {
		if(mInternalInAppSystem != null) {
			return mInternalInAppSystem.hasNonConsumableInApps();
		}
		Utils.Log("Game doesn't have internal inapp system");
		return false;
	}
	/**
	 * Returns without any native callback when billing is disabled or not ready. Otherwise
	 * rendering is paused before the purchase UI opens and resumed in the result callback on the
	 * common thread, before buyInAppSend saves the purchase and calls native; analytics follow.
	 */
	public void buyInApp(final String inAppId, final long callbackOpaque) {
		Log("buyInApp= " + inAppId);
		try {
			if(!checkInAppEnabled()) {
				Log("retrievePriceList: inApp not enabled");
				return;
			}
			// Safe to call before the null check below, because checkInAppEnabled has already
			// returned false when the module is missing.
			if(!mInternalInAppSystem.isInAppReady()) {
				Log("retrievePriceList: inApp not ready");
				return;
			}
			if (mInternalInAppSystem != null) {
				InAppCallback inAppCallback = new InAppCallback() {

					@Override
					public void callback(final HashMap<String, Object> args) {
						OFAndroidApp.invokeOnCommonThread(new Runnable() {
							@Override
							public void run() {

								Long opaque = (Long) args.get("opaque");
								String receiptString = (String) args.get("receiptString");
								Boolean success = (Boolean) args.get("success");
								String errorMsg = (String) args.get("errorMsg");
								String inAppId = (String) args.get("inAppId");
								Log("receiptString: " + receiptString + "  success: " + success + " errorMsg: " + errorMsg + "  inAppId: " + inAppId);
								resumeRender();
								buyInAppSend(opaque, receiptString, success, errorMsg, inAppId);

								eventBuyInApp(inAppId,receiptString);
								sendPurchaseEventExtCallback(receiptString);
							}
						});
					}
				};
				// Paused only after the callback exists; if buyInApp throws, the catch below
				// resumes rendering.
				pauseRender();
				mInternalInAppSystem.buyInApp(inAppId, callbackOpaque, inAppCallback);
			}
		} catch (Exception e) {
			Log("Couldn't buy In-App item: " + e.toString());
			resumeRender();
			final String errorString = e.toString();
			// Rendering resumes, and the exception is reported as a failed purchase from a new
			// thread, so the native callback runs outside this call's stack.
			new Thread(new Runnable() {
				public void run() {
					buyInAppSend(callbackOpaque, "", false, errorString, inAppId);
				}
			}).start();
		}
	}

	/**
	 * Expects the receipt as JSON with Data, Sig, currency and priceAmountMicros, where Data is
	 * itself JSON holding productId and orderId. Any missing field throws and the whole event is
	 * dropped. An empty currency also skips the event.
	 */
	public void eventBuyInApp(String productIdCpp, String receiptString){
		Log("eventBuyInApp: " + productIdCpp);

		JSONObject json;
		HashMap<String, Object> parameters = new HashMap<>();
		parameters.put("ReceiptString", receiptString);
		try {
			json = new JSONObject(receiptString.trim());
			String data = json.getString("Data");
			String sig = json.getString("Sig");
			String currency = json.getString("currency");
			long amountMicros = json.getLong("priceAmountMicros");
			Log("eventBuyInApp: " + productIdCpp + " price: " + amountMicros);

			if(currency != null && !currency.isEmpty()) {
				Log("Currency: " + currency);
				JSONObject purchaseDataJson = new JSONObject(data);
				String enProductId = purchaseDataJson.getString("productId");

				Log("fullProductId: " + enProductId);
				String orderId = purchaseDataJson.getString("orderId");
				Log("OrderId: " + orderId);

				parameters.put("FullProductId", enProductId);
				parameters.put("InAppCurrency", currency);
				// The price stays in micros and is sent as a string, for example "990000" for
				// 0.99.
				parameters.put("InAppPriceAmountMicros", "" + amountMicros);
				parameters.put("PurchaseData", data);
				parameters.put("DataSignature", sig);
				parameters.put("OrderId", orderId);
				parameters.put("PublicKey", getResourceString("playstore_public_key"));
				parameters.put("PurchaseToken", getInstance().getPurchaseToken(receiptString));
				m_analyticsManager.addEventInAppPurchased(parameters);
			}
		} catch(Exception e) {
			Log("json error");
		}
	}

	/**
	 * On success, appends {name, base64 receipt, purchaseToken} to the inapps array in the stored
	 * setting and notifies analytics. A receipt with no purchase token is not stored, and a
	 * repeated token is appended again because nothing checks for duplicates. Storage errors are
	 * swallowed, and native always gets the callback afterwards, whether the purchase succeeded or
	 * failed.
	 */
	public static void buyInAppSend(long callbackOpaque, String receiptString, boolean success, String errorMsg, String inAppId) {
		Log("buyInAppSend receiptString=" + receiptString + "   success=" + success + "  errorMsg" + errorMsg);

		if (success == true) {

			final String storedInApps = Game.getGameResource().getSetting("inapps", "");
			Log("stored inapps info: " + storedInApps);

			try {
				String purchaseToken = getInstance().getPurchaseToken(receiptString);
				if (purchaseToken != null && !purchaseToken.isEmpty()) {

					final JSONObject inAppsJson = storedInApps.isEmpty()
							? new JSONObject() : new JSONObject(storedInApps);
					JSONArray inAppsArray;
					if (inAppsJson.has("inapps")) {
						inAppsArray = inAppsJson.getJSONArray("inapps");
					}else{
						inAppsArray = new JSONArray();
					}

					JSONObject singleInapp = new JSONObject();
					singleInapp.put("name", inAppId);

					// getBytes uses the platform default charset, and retrievePurchasesJ decodes
					// with the same default, so the round trip matches.
					String receipt64 = Base64.getEncoder().encodeToString(receiptString.getBytes());

					singleInapp.put("receipt", receipt64);
					singleInapp.put("purchaseToken", purchaseToken);

					Log("receipt:" +receipt64);
					Log("purchaseToken: " + purchaseToken);

					inAppsArray.put(singleInapp);
					inAppsJson.put("inapps", inAppsArray);

					Game.getGameResource().setSetting("inapps", inAppsJson.toString());
					m_analyticsManager.concatUserPrefs("inapps", inAppId);
				}
			}catch (Exception e){
			}

		}
		buyInAppCallback(callbackOpaque, receiptString, success, errorMsg, inAppId);
	}

	/**
	 * Sends nothing to native when billing is disabled or missing, or when the call throws.
	 */
	public void consumeInApp(String purchaseToken, String numerical_ID, final long opaque) {

		try {
			if(checkInAppEnabled() && mInternalInAppSystem != null) {

				InAppCallback inAppCallback = new InAppCallback() {
					@Override
					public void callback(HashMap<String, Object> args) {
						Long opaque = (Long) args.get("opaque");
						Boolean success = (Boolean) args.get("success");
						String errorMsg = (String) args.get("errorMsg");
						String receiptString = (String) args.get("receipt");
						consumeInAppSend(opaque, success, errorMsg, receiptString);
					}
				};
				mInternalInAppSystem.consumeInApp(purchaseToken, numerical_ID , opaque, inAppCallback);
			}
		} catch (Exception e) {
			Log("Couldn't consumeInApp");
		}
	}

	/**
	 * The last argument carries the receipt, which the consume callback reads under the key
	 * receipt; getPurchaseToken pulls the token out of it. On success every stored entry with that
	 * token is removed and the setting is saved again. The native callback runs in every case.
	 */
	public static void consumeInAppSend(long opaque, boolean success, String errorMsg, String purchaseToken) {
		Log("consumeInAppSend success=  " + success + " errorMsg =" + errorMsg + " opaque= " + opaque);

		if(success == true) {

			final String consumedToken = getInstance().getPurchaseToken(purchaseToken);
			final String storedInApps = Game.getGameResource().getSetting("inapps", "");
			Log("stored inapps info: " + storedInApps);

			if (!storedInApps.isEmpty()) {
				try {
					final JSONObject inAppsStored = new JSONObject(storedInApps);

					if (inAppsStored.has("inapps")) {
						final JSONArray inAppsArray = inAppsStored.getJSONArray("inapps");

						for (int i = 0; i < inAppsArray.length(); ++i) {
							final JSONObject inApp = inAppsArray.getJSONObject(i);
							String token = "";
							token = inApp.optString("purchaseToken", "");
							if (consumedToken.equals(token)) {
								// i-- after remove keeps the index on the element that moved into
								// the freed slot, so neighbouring duplicates are removed as well.
								inAppsArray.remove(i--);
							}
						}

						Game.getGameResource().setSetting("inapps", inAppsStored.toString());
					}

				} catch (Exception e) {}
			}
		}
		consumeInAppCallback(opaque, success, errorMsg);
	}

	/**
	 * A stored override from setVersionType wins over the version_type resource. debug is returned
	 * only when reading throws.
	 */
	public String getVersionType() {
		String versionType = "debug";
		try {
			String storedVersionType = getStoredVersionType();
			if (storedVersionType != null)
				versionType = storedVersionType;
			else
				versionType = getOriginalVersionType();
		} catch (Exception e) {
			Log("Couldn't retrieve version type");
		}
		return versionType;
	}

	public String getOriginalVersionType() {
		return getResourceString(VERSION_TYPE);
	}

	public void setVersionType(String versionType) {
		try {
			changeStoredVersionType(versionType);
		} catch (Exception e) {
			Log("Couldn't set version type");
		}
	}

	public String getGameID() {
		return getResourceString(GAME_ID);
	}

	public String getShortGameID() {
		return getResourceString(SHORT_GAME_ID);
	}

	/**
	 * Example: brand B, product P and model M give "B P (M)".
	 */
	public String getDeviceDesc() {
		return Build.BRAND + " " + Build.PRODUCT + " (" + Build.MODEL + ")";
	}

	/**
	 * Tries three sources in turn: review_url if it is BAZAAR_REVIEW or passes either Utils check,
	 * then fullMarketLink if it is a valid URL, then a store-specific link built from the package
	 * name. An unknown store ends in an empty string.
	 */
	public String getReviewUrl() {

		String url = getResourceString(REVIEW_URL);
		if(url.equals("BAZAAR_REVIEW") || Utils.valid(url) || Utils.validURL(url)) {
			return url;
		}
		return getFullMarketLink();
	}

	public String getFullMarketLink() {

		String url = getResourceString(FULL_MARKET_LINK);
		if(Utils.validURL(url)) {
			return url;
		}
		return getUniverseStoreLink();
	}

	/**
	 * store_id is matched in lower case. The nook store uses the fullMarketLink resource as it is,
	 * or an empty string if Utils.valid rejects it.
	 */
	public String getUniverseStoreLink() {
		if(compareResourceString(STORE_ID, STORE_ID_AMAZON)) {
			return "amzn://apps/android?p=" + getPackage();
		}
		if(compareResourceString(STORE_ID, STORE_ID_GOOGLE)) {
			return "https://play.google.com/store/apps/details?id=" + getPackage();
		}
		if(compareResourceString(STORE_ID, STORE_ID_NOOK)) {
			return getResourceValue(FULL_MARKET_LINK);
		}
		return "";
	}

	/**
	 * Returns the resource only when Utils.valid accepts it, and an empty string otherwise.
	 */
	public String getResourceValue(String resourceKey) {
		String value = getResourceString(resourceKey);
		if(Utils.valid(value)) {
			return value;
		}
		return "";
	}

	public String getStore() {
		return getResourceString(STORE_ID).toUpperCase();
	}

	public String getPlatform() {
		return getResourceString(PLATFORM).toUpperCase();
	}

	public String getRegion() {
		String result = "";
		try {
			result = Locale.getDefault().getCountry();
		} catch (Exception e) {
			Log("Couldn't retrieve region");
		}
		return result;
	}

	/**
	 * Produces space-separated upper-case language codes: the default locale's first, then one for
	 * each available locale, so repeats are normal. Example: with default English the result
	 * starts "EN " and every code, including the last, is followed by a space.
	 */
	public String getSystemLocalizationList() {
		String languages = "";

		Locale locales[] = Locale.getAvailableLocales();
		languages += Locale.getDefault().getLanguage().toUpperCase(Locale.US)
				+ " ";
		for (int i = 0; i < locales.length; i++) {
			languages += locales[i].getLanguage().toUpperCase(Locale.US);
			languages += " ";

		}

		return languages;
	}

	String m_versionName= "";
	/**
	 * Built once as versionName.versionCode and cached. Missing values default to 0, so name 1.2
	 * and code 34 give "1.2.34", and nothing gives "0.0".
	 */
	public String getVersion() {
		if(m_versionName.isEmpty()) {
			String versionCode = getResourceString("versionCode", "0");
			String versionName = getResourceString("versionName", "0");
			m_versionName = versionName + "." + versionCode;
			Log(m_versionName);
		}
		return m_versionName;
	}

	/**
	 * The empty-string default matters: callers such as getStore and isDiscordSupport call methods
	 * on the result directly.
	 */
	public String getResourceString(String key) {
		return Game.getGameResource().getString(key,"");
	}

	public String getResourceString(String key, String defaultValue) {
		return Game.getGameResource().getString(key, defaultValue);
	}
	public boolean getResourceBoolean(String key) {
		return getResourceBoolean(key, false);
	}

	public boolean getResourceBoolean(String key, boolean defaultValue) {
		return Game.getGameResource().getBoolean(key, defaultValue);
	}

	public int getResourceIneger(String key, int defaultValue) {
		return Game.getGameResource().getInteger(key, defaultValue);
	}

	public String getApkFileName() {
		return mGameActivity.getPackageResourcePath();
	}

	public boolean isAppInstalled(String packageName) {
		PackageManager pm = mGameActivity.getPackageManager();
		try {
			// Any failure, including NameNotFoundException, means not installed.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception e) {
		}

		return false;
	}
	/**
	 * Precomputed JSON listings keyed by directory and filled by cacheDirs. listDir answers from
	 * this map before touching storage.
	 */
	private Map<String, String> m_cacheDirs;
	/**
	 * Returns a JSON array string of entry names. Only the exact dataDir/files folder is listed on
	 * the filesystem; other paths use the debug asset folder when pathToAssets finds one, and the
	 * packaged assets otherwise. Anything that cannot be listed gives []. Results worked out here
	 * are not added to the cache.
	 */
	private String listDir(String dir) {
		if(m_cacheDirs != null && m_cacheDirs.containsKey(dir)) {
			return m_cacheDirs.get(dir);
		}

		Log("ListDir: " + dir);
		String[] list;
		JSONArray jsonArray = new JSONArray();
		// A slash is prepended before the comparison, so dir must be passed without a leading
		// slash to match dataDir/files.
		if(("/" + dir).equals(mGameActivity.getApplicationInfo().dataDir + "/files")) {
			File file = new File("/" + dir);
			list = file.list();
		} else {
			try {
				if(pathToAssets(dir) != null) {
					list = (new File(pathToAssets(dir))).list();
				} else {
					list = mGameActivity.getAssets().list(dir);
				}
			} catch(IOException e) {
				Log("DirList( " + dir + " )" + " " + " IOException");
				list = null;
			}
		}
		if(list != null) {
			for(int i = 0, len = list.length ; i < len; i++) {
				jsonArray.put(list[i]);
			}
		}
		return jsonArray.toString();
	}

	/**
	 * Reads a whole file and always calls loadResourceCallback, passing an empty array of size 0
	 * on any failure, so native must read 0 bytes as not found. Paths under dataDir/files are read
	 * from disk; everything else is read from the packaged assets with the leading slash removed.
	 * Example: images/a.png becomes an asset read.
	 */
	public void loadResource(String filePath, long opaque) { // to cpp
		byte[] bytes = new byte[0];
		try {

			int extIndex = filePath.lastIndexOf('.');
			String ext = "";
			if(extIndex > 0) {
				ext = filePath.substring(extIndex + 1);
			}

			InputStream is;
			// A path with no separator makes lastIndexOf return -1, substring throws, and the
			// caught exception gives the empty result.
			String dirPath = "/" + filePath.substring(0, filePath.lastIndexOf(File.separator));
			if(filePath.startsWith("/")) {
				filePath = filePath.substring(1);
			}
			if(dirPath.startsWith(mGameActivity.getApplicationInfo().dataDir + "/files")) {
				is = new FileInputStream("/" + filePath);
			} else {
				is = mGameActivity.getAssets().open(filePath);
			}
			bytes = new byte[is.available()];
			is.read(bytes);
			is.close();
		} catch (Exception e) {
		}
		loadResourceCallback(opaque, bytes, Array.getLength(bytes));
	}
	
	/**
	 * openFd throws for assets stored compressed in the APK; that case also returns null.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String path) {
		try {
			return mGameActivity.getAssets().openFd(path);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Starts the external payment activity from the UI thread and passes a serializable callback
	 * in the intent, together with the opaque handle and the service id and key from resources. If
	 * that activity class cannot be loaded, native is told at once that nothing was bought.
	 */
	public void buyManaExternalInAppSystem(final long opaque) {
		try {
			mGameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					InAppCallbackExternalSystem inAppCallback = new InAppCallbackExternalSystem() {
						private static final long serialVersionUID = 1L;
						@Override
						public void callback(HashMap<String, Object> args) {
							Long opaque = (Long) args.get("opaque");
							Boolean isBuy = (Boolean) args.get("isBuy");
							buyManaSendExternalInAppSystem(opaque, isBuy);
						}
						// The empty writeObject and readObject hooks make Java serialization write
						// and read no state for this callback.
						@SuppressWarnings("unused")
						private void writeObject(ObjectOutputStream out) {}
						@SuppressWarnings("unused")
						private void readObject(ObjectInputStream in) {}
					};
					Intent intent = null;
					try {
						Class<?> classObj = Class.forName("com.dalbelio.inappimpl.InAppImpl");
						intent = new Intent(mGameActivity, classObj);
					} catch(Exception e) {
						e.printStackTrace();
						buyManaSendExternalInAppSystem(opaque, false);
						return;
					}
					intent.putExtra("mCallback", inAppCallback);
					intent.putExtra("mOpaque", opaque);
					intent.putExtra("mIdService", getResourceString("fortumo_id_service"));
					intent.putExtra("mSecretKey", getResourceString("fortumo_secret_key"));
					mGameActivity.startActivity(intent);
				}
			});
		} catch (Exception e) {
			Log("Can't create external in-app system");
		}
	}
	
	public static void buyManaSendExternalInAppSystem(long opaque, boolean isBuy) {
		Log("Callback from activity");
		buyManaCallbackExternalInAppSystem(opaque, isBuy);
	}
	
	public void setSharedPreferences(String key, String value) {
		Game.getGameResource().setSetting(key, value);
	}
	
	/**
	 * Returns null when the key was never set.
	 */
	public String getSharedPreferences(String key) {
		return Game.getGameResource().getSetting(key, null);
	}
	
	/**
	 * A result callback is attached only when not yet connected and opaque is non-zero. Opaque 0
	 * connects without reporting back to native.
	 */
	public void connectToGameCenter(long opaque) {
		if(mGameSocialNetwork != null) {
			IGSNCallback callback = null;
			if(!mGameSocialNetwork.isConnect() && opaque != 0) {
				final long callbackOpaque = opaque;
				callback = new IGSNCallback() {
					@Override
					public void callback(boolean isAutoLogin) {
						connectToSocialNetworkCallback(callbackOpaque, isAutoLogin);
					}
				};
			}
			mGameSocialNetwork.connectToGameCenter(callback);
		}
	}
	
	public void reportAchievement(String achievementId, float percentileComplete) {
		if(mGameSocialNetwork != null) {
			mGameSocialNetwork.reportAchievement(achievementId, percentileComplete);
		}
	}
	
	public void reportScore(String leaderboardId, long score) {
		if(mGameSocialNetwork != null) {
			// The module takes the score before the leaderboard id.
			mGameSocialNetwork.reportScore(score, leaderboardId);
		}
	}

	/**
	 * When not connected, the module gets a callback that shows achievements again after an
	 * automatic login succeeds.
	 */
	public void showAchievements() {
		if(mGameSocialNetwork != null) {
			IGSNCallback callback = null;
			if(!mGameSocialNetwork.isConnect()) {
				callback = new IGSNCallback() {
					@Override
					public void callback(boolean isAutoLogin) {
						if(isAutoLogin) {
							mGameSocialNetwork.showAchievements(null);
						}
					}
				};
			}
			mGameSocialNetwork.showAchievements(callback);
		} else {
			// With no module, the request becomes a player-initiated creation (isConnect true),
			// but nothing is shown during this call.
			createGameSocialNetwork(true);
		}
	}
	
	/**
	 * Same connect-then-show pattern as showAchievements, except that no module is created when
	 * none exists.
	 */
	public void showLeaderboard(final String game) {
		if(mGameSocialNetwork != null) {
			IGSNCallback callback = null;
			if(!mGameSocialNetwork.isConnect()) {
				callback = new IGSNCallback() {
					@Override
					public void callback(boolean isAutoLogin) {
						if(isAutoLogin) {
							mGameSocialNetwork.showLeaderboard(game, null);
						}	
					}
				};
			}
			mGameSocialNetwork.showLeaderboard(game, callback);
		}
	}
	
	/**
	 * True whenever the module exists, whether or not the player is signed in.
	 */
	public boolean isConnectToGSN() {
		if(mGameSocialNetwork != null) {
			return true;
		}
		return false;
	}
	
	public boolean isGooglePlaySupport() {
		return mGooglePlus != null;
	}
	/**
	 * mIsConnect and mOpaque are unboxed from the module's map, so a missing key throws
	 * NullPointerException inside the callback.
	 */
	private void connectToGooglePlus(long opaque) {
		if(mGooglePlus != null) {
			mGooglePlus.connect(opaque, new ISocialNetworkCallback() {
				@Override
				public void callback(HashMap<String, Object> args) {
					boolean result = (Boolean)args.get("mIsConnect");
					connectToGooglePlusCallback((Long)args.get("mOpaque"), result, (String)args.get("mId"));
				}
			});
		}
	}
	private void disconnectToGooglePlus() {
		if(mGooglePlus != null) {
			mGooglePlus.disconnect();
		}
	}
	private boolean isConnectToGooglePlus() {
		if(mGooglePlus != null) {
			return mGooglePlus.isConnect();
		}
		return false;
	}
	/**
	 * Rewrites the incoming JSON as {message, link}, with the link taken from review_url. A parse
	 * failure sends an empty string to the module instead of failing. Without a module, native is
	 * told at once that the share failed.
	 */
	private void shareToGooglePlus(String json, final long opaque) {
		if(mGooglePlus == null) {
			shareToGooglePlusCallback(opaque, false);
		} else {
			String message = "";
			String link = "";
			try {
				JSONObject messageJson = Utils.parseInJava(json);
				message = (String)messageJson.get("message");
				link = getResourceString(REVIEW_URL);
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("message", message);
				jsonObject.put("link", link);
				
				json = jsonObject.toString();
			} catch(JSONException e) {
				Utils.Log(TAG, "Faild parse json message");
				json = "";
			}
			mGooglePlus.share(opaque, json, new ISocialNetworkCallback(){
				@Override
				public void callback(HashMap<String, Object> args) {
					boolean result = (Boolean)args.get("mIsConnect");
					shareToGooglePlusCallback((Long)args.get("mOpaque"), result);
				}
			});
		}
	}
	/**
	 * Creates the module once and returns early after that. Its three callbacks read optional keys
	 * and fall back to false, empty strings and opaque 0 when a key, or the whole map, is missing.
	 */
	private void createFacebook() {
		Log("createFacebook");
		if(mFacebookImpl != null) {
			return;
		}
		try {
			Class<?> classObj = Class.forName("com.dalbelio.facebook.FacebookImpl");
			mFacebookImpl = (ISocialNetwork) classObj.newInstance();
			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("mActivity", mGameActivity);
			args.put("connectFacebookCallback", new ISocialNetworkCallback() {
				@Override
				public void callback(HashMap<String, Object> args) {
					boolean result = false;
					String userId = "";
					String accessToken = "";
					String userMail = "";
					long opaque = 0;
					if(args != null) {
						if(args.containsKey("isConnect")) {
							result = (Boolean)args.get("isConnect");
						}
						if(args.containsKey("id")) {
							userId = (String)args.get("id");
						}
						if(args.containsKey("accessToken")) {
							accessToken = (String)args.get("accessToken");
						}
						if(args.containsKey("mail")) {
							userMail = (String)args.get("mail");
						}
						if(args.containsKey("opaq")) {
							opaque = (Long)args.get("opaq");
						}
					}
					connectFacebookCallback(opaque, result, userId, accessToken, userMail);
				}
			});
			args.put("checkLikeFacebookCallback", new ISocialNetworkCallback() {
				@Override
				public void callback(HashMap<String, Object> args) {
					boolean isLike = false;
					long opaque = 0;
					String msg = "";
					if(args != null) {
						if(args.containsKey("isLike")) {
							isLike = (Boolean)args.get("isLike");
						}
						if(args.containsKey("msg")) {
							msg = (String)args.get("msg");
						}
						if(args.containsKey("opaq")) {
							opaque = (Long)args.get("opaq");
						}
					}
					checkLikeFacebookCallback(opaque, isLike, msg);
				}
			});
			args.put("shareFacebookCallback", new ISocialNetworkCallback() {
				@Override
				public void callback(HashMap<String, Object> args) {
					boolean result = false;
					long opaque = 0;
					if(args != null) {
						if(args.containsKey("isShare")) {
							result = (Boolean)args.get("isShare");
						}
						if(args.containsKey("opaq")) {
							opaque = (Long)args.get("opaq");
						}
					}
					shareFacebookCallback(opaque, result);
				}
			});
			args.put("clientToken", getResourceValue("facebook_client_token"));
			mFacebookImpl.createImpl(args);
		} catch(Exception e) {
			mFacebookImpl = null;
		}
		Log("endCreateFacebook");
	}
	
	public boolean isFacebookSupport() {
		Log("isFacebookSupport: " + (mFacebookImpl != null));
		return mFacebookImpl != null;
	}
	
	/**
	 * Without a module, native gets an immediate failure with empty id, token and mail.
	 */
	public void connectFacebook(long opaque) {
		Utils.Log(TAG, "connectFacebook opaque= " + opaque);
		if(mFacebookImpl != null) {
			mFacebookImpl.connect(opaque, null);
		} else {
			connectFacebookCallback(opaque, false, "", "", "");
		}
	}
	
	public void disconnectFacebook() {
		if(mFacebookImpl != null) {
			mFacebookImpl.disconnect();
		} else {
			Log("Facebook impl is null");
		}
	}
	
	public boolean isConnectedFacebook() {
		if(mFacebookImpl != null) {
			return mFacebookImpl.isConnect();
		}
		return false;
	}
	
	public void shareFacebook(String json, final long opaque) {
		if(mFacebookImpl != null) {
			mFacebookImpl.share(opaque, json, null);
		} else {
			shareFacebookCallback(opaque, false);
		}
	}
	
	public void connectAndShareFacebook(String json, final long opaque) {
		if(mFacebookImpl != null) {
			mFacebookImpl.connectAndShare(opaque, json, null);
		} else {
			shareFacebookCallback(opaque, false);
		}
	}
	
	
	public boolean isTwitterSupport() {
		return false;
	}
	
	public void checkLikeFacebook(String pageId, long opaque) {
		checkLikeFacebookCallback(opaque, false, "");
	}
	
	private Boolean mTrimMemory = false;
	
	/**
	 * Only the RUNNING_LOW and RUNNING_CRITICAL levels raise the flag, and isFlushMemory consumes
	 * it once.
	 */
	public void onTrimMemory(int level) {
		if(level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
			synchronized (mTrimMemory) {
				mTrimMemory = true;
			}
		}
	}
	
	/**
	 * Returns available memory in MiB (1048576 bytes each), or 0 when the system reports low
	 * memory, which isFlushMemory treats as a reason to flush.
	 */
	private long getAvailableMemory() {
		android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
		android.app.ActivityManager activityManager = (android.app.ActivityManager)mGameActivity.getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		return mi.lowMemory ? 0 : mi.availMem / 1048576L;
	}
	
	/**
	 * Tells native whether to free memory, and is off unless is_need_flush is set. A pending trim
	 * signal answers true once and is then cleared. Otherwise free MiB is compared with
	 * need_available_ram: with a need of 300, 250 free gives true, 400 free gives false, and the
	 * low-memory 0 gives true.
	 */
	public boolean isFlushMemory(long sizeAll) {
		if(!Game.getGameResource().getBoolean(SUPPORT_FLUSH)) {
			return false;
		}
		long needMemorySize = Long.parseLong(getResourceString(SIZE_AVAILABLE_RAM));
		boolean flush = false;
		synchronized (mTrimMemory) {
			if(mTrimMemory) {
				flush = mTrimMemory;
				mTrimMemory = false;
			}
		}
		if(!flush) {
			long size = getAvailableMemory();
			if(size > 0) {
				flush = size < needMemorySize;
			} else {
				flush = true;
			}
		}
		return flush;
	}
	
	public boolean supportsLocalNotifications() {
		return Game.getGameResource().getBoolean(SUPPORT_LOCAL_NOTIFICATION);
	}

	public boolean supportsRemoteNotifications() {
		return Game.getGameResource().getBoolean(SUPPORT_REMOTE_NOTIFICATION, false);
	}

	public boolean getRemoteNotification() {
		 return true;
	}

	public void setRemoteNotifications(boolean value) {
	}

	public String getAppName() {
		return getResourceString(APP_NAME);
	}

	/**
	 * Schedules an alarm seconds from now, with the app name as title (empty if invalid) and the
	 * text in both remaining text fields; 3600 schedules it one hour ahead. Nothing happens when
	 * local notifications are disabled.
	 */
	public void setupLocalNotification(String text, long seconds) {
		if(!supportsLocalNotifications()) {
			return;
		}
		String title = getAppName();
		if(!Utils.valid(title)) {
			title = "";
		}
		AlarmManager.createAndScheduleAlarm(mGameActivity, title, text, text, System.currentTimeMillis() + seconds * 1000);
	}

	/**
	 * Removes both pending alarms and shown notifications. onResume calls it on every resume.
	 */
	public void clearLocalNotifications() {
		AlarmManager.clearAllAlarms(mGameActivity);
		AlarmManager.clearAllNotifications(mGameActivity);
	}

	///ads
	public boolean haveAd() {
		return mAdManager != null;
	}

	/**
	 * A dedicated single thread, so the delayed ad setup never runs on the caller's thread.
	 */
	ScheduledExecutorService m_initAdsSystem = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Runs initAdsSystem 200 ms later. A repeated call schedules another run, and initAdsSystem
	 * returns early once a manager exists.
	 */
	public void initJavaAdsLibs() {
		m_initAdsSystem.schedule(new Runnable() {
			@Override
			public void run() {
				initAdsSystem();
			}
		}, 200, TimeUnit.MILLISECONDS);
	}

	/**
	 * Gathers ad unit ids, view ids for the chosen layout and the consent value into a string map,
	 * and registers one callback per event kind. It then loads the ad manager by reflection.
	 * Failure leaves mAdManager null, and every ad method here then gives its no-ad answer.
	 */
	private void initAdsSystem() {
		Log("initAdsSystem " + (mAdManager == null));
		if(mAdManager != null) {
			return;
		}
		String udid = getUDID();
		Map<String, String> args = new HashMap<>();
		args.put(SESSION_COUNT, "" + m_sessionCount);
		args.put("adMobAppOpen", getResourceString("adMobAppOpen"));
		args.put("admobCollapsibleId", getResourceString("admobCollapsibleId"));
		args.put("user_id", udid);
		args.put("maxSDK_KEY", getResourceString("maxSDK_KEY"));
		args.put("maxRewarderAdUnit", getResourceString("maxRewarderAdUnit"));
		args.put("maxInterstitialAdUnit", getResourceString("maxInterstitialAdUnit"));
		args.put("maxBannerAdUnit", getResourceString("maxBannerAdUnit"));
		args.put("maxMRECAdUnit", getResourceString("maxMRECAdUnit"));
		// The native red-close-button flag chooses the new placeholder and background views.
		// getBannerSize reads the same flag to scale the banner height.
		if(isRedCloseBtn()) {
			args.put("mrecViewId", "" + R.id.mrec_placeholder_new);
			args.put("bannerViewId", "" + R.id.banner_placeholder_new);
			args.put("mrecBkgViewId", "" + R.id.mrecBkg2);
			args.put("bannerBkgViewId", "" + R.id.bannerBkg2);
		} else {
			args.put("mrecViewId", "" + R.id.mrec_placeholder_old);
			args.put("bannerViewId", "" + R.id.banner_placeholder_old);
			args.put("mrecBkgViewId", "" + R.id.mrecBkg);
			args.put("bannerBkgViewId", "" + R.id.bannerBkg);
		}
		args.put("collapsibleBannerViewId", "" + R.id.ad_view_container);
		args.put("maxAppOpenAdUnit", getResourceString("maxAppOpen"));
		args.put("cleverAppId", getResourceString("namePackage"));
		// Consent defaults to true when no choice has been stored, and is passed as the string
		// true or false.
		args.put("consent", "" + Game.getGameResource().getSettingBoolean("consent", true));

		Map<Integer, IAdsManagerCallback> callbacks = new HashMap<>();
		callbacks.put(IAdsManagerCallback.CheckBonus, new IAdsManagerCallback() {
			@Override
			public void callback(String bonusInfo) {
				forceCheckBonusCallback(bonusInfo);
			}
			@Override
			public void callback(String eventId, Map<String, Object> params) {}
			@Override
			public void callback(Map<String, Object> params) {}
		});
		callbacks.put(IAdsManagerCallback.UpdateMusic, new IAdsManagerCallback() {
			@Override
			public void callback(String data) {
				updateMusicSettingCallback();
			}
			@Override
			public void callback(String eventId, Map<String, Object> params) {}
			@Override
			public void callback(Map<String, Object> params) {}
		});
		callbacks.put(IAdsManagerCallback.EndShowRewardAd, new IAdsManagerCallback() {
			@Override
			public void callback(final String data) {
				mGameActivity.resumeRender();
				// new Handler() binds to the calling thread's Looper, so this callback must arrive
				// on a thread that has one. Rendering resumes at once, and native hears of the ad
				// end 250 ms later on the common thread. EndShowInterstitialAd does the same.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							Log("endShowRewardAdCallback : " + data);
							OFAndroidApp.invokeOnCommonThread(new Runnable() {
								@Override
								public void run() {
									endShowRewardAdCallback(data);
								}
							});
						} catch(Exception e) {
						}
					}
				}, 250);
			}
			@Override
			public void callback(String eventId, Map<String, Object> params) {}
			@Override
			public void callback(Map<String, Object> params) {}
		});
		callbacks.put(IAdsManagerCallback.EndShowInterstitialAd, new IAdsManagerCallback() {
			@Override
			public void callback(final String data) {
				Handler handler = new Handler();
				mGameActivity.resumeRender();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							Log("endShowInterstitialAdCallback : " + data);
							OFAndroidApp.invokeOnCommonThread(new Runnable() {
								@Override
								public void run() {
									endShowInterstitialAdCallback(data);
								}
							});
						} catch(Exception e) {
						}
					}
				}, 250);
			}
			@Override
			public void callback(String eventId, Map<String, Object> params) {}
			@Override
			public void callback(Map<String, Object> params) {}
		});
		// App-open ads only resume rendering; native gets no end-of-ad callback for them.
		callbacks.put(IAdsManagerCallback.EndShowAppOpenAd, new IAdsManagerCallback() {
			@Override
			public void callback(String data) {
				Log("endShowAppOpenAdCallback : ");
				mGameActivity.resumeRender();
			}
			@Override
			public void callback(String eventId, Map<String, Object> params) {}
			@Override
			public void callback(Map<String, Object> params) {}
		});
		callbacks.put(IAdsManagerCallback.TurnMusicOff, new IAdsManagerCallback() {
			@Override
			public void callback(String data) {
				turnMusicOffCallback();
			}
			@Override
			public void callback(String eventId, Map<String, Object> params) {}
			@Override
			public void callback(Map<String, Object> params) {}
		});
		// The single-string form goes to the analytics string overload, and the map form to
		// sendAdEventCallback with params.
		callbacks.put(IAdsManagerCallback.AdEvent, new IAdsManagerCallback() {
			@Override
			public void callback(String eventId) {
				sendAdEventCallback(eventId);
			}
			@Override
			public void callback(String eventId, Map<String, Object> params) {
				sendAdEventCallback(eventId, params);
			}
			@Override
			public void callback(Map<String, Object> params) {}
		});
		callbacks.put(IAdsManagerCallback.AdEventExt, new IAdsManagerCallback() {
			@Override
			public void callback(String eventId, Map<String, Object> params) {
				sendAdEventExtCallback(eventId, params);
			}
			@Override
			public void callback(String eventId) {}
			@Override
			public void callback(Map<String, Object> params) {}
		});
		callbacks.put(IAdsManagerCallback.AdRevenueEvent, new IAdsManagerCallback() {
			@Override
			public void callback(Map<String, Object> params) {
				sendAdRevenueEventCallback(params);
			}
			@Override
			public void callback(String eventId) {}
			@Override
			public void callback(String eventId, Map<String, Object> params) {}
		});
		callbacks.put(IAdsManagerCallback.OnBannerDisplayed, new IAdsManagerCallback() {
			@Override
			public void callback(String isDisplayed) {
				// Only the exact lower-case string "true" counts as displayed, and a null argument
				// throws. OnMrecDisplayed treats MRECs the same way.
				onBannerDisplayed(isDisplayed.compareTo("true") == 0);
			}
			@Override
			public void callback(String eventId, Map<String, Object> params) {}
			@Override
			public void callback(Map<String, Object> params) {}
		});
		callbacks.put(IAdsManagerCallback.OnMrecDisplayed, new IAdsManagerCallback() {
			@Override
			public void callback(String isDisplayed) {
				onMrecDisplayed(isDisplayed.compareTo("true") == 0);
			}
			@Override
			public void callback(String eventId, Map<String, Object> params) {}
			@Override
			public void callback(Map<String, Object> params) {}
		});
		try {
			Class<?> classObj = Class.forName("com.dalbelio.ads.base.AdManager");
			mAdManager = (IAdsManager) classObj.newInstance();
			if(mAdManager != null) {
				Log("initAd : found ad manager");
			} else {
				Log("initAd : not found ad manager");
			}
			// init runs on the scheduler thread, not the UI thread.
			mAdManager.init(mGameActivity, args, callbacks);
		} catch(Exception e) {
			e.printStackTrace();
			Utils.Log(TAG, "ads init err");
			mAdManager = null;
		}
		Log("endInitAd");
	}

	public void showDebugAd() {
		Intent intent = new Intent(this, TestAdsActivity.class);
		mGameActivity.startActivity(intent);
	}

	public int getAdPoints(String currency) {
		if(mAdManager != null) {
			return mAdManager.getPoints(currency);
		}
		return 0;
	}

	public void spendAdPoints(String currency) {
		if(mAdManager != null) {
			mAdManager.spendPoints(currency);
		}
	}

	public boolean hasOffer(String placement) {
		if(mAdManager != null) {
			return mAdManager.hasOffer();
		}
		return false;
	}

	public boolean hasInterstitial() {
		if(mAdManager != null) {
			return mAdManager.hasInterstitial();
		}
		return false;
	}

	public boolean hasReward() {
		if(mAdManager != null) {
			return mAdManager.hasReward();
		}
		return false;
	}

	public boolean hasBanner() {
		if(mAdManager != null) {
			return mAdManager.hasBanner();
		}
		return false;
	}

	public boolean isBannerVisible() {
		if(mAdManager != null) {
			return mAdManager.isBannerVisible();
		}
		return false;
	}

	public void showOffer(String placement) {
		if(mAdManager != null) {
			mAdManager.showOffer();
		}
	}

	/**
	 * Rendering is paused first, and the ad is shown from the executor only once the activity
	 * confirms the pause. While any request is pending, further interstitial, reward or app-open
	 * requests are ignored, because all three share m_adsRequestInProcess.
	 */
	public void showInterstitial(final String placement) {
		Log("showInterstitial");
		if(mAdManager != null && !m_adsRequestInProcess) {
			m_adsRequestInProcess = true;
			pauseRender();
			m_adsShowExecutor.execute(() -> wantShowInterstitial(placement));
		}
	}

	// waits until rendering is paused before the ad is shown
	private void wantShowInterstitial(String placement) {
		// Starts after 200 ms, then checks isRenderPaused() up to 10 times at 100 ms steps, so it
		// gives up after about 1.2 s, clearing the in-process flag and resuming rendering.
		try {
			Thread.sleep(200);
			int attempts = 10;
			do {
				Log("thread id: " + Thread.currentThread().getId() + "  wait");
				Thread.sleep(100);
				if(mGameActivity.isRenderPaused()) {
					// The flag is cleared before showing, so new requests are accepted as soon as
					// this ad starts.
					m_adsRequestInProcess = false;
					mAdManager.showInterstitial(placement);
					return;
				}
			} while(--attempts > 0);
		} catch(InterruptedException e) {
			Log(e.toString());
		}
		m_adsRequestInProcess = false;
		resumeRender();
	}

	public void showReward(final String bonusId, final String placement) {
		Log("showReward:  bonusId: " + bonusId + "  placement: " + placement);
		if(mAdManager != null && !m_adsRequestInProcess) {
			m_adsRequestInProcess = true;
			pauseRender();
			m_adsShowExecutor.execute(() -> wantShowReward(bonusId, placement));
		}
	}

	// waits until rendering is paused before the ad is shown
	private void wantShowReward(String bonusId, String placement) {
		// Unlike the interstitial and app-open waits, there is no 200 ms head start: ten 100 ms
		// checks mean it gives up after about 1 s, then clears the flag and resumes rendering.
		int attempts = 10;
		try {
			do {
				Log("thread id: " + Thread.currentThread().getId() + "  wait");
				Thread.sleep(100);
				if(mGameActivity.isRenderPaused()) {
					m_adsRequestInProcess = false;
					mAdManager.showReward(bonusId, placement);
					return;
				}
			} while(--attempts > 0);
		} catch(InterruptedException e) {
			Log(e.toString());
		}
		m_adsRequestInProcess = false;
		resumeRender();
	}

	public void showAppOpen(final String placement) {
		Log("showAppOpen:  placement: " + placement);
		if(mAdManager != null && !m_adsRequestInProcess) {
			m_adsRequestInProcess = true;
			pauseRender();
			m_adsShowExecutor.execute(() -> wantShowAppOpen(placement));
		}
	}

	// waits until rendering is paused before the ad is shown
	private void wantShowAppOpen(String placement) {
		try {
			Thread.sleep(200);
			int attempts = 10;
			do {
				Log("thread id: " + Thread.currentThread().getId() + "  wait");
				Thread.sleep(100);
				if(mGameActivity.isRenderPaused()) {
					m_adsRequestInProcess = false;
					mAdManager.showAppOpen(placement);
					return;
				}
			} while(--attempts > 0);
		} catch(InterruptedException e) {
			Log(e.toString());
		}
		m_adsRequestInProcess = false;
		resumeRender();
	}

	public boolean hasAppOpen() {
		if(mAdManager != null) {
			return mAdManager.hasAppOpen();
		}
		return false;
	}

	/**
	 * True when either app-open unit id resource is non-empty; it does not need the ad manager.
	 */
	public boolean isAppOpenEnable() {
		String maxAppOpen = getResourceString("maxAppOpen");
		return !getResourceString("adMobAppOpen").isEmpty() || !maxAppOpen.isEmpty();
	}

	public void setVisibleBanner(boolean visible, String placement) {
		if(mAdManager != null) {
			mAdManager.setVisibleBanner(visible, placement);
		}
	}

	public void setVisibleMrec(boolean visible, String placement) {
		if(mAdManager != null) {
			mAdManager.showMrec(visible, placement);
		}
	}

	public boolean hasMrec() {
		if(mAdManager != null) {
			return mAdManager.hasMrec();
		}
		return false;
	}

	public boolean isMrecVisible() {
		if(mAdManager != null) {
			return mAdManager.isMrecVisible();
		}
		return false;
	}

	/**
	 * Without a manager it returns {0, 0}.
	 */
	public int[] getMrecSize() {
		if(mAdManager != null) {
			return mAdManager.getMrecSize();
		}
		return new int[2];
	}

	/**
	 * With the red close button the height grows by half and is truncated: 50 becomes 75 and 45
	 * becomes 67.
	 */
	public int[] getBannerSize() {
		if(mAdManager != null) {
			int[] bannerSize = mAdManager.getBannerSize();
			if(isRedCloseBtn()) {
				bannerSize[1] = (int) (bannerSize[1] * 1.5);
			}
			return bannerSize;
		}
		return new int[2];
	}

	public void deleteMrec() {
		if(mAdManager != null) {
			mAdManager.deleteMrec();
		}
	}

	public void beginLoadCollapsible() {
		Log("beginLoadCollapsible");
		if(mAdManager != null) {
			mAdManager.beginLoadCollapsible();
		}
	}

	public void showCollapsible(String placement) {
		Log("showCollapsible");
		if(mAdManager != null) {
			mAdManager.showCollapsible(placement);
		}
	}

	public void hideCollapsible() {
		if(mAdManager != null) {
			mAdManager.hideCollapsible();
		}
	}

	public boolean hasCollapsible() {
		if(mAdManager != null) {
			return mAdManager.hasCollapsible();
		}
		return false;
	}

	public void loadCollapsible() {
		if(mAdManager != null) {
			mAdManager.loadCollapsible();
		}
	}

	public boolean isTablet() {
		return mIsTablet;
	}

	/**
	 * Returns an empty string when has_disable_net is set or the request throws, so callers cannot
	 * tell an empty reply from a failure.
	 */
	public String httpSubmitRequest(String request) {
		if(getResourceBoolean(HAS_DISABLE_NET, false)) {
			return "";
		}
		try {
			return Utils.httpSubmitRequest(request);
		} catch(Exception e) {
			return "";
		}
	}

	/**
	 * An empty url gives false. Any url containing nook_ean=, in any case, goes to nookStore with
	 * that marker removed from the lower-cased text, so NOOK_EAN=978 passes 978. Otherwise a view
	 * intent is started, and only ActivityNotFoundException becomes false.
	 */
	public boolean openLink(String url) {
		if(url.isEmpty()) {
			return false;
		}
		if(url.toLowerCase().contains("nook_ean=")) {
			return nookStore(url.toLowerCase().replace("nook_ean=", ""));
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mGameActivity.startActivity(intent);
			return true;
		} catch(ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Lower-cases the stored value but not the argument, so value must be given in lower case. A
	 * missing resource or any exception gives false.
	 */
	public static boolean compareResourceString(String key, String value) {
		try {
			String resource = Game.getGameResource().getString(key, null);
			if(resource == null) {
				return false;
			}
			if(resource.toLowerCase().compareTo(value) == 0) {
				return true;
			}
		} catch(Exception e) {
		}
		return false;
	}

	/**
	 * Each pointer in the event is reported with its own id for the action's kind. For UP and
	 * POINTER_UP every pointer still in the event is sent as up, not only the one lifted. Cancel
	 * and other actions are ignored, and the event is always consumed.
	 */
	public boolean onTouch(MotionEvent event) {
		int action = event.getActionMasked();
		int pointerCount = event.getPointerCount();
		switch(action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			for(int i = 0; i < pointerCount; i++) {
				OFAndroidApp.touchDown_onCommonThread(event.getPointerId(i), event.getX(i), event.getY(i));
			}
			// After the per-pointer calls, the first pointer is sent again with id -1.
			OFAndroidApp.touchDown_onCommonThread(-1, event.getX(0), event.getY(0));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			for(int i = 0; i < pointerCount; i++) {
				OFAndroidApp.touchUp_onCommonThread(event.getPointerId(i), event.getX(i), event.getY(i));
			}
			OFAndroidApp.touchUp_onCommonThread(-1, event.getX(0), event.getY(0));
			break;
		case MotionEvent.ACTION_MOVE:
			for(int i = 0; i < pointerCount; i++) {
				OFAndroidApp.touchMoved_onCommonThread(event.getPointerId(i), event.getX(i), event.getY(i));
			}
			OFAndroidApp.touchMoved_onCommonThread(-1, event.getX(0), event.getY(0));
			break;
		}
		return true;
	}

	
	/**
	 * Entry points implemented in native code. Each ...Callback returns a result to native,
	 * usually with the opaque handle native passed in earlier.
	 */
	private static native void connectToSocialNetworkCallback(long opaque, boolean success);
	public static native void turnMusicOffCallback();
	public static native void updateMusicSettingCallback();
	public static native void forceCheckBonusCallback(String bonusInfo);
	public static native void endShowRewardAdCallback(String placement);
	public static native void endShowInterstitialAdCallback(String placement);
	private static native void loadResourceCallback(long opaque, byte[] data, int sizeInBytes);

	private static native void buyInAppCallback(long callbackOpaque, String receiptString, boolean success, String errorMsg, String inAppId);
	private static native void consumeInAppCallback(long callbackOpaque, boolean success, String errorMsg);
	private static native void buyManaCallbackExternalInAppSystem(long callbackOpaque, boolean isBuy);
	/**
	 * Static synchronized, so it locks the class just as retrievePriceListSend does.
	 */
	private static synchronized native void retrievePriceListCallback(boolean success, String prices, long callbackOpaque);
	private static native void retrievePurchasesCallback(String items, long callbackOpaque);

	private static native void connectToGooglePlusCallback(long opaque, boolean isConnect, String id);
	private static native void shareToGooglePlusCallback(long opaque, boolean isShare);
	private static native void connectFacebookCallback(long opaque, boolean isConnect, String id, String accessToken, String mail);
	private static native void shareFacebookCallback(long opaque, boolean isShare);
	private static native void checkFollowTwitterCallback(long opaque, boolean isFollow, String jsonString);
	private static native void checkLikeFacebookCallback(long opaque, boolean isLike, String msg);
	private static native void connectTwitterCallback(long opaque, boolean isConnect, String id);
	private static native void shareTwitterCallback(long opaque, boolean share);

	public static native void convertVirtualCurrencyToIngame(String type, int id);
	public static native void setTag(String tag);
	public static native void removeTag(String tag);

	static native void pixtelInitCallback(String cpid);
	public static native void sendOfferwallEvent(String event, String type, String data);
	public boolean playVideo(String url, boolean isLoop) {
		return false;
	}
	
	public boolean openParentControll() {
		return false;
	}
	private void endVideo() {
	}
	public static synchronized native void videoPlaybackEndedCallback();
	public static synchronized native void videoPlaybackStartedCallback();
	public static synchronized native void videoPlaybackClosedCallback();
	
	
	boolean openOfferwall(){
		return false;
	}

	boolean canShowOfferwall() {
		return false;
	}
	
	/**
	 * Set from the stored alarm flag in the constructor and cleared after the first onResume.
	 */
	private boolean mLaunchedFromAlarm;
	private boolean mIsTablet;
	/**
	 * The saved launch counter, passed to the ad manager as session_count.
	 */
	int m_sessionCount;
	private static native boolean isSplashScreenActive();
	private static native boolean isAbTestEnableN();

	public boolean hasExternalExitDialog() {
		if(mInternalInAppSystem != null) {
			return mInternalInAppSystem.hasExternalExitDialog();
		}
		return false;
	}

	/**
	 * exitGame finishes the activity when the dialog's confirm action runs.
	 */
	public void showExternalExitDialog() {
		if(mInternalInAppSystem != null) {
			mInternalInAppSystem.showExternalExitDialog(new Runnable() {
				@Override
				public void run() {
					exitGame();
				}
			}, null);
		}
	}
	
	public static native void eventSendToCpp(String event, String type);
	public static native void eventAttachListener(String event);
	public static native void eventDetachListener(String event);

	/**
	 * Events coming from native are dispatched through CppEventManager to listeners registered
	 * with attachListener.
	 */
	public void eventFromCpp(String event, String type) {
		CppEventManager.processEvent(event, type, this);
	}
	
	public void attachListener(String event) {
		eventAttachListener(event);
	}
	public void detachListener(String event) {
		eventDetachListener(event);
	}
	
	private final String TERMS_BUTTON = "termsButton";
	private final String EULA_BUTTON = "eulaButton";
	private final String PRIVACY_POLICY_BUTTON = "privacyPolicyButton";
	private final String TermsSdkClass = "com.termshelper.TermsSDKHelper";
	private final String DigitalStarClass = "com.digitalHelper.DigitalStarHelper";
	
	private IExtendLibs digitalStarImpl;
	/**
	 * Casts the value to String, so a value of another type throws ClassCastException. Null is
	 * sent as an empty string.
	 */
	@Override
	public void proxyEvent(String eventName, Object value) {
		String stringValue = (String)value;
		if(stringValue == null) {
			stringValue = "";
		}
		
		eventSendToCpp(eventName, stringValue);
	}
	
	/**
	 * Attaches listeners for the terms, EULA and privacy buttons only when the terms helper class
	 * exists, mapping them to windows 1, 2 and 3. It runs on every onResume, so the attachListener
	 * calls repeat on each resume.
	 */
	public void attachEvents() {

		try {
			Class<?> classObj = Class.forName(TermsSdkClass);
			if(classObj != null) {
				ICppEventListener listener = new ICppEventListener() {
					@Override
					public void processEvent(String event, Object value) {

						if(event.compareTo(TERMS_BUTTON) == 0) {
							showTermsInfo(1);
						} else if(event.compareTo(EULA_BUTTON) == 0) {
							showTermsInfo(2);
						} else if(event.compareTo(PRIVACY_POLICY_BUTTON) == 0) {
							showTermsInfo(3);
						}				
					}
				};
				CppEventManager.attachListener(TERMS_BUTTON, listener);
				CppEventManager.attachListener(EULA_BUTTON, listener);
				CppEventManager.attachListener(PRIVACY_POLICY_BUTTON, listener);
			}
		} catch(Exception e) {
			
		}
		
		// The helper is created once and kept across resumes; any failure leaves it null for the
		// next attempt.
		if(digitalStarImpl == null) {
			try {
				Class<?> classObj = Class.forName(DigitalStarClass);
				Constructor<?> ctor = classObj.getConstructor(Activity.class);
				digitalStarImpl = (IExtendLibs)ctor.newInstance(new Object[] {mGameActivity});
			} catch(Exception e) {
				
			}
		}
	}
	/**
	 * Calls ShowWindow(Activity, int) on the terms helper by reflection. Any failure, including a
	 * missing class, is ignored.
	 */
	public void showTermsInfo(int value) {
		try {
			Class<?> classObj = Class.forName(TermsSdkClass);
			
			Method method = classObj.getMethod("ShowWindow", Activity.class, int.class);
			if(method != null) {
				method.invoke(this, mGameActivity, value);
			}
		} catch(Exception e) {
			
		}
		
	}

	/**
	 * Reads the whole asset into a JSON object. A missing asset leaves the field as it was, and a
	 * parse failure sets it to null.
	 */
	public void initCorrectedInApps(Context context) {

		InputStream is = null;
		try {
			is = context.getResources().getAssets().open("correctedInApps.json");
		} catch (IOException e) {
		}
		if(is != null) {
			try {
				byte[] bytes = new byte[is.available()];
				is.read(bytes);
				is.close();
				correctedInApps = new JSONObject(new String(bytes));
			} catch (Exception e) {
				correctedInApps= null;
			}
		}
	}

	/**
	 * Returns the mapped full id, or the input when there is no mapping. Example: with
	 * {"a":"com.x.a"}, a gives com.x.a and b gives b.
	 */
	public String getFullCorrectedInAppId(String productId) {
		if(correctedInApps != null) {
			return correctedInApps.optString(productId, productId);
		}
		else {
			return productId;
		}
	}

	/**
	 * Reverse lookup by linear scan that returns the first key, in iteration order, whose value
	 * equals productId, or productId itself when none does.
	 */
	public String getFullOriginalInAppId(String productId) {
		if(correctedInApps != null) {
			Iterator<?> keys = correctedInApps.keys();
			while(keys.hasNext()) {
				final String key = (String) keys.next();
				try {
					if(((String)correctedInApps.get(key)).compareTo(productId) == 0) {
						return key;
					}
				} catch(JSONException e) {
					continue;
				}
			}
		}
		return productId;
	}

	/**
	 * Static so it can run from Application creation, before any GameService exists. A failure is
	 * logged and ignored.
	 */
	public static void InitAppInit(Application app) {
		try {
			Log("InitAppInit");
			IAppInitFactory factory = null;
			Class<?> classObj = Class.forName("com.dalbelio.appinitimpl.AppInitFactory");
			factory = (IAppInitFactory) classObj.newInstance();
			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("app", app);
			IAppInit init = factory.createImpl(args);
			if(init != null) {
				init.onAppCreate();
			}
		} catch(Exception e) {
			Utils.Log(TAG, "Error: Create internal application initialization system");
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		m_analyticsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Requires both the play_pass_version resource and a successful price list fetch since the
	 * last retrievePriceList call.
	 */
	public boolean isPlayPassVersion() {
		return m_playPassVersion && m_priceListRetrived;
	}
	
	public boolean haveZeroPriceInApps() {
		return mHaveZeroPriceInApp;
	}

	public void adsConsent(boolean consent) {
		Log("adsConsent: " + consent);
		if(mAdManager != null) {
			mAdManager.setConsentStatus(consent);
		}
	}

	///analytics
	public void sendAdEventCallback(final String eventId, final Map<String, Object> params ) {
		m_analyticsManager.addEvent(eventId, params);
	}

	public void sendAdEventExtCallback(final String eventId, final Map<String, Object> params) {
		// Serializes params with Jackson on the event pool and forwards the JSON to native. A
		// serialization failure drops the event silently.
		m_sendEventExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String json = new ObjectMapper().writeValueAsString(params);
					Log("sendAdEventCallback: eventId: " + eventId + "  json: " + json);
					sendAdEventExtToCPP(eventId, json);
				} catch(Exception exc) {
				}
			}
		});
	}

	public void sendAdEventCallback(final String params) {
		m_analyticsManager.addEvent(params);
	}

	public void sendAdRevenueEventCallback(final Map<String, Object> params ) {
		m_analyticsManager.addAdRevenueEvent(params);
	}

	/**
	 * Needs an active network whose capabilities include Wi-Fi, cellular, Ethernet or Bluetooth
	 * transport. It does not check that the network has validated internet access.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mGameActivity.getSystemService(CONNECTIVITY_SERVICE);
		Network network = connectivityManager.getActiveNetwork();
		if (network == null) {
			return false;
		}
		NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
		return (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
				capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
				capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
				capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)));
	}

	public boolean isDiscordSupport() {
		return !getResourceString(DISCORD_URL).isEmpty();
	}

	/**
	 * Posts to the UI thread and opens the link 200 ms later. steam_crosspromo_url is used only
	 * when timerId is exactly steam_custom_promo and the resource is non-empty. Otherwise a fixed
	 * store link is built with utmGameName and param filled into its query.
	 */
	void openSteam(String param, String timerId) {

		mGameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							String utmGameName = Game.getGameResource().getString("utmGameName", "");
							String storeLink = "https://store.steampowered.com/app/0000000/Example_Game?utm_source=" + utmGameName + "&utm_medium=" + param + "&utm_campaign=android";
							String link = getResourceString("steam_crosspromo_url");
							if(timerId.compareTo("steam_custom_promo") != 0 || link.isEmpty()) {
								link = storeLink;
							}
							Log(link);
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse(link)));
						}
					}, 200);

				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Records an analytics event first, then opens a fixed invite link 200 ms later on the UI
	 * thread. Failures to start the activity are ignored.
	 */
	void openDiscord() {
		m_analyticsManager.addEvent("open_discord");

		mGameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					final String url = "https://discord.gg/example";
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(url)));
							} catch(Exception e) {
							}
						}
					}, 200);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Launches the installed app with a data URI attached, or otherwise opens its store page
	 * through a market URI. startActivity failures are not caught here.
	 */
	public void startNewActivity(String packageName) {
		PackageManager manager = mGameActivity.getPackageManager();
		Intent launchIntent = manager.getLaunchIntentForPackage(packageName);
		if (launchIntent != null) {
			launchIntent.setData(Uri.parse("https://tiny.one/example-promo"));
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mGameActivity.startActivity(launchIntent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String marketUrl = "market://details?id="+packageName;
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(marketUrl));
			mGameActivity.startActivity(intent);
		}
	}

	/**
	 * Has an empty body, so every Log call in this class is discarded. LogTapTap and the direct
	 * Utils.Log calls still produce output.
	 */
	private static void Log(String status) {
	}

	//ANALYTICS
	public String getAdCampaign() {
		return m_analyticsManager.getAdCampaign();
	}

	public String getAdPlatform() {
		if(mAdManager != null) {
			final String platform = mAdManager.getPlatformName();
			Log("getAdPlatform: " + platform);
			return platform;
		} else {
			Log("getAdPlatform: ad manager is null !!!!!!!!!!");
		}
		return "";
	}

	public void setAbTestGroup(String abTestGroup) {
		this.m_abTestGroup = abTestGroup;
	}
	public String getAnalyticsProvidersNames() {
		return m_analyticsManager.getAnalyticsProvidersNames();
	}
	public boolean isAnalyticsProvidersReady(String params) {
		return m_analyticsManager.isAnalyticsProvidersReady(params);
	}
	public void analyticsEvent(final String provider, final String eventId, final String data) {
		// Parses data as a JSON object into a map on the event pool. Empty data, or a parse
		// failure, sends the event with null params rather than dropping it.
		m_sendEventExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = null;
				if(!data.isEmpty()) {
					try {
						params = new ObjectMapper().readValue(data, HashMap.class);
					} catch(Exception exc) {
					}
				}
				m_analyticsManager.addEvent(provider, eventId, params);
			}
		});
	}
	public void tutorialProgress(String tutId, String stepId) {
		m_analyticsManager.addTutorialEvent(tutId, stepId);
	}
	public void setDefaultConfig(String params) {
		m_analyticsManager.setDefaultConfig(params);
	}
	public void onAbTestConfigUpdate(boolean isNew, String param) {
		onAbTestConfigUpdateCallback(isNew, param);
	}
	static native void onAbTestConfigUpdateCallback(boolean isNew, String param);

	///ad manager
	public float getLoadTime(String placement) {
		Log("getLoadTime: adUnitId: " + placement);
		if(mAdManager != null) {
			return mAdManager.getLoadTime(placement);
		}
		return 0;
	}

	public String getLastError(String placement) {
		Log("getLastError: adUnitId: " + placement);
		if(mAdManager != null) {
			return mAdManager.getLastError(placement);
		}
		return "not defined";
	}

	public int getLastErrorCode(String placement) {
		Log("getLastErrorCode: adUnitId: " + placement);
		if(mAdManager != null) {
			return mAdManager.getLastErrorCode(placement);
		}
		return 1;
	}

	///banner
	public void onBannerDisplayed(boolean isDisplayed) {
		onBannerDisplayedCallback(isDisplayed);
	}
	static native void onBannerDisplayedCallback(boolean isDisplayed);
	public void onMrecDisplayed(boolean isDisplayed) {
		onMrecDisplayedCallback(isDisplayed);
	}
	static native void onMrecDisplayedCallback(boolean isDisplayed);


	public String getBannerFormat() {
		if(mAdManager != null) {
			return mAdManager.getBannerFormat();
		}
		return "";
	}
	//remote config
	@Override
	public void onRemoteConfigUpdate(Map<String, String> config) {
		Log("onRemoteConfigUpdate");
		// Flattens the map into lines of key, space, value: {a=1} gives "a 1\n". Keys or values
		// containing spaces or newlines are not escaped.
		String params = "";
		for (Map.Entry<String, String> entry : config.entrySet()) {
			params += entry.getKey() + " " + entry.getValue() + "\n";
		}
		Log("onRemoteConfigUpdate: config: " + params);
		onRemoteConfigUpdateCallback(params);
	}

	static native void onRemoteConfigUpdateCallback(String params);

	/**
	 * Loads the remote config module once by reflection and passes this object as its listener.
	 * Failure leaves m_remoteConfig null and is silent.
	 */
	private void initRemoteConfig() {
		Log("initRemoteConfig");

		if(m_remoteConfig == null) {
			try {
				Class<?> classObj = Class.forName("com.dalbelio.firebase.remoteconfig.JFirebaseRemoteConfig");
				m_remoteConfig = (IExtendLibs) classObj.newInstance();
				m_remoteConfig.init(mGameActivity, this);
			} catch (Exception e) {
			}
		}
	}

	//ads animation
	public void animateAdsOut(String placement) {
		if(mAdManager != null) {
			mAdManager.animateOut(placement);
		}
	}

	public void animateAdsIn(String placement) {
		if(mAdManager != null) {
			mAdManager.animateIn(placement);
		}
	}

	static native void onCloseAdsClick();
	public void onCloseBanner() {
		animateAdsOut("BANNER");
		onCloseAdsClick();
	}

	/**
	 * Unlike a banner, closing an MREC waits 300 ms after the out animation starts before telling
	 * native. new Handler() needs the calling thread to have a Looper.
	 */
	public void onCloseMrec() {
		animateAdsOut("MREC");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onCloseAdsClick();
			}
		}, 300);
	}

	public void disableAdsBkg(String placement) {
		if(mAdManager != null) {
			mAdManager.disableAdsBkg(placement);
		}
	}

	public void enableAdsBkg(String placement) {
		if(mAdManager != null) {
			mAdManager.enableAdsBkg(placement);
		}
	}

	int[] m_safeRect;
	int[] m_displaySize;
	/**
	 * Takes the activity's array itself, not a copy. When slot 3 is 0, slot 2 becomes the display
	 * width and slot 3 the display height minus slot 1; {0, 80, 0, 0} on a 1080x2400 display
	 * becomes {0, 80, 1080, 2320}. Without a rect from the activity it returns {0, 0, 0, 0}.
	 */
	public int[] getSafeArea() {
		if(mGameActivity.m_safeRect != null) {
			m_safeRect = mGameActivity.m_safeRect;
			int[] displaySize = getRealDisplaySize();

			if(m_safeRect[3] == 0) {
				m_safeRect[2] = displaySize[0];
				m_safeRect[3] = displaySize[1] - m_safeRect[1];
			}
		} else {
			m_safeRect = new int[4];
		}

		return m_safeRect;
	}

	/**
	 * Measured once and cached, so later display changes are not reflected.
	 */
	public int[] getRealDisplaySize() {
		if(m_displaySize == null) {
			Utils.ScreenInfo screenInfo = Utils.getRealDeviceSizeInPixels(this);
			m_displaySize = new int[2];
			m_displaySize[0] = screenInfo.mScreenWidth;
			m_displaySize[1] = screenInfo.mScreenHeight;
		}
		return m_displaySize;
	}

	public void updateProfileAttribute(String key, int value) {

		m_analyticsManager.setUserPrefs(key, value);
	}
	public void updateProfileAttributeS(String key, String value) {

		m_analyticsManager.setUserPrefs(key, value);
	}
	/**
	 * Overwrites Downloads/fileName with the string's default-charset bytes. It returns true only
	 * when writing and closing both succeed.
	 */
	public boolean saveFileToExternalStorage(String fileName, String data) {
		boolean saved = false;

		String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + fileName;
		try {
			FileOutputStream fos = new FileOutputStream(filePath, false);
			DataOutputStream dos = new DataOutputStream(fos);
			byte[] bytes = data.getBytes();
			dos.write(bytes, 0, bytes.length);
			dos.close();
			fos.close();
			saved = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return saved;
	}

	/**
	 * Both case conversions use the device's default locale, so results can differ by locale;
	 * Turkish dotted and dotless i is the well-known example.
	 */
	public String toUpperUTF8(String string) {
		return string.toUpperCase();
	}
	public String toLowerUTF8(String string) {
		return string.toLowerCase();
	}

	/**
	 * Converts micros to a unit price, so 990000 becomes 0.99, and sends the product id from Data
	 * together with the currency to native. Any missing field drops the event silently.
	 */
	public void sendPurchaseEventExtCallback(final String receiptString) {
		try {
			String currency = "";
			double price = 0;
			String productId = "";
			JSONObject json = new JSONObject(receiptString.trim());
			String data = json.getString("Data");
			currency = json.getString("currency");
			long amountMicros = json.getLong("priceAmountMicros");
			price = amountMicros / 1000000.0;
			productId = new JSONObject(data).getString("productId");
			sendInAppEventExtToCPP(productId, currency, price);
		} catch(Exception e) {
		}
	}

	public static native void sendInAppEventExtToCPP(String productId, String currency, double price);
	public static native void sendAdEventExtToCPP(String eventId, String params);
	
	void showConsent() {
		mGameActivity.showConsent();
	}

	public void initAnalytics() {
		m_analyticsManager.init(this, mGameActivity);
	}

	public void onInitAnalyticsProviders() {
		onInitAnalyticsProvidersCallback();
	}

	private static native void onInitAnalyticsProvidersCallback();

	/**
	 * True on API 30 and later, the same test hapticPlay uses to choose predefined vibration
	 * effects.
	 */
	public boolean getDefaultOptionsVibration() {
		return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
	}

	/**
	 * hapticOption is only logged. On API 30 and later a tick is preferred, then a click, then a
	 * long-press haptic on the GL view; older versions go straight to that fallback. Exceptions on
	 * the newer path are ignored.
	 */
	public void hapticPlay(int hapticOption) {
		Log("hapticPlay: " + hapticOption);
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			try {
				Vibrator vibrator = mGameActivity.getSystemService(Vibrator.class);
				int[] effectSupport = vibrator.areEffectsSupported(
						VibrationEffect.EFFECT_TICK,
						VibrationEffect.EFFECT_CLICK);
				VibrationEffect vibrationEffect;
				// areEffectsSupported answers in argument order: effectSupport[0] is for TICK and
				// effectSupport[1] for CLICK.
				if(effectSupport[ 0 ] == Vibrator.VIBRATION_EFFECT_SUPPORT_YES){
					vibrationEffect = VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK);
					vibrator.vibrate( vibrationEffect );
				}else if(effectSupport[ 1 ] == Vibrator.VIBRATION_EFFECT_SUPPORT_YES) {
					vibrationEffect = VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK);
					vibrator.vibrate( vibrationEffect );
				} else {
					mGameActivity.getGLView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				}
			} catch(Exception e) {
			}

		}else {
			mGameActivity.getGLView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		}
	}

	/**
	 * Requests review info on the UI thread and launches the review flow only when that request
	 * succeeds. The flow's completion is ignored, and failures are silent.
	 */
	public void rateAndReview() {
		mGameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ReviewManager manager = ReviewManagerFactory.create(mGameActivity);
				Task<ReviewInfo> request = manager.requestReviewFlow();
				request.addOnCompleteListener(task -> {
					if (task.isSuccessful()) {
						// We can get the ReviewInfo object
						ReviewInfo reviewInfo = task.getResult();
						Task<Void> flow = manager.launchReviewFlow(mGameActivity, reviewInfo);
						flow.addOnCompleteListener(task2 -> {
						});
					}
				});
			}
		});
	}

	/**
	 * Follows consumeInApp's pattern: nothing reaches native when billing is disabled or missing,
	 * and otherwise the module's result is forwarded through acknowledgeInAppSend.
	 */
	public void acknowledgeInApp(String purchaseToken, String numerical_ID, final long opaque) {

		try {
            if(checkInAppEnabled() && mInternalInAppSystem != null) {

                InAppCallback inAppCallback = new InAppCallback() {
                    @Override
                    public void callback(HashMap<String, Object> args) {
                        Long opaque = (Long) args.get("opaque");
                        Boolean success = (Boolean) args.get("success");
                        String errorMsg = (String) args.get("errorMsg");
                        acknowledgeInAppSend(opaque, success, errorMsg);
                    }
                };
                mInternalInAppSystem.acknowledgeInApp(purchaseToken, numerical_ID , opaque, inAppCallback);
            }
		} catch (Exception e) {
			Log("Couldn't consumeInApp");
		}
	}

	public static void acknowledgeInAppSend(long opaque, boolean success, String errorMsg) {
		Log("acknowledgeInAppSend success=  " + success + " errorMsg =" + errorMsg + " opaque= " + opaque);
		acknowledgeInAppCallback(opaque, success, errorMsg);
	}
	private static native void acknowledgeInAppCallback(long opaque, boolean success, String errorMsg);

	public void onAdsCampaignInfoUpdate(String info, String param) {
		onAdsCampaignInfoUpdateCallback(info, param);
	}

	static native void onAdsCampaignInfoUpdateCallback(String info, String param);

	/**
	 * Example: {a=r1} gives [{"name":"a","receipt":"r1"}]. A null map throws and gives an empty
	 * string, not [].
	 */
	public String mapToJsonArray(Map<String, String> skuMap) {
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray();
			for (Map.Entry<String, String> entry : skuMap.entrySet()) {
				JSONObject sku = new JSONObject();
				sku.put("name", entry.getKey());
				sku.put("receipt", entry.getValue());
				jsonArray.put(sku);
			}
			return jsonArray.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The token sits two levels down: the receipt's Data field is a JSON string whose
	 * purchaseToken is returned. Any parse failure or missing field gives null.
	 */
	private String getPurchaseToken(String inAppDetails) {

		Log(inAppDetails);
		String purchaseToken = null;
		try {
			JSONObject jInAppDetails = new JSONObject(inAppDetails);
			String data = jInAppDetails.getString("Data");
			jInAppDetails = new JSONObject(data);
			purchaseToken = jInAppDetails.getString("purchaseToken");

		} catch (Exception e) {
		}
		return purchaseToken;
	}

	/**
	 * Answers from the stored inapps setting instead of the billing module, and each receipt is
	 * decoded from base64 back to its original text. Empty storage, a missing inapps array or a
	 * parse error gives an empty string rather than [].
	 */
	public String retrievePurchasesJ() {
		Log("retrievePurchasesJ>>");

		String jsonArgument = "";

		final String storedInApps = Game.getGameResource().getSetting("inapps", "");
		Log("stored inapps info: " + storedInApps);

		if (!storedInApps.isEmpty()) {

			//retrieve from GR

			try {
				final JSONObject inAppsStored = new JSONObject(storedInApps);

				if (inAppsStored.has("inapps")) {

					final JSONArray inAppsArrayStored = new JSONArray();
					final JSONArray inAppsStoredObject = inAppsStored.getJSONArray("inapps");
					for (int i = 0; i < inAppsStoredObject.length(); ++i) {

						final JSONObject inAppStoredObject = inAppsStoredObject.getJSONObject(i);
						String name = inAppStoredObject.optString("name", "");
						String receipt64 = inAppStoredObject.optString("receipt", "");

						if(!name.isEmpty() && !receipt64.isEmpty()) {

							// Entries missing either name or receipt are skipped instead of being
							// returned half-filled.
							byte[] decodedBytes = Base64.getDecoder().decode(receipt64);

							String receipt = new String(decodedBytes);
							final JSONObject inAppStored = new JSONObject();

							inAppStored.put("name", name);
							inAppStored.put("receipt", receipt);
							inAppsArrayStored.put(inAppStored);
						}
					}

					jsonArgument += inAppsArrayStored.toString();
				}
			}catch (Exception e){
				Log("Couldn't retrieve purchases");
			}
		}

		return jsonArgument;
	}

	public void showAdsDebugWindow() {
		if(mAdManager != null) {
			mAdManager.showAdsDebugWindow();
		}
	}

	/**
	 * The manager's load is posted to the UI thread. Nothing happens when no manager exists.
	 */
	public void beginLoadAds() {
		if(mAdManager != null) {
			mGameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdManager.beginLoadAds();
				}
			});
		}
	}

	/**
	 * Posts to the UI thread and sets a plain-text clip labelled key.
	 */
	public void setClipboardText(final String text) {
		mGameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log("setClipboardText: " + text);
				ClipboardManager clipboard = (ClipboardManager) mGameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("key", text);
				clipboard.setPrimaryClip(clip);
			}
		});
	}

	public void onLoadingComplete() {
		mGameActivity.onLoadingComplete();
	}

	private static native boolean isRedCloseBtnN();
	boolean isRedCloseBtn() {
		return isRedCloseBtnN();
	}

	private static native boolean onAbTestConfigReceivedN();
	public void onAbTestConfigReceived() {
		onAbTestConfigReceivedN();
	}

	public int[] getBannerRect() {
		if(mAdManager != null) {
			return mAdManager.getBannerRect();
		}
		return new int[4];
	}

	public int[] getMrecRect() {
		if(mAdManager != null) {
			return mAdManager.getMrecRect();
		}
		return new int[4];
	}

	/**
	 * Both delegate to the activity. The ad show paths pair them, and the wait loops resume
	 * rendering when the pause never takes effect.
	 */
	void pauseRender() {
		mGameActivity.pauseRender();
	}
	void resumeRender() {
		mGameActivity.resumeRender();
	}

	/**
	 * Seeds listDir's cache with fixed answers for aspect, resolution, shop and localization, so
	 * those lookups skip storage. One real listing of localization/ru is reused for every language
	 * folder, so listDir reports the same file names for each language.
	 */
	private void cacheDirs() {
		m_cacheDirs = new HashMap<>();
		m_cacheDirs.put("aspect", "[\"320x568\"]");
		m_cacheDirs.put("resolution", "[\"640x1136\",\"640x960\"]");
		m_cacheDirs.put("shop", "[ \"commodities.xml\" ]");
		m_cacheDirs.put("localization", "[\"de\", \"en\", \"es\", \"fa\", \"fr\", \"it\", \"ja\", \"ko\", \"nl\", \"pl\", \"pt\", \"ru\", \"sv\", \"zh-Hans\" ]");

		// The cache map already exists but has no entry for this key, so listDir does a real
		// lookup here.
		String localline = listDir("localization/ru");
		m_cacheDirs.put("localization/ru", localline);
		m_cacheDirs.put("localization/en", localline);
		m_cacheDirs.put("localization/de", localline);
		m_cacheDirs.put("localization/es", localline);
		m_cacheDirs.put("localization/fr", localline);
		m_cacheDirs.put("localization/it", localline);
		m_cacheDirs.put("localization/ja", localline);
		m_cacheDirs.put("localization/ko", localline);
		m_cacheDirs.put("localization/nl", localline);
		m_cacheDirs.put("localization/pl", localline);
		m_cacheDirs.put("localization/pt", localline);
		m_cacheDirs.put("localization/sv", localline);
		m_cacheDirs.put("localization/zh_Hans", localline);
	}

	public boolean isAbTestEnable() {
		return isAbTestEnableN();
	}

	public void startPreloadingImages(int count){mGameActivity.startPreloadingImages(count);}
	public void setLeftToPreloadCount(int val){mGameActivity.setLeftToPreloadCount(val);}

	public boolean hasGameSocialNetwork() {
		return true;
	}
}
