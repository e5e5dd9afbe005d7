/*
 * SQLite store of named player scripts, one row per name holding a version, a comma separated site
 * list and the script bytes. Every VideoDao shares one process wide DbHelper, so creating an
 * instance per call is cheap. Reads go through query, which turns rows into a map keyed by name,
 * and writes go through save, which replaces any row of the same name. SaveTask wraps save in a
 * Runnable meant for the single thread executor from getExecutor, so disk writes can run off the
 * caller's thread.
 */
package com.veltetor.videosupport.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.veltetor.videosupport.model.VideoJSMoudle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Local store of the player scripts: the main script and each site module take one row by name
 * (name, version, siteScope, js).
 */
public class VideoDao {
    private static final String DB_NAME = "video_js.db";
    /**
     * Raising this runs onUpgrade, which drops and recreates the table and so loses every stored
     * script.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "video_js";

    /**
     * Created lazily; with one thread, queued saves run one at a time in submission order.
     */
    private static Executor executor;

    private final DbHelper helper;

    public VideoDao(Context context) {
        helper = DbHelper.getInstance(context);
    }

    public static synchronized Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public String getModuleJs(String name) {
        return getJsByName(name);
    }

    public String getJsByName(String name) {
        VideoJSMoudle module = getModule(name);
        return module != null ? module.js : null;
    }

    public String getVersion(String name) {
        VideoJSMoudle module = getModule(name);
        return module != null ? module.version : null;
    }

    private VideoJSMoudle getModule(String name) {
        // An empty or null name skips the database; otherwise the name filtered map holds at most
        // one entry, because name is the primary key.
        return TextUtils.isEmpty(name) ? null : query("name=?", new String[]{name}).get(name);
    }

    public Map<String, VideoJSMoudle> getModules() {
        return query(null, null);
    }

    private Map<String, VideoJSMoudle> query(String selection, String[] selectionArgs) {
        Map<String, VideoJSMoudle> modules = new HashMap<>();
        Cursor cursor = null;
        try {
            // The column order here fixes the indexes 0 to 3 read below.
            cursor = helper.getReadableDatabase().query(TABLE, new String[]{"name", "version", "siteScope", "js"},
                    selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                VideoJSMoudle module = new VideoJSMoudle();
                module.name = cursor.getString(0);
                module.version = cursor.getString(1);
                String siteScope = cursor.getString(2);
                if (!TextUtils.isEmpty(siteScope)) {
                    // An empty or null siteScope leaves the array null, which getModuleName skips.
                    module.siteScope = siteScope.split(",");
                }
                if (!cursor.isNull(3)) {
                    // new String(byte[]) decodes the blob with the platform default charset.
                    module.js = new String(cursor.getBlob(3));
                }
                modules.put(module.name, module);
            }
        } catch (Exception e) {
            // Any failure is printed and yields the rows read so far, possibly an empty map,
            // instead of throwing.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return modules;
    }

    public void save(ContentValues values) {
        // Name is the primary key, so values without one are dropped.
        if (values == null || TextUtils.isEmpty(values.getAsString("name"))) {
            return;
        }
        try {
            // CONFLICT_REPLACE turns a save of an existing name into a whole row replacement, so
            // columns left out of values become null.
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class SaveTask implements Runnable {
        private final Context context;
        private final ContentValues values;

        public SaveTask(Context context, ContentValues values) {
            // Keeps the application context so a queued task does not hold an activity.
            this.context = context.getApplicationContext();
            this.values = values;
        }

        @Override
        public void run() {
            new VideoDao(context).save(values);
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {
        private static DbHelper instance;

        /**
         * Synchronized so concurrent first calls, for example from the executor and the UI thread,
         * create only one helper.
         */
        static synchronized DbHelper getInstance(Context context) {
            if (instance == null) {
                instance = new DbHelper(context.getApplicationContext());
            }
            return instance;
        }

        private DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, version TEXT, siteScope TEXT, js BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
