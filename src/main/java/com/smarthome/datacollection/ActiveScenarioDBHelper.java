/*
 * Keeps a log of scenario activations in one SQLite table, with each row holding its name, type,
 * room, screen, date, time and construction. getAllActiveScenario returns the rows whose date and
 * construction contain the given strings, and deleteActiveScenario removes the rows that equal
 * both exactly. Every method that touches the database closes it before returning.
 */
package com.smarthome.datacollection;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ActiveScenarioDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "ActiveDBHelper";
    // Database Name
    private static final String DATABASE_NAME = "DATABASE_ACTIVE_SCENARIO";
    // Database Version
    private static final int DATABASE_VERSION = 3;
    // Name table
    private static final String TABLE_ACTIVE = "active_scenario";
    // Table column
    private static final String TIME = "time";
    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String ROOM = "room";
    private static final String SCREEN = "screen";
    private static final String DATE = "date";
    private static final String CONSTRUCTION = "construction";
    // Create table
    private static final String CREATE_ACTIVE_TABLE_SQL = "CREATE TABLE " + TABLE_ACTIVE + " ("
            + DATE + " TEXT NOT NULL,"
            + TIME + " TEXT NOT NULL,"
            + NAME + " TEXT NOT NULL,"
            + TYPE + " INTERGER NOT NULL,"
            + ROOM + " TEXT NOT NULL,"
            + SCREEN + " INTERGER NOT NULL,"
            + CONSTRUCTION + " TEXT NOT NULL)";

    /**
     * Opening is deferred: the database file and table are created on the first
     * getReadableDatabase call.
     */
    public ActiveScenarioDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ACTIVE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the whole table before recreating it, discarding all logged
        // activations.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTIVE);
        onCreate(db);
    }

    public boolean insertActiveScenario(ActiveScenario active) {
        return false;
    }

    public List<ActiveScenario> getAllActiveScenario(String construction, String date) {
        SQLiteDatabase db = getReadableDatabase();
        List<ActiveScenario> listActive = new ArrayList<>();

        // The "%" wrapping makes both filters substring matches: construction "B" matches "B" and
        // "AB2", and an empty string matches every row.
        String querySQL = "select * from " + TABLE_ACTIVE
                + " WHERE " + DATE + " LIKE ?"
                + " AND " + CONSTRUCTION + " LIKE ? ";

        Cursor cursor = db.rawQuery(querySQL, new String[] {"%" + date + "%", "%" + construction + "%"});
        if (cursor != null && cursor.moveToFirst()) {
            do{
                // Values are read by column name, so the argument order (time, name, type, room,
                // screen, date, construction) is set by the ActiveScenario constructor, not by the
                // table.
                listActive.add(new ActiveScenario(
                        cursor.getString(cursor.getColumnIndex(TIME)),
                        cursor.getString(cursor.getColumnIndex(NAME)),
                        cursor.getInt(cursor.getColumnIndex(TYPE)),
                        cursor.getString(cursor.getColumnIndex(ROOM)),
                        cursor.getInt(cursor.getColumnIndex(SCREEN)),
                        cursor.getString(cursor.getColumnIndex(DATE)),
                        cursor.getString(cursor.getColumnIndex(CONSTRUCTION))
                ));
            } while(cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // Closing here means the next call opens the database again.
        db.close();
        return listActive;
    }

    public int deleteActiveScenario(String date, String construction) {
        SQLiteDatabase db = getReadableDatabase();
        // Unlike the LIKE lookup, deletion needs exact equality on both values; the return value
        // is the count of deleted rows.
        int result = db.delete(TABLE_ACTIVE, DATE + " = ? AND " +CONSTRUCTION+ " = ?", new String[] {date, construction});
        db.close();
        return result;
    }
}
