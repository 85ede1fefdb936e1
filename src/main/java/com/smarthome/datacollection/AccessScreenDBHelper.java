/*
 * Stores screen-access records in one SQLite table and reads or deletes them by date and
 * construction. Reads match both filters as substrings with LIKE, while deletes need an exact
 * match on both. Each query method opens the database, runs its statement and closes it before
 * returning.
 */
package com.smarthome.datacollection;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AccessScreenDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "AccessDBHelper";
    // Database Name
    private static final String DATABASE_NAME = "DATABASE_ACCESS_SCREEN";
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Name table
    private static final String TABLE_ACCESS = "access_screen";
    // Table column
    private static final String TIME = "time";
    private static final String TYPE = "type";
    private static final String SCREEN = "screen";
    private static final String DATE = "date";
    private static final String CONSTRUCTION = "construction";
    // Create table
    private static final String CREATE_ACCESS_TABLE_SQL = "CREATE TABLE " + TABLE_ACCESS + " ("
            + DATE + " TEXT NOT NULL,"
            + TIME + " TEXT NOT NULL,"
            + TYPE + " INTERGER NOT NULL,"
            + SCREEN + " INTERGER NOT NULL,"
            + CONSTRUCTION + " TEXT NOT NULL)";

    /**
     * No database is opened here; SQLiteOpenHelper opens it on the first getReadableDatabase call
     * and runs onCreate or onUpgrade at that point.
     */
    public AccessScreenDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.e(TAG, "AccessScreenDBHelper: " );
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e(TAG, "onCreate: " + CREATE_ACCESS_TABLE_SQL);
        db.execSQL(CREATE_ACCESS_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, "onUpgrade: " );
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCESS);
        onCreate(db);
    }

    public boolean insertAccessScreen(AccessScreen access) {
        return false;
    }

    public List<AccessScreen> getAllAccessScreen(String construction, String date) {
        SQLiteDatabase db = getReadableDatabase();
        List<AccessScreen> listAccessScreen = new ArrayList<>();

        // Each argument is wrapped in "%", so it matches anywhere in the column: construction "A1"
        // also matches "BA12". An empty argument becomes "%%", which matches every row, and "%" or
        // "_" inside an argument act as wildcards.
        String querySQL = "SELECT * FROM " + TABLE_ACCESS
                + " WHERE " + DATE + " LIKE ?"
                + " AND " + CONSTRUCTION + " LIKE ? ";

        Cursor cursor = db.rawQuery(querySQL, new String[] {"%" + date + "%", "%" + construction + "%"});
        if (cursor != null && cursor.moveToFirst()) {
            do{
                // Columns are found by name, not by position, so the constructor's order (time,
                // type, screen, date, construction) need not follow the table order.
                listAccessScreen.add(new AccessScreen(
                        cursor.getString(cursor.getColumnIndex(TIME)),
                        cursor.getInt(cursor.getColumnIndex(TYPE)),
                        cursor.getInt(cursor.getColumnIndex(SCREEN)),
                        cursor.getString(cursor.getColumnIndex(DATE)),
                        cursor.getString(cursor.getColumnIndex(CONSTRUCTION))
                ));
            } while(cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // The database is closed after every read, so each call reopens it.
        db.close();
        return listAccessScreen;
    }

    public int deleteAccessScreen(String date, String construction) {
        SQLiteDatabase db = getReadableDatabase();
        // Returns the number of rows removed, which is 0 when no row matches both values exactly.
        int result = db.delete(TABLE_ACCESS, DATE + " = ? AND " +CONSTRUCTION+ " = ?", new String[] {date, construction});
        db.close();
        return result;
    }
}
