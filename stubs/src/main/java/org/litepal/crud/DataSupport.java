// Stand-in for LitePal's org.litepal.crud.DataSupport (not served by any registry): the rows of a model
// class live in the application's SQLite database "litepal.db", in a table named after the class whose
// columns are the class's plain fields. Only the member the app calls is here.
package org.litepal.crud;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public class DataSupport {
    private static SQLiteDatabase db;

    /**
     * Deletes the rows of modelClass that match conditions[0], a where clause whose "?" take the
     * further conditions in order (e.g. "device_mac=?", mac), or all rows when no condition is
     * given. Returns the number of rows deleted.
     */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return open(modelClass).delete(modelClass.getSimpleName().toLowerCase(),
                conditions.length > 0 ? conditions[0] : null, args);
    }

    /** Opens the database on first use and creates the table of the class if it does not exist. */
    private static SQLiteDatabase open(Class<?> modelClass) {
        if (db == null) {
            try {
                Context app = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                db = app.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        StringBuilder sql = new StringBuilder("create table if not exists ")
                .append(modelClass.getSimpleName().toLowerCase()).append(" (id integer primary key autoincrement");
        for (Field f : modelClass.getDeclaredFields()) {
            Class<?> t = f.getType();
            String type = t == String.class ? "text" : t == float.class || t == double.class ? "real"
                    : t.isPrimitive() ? "integer" : null;
            if (type != null && !Modifier.isStatic(f.getModifiers()) && !f.getName().equalsIgnoreCase("id")) {
                sql.append(", ").append(f.getName()).append(' ').append(type);
            }
        }
        db.execSQL(sql.append(')').toString());
        return db;
    }
}
