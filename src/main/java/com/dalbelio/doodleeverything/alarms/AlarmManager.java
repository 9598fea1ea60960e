/*
 * Schedules local notifications through the system alarm service, stores each one as a row in the
 * alarms database, and shows it when the alarm broadcast arrives. Scheduling registers a broadcast
 * PendingIntent keyed by the row id, which carries the title, text and ticker as extras, and then
 * writes the row. When the broadcast fires, onReceive posts the notification and marks the row as
 * shown. After a boot it re-registers every scheduled row, because the system does not keep alarms
 * across restarts.
 */
package com.dalbelio.doodleeverything.alarms;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.dalbelio.doodleeverything.Game;
import com.dalbelio.doodleeverything.GameActivity;

import java.util.List;

public class AlarmManager extends BroadcastReceiver {

    /**
     * onAlarm's builder uses this id, so createNotificationChannel must have created the channel
     * first; on Android 8 and later a notification on a missing channel is not shown.
     */
    private static String CHANNEL_ID = "dalbelio";

    private static String channel_name = "dalbelio_chanel";
    private static String channel_description = "dalbelio_description";

    /**
     * createPendingIntent writes these extra keys and onAlarm reads them back, so both sides must
     * use the same keys.
     */
    private static String ALARM_ID = "alarmId";
    private static String ALARM_TEXT = "alarmText";
    private static String ALARM_TICKER= "alarmTicker";
    private static String ALARM_TITLE = "alarmTitle";

    public static String TAG = "AlarmManager";
    private AlarmsDataSource _datasource = null;


    private static void Log(String string) {
        Log.e(TAG, string);
    }

