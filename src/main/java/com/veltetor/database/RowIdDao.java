/*
 * Shared base for this package's DAOs: subclasses supply entity creation, field binding, row
 * reading and key access, and the base fills in greenDAO's remaining hooks from them. After an
 * insert, the new row id is written back into the entity.
 */
package com.veltetor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO DAO of a table whose key is the row id in column 0; null texts stay unbound or read as null.
 */
abstract class RowIdDao<T> extends AbstractDao<T, Long> {

    RowIdDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    protected abstract T newEntity();

    protected abstract void setKey(T entity, Long key);

    static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    static String getString(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, T entity) {
        // Wraps the platform statement so subclasses implement only the DatabaseStatement version
        // of bindValues.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected T readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and fills it through the subclass's readEntity, so both read
        // paths share one column mapping.
        T entity = newEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected Long updateKeyAfterInsert(T entity, long rowId) {
        // Stores the row id SQLite assigned, so later updates and deletes of the same object find
        // its row.
        setKey(entity, rowId);
        return rowId;
    }

    @Override
    protected boolean hasKey(T entity) {
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
