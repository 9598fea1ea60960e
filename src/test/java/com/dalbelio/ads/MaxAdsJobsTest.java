/*
 * Drives GameService's ad calls end to end in Robolectric, against Engine and Firebase classes
 * that record what they receive. Each test starts from cleared records and a fresh GameActivity,
 * and loads ads as the engine would. It then waits on the main looper for the engine callbacks,
 * Firebase events and view states the ads produce. Some results arrive only as real time passes,
 * so every asynchronous check goes through until, calls or event rather than a single idle.
 */
package com.dalbelio.ads;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.dalbelio.ads.base.AdManager;
import com.dalbelio.doodleeverything.Game;
import com.dalbelio.doodleeverything.GameActivity;
import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.doodleeverything.R;
import com.dalbelio.doodleeverything.TestAdsActivity;
import com.dalbelio.engine.Engine;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The ad jobs, through GameService as GameActivity creates it, over the AppLovin MAX stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MaxAdsJobsTest {
	private GameActivity activity;
	private GameService gs;

	@Before
	public void setUp() {
		// Clears the engine calls and Firebase events recorded by earlier tests, since every
		// assertion counts or searches them.
		Engine.reset();
		FirebaseAnalytics.getInstance(null).events.clear();
		// Clears the SDK's user id and sets its consent to true, so the init test can see both
		// being changed.
		AppLovinSdk.getInstance(null).getSettings().setUserIdentifier(null);
		AppLovinPrivacySettings.setHasUserConsent(true, null);
		// setup runs create, start and resume, so GameActivity has built the GameService that
		// getInstance then returns.
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		gs = GameService.getInstance();
		gs.initAnalytics();
	}

	static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs every task due by then.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper, its clock keeping pace with real time, until done holds. */
	static void until(BooleanSupplier done) {
		// Each round runs 10 ms of looper time and then sleeps 10 ms. At most 1000 rounds run, so
		// a condition that never holds fails after about 10 seconds instead of hanging.
		for(int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 1000);
			idle(10);
			try {
				// The sleep lets work on other threads move on between looper runs.
				Thread.sleep(10);
			} catch(InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static List<Engine.Call> calls(String name, int count) {
		until(() -> Engine.calls(name).size() >= count);
		// Returns every call recorded under the name, which may be more than count.
		return Engine.calls(name);
	}

	/** The params of an event analytics handed to Firebase with this name (and key = value). */
	static Bundle event(String name, String key, String value) {
		Bundle[] found = new Bundle[1];
		List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(null).events;
		until(() -> {
			// The list is locked while it is scanned, because events may be added from another
			// thread.
			synchronized(events) {
				for(FirebaseAnalytics.LoggedEvent e : events) {
					// With a null key, any event of that name matches; the last match found wins.
					if(e.name.equals(name) && (key == null || value.equals(e.params.get(key)))) {
						found[0] = e.params;
					}
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** As the engine does: initJavaAdsLibs, then beginLoadAds once the provider is there. */
	private void startAds() {
		gs.initJavaAdsLibs();
		// A banner exists once initJavaAdsLibs has built the provider, and beginLoadAds needs that
		// provider.
		until(gs::hasBanner);
		gs.beginLoadAds();
		// Moves the looper clock 5 seconds on, so delayed load work runs before the wait for the
		// other formats.
		idle(5000);
		until(() -> gs.hasInterstitial() && gs.hasReward() && gs.hasAppOpen());
	}

	@Test
	public void initCreatesEveryUnitAndHandsTheUserIdAndConsentToTheSdk() {
		// Stored as false while the SDK holds true, so a false read back below can only come from
		// the setting read at init.
		Game.getGameResource().setSettingBoolean("consent", false);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
		gs.adsConsent(true); // before the ad manager exists: ignored
		startAds();
		assertTrue(gs.hasMrec());
		assertEquals("MAX", gs.getAdPlatform());
		// The SDK's user id is the device's ANDROID_ID.
		assertEquals("device-7", AppLovinSdk.getInstance(activity).getSettings().getUserIdentifier());
		assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
		// event fails by timeout if either analytics event never arrives.
		event("init_ads_system_start", null, null);
		event("init_ads_system_end", null, null);
	}

	@Test
	public void interstitialShowsOncePausedThenResumesAndReports() {
		startAds();
		gs.showInterstitial("level_end");
		// Asked while the first interstitial is still pending.
		gs.showInterstitial("level_again");
		// A show request first pauses rendering.
		assertTrue(activity.isRenderPaused());
		try {
			Thread.sleep(900); // a second waiting request would be shown by now
		} catch(InterruptedException e) {
			throw new AssertionError(e);
		}
		assertEquals("level_end", calls("endShowInterstitialAdCallback", 1).get(0).args[0]);
		// Rendering resumes once the interstitial has ended.
		assertFalse(activity.isRenderPaused());
		String cpp = Engine.calls("eventSendToCpp").toString();
		assertTrue(cpp, cpp.contains("event_inter_showed") && !cpp.contains("event_inter_failed"));
		// Only one interstitial is counted in the ad manager's preferences, which shows the second
		// request was never shown.
		assertEquals(1, activity.getSharedPreferences("AdManager.VERSION_TYPE", 0).getInt(AdManager.INTERSTITIAL_COUNTER, 0));
		assertEquals("1", event("interstitial_ads_started", "AdType", "INTERSTITIAL").get("ShownInterstitial"));
		event("interstitial_ads_watched", null, null);
		assertEquals(0.001, event("ad_revenue", "ad_format", "INTERSTITIAL").getDouble("value"), 0);
		String ext = calls("sendAdEventExtToCPP", 2).toString();
		// At least two extended events arrive, covering the start and the completion of the ad.
		assertTrue(ext, ext.contains("ad_started") && ext.contains("ad_completed"));
	}

	@Test
	public void interstitialWithoutPlacementStillEndsAndReports() {
		startAds();
		gs.showInterstitial(null);
		// A null placement comes back as null, and the ad still completes.
		assertNull(calls("endShowInterstitialAdCallback", 1).get(0).args[0]);
		assertTrue(calls("sendAdEventExtToCPP", 2).toString().contains("ad_completed"));
	}

	@Test
	public void rewardedEndsWithTheBonusId() {
		startAds();
		gs.showReward("bonus7", "shop");
		assertTrue(activity.isRenderPaused());
		// The bonus id given to showReward comes back as the callback's first argument.
		assertEquals("bonus7", calls("endShowRewardAdCallback", 1).get(0).args[0]);
		assertFalse(activity.isRenderPaused());
		event("reward_video_ads_started", "AdType", "REWARDED");
		event("reward_video_ads_watched", null, null);
	}

	@Test
	public void appOpenPausesRenderingAndShows() {
		startAds();
		// App-open is enabled once its unit has loaded.
		assertTrue(gs.isAppOpenEnable());
		gs.showAppOpen("start");
		assertTrue(activity.isRenderPaused());
		// The revenue event carries the app-open unit's name.
		assertEquals("placeholder-app-open-unit", event("ad_revenue", "ad_format", "APP_OPEN").get("ad_unit_name"));
		// The app-open ad ends by itself, and rendering resumes without further calls.
		until(() -> !activity.isRenderPaused());
	}

	@Test
	public void aRequestThatRenderingNeverMakesRoomForResumesItAndLetsTheNextOneThrough() {
		startAds();
		// isRenderPaused needs m_processRender to be false, so this request never gets its pause.
		activity.getGLView().m_processRender = true; // a frame that does not end
		gs.showInterstitial("stuck");
		// The request gives up and clears m_wantShowAds instead of waiting forever.
		until(() -> !activity.getGLView().m_wantShowAds);
		activity.getGLView().m_processRender = false;
		gs.showInterstitial("next");
		// "next" is the first end callback, which shows the stuck request never ended as shown.
		assertEquals("next", calls("endShowInterstitialAdCallback", 1).get(0).args[0]);
	}

	@Test
	public void bannerAndMrecShowHideMeasureAnimateAndClose() {
		// A preset answer to the engine's close-button query.
		Engine.answers.put("isRedCloseBtnN", true);
		startAds();
		View banner = activity.findViewById(R.id.banner_placeholder_new);
		View mrec = activity.findViewById(R.id.mrec_placeholder_new);
		assertTrue(gs.hasMrec());
		// The banner is loaded but stays hidden until setVisibleBanner.
		assertEquals(View.GONE, banner.getVisibility());
		int[] at = new int[2];
		banner.getLocationOnScreen(at);
		// The rect is the placeholder's screen position plus a size of 320 by 50; the MREC's size
		// is 320 by 250.
		assertArrayEquals(new int[] {at[0], at[1], 320, 50}, gs.getBannerRect());
		mrec.getLocationOnScreen(at);
		assertArrayEquals(new int[] {at[0], at[1], 320, 250}, gs.getMrecRect());
		// These sizes differ from the rects: 320 by 75 for the banner and 300 by 250 for the MREC.
		assertArrayEquals(new int[] {320, 75}, gs.getBannerSize());
		assertArrayEquals(new int[] {300, 250}, gs.getMrecSize());
		assertEquals("BANNER", gs.getBannerFormat());

		gs.setVisibleBanner(true, "main");
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(gs.isBannerVisible());
		assertEquals(true, calls("onBannerDisplayedCallback", 1).get(0).args[0]);
		gs.enableAdsBkg("BANNER");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bannerBkg2).getVisibility());
		gs.disableAdsBkg("BANNER");
		assertEquals(View.GONE, activity.findViewById(R.id.bannerBkg2).getVisibility());
		gs.animateAdsOut("BANNER");
		idle(300);
		// Sliding out moves the banner down by its 50-pixel height; 300 ms of looper time lets the
		// animation finish.
		assertEquals(50f, banner.getTranslationY(), 0);
		gs.animateAdsIn("BANNER");
		idle(300);
		assertEquals(0f, banner.getTranslationY(), 0);
		gs.onCloseBanner();
		// The banner's close reaches the engine at once.
		assertEquals(1, Engine.calls("onCloseAdsClick").size());
		gs.setVisibleBanner(false, "main");
		assertEquals(View.GONE, banner.getVisibility());
		assertFalse(gs.isBannerVisible());

		gs.setVisibleMrec(true, "pause");
		assertEquals(View.VISIBLE, mrec.getVisibility());
		assertTrue(gs.isMrecVisible());
		assertEquals(true, calls("onMrecDisplayedCallback", 1).get(0).args[0]);
		gs.enableAdsBkg("MREC");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mrecBkg2).getVisibility());
		gs.setVisibleMrec(false, "pause");
		assertEquals(View.GONE, mrec.getVisibility());
		assertFalse(gs.isMrecVisible());
		gs.onCloseMrec();
		// The MREC's close is counted only after 300 ms of looper time.
		idle(300);
		assertEquals(2, Engine.calls("onCloseAdsClick").size());
	}

	@Test
	public void statusPerAdTypeBeforeAndAfterInit() {
		// Before init, every type reports "not defined" with code 1 and a zero load time.
		assertEquals("not defined", gs.getLastError("INTER"));
		assertEquals(1, gs.getLastErrorCode("INTER"));
		assertEquals(0f, gs.getLoadTime("INTER"), 0);
		// 5 points stored under this preference key before init show up as the "coins" balance
		// only after loading.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("!*** MAXImpl", 5).commit();
		gs.initJavaAdsLibs();
		until(gs::hasBanner);
		// After init but before loading, types report code 2.
		assertEquals("ad manager not ready", gs.getLastError("INTER"));
		assertEquals(2, gs.getLastErrorCode("MREC"));
		assertEquals(0, gs.getAdPoints("coins"));
		assertEquals("none", gs.getAdPlatform());

		gs.beginLoadAds();
		idle(5000);
		until(gs::hasReward);
		for(String type : new String[] {"INTER", "REWARDED", "MREC"}) {
			assertEquals(type, "ok", gs.getLastError(type));
			assertEquals(0, gs.getLastErrorCode(type));
		}
		// BANNER reports code 4 even though a banner exists, while APPOPEN reports an empty
		// message with code 0.
		assertEquals("ad unit not found", gs.getLastError("BANNER"));
		assertEquals(4, gs.getLastErrorCode("BANNER"));
		assertEquals("", gs.getLastError("APPOPEN"));
		assertEquals(0, gs.getLastErrorCode("APPOPEN"));
		assertEquals(0f, gs.getLoadTime("BANNER"), 0);
		assertEquals(5, gs.getAdPoints("coins"));
		gs.spendAdPoints("coins");
		// Spending takes the balance back to 0.
		assertEquals(0, gs.getAdPoints("coins"));
		gs.adsConsent(true);
		// These last two calls only need to return without throwing.
		gs.showAdsDebugWindow();
	}

	@Test
	public void testPanelListsMaxColoursButtonsAndShowsAds() {
		startAds();
		gs.showDebugAd();
		// showDebugAd starts TestAdsActivity, and its intent builds the panel.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ActivityController<TestAdsActivity> controller = Robolectric.buildActivity(TestAdsActivity.class, intent).setup();
		TestAdsActivity panel = controller.get();
		assertEquals("applovin_max", ((Spinner) panel.findViewById(R.id.SelectADS)).getSelectedItem());
		// After 2.1 seconds of looper time, the buttons show green for the formats the test
		// expects to be ready and red for the offer.
		idle(2100);
		int green = Color.parseColor("#8bcf98"), red = Color.parseColor("#dc887e");
		int[][] colours = {{R.id.showVideo, green}, {R.id.showInterstitial, green}, {R.id.visibleBanner, green}, {R.id.showOffer, red}};
		for(int[] c : colours) {
			assertEquals(c[1], ((ColorDrawable) panel.findViewById(c[0]).getBackground()).getColor());
		}
		Spinner spinner = panel.findViewById(R.id.SelectADS);
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 0, 0);
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 0, 0); // a second pick within the second
		// After two quick re-selections and 2.1 seconds, the video button is still green.
		idle(2100);
		View video = panel.findViewById(R.id.showVideo);
		assertEquals(green, ((ColorDrawable) video.getBackground()).getColor());
		panel.findViewById(R.id.showVideo).performClick();
		// The panel's video button ends with this id.
		assertEquals("68920", calls("endShowRewardAdCallback", 1).get(0).args[0]);
		panel.findViewById(R.id.showInterstitial).performClick();
		// The panel's interstitial uses the placement "testActivity".
		assertEquals("testActivity", calls("endShowInterstitialAdCallback", 1).get(0).args[0]);
		panel.findViewById(R.id.visibleBanner).performClick();
		// The panel shows the old banner placeholder, not the new one that setVisibleBanner uses.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_placeholder_old).getVisibility());
		controller.pause().stop().destroy();
		video.setBackgroundColor(Color.BLACK);
		idle(2100);
		// After destroy, the panel no longer recolours its buttons, so the black stays.
		assertEquals(Color.BLACK, ((ColorDrawable) video.getBackground()).getColor());
	}
}
