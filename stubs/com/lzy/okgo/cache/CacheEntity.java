package com.lzy.okgo.cache;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stand-in for OkGo's cache entry: a key, the time it was stored and the cached data, kept as one
 * row of the "cache" table (the data serialized).
 */
public class CacheEntity<T> implements Serializable {

    /**
     * Unlike OkGo's CacheEntity, this stub keeps no response headers, so only key, time and data
     * go into a row.
     */
    public static final String KEY = "key";
    public static final String LOCAL_EXPIRE = "localExpire";
    public static final String DATA = "data";

    private String key;
    private long localExpire;
    private T data;

    /** Sets the key. */
    public void a(String key) {
        this.key = key;
    }

    /** The row values for an entry. */
    public static <T> ContentValues a(CacheEntity<T> entity) {
        ContentValues values = new ContentValues();
        values.put(KEY, entity.key);
        values.put(LOCAL_EXPIRE, entity.localExpire);
        values.put(DATA, toBytes(entity.data));
        return values;
    }

    /** The entry at the cursor's current row. */
    public static <T> CacheEntity<T> a(Cursor cursor) {
        CacheEntity<T> entity = new CacheEntity<>();
        entity.key = cursor.getString(cursor.getColumnIndex(KEY));
        entity.localExpire = cursor.getLong(cursor.getColumnIndex(LOCAL_EXPIRE));
        @SuppressWarnings("unchecked")
        T data = (T) fromBytes(cursor.getBlob(cursor.getColumnIndex(DATA)));
        entity.data = data;
        return entity;
    }

    private static byte[] toBytes(Object object) {
        if (object == null) return null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            com.lzy.okgo.f.d.a(e);
            return null;
        }
    }

    private static Object fromBytes(byte[] bytes) {
        if (bytes == null) return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            com.lzy.okgo.f.d.a(e);
            return null;
        }
    }
}