    /**
     * Creating a channel again with an existing id does not add a second channel, so this can be
     * called more than once.
     */
    public static void createNotificationChannel(Context context) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channel_name, importance);
            channel.setDescription(channel_description);
            // Register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
    }

    /**
     * Takes the current time in milliseconds times 1000, modulo Integer.MAX_VALUE, plus a random 0
     * to 999. For example, time 5 gives 5000, so the result lies between 5000 and 5999.
     */
    public static int getRandom() {
        long time = System.currentTimeMillis();
        return (int) (time * 1000 % Integer.MAX_VALUE) + (int) (Math.random() * 1000f);
    }

    //this is for SCHEDULING notifications
    public static void createAndScheduleAlarm(Context context, String title, String text, String ticker, long triggerAtTimeMillis) {
        AlarmRow row = new AlarmRow(title, text, ticker, triggerAtTimeMillis);

        // The system alarm is registered before the row is stored, and the row's id is the request
        // code that later lets cancelAlarm rebuild the same PendingIntent.
        scheduleAlarm(context, row);

        //write alarm to DB
        AlarmsDataSource dataSource = new AlarmsDataSource(context, true);
        dataSource.writeRow(row);
        dataSource.close();

    }

    /**
     * The request code is the row id and the target is this receiver. Rebuilding for the same row
     * therefore matches the registered PendingIntent, and extras play no part in that match. If
     * getBroadcast throws, this returns null and callers skip the alarm call.
     */
    private static PendingIntent createPendingIntent(Context context, AlarmRow row) {
        Intent intent = new Intent(context, AlarmManager.class);
        intent.putExtra(ALARM_ID, row.id);
        intent.putExtra(ALARM_TEXT, row.text);
        intent.putExtra(ALARM_TITLE, row.title);
        intent.putExtra(ALARM_TICKER, row.ticker);

        try {
            return PendingIntent.getBroadcast(context, row.id, intent, 0);
        } catch (Exception e) {
            return null;
        }
    }

    //this is for SCHEDULING notifications
    public static void scheduleAlarm(Context context, AlarmRow row) {
        PendingIntent pendingIntent = createPendingIntent(context, row);
        if (pendingIntent != null) {
            // Get the AlarmManager service
            android.app.AlarmManager am = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device. Setting an alarm with an equal
            // PendingIntent replaces the earlier one, so rescheduling a row does not duplicate it.
            am.set(android.app.AlarmManager.RTC_WAKEUP, row.triggerAtTimeMillis, pendingIntent);
        }
    }

    //this is for CANCELLING scheduled notifications
    public static void cancelAlarm(Context context, AlarmRow row) {
        PendingIntent pendingIntent = createPendingIntent(context, row);
        if (pendingIntent != null) {
            // Get the AlarmManager service
            android.app.AlarmManager am = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
        }
    }

    //this is for CANCELLING SHOWN notifications!
    public static void cancelNotification(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);

    }

    public static void clearAllAlarms(Context context) {
        AlarmsDataSource dataSource = new AlarmsDataSource(context, true);
        // System alarms are cancelled before their rows are deleted, because the row ids are
        // needed to rebuild the PendingIntents.
        List<AlarmRow> scheduledRows = dataSource.getAllRows(AlarmRow.STATE_ALARM_SCHEDULED);
        for (AlarmRow row : scheduledRows) {
            cancelAlarm(context, row);
        }
        dataSource.deleteRows(AlarmRow.STATE_ALARM_SCHEDULED);
        dataSource.close();
    }

    public static void clearAllNotifications(Context context) {
        Log("clearAllNotifications");

        AlarmsDataSource dataSource = new AlarmsDataSource(context, true);
        List<AlarmRow> shownRows = dataSource.getAllRows(AlarmRow.STATE_NOTIFICATION_SHOWN);
        for (AlarmRow row : shownRows) {
            // Cancels id 1, which is the id onAlarm posts under, once for each shown row; with no
            // shown rows nothing is cancelled.
            cancelNotification(context, 1);
        }
        dataSource.deleteRows(AlarmRow.STATE_NOTIFICATION_SHOWN);
        dataSource.close();
    }

    //this is called when we receive signal that it is time to show scheduled notification OR restart device is done
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Set the alarm here.
            restoreAlarmsFromDB(context.getApplicationContext());
        } else {
            onAlarm(context, intent);
        }
    }

    //restore all scheduled alarms from DB, used when device is restarted for example
    public static void restoreAlarmsFromDB(Context context) {
        Log("restoreAlarmsFromDB");
        AlarmsDataSource dataSource = new AlarmsDataSource(context, true);
        List<AlarmRow> scheduledRows = dataSource.getAllRows(AlarmRow.STATE_ALARM_SCHEDULED);
        for (AlarmRow row : scheduledRows) {
            scheduleAlarm(context, row);
        }
        dataSource.close();
    }

    //this is called when we receive signal that it is time to show scheduled notification
    private void onAlarm(Context context, Intent intent) {

        // A missing id defaults to 0, and readRowById then finds a row only if one has id 0.
        int id = intent.getIntExtra(ALARM_ID,0);
        String text = intent.getStringExtra(ALARM_TEXT);
        String title = intent.getStringExtra(ALARM_TITLE);
        String ticker = intent.getStringExtra(ALARM_TICKER);
        // A broadcast without the text extra, such as one not built by createPendingIntent, is
        // ignored.
        if (text == null) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        Intent backIntent = new Intent(context, GameActivity.class);
        backIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // SINGLE_TOP reuses a GameActivity that is already on top, and launchFromAlarm lets it
        // tell this launch apart.
        backIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        backIntent.putExtra("launchFromAlarm", true);

        final NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(getAppIconId(context))
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // GameActivity's declared parent activities are placed beneath it, so Back follows that
        // stack.
        stackBuilder.addParentStack(GameActivity.class);
        stackBuilder.addNextIntent(backIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose extras are refreshed each time.
        b.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
        // Every alarm posts under id 1, so a new notification replaces the one already shown.
        notificationManager.notify( 1, b .build());

        //set notification row state to SHOWN, so WAS shown.
        AlarmsDataSource ds = new AlarmsDataSource(context, true);
        AlarmRow row = ds.readRowById(id);
        if (row != null) {
            row.state = AlarmRow.STATE_NOTIFICATION_SHOWN;
            // The row already exists, so writeRow's insert fails and falls back to an update that
            // stores the new state.
            ds.writeRow(row);
        }
        ds.close();

    }


    private int getAppIconId(Context context) {
        int res_id = Game.getGameResource().getDrawableId("ic_notification", 0);
        // When the ic_notification lookup yields 0, the lookup falls back to the icon drawable.
        if (res_id == 0) {
            //if no icon for notifications, we will use app icon
            res_id = Game.getGameResource().getDrawableId("icon", 0);
         }
        return res_id;
    }
}
