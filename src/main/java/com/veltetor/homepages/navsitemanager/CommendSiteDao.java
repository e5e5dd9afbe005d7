/*
 * Stores recommended navigation sites in the commendtable SQLite table opened through
 * CommendDbHelper, and reads back the ones shown on the desktop. One shared instance holds a
 * single database handle, and each method that uses it first reopens it when it is null or closed.
 * The batch methods replaceAll, updateIndexes, deleteAll, updateDesktopSites and
 * deleteDesktopSites close the handle in a finally block when they finish. The private helpers
 * replace and updateIndex never open the handle themselves, so they run only inside replaceAll and
 * updateIndexes. Every instance method is synchronized on the singleton, so calls never interleave
 * on the shared handle.
 */
package com.veltetor.homepages.navsitemanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.veltetor.AppContext;
import com.veltetor.commwebsite.CommendDbHelper;
import com.veltetor.commwebsite.CommendSiteBean;

import java.util.ArrayList;
import java.util.List;

public class CommendSiteDao {

    private static CommendSiteDao instance;
    /**
     * Shared handle reused across calls; batch methods close it when done, which is why every
     * method checks isOpen before using it.
     */
    private SQLiteDatabase database;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static CommendSiteDao getInstance() {
        if (null == instance) {
            synchronized (CommendSiteDao.class) {
                if (null == instance) {
                    instance = new CommendSiteDao();
                }
            }
        }
        return instance;
    }

