/*
 * Robolectric tests that launch GameActivity, start analytics through GameService and read what
 * reached each analytics SDK, whose classes here expose public lists and maps recording every
 * call. setUp resets the Engine and empties each of these records and the static provider list,
 * since they outlive a single test. start launches the game, asks for analytics, waits for the
 * engine's init callback and spins the main looper until the named providers report ready. The
 * tests then send events, ad revenue, purchases, deep links, A/B-test defaults and remote config,
 * and they poll with idleUntil because delivery happens on later looper rounds and on the sender's
 * own schedule.
 */
package com.dalbelio.analytics;

import android.os.Bundle;
import android.os.Looper;

import com.android.installreferrer.api.InstallReferrerClient;
import com.appsflyer.AppsFlyerLib;
import com.dalbelio.doodleeverything.Game;
import com.dalbelio.doodleeverything.GameActivity;
import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.engine.Engine;
import com.devtodev.analytics.external.abtest.DTDRemoteConfig;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.devtodev.analytics.external.anticheat.DTDAntiCheat;
import com.devtodev.analytics.external.anticheat.DTDReceiptStatus;
import com.devtodev.analytics.external.people.DTDUserCard;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tenjin.android.TenjinSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Analytics providers, A/B test and remote config, through GameService. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {

	/**
	 * Handles on the recording collections held by the SDK singletons, kept as fields so setUp can
	 * clear them and the tests can read them.
	 */
	private final FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(null);
	private final Map<String, Object> userCard = DTDUserCard.INSTANCE.values;
	private final List<DTDAnalytics.SentEvent> d2dEvents = DTDAnalytics.INSTANCE.events;
	private final List<AppsFlyerLib.TrackedEvent> afEvents = AppsFlyerLib.getInstance().events;
	/**
	 * Controller of the running activity; the tests pause, resume or replace it to drive the
	 * lifecycle.
	 */
	private ActivityController<GameActivity> app;

	@Before
	public void setUp() {
		Engine.reset();
		// The provider list is static, so without this each test would see the providers a
		// previous test registered.
		JAnalyticsManager.mAnalyticsProviders.clear();
		firebase.events.clear();
		firebase.userProperties.clear();
		userCard.clear();
		d2dEvents.clear();
		afEvents.clear();
		AppEventsLogger.events.clear();
		AppEventsLogger.purchases.clear();
		DTDRemoteConfig.INSTANCE.groupValues.clear();
		TenjinSDK.deeplinkAttributes.clear();
	}

	/** Launches the game and lets the engine ask for analytics, as it does once it runs. */
	private GameService start(String... ready) {
		app = Robolectric.buildActivity(GameActivity.class).setup();
		GameService game = GameService.getInstance();
		game.initAnalytics();
		// Blocks until the engine has received its first init callback.
		Engine.waitFor("onInitAnalyticsProvidersCallback", 1);
		// With no names given, allMatch over an empty stream is true at once, so start returns
		// without waiting for any provider.
		idleUntil(() -> Arrays.stream(ready).allMatch(game::isAnalyticsProvidersReady));
		return game;
	}

	/** Runs the main looper until done holds (the stand-ins answer there, the sender every 2 s). */
	private static void idleUntil(BooleanSupplier done) {
		// Ten-second deadline. Each round runs the posted main-looper tasks, then sleeps 10 ms so
		// that other threads can move on.
		long end = System.nanoTime() + 10_000_000_000L;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idle();
			pause(10);
		}
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Being interrupted fails the test instead of being swallowed.
			throw new AssertionError(e);
		}
	}

	private List<Bundle> firebaseEvents(String name) {
		List<Bundle> found = new ArrayList<>();
		// The copy is made under the list's lock, so appends from other threads wait until the
		// stream is done.
		synchronized (firebase.events) {
			firebase.events.stream().filter(e -> e.name.equals(name)).forEach(e -> found.add(e.params));
		}
		return found;
	}

	private List<Map<String, Object>> d2d(String type) {
		List<Map<String, Object>> found = new ArrayList<>();
		synchronized (d2dEvents) {
			d2dEvents.stream().filter(e -> e.type.equals(type)).forEach(e -> found.add(e.values));
		}
		return found;
	}

	@Test
	public void initMakesEveryProviderReadyAndHandsOnIdsAndTheReferrerOnce() {
		// utm_source sits at the start and utm_campaign after '&', so both count. xutm_medium does
		// neither and must be ignored.
		InstallReferrerClient.referrer = "utm_source=Google&x=1&utm_campaign=Spring&xutm_medium=no";
		GameService game = start();
		String names = game.getAnalyticsProvidersNames();
		// The expected order in which the providers are registered.
		assertEquals("Firebase;Tenjin;FacebookAnalytics;Dev2Dev;AppsFlyer", names);
		// Tenjin connects on the next resume.
		app.pause().resume();
		// Waits for all five providers and for the ids and campaign they are handed.
		idleUntil(() -> Arrays.stream(names.split(";")).allMatch(game::isAnalyticsProvidersReady)
				&& firebase.userProperties.containsKey("user_id") && userCard.containsKey("ad_tracker_id")
				&& firebase.userProperties.containsKey("jb_campaign"));
		// Still one callback, so the pause and resume did not start analytics again.
		assertEquals(1, Engine.calls("onInitAnalyticsProvidersCallback").size());
		assertEquals(DTDAnalytics.INSTANCE.userId, firebase.userProperties.get("user_id"));
		assertEquals(AppsFlyerLib.getInstance().appsFlyerUid, userCard.get("ad_tracker_id"));
		// utm_ keys only at the start or after '&'; Firebase gets them lowercased, Dev2Dev as sent.
		assertEquals("google", firebase.userProperties.get("jb_source"));
		assertEquals("spring", firebase.userProperties.get("jb_campaign"));
		assertEquals("Spring", userCard.get("jb_campaign"));
		// Shows that the key hidden in xutm_medium was not taken.
		assertFalse(firebase.userProperties.containsKey("jb_medium"));

		// The next start asks the referrer no more.
		InstallReferrerClient.referrer = "utm_source=other";
		firebase.userProperties.clear();
		// A second init; the engine must now have two callbacks.
		game.initAnalytics();
		Engine.waitFor("onInitAnalyticsProvidersCallback", 2);
		idleUntil(() -> firebase.userProperties.containsKey("user_id"));
		// The user id arrives again, but no source is set, so the referrer was not read a second
		// time.
		assertFalse(firebase.userProperties.containsKey("jb_source"));
	}

	@Test
	public void userIdsAreHandedOnWhenTheProvidersWereReadyBeforeTheWait() throws Exception {
		start("Firebase", "Dev2Dev", "AppsFlyer");
		idleUntil(() -> firebase.userProperties.containsKey("user_id") && userCard.containsKey("ad_tracker_id"));
		// Both records are emptied so that only the next setUserId call can refill them.
		firebase.userProperties.clear();
		userCard.clear();
		// setUserId runs on its own thread because it may wait for the providers. The 5 s join and
		// the interrupt keep a stuck wait from hanging the test.
		Thread waiting = new Thread(new JAnalyticsManager()::setUserId);
		waiting.start();
		waiting.join(5000);
		waiting.interrupt();
		assertEquals(DTDAnalytics.INSTANCE.userId, firebase.userProperties.get("user_id"));
		assertEquals(AppsFlyerLib.getInstance().appsFlyerUid, userCard.get("ad_tracker_id"));
	}

	@Test
	public void eventsReachTheirProviderTenPerTickAfterPauseWithDauTutorialAndProfile() {
		GameService game = start("Firebase", "Dev2Dev", "AppsFlyer");
		// The JSON parameters reach Firebase with their types kept: level stays the int 3.
		game.analyticsEvent("Firebase", "level_end", "{\"level\":3,\"mode\":\"classic\"}");
		idleUntil(() -> firebaseEvents("level_end").size() == 1);
		assertEquals(3, firebaseEvents("level_end").get(0).getInt("level"));
		assertEquals("classic", firebaseEvents("level_end").get(0).getString("mode"));
		// An event aimed at Firebase must not reach AppsFlyer.
		assertTrue(afEvents.isEmpty());

		app.pause();
		for (int i = 0; i < 12; i++) {
			game.analyticsEvent("Firebase", "queued", "");
		}
		// Waiting 2.1 s, longer than one sender period, proves that nothing goes out while paused.
		pause(2100);
		assertEquals(0, firebaseEvents("queued").size());
		app.resume();
		idleUntil(() -> firebaseEvents("queued").size() >= 10);
		// After resume the first tick sends exactly ten of the twelve queued events, and the next
		// tick sends the other two.
		assertEquals(10, firebaseEvents("queued").size());
		idleUntil(() -> firebaseEvents("queued").size() == 12);

		game.tutorialProgress("Dev2Dev", "{\"progress\":3}");
		// progress 3 reaches Dev2Dev as a tutorial event with step 3.
		idleUntil(() -> d2d("tutorial").stream().anyMatch(e -> e.get("step").equals(3)));
		game.updateProfileAttribute("level", 7);
		// Checked without waiting, so the profile attribute is written at once.
		assertEquals(7, userCard.get("level"));

		// Back on a later day: one dau, and no second one that day.
		assertEquals(0, firebaseEvents("dau").size());
		app.pause().stop().destroy();
		// Setting the stored day start two days back makes the next launch count as a new day.
		Game.getGameResource().setSettingLong("day_start_time", Calendar.getInstance().getTimeInMillis() - 2 * 86400_000L);
		app = Robolectric.buildActivity(GameActivity.class).setup();
		app.pause().resume();
		// The new activity's start and its extra pause and resume together give exactly one dau.
		assertEquals(1, firebaseEvents("dau").size());
	}

	@Test
	public void adRevenueReachesEveryProviderAndPurchasesAreRefusedWithoutTheStoreKey() throws Exception {
		GameService game = start("Firebase", "FacebookAnalytics", "Dev2Dev", "AppsFlyer");
		Map<String, Object> ad = new HashMap<>();
		ad.put("AdType", "REWARDED");
		ad.put("Network", "AppLovin");
		ad.put("Platform", "MAX");
		ad.put("Placement", "shop");
		ad.put("UnitId", "unit1");
		// One rewarded impression worth 0.02, sent to every ready provider.
		ad.put("Revenue", 0.02);
		game.sendAdRevenueEventCallback(ad);
		String data = new JSONObject().put("productId", "mana1000").put("orderId", "GPA.1").put("purchaseToken", "t").toString();
		// The purchase carries a signed receipt and a price of 3990000 micros in EUR, which is
		// 3.99.
		game.eventBuyInApp("mana1000", new JSONObject().put("Data", data).put("Sig", "c2ln")
				.put("currency", "EUR").put("priceAmountMicros", 3990000).toString());
		// The wait covers each result: Firebase revenue, two Facebook purchases (ad revenue and
		// the in-app one), a Dev2Dev impression, an AppsFlyer purchase and the cheat flag.
		idleUntil(() -> firebaseEvents("ad_revenue").size() == 1 && AppEventsLogger.purchases.size() == 2
				&& d2d("adImpression").size() == 1 && afEvents.size() == 1 && userCard.containsKey("inapp_cheat"));

		assertEquals(0.02, firebaseEvents("ad_revenue").get(0).getDouble("value"), 0);
		assertEquals("REWARDED", firebaseEvents("ad_impression").get(0).getString("ad_format"));
		// Facebook gets the ad type mapped from REWARDED to reward_video.
		assertEquals("reward_video", AppEventsLogger.events.get(0).params.getString("ad_type"));
		assertEquals(0.02, d2d("adImpression").get(0).get("revenue"));
		assertEquals("AppLovin", d2d("adImpression").get(0).get("network"));

		List<String> purchases = new ArrayList<>();
		for (AppEventsLogger.Purchase p : AppEventsLogger.purchases) {
			// stripTrailingZeros makes the text independent of the BigDecimal's scale, so 3.990000
			// reads as 3.99.
			purchases.add(p.amount.stripTrailingZeros().toPlainString() + " " + p.currency);
		}
		// Compared as sets because the order of the two purchases is not fixed.
		assertEquals(new HashSet<>(Arrays.asList("0.02 USD", "3.99 EUR")), new HashSet<>(purchases));
		assertEquals("af_purchase", afEvents.get(0).name);
		assertEquals("mana1000", afEvents.get(0).values.get("af_content_id"));
		assertEquals(3.99f, afEvents.get(0).values.get("af_revenue"));
		// Dev2Dev anti-cheat reports the receipt as not valid. That sets inapp_cheat to 1 in the
		// user card and keeps the payment from being sent as realCurrencyPayment.
		assertEquals(Arrays.asList(DTDReceiptStatus.ReceiptNotValid), DTDAntiCheat.INSTANCE.answers);
		assertEquals(1, userCard.get("inapp_cheat"));
		assertTrue(d2d("realCurrencyPayment").isEmpty());
	}

	@Test
	public void tenjinDeepLinkGivesTheAdCampaign() {
		// The deep link attribute is set before launch, but the campaign stays empty until a
		// resume lets Tenjin connect.
		TenjinSDK.deeplinkAttributes.put("campaign_name", "spring_sale");
		GameService game = start();
		assertEquals("", game.getAdCampaign());
		app.pause().resume();
		idleUntil(() -> game.getAdCampaign().equals("spring_sale"));
	}

	@Test
	public void abTestStartsDev2DevWithTheDefaultsAndTellsTheGroup() {
		// The engine answers that the A/B test is enabled, and remote config assigns group "B".
		Engine.answers.put("isAbTestEnableN", true);
		DTDRemoteConfig.INSTANCE.groupValues.put("group_name", "B");
		GameService game = start();
		// Each line is split into a key and a value, both lowercased, and "5" becomes the int 5.
		// The three-word line "not a pair" is dropped, as the expected map shows.
		game.setDefaultConfig("Bonus 5\nmode Easy\nnot a pair\n");
		idleUntil(() -> !Engine.calls("onAbTestConfigUpdateCallback").isEmpty());
		// The engine is told that the test is on and which group was assigned.
		assertEquals(Arrays.asList(true, "B"), Arrays.asList(Engine.calls("onAbTestConfigUpdateCallback").get(0).args));
		Map<String, Object> defaults = new HashMap<>();
		defaults.put("bonus", 5);
		defaults.put("mode", "easy");
		assertEquals(defaults, DTDRemoteConfig.INSTANCE.defaults);
		assertTrue(game.isAnalyticsProvidersReady("Dev2Dev"));
	}

	@Test
	public void remoteConfigValuesReachTheEngine() throws Exception {
		Robolectric.buildActivity(GameActivity.class).setup();
		// Launching alone must push remote config to the engine; its first argument is the whole
		// config text.
		String sent = (String) Engine.waitFor("onRemoteConfigUpdateCallback", 1).get(0).args[0];
		Properties served = new Properties();
		served.load(getClass().getResourceAsStream("/remote_config.properties"));
		HashSet<String> lines = new HashSet<>();
		// Each served property becomes a line "key value"; the sent text must end with a newline
		// and hold exactly those lines, in any order.
		served.forEach((k, v) -> lines.add(k + " " + v));
		assertTrue(sent.endsWith("\n"));
		assertEquals(lines, new HashSet<>(Arrays.asList(sent.split("\n"))));
	}
}
