/*
 * Reports whether an SQLite table differs from the column layout described by a g object, and
 * checks table existence through sqlite_master. The comparison opens the table only to read its
 * column names, then closes the cursor on every path.
 */
package com.lzy.okgo.d;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class f_2 {

    public static boolean a(SQLiteDatabase db, g table) {
        // A missing table, or a null or closed database, counts as a difference and returns true.
        if (!a(db, table.a)) return true;
        // No rows are read; the cursor serves only for its column metadata.
        Cursor cursor = db.rawQuery("select * from " + table.a, null);
        if (cursor == null) return false;

        try {
            int newColumnCount = table.b();
            int oldColumnCount = cursor.getColumnCount();
            // For example, 5 described columns against 4 existing ones returns true at once.
            if (newColumnCount != oldColumnCount) return true;
            // With equal counts, each existing name must be found in the description; column order
            // is not compared.
            for (int i = 0; i < newColumnCount; i++) {
                String columnName = cursor.getColumnName(i);
                int index = table.a(columnName);
                if (index == -1) return true;
            }
        } finally {
            cursor.close();
        }
        return false;
    }

    public static boolean a(SQLiteDatabase db, String tableName) {
        // Null arguments or a closed database return false without querying.
        if (tableName == null || db == null || !db.isOpen()) return false;
        Cursor cursor = null;
        int count = 0;
        try {
            String sql = "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?";
            cursor = db.rawQuery(sql, new String[] { "table", tableName });
            // An empty result returns false, and the finally block still closes the cursor.
            if (!cursor.moveToFirst()) {
                return false;
            }
            count = cursor.getInt(0);
        } catch (Exception e) {
            // Any exception leaves count at 0, so the method reports the table as absent.
            com.lzy.okgo.f.d.a(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return count > 0;
    }

}
