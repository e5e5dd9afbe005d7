/*
 * Provides one shared, lazily created instance that converts CacheEntity objects to and from
 * database rows through the static CacheEntity.a overloads, and adds key-based read, existence and
 * write helpers. Those helpers build a "key=?" selection and pass it to inherited query methods,
 * so the actual SQL runs in the base class.
 */
package com.lzy.okgo.d;

import android.content.ContentValues;
import android.database.Cursor;

import com.lzy.okgo.cache.CacheEntity;

import java.util.List;

public class b extends com.lzy.okgo.d.a {

    /**
     * The holder class is initialised only on the first d() call, and JVM class initialisation
     * yields exactly one instance without explicit locking.
     */
    private static class a {
        private static final b a = new b();
    }

    public static b d() {
        return a.a;
    }

    private b() {
        super(new e());
    }

    @Override
    public Object a(Cursor cursor) {
        return b(cursor);
    }

    public CacheEntity<?> b(Cursor cursor) {
        return CacheEntity.a(cursor);
    }

    @Override
    public ContentValues b(Object object) {
        return a((CacheEntity<?>) object);
    }

    public ContentValues a(CacheEntity<?> cacheEntity) {
        return CacheEntity.a(cacheEntity);
    }

    @Override
    public String c() {
        return "cache";
    }

    /** 可以根据 key 值获取对象 */
    public CacheEntity<?> a(String key) {
        // A null key skips the query and returns null, as does a key with no matching rows.
        CacheEntity<?> value = null;
        if (key != null) {
            List<?> list = b("key=?", new String[] { key });
            // Only the first of any matching rows is returned.
            if (list.size() > 0) value = (CacheEntity<?>) list.get(0);
        }
        return value;
    }

    /** 可以根据 key 值判断该数据是否存在 */
    public boolean b(String key) {
        // A null key gives false without touching the database.
        return key != null && a("key=?", new String[] { key });
    }

    /** 写入缓存 */
    public <T> CacheEntity<T> a(String key, CacheEntity<T> entity) {
        // The key is stored on the entity before the write, so the persisted row carries it; the
        // caller's entity is mutated and returned as-is.
        entity.a(key);
        a((Object) entity);
        return entity;
    }
}
