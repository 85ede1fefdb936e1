package com.smarthome.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 封装数据库基本操作类
 *
 */
public class DbHelper extends SQLiteOpenHelper {

    public final static String TAG_DATABASE_HELPER = "DatabaseHelper";

    public final static String ERROR_SHOULD_HANDLE_DATABASE_UPGRADE = "should handle database upgrade";
    public final static String ERROR_CONTEXT_IS_MISSING_FOR_A_DB_HELPER = "Context is missing for a database helper";


    //需要新建表的名称
     public static final String device = "device";
    public static final String IHDATA_DB_NAME = "ihdata.db";

    //表设备的列
    public static final String[] deviceRows = {"uid", "name", "type", "pwd", "mac"};
    public static final String[] deviceRowNames = {"uid", "name", "type", "pwd", "mac"};




    /**
     * onCreate runs these in order. "if not exists" makes a second run harmless. subdevice rows
     * point to their parent device uid through puid, which getSubDeviceList filters on.
     */
    private static String[] sCreateTables = {
            "create table if not exists device (uid INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "name text, " + "type integer," + "pwd text, mac text);",

            "create table if not exists subdevice (puid integer, uid INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "name text, " + "type integer," + "pwd text, mac text);"

    };

    /**
     * onUpgrade only logs. Raising this number makes Android call it on existing databases while
     * their tables stay as they are.
     */
    private static int sCurrentVersion = 1;//数据库版本

    /**
     * Preserve the context for creating helper later.
     */
    private static Context mContext;

    private static DbHelper mInstance = null;

    /**
     * Per-thread count of references to the database helper.
     */
    private HashMap<Thread, Integer> mReference = new HashMap<Thread, Integer>();

    /**
     * Use #getInstance(Context) to get the singleton
     *
     * @see SQLiteOpenHelper#SQLiteOpenHelper(Context, String, SQLiteDatabase.CursorFactory, int)
     */
    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /*
     * (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when ihdata.db does not exist yet.
        Log.i(TAG_DATABASE_HELPER, "on create");

        // Create tables.
        for (String sql : sCreateTables) {
            db.execSQL(sql);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs only. No table is created, changed or dropped for any version step.
        Log.e(TAG_DATABASE_HELPER, ERROR_SHOULD_HANDLE_DATABASE_UPGRADE);
    }

    /**
     * Set the context for creating database helper. Note: Inherit class should NOT reset the context
     *
     * @param context The application context
     */
    public static void setContext(Context context)
    {
        // Compares by reference. A different Context object closes and drops the cached helper, so
        // the next getInstance builds one on the new context.
        if (mContext != context)
        {
            // Maybe the application context changes, clear old instance
            if (mInstance != null)
            {
                mInstance.close();
                mInstance = null;
            }
        }
        mContext = context;
    }


    public static DbHelper getInstance()
    {

        // Needs a context from setContext or getInstance(Context). Each call counts one reference
        // for the calling thread, to be matched by releaseReference.
        if (mInstance == null)
        {
            if(mContext == null){
                Log.e(TAG_DATABASE_HELPER, ERROR_CONTEXT_IS_MISSING_FOR_A_DB_HELPER);
                return null;
            }else
                // 创建对象
                mInstance = new DbHelper(mContext,IHDATA_DB_NAME, null, sCurrentVersion);
        }

        // Use thread reference for database
        // 线程引用
        mInstance.grapReference();
        return mInstance;
    }

    public static DbHelper getInstance(Context context)
    {
        // A null context keeps the one already set.
        if (context != null)
        {
            setContext(context);
        }
        return getInstance();
    }

    /**
     * Increase reference count for this thread
     */
    private void grapReference()
    {
        // Counts are keyed by Thread object, so a release on another thread does not lower this
        // thread's count.
        synchronized (mReference)
        {
            Thread t = Thread.currentThread();
            Integer ref = mReference.get(t);
            if (ref == null)
            {
                ref = 1;
            }
            else
            {
                ref ++;
            }
            mReference.put(t, ref);
        }
    }

    /**
     * Release count reference for this thread.
     */
    public void releaseReference()
    {
        synchronized (mReference)
        {
            Thread t = Thread.currentThread();
            Integer ref = mReference.get(t);
            // Releasing with no matching grab only logs. A count never goes below zero.
            if (ref == null || ref == 0)
            {
                Log.w(TAG_DATABASE_HELPER, "Release DB reference which is not created yet");
            }
            else
            {
                ref --;
                mReference.put(t, ref);
                // checkLeak re-enters the same monitor. Entries that reach zero stay in the map
                // until their thread ends.
                checkLeak();
            }
        }
    }

    /**
     * Check if the thread id dead but reference value is not zero. Log leak message then.
     */
    private void checkLeak()
    {
        synchronized (mReference)
        {
            Iterator<Thread> it = mReference.keySet().iterator();
            while (it.hasNext())
            {
                Thread t = it.next();
                // Only ended threads are dropped. A nonzero count they leave behind is logged, not
                // released.
                if (t.getState() == Thread.State.TERMINATED)
                {
                    Integer ref = mReference.get(t);
                    if (ref > 0)
                    {
                        Log.w(TAG_DATABASE_HELPER, "Leaked DB reference " + ref);
                    }
                    // Removing through the iterator avoids ConcurrentModificationException.
                    it.remove();
                }
            }
        }
    }


    /**
     * 按类型查询设备列表
     */
    public void getDeviceList(int type, List<Map<Integer, Map<String, Object>>> childList) {
        // Appends to childList without clearing it. Adds one single-entry map per row of the given
        // type, keyed by uid, whose value map starts empty.
        SQLiteDatabase db = getReadableDatabase();
        db.acquireReference();
        Cursor cur = db.query(device, new String[]{"uid", "name"}, "type=?",
                new String[]{Integer.toString(type)}, null, null, null, null);
        while (cur.moveToNext()) {

            int uid = cur.getInt(0);
            Map<String, Object> map = new HashMap<String, Object>();
            Map<Integer, Map<String, Object>> child = new HashMap<Integer, Map<String, Object>>();
            child.put(uid, map);
            childList.add(child);
        }
        cur.close();
        // Every query and insert takes its own reference on the database and releases it afterwards,
        // so the shared handle stays open for other threads.
        db.close();
    }

    /**
     * 查询子设备列表
     */
    public void getSubDeviceList(int puid, List<Map<Integer, Map<String, Object>>> childList) {
        // Same shape as getDeviceList, but the rows are children whose puid equals the given
        // parent uid, and each value map holds the row's name under "name".
        SQLiteDatabase db = getReadableDatabase();
        db.acquireReference();
        Cursor cur = db.query("subdevice", new String[]{"uid","type", "name"}, "puid=?",
                new String[]{Integer.toString(puid)}, null, null, null, null);
        while (cur.moveToNext()) {
            int uid = cur.getInt(0);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", cur.getString(2));
            Map<Integer, Map<String, Object>> child = new HashMap<Integer, Map<String, Object>>();
            child.put(uid, map);
            childList.add(child);
        }
        cur.close();
        db.close();
    }

    /**
     * 插入设备
     */
    public void insertEquipment(int type, String name, String mac, String pwd) {
        SQLiteDatabase db = getWritableDatabase();
        db.acquireReference();
        // uid comes from AUTOINCREMENT. type is bound as text and stored as integer through the
        // column's affinity. Placeholders keep quotes in names from breaking the statement.
        db.execSQL("insert into device (type,name,mac,pwd) values(?,?,?,?)", new String[]{Integer.toString(type), name, mac, pwd});
        db.close();
    }

    /**
     * 插入子设备
     */
    public void insertSubEquipment(int puid, int type, String name, String mac, String pwd) {
        SQLiteDatabase db = getWritableDatabase();
        db.acquireReference();
        db.execSQL("insert into subdevice (puid,type,name,mac,pwd) values(?,?,?,?,?)", new String[]{Integer.toString(puid), Integer.toString(type), name, mac, pwd});
        db.close();
    }


}
