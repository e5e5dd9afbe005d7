/*
 * Maps Downloads entities to the DOWNLOADS table for greenDAO: Properties gives each column's
 * position, createTable and dropTable manage the schema, bindValues writes an entity into an
 * insert or update statement, and readEntity fills one from a cursor row. The four must agree on
 * positions, since binding uses position + 1 and reading uses offset + position. The inherited
 * RowIdDao writes the generated row id back into _id after an insert.
 */
package com.veltetor.database;

import android.database.Cursor;

import com.veltetor.downloadprovider.downloads.Downloads;
import com.veltetor.downloadprovider.downloads.StringListConverter;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * header_value is stored as text through StringListConverter.
 */
public class DownloadsDao extends RowIdDao<Downloads> {

    public static final String TABLENAME = "DOWNLOADS";

    /**
     * The first Property argument is the column's position and the last its SQL name; adding a
     * column means changing this list, createTable, bindValues and readEntity together.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Url = new Property(1, String.class, "uri", false, "URI");
        public final static Property Method = new Property(2, int.class, "method", false, "METHOD");
        public final static Property Data = new Property(3, String.class, "_data", false, "_DATA");
        public final static Property Mimetype = new Property(4, String.class, "mimetype", false, "MIMETYPE");
        public final static Property Destination = new Property(5, int.class, "destination", false, "DESTINATION");
        public final static Property Control = new Property(6, int.class, "control", false, "CONTROL");
        public final static Property Status = new Property(7, int.class, "status", false, "STATUS");
        public final static Property Numfailed = new Property(8, int.class, "numfailed", false, "NUMFAILED");
        public final static Property LastMod = new Property(9, long.class, "lastmod", false, "LASTMOD");
        public final static Property Cookiedata = new Property(10, String.class, "cookiedata", false, "COOKIEDATA");
        public final static Property Useragent = new Property(11, String.class, "useragent", false, "USERAGENT");
        public final static Property Referer = new Property(12, String.class, "referer", false, "REFERER");
        public final static Property TotalBytes = new Property(13, long.class, "total_bytes", false, "TOTAL_BYTES");
        public final static Property CurrentBytes = new Property(14, long.class, "current_bytes", false, "CURRENT_BYTES");
        public final static Property Etag = new Property(15, String.class, "etag", false, "ETAG");
        public final static Property Title = new Property(16, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(17, String.class, "description", false, "DESCRIPTION");
        public final static Property Deleted = new Property(18, int.class, "deleted", false, "DELETED");
        public final static Property Flag = new Property(19, int.class, "flag", false, "FLAG");
        /**
         * A list on the entity, stored as one TEXT value through the converter.
         */
        public final static Property HeaderValue = new Property(20, String.class, "header_value", false, "HEADER_VALUE");
    }

    /**
     * One converter instance serves every bind and read of this DAO.
     */
    private final StringListConverter headerValueConverter = new StringListConverter();

    public DownloadsDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Primitive fields become NOT NULL INTEGER columns and object fields nullable TEXT; with
     * ifNotExists false, running this on a database that already has the table fails.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOADS\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"URI\" TEXT," +
                "\"METHOD\" INTEGER NOT NULL ," +
                "\"_DATA\" TEXT," +
                "\"MIMETYPE\" TEXT," +
                "\"DESTINATION\" INTEGER NOT NULL ," +
                "\"CONTROL\" INTEGER NOT NULL ," +
                "\"STATUS\" INTEGER NOT NULL ," +
                "\"NUMFAILED\" INTEGER NOT NULL ," +
                "\"LASTMOD\" INTEGER NOT NULL ," +
                "\"COOKIEDATA\" TEXT," +
                "\"USERAGENT\" TEXT," +
                "\"REFERER\" TEXT," +
                "\"TOTAL_BYTES\" INTEGER NOT NULL ," +
                "\"CURRENT_BYTES\" INTEGER NOT NULL ," +
                "\"ETAG\" TEXT," +
                "\"TITLE\" TEXT," +
                "\"DESCRIPTION\" TEXT," +
                "\"DELETED\" INTEGER NOT NULL ," +
                "\"FLAG\" INTEGER NOT NULL ," +
                "\"HEADER_VALUE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOADS\"");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Downloads e) {
        // Clearing first matters because a null id and null texts are skipped rather than bound:
        // without it a reused statement would keep the previous entity's values at those positions
        // instead of NULL.
        stmt.clearBindings();
        // With no id, position 1 stays NULL and SQLite's AUTOINCREMENT assigns the next row id.
        if (e._id != null) {
            stmt.bindLong(1, e._id);
        }
        bindString(stmt, 2, e.uri);
        stmt.bindLong(3, e.method);
        bindString(stmt, 4, e._data);
        bindString(stmt, 5, e.mimetype);
        stmt.bindLong(6, e.destination);
        stmt.bindLong(7, e.control);
        stmt.bindLong(8, e.status);
        stmt.bindLong(9, e.numfailed);
        stmt.bindLong(10, e.lastmod);
        bindString(stmt, 11, e.cookiedata);
        bindString(stmt, 12, e.useragent);
        bindString(stmt, 13, e.referer);
        stmt.bindLong(14, e.total_bytes);
        stmt.bindLong(15, e.current_bytes);
        bindString(stmt, 16, e.etag);
        bindString(stmt, 17, e.title);
        bindString(stmt, 18, e.description);
        stmt.bindLong(19, e.deleted);
        stmt.bindLong(20, e.flag);
        // Position 21 is HEADER_VALUE (Property 20 plus one), holding the list converted to its
        // stored text.
        bindString(stmt, 21, headerValueConverter.convertToDatabaseValue(e.header_value));
    }

    @Override
    protected Downloads newEntity() {
        return new Downloads();
    }

    @Override
    protected void readEntity(Cursor cursor, Downloads e, int offset) {
        // Reads in Properties order, each column at offset + position; offset lets this entity's
        // columns start later in the row.
        e._id = readKey(cursor, offset);
        e.uri = getString(cursor, offset + 1);
        // Numeric columns are NOT NULL, so they are read directly without a null check.
        e.method = cursor.getInt(offset + 2);
        e._data = getString(cursor, offset + 3);
        e.mimetype = getString(cursor, offset + 4);
        e.destination = cursor.getInt(offset + 5);
        e.control = cursor.getInt(offset + 6);
        e.status = cursor.getInt(offset + 7);
        e.numfailed = cursor.getInt(offset + 8);
        e.lastmod = cursor.getLong(offset + 9);
        e.cookiedata = getString(cursor, offset + 10);
        e.useragent = getString(cursor, offset + 11);
        e.referer = getString(cursor, offset + 12);
        e.total_bytes = cursor.getLong(offset + 13);
        e.current_bytes = cursor.getLong(offset + 14);
        e.etag = getString(cursor, offset + 15);
        e.title = getString(cursor, offset + 16);
        e.description = getString(cursor, offset + 17);
        e.deleted = cursor.getInt(offset + 18);
        e.flag = cursor.getInt(offset + 19);
        // A NULL column stays null instead of going through the converter.
        e.header_value = cursor.isNull(offset + 20) ? null
                : headerValueConverter.convertToEntityProperty(cursor.getString(offset + 20));
    }

    @Override
    protected void setKey(Downloads entity, Long key) {
        entity._id = key;
    }

    @Override
    protected Long getKey(Downloads entity) {
        // Null-safe, so hasKey in RowIdDao reports false for a null entity as well as for an
        // unsaved one.
        return entity != null ? entity._id : null;
    }
}
