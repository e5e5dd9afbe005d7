/*
 * Saves bookmark changes to the local database through BookmarkDao and then, unless the source tag
 * is "news_collect", hands them to BookmarkSync for server sync. Most async entry points queue
 * work on one shared single-thread executor, so adds, deletes, updates, inserts and the dirty-sync
 * log run one at a time in submission order. saveBookmarkMap instead starts its own thread and is
 * not ordered with the others. Adds are skipped when the URL already exists in folder "10000", and
 * titles are made unique with a "(n)" suffix. Deletes and inserts are tagged with a millisecond
 * timestamp that serves as the request code.
 */
package com.veltetor.browser.bookmark.syncbookmark;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.veltetor.AppContext;
import com.veltetor.browser.bookmark.syncbookmark.model.BookmarkJsonItem;
import com.veltetor.utils.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据层通过dao和model交互，业务层通过服务端的接口和逻辑交互
 */
public class BookmarkSyncOrSave {
	/**
	 * One static executor with a single worker thread, shared by all queued tasks in this class.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * 增加一个同步任务
	 */
	public static void addBookmarkAsync(final Context context, final String bookmarkUrl, final String bookmarkTitle, final String folder, final String from) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				addBookmarkNow(context, bookmarkUrl, bookmarkTitle, folder, from);
			}
		});
	}

	/**
     * 保存单条新增书签
	 * @param context
	 * @param bookmarkUrl
	 * @param bookmarkTitle
	 * @param folder
	 */
	public static void addBookmarkNow(Context context, String bookmarkUrl, String bookmarkTitle, String folder, String from) {
		BookmarkJsonItem entry = new BookmarkJsonItem();
		Uri uri;
		// If the URL already exists in folder "10000" for this source, nothing is saved locally
		// and nothing is synced.
		if (hasTitleInFolder(context, bookmarkUrl, "10000", from)) {
			Logger.warn("BookmarkCommon", "same url exist for dbTitle,cancel to addBookmark");
		} else {

			// The title is made unique before storage, so the stored title and the synced title
			// match.
			bookmarkTitle = uniqueTitle(context, bookmarkTitle, "10000", from);

			entry.url = bookmarkUrl;
			entry.title = bookmarkTitle;
			entry.folderId = "10000";
			// For a new bookmark the old url and title equal the new ones.
			entry.oldUrl = bookmarkUrl;
			entry.oldTitle = bookmarkTitle;

			//保存本地数据库
			uri = BookmarkDao.insertBookmark(context, bookmarkUrl, bookmarkTitle,folder, from);
            BookmarkDao.insertNewBookmark(context, bookmarkUrl, bookmarkTitle, folder, from);

			// A path such as "/bookmarks/123" becomes id "123", because substring(11) drops the
			// 11-character prefix; any other path leaves entry.id unset.
			String existUri = uri.getPath();
			if (existUri != null && existUri.startsWith("/bookmarks/")) {
				entry.id = existUri.substring(11);
				Log.d("BookmarkSyncOrSave", "add and return _id is:" + entry.id);
			}

			// Bookmarks from "news_collect" are kept local only.
			if (!TextUtils.equals(from, "news_collect")) {
				BookmarkSync.addBookmarkAsync(context, entry, true, folder);
			}
		}
	}

	/**
	 * 获取显示的title
	 * @param context
	 * @param pageTitle
	 * @param folder
	 * @return
	 */
	public static String uniqueTitle(Context context, String pageTitle, String folder, String from) {
		//require non-empty and by default ,201411212-->201411212(1)-->201411212(2)-->..(n)
		if(!TextUtils.isEmpty(pageTitle)){
			// The pattern matches a trailing "(digits)". Trace: if "A" is taken it becomes "A(1)";
			// if "A(1)" is also taken, the suffix is cut at the last "(" and bumped to "A(2)". The
			// loop repeats until hasUrlInFolder reports the title as free.
			Pattern pattern = Pattern.compile("\\(([0-9]+)\\)$");
			while(hasUrlInFolder(context, pageTitle, folder, from)){
				Matcher matcher = pattern.matcher(pageTitle);
				boolean isExistIndex = false;
				while(matcher.find()){
					isExistIndex = true;
					String match = matcher.group(0);
					int startIndex = pageTitle.lastIndexOf("(");
					int start = match.indexOf("(");
					int end = match.indexOf(")");
					try {
						// A suffix too large for an int throws here; "(1)" is then appended and
						// returned at once without another lookup, e.g. "A(99999999999)" becomes
						// "A(99999999999)(1)".
						int index = Integer.parseInt(match.substring(start + 1, end));
						pageTitle = pageTitle.substring(0, startIndex) + "(" + (index + 1) + ")";
					} catch (NumberFormatException e) {
						e.printStackTrace();
						pageTitle += "(1)";
						return pageTitle;
					}
				}
				if(!isExistIndex){
					pageTitle += "(1)";
				}
			}
			return pageTitle;
		}else{
			// A null or empty title returns "" without querying the database.
			return "";
		}
	}


    /**
     * 删除单条书签(同步)
     */
    public static void deleteByIdAsync(final Context context, final String bookmarkId, final String from) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //生成标志requestcode
                Long requestCode = System.currentTimeMillis();
                BookmarkDao.markDeletedByUrl(context, bookmarkId);

                if (!TextUtils.equals(from, "news_collect")) {
                    //发送请求获取结果
                    BookmarkSync.syncDeletedBookmarks(context, "" + requestCode, true);
                }
            }
        });
    }

	/**
	 * 删除多条书签(同步)
	 */
    public static void deleteBookmarksAsync(final Context context, final HashSet<String> bookmarkIdSet, final String act_from) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Long requestCode = System.currentTimeMillis();
                // The same timestamp string marks the batch in the DAO and is passed to
                // syncDeletedBookmarks, so both calls refer to the same batch.
                BookmarkDao.markDeletedBatch(context, bookmarkIdSet, "" + requestCode, act_from);
				if (!TextUtils.equals(act_from, "news_collect")) {
					BookmarkSync.syncDeletedBookmarks(context, "" + requestCode, true);
				}
            }
        });
    }

	/**
	 * 根据标题站看url地址
	 * @param context
	 * @param title
	 * @param folder
	 * @return
	 */
	public static boolean hasUrlInFolder(Context context, String title, String folder, String from) {
		// Checks by title through existsByTitle; uniqueTitle depends on this lookup.
		return BookmarkDao.existsByTitle(context, title, folder, from);
	}

	/**
	 * 根据url判断是否存在
	 * @param context
	 * @param url
	 * @param folderId
	 * @return
	 */
	public static boolean hasTitleInFolder(Context context, String url, String folderId, String from) {
		// Checks by URL through existsByUrl; addBookmarkNow uses it to reject duplicate URLs.
		return BookmarkDao.existsByUrl(context, url, folderId, from);
	}

    public static void updateBookmarkAsync(final Context context, final BookmarkJsonItem entry) {
        if (entry != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    //respect for oldtitle and replace newer
                    String preTile = entry.title;
                    // The title is re-uniqued only when it changed, so a bookmark saved with its
                    // own unchanged title is not given a suffix against itself.
                    if (!TextUtils.equals(entry.oldTitle, entry.title)) {
                        preTile = uniqueTitle(context, entry.title, "10000", entry.category);
                    }
                    entry.title = preTile;
                    // The returned Uri path is parsed the same way as in addBookmarkNow to refresh
                    // entry.id.
                    Uri uri = BookmarkDao.updateBookmark(context, entry.url, entry.title, entry.id, entry.oldTitle, entry.oldUrl, entry.category);
                    String existUri = uri.getPath();
                    if (existUri != null && existUri.startsWith("/bookmarks/")) {
                        entry.id = existUri.substring(11);
                        Log.d("BookmarkSyncOrSave", "add and return _id is:" + entry.id);
                    }
                    // syncId is set to "-1" before the edit is handed to BookmarkSync.
                    entry.syncId = "-1";
					if (!TextUtils.equals(entry.category, "news_collect")) {
						BookmarkSync.editBookmark(context, entry, true);
					}
                }
            });
        }
    }

	/**
	 * 更新单条书签顺序值
	 * @param context
	 * @param bookmarkMap
	 */
	public static void saveBookmarkMap(final Context context, final HashMap<String, String> bookmarkMap, final String from) {
		// Runs on a new thread rather than the shared executor, so it can overlap queued adds or
		// deletes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				BookmarkDao.saveSortOrder(context, bookmarkMap, from);
			}
		}).start();
	}

	/**
	 * 新增单条书签(传递的是bookmark信息)
	 * @param context
	 * @param entry
	 */
	public static void insertBookmarkAsync(final Context context, final BookmarkJsonItem entry, final String act_from) {
		if (entry != null) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// The timestamp string c goes both to the DAO insert and to the move sync; the
					// DAO's return value becomes entry.syncId.
					String c = ""+System.currentTimeMillis();
					entry.syncId = "" + BookmarkDao.insertBookmarkEntry(context, entry, c, act_from);
					if (!TextUtils.equals(act_from, "news_collect")) {
						BookmarkSync.moveBookmark(context, entry, c + "", true);
					}
				}
			});
		}
	}

    /**
     * 执行同步并输出结果日志
     */
    public static void logAllSyncResult(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs syncDirtyBookmarks with the current millisecond time on the executor thread
                // and logs its result.
                Log.d("BookmarkSyncOrSave", "allsync,mock result is:" + BookmarkSync.syncDirtyBookmarks(AppContext.getApplication(), "" + System.currentTimeMillis()));
            }
        });
    }


}
