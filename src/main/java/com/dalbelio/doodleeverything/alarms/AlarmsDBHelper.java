/*
 * Opens alarms.db and creates its single alarms table, whose columns mirror the AlarmRow fields.
 */
package com.dalbelio.doodleeverything.alarms;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The alarms table, with the columns AlarmsDataSource reads.
 */
public class AlarmsDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "alarms.db";
    /**
     * Raising this number runs onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = 1;

    public AlarmsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE alarms (id INTEGER PRIMARY KEY, title TEXT, text TEXT, ticker TEXT, triggerAtTimeMillis INTEGER, state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, so every stored alarm is lost rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS alarms");
        onCreate(db);
    }
}
