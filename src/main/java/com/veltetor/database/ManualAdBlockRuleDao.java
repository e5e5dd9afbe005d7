package com.veltetor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ManualAdBlockRuleDao extends AbstractDao<ManualAdBlockRule, Long> {

    public static final String TABLENAME = "MANUAL_AD_BLOCK_RULE";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Host = new Property(1, String.class, "host", false, "host");
        public final static Property Src = new Property(2, String.class, "src", false, "src");
        public final static Property Tag = new Property(3, String.class, "tag", false, "tag");
    }

    public ManualAdBlockRuleDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "MANUAL_AD_BLOCK_RULE(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "host TEXT, " +
                "src TEXT, " +
                "tag TEXT);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, ManualAdBlockRule entity) {
        stmt.clearBindings();
        if (entity._id != null) {
            stmt.bindLong(1, entity._id);
        }
        if (entity.host != null) {
            stmt.bindString(2, entity.host);
        }
        if (entity.src != null) {
            stmt.bindString(3, entity.src);
        }
        if (entity.tag != null) {
            stmt.bindString(4, entity.tag);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ManualAdBlockRule entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected ManualAdBlockRule readEntity(Cursor cursor, int offset) {
        ManualAdBlockRule entity = new ManualAdBlockRule();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, ManualAdBlockRule entity, int offset) {
        entity._id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.host = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.src = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.tag = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
    }

    @Override
    protected Long updateKeyAfterInsert(ManualAdBlockRule entity, long rowId) {
        entity._id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(ManualAdBlockRule entity) {
        return entity != null ? entity._id : null;
    }

    @Override
    protected boolean hasKey(ManualAdBlockRule entity) {
        return entity._id != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
