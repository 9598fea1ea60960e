/*
 * Robolectric tests that drive GameService the way the engine would: loading and listing files
 * from assets, the documents folder and disk, reading build, device, network and memory state,
 * turning links into started activities, and mail, clipboard, review, haptics and HTTP. Each test
 * builds a new GameActivity after resetting the Engine recorder. It then reads results from the
 * intents the activity started, from the engine callbacks Engine recorded, or from Robolectric
 * shadows of system services. Resource lookups go through an override that answers from the res
 * map first, so a test can change a setting partway through by putting a key.
 */
package com.dalbelio.doodleeverything;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.WindowInsets;

import com.dalbelio.Utils.GameResource;
import com.dalbelio.engine.Engine;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Files, build and device info, links and sharing, as the engine asks GameService. */
@RunWith(RobolectricTestRunner.class)
public class FilesDeviceLinksTest {

	/**
	 * Package name the tests expect in game IDs, store links and the installed-app check.
	 */
	private static final String PKG = "dalbelio.doodlegodblitz";
	/**
	 * Keys put here override the app's string and boolean resources; JUnit builds a new test
	 * instance per test, so overrides never carry over.
	 */
	private final Map<String, Object> res = new HashMap<>();
	private GameActivity activity;
	private GameService gs;

	@Before
	public void setUp() throws Exception {
		// Reset before the activity is built, so the callbacks read through calls and waitFor
		// start from this test.
		Engine.reset();
		// As on a device, the public folders lie in the external storage root.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		gs = GameService.getInstance();
		// Resource values a test sets in res stand in for the app's own.
		Field field = Game.class.getDeclaredField("gameResources");
		field.setAccessible(true);
		field.set(null, new GameResource(activity.getApplication()) {
			@Override
			public String getString(String key, String defaultValue) {
				// containsKey decides, so a key put with any value shadows the app resource;
				// absent keys fall through to the real lookup and its default.
				return res.containsKey(key) ? (String) res.get(key) : super.getString(key, defaultValue);
			}

			@Override
			public boolean getBoolean(String key, boolean defaultValue) {
				// Values put for boolean keys must be Booleans, or this cast fails.
				return res.containsKey(key) ? (Boolean) res.get(key) : super.getBoolean(key, defaultValue);
			}
		});
	}

	/**
	 * Removes and returns the oldest intent the activity started, or null when none is left, so
	 * each call consumes one.
	 */
	private Intent next() {
		return shadowOf(activity).getNextStartedActivity();
	}

	private void assertView(String url) {
		Intent intent = next();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	@Test
	public void filesAnswerFromAssetsDocumentsAndDisk() throws Exception {
		// The test drops the first character of docPath to get the relative form that loadResource
		// and listDir take here.
		String doc = gs.docPath();
		Files.write(new File(doc, "save.bin").toPath(), new byte[]{1, 2, 3});
		// Three requests with ids 1 to 3: a disk file by relative path, an asset named with a
		// leading slash, and a path found nowhere.
		gs.loadResource(doc.substring(1) + "/save.bin", 1);
		gs.loadResource("/correctedInApps.json", 2);
		gs.loadResource("missing/none.png", 3);
		// Waits for all three answers and reads them in request order; the missing file's answer
		// carries 0 in its third argument.
		List<Engine.Call> loaded = Engine.waitFor("loadResourceCallback", 3);
		assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) loaded.get(0).args[1]);
		assertTrue(new String((byte[]) loaded.get(1).args[1]).contains("\"noads\""));
		assertEquals(0, loaded.get(2).args[2]);

		// listDir is private and returns a JSON array of names: "aspect" lists an asset folder, ""
		// the asset root, and the document path a disk folder.
		Method listDir = GameService.class.getDeclaredMethod("listDir", String.class);
		listDir.setAccessible(true);
		assertEquals("[\"320x568\"]", listDir.invoke(gs, "aspect"));
		assertTrue(((String) listDir.invoke(gs, "")).contains("\"correctedInApps.json\""));
		assertTrue(((String) listDir.invoke(gs, doc.substring(1))).contains("\"save.bin\""));

