/*
 * Opens the downloads database by name and version; onCreate creates the DOWNLOADS table and
 * onUpgrade reuses it, so download rows do not carry across a version change.
 */
package com.veltetor.database;

import android.content.Context;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * An upgrade drops and recreates DOWNLOADS.
 */
public class DownloadsOpenHelper extends DatabaseOpenHelper {

    public DownloadsOpenHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    @Override
    public void onCreate(Database db) {
        DownloadsDao.createTable(db, false);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // IF EXISTS lets the drop succeed even when the old database lacks the table.
        DownloadsDao.dropTable(db, true);
        onCreate(db);
    }
}
