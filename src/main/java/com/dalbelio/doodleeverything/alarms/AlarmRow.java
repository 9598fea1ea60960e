/*
 * One notification as kept in the alarms table: its id, the texts shown, when it fires, and
 * whether it is still scheduled or already shown.
 */
package com.dalbelio.doodleeverything.alarms;

/**
 * One scheduled or shown notification, as stored in the alarms table.
 */
public class AlarmRow {
    /**
     * The two values that state takes.
     */
    public static final int STATE_ALARM_SCHEDULED = 0;
    public static final int STATE_NOTIFICATION_SHOWN = 1;

    public int id;
    public String title;
    public String text;
    public String ticker;
    public long triggerAtTimeMillis;
    public int state;

    public AlarmRow(String title, String text, String ticker, long triggerAtTimeMillis) {
        // A new alarm takes its id from AlarmManager.getRandom and starts as scheduled.
        this(AlarmManager.getRandom(), title, text, ticker, triggerAtTimeMillis, STATE_ALARM_SCHEDULED);
    }

    public AlarmRow(int id, String title, String text, String ticker, long triggerAtTimeMillis, int state) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.ticker = ticker;
        this.triggerAtTimeMillis = triggerAtTimeMillis;
        this.state = state;
    }
}
