package com.lzy.okgo.d;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for OkGo's base DAO (its obfuscated name, as the library's cache classes use it): rows
 * of the table c() turned into T by a(Cursor) and back by b(T).
 */
public abstract class a<T> {

    private final SQLiteOpenHelper helper;

    public a(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public abstract T a(Cursor cursor);

    public abstract ContentValues b(T t);

    public abstract String c();

    /** The rows matching the selection. */
    public List<T> b(String selection, String[] selectionArgs) {
        List<T> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(c(), null, selection, selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) list.add(a(cursor));
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Whether any row matches the selection. */
    public boolean a(String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(c(), null, selection, selectionArgs, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /** Inserts or replaces the row for t. */
    public boolean a(T t) {
        if (t == null) return false;
        return helper.getWritableDatabase().replace(c(), null, b(t)) != -1;
    }
}
