/*
 * Stores phone and app details in one SQLite table, one row per record, keyed by an
 * auto-incrementing id and tagged with construction and date text. SQLiteOpenHelper creates the
 * table on first open and rebuilds it when the version changes. The query and delete methods each
 * open the database through the helper. Rows are read back into PhoneData objects by column name,
 * in a fixed order: id, construction, date, OS, OS version, name, IMEI, app id, app version.
 * Lookups by construction and date come in a substring form and an exact form.
 */
package com.smarthome.datacollection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class PhoneDataDBHelper extends SQLiteOpenHelper {

    private static final String TAG = PhoneDataDBHelper.class.getSimpleName();
    /**
     * Raising this number makes the helper call onUpgrade the next time an older database file is
     * opened.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "DATABASE_DATA_PHONE";
    private static final String TABLE_DATA = "DATA";

    private static final String ID_COLUMN = "id";
    private static final String CONSTRUCTION = "construction";
    private static final String DATE = "date";
    private static final String PHONE_OS = "phone_os";
    private static final String PHONE_OS_VERSION = "phone_os_version";
    private static final String PHONE_NAME = "phone_name";
    private static final String PHONE_IMEI = "phone_imei";
    private static final String APP_ID = "app_id";
    private static final String APP_VERSION = "app_version";


    /**
     * Every column except the id is NOT NULL, so SQLite rejects an insert that leaves any of them
     * unset. The OS and app id columns are read back with getInt, the rest with getString.
     */
    private static final String CREATE_DATA_TABLE_SQL = "CREATE TABLE " + TABLE_DATA + " (" +
            ID_COLUMN + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            CONSTRUCTION + " TEXT NOT NULL," +
            DATE + " TEXT NOT NULL," +
            PHONE_OS + " INTERGER NOT NULL," +
            PHONE_OS_VERSION + " TEXT NOT NULL," +
            PHONE_NAME + " TEXT NOT NULL," +
            PHONE_IMEI + " TEXT NOT NULL," +
            APP_ID + " INTERGER NOT NULL," +
            APP_VERSION + " TEXT NOT NULL)";

    public PhoneDataDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_DATA_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // An upgrade drops the table and recreates it empty, so every stored row is lost whatever
        // the old and new version numbers are.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_DATA);
        onCreate(sqLiteDatabase);
    }

    public boolean insertPhoneData(PhoneData phoneData) {
        return false;
    }

    @SuppressLint("Range")
    public PhoneData getAllPhoneData(String construction, String date) {
        SQLiteDatabase db = this.getReadableDatabase();
        PhoneData phoneData = null;
        String searchQuery = "SELECT * FROM " + TABLE_DATA +
                " WHERE " + DATE + " LIKE ? "
                + "AND " + CONSTRUCTION + " LIKE ? ";
        // Arguments bind in order: the date to the first placeholder and the construction to the
        // second. Each is wrapped in % so any row containing it matches, and a % or _ inside
        // either value still acts as a LIKE wildcard.
        Cursor cursor = db.rawQuery(searchQuery, new String[]{"%" + date + "%", "%" + construction + "%"});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                phoneData = new PhoneData(
                        cursor.getInt(cursor.getColumnIndex(ID_COLUMN)),
                        cursor.getString(cursor.getColumnIndex(CONSTRUCTION)),
                        cursor.getString(cursor.getColumnIndex(DATE)),
                        cursor.getInt(cursor.getColumnIndex(PHONE_OS)),
                        cursor.getString(cursor.getColumnIndex(PHONE_OS_VERSION)),
                        cursor.getString(cursor.getColumnIndex(PHONE_NAME)),
                        cursor.getString(cursor.getColumnIndex(PHONE_IMEI)),
                        cursor.getInt(cursor.getColumnIndex(APP_ID)),
                        cursor.getString(cursor.getColumnIndex(APP_VERSION)));
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        db.close();
        return phoneData;
    }

    public boolean ifExists(String construction, String date) {
        // Uses exact equality on both columns, unlike the LIKE search above. Only the row count is
        // used, and any count above zero returns true.
        String UNIQUE = "SELECT * FROM " + TABLE_DATA + " WHERE " + CONSTRUCTION + "= ?" +
                " AND " + DATE + "= ? ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(UNIQUE, new String[]{String.valueOf(construction), String.valueOf(date)});
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    public boolean ifExists(String date) {
        // The date column is TEXT, so < compares strings character by character. For example, "10"
        // sorts before "9". Returns true when at least one row is earlier in that ordering.
        String UNIQUE = "SELECT * FROM " + TABLE_DATA + " WHERE " + DATE + "< ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(UNIQUE, new String[]{String.valueOf(date)});
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    @SuppressLint("Range")
    public ArrayList<PhoneData> getAllData() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PhoneData> phoneData = new ArrayList<>();
        Cursor dataCursor = db.rawQuery("select * from " + TABLE_DATA, null);
        // On an empty table, moveToFirst leaves the cursor past the last row, so the loop body
        // never runs and an empty list is returned.
        dataCursor.moveToFirst();
        while (!dataCursor.isAfterLast()) {
            phoneData.add(new PhoneData(
                    dataCursor.getInt(dataCursor.getColumnIndex(ID_COLUMN)),
                    dataCursor.getString(dataCursor.getColumnIndex(CONSTRUCTION)),
                    dataCursor.getString(dataCursor.getColumnIndex(DATE)),
                    dataCursor.getInt(dataCursor.getColumnIndex(PHONE_OS)),
                    dataCursor.getString(dataCursor.getColumnIndex(PHONE_OS_VERSION)),
                    dataCursor.getString(dataCursor.getColumnIndex(PHONE_NAME)),
                    dataCursor.getString(dataCursor.getColumnIndex(PHONE_IMEI)),
                    dataCursor.getInt(dataCursor.getColumnIndex(APP_ID)),
                    dataCursor.getString(dataCursor.getColumnIndex(APP_VERSION))
            ));
            dataCursor.moveToNext();
        }
        dataCursor.close();
        return phoneData;
    }

    public int deleteData(String date, String construction) {
        SQLiteDatabase db = this.getReadableDatabase();
        // delete returns the number of rows removed, so 0 means no row matched both values
        // exactly.
        int result = db.delete(TABLE_DATA, DATE + " = ? AND " + CONSTRUCTION + " = ?",
                new String[]{date, construction});
        db.close();
        return result;
    }

}
