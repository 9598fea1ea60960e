/*
 * Drives local notifications end to end: setupLocalNotification arms an alarm and stores an
 * AlarmRow, firing the alarm shows a notification and marks that row shown, and tapping the
 * notification starts the game with resume told true. An activity resume or a boot broadcast then
 * acts on the rows by their state. Each test reads back the shadow alarm and notification managers
 * and the stored rows.
 */
package com.dalbelio.doodleeverything.alarms;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.dalbelio.Utils.GameResource;
import com.dalbelio.doodleeverything.Game;
import com.dalbelio.doodleeverything.GameActivity;
import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.doodleeverything.R;
import com.dalbelio.engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

	/**
	 * Kept so a test can pause and resume the same activity that setUp launched.
	 */
	private ActivityController<GameActivity> controller;
	private Application app;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		Engine.reset();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		app = RuntimeEnvironment.getApplication();
		// The platform alarm service, named in full because the alarms package has its own
		// AlarmManager class, the receiver addressed in the last test.
		alarms = shadowOf(app.getSystemService(android.app.AlarmManager.class));
		notifications = shadowOf(app.getSystemService(NotificationManager.class));
	}

	/** Schedules as the engine does; the clock moves on a millisecond so the next alarm gets its own id. */
	private void schedule(String text, long seconds) {
		GameService.getInstance().setupLocalNotification(text, seconds);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
	}

	private List<AlarmRow> rows() {
		// Opens the table anew on each call and closes it, so each read sees what the code under
		// test has written by then.
		AlarmsDataSource table = new AlarmsDataSource(app, true);
		List<AlarmRow> rows = table.getAllRows(-1);
		table.close();
		return rows;
	}

	/** Fires the earliest scheduled alarm. */
	private void fire() {
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void setupSchedulesOneAlarmThatManySecondsAheadAndStoresItsRowUnlessTheFlagIsOff() throws Exception {
		// Swaps the static gameResources field for a subclass that answers false for
		// SUPPORT_LOCAL_NOTIFICATION and passes every other key to the real lookup, so this setup
		// call must arm nothing and store nothing.
		Field resources = Game.class.getDeclaredField("gameResources");
		resources.setAccessible(true);
		GameResource flagOn = Game.getGameResource();
		resources.set(null, new GameResource(app) {
			@Override
			public boolean getBoolean(String key) {
				return !key.equals(GameService.SUPPORT_LOCAL_NOTIFICATION) && super.getBoolean(key);
			}
		});
		schedule("text", 60);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertTrue(rows().isEmpty());

		// Puts the saved resources back so the second schedule runs with the flag as the app has
		// it.
		resources.set(null, flagOn);
		// Read before scheduling; with 60 seconds the alarm must fall at now + 60 * 1000 = now +
		// 60000 ms, since the 1 ms idle in schedule comes after the alarm is set.
		long now = ShadowSystem.currentTimeMillis();
		schedule("text", 60);
		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(now + 60_000, scheduled.get(0).getTriggerAtMs());
		AlarmRow row = rows().get(0);
		assertEquals(1, rows().size());
		assertEquals("text", row.text);
		assertEquals(AlarmRow.STATE_ALARM_SCHEDULED, row.state);
	}

	@Test
	public void theAlarmShowsTheNotificationThatOpensTheGameFromTheAlarm() throws Exception {
		schedule("text", 60);
		fire();
		assertEquals(1, notifications.getAllNotifications().size());
		Notification shown = notifications.getAllNotifications().get(0);
		assertEquals("dalbelio", shown.getChannelId());
		assertEquals(app.getString(R.string.app_name), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("text", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("ic_notification", app.getResources().getResourceEntryName(shown.getSmallIcon().getResId()));
		// The row is updated in place, not written a second time.
		assertEquals(1, rows().size());
		assertEquals(AlarmRow.STATE_NOTIFICATION_SHOWN, rows().get(0).state);

		shown.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		// Cleared so the resume checked next comes from the activity the tap starts, not the one
		// from setUp.
		Engine.reset();
		Robolectric.buildActivity(GameActivity.class, tap).setup();
		assertEquals(true, Engine.waitFor("resume", 1).get(0).args[0]);
	}

	@Test
	public void resumeClearsScheduledAlarmsAndShownNotificationsWithTheirRows() {
		// The 10-second alarm is the earliest, so fire shows it while the 60-second one stays
		// scheduled, leaving one row in each state.
		schedule("shown", 10);
		schedule("scheduled", 60);
		fire();
		assertEquals(2, rows().size());
		controller.pause().resume();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertTrue(notifications.getAllNotifications().isEmpty());
		assertTrue(rows().isEmpty());
	}

	@Test
	public void bootCompletedRearmsOnlyTheRowsStillScheduled() {
		schedule("shown", 10);
		schedule("scheduled", 60);
		fire();
		// The reboot forgets the system's alarms.
		long triggerAt = alarms.getNextScheduledAlarm().getTriggerAtMs();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(getMainLooper()).idle();
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(triggerAt, alarms.getScheduledAlarms().get(0).getTriggerAtMs());
	}

	@Test
	public void aBroadcastWithoutTextShowsNothing() {
		schedule("text", 60);
		// A valid row id but no text extra: the receiver shows nothing and leaves the row
		// scheduled.
		app.sendBroadcast(new Intent(app, AlarmManager.class).putExtra("alarmId", rows().get(0).id));
		shadowOf(getMainLooper()).idle();
		assertTrue(notifications.getAllNotifications().isEmpty());
		assertEquals(AlarmRow.STATE_ALARM_SCHEDULED, rows().get(0).state);
	}
}
