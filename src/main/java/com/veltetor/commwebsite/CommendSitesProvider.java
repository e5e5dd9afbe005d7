/*
 * Serves the recommended-site table through a ContentProvider backed by the shared
 * CommendDbHelper. The matcher knows two URI forms: the whole table (code 1) and one row by _id
 * (code 2). query, insert, delete and update are synchronized on the provider and notify observers
 * of the URI after writes, while query registers its cursor for those notifications. insert uses
 * replace, update acts only on the whole-table URI, and applyBatch runs a batch inside one
 * database transaction.
 */
package com.veltetor.commwebsite;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CommendSitesProvider extends ContentProvider {
    // 声明UriMatcher，若匹配不上，则返回 UriMatcher.NO_MATCH
    private static UriMatcher uriMatcher;
    /**
     * Maps every column name to itself; once set on a SQLiteQueryBuilder, a projection may only
     * name these columns.
     */
    private static HashMap<String, String> projectionMap;
    CommendDbHelper dbHelper;

    /**
     * Built lazily without a lock; codes 1 and 2 are what query, getType and delete switch on.
     */
    public static UriMatcher getUriMatch() {
        if (uriMatcher == null) {
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            // 整张表
            uriMatcher.addURI(CommendSiteUris.getAuthority(), "commendtable", 1);
            // 单条记录，#为_id字段值
            uriMatcher.addURI(CommendSiteUris.getAuthority(), "commendtable/#", 2);
        }
        return uriMatcher;
    }

    public static HashMap getPjAmp() {
        if (projectionMap == null) {
            projectionMap = new HashMap();
            projectionMap.put(CommendDbHelper._ID, CommendDbHelper._ID);
            projectionMap.put(CommendDbHelper.SITE_ID, CommendDbHelper.SITE_ID);
            projectionMap.put(CommendDbHelper.TITLE, CommendDbHelper.TITLE);
            projectionMap.put(CommendDbHelper.LINK, CommendDbHelper.LINK);
            projectionMap.put(CommendDbHelper.ICON, CommendDbHelper.ICON);
            projectionMap.put(CommendDbHelper.IS_DELSABLE, CommendDbHelper.IS_DELSABLE);
            projectionMap.put(CommendDbHelper.IS_DESKTOP, CommendDbHelper.IS_DESKTOP);
            projectionMap.put(CommendDbHelper.IS_ADDBYUSER, CommendDbHelper.IS_ADDBYUSER);
            projectionMap.put(CommendDbHelper.INDEX, CommendDbHelper.INDEX);
            projectionMap.put(CommendDbHelper.PAGE, CommendDbHelper.PAGE);
            projectionMap.put(CommendDbHelper.IS_NEW, CommendDbHelper.IS_NEW);
            projectionMap.put(CommendDbHelper.IS_DELED_BY_USER, CommendDbHelper.IS_DELED_BY_USER);
        }
        return projectionMap;
    }

    @Override
    public boolean onCreate() {
        // Only fetches the shared helper; the database itself is opened on the first read or
        // write.
        dbHelper = CommendDbHelper.getInstance(getContext());
        return true;
    }

    @Override
    public synchronized Cursor query(@NonNull Uri uri, String[] projection,
                                     String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (getUriMatch().match(uri)) {
            case 1:
                qb.setTables("commendtable");
                qb.setProjectionMap(getPjAmp());
                break;
            case 2:
                qb.setTables("commendtable");
                qb.setProjectionMap(getPjAmp());
                qb.appendWhere(CommendDbHelper._ID + "=" + uri.getPathSegments().get(1));
                break;
            default:
                break;
        }
        String orderBy;
        // An empty or null sort order falls back to siteIndex desc.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = CommendDbHelper.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(
                db,            // The database to query
                projection,    // The columns to return from the query
                selection,    // The columns for the where clause
                selectionArgs,// The values for the where clause
                null,        // don't group the rows
                null,        // don't filter by row groups
                orderBy       // The sort order
        );

        // Registering the URI lets this cursor learn of later notifyChange calls on it from
        // insert, delete and update.
        if (c != null && getContext() != null
                && getContext().getContentResolver() != null && uri != null) {
            // 通过ContentResolver 根据URI 注册监听器
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        String contentType = "";
        switch (getUriMatch().match(uri))
        {
            // update compares against this exact string, so changing it changes which URIs update
            // accepts.
            case 1:contentType="vnd.android.cursor.dir/commendtablelist";break;
            case 2:contentType="vnd.android.cursor.item/commendtablelist";break;
            default:contentType="错误的URI类型";
        }
        return contentType;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // _id is the table's only unique key, so values without an _id, as fillValues builds
            // them, always add a new row; replace returns -1 on error.
            long rowId = db.replace("commendtable", null, values);
            if (rowId > 0) {
                // The returned URI ends in the new row id, for example .../commendtable/12, which
                // matches the item pattern.
                Uri newUri = ContentUris.withAppendedId(CommendSiteUris.getCommendTableUri(), rowId);
                if(getContext()!=null&&getContext().getContentResolver()!=null&&newUri!=null)
                    getContext().getContentResolver().notifyChange(newUri, null);
                return newUri;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // On any failure, or when rowId is not above 0, null is returned.
        return null;
    }

    @Override
    public synchronized int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // An item uri deletes only its own row: its _id is added to where as a parameter.
        if (getUriMatch().match(uri) == 2) {
            where = DatabaseUtils.concatenateWhere(where, CommendDbHelper._ID + "=?");
            whereArgs = DatabaseUtils.appendSelectionArgs(whereArgs, new String[]{uri.getPathSegments().get(1)});
        }
        // Observers are notified even when no row was deleted.
        int count = db.delete(CommendDbHelper.TABLE_NAME, where, whereArgs);
        // Notify any observers of the change in the data set.
        if (getContext() != null && getContext().getContentResolver() != null && uri != null)
            getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        // An item URI gives the item type here, so it updates nothing and returns 0.
        String type = getType(uri);
        if (TextUtils.equals(type, "vnd.android.cursor.dir/commendtablelist")) {
            count = db.update(CommendDbHelper.TABLE_NAME, values, where, whereArgs);
            if (getContext() != null && getContext().getContentResolver() != null && uri != null)
                getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Each operation goes back through this provider, which gets the same database from the
        // shared helper, so all of them join this transaction; if any throws, endTransaction runs
        // without success and the batch is rolled back.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}