		assertTrue(gs.isFileExists("/correctedInApps.json"));
		assertFalse(gs.isFileExists("none.json"));
		// Creates both nested levels a and b in one call.
		assertTrue(gs.createDirectory(doc + "/a/b"));
		String list = gs.getDirList(doc);
		// getDirList writes one line per entry as name, a comma, then d for a folder or f for a
		// file.
		assertTrue(list, list.contains("a,d\n") && list.contains("save.bin,f\n"));
		assertTrue(gs.deleteFile(doc + "/save.bin"));
		assertFalse(new File(doc, "save.bin").exists());

		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		assertTrue(gs.saveFileToExternalStorage("out.txt", "hi"));
		assertEquals("hi", new String(Files.readAllBytes(new File(downloads, "out.txt").toPath())));

		gs.setSharedPreferences("k", "v");
		assertEquals("v", gs.getSharedPreferences("k"));
		// Storing null removes the key, so the later read returns null.
		gs.setSharedPreferences("k", null);
		assertNull(gs.getSharedPreferences("k"));

		// noads, named in correctedInApps.json, gains the package prefix and
		// getFullOriginalInAppId strips it again; mana1000 passes unchanged.
		assertEquals(PKG + ".noads", gs.getFullCorrectedInAppId("noads"));
		assertEquals("noads", gs.getFullOriginalInAppId(PKG + ".noads"));
		assertEquals("mana1000", gs.getFullCorrectedInAppId("mana1000"));
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-xlarge-port-mdpi")
	public void buildAndDeviceInfo() {
		assertEquals("4.2.133", gs.getVersion());
		assertEquals("Release", gs.getVersionType());
		gs.setVersionType("Beta");
		assertEquals("Beta", gs.getVersionType());
		// Seven identifiers joined with spaces are checked in one comparison.
		assertEquals("dg dgb GOOGLE PHONE " + PKG + " Blitz US", gs.getGameID() + " " + gs.getShortGameID()
				+ " " + gs.getStore() + " " + gs.getPlatform() + " " + gs.getPackage() + " " + gs.getAppName() + " " + gs.getRegion());
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("fr");
		// The network country code comes back upper-cased: "fr" gives "FR".
		assertEquals("FR", gs.getCountry());
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
		assertEquals("abc123", gs.getUDID());
		ShadowBuild.setBrand("Acme");
		ShadowBuild.setProduct("p1");
		ShadowBuild.setModel("M1");
		assertEquals("Acme p1 (M1)", gs.getDeviceDesc());
		assertTrue(gs.getSystemLocalizationList().startsWith("EN "));
		// Sensor portrait: never a tablet, even on a large screen.
		assertFalse(gs.isTablet());
		assertArrayEquals(new int[]{800, 1280}, gs.getRealDisplaySize());
		// With no cutout the safe area covers the whole display.
		assertArrayEquals(new int[]{0, 0, 800, 1280}, gs.getSafeArea());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network whose capabilities carry TRANSPORT_WIFI makes the all and
		// Wi-Fi checks true and the mobile check false; removing the active network makes the
		// first two false.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
		shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
		assertTrue(gs.allInternetConnectionIsAvailable() && gs.wifiInternetConnectionIsAvailable());
		assertFalse(gs.mobileInternetConnectionIsAvailable());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(gs.allInternetConnectionIsAvailable() || gs.wifiInternetConnectionIsAvailable());

		// The app's own package counts as installed; a package never registered does not.
		assertTrue(gs.isAppInstalled(PKG));
		assertFalse(gs.isAppInstalled("com.example.none"));

		// need_available_ram is 200 MB.
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 300 MB is above the 200 MB floor, so no flush; after a running-low trim the next query
		// answers true once and then false again.
		memory.availMem = 300L << 20;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertFalse(gs.isFlushMemory(0));
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		assertTrue(gs.isFlushMemory(0));
		assertFalse(gs.isFlushMemory(0));
		// The same MemoryInfo object is changed in place: 100 MB is under the floor, and lowMemory
		// forces a flush even at 300 MB.
		memory.availMem = 100L << 20;
		assertTrue(gs.isFlushMemory(0));
		memory.availMem = 300L << 20;
		memory.lowMemory = true;
		assertTrue(gs.isFlushMemory(0));
		// is_need_flush false turns every flush answer off, even while lowMemory is still set.
		res.put("is_need_flush", false);
		assertFalse(gs.isFlushMemory(0));

		// Case changes cover letters outside ASCII.
		assertEquals("ÄB", gs.toUpperUTF8("äb"));
		assertEquals("äb", gs.toLowerUTF8("ÄB"));
	}

