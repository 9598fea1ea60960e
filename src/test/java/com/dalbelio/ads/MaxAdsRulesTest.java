/*
 * Robolectric tests of the ad rules, run straight against the MAX ad units. setUp builds an
 * activity with the main layout and a MAXImpl. Its AdManager listener drops messages, answers 0
 * for every setting and appends each data notify to the shared revenue list, which the revenue
 * test later reads. The tests check AdManager's answers before and after endInitAds, the reload
 * timing after failed loads for each unit type, and the revenue parameters each unit reports.
 * Waiting goes through the idle and until helpers of MaxAdsJobsTest.
 */
package com.dalbelio.ads;

import android.app.Activity;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.dalbelio.ads.base.AdManager;
import com.dalbelio.doodleeverything.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static com.dalbelio.ads.MaxAdsJobsTest.idle;
import static com.dalbelio.ads.MaxAdsJobsTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the ad jobs rest on: AdManager's gate and fallbacks, load retries, revenue params. */
@RunWith(RobolectricTestRunner.class)
public class MaxAdsRulesTest {
	/**
	 * Filled by the listener's data notify and cleared per unit in the revenue test, so each
	 * unit's three payments are read in the order they were sent.
	 */
	private final List<Map<String, Object>> revenue = new ArrayList<>();
	private Activity activity;
	private MAXImpl max;
	/**
	 * Error fed to onAdLoadFailed; its code 204 and message "no fill" are what the tests expect
	 * back from getLastErrorCode and getLastError.
	 */
	private final MaxError noFill = new MaxError() {
		public int getCode() { return 204; }
		public String getMessage() { return "no fill"; }
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.main);
		AdManager listener = new AdManager() {
			@Override
			public void notify(int id, String msg) {}
			@Override
			public void notify(int id, Map<String, Object> data) {
				revenue.add(data);
			}
			@Override
			public int getSettingInt(String key, int value) {
				return 0;
			}
		};
		Map<String, String> data = new HashMap<>();
		data.put("maxBannerAdUnit", "b");
		// The data map holds only strings, so the view id is passed as its decimal text.
		data.put("bannerViewId", "" + R.id.banner_placeholder_new);
		max = new MAXImpl(activity, listener, data);
		until(max::hasLoadedBanner); // the SDK init and the thread waiting for it are over
	}

	@Test
	public void adManagerAnswersDefaultsUntilInitEndsAndWithoutProvider() {
		// A fresh AdManager with no provider answers "ad manager not ready" with code 2 until
		// endInitAds. After that it answers an empty message with code 3, "none" as platform,
		// all-zero sizes and rect, and no ad of any kind.
		AdManager manager = new AdManager();
		assertEquals("ad manager not ready", manager.getLastError("INTER"));
		assertEquals(2, manager.getLastErrorCode("INTER"));
		assertEquals(0, manager.getPoints("coins"));
		manager.endInitAds();
		assertEquals("", manager.getLastError("INTER"));
		assertEquals(3, manager.getLastErrorCode("INTER"));
		assertEquals("none", manager.getPlatformName());
		assertArrayEquals(new int[2], manager.getBannerSize());
		assertArrayEquals(new int[2], manager.getMrecSize());
		assertEquals("", manager.getBannerFormat());
		assertArrayEquals(new int[4], manager.getMrecRect());
		assertFalse(manager.hasInterstitial() || manager.hasBanner() || manager.hasAppOpen());
	}

	@Test
	public void failedLoadsAreRetried() {
		MaxInterstitialAdImpl inter = new MaxInterstitialAdImpl(max, activity, "i");
		MaxRewardedAdImpl rewarded = new MaxRewardedAdImpl(max, activity, "r");
		MaxMrecAdImpl mrec = new MaxMrecAdImpl(max, activity, "m", R.id.mrec_placeholder_old, R.id.mrecBkg);
		for(AdUnit unit : new AdUnit[] {inter, rewarded, mrec}) { // backoff 2^attempt s, at most 64 s
			// Attempt 0 must reload at exactly 2000 ms and attempt 6 at 64000 ms; each case checks
			// one millisecond before the deadline and then at it.
			for(int attempt : new int[] {0, 6}) {
				unit.m_retryAttempt = attempt;
				((MaxAdListener) unit).onAdLoadFailed("u", noFill);
				// The failure's code is recorded at once, before any reload.
				assertEquals(204, unit.getLastErrorCode());
				idle(attempt == 0 ? 1999 : 63999);
				assertEquals("no fill", unit.getLastError());
				idle(1);
				// The reload has run by now, and it leaves "ad_unit_not_loaded" in place of the
				// failure message.
				assertEquals("ad_unit_not_loaded", unit.getLastError());
			}
		}

		MaxBannerAdImpl banner = new MaxBannerAdImpl(max, activity, "b", R.id.banner_placeholder_old, R.id.bannerBkg);
		// The banner is created and shown on "main" before the failure, so the failure's effect on
		// the old placeholder can be seen.
		banner.createBannerAd();
		banner.setBannerVisible(true, "main");
		idle(0);
		banner.onAdLoadFailed("b", noFill); // hidden, and loaded again after 2 s
		idle(1999);
		assertFalse(banner.hasLoadedBanner());
		idle(1);
		assertTrue(banner.hasLoadedBanner());
		assertEquals(View.GONE, activity.findViewById(R.id.banner_placeholder_old).getVisibility());

		int[] loads = {0};
		// Counts onAdLoaded calls in place of the real handler.
		MaxAppOpenImpl appOpen = new MaxAppOpenImpl(max, activity, "a") {
			@Override
			public void onAdLoaded(MaxAd ad) {
				loads[0]++;
			}
		};
		appOpen.createAppOpenAd();
		// Twelve failures in a row must add up to eleven loads once the looper drains, written as
		// one plus ten.
		for(int i = 0; i < 12; i++) {
			appOpen.onAdLoadFailed("a", noFill);
		}
		shadowOf(getMainLooper()).idle();
		assertEquals(1 + 10, loads[0]);
	}

	/**
	 * Ad stub with fixed revenue and precision; the unit id, format and network passed to the
	 * constructor don't matter here.
	 */
	private static MaxAd ad(double value, String precision) {
		return new MaxAd("u", MaxAdFormat.BANNER, "p") {
			@Override
			public double getRevenue() { return value; }
			@Override
			public String getRevenuePrecision() { return precision; }
		};
	}

	@Test
	public void revenueIsNeverNegativeAndZeroWhenUndefined() {
		// Covers all five unit types; banner and mrec get 0 for both view ids.
		MaxAdRevenueListener[] units = {new MaxInterstitialAdImpl(max, activity, "i"),
				new MaxRewardedAdImpl(max, activity, "r"), new MaxAppOpenImpl(max, activity, "a"),
				new MaxBannerAdImpl(max, activity, "b", 0, 0), new MaxMrecAdImpl(max, activity, "m", 0, 0)};
		for(MaxAdRevenueListener unit : units) {
			revenue.clear();
			unit.onAdRevenuePaid(ad(0.5, "exact"));
			// A negative estimate must be reported as 0.0, and an "undefined" precision must zero
			// even a positive value.
			unit.onAdRevenuePaid(ad(-1, "estimated"));
			unit.onAdRevenuePaid(ad(0.5, "undefined"));
			String got = "";
			for(Map<String, Object> params : revenue) {
				got += params.get("Revenue") + " " + params.get("PriceAccuracy") + ", ";
			}
			// The unit's toString is the failure message, so a failing run names the unit.
			assertEquals(unit.toString(), "0.5 exact, 0.0 estimated, 0.0 undefined, ", got);
		}
	}
}
