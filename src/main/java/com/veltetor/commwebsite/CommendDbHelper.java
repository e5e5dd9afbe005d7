/*
 * Creates, versions and shares the SQLite database that holds the recommended-site table.
 * getInstance keeps one helper for the database name "DCBrowser_Data_db", and the public
 * constructor fixes its version at 24. onCreate builds the table with an autoincrement _id, text
 * columns for id, title, link and icon, and integer columns for the flags, order and page.
 * onUpgrade drops the table and builds it again, so any change of version loses every stored row.
 */
package com.veltetor.commwebsite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 精品站点表<br>
 * id：精品站点id<br>
 * title：精品站点标题<br>
 * link:精品站点链接<br>
 * icon:精品站点图标<br>
 */
public class CommendDbHelper extends SQLiteOpenHelper {
    /**
     * Package-private so the URI builder and the raw queries in this package can use it; it is
     * also the last path segment of the content URI.
     */
    static final String  TABLE_NAME           = "commendtable";
    public static final String  SITE_ID          = "id";
    public static final String  TITLE            = "title";
    public static final String  LINK             = "link";
    public static final String  ICON             = "icon";
    public static final String  IS_DELSABLE      = "isDelAbled";
    public static final String  IS_DESKTOP       = "isDeskTop";
    public static final String  IS_DELED_BY_USER = "isDeledByUser";
    public static final String  INDEX            = "siteIndex";
    public static final String  PAGE             = "page";
    public static final String  IS_ADDBYUSER     = "isAddByUser";
    public static final String  IS_NEW           = "isNew";
    public static final String  _ID               = "_id";
    /**
     * Used by the provider whenever a caller passes no sort order, so rows come back with the
     * highest siteIndex first.
     */
    public static final String  DEFAULT_SORT_ORDER = "siteIndex desc";
    private static CommendDbHelper instance=null;

    private CommendDbHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The only public constructor pins version 24; raising it makes onUpgrade wipe the table on
     * the next open.
     */
    public CommendDbHelper(Context context, String name) {
        this(context, name, 24);
    }

    private CommendDbHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }
    /**
     * One shared helper. The application Context of the first caller is the one kept.
     */
    public synchronized static CommendDbHelper getInstance(Context context){
        // Synchronized so two threads calling at once cannot build two helpers for the same file;
        // name and version are fixed here whatever the caller wants.
        instance=instance==null?new CommendDbHelper(context.getApplicationContext(),"DCBrowser_Data_db"):instance;
        return instance;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        // IF NOT EXISTS keeps this harmless if the table is already there; no column has a NOT
        // NULL or default, so an omitted value is stored as NULL.
        sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
                .append("(")
                .append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(SITE_ID).append(" varchar(30),")
                .append(TITLE).append(" varchar(50),")
                .append(LINK).append(" varchar(100) ,")
                .append(ICON).append(" varchar(30) ,")
                .append(IS_DELSABLE).append(" INTEGER ,")
                .append(IS_DESKTOP).append(" INTEGER ,")
                .append(IS_DELED_BY_USER).append(" INTEGER ,")
                .append(INDEX).append(" INTEGER,")
                .append(IS_ADDBYUSER).append(" INTEGER ,")
                .append(PAGE).append(" INTEGER,")
                .append(IS_NEW).append(" INTEGER")
                .append(")");
        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop first, then rebuild through onCreate, so the new schema never meets old rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
