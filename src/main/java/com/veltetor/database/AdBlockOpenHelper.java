/*
 * Creates and upgrades the SQLite schema for the manual ad-block rule store through greenDAO's
 * open helper. A new database gets its table from the generated DAO's createTable. An existing
 * database replays each version step from oldVersion + 1 up to newVersion through runMigration.
 * Step 1 drops and recreates MANUAL_AD_BLOCK_RULE with _id, host, src and tag columns, so any rows
 * already stored are lost on that step.
 */
package com.veltetor.database;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

public class AdBlockOpenHelper extends DatabaseOpenHelper {
    public AdBlockOpenHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    @Override
    public void onCreate(Database db) {
        // 创建数据库表
        ManualAdBlockRuleDao.createTable(db, false);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Steps run one at a time in ascending order. For example, upgrading from 0 to 1 runs step
        // 1 once; any step with no case in the switch does nothing.
        for (int v = oldVersion + 1; v <= newVersion; v++) {
            runMigration(db, v);
        }
    }

    private void runMigration(Database db, int newVersion) {
        switch (newVersion) {
            case 1:
                createAdBlockTable(db);
                break;
        }
    }

    private void createAdBlockTable(Database db) {
        try {
            // Dropping first lets the following CREATE TABLE succeed even when the table already
            // exists.
            db.execSQL("DROP TABLE IF EXISTS MANUAL_AD_BLOCK_RULE");
            db.execSQL("CREATE TABLE MANUAL_AD_BLOCK_RULE(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "host TEXT, " +
                    "src TEXT, " +
                    "tag TEXT); ");
        } catch (SQLException ex) {
            Log.e("DownloadManager", "couldn't create table in ad block database");
            // Rethrowing passes the failure to whoever opened the database, rather than leaving it
            // open without the table.
            throw ex;
        }
    }
}
