/*
 * Wraps the alarms SQLite table. The constructor can open a writable database at once, and close
 * releases both the database and the helper. Rows are written as an insert, or an update by id,
 * read back by id or filtered by state, and deleted by id or by state. When the database is closed
 * or was never opened, writeRow, deleteRows, getAllRows and readRowById do nothing or return empty
 * results.
 */
package com.dalbelio.doodleeverything.alarms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AlarmsDataSource {
    private SQLiteDatabase _database;
    private AlarmsDBHelper _dbHelper;
    /**
     * The column order sets the indexes readRow reads, from 0 for id to 5 for state.
     */
    private String[] _allColumns = { "id", "title", "text", "ticker", "triggerAtTimeMillis", "state"};

    public AlarmsDataSource(Context ctx, boolean openDatabaseNow) {
        _dbHelper = new AlarmsDBHelper(ctx);
        if (openDatabaseNow) {
            try {
                open();
            } catch (Exception e) {
                // Opening failures surface as an unchecked RuntimeException.
                throw new RuntimeException(e);
            }
        }
    }
    public void open() throws SQLException {
        _database = _dbHelper.getWritableDatabase();
    }
    public void close() {
        if (_database != null) {
            _database.close();
        }
        // Nulling the field makes later calls no-ops instead of calls on a closed database.
        _database = null;


        try {
            _dbHelper.close();
        } catch (Exception e) {
        }
    }


    public void writeRow(AlarmRow row) {
        ContentValues values = new ContentValues();
        values.put("id", row.id);
        values.put("title", row.title);
        values.put("text", row.text);
        values.put("ticker", row.ticker);
        values.put("triggerAtTimeMillis", Long.valueOf(row.triggerAtTimeMillis));
        values.put("state", Integer.valueOf(row.state));
        try {
            if (_database != null) {
                // insertOrThrow throws SQLException when the insert fails, for example when the id
                // already exists, and the catch then updates the row with that id.
                _database.insertOrThrow("alarms", null, values);
            }
        } catch (SQLException e) {
            // row already exists, update it instead
            if (_database != null) {
                _database.update("alarms", values, getWhereClauseById(row.id), null);
            }
        }
    }

    private String getWhereClauseById(long id) {
        // Built by concatenation, so id 42 gives "id = 42".
        return "id = " + id;
    }

    public void deleteRow(long id) {
        _database.delete("alarms", getWhereClauseById(id), null);
    }

    public int deleteRows(int state) {
        if (_database != null) {
            // Returns the number of rows removed, or 0 when the database is not open.
            return _database.delete("alarms", "state = " + state, null);
        }
        return 0;
    }

    public List<AlarmRow> getAllRows(int state) {
        if (_database == null) {
            return new ArrayList<>();
        }
        List<AlarmRow> notes = new ArrayList<AlarmRow>();

        // Reads every row and filters by state in Java, and a state of -1 keeps every row. On an
        // empty table the cursor starts after the last row, so the result is an empty list.
        Cursor cursor = _database.query("alarms", _allColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AlarmRow r = readRow(cursor);
            if (state == -1) {
                notes.add(r);   //add all rows, no matter what the state is
            } else {
                if (r.state == state) {
                    notes.add(r);
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        return notes;
    }

    public AlarmRow readRowById(long itemId) {
        AlarmRow result = null;
        if (_database != null) {
            Cursor cursor = _database.query("alarms", _allColumns, getWhereClauseById(itemId), null, null, null, null);
            cursor.moveToFirst();
            // Only the first matching row is read; the result stays null when no row matches or
            // the database is closed.
            if (!cursor.isAfterLast()) result = readRow(cursor);
            cursor.close();
        }
        return result;
    }

    private AlarmRow readRow(Cursor cursor) {
        // The id is stored as a long and narrowed to int.
        int id = (int)cursor.getLong(0);

        String title = cursor.getString(1);

        String text = cursor.getString(2);
        String ticker = cursor.getString(3);

        long trigger = cursor.getLong(4);
        int state = cursor.getInt(5);

        return new AlarmRow(id, title, text, ticker, trigger, state);
    }
}
