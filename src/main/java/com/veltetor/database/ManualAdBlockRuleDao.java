/*
 * Maps ManualAdBlockRule entities to the MANUAL_AD_BLOCK_RULE table the way DownloadsDao maps
 * downloads: four columns, id first, each bound at position + 1 and read at offset + position.
 */
package com.veltetor.database;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ManualAdBlockRuleDao extends RowIdDao<ManualAdBlockRule> {

    public static final String TABLENAME = "MANUAL_AD_BLOCK_RULE";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * Unlike DOWNLOADS, column names here are lower case and unquoted, and each SQL name
         * equals the field name.
         */
        public final static Property Host = new Property(1, String.class, "host", false, "host");
        public final static Property Src = new Property(2, String.class, "src", false, "src");
        public final static Property Tag = new Property(3, String.class, "tag", false, "tag");
    }

    public ManualAdBlockRuleDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Queries built from Properties rely on these lowercase column names matching the ones
        // created here.
        db.execSQL("CREATE TABLE " + constraint + "MANUAL_AD_BLOCK_RULE(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "host TEXT, " +
                "src TEXT, " +
                "tag TEXT);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, ManualAdBlockRule entity) {
        // Clears old bindings because a null id, host, src or tag is left unbound and must end up
        // as NULL.
        stmt.clearBindings();
        if (entity._id != null) {
            stmt.bindLong(1, entity._id);
        }
        bindString(stmt, 2, entity.host);
        bindString(stmt, 3, entity.src);
        bindString(stmt, 4, entity.tag);
    }

    @Override
    protected ManualAdBlockRule newEntity() {
        return new ManualAdBlockRule();
    }

    @Override
    protected void readEntity(Cursor cursor, ManualAdBlockRule entity, int offset) {
        // A NULL id column reads as a null key.
        entity._id = readKey(cursor, offset);
        entity.host = getString(cursor, offset + 1);
        entity.src = getString(cursor, offset + 2);
        entity.tag = getString(cursor, offset + 3);
    }

    @Override
    protected void setKey(ManualAdBlockRule entity, Long key) {
        entity._id = key;
    }

    @Override
    protected Long getKey(ManualAdBlockRule entity) {
        // Returns null for a null entity or an unsaved rule, which RowIdDao treats as having no
        // key.
        return entity != null ? entity._id : null;
    }
}
