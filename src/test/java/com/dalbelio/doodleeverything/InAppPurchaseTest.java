/*
 * Robolectric tests of GameService's in-app purchase flow against a BillingClient test double
 * driven by static flags such as testPaid and testUnavailable. They cover price lists, buying,
 * consuming, acknowledging, restoring and the purchase list GameService stores. Each request
 * carries an id that comes back, as a long, in the engine callback Engine records. Many answers
 * are posted to the main looper, so tests idle it before reading callbacks, and start is called
 * inside each test so billing flags can be set before the activity connects.
 */
package com.dalbelio.doodleeverything;

import com.android.billingclient.api.BillingClient;
import com.dalbelio.analytics.JAnalyticsManager;
import com.dalbelio.engine.Engine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

	private GameActivity activity;
	private GameService service;

	@Before
	public void setUp() {
		Engine.reset();
		// Only the recorders are reset here; building the activity is left to start so a test can
		// set flags like testUnavailable first.
		BillingClient.resetForTests();
	}

	/**
	 * Idling after setup lets the startup work posted to the main looper finish before the test
	 * calls the service.
	 */
	private void start() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		service = GameService.getInstance();
		idle();
	}

	private static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Reads a private field by reflection; owner is null for a static field.
	 */
	private static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Buys while the store is paid and returns the receipt the engine got. */
	private String buy(String sku, int count) {
		// count is both the request id and the number of buyInAppCallback calls expected so far,
		// so callers number buys 1, 2, 3 in order and index count - 1 picks this buy's answer.
		BillingClient.testPaid = true;
		service.buyInApp(sku, count);
		idle();
		return (String) Engine.waitFor("buyInAppCallback", count).get(count - 1).args[1];
	}

	/**
	 * The receipt nests a JSON string under Data, the shape getPurchaseToken reads: receipt("t1")
	 * gives {"Data":"{\"purchaseToken\":\"t1\"}"}.
	 */
	private static String receipt(String token) {
		return "{\"Data\":\"{\\\"purchaseToken\\\":\\\"" + token + "\\\"}\"}";
	}

	@Test
	public void priceListGivesInAppAndSubscriptionPrices() throws Exception {
		start();
		// The unknown SKU is dropped, so two prices come back, and id 7 returns as 7L.
		service.retrievePriceList("noads,vip_subscription_weekly,unknown", 7);
		idle();

		Object[] args = Engine.calls("retrievePriceListCallback").get(0).args;
		assertEquals(true, args[0]);
		JSONObject prices = new JSONObject((String) args[1]);
		assertEquals(2, prices.length());
		assertEquals("$1.99", prices.getString("noads"));
		assertEquals("$2.99", prices.getString("vip_subscription_weekly"));
		assertEquals(7L, args[2]);
		assertFalse(service.haveZeroPriceInApps());
		assertFalse(service.isPlayPassVersion());
	}

	@Test
	public void zeroPriceAndPlayPassFollowTheLastPriceList() throws Exception {
		start();
		// Play Pass is forced on through its static field; a price list with haveZeroPrice "True"
		// sets the zero-price flag.
		Field playPass = GameService.class.getDeclaredField("m_playPassVersion");
		playPass.setAccessible(true);
		playPass.set(null, true);
		GameService.retrievePriceListSend(true, "{\"haveZeroPrice\":\"True\"}", 0);
		assertTrue(service.haveZeroPriceInApps());
		assertTrue(service.isPlayPassVersion());
		// While the new request is pending Play Pass reads false; once it is answered Play Pass is
		// true again and zero price false, since the new list lacks that key.
		service.retrievePriceList("vip_subscription_weekly", 0);
		assertFalse(service.isPlayPassVersion());
		idle();
		assertTrue(service.isPlayPassVersion());
		assertFalse(service.haveZeroPriceInApps());
		assertEquals("$2.99", new JSONObject((String) Engine.calls("retrievePriceListCallback").get(1).args[1]).getString("vip_subscription_weekly"));
	}

	@Test
	public void withoutBillingThePriceListFailsAndNothingIsBought() {
		BillingClient.testUnavailable = true;
		start();
		assertFalse(service.isInAppEnabled());
		service.retrievePriceList("noads", 3);
		service.buyInApp("noads", 4);
		idle();
		assertTrue(Engine.calls("buyInAppCallback").isEmpty());
		// Without billing nothing is bought and the price list fails with an empty list and its
		// id.
		assertArrayEquals(new Object[] {false, "", 3L}, Engine.calls("retrievePriceListCallback").get(0).args);
	}

	@Test
	public void buyFailsUnpaidAndStoresAndReportsThePaidPurchase() throws Exception {
		start();
		service.retrievePriceList("noads", 0);
		idle();
		service.buyInApp("noads", 5);
		// Ads stay wanted while a purchase is pending and stop once the answer, here a user
		// cancel, arrives; nothing is stored yet, so the list reads "".
		assertTrue(activity.getGLView().m_wantShowAds);
		idle();
		assertArrayEquals(new Object[] {5L, "", false, "inapp_user_cancelled", ""}, Engine.waitFor("buyInAppCallback", 1).get(0).args);
		assertFalse(activity.getGLView().m_wantShowAds);
		assertEquals("", service.retrievePurchasesJ());

		String receipt = buy("noads", 2);
		Object[] args = Engine.calls("buyInAppCallback").get(1).args;
		// Callback arguments are id, receipt, success, error text and SKU.
		assertArrayEquals(new Object[] {2L, receipt, true, "", "noads"}, args);
		assertEquals("noads", new JSONObject(new JSONObject(receipt).getString("Data")).getString("productId"));
		JSONObject stored = new JSONArray(service.retrievePurchasesJ()).getJSONObject(0);
		assertEquals("noads", stored.getString("name"));
		assertEquals(receipt, stored.getString("receipt"));
		// The price reaches the engine and the analytics queue, where 1.99 USD becomes 1990000
		// micros, 1.99 times one million.
		assertArrayEquals(new Object[] {"noads", "USD", 1.99}, Engine.waitFor("sendInAppEventExtToCPP", 1).get(0).args);
		String queued = field(JAnalyticsManager.class, field(GameService.class, null, "m_analyticsManager"), "m_eventsQueues").toString();
		assertTrue(queued, queued.contains("InAppCurrency=USD") && queued.contains("InAppPriceAmountMicros=1990000"));
	}

	@Test
	public void aBuyThatThrowsResumesRenderingAndAMissingExternalStoreAnswersNotBought() {
		start();
		// A null SKU makes the buy fail, yet rendering resumes and the engine still gets a failure
		// answer; with no external store the mana buy answers false.
		service.buyInApp(null, 6);
		assertFalse(activity.getGLView().m_wantShowAds);
		assertEquals(false, Engine.waitFor("buyInAppCallback", 1).get(0).args[2]);
		service.buyManaExternalInAppSystem(7);
		idle();
		assertArrayEquals(new Object[] {7L, false}, Engine.calls("buyManaCallbackExternalInAppSystem").get(0).args);
	}

	@Test
	public void consumeAndAcknowledgeAnswerWithTheStoresVerdict() throws Exception {
		start();
		buy("unlock", 1);
		// Acknowledge (2) and consume (3) succeed while the item is owned; after the consume, 4
		// and 5 fail with ITEM_NOT_OWNED and the stored list reads "[]".
		service.acknowledgeInApp("unlock", "", 2);
		idle();
		service.consumeInApp("unlock", "", 3);
		idle();
		service.consumeInApp("unlock", "", 4);
		service.acknowledgeInApp("unlock", "", 5);
		idle();

		List<Engine.Call> consumed = Engine.calls("consumeInAppCallback");
		assertArrayEquals(new Object[] {3L, true, ""}, consumed.get(0).args);
		assertArrayEquals(new Object[] {4L, false, "ITEM_NOT_OWNED"}, consumed.get(1).args);
		List<Engine.Call> acknowledged = Engine.calls("acknowledgeInAppCallback");
		assertArrayEquals(new Object[] {2L, true, ""}, acknowledged.get(0).args);
		assertArrayEquals(new Object[] {5L, false, "ITEM_NOT_OWNED"}, acknowledged.get(1).args);
		assertEquals("[]", service.retrievePurchasesJ());
	}

	@Test
	public void restoreListsTheOwnedProductsAsJson() throws Exception {
		start();
		// Restore answers without idling; with nothing bought it returns "[]".
		service.retrievePurchases(8);
		assertArrayEquals(new Object[] {"[]", 8L}, Engine.calls("retrievePurchasesCallback").get(0).args);

		String noads = buy("noads", 1);
		String vip = buy("vip_subscription_weekly", 2);
		service.retrievePurchases(9);
		Object[] args = Engine.calls("retrievePurchasesCallback").get(1).args;
		assertEquals(9L, args[1]);
		JSONArray items = new JSONArray((String) args[0]);
		assertEquals(2, items.length());
		for(int i = 0; i < 2; i++) {
			JSONObject item = items.getJSONObject(i);
			assertEquals(item.getString("name").equals("noads") ? noads : vip, item.getString("receipt"));
		}
	}

	@Test
	public void supportQueriesAnswerFromTheGoogleInAppSystem() {
		start();
		assertTrue(service.hasInAppSupport());
		assertTrue(service.isInAppEnabled());
		assertTrue(service.hasNonConsumableInApps());
		assertEquals("", service.getBonusForInApp("noads"));
		assertFalse(service.hasExternalExitDialog());
	}

	@Test
	public void storeErrorsBecomeTheBuyErrorTexts() {
		start();
		// A second buy of the owned noads fails with already_owned; the unknown SKU fails with the
		// ITEM_UNAVAILABLE code as text.
		buy("noads", 1);
		buy("noads", 2);
		buy("unknown", 3);
		List<Engine.Call> calls = Engine.calls("buyInAppCallback");
		assertEquals("already_owned", calls.get(1).args[3]);
		assertEquals("" + BillingClient.BillingResponse.ITEM_UNAVAILABLE, calls.get(2).args[3]);
	}

	@Test
	public void purchaseTokenComesFromTheReceiptsData() throws Exception {
		start();
		// The token is read only from Data; Data without a token, a receipt without Data and an
		// empty string all give null.
		Method token = GameService.class.getDeclaredMethod("getPurchaseToken", String.class);
		token.setAccessible(true);
		assertEquals("t1", token.invoke(service, receipt("t1")));
		assertNull(token.invoke(service, "{\"Data\":\"{}\"}"));
		assertNull(token.invoke(service, "{\"Sig\":\"\"}"));
		assertNull(token.invoke(service, ""));
	}

	@Test
	public void onlySuccessfulPurchasesWithATokenAreStoredAndConsumeDropsTheirToken() throws Exception {
		start();
		// Only a and b are stored: c has no token and d failed; the failed consume keeps t2, the
		// successful one drops t1, and six callbacks are sent in all.
		GameService.buyInAppSend(0, receipt("t1"), true, "", "a");
		GameService.buyInAppSend(0, receipt("t2"), true, "", "b");
		GameService.buyInAppSend(0, "{}", true, "", "c");
		GameService.buyInAppSend(0, receipt("t3"), false, "x", "d");
		GameService.consumeInAppSend(0, false, "x", receipt("t2"));
		GameService.consumeInAppSend(0, true, "", receipt("t1"));
		JSONArray stored = new JSONArray(service.retrievePurchasesJ());
		assertEquals(1, stored.length());
		assertEquals("b", stored.getJSONObject(0).getString("name"));
		assertEquals(receipt("t2"), stored.getJSONObject(0).getString("receipt"));
		assertEquals(6, Engine.calls().stream().filter(c -> c.name.endsWith("InAppCallback")).count());
	}
}
