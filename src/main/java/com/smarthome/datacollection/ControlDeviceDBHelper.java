/*
 * Records device-control actions (room, device, register, screen) per date and construction in one
 * SQLite table. Lookups match the date and construction as substrings, deletion matches them
 * exactly, and the database is closed at the end of each call. The table is created on first open
 * and dropped and rebuilt when the version number changes.
 */
package com.smarthome.datacollection;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ControlDeviceDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "ControlDeviceDBHelper";
    // Database Name
    private static final String DATABASE_NAME = "DATABASE_CONTROL_DEVICE";
    // Database Version
    private static final int DATABASE_VERSION = 4;

    // Name table
    private static final String TABLE_CONTROL = "control_device";
    // Table column
    private static final String TIME = "time";
    private static final String ROOM = "room";
    private static final String DEVICE = "device";
    private static final String REGISTER = "register";
    private static final String SCREEN = "screen";
    private static final String DATE = "date";
    private static final String CONSTRUCTION = "construction";
    // Create table
    private static final String CREATE_CONTROL_TABLE_SQL = "CREATE TABLE " + TABLE_CONTROL + " ("
            + DATE + " TEXT NOT NULL,"
            + TIME + " TEXT NOT NULL,"
            + ROOM + " TEXT NOT NULL,"
            + DEVICE + " TEXT NOT NULL,"
            + REGISTER + " INTERGER NOT NULL,"
            + SCREEN + " INTERGER NOT NULL,"
            + CONSTRUCTION + " TEXT NOT NULL)";

    /**
     * The superclass only records the name and version; the file is opened, and the table created
     * if needed, on first access.
     */
    public ControlDeviceDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CONTROL_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rebuilding drops all existing control records; no rows are carried over to the new
        // table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTROL);
        onCreate(db);
    }

    public boolean insertControlDevice(ControlDevice control) {
        return false;
    }

    public List<ControlDevice> getAllControlDevice(String construction, String date) {
        SQLiteDatabase db = getReadableDatabase();
        List<ControlDevice> listControl = new ArrayList<>();

        // Both arguments become "%value%" patterns. For example, date "05" matches any date string
        // containing "05", and an empty construction matches all constructions.
        String querySQL = "select * from " + TABLE_CONTROL
                + " WHERE " + DATE + " LIKE ?"
                + " AND " + CONSTRUCTION + " LIKE ? ";

        Cursor cursor = db.rawQuery(querySQL, new String[] {"%" + date + "%", "%" + construction + "%"});
        if (cursor != null && cursor.moveToFirst()) {
            do{
                // getColumnIndex looks each column up by name; register and screen are read as
                // ints, and every other column as a string.
                listControl.add(new ControlDevice(
                        cursor.getString(cursor.getColumnIndex(TIME)),
                        cursor.getString(cursor.getColumnIndex(ROOM)),
                        cursor.getString(cursor.getColumnIndex(DEVICE)),
                        cursor.getInt(cursor.getColumnIndex(REGISTER)),
                        cursor.getInt(cursor.getColumnIndex(SCREEN)),
                        cursor.getString(cursor.getColumnIndex(DATE)),
                        cursor.getString(cursor.getColumnIndex(CONSTRUCTION))
                ));
            } while(cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // The connection is closed after reading, so later calls reopen it.
        db.close();
        return listControl;
    }

    public int deleteControlDevice(String date, String construction) {
        SQLiteDatabase db = getReadableDatabase();
        // Exact "=" comparison here, in contrast to LIKE in the lookup; it returns how many rows
        // were deleted.
        int result = db.delete(TABLE_CONTROL, DATE + " = ? AND " +CONSTRUCTION+ " = ?", new String[] {date, construction});
        db.close();
        return result;
    }
}
