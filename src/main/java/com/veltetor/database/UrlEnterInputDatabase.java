/*
 * Keeps the search box's input history (search words and addresses) in one SQLite table, reached
 * through a single lazily built instance that wraps one OpenHelper. The helper creates the table
 * and a unique index on Url, and upgrades older databases by creating the schema or adding the tag
 * column. Writes go through insertRecord, where a repeated Url replaces the earlier row. Reads
 * return rows newest first by Date, and the delete and count methods each open the database, work
 * inside a transaction where they write, and close it again before returning.
 */
package com.veltetor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.veltetor.AppContext;
import com.veltetor.search.suggest.SuggestionItem;
import com.veltetor.search.suggest.TextSuggestion;
import com.veltetor.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索框输入的历史记录(搜索词/网址)
 */
public class UrlEnterInputDatabase {

    /**
     * Built on the first getInstance call and reused afterwards; the constructor is private, so
     * getInstance is the only way to obtain one.
     */
    private static UrlEnterInputDatabase instance;
    
    public static UrlEnterInputDatabase getInstance() {
        if (instance == null) {
            // Uses the application context, so the helper does not hold on to a shorter-lived
            // context.
            instance = new UrlEnterInputDatabase(AppContext.getApplication());
        }
        return instance;
    }
    
    /**
     * Shared by every query method; getHelper and getDatabaseHelper both return this same object.
     */
    private OpenHelper helper;
    
    private UrlEnterInputDatabase(Context context) {
        helper = new OpenHelper(context);
    }
    
    public OpenHelper getHelper() {
        return helper;
    }

