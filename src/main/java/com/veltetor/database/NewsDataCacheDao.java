/*
 * Keeps an on-device SQLite cache of news items, channel settings and watched videos behind one
 * shared DAO instance. Its synchronized methods serialize access to a single database field. Each
 * public operation opens the writable database through the helper if that field is null or closed,
 * then does its reads or writes. The methods that use try/finally close the connection there, so
 * the next call reopens it. Batch writes wrap per-row replace calls in a transaction, news writes
 * then trim each category to 40 rows, and a trigger caps the video table. Three AsyncTaskLoader
 * classes run the query methods off the main thread.
 */
package com.veltetor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;
import com.veltetor.module.news.channel.ChannelItem;
import com.veltetor.module.news.channel.city.model.ICityNode;
import com.veltetor.module.news.customvideo.mdoel.VideoExtraBean;
import com.veltetor.module.news.customvideo.mdoel.VideoResBean;
import com.veltetor.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsDataCacheDao {
    /**
     * Process-wide instance, created lazily by getInstance with the first Context passed; later
     * Contexts are ignored.
     */
    private static NewsDataCacheDao instance;
    /**
     * Kept for the lifetime of the singleton and handed to the helper whenever the database has to
     * be reopened.
     */
    private Context context = null;
    /**
     * Shared connection used by every method; null until the first call, and closed at the end of
     * each try/finally method, so each of those reopens it on entry.
     */
    private SQLiteDatabase database = null;

    /**
     * Only the first call's context is stored; every later call returns the same object whatever
     * context it passes.
     */
    public static NewsDataCacheDao getInstance(Context context) {
        if (instance == null) {
            instance = new NewsDataCacheDao(context);
        }
        return instance;
    }

    private NewsDataCacheDao(Context context) {
        this.context = context;
    }

    /**
     * Maps one item onto a news row and replaces it into the already-open database, so the caller
     * must have opened the database and, as insertNewsList does, started a transaction. _id is
     * never put and the table has no other unique column, so each call adds a new row rather than
     * overwriting one. A failure is printed and swallowed, so the remaining items of the batch
     * still go in.
     */
    private synchronized void insertNewsItem(DfToutiaoNewsItem item, int idx) {
        if (item == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(NewsDbHelper.NEWS_COLUMN_adv_id, item.adv_id);
        values.put(NewsDbHelper.NEWS_COLUMN_newstag, item.newstag);
        values.put(NewsDbHelper.NEWS_COLUMN_date, item.date);
        values.put(NewsDbHelper.NEWS_COLUMN_hotnews, item.isHotNews);
        values.put(NewsDbHelper.NEWS_COLUMN_isrecom, item.isRecommended);
        values.put(NewsDbHelper.NEWS_COLUMN_isvideo, item.isvideo);
        values.put(NewsDbHelper.NEWS_COLUMN_videoalltime, item.videoalltime);
        values.put(NewsDbHelper.NEWS_COLUMN_recommendtype, item.recommendtype);
        values.put(NewsDbHelper.NEWS_COLUMN_rowkey, item.rowkey);
        values.put(NewsDbHelper.NEWS_COLUMN_source, item.source);
        values.put(NewsDbHelper.NEWS_COLUMN_news_source, item.news_source);
        values.put(NewsDbHelper.NEWS_COLUMN_subtype, item.subtype);
        values.put(NewsDbHelper.NEWS_COLUMN_topic, item.topic);
        values.put(NewsDbHelper.NEWS_COLUMN_type, item.type);
        values.put(NewsDbHelper.NEWS_COLUMN_url, item.url);
        values.put(NewsDbHelper.NEWS_COLUMN_urlfrom, item.urlfrom);
        // thumbnailsCount is stored as given, so it can exceed the image URLs kept below; a count
        // of 5 is saved while only the first three src values survive.
        values.put(NewsDbHelper.NEWS_COLUMN_miniimg_size, item.thumbnailsCount);
        values.put(NewsDbHelper.NEWS_COLUMN_getDisplayBigPicture, item.displayBigPicture);
        values.put(NewsDbHelper.NEWS_COLUMN_categorize, item.categorize);
        // Every item of one batch shares this idx, which the query methods sort by before _id.
        values.put(NewsDbHelper.NEWS_COLUMN_idx, idx);
        values.put(NewsDbHelper.NEWS_COLUMN_hasComment, item.hasComment);

        // Only the first big picture is kept; an absent or empty list leaves lbimg_src NULL, which
        // the query methods read back as a null bigPictures list.
        if (item.bigPictures != null && item.bigPictures.size() > 0) {
            values.put(NewsDbHelper.NEWS_COLUMN_lbimg_src, item.bigPictures.get(0).src);
        }
        // Up to three thumbnails are spread over minimg_src1..3 in list order; a list of two fills
        // src1 and src2 and leaves src3 NULL.
        if (item.thumbnails != null && item.thumbnails.size() > 0) {
            values.put(NewsDbHelper.NEWS_COLUMN_minimg_src1, item.thumbnails.get(0).src);
            if (item.thumbnails.size() >= 2) {
                values.put(NewsDbHelper.NEWS_COLUMN_minimg_src2, item.thumbnails.get(1).src);
            }
            if (item.thumbnails.size() >= 3) {
                values.put(NewsDbHelper.NEWS_COLUMN_minimg_src3, item.thumbnails.get(2).src);
            }
        }

        try {
            database.replace(NewsDbHelper.TABLE_news, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row of the category except the 40 with the greatest date values, comparing the
     * date column as stored (TEXT). The same category is bound to both placeholders.
     * String.valueOf turns a null category into the text "null", which matches no row stored with
     * a NULL categorize. It runs on the open database inside insertNewsList's transaction, so an
     * exception here propagates there and the whole batch is rolled back.
     */
    private void trimNews(String categorize) {
        String sql = "DELETE FROM " +
                NewsDbHelper.TABLE_news +
                " WHERE " +
                " " + NewsDbHelper.NEWS_COLUMN_categorize +
                " = ?" +
                " AND " +
                NewsDbHelper.NEWS_COLUMN__id +
                " NOT IN " +
                "(SELECT " + NewsDbHelper.NEWS_COLUMN__id + " FROM " + NewsDbHelper.TABLE_news +
                " WHERE " +
                NewsDbHelper.NEWS_COLUMN_categorize + " = ?" +
                " ORDER BY " + NewsDbHelper.NEWS_COLUMN_date + " DESC" +
                " LIMIT 40" + ")";
        database.execSQL(sql, new Object[]{String.valueOf(categorize), String.valueOf(categorize)});
    }

    /**
     * Writes a fetched batch for one category inside one transaction. Each item is stamped with
     * the category and the shared idx and replaced in, then the category is trimmed to 40 rows.
     * Only reaching setTransactionSuccessful commits; any exception skips it, and the
     * endTransaction in finally then rolls back. A null list fails at the loop and is only
     * printed.
     */
    public synchronized void insertNewsList(List<DfToutiaoNewsItem> list, String categorize, int idx) {
        long l = System.currentTimeMillis();
        try {
            // Reopen the shared connection if an earlier call closed it.
            if (database == null || !database.isOpen()) {
                database = NewsDbHelper.getInstance(context).getWritableDatabase();
            }
            database.beginTransaction();
            for (DfToutiaoNewsItem item : list) {
                // Mutates the caller's items so the stored categorize column matches the category
                // being written.
                item.categorize = categorize;
                insertNewsItem(item, idx);
            }

            // Trimming after the inserts lets the new rows compete with the old ones for the 40
            // kept slots.
            trimNews(categorize);
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // The success path has already ended the transaction, so this only fires after an
                // exception, where ending without the success mark undoes every replace and the
                // trim.
                if (database != null && database.inTransaction())
                    database.endTransaction();
                // Closing here means the next DAO call reopens the connection through the helper.
                if (database != null)
                    database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("insertNewsList : time -> " + (System.currentTimeMillis() - l));
        }
    }

    /**
     * Reads back every cached row of one category, rebuilding items with at most one big picture
     * and three thumbnails. Rows come ordered by idx and then by _id: grouped by the idx passed to
     * insertNewsList, and in insertion order within a group. categorize itself is not read back,
     * so the returned items keep the model's default for it. Errors are printed, and the method
     * returns whatever was collected before them, possibly an empty list.
     */
    public synchronized List<DfToutiaoNewsItem> queryNews(String categorize) {
        List<DfToutiaoNewsItem> newsList = new ArrayList<DfToutiaoNewsItem>();
        Cursor cursor = null;
        try {
            if (database == null || !database.isOpen()) {
                database = NewsDbHelper.getInstance(context).getWritableDatabase();
            }
            String selection = NewsDbHelper.NEWS_COLUMN_categorize + " = ? ";
            String[] selectionArgs = new String[]{categorize};
            String orderBy = NewsDbHelper.NEWS_COLUMN_idx + " ASC " + " , " + NewsDbHelper.NEWS_COLUMN__id + " ASC";
            cursor = database.query(NewsDbHelper.TABLE_news, null, selection, selectionArgs, null, null, orderBy);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        DfToutiaoNewsItem item = new DfToutiaoNewsItem();
                        item._id = cursor.getInt(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN__id));
                        item.adv_id = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_adv_id));
                        item.newstag = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_newstag));
                        item.date = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_date));
                        item.isHotNews = cursor.getInt(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_hotnews));
                        item.isRecommended = cursor.getInt(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_isrecom));
                        item.isvideo = cursor.getInt(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_isvideo));
                        item.videoalltime = cursor.getLong(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_videoalltime));
                        item.recommendtype = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_recommendtype));
                        item.rowkey = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_rowkey));
                        item.source = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_source));
                        item.news_source = cursor.getInt(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_news_source));
                        item.subtype = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_subtype));
                        item.topic = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_topic));
                        item.type = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_type));
                        item.url = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_url));
                        item.urlfrom = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_urlfrom));
                        item.thumbnailsCount = cursor.getInt(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_miniimg_size));
                        item.displayBigPicture = cursor.getInt(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_getDisplayBigPicture));
                        item.hasComment = cursor.getInt(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_hasComment));

                        String lbimg_src = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_lbimg_src));
                        // An empty or NULL lbimg_src leaves bigPictures null instead of an empty
                        // list.
                        if (!TextUtils.isEmpty(lbimg_src)) {
                            item.bigPictures = new ArrayList<DfToutiaoNewsItem.Thumbnail>();
                            item.bigPictures.add(new DfToutiaoNewsItem.Thumbnail(lbimg_src));
                        }
                        String minimg_src1 = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_minimg_src1));
                        if (!TextUtils.isEmpty(minimg_src1)) {
                            item.thumbnails = new ArrayList<DfToutiaoNewsItem.Thumbnail>();
                            item.thumbnails.add(new DfToutiaoNewsItem.Thumbnail(minimg_src1));
                        }
                        // If src1 was empty, the list is created here, so a row holding only src2
                        // and src3 yields a two-element list starting with src2.
                        String minimg_src2 = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_minimg_src2));
                        if (!TextUtils.isEmpty(minimg_src2)) {
                            if (item.thumbnails == null) {
                                item.thumbnails = new ArrayList<DfToutiaoNewsItem.Thumbnail>();
                            }
                            item.thumbnails.add(new DfToutiaoNewsItem.Thumbnail(minimg_src2));
                        }
                        String minimg_src3 = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_minimg_src3));
                        if (!TextUtils.isEmpty(minimg_src3)) {
                            if (item.thumbnails == null) {
                                item.thumbnails = new ArrayList<DfToutiaoNewsItem.Thumbnail>();
                            }
                            item.thumbnails.add(new DfToutiaoNewsItem.Thumbnail(minimg_src3));
                        }
                        newsList.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The connection is closed even after a successful read; the returned items hold plain
            // values copied out of the cursor.
            if (database != null) {
                database.close();
            }
        }
        Logger.debug("NewsDataCacheDao", "queryNews : " + categorize + " -> " + newsList.size());
        return newsList;
    }

    /**
     * Same row mapping as queryNews, but over every category. Here categorize is read back so
     * NewsCacheLoader2 can group the items. Rows are ordered by idx and then _id across all
     * categories together.
     */
    public synchronized List<DfToutiaoNewsItem> queryAllNews() {
        List<DfToutiaoNewsItem> newsList = new ArrayList<DfToutiaoNewsItem>();
        Cursor cursor = null;
        try {
            if (database == null || !database.isOpen()) {
                database = NewsDbHelper.getInstance(context).getWritableDatabase();
            }
            String selection = null;
            String[] selectionArgs = null;
            String orderBy = NewsDbHelper.NEWS_COLUMN_idx + " ASC " + " , " + NewsDbHelper.NEWS_COLUMN__id + " ASC";
            cursor = database.query(NewsDbHelper.TABLE_news, null, selection, selectionArgs, null, null, orderBy);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        DfToutiaoNewsItem item = new DfToutiaoNewsItem();
                        item._id = cursor.getInt(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN__id));
                        item.adv_id = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_adv_id));
                        // This line is the one mapping difference from queryNews, and the grouping
                        // in NewsCacheLoader2 depends on it.
                        item.categorize = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_categorize));
                        item.newstag = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_newstag));
                        item.date = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_date));
                        item.isHotNews = cursor.getInt(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_hotnews));
                        item.isRecommended = cursor.getInt(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_isrecom));
                        item.isvideo = cursor.getInt(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_isvideo));
                        item.videoalltime = cursor.getLong(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_videoalltime));
                        item.recommendtype = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_recommendtype));
                        item.rowkey = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_rowkey));
                        item.source = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_source));
                        item.news_source = cursor.getInt(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_news_source));
                        item.subtype = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_subtype));
                        item.topic = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_topic));
                        item.type = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_type));
                        item.url = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_url));
                        item.urlfrom = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_urlfrom));
                        item.thumbnailsCount = cursor.getInt(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_miniimg_size));
                        item.displayBigPicture = cursor.getInt(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_getDisplayBigPicture));
                        item.hasComment = cursor.getInt(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_hasComment));

                        String lbimg_src = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_lbimg_src));
                        if (!TextUtils.isEmpty(lbimg_src)) {
                            item.bigPictures = new ArrayList<DfToutiaoNewsItem.Thumbnail>();
                            item.bigPictures.add(new DfToutiaoNewsItem.Thumbnail(lbimg_src));
                        }
                        String minimg_src1 = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_minimg_src1));
                        if (!TextUtils.isEmpty(minimg_src1)) {
                            item.thumbnails = new ArrayList<DfToutiaoNewsItem.Thumbnail>();
                            item.thumbnails.add(new DfToutiaoNewsItem.Thumbnail(minimg_src1));
                        }
                        String minimg_src2 = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_minimg_src2));
                        if (!TextUtils.isEmpty(minimg_src2)) {
                            if (item.thumbnails == null) {
                                item.thumbnails = new ArrayList<DfToutiaoNewsItem.Thumbnail>();
                            }
                            item.thumbnails.add(new DfToutiaoNewsItem.Thumbnail(minimg_src2));
                        }
                        String minimg_src3 = cursor.getString(cursor.getColumnIndex(NewsDbHelper.NEWS_COLUMN_minimg_src3));
                        if (!TextUtils.isEmpty(minimg_src3)) {
                            if (item.thumbnails == null) {
                                item.thumbnails = new ArrayList<DfToutiaoNewsItem.Thumbnail>();
                            }
                            item.thumbnails.add(new DfToutiaoNewsItem.Thumbnail(minimg_src3));
                        }
                        newsList.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return newsList;
    }

    /**
     * Deletes all cached rows of one category outside any transaction and prints how many were
     * removed. A null category becomes the text "null" through String.valueOf, which matches no
     * NULL-categorize row.
     */
    public synchronized void clearNews(String categorize) {
        try {
            if (database == null || !database.isOpen()) {
                database = NewsDbHelper.getInstance(context).getWritableDatabase();
            }
            String whereClauses = NewsDbHelper.NEWS_COLUMN_categorize + " = ?";
            String[] whereArgs = {String.valueOf(categorize)};
            // delete returns the number of rows removed, 0 when the category has no cached rows.
            int count = database.delete(NewsDbHelper.TABLE_news, whereClauses, whereArgs);
            System.out.println("clearNews : " + count);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }


    /**
     * Loader that runs queryNews for the category fixed at construction. loadInBackground runs on
     * the loader's worker thread, and the DAO's synchronized methods serialize it with any other
     * loader using the same singleton.
     */
    public static class NewsCacheLoader extends AsyncTaskLoader<List<DfToutiaoNewsItem>> {

        private String categorize;

        @Override
        public List<DfToutiaoNewsItem> loadInBackground() {
            return loadNews();
        }

        public NewsCacheLoader(Context context, String categorize) {
            super(context);
            this.categorize = categorize;
        }

        public List<DfToutiaoNewsItem> loadNews() {
            return NewsDataCacheDao.getInstance(getContext()).queryNews(categorize);
        }
    }

    /**
     * Loads every cached news row in one query and splits the rows into per-category lists.
     */
    public static class NewsCacheLoader2 extends AsyncTaskLoader<Map<String, List<DfToutiaoNewsItem>>> {

        @Override
        public Map<String, List<DfToutiaoNewsItem>> loadInBackground() {
            return loadNewsMap();
        }

        public NewsCacheLoader2(Context context) {
            super(context);
        }

        /**
         * Groups by the categorize read back from each row. The query sorts by idx then _id, so
         * each list keeps that relative order. An item with a null categorize lands under the
         * HashMap's null key, and an empty cache gives an empty map.
         */
        public Map<String, List<DfToutiaoNewsItem>> loadNewsMap() {
            Map<String, List<DfToutiaoNewsItem>> map = new HashMap<String, List<DfToutiaoNewsItem>>();
            List<DfToutiaoNewsItem> newsList = NewsDataCacheDao.getInstance(getContext()).queryAllNews();
            if (newsList != null && !newsList.isEmpty()) {
                for (DfToutiaoNewsItem item : newsList) {
                    if (map.containsKey(item.categorize)) {
                        map.get(item.categorize).add(item);
                    } else {
                        List<DfToutiaoNewsItem> list = new ArrayList<DfToutiaoNewsItem>();
                        list.add(item);
                        map.put(item.categorize, list);
                    }
                }
            }
            return map;
        }
    }

    /**
     * Opens the news.db file at schema version 5. It creates the news, channel and video tables on
     * first use and migrates older files step by step in onUpgrade.
     */
    static class NewsDbHelper extends SQLiteOpenHelper {

        private static NewsDbHelper instance;
        /**
         * Used as the database file name passed to the super constructor, not as a table name.
         */
        static final String TABLE_NAME = "news.db";
        /**频道表字段*/
        static final String TABLE_channel = "channel";
        static final String CHANNEL_column_name = "name";
        static final String CHANNEL_column_type = "type";
        static final String CHANNEL_column_url = "url";
        static final String CHANNEL_orderId = "orderId";
        static final String CHANNEL_selected = "selected";
        static final String CHANNEL_hasComment = "hasComment";

        /**
         * The column is looked up by this exact string, so it must keep the spelling used in
         * onCreate and onUpgrade.
         */
        static final String CHANNEL_is_new_channel = "is_new_channnel";

        /**
         * 本地频道单独存储的字段
         */
        static final String CHANNEL_exta1_local_city = "exta1";
        /**
         * exta1 and exta2 are only written and read for the channel whose type is "local".
         */
        static final String CHANNEL_exta2_local_type = "exta2";

        /**新闻表字段*/
        static final String TABLE_news = "news";
        static final String NEWS_COLUMN_adv_id = "adv_id";
        static final String NEWS_COLUMN_newstag = "newstag";
        static final String NEWS_COLUMN_categorize = "categorize";
        static final String NEWS_COLUMN_date = "date";
        static final String NEWS_COLUMN_lbimg_src = "lbimg_src";
        static final String NEWS_COLUMN_minimg_src1 = "minimg_src1";
        static final String NEWS_COLUMN_minimg_src2 = "minimg_src2";
        static final String NEWS_COLUMN_minimg_src3 = "minimg_src3";
        static final String NEWS_COLUMN_miniimg_size = "miniimg_size";
        static final String NEWS_COLUMN_getDisplayBigPicture = "displayBigPicture";
        static final String NEWS_COLUMN_recommendtype = "recommendtype";
        static final String NEWS_COLUMN_isrecom = "isrecom";
        static final String NEWS_COLUMN_hotnews = "hotnews";
        static final String NEWS_COLUMN_isvideo = "isvideo";
        static final String NEWS_COLUMN_videoalltime = "videoalltime";
        static final String NEWS_COLUMN_rowkey = "rowkey";
        static final String NEWS_COLUMN_source = "source";
        static final String NEWS_COLUMN_news_source = "news_source";
        static final String NEWS_COLUMN_subtype = "subtype";
        static final String NEWS_COLUMN_topic = "topic";
        static final String NEWS_COLUMN_type = "type";
        static final String NEWS_COLUMN_url = "url";
        static final String NEWS_COLUMN_urlfrom = "urlfrom";
        static final String NEWS_COLUMN__id = "_id";
        static final String NEWS_COLUMN_idx = "idx";
        static final String NEWS_COLUMN_hasComment = "hasComment";

        /**
         * Lazily created singleton, so every DAO call reaches news.db through one helper object.
         */
        public static NewsDbHelper getInstance(Context context) {
            if (instance == null) {
                instance = new NewsDbHelper(context);
            }
            return instance;
        }

        private NewsDbHelper(Context context) {
            // A file at an older version number is handed to onUpgrade; a new file is built by
            // onCreate directly at version 5.
            super(context, TABLE_NAME, null, 5);
            /*
               onUpgrade 由getReadableDatabase()/getWritableDatabase() 触发，且成功调用其中一个
             */
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A new file is created at version 5, so onUpgrade never runs on it; idx, hasComment
            // and news_source default to 0 here.
            String newsCacheTable = "CREATE TABLE IF NOT EXISTS news(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, adv_id TEXT ,idx INT DEFAULT 0,hasComment INT DEFAULT 0,recommendtype TEXT ,isrecom TEXT ,hotnews TEXT ,newstag TEXT ,isvideo TEXT ,videoalltime TEXT ,rowkey TEXT ,source TEXT ,news_source INT DEFAULT 0,subtype TEXT ,topic TEXT ,type TEXT ,url TEXT ,urlfrom TEXT ,categorize TEXT ,date TEXT ,miniimg_size TEXT ,displayBigPicture TEXT ,lbimg_src TEXT ,minimg_src1 TEXT ,minimg_src2 TEXT ,minimg_src3 TEXT )";
            db.execSQL(newsCacheTable);
            // type is UNIQUE, so replacing a channel of an existing type deletes the old row and
            // inserts a new one with a fresh _id.
            String channelCacheTable = "CREATE TABLE IF NOT EXISTS channel(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name INT NOT NULL ," +
                    "type TEXT UNIQUE," + "url TEXT ," + "orderId INT ,hasComment INT ,is_new_channnel INT ,selected TEXT ,exta1 TEXT ,exta2 TEXT )";
            db.execSQL(channelCacheTable);

            createVideoTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The checks are cumulative, not else-if. A file at version 1 runs all four blocks in
            // order. One at version 3 runs only the last two, which clear the channel rows, add
            // is_new_channnel and create the video table.
            if (oldVersion <= 1) {
                db.execSQL("alter table news add isrecom TEXT  ");
                db.execSQL("alter table news add hotnews TEXT  ");
                db.execSQL("alter table news add newstag TEXT  ");
            }
            if (oldVersion <= 2) {
                db.execSQL("alter table news add videoalltime TEXT  ");
                db.execSQL("alter table news add hasComment INT  ");
                db.execSQL("alter table news add news_source INT  ");

                db.execSQL("alter table channel add hasComment INT  ");
            }
            if (oldVersion <= 3) {
                // All channel rows are deleted before the column is added, so queryChannels
                // returns an empty list on such a file until channels are written again.
                db.execSQL("delete from channel;");
                db.execSQL("alter table channel add is_new_channnel INT DEFAULT 0");
            }
            if (oldVersion <= 4) {
                createVideoTable(db);
            }
        }

        /**
         * Creates the video table and its size-capping trigger; both statements use IF NOT EXISTS,
         * so running this from both onCreate and onUpgrade does not fail when they already exist.
         */
        private void createVideoTable(SQLiteDatabase db) {
            String videoCacheTable = "CREATE TABLE IF NOT EXISTS video(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "title TEXT,play_link TEXT UNIQUE,pic_url TEXT,total_time TEXT,from_name TEXT,from_logo_url TEXT,play_cnt INT, play_process INT, extra1 INT, extra2 TEXT)";
            db.execSQL(videoCacheTable);
            // 超过 99 条时插入新记录会删除最早的记录
            String videoTriggerSQL = "CREATE TRIGGER IF NOT EXISTS delete_till_100 INSERT ON video " +
                    "WHEN (select count(*) from video)>99 " +
                    "BEGIN  DELETE FROM video WHERE video._id IN " +
                    " (SELECT video._id FROM video ORDER BY video._id limit (select count(*) -99 from video )); " +
                    "END;";
            // The trigger names neither BEFORE nor AFTER, so SQLite runs it before each insert.
            // With 100 rows present, count-99 = 1 row with the smallest _id is deleted, then the
            // insert brings the table back to 100.
            db.execSQL(videoTriggerSQL);
        }
    }

    /**
     * Loader whose background work is queryVideos on the shared DAO.
     */
    public static class VideoCacheLoader extends AsyncTaskLoader<List<VideoResBean>> {

        public VideoCacheLoader(Context context) {
            super(context);
        }

        @Override
        public List<VideoResBean> loadInBackground() {
            return loadVideos();
        }

        public List<VideoResBean> loadVideos() {
            return NewsDataCacheDao.getInstance(getContext()).queryVideos();
        }
    }


    /**
     * 视频缓存处理
     */
    public synchronized void insertVideoList(List<VideoResBean> list) {
        // Replaces a batch of videos in one transaction. insertVideo catches its own errors, so
        // one failing row does not abort the rest, and the video trigger evicts the oldest rows
        // beyond the cap as rows go in.
        long l = System.currentTimeMillis();
        try {
            if (database == null || !database.isOpen()) {
                database = NewsDbHelper.getInstance(context).getWritableDatabase();
            }
            database.beginTransaction();
            for (VideoResBean bean : list) {
                insertVideo(bean);
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (database != null)
                    database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("insertVideoList : time -> " + (System.currentTimeMillis() - l));
        }
    }

    /**
     * Reads every video row without an ORDER BY, so the result order is whatever SQLite returns.
     * Each row becomes a bean with a fresh VideoExtraBean carrying the link, picture, duration
     * text and play count.
     */
    public synchronized List<VideoResBean> queryVideos() {
        List<VideoResBean> newsList = new ArrayList<VideoResBean>();
        Cursor cursor = null;
        try {
            if (database == null || !database.isOpen()) {
                database = NewsDbHelper.getInstance(context).getWritableDatabase();
            }
            String selection = null;
            String[] selectionArgs = null;
            String orderBy = null;
            cursor = database.query("video", null, selection, selectionArgs, null, null, orderBy);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        VideoResBean bean = new VideoResBean();
                        bean.mVideoExtraBean = new VideoExtraBean();
                        bean._id = cursor.getLong(cursor.getColumnIndex("_id"));
                        bean.mVideoTitle = cursor.getString(cursor.getColumnIndex("title"));
                        bean.mFromName = cursor.getString(cursor.getColumnIndex("from_name"));
                        bean.mFromIcon = cursor.getString(cursor.getColumnIndex("from_logo_url"));
                        bean.mVideoExtraBean.totalTimeStr = cursor.getString(cursor.getColumnIndex("total_time"));
                        bean.mVideoExtraBean.playCnt = cursor.getInt(cursor.getColumnIndex("play_cnt"));
                        // play_cnt fills both the extra bean and the bean's own mPlayCount, so
                        // both hold the same stored count.
                        bean.mPlayCount = cursor.getInt(cursor.getColumnIndex("play_cnt"));
                        bean.mVideoExtraBean.picUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
                        bean.mVideoExtraBean.playLink = cursor.getString(cursor.getColumnIndex("play_link"));
                        bean.mVideoProcess = cursor.getInt(cursor.getColumnIndex("play_process"));

                        bean.mItemModeType = 100;
                        newsList.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        Logger.debug("NewsDataCacheDao", "queryNews : video -> " + newsList.size());
        return newsList;
    }


    /**
     * Replaces one video into the open connection, which insertVideoList has already opened and
     * placed in a transaction. A bean without its extra bean is skipped, because the link,
     * picture, count and duration are read from it. _id, extra1 and extra2 are never written.
     */
    private synchronized void insertVideo(VideoResBean bean) {
        if (bean == null || bean.mVideoExtraBean == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("title", bean.mVideoTitle);
        values.put("play_link", bean.mVideoExtraBean.playLink);
        values.put("pic_url", bean.mVideoExtraBean.picUrl);
        values.put("from_name", bean.mFromName);
        values.put("from_logo_url", bean.mFromIcon);
        values.put("play_cnt", bean.mVideoExtraBean.playCnt);
        values.put("total_time", bean.mVideoExtraBean.totalTimeStr);
        values.put("play_process", bean.mVideoProcess);
        try {
            database.replace("video", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one channel by replace, keyed in effect by the UNIQUE type column. It neither opens
     * nor closes the connection, so it relies on a caller such as updateChannelOrder having opened
     * database. Returns false for a null item or when replace reports -1.
     */
    public boolean insertChannel(ChannelItem channelItem) {
        if (channelItem == null) {
            return false;
        }
        boolean result = true;
        ContentValues values = new ContentValues();
        values.put(NewsDbHelper.CHANNEL_column_name, channelItem.getTitle());
        values.put(NewsDbHelper.CHANNEL_column_type, channelItem.getType());
        values.put(NewsDbHelper.CHANNEL_column_url, channelItem.getUrl());
        values.put(NewsDbHelper.CHANNEL_orderId, channelItem.orderId);
        values.put(NewsDbHelper.CHANNEL_selected, channelItem.getSelected());
        values.put(NewsDbHelper.CHANNEL_hasComment, channelItem.hasComment);

        // Stored as 1 or 0; the query methods treat only 1 as a new channel.
        values.put(NewsDbHelper.CHANNEL_is_new_channel, channelItem.isNewChannel ? 1 : 0);

        // Only the local channel carries a city and a source type. For other types exta1 and exta2
        // stay unset, and because replace rewrites the whole row they end up NULL.
        if ("local".equals(channelItem.type)) {
            values.put(NewsDbHelper.CHANNEL_exta1_local_city, channelItem.city);
            values.put(NewsDbHelper.CHANNEL_exta2_local_type, channelItem.newsSourceType);
        }
        result = database.replace(NewsDbHelper.TABLE_channel, null, values) != -1 ? true : false;
        return result;
    }

    /**
     * Rewrites the local channel's name, url, city, source type and comment flag in place with
     * update, so its _id, orderId and selected state stay. Returns -1 for a null city, otherwise
     * the number of rows of type "local": at most 1, since type is UNIQUE, and 0 if none exists.
     * The connection is left open.
     */
    public synchronized int updateLocalCity(ICityNode city) {
        if (city == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(NewsDbHelper.CHANNEL_column_name, city.getName());
        values.put(NewsDbHelper.CHANNEL_column_url, city.getUrl());
        // The city node's type is kept in exta1, the column the query methods read back into the
        // channel's local city.
        values.put(NewsDbHelper.CHANNEL_exta1_local_city, city.getType());
        values.put(NewsDbHelper.CHANNEL_exta2_local_type, city.getSourceType());
        values.put(NewsDbHelper.CHANNEL_hasComment, city.getHasComment());


        if (database == null || !database.isOpen()) {
            database = NewsDbHelper.getInstance(context).getWritableDatabase();
        }
        String where = NewsDbHelper.CHANNEL_column_type + " = ? ";
        String[] whereArgs = {"local"};
        int changeCount = database.update(NewsDbHelper.TABLE_channel, values, where, whereArgs);
        return changeCount;
    }

    /**
     * 修改channel 排序
     */
    public synchronized void updateChannelOrder(List<ChannelItem> channelItems) {
        // Null or empty lists are ignored. Every item gets its list position as orderId and is
        // replaced inside one transaction; the return value of insertChannel is not checked.
        if (channelItems == null || channelItems.size() <= 0) {
            return;
        }
        try {
            if (database == null || !database.isOpen()) {
                database = NewsDbHelper.getInstance(context).getWritableDatabase();
            }
            database.beginTransaction();
            for (ChannelItem item : channelItems) {
                // indexOf gives the position of the first equal element, so for [a, b, c] the
                // orderIds become 0, 1, 2.
                item.orderId = channelItems.indexOf(item);
                insertChannel(item);
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Changes only is_new_channnel on the row whose type matches the item, leaving order,
     * selection and the other columns untouched.
     */
    public synchronized void updateChannelNewFlag(ChannelItem channelItem) {
        if (channelItem == null) {
            return;
        }
        try {
            if (database == null || !database.isOpen()) {
                database = NewsDbHelper.getInstance(context).getWritableDatabase();
            }
            ContentValues values = new ContentValues();
            values.put(NewsDbHelper.CHANNEL_is_new_channel, channelItem.isNewChannel ? 1 : 0);
            String where = NewsDbHelper.CHANNEL_column_type + " = ? ";
            String[] whereArgs = {channelItem.getType()};
            database.update(NewsDbHelper.TABLE_channel, values, where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }


    /**
     * Returns either the selected channels (selected = '1') or the unselected ones (selected =
     * '0'), ordered by orderId. selected is bound as text here and read back with getInt.
     */
    public synchronized List<ChannelItem> queryChannels(boolean isSelected) {
        List<ChannelItem> channels = new ArrayList<ChannelItem>();
        String selection = NewsDbHelper.CHANNEL_selected + "= ?";
        String[] selectionArgs = new String[]{isSelected ? "1" : "0"};
        Cursor cursor = null;
        try {
            if (database == null || !database.isOpen()) {
                database = NewsDbHelper.getInstance(context).getWritableDatabase();
            }
            cursor = database.query(NewsDbHelper.TABLE_channel, null, selection, selectionArgs, null, null, NewsDbHelper.CHANNEL_orderId + " ASC", null);

            while (cursor.moveToNext()) {
                ChannelItem item = new ChannelItem();
                item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                item.setTitle(cursor.getString(cursor.getColumnIndex(NewsDbHelper.CHANNEL_column_name)));
                item.setType(cursor.getString(cursor.getColumnIndex(NewsDbHelper.CHANNEL_column_type)));
                item.setUrl(cursor.getString(cursor.getColumnIndex(NewsDbHelper.CHANNEL_column_url)));
                item.setOrderId(cursor.getInt(cursor.getColumnIndex(NewsDbHelper.CHANNEL_orderId)));
                item.setSelected(cursor.getInt(cursor.getColumnIndex(NewsDbHelper.CHANNEL_selected)));
                item.hasComment = cursor.getInt(cursor.getColumnIndex(NewsDbHelper.CHANNEL_hasComment));

                // Any stored value other than 1, including NULL read as 0, counts as not new.
                item.isNewChannel = cursor.getInt(cursor.getColumnIndex(NewsDbHelper.CHANNEL_is_new_channel)) == 1;

                // exta1 and exta2 are read only for the local channel, mirroring what
                // insertChannel writes.
                if ("local".equals(item.type)) {
                    item.setLocalCity(cursor.getString(cursor.getColumnIndex(NewsDbHelper.CHANNEL_exta1_local_city)));
                    item.setNewsSourceType(cursor.getInt(cursor.getColumnIndex(NewsDbHelper.CHANNEL_exta2_local_type)));
                }
                channels.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return channels;
    }

    /**
     * Returns every channel, with selected ones first (selected DESC) and each group ordered by
     * orderId; the row mapping matches queryChannels.
     */
    public synchronized List<ChannelItem> queryAllChannels() {
        List<ChannelItem> channels = new ArrayList<ChannelItem>();
        Cursor cursor = null;
        try {
            if (database == null || !database.isOpen()) {
                database = NewsDbHelper.getInstance(context).getWritableDatabase();
            }
            cursor = database.query(NewsDbHelper.TABLE_channel, null, null, null, null, null, NewsDbHelper.CHANNEL_selected + " DESC, " + NewsDbHelper.CHANNEL_orderId + " ASC", null);

            while (cursor.moveToNext()) {
                ChannelItem item = new ChannelItem();
                item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                item.setTitle(cursor.getString(cursor.getColumnIndex(NewsDbHelper.CHANNEL_column_name)));
                item.setType(cursor.getString(cursor.getColumnIndex(NewsDbHelper.CHANNEL_column_type)));
                item.setUrl(cursor.getString(cursor.getColumnIndex(NewsDbHelper.CHANNEL_column_url)));
                item.setOrderId(cursor.getInt(cursor.getColumnIndex(NewsDbHelper.CHANNEL_orderId)));
                item.setSelected(cursor.getInt(cursor.getColumnIndex(NewsDbHelper.CHANNEL_selected)));
                item.hasComment = cursor.getInt(cursor.getColumnIndex(NewsDbHelper.CHANNEL_hasComment));

                item.isNewChannel = cursor.getInt(cursor.getColumnIndex(NewsDbHelper.CHANNEL_is_new_channel)) == 1;
                if ("local".equals(item.type)) {
                    item.setLocalCity(cursor.getString(cursor.getColumnIndex(NewsDbHelper.CHANNEL_exta1_local_city)));
                    item.setNewsSourceType(cursor.getInt(cursor.getColumnIndex(NewsDbHelper.CHANNEL_exta2_local_type)));
                }
                channels.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return channels;
    }


    /**
     * Deletes, with one parameterised IN clause, every channel whose type matches an item in the
     * list. A null list is ignored.
     */
    public synchronized void deleteChannels(List<ChannelItem> list) {
        if (list == null) {
            return;
        }
        try {
            if (database == null || !database.isOpen()) {
                database = NewsDbHelper.getInstance(context).getWritableDatabase();
            }
            StringBuffer builder = new StringBuffer("(");
            String[] whereArgs = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                //拼接成(?,?,?)
                builder.append("?");
                // String.valueOf turns a null type into the text "null", which matches no NULL
                // type.
                whereArgs[i] = String.valueOf(list.get(i).getType());
                if (i < list.size() - 1) {
                    builder.append(",");
                }
            }
            // type IN (?,?,?)
            String whereClauses = NewsDbHelper.CHANNEL_column_type +
                    " IN " + builder.append(")").toString();
            int count = database.delete(NewsDbHelper.TABLE_channel, whereClauses, whereArgs);
            Logger.debug("NewsDataCacheDao", "deleteChannels : " + count);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Returns the name stored on the channel of type "local", or the empty string when there is
     * none or the query fails.
     */
    public synchronized String queryLocalCityName() {
        Cursor cursor = null;
        String city = "";
        try {
            if (database == null || !database.isOpen()) {
                database = NewsDbHelper.getInstance(context).getWritableDatabase();
            }

            String[] columns = new String[]{NewsDbHelper.CHANNEL_column_name};
            String selection = NewsDbHelper.CHANNEL_column_type + " = ?";
            String[] selectionArgs = new String[]{"local"};
            cursor = database.query(NewsDbHelper.TABLE_channel, columns, selection, selectionArgs, null, null, null, null);

            if (cursor != null) {
                // Only the first row is used; because type is UNIQUE there is at most one local
                // channel.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    city = cursor.getString(cursor.getColumnIndex(NewsDbHelper.CHANNEL_column_name));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return city;
    }

    /**
     * Stores a playback progress on every video row with this exact title; a title can repeat,
     * since only play_link is unique. Returns -1 for an empty title, else the number of rows
     * changed. The connection is left open for the next call.
     */
    public synchronized int updateVideoProgress(String title, int progress) {
        if (TextUtils.isEmpty(title)) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("play_process", progress);

        if (database == null || !database.isOpen()) {
            database = NewsDbHelper.getInstance(context).getWritableDatabase();
        }
        String where = "title = ? ";
        String[] whereArgs = {title};
        int changeCount = database.update("video", values, where, whereArgs);
        return changeCount;
    }


}
