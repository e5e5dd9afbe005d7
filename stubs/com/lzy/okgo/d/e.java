package com.lzy.okgo.d;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheEntity;

/**
 * Stand-in for OkGo's database helper (its obfuscated name, as the library's cache classes use
 * it): the "okgo.db" file holding the cache table; an upgrade rebuilds the table only when its
 * columns no longer match (f_2.a).
 */
public class e extends SQLiteOpenHelper {

    static final g CACHE = new g("cache")
            .a(CacheEntity.KEY, "VARCHAR PRIMARY KEY")
            .a(CacheEntity.LOCAL_EXPIRE, "INTEGER")
            .a(CacheEntity.DATA, "BLOB");

    public e() {
        super(OkGo.getInstance().getContext(), "okgo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CACHE.c());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (f_2.a(db, CACHE)) {
            db.execSQL("DROP TABLE IF EXISTS " + CACHE.a);
            onCreate(db);
        }
    }
}