    public static void createSchema(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Runs on first creation and again on upgrades from version 16 or lower. The table uses IF NOT
     * EXISTS, but the index statement does not, so on a database that already has the index the
     * second execSQL throws and the catch only prints it.
     */
    private static void createTable(SQLiteDatabase db) {
        try {
        	db.execSQL("CREATE TABLE IF NOT EXISTS UrlEnter_InputRecord" + 
        			  "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
        			  "Title TEXT, Url TEXT, Date DATETIME DEFAULT CURRENT_TIMESTAMP, typeId TEXT, tag TEXT);");
        	// The unique Url index is what lets replace in insertRecord overwrite an earlier entry
        	// with the same address instead of adding a duplicate.
        	db.execSQL("CREATE UNIQUE INDEX unique_index_url ON UrlEnter_InputRecord (Url)");
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Non-static inner helper, so each instance is tied to the enclosing UrlEnterInputDatabase.
     */
    public class OpenHelper extends SQLiteOpenHelper {
        private static final int VERSION = 18;

        private OpenHelper(Context context) {
            super(context, "2345db_2", null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            UrlEnterInputDatabase.createSchema(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrade steps are cumulative rather than exclusive. For example, from version 16
            // both blocks run: the table is created with tag if missing, and then the tag check
            // finds the column and skips the ALTER.
            if (oldVersion <= 16) {
                UrlEnterInputDatabase.createSchema(db);
            }
            if(oldVersion<=17){

                // A LIMIT 0 query returns no rows but still exposes the column list, which is
                // enough to test whether tag exists.
                Cursor columns = db.rawQuery("SELECT * FROM UrlEnter_InputRecord LIMIT 0", null);
                boolean hasTag = columns.getColumnIndex("tag") >= 0;
                columns.close();
                if (!hasTag) {
                    db.execSQL("ALTER TABLE UrlEnter_InputRecord ADD COLUMN tag TEXT");
                }
            }
        }
    }

    /**
     * 获取SqliteOpenHelper
     * @return 返回SqliteOpenHelper对象
     */
    public synchronized OpenHelper getDatabaseHelper() {
        return helper;
    }

    /**
     * 插入记录
     * @param date 日期
     * @param name 标题
     * @param url 网址，为空时使用标题
     * @param typeId 类型
     * @param tag 标签
     * @return 返回自增长的插入索引id，出错返回0，数据库不可用返回-1
     */
    private synchronized long insertRecord(String date, String name, String url, int typeId,String tag) {
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();

        if (name != null) {
            values.put("Title", name);
        }

        // An empty or null url falls back to the title, so every row has a Url for the unique
        // index and for matching. For example, name "news" with url "" stores Url "news".
        if(!TextUtils.isEmpty(url)) {

            values.put("Url", url);
        }

        else {

            values.put("Url", name);
        }

        values.put("typeId", typeId);

        if(!TextUtils.isEmpty(tag)){

            values.put("tag", tag);
        }
        // When no date is given, the column default CURRENT_TIMESTAMP fills it. That text form
        // sorts correctly in the Date ordering that the read and delete methods use.
        if (date != null) {
            values.put("Date", date);
        }
        Logger.debug("UrlEnterInputDatabaseOperator", "insert : " + values.toString());
        long rowId = 0;
        try {
            db = getDatabaseHelper().getWritableDatabase();
            if (db != null && db.isOpen()) {
                db.beginTransaction();
                // replace deletes any row with the same Url and inserts a new one. A repeated
                // address therefore gets a new _id and moves to the top of the newest-first lists.
                rowId = db.replace("UrlEnter_InputRecord", null, values);
                db.setTransactionSuccessful();
                db.endTransaction();
            } else {
                rowId = -1;
            }

        } catch (SQLException e) {
            e.printStackTrace();
            rowId = 0;
        } catch (NullPointerException e) {
            e.printStackTrace();
            rowId = 0;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            rowId = 0;
        } finally {
            try {
                if (db != null && db.isOpen()) {
                    // The database is closed after each call, and the next getWritableDatabase on
                    // the helper opens it again.
                    db.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return rowId;
    }

    /**
     * 写入查询记录
     * @param entry 输入记录
     * @return 返回长整性的索引id
     */
    public long addEntry(TextSuggestion entry)
    {
        if (entry != null) {
            // Maps suggestion fields onto columns: packageName goes to Date, title to Title,
            // subtitle to Url, type to typeId, and label to tag. getRecentEntries reverses this
            // mapping.
            return insertRecord(entry.packageName,entry.title,entry.subtitle,entry.type,entry.label);
        } else {
            return -1;
        }
    }

    /**
     * 获取最近查询的最新记录
     * @return 最近查询前20条的记录
     */
    public synchronized List<TextSuggestion> getRecentEntries() {

        List<TextSuggestion> inputList = new ArrayList<TextSuggestion>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getDatabaseHelper().getWritableDatabase();
            // Asks the helper a second time if the first handle is null or already closed.
            if (db == null || !db.isOpen()) {
                db = getDatabaseHelper().getWritableDatabase();
            }
            // Returns at most the 20 newest rows by the Date text. Caller-supplied dates sort as
            // plain strings against the default timestamps.
            cursor = db.rawQuery("select * from UrlEnter_InputRecord order by Date desc limit 20",null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    TextSuggestion item = new TextSuggestion();
                    // The row id is placed in url, and Date in packageName. A caller can pass this
                    // url value to deleteById to remove the entry.
                    item.url = cursor.getString(cursor.getColumnIndex("_id"));
                    item.title = cursor.getString(cursor.getColumnIndex("Title"));
                    item.subtitle = cursor.getString(cursor.getColumnIndex("Url"));
                    item.type = cursor.getInt(cursor.getColumnIndex("typeId"));
                    item.packageName = cursor.getString(cursor.getColumnIndex("Date"));
                    item.label = cursor.getString(cursor.getColumnIndex("tag"));
                    inputList.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        Logger.debug("UrlEnterInputDatabaseOperator", "getInputList : " + inputList.size());
        return inputList;
    }


    /**
     * 获取类型为0、3、4的最近记录
     * @return 最近的前20条记录(不含标签)
     */
    public synchronized List<TextSuggestion> getSearchableEntries() {

        List<TextSuggestion> inputList = new ArrayList<TextSuggestion>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getDatabaseHelper().getWritableDatabase();
            if (db == null || !db.isOpen()) {
                db = getDatabaseHelper().getWritableDatabase();
            }
            // Same reading as getRecentEntries, but restricted to typeId 0, 3 or 4, and tag is not
            // read, so label keeps its default.
            cursor = db.rawQuery("select * from UrlEnter_InputRecord where typeId in (0,3,4) order by Date desc limit 20",null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    TextSuggestion item = new TextSuggestion();
                    item.url = cursor.getString(cursor.getColumnIndex("_id"));
                    item.title = cursor.getString(cursor.getColumnIndex("Title"));
                    item.subtitle = cursor.getString(cursor.getColumnIndex("Url"));
                    item.type = cursor.getInt(cursor.getColumnIndex("typeId"));
                    item.packageName = cursor.getString(cursor.getColumnIndex("Date"));
                    inputList.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        Logger.debug("UrlEnterInputDatabaseOperator", "getInputList : " + inputList.size());
        return inputList;
    }
    
    /**
     * 
     * @param url 输入的关键词
     * @return 通过输入的关键词自动匹配输入过的词条有: 搜索词 - 网址
     */
    public synchronized List<SuggestionItem> searchEntries(String url) {

        List<SuggestionItem> inputList = new ArrayList<SuggestionItem>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Goes through getInstance, which returns this same object because the constructor is
            // private.
            db = getInstance().getHelper().getWritableDatabase();
            
			String sql = "select * from UrlEnter_InputRecord where url like ? order by Date desc limit 5";

			// Binds the keyword as a substring pattern, so "abc" matches any Url containing it.
			// SQLite LIKE ignores ASCII case, and at most the 5 newest matches come back.
			cursor = db.rawQuery(sql, new String[] { "%" + url + "%" });
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do
                    {
                    	if (!cursor.isAfterLast()) {
	                        String title = cursor.getString(cursor.getColumnIndex("Title"));
							int type = cursor.getInt(cursor.getColumnIndex("typeId"));
							String inputUrl = cursor.getString(cursor.getColumnIndex("Url"));
							String tag      = cursor.getString(cursor.getColumnIndex("tag"));

							// Every branch builds the item with kind 3, the stored title and Url,
							// and the row's tag.
							if (type == 6) {
								SuggestionItem item = new SuggestionItem(
										title, inputUrl,
										3,tag);
								inputList.add(item);
							}
							else if (type != 1 && type != 0 && type != 2) {
								SuggestionItem item = new SuggestionItem(
										title, inputUrl,
										3,tag);
								inputList.add(item);
							} else {
								SuggestionItem item = new SuggestionItem(
										title, inputUrl,
										3,tag);
								inputList.add(item);
							} 
	                    }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
            	cursor.close();
            }
            
            if (db != null) {
            	db.close();
            }
        }
        
        return inputList;
    }

    /**
     * 删除所有记录
     * @return 删除记录的条数
     */
    public synchronized int clearRecords() {
        int num = 0;
        // Opening happens outside the try, so a failure to open propagates to the caller instead
        // of returning 0.
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        try {
            db.beginTransaction();
            num = db.delete("UrlEnter_InputRecord",null,null);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            num = 0;
        } finally {
            if (db != null)
            {
                // endTransaction in finally commits only when setTransactionSuccessful was
                // reached; otherwise the delete is rolled back.
                db.endTransaction();
                if(db.isOpen())
                    db.close();
            }
        }
        return num;
    }

    /**
     * 删除所有行
     * @return 删除的行数，失败返回0
     */
    public synchronized int deleteAllRows() {
        SQLiteDatabase db = null;
        int num = 0;
        try {
            db = getDatabaseHelper().getWritableDatabase();
            db.beginTransaction();
            String whereClause = "";
            num = db.delete("UrlEnter_InputRecord", whereClause, null);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            num = 0;
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                    if(db.isOpen())
                        db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return num;
    }

    /**
     * 删除多条最早记录
     * @param num 需要删除多少条，从早到晚排序
     */
    public synchronized void deleteOldest(int num)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            //remove older database
        	db = getDatabaseHelper().getWritableDatabase();
        	db.beginTransaction();
        	
        	// Removes the num rows with the earliest Date. For example, num 3 on a table of 10
        	// leaves the 7 newest, and num 0 deletes nothing. num is written directly into the SQL
        	// text as a number.
        	db.execSQL("delete from UrlEnter_InputRecord where _id in (select _id from UrlEnter_InputRecord order by Date limit " + num + ")");
        	db.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        finally
        {
            if (db != null)
            {
                // Ends the transaction before closing, so the delete is committed only if
                // setTransactionSuccessful ran.
                db.endTransaction();
                if(db.isOpen()){
                    db.close();
                }

            }
            if(cursor != null){
                cursor.close();
            }

        }
    }

    /**
     * 根据id删除一条记录
     * @param id 记录的id
     * @return 删除的条数，失败返回0
     */
    public synchronized int deleteById(String id) {
        int num = 0;
        // id is bound as a string argument and compared with the integer _id column, matching the
        // value getRecentEntries puts in url.
        String whereClause = "_id == ?";
        SQLiteDatabase db = null;
        try
        {
            db = getDatabaseHelper().getWritableDatabase();
            db.beginTransaction();
            num = db.delete("UrlEnter_InputRecord", whereClause, new String[] { id });
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            // Any failure here, including failure to open, yields 0 with no log output.
            num = 0;
        }
        finally
        {
            if (db != null) {
                db.endTransaction();
                if(db.isOpen()) {
                    db.close();
                }
            }
        }
        return num;
    }
    
    /**
     * 获取记录的总数
     * @return 返回总数，如果为失败则返回0
     */
	@SuppressWarnings("finally")
	public synchronized int countRecords() {
		SQLiteDatabase db = null;
		int result = 0;
		try {
			db = getDatabaseHelper().getWritableDatabase();
			if (db != null && db.isOpen()) {
				Cursor cursor = null;
				try {
					// Counts rows by reading the whole Url column and taking the cursor's row
					// count.
					cursor = db.query("UrlEnter_InputRecord",
									  new String[] { "Url" },
									  null,
									  null,
									  null,
									  null,
									  null);
					if (cursor != null) {
						result = cursor.getCount();
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// This close runs inside the outer try, so the outer catch handles an error
					// from it as well.
					db.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// 任何异常都被吞掉，返回已统计到的数量
			return result;
		}
	}
}