	@Test
	public void safeAreaAnswersTheDisplayCutout() {
		View decor = activity.getWindow().getDecorView();
		int w = gs.getRealDisplaySize()[0], h = gs.getRealDisplaySize()[1];
		// Empty insets first, so the full-screen case does not depend on any earlier cutout.
		decor.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
		assertArrayEquals(new int[]{0, 0, w, h}, gs.getSafeArea());
		// An 80-pixel cutout at the top moves the area down by 80 and shortens it by 80; a
		// 60-pixel cutout on the left shifts x by 60.
		decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
				.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null)).build());
		assertArrayEquals(new int[]{0, 80, w, h - 80}, gs.getSafeArea());
		decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
				.setDisplayCutout(new DisplayCutout(Insets.of(60, 0, 0, 0), null, null, null, null)).build());
		assertArrayEquals(new int[]{60, 0, w, h}, gs.getSafeArea());
	}

	@Test
	public void linksEndInTheirIntents() throws Exception {
		gs.openBrowserWithUrl("https://example.com/x");
		assertView("https://example.com/x");
		// A JSON argument picks the store: nook starts an intent carrying the EAN as an extra,
		// amazon starts nothing.
		gs.openBrowserWithUrl("{\"store\":\"nook\",\"ean\":\"9781\"}");
		assertEquals("9781", next().getStringExtra(GameService.PRODUCT_DETAILS_EAN));
		gs.openBrowserWithUrl("{\"store\":\"amazon\",\"ean\":\"9781\"}");
		assertNull(next());
		// The BAZAAR_REVIEW token opens the app's bazaar details page, aimed at the bazaar
		// package.
		gs.openBrowserWithUrl("BAZAAR_REVIEW");
		Intent bazaar = next();
		assertEquals("bazaar://details?id=" + PKG + " com.farsitel.bazaar", bazaar.getDataString() + " " + bazaar.getPackage());
		// NOOK_EAN=42 starts the shop details action with 42 as the EAN extra and returns true; an
		// empty link returns false.
		assertTrue(gs.openLink("NOOK_EAN=42"));
		Intent nook = next();
		assertEquals("com.bn.sdk.shop.details 42", nook.getAction() + " " + nook.getStringExtra(GameService.PRODUCT_DETAILS_EAN));
		assertFalse(gs.openLink(""));

		// Review URL precedence: the Play details link by default, fullMarketLink when set, and
		// review_url above both.
		String play = "https://play.google.com/store/apps/details?id=" + PKG;
		assertEquals(play, gs.getReviewUrl());
		res.put("fullMarketLink", "https://example.com/market");
		assertEquals("https://example.com/market", gs.getReviewUrl());
		res.put("review_url", "BAZAAR_REVIEW");
		assertEquals("BAZAAR_REVIEW", gs.getReviewUrl());
		// The universe link is fullMarketLink for nook, empty for an unknown store; for amazon, a
		// fullMarketLink that is not a link gives the amzn URI.
		res.put("store_id", "nook");
		assertEquals("https://example.com/market", gs.getUniverseStoreLink());
		res.put("store_id", "amazon");
		res.put("fullMarketLink", "not a link");
		assertEquals("amzn://apps/android?p=" + PKG, gs.getFullMarketLink());
		res.put("store_id", "other");
		assertEquals("", gs.getUniverseStoreLink());

		// A launcher activity is registered for another package, so startNewActivity launches it
		// with a promo URL as data; an unknown package opens its market page instead.
		ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
		gs.startNewActivity("com.example.other");
		Intent launch = next();
		assertEquals(main, launch.getComponent());
		assertEquals("https://tiny.one/example-promo", launch.getDataString());
		gs.startNewActivity("com.example.none");
		assertView("market://details?id=com.example.none");

		res.put("steam_crosspromo_url", "https://example.com/promo");
		// openSteam starts its intent only after the main looper runs, hence idling 250 ms;
		// "steam" builds UTM parameters from the "menu" source, "steam_custom_promo" opens
		// steam_crosspromo_url as it is.
		gs.openSteam("menu", "steam");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertTrue(next().getDataString().endsWith("?utm_source=doodlegodblitz&utm_medium=menu&utm_campaign=android"));
		gs.openSteam("menu", "steam_custom_promo");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertView("https://example.com/promo");

		// Events are cleared and analytics initialized before openDiscord, so the open_discord
		// event found below comes from this call.
		FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
		firebase.events.clear();
		gs.initAnalytics();
		gs.openDiscord();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertView("https://discord.gg/example");
		// The event arrives asynchronously, so the test polls every 20 ms for up to 10 seconds
		// before its final check.
		long end = System.currentTimeMillis() + 10_000;
		while(firebase.events.stream().noneMatch(e -> e.name.equals("open_discord")) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(firebase.events.stream().anyMatch(e -> e.name.equals("open_discord")));
	}

	@Test
	public void sharingMailClipboardReviewAndHaptics() throws Exception {
		// Mail goes through a chooser wrapping the send intent, with the recipient array and two
		// save files attached as provider URIs under downloads.
		gs.sendMail("a@example.com", "subject", "body");
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[]{"a@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		String provider = "content://dalbelio.doodlegod_hd_blitz.provider/downloads/";
		assertEquals(Arrays.asList(Uri.parse(provider + "episode1_save.xml"), Uri.parse(provider + "opened_elements_save.xml")), files);

		gs.setClipboardText("copied");
		// The review test double counts launches, so it is zeroed first; clipboard and review both
		// need the main looper idled before they are checked.
		ReviewManager.launchCount = 0;
		gs.rateAndReview();
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(1, ReviewManager.launchCount);
		assertSame(activity, ReviewManager.lastLaunchActivity);

		// With the default vibrator info, hapticPlay(0) falls back to a LONG_PRESS on the GL view;
		// once EFFECT_CLICK is set as supported through reflection, it vibrates with that effect.
		gs.hapticPlay(0);
		assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(activity.getGLView()).lastHapticFeedbackPerformed());
		Vibrator vibrator = activity.getSystemService(Vibrator.class);
		Field info = vibrator.getClass().getDeclaredField("mVibratorInfo");
		info.setAccessible(true);
		info.set(vibrator, new VibratorInfo.Builder(1).setSupportedEffects(VibrationEffect.EFFECT_CLICK).build());
		gs.hapticPlay(0);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(VibrationEffect.EFFECT_CLICK, shadowOf(vibrator).getEffectId());
	}

	@Test
	public void httpSubmitRequestReturnsTheBodyOrNothing() throws Exception {
		// Port 0 takes a free port; /ok answers 200 and any other path 500, both with the body
		// "pong".
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "pong".getBytes();
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertEquals("pong", gs.httpSubmitRequest(base + "/ok"));
			// A 500 status yields "", whatever the body, and has_disable_net yields "" even for
			// /ok.
			assertEquals("", gs.httpSubmitRequest(base + "/fail"));
			res.put("has_disable_net", true);
			assertEquals("", gs.httpSubmitRequest(base + "/ok"));
		} finally {
			// Stopped in finally, so a failed assertion still frees the port.
			server.stop(0);
		}
	}
}