    /**
     * Writes the whole list in one transaction, numbering each bean by its list position before
     * inserting or replacing its row. Null or empty input returns without touching the database.
     * Any exception is printed and swallowed, so the caller gets no failure signal.
     */
    public synchronized void replaceAll(List<CommendSiteBean> siteBeans) {
        if (siteBeans == null || siteBeans.size() == 0) {
            return;
        }

        try {
            if (database == null || !database.isOpen()) {
                database = CommendDbHelper.getInstance(AppContext.getApplication()).getWritableDatabase();
            }
            database.beginTransaction(); // 开始事务
            for (CommendSiteBean siteBean : siteBeans) {
                // indexOf returns the position of the first element equal to this bean, so the
                // third bean gets index 2, which fillValues then stores as siteIndex.
                siteBean.setIndex(siteBeans.indexOf(siteBean));
                replace(siteBean);
            }
            database.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚
            database.endTransaction(); // 处理完成
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing here means the next call reopens the handle through the null/isOpen check.
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * 如果数据库没有该条数据，则插入一条，若有则替换已有数据
     */
    private synchronized boolean replace(CommendSiteBean siteBean) {
        if (siteBean == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        fillValues(values, siteBean);
        // SQLiteDatabase.replace runs INSERT OR REPLACE: a row that clashes with one of the
        // table's unique constraints is replaced by the new one, and -1 is returned on error
        // instead of an exception.
        long rowId = database.replace("commendtable", null, values);
        if (rowId == -1) {
            return false;
        }
        return true;
    }

    /**
     * Rewrites only the siteIndex column of each row, matched by its _id, inside one transaction;
     * the grid adapter's saveSites calls this. Empty input and exceptions are handled as in
     * replaceAll.
     */
    synchronized void updateIndexes(List<CommendSiteBean> siteBeans) {
        if (siteBeans == null || siteBeans.size() == 0) {
            return;
        }

        try {
            if (database == null || !database.isOpen()) {
                database = CommendDbHelper.getInstance(AppContext.getApplication()).getWritableDatabase();
            }
            database.beginTransaction(); // 开始事务
            for (CommendSiteBean siteBean : siteBeans) {
                updateIndex(siteBean);
            }
            database.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚
            database.endTransaction(); // 处理完成
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    private synchronized boolean updateIndex(CommendSiteBean siteBean) {
        if (siteBean == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        // Only siteIndex changes; every other column keeps its stored value.
        values.put("siteIndex", siteBean.getIndex());
        final String selection = "_id=?";
        // Matches on _id, the row id that parseCursor stores in each bean, not on the site id
        // column.
        final String[] selectionArgs = {String.valueOf(siteBean.getRowId())};
        int count = database.update("commendtable", values, selection, selectionArgs);
        if (count <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Deletes every listed site in one transaction, matching each row by site id or title as
     * delete does.
     */
    public synchronized void deleteAll(List<CommendSiteBean> siteBeans) {
        if (siteBeans == null || siteBeans.size() == 0) {
            return;
        }

        try {
            if (database == null || !database.isOpen()) {
                database = CommendDbHelper.getInstance(AppContext.getApplication()).getWritableDatabase();
            }
            database.beginTransaction(); // 开始事务
            for (CommendSiteBean siteBean : siteBeans) {
                delete(siteBean);
            }
            database.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚
            database.endTransaction(); // 处理完成
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * 根据id定位数据，在数据库中删除
     */
    synchronized void delete(CommendSiteBean siteBean) {
        String selection;
        String[] selectionArgs;
        if (siteBean != null) {
            // Unlike the batch methods this does not close the handle afterwards, so it stays open
            // for the next call.
            if (database == null || !database.isOpen()) {
                database = CommendDbHelper.getInstance(AppContext.getApplication()).getWritableDatabase();
            }
            // id为空则根据标题确定元素，有id根据id删除元素
            if (TextUtils.isEmpty(siteBean.getSiteId())) {
                selection = "title=?";
                selectionArgs = new String[]{siteBean.getTitle()};
            } else {
                selection = "id=?";
                selectionArgs = new String[]{siteBean.getSiteId()};
            }
            // Without a site id, every row with that title is removed; two rows sharing a title
            // are both deleted.
            database.delete("commendtable", selection, selectionArgs);
        }
    }

    /**
     * Returns the sites flagged isDeskTop = 1, sorted by siteIndex ascending, or an empty list
     * when none match. The handle is left open after the query.
     */
    public synchronized List<CommendSiteBean> getDesktopSites() {
        if (database == null || !database.isOpen()) {
            database = CommendDbHelper.getInstance(AppContext.getApplication()).getWritableDatabase();
        }

        List<CommendSiteBean> siteBeans;
        String selection = "isDeskTop=?";
        String[] selectionArgs = new String[]{String.valueOf(1)};
        String order = "siteIndex asc ";
        Cursor cursor = database.query("commendtable", null, selection, selectionArgs, null, null, order);
        // parseCursor closes the cursor after reading it.
        siteBeans = parseCursor(cursor);
        return siteBeans;
    }

    /**
     * 根据id在数据库中定位要更新的数据，更新数据
     */
    synchronized void update(CommendSiteBean siteBean) {
        String selection;
        String[] selectionArgs;
        if (siteBean != null) {
            if (database == null || !database.isOpen()) {
                database = CommendDbHelper.getInstance(AppContext.getApplication()).getWritableDatabase();
            }
            // 标记delete标识位
            if (!siteBean.isAddedByUser() && siteBean.isDeletable()) {
                // A deletable preset site keeps its row but is hidden: it leaves the desktop and
                // is flagged deleted by user, so getDesktopSites no longer returns it. User-added
                // sites pass through unchanged here.
                siteBean.setDeskTop(0);
                siteBean.setDeletedByUser(1);
            }
            ContentValues values = new ContentValues();
            // fillValues writes every column, siteIndex included, from the bean's current fields.
            fillValues(values, siteBean);
            // id为空则根据标题确定元素，有id根据id更新元素
            if (TextUtils.isEmpty(siteBean.getSiteId())) {
                selection = "title=?";
                selectionArgs = new String[]{siteBean.getTitle()};
            } else {
                selection = "id=?";
                selectionArgs = new String[]{siteBean.getSiteId()};
            }
            database.update("commendtable", values, selection, selectionArgs);
        }
    }

    /**
     * 根据id在数据库中定位要更新的数据，更新数据
     */
    public synchronized void updateDesktopSites(List<CommendSiteBean> siteBeans) {
        if (siteBeans == null || siteBeans.size() == 0) {
            return;
        }

        try {
            if (database == null || !database.isOpen()) {
                database = CommendDbHelper.getInstance(AppContext.getApplication()).getWritableDatabase();
            }
            database.beginTransaction(); // 开始事务
            // One ContentValues is shared across the loop; each fillValuesNoIndex call puts the
            // same keys, overwriting the previous bean's values.
            ContentValues values = new ContentValues();
            for (CommendSiteBean siteBean : siteBeans) {
                fillValuesNoIndex(values, siteBean);
                String selection;
                String[] selectionArgs;
                // id为空则根据标题确定元素，有id根据id更新元素
                if (TextUtils.isEmpty(siteBean.getSiteId())) {
                    selection = "title=? and isDeskTop=?";
                    selectionArgs = new String[]{siteBean.getTitle(), "1"};
                } else {
                    selection = "id=? and isDeskTop=?";
                    selectionArgs = new String[]{siteBean.getSiteId(), "1"};
                }
                database.update("commendtable", values, selection, selectionArgs);
            }
            database.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚
            database.endTransaction(); // 处理完成
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }

    }

    /**
     * Removes every desktop row in a single statement; the value is written into the selection, so
     * no arguments are passed.
     */
    public synchronized void deleteDesktopSites() {
        String selection = "isDeskTop = '1'";
        try {
            if (database == null || !database.isOpen()) {
                database = CommendDbHelper.getInstance(AppContext.getApplication()).getWritableDatabase();
            }
            database.delete("commendtable", selection, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Builds one bean per cursor row. Column positions are looked up once before the loop; a null
     * cursor or one with no rows yields an empty list, and the cursor is closed after the last
     * row.
     */
    private static ArrayList<CommendSiteBean> parseCursor(Cursor cursor) {
        ArrayList<CommendSiteBean> siteBeans = new ArrayList<>();
        if (null != cursor) {
            int columnRowId = cursor.getColumnIndex("_id");
            int columnId = cursor.getColumnIndex("id");
            int columnIcon = cursor.getColumnIndex("icon");
            int columnLink = cursor.getColumnIndex("link");
            int columnTitle = cursor.getColumnIndex("title");
            int columnIndex = cursor.getColumnIndex("siteIndex");
            int columnIsAddByUser = cursor.getColumnIndex("isAddByUser");
            int columnIsDelAbled = cursor.getColumnIndex("isDelAbled");
            int columnIsDeskTop = cursor.getColumnIndex("isDeskTop");
            int columnIsNew = cursor.getColumnIndex("isNew");
            int columnPage = cursor.getColumnIndex("page");
            int columnIsDeleted = cursor.getColumnIndex("isDeledByUser");
            while (cursor.moveToNext()) {
                CommendSiteBean siteBean = new CommendSiteBean();
                // _id is read as text and parsed into an int row id, which updateIndex later
                // matches on.
                siteBean.setRowId(Integer.parseInt(cursor.getString(columnRowId)));
                siteBean.setSiteId(cursor.getString(columnId));
                siteBean.setIcon(cursor.getString(columnIcon));
                siteBean.setLink(cursor.getString(columnLink));
                siteBean.setTitle(cursor.getString(columnTitle));
                siteBean.setIndex(cursor.getInt(columnIndex));
                siteBean.setAddedByUser(cursor.getInt(columnIsAddByUser));
                siteBean.setDeletable(cursor.getInt(columnIsDelAbled));
                siteBean.setDeskTop(cursor.getInt(columnIsDeskTop));
                siteBean.setNew(cursor.getInt(columnIsNew));
                siteBean.setPage(cursor.getInt(columnPage));
                siteBean.setDeletedByUser(cursor.getInt(columnIsDeleted));
                siteBeans.add(siteBean);
            }
            cursor.close();
        }
        return siteBeans;
    }

    /**
     * Maps bean fields to table columns whose names differ from the getters (isAddByUser,
     * isDelAbled, isDeledByUser). A null bean leaves values untouched.
     */
    private static void fillValues(ContentValues values, CommendSiteBean siteBean) {
        if (null != siteBean) {
            values.put("id", siteBean.getSiteId());
            values.put("title", siteBean.getTitle());
            values.put("link", siteBean.getLink());
            values.put("icon", siteBean.getIcon());
            values.put("siteIndex", siteBean.getIndex());
            values.put("page", siteBean.getPage());
            values.put("isAddByUser", siteBean.getAddedByUser());
            values.put("isDelAbled", siteBean.getDeletable());
            values.put("isNew", siteBean.getNew());
            values.put("isDeskTop", siteBean.getDeskTop());
            values.put("isDeledByUser", siteBean.getDeletedByUser());
        }
    }

    /**
     * Same mapping as fillValues without siteIndex, so an update built from these values keeps the
     * stored order.
     */
    private static void fillValuesNoIndex(ContentValues values, CommendSiteBean siteBean) {
        if (null != siteBean) {
            values.put("id", siteBean.getSiteId());
            values.put("title", siteBean.getTitle());
            values.put("link", siteBean.getLink());
            values.put("icon", siteBean.getIcon());
            values.put("page", siteBean.getPage());
            values.put("isAddByUser", siteBean.getAddedByUser());
            values.put("isDelAbled", siteBean.getDeletable());
            values.put("isNew", siteBean.getNew());
            values.put("isDeskTop", siteBean.getDeskTop());
            values.put("isDeledByUser", siteBean.getDeletedByUser());
        }
    }
}
