/*
 * Unit checks on two rules the analytics jobs depend on: JAnalyticsManager's once-a-day DAU gate,
 * driven through mDayStartTime, and Dev2DevImpl's handling of events and the user card. Results
 * are read back from the Dev2Dev SDK's recorded events and user card values.
 */
package com.dalbelio.analytics;

import android.os.Looper;

import com.dalbelio.dev2dev.Dev2DevImpl;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.devtodev.analytics.external.people.DTDUserCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the analytics jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsRulesTest {

	@Test
	public void dauCountsOnceADayAfterMoreThanADaySinceTheStoredMidnight() {
		JAnalyticsManager manager = new JAnalyticsManager();
		// The first call of a fresh manager counts, and a second call the same day does not.
		assertTrue(manager.DAU());
		assertFalse(manager.DAU());
		long now = Calendar.getInstance().getTimeInMillis();
		// One minute short of a day since the stored start does not count; one minute past a day
		// does.
		manager.mDayStartTime = now - 86400_000L + 60_000;
		assertFalse(manager.DAU());
		manager.mDayStartTime = now - 86400_000L - 60_000;
		assertTrue(manager.DAU());
		// Counting moves the stored start to less than a day ago, so the very next call returns
		// false.
		assertTrue(now - manager.mDayStartTime < 86400_000L);
		assertFalse(manager.DAU());
	}

	@Test
	public void dev2DevSendsOnlyItsEventsWithTypedParameters() {
		List<DTDAnalytics.SentEvent> sent = DTDAnalytics.INSTANCE.events;
		sent.clear();
		Dev2DevImpl d2d = new Dev2DevImpl();
		Map<String, Object> init = new HashMap<>();
		init.put("dev2dev_ab_test_enable", true);
		d2d.init(new JAnalyticsManager(), init);
		Map<String, Object> args = new LinkedHashMap<>();
		// The text values are typed when sent: "3" becomes the int 3, "true" the boolean true and
		// "1.5" the float 1.5, while "True" stays a string.
		args.put("n", "3");
		args.put("b", "true");
		args.put("f", "1.5");
		args.put("s", "True");
		// Of these seven calls only three send events: level_play_time, d2d_extended_event and the
		// first element_opened, which goes out as levelUp 4. jb_gamemodes_total writes its values
		// to the user card, with "12" typed to 12.
		d2d.Event("level_play_time", args);
		d2d.Event("level_end", args);
		d2d.Event("level_end");
		d2d.Event("d2d_extended_event");
		d2d.Event("element_opened", new HashMap<>(Map.of("value", 4)));
		d2d.Event("element_opened", new HashMap<>(Map.of("value", 2)));
		d2d.Event("jb_gamemodes_total", new HashMap<>(Map.of("total", "12", "best", "fire")));

		List<String> kinds = new ArrayList<>();
		// Each event is reduced to its type and the first of its values.
		sent.forEach(e -> kinds.add(e.type + " " + e.values.values().iterator().next()));
		assertEquals(Arrays.asList("customEvent level_play_time", "customEvent d2d_extended_event", "levelUp 4"), kinds);
		Map<String, Object> typed = new LinkedHashMap<>();
		typed.put("n", 3);
		typed.put("b", true);
		typed.put("f", 1.5f);
		typed.put("s", "True");
		assertEquals(typed, sent.get(0).values.get("parameters"));
		assertEquals(12, DTDUserCard.INSTANCE.values.get("total"));
		assertEquals("fire", DTDUserCard.INSTANCE.values.get("best"));
	}

	@Test
	public void dev2DevConcatKeepsTheOldValueUntilItStoresTheJoin() {
		Map<String, Object> card = DTDUserCard.INSTANCE.values;
		card.put("inapps", "mana100");
		new Dev2DevImpl().concatProfileAttribute("inapps", "mana1000");
		// The card keeps the old value until the main looper runs; then it holds both names joined
		// with ", ".
		assertEquals("mana100", card.get("inapps"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("mana100, mana1000", card.get("inapps"));
	}
}
