/*
 * Static access point for download records in downloads.db, opened at version 108 through
 * DownloadsOpenHelper. Every method shares the static downloadsDao, so init must run before
 * anything else. The methods wrap greenDAO queries: insert, update and updateStatus write rows;
 * loadAll, query, getById, findByUrl and loadCompleted read them; and the delete methods remove
 * them by key, by id range or by last-modified time. Null, invalid or non-positive arguments are
 * answered with -1, null, an empty list or no action, without touching the database.
 */
package com.veltetor.database;

import android.database.sqlite.SQLiteDatabase;

import com.veltetor.AppContext;
import com.veltetor.downloadprovider.downloads.Downloads;
import com.veltetor.webframe.UrlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * 说明：下载模块数据库操作
 */
public class DownloadDatabase {
    private static DownloadsDao downloadsDao;

    public static void init() {
        DownloadsOpenHelper helper = new DownloadsOpenHelper(AppContext.getApplication(), "downloads.db", 108);
        // Opening the writable database is what creates the schema or upgrades it to version 108.
        SQLiteDatabase db = helper.getWritableDatabase();
        downloadsDao = new GreenDaoMaster(db).newSession().getDownloadsDao();
    }

    /**
     * 插入下载信息
     *
     * @param downloads 下载信息
     * @return 插入后的ID，参数为空时返回 -1
     */
    public static long insert(Downloads downloads) {
        if (downloads == null) return -1;
        // An entity whose _id matches an existing row replaces that row. Otherwise greenDAO
        // assigns the new key to the entity, and get_id returns it.
        downloadsDao.insertOrReplace(downloads);
        return downloads.get_id();
    }

    /**
     * 更新下载信息
     *
     * @param downloads 下载信息
     */
    public static void update(Downloads downloads) {
        if (downloads == null) return;
        downloadsDao.update(downloads);
    }

    /**
     * 读取全部下载信息
     * 按ID从小到大返回
     *
     * @return 下载列表
     */
    public static List<Downloads> loadAll() {
        List<Downloads> list = downloadsDao.queryBuilder()
                .orderAsc(DownloadsDao.Properties.Id)
                .list();
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * 根据条件查询下载信息
     *
     * @param properties 查询条件
     * @return 下载列表
     */
    public static List<Downloads> query(WhereCondition properties) {
        // A null condition returns an empty list rather than every row.
        if (properties == null) return new ArrayList<>();
        List<Downloads> list = downloadsDao.queryBuilder()
                .where(properties)
                .build().list();
        return list;
    }

    /**
     * 按ID查询下载信息
     *
     * @param id ID
     * @return 下载信息
     */
    public static Downloads getById(long id) {
        // Ids below 1 return null without running a query.
        if (id < 1) return null;
        Downloads downloads = downloadsDao.queryBuilder()
                .where(DownloadsDao.Properties.Id.eq(id))
                .build().unique();
        return downloads;
    }

    /**
     * 按网址查询下载信息
     *
     * @param url 网址
     * @return 下载信息
     */
    public static Downloads findByUrl(String url) {
        if (!UrlUtils.isValidUrl(url)) return null;
        // Only rows whose Deleted column equals 0 can match, so records marked as deleted are
        // never returned.
        Query<Downloads> query = downloadsDao.queryBuilder()
                .where(DownloadsDao.Properties.Url.eq(url),
                        DownloadsDao.Properties.Deleted.eq(0))
                .build();

        List<Downloads> downloadsList = query.list();
        // When several live rows share a URL, the first row the query returns is chosen.
        if (downloadsList != null && downloadsList.size() > 0) {
            return downloadsList.get(0);
        }
        // This line is reached only when the list came back null or empty, and it runs the same
        // query a second time.
        return query.unique();
    }

    /**
     * 更新状态
     *
     * @param downloadId 下载ID
     * @param status     状态
     */
    public static void updateStatus(long downloadId, int status) {
        if (downloadId <= 0) return;
        // The record is loaded by primary key. A missing record is ignored, and the whole entity
        // is then written back with only its status changed.
        Downloads downloads = downloadsDao.load(downloadId);
        if (downloads == null) return;
        downloads.setStatus(status);
        downloadsDao.update(downloads);
    }

    /**
     * 删除下载
     *
     * @param id 下载ID
     */
    public static void deleteById(long id) {
        if (id <= 0) return;
        downloadsDao.deleteByKey(id);
    }

    /**
     * 批量删除下载
     *
     * @param ids ID数组
     */
    public static void deleteByIds(long[] ids) {
        if (ids == null) return;
        // The primitive ids are boxed because deleteByKeyInTx takes Long keys. For example, {3, 7}
        // becomes [3L, 7L] and both rows are deleted in one transaction; an empty array deletes
        // nothing.
        Long[] _ids = new Long[ids.length];
        for (int i = 0; i < ids.length; i++) {
            _ids[i] = ids[i];
        }
        downloadsDao.deleteByKeyInTx(Arrays.asList(_ids));
    }

    /**
     * 删除到某ID的下载 包括该ID
     *
     * @param toId 最大ID
     */
    public static void deleteUpToId(int toId) {
        if (toId <= 0) return;
        // The comparison is inclusive: toId 5 deletes every row with id 1 through 5.
        DeleteQuery<Downloads> deleteQuery = downloadsDao.queryBuilder()
                .where(DownloadsDao.Properties.Id.le(toId))
                .buildDelete();
        // Rows are deleted without detaching entities already held in the session's identity
        // scope, so cached objects for those rows stay attached.
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }


    /**
     * 读取状态为 192 的下载信息
     *
     * @return 下载列表
     */
    public static List<Downloads> loadCompleted() {
        // Only rows whose status equals exactly 192 are returned.
        return downloadsDao.queryBuilder()
                .where(DownloadsDao.Properties.Status.eq(192))
                .build()
                .list();
    }

    /**
     * Delete the downloading information before given time
     *
     * @param time 时间
     */
    public static void deleteModifiedBefore(int time) {
        // Every row with LastMod less than or equal to time is deleted. There is no guard on time,
        // so any value, including 0 or a negative number, runs the delete.
        DeleteQuery<Downloads> deleteQuery = downloadsDao.queryBuilder()
                .where(DownloadsDao.Properties.LastMod.le(time))
                .buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }
}
