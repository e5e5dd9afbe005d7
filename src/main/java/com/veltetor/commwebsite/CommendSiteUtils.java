/*
 * Static helpers that read and write recommended sites, mostly through the content provider at
 * CommendSiteUris, plus a lookup that maps well-known hosts to a fixed icon URL. addSite rejects a
 * link already on the desktop, makes the title unique with a "(n)" suffix, places the site after
 * the highest siteIndex on its page and inserts it. addBeanToPage moves an existing row onto a
 * page by updating it, keyed on siteId or, when that is empty, on title. queryCommendSites turns a
 * cursor into beans through readBeans, and getMaxSiteIndex reads the database directly through the
 * shared helper.
 */
package com.veltetor.commwebsite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.veltetor.AppContext;
import com.veltetor.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommendSiteUtils {
	/**
	 * Filled lazily on the first call that gets past the URL checks, then reused; it is static and
	 * not guarded by a lock.
	 */
	private static HashMap<String, String> siteIconMap;
	private static String firstUpdateLink = "first_update_link";
	public static String getSiteIcon(String site) {
		if (TextUtils.isEmpty(site) || site.indexOf("http://") < 0) {
			return null;
		}
		if (site.length() < 9) {
			return null;
		}
		final int StartIndex = site.indexOf("//") + 2;

		int EndIndex = site.indexOf("/", StartIndex);
		if (EndIndex < 0) {
			EndIndex = StartIndex + 8;
		}

		// The end is capped at the string length so substring cannot run past the end.
		String siteName = site.substring(StartIndex, site.length() < EndIndex ? site.length() : EndIndex);
		if (siteIconMap == null) {
			siteIconMap = new HashMap<String, String>();
			//百度
			siteIconMap.put("baidu", "http://img2.imagehost.example/appimages/images/upload/14210504939805.png");
			//新浪
			siteIconMap.put("sina", "http://img3.imagehost.example/appimages/images/upload/14023056941075.png");
			//搜狐
			siteIconMap.put("sohu", "http://img3.imagehost.example/appimages/images/upload/14023057193018.png");
			//凤凰
			siteIconMap.put("ifeng", "http://img2.imagehost.example/appimages/images/upload/14023057694569.png");
			//优酷
			siteIconMap.put("youku", "http://img2.imagehost.example/appimages/images/upload/14023058123108.png");
			//大众点评
			siteIconMap.put("dianping", "http://img2.imagehost.example/appimages/images/upload/14023071923395.png");
			//淘宝
			siteIconMap.put("taobao", "http://img2.imagehost.example/appimages/images/upload/14158488519167.png");
			//京东
			siteIconMap.put("jd", "http://img3.imagehost.example/appimages/images/upload/14023075312487.png");
			//amazon
			siteIconMap.put("amazon", "http://img2.imagehost.example/appimages/images/upload/14023075584868.png");
			//图书
			siteIconMap.put("book.234", "http://img2.imagehost.example/appimages/images/upload/14129330276022.png");
		}

		Set<String> keySet = siteIconMap.keySet();
		for (String key : keySet) {
			// A substring test on the lowercased host, so a short key such as "jd" matches any
			// host containing those letters; HashMap iteration order decides which key wins when
			// several match.
			if (siteName.toLowerCase().contains(key)) {
				return siteIconMap.get(key);
			}
		}

		return null;
	}

	/**
	 * Returns false without writing when the link already exists on the desktop; otherwise it
	 * returns whether the provider insert gave back a URI.
	 */
	public static boolean addSite(Context context, String title,
			String link, String icon, int page) {
		final boolean linkExists = linkExists(context, link);
		if (linkExists)
			return false;
		CommendSiteBean commendSite = new CommendSiteBean();
		// An empty siteId means later updates of this row through updateBean are keyed on its
		// title.
		commendSite.setSiteId("");
		commendSite.setTitle(uniqueTitle(context, title));
		// A null or empty icon is stored as "".
		if (TextUtils.isEmpty(icon)) {
			commendSite.setIcon("");
		} else {
			commendSite.setIcon(icon);
		}
		commendSite.setLink(link);
		commendSite.setPage(page);
		commendSite.setDeskTop(1);
		commendSite.setDeletable(1);
		commendSite.setAddedByUser(1);
		commendSite.setNew(1);
        commendSite.setLocked(-1);
		// The new site goes after the highest index on its page: if the largest siteIndex there is
		// 3, the new one gets 4.
		int index = getMaxSiteIndex(context, page);
		commendSite.setIndex(index + 1);
		final boolean insertBean = insertBean(commendSite);
		return insertBean;
	}
	
	/**
	 * Returns "" for null. While the title is already used by a desktop row, a trailing "(digits)"
	 * is raised by one, otherwise "(1)" is appended: with "News" and "News(1)" both present,
	 * "News" becomes "News(1)" and then "News(2)".
	 */
	private static String uniqueTitle(Context context, String title){
		if(title == null ){
    		return "";
    	}
		String pattern = "\\(([0-9]+)\\)$";
		Pattern r = Pattern.compile(pattern);
		while(titleExists(context, title)){
			Matcher m = r.matcher(title);
			boolean find = false;
			// The pattern is anchored at the end, so this loop finds at most one match per pass.
			while (m.find()) {
				find = true;
				String group=m.group(0);
				// The matched suffix holds the last "(" of the title, so everything before it is
				// kept as the base.
				int index = title.lastIndexOf("(");
				String num = group.substring(group.indexOf("(")+1,group.indexOf(")"));
				try{
					int n = Integer.parseInt(num);
					n++;
					title = title.substring(0,index) + "("+n+")";
				}catch(NumberFormatException e){
					e.printStackTrace();
					// Digits too large for an int end up here: "(1)" is appended and the title
					// returned without checking it again.
					title = title + "(1)";
					return title;
				}
			}
			if (!find) {
				title = title + "(1)";
			}
		}
		return title;
	}
	
	/**
	 * Only rows with isDeskTop equal to 1 count as a clash.
	 */
	private static boolean titleExists(Context context, String title) {
		Cursor query = null;
		try {
			query = context.getContentResolver().query(
					CommendSiteUris.getCommendTableUri(), null,
					CommendDbHelper.TITLE + "=? and " + CommendDbHelper.IS_DESKTOP + "=?",
					new String[] { title , String.valueOf(1) }, null);
			if (query != null && query.moveToNext())
				return true;
		} finally {
			if (query != null)
				query.close();
		}
		return false;
	}

	/**
	 * Returns false for a null bean or a link already on the desktop. The bean is changed in place
	 * and then updated, not inserted, so a row matching its siteId or title must already exist.
	 */
	public static boolean addBeanToPage(Context context,
			CommendSiteBean commendSiteBean, int page) {
		boolean result = false;
		if (commendSiteBean != null && !linkExists(context, commendSiteBean.getLink())) {
			commendSiteBean.setDeskTop(1);
			commendSiteBean.setNew(1);
			commendSiteBean.setPage(page);
			final int maxSiteIndex = getMaxSiteIndex(context, page);
			commendSiteBean.setIndex(maxSiteIndex + 1);
			result = updateBean(context, commendSiteBean);
		}
		return result;
	}

	/**
	 * An exact string match on link, limited to rows with isDeskTop equal to 1.
	 */
	public static boolean linkExists(Context context, String link) {
		Cursor query = null;
		try {
			query = context.getContentResolver().query(
					CommendSiteUris.getCommendTableUri(), null,
					CommendDbHelper.LINK + "=? and " + CommendDbHelper.IS_DESKTOP + "=?",
					new String[] { link, String.valueOf(1) }, null);
			if (query != null && query.moveToNext())
				return true;
		} finally {
			if (query != null)
				query.close();
		}
		return false;
	}

	/**
	 * Queries the table straight through the shared helper rather than through the provider,
	 * counting only desktop rows on the given page.
	 */
	private static int getMaxSiteIndex(Context context, int page) {
		final SQLiteDatabase readableDatabase = CommendDbHelper.getInstance(
				context).getReadableDatabase();
		Cursor query = readableDatabase.rawQuery("select max("
				+ CommendDbHelper.INDEX + ")  from "
				+ CommendDbHelper.TABLE_NAME + " where "
				+ CommendDbHelper.IS_DESKTOP + "=? and "+CommendDbHelper.PAGE+"=?", new
				String[] { String.valueOf(1), String.valueOf(page)});
		int result = 0;
		if (query.moveToNext()) {
			result = query.getInt(0);
		}
		query.close();
		readableDatabase.close();
		return result;
	}

	/**
	 * Uses the application's resolver, not a caller's context; an IllegalArgumentException from
	 * the insert is printed and reported as false.
	 */
	private static boolean insertBean(CommendSiteBean commendSiteBean) {
		ContentValues values = new ContentValues();
		fillValues(values, commendSiteBean);
		Uri update = null;
		try {
			update = AppContext
					.getApplication()
					.getContentResolver()
					.insert(CommendSiteUris.getCommendTableUri(), values);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return update != null;
	}

	/**
	 * With an empty siteId the row is found by title, so every row sharing that title gets the
	 * same values; true means at least one row changed.
	 */
	private static boolean updateBean(Context context,
			CommendSiteBean commendSiteBean) {
		boolean result = false;
		if (commendSiteBean != null) {
			ContentValues values = new ContentValues();
			fillValues(values, commendSiteBean);
			String selection;
			String[] selectionArgs;
			if (TextUtils.isEmpty(commendSiteBean.getSiteId())) {
				selection = CommendDbHelper.TITLE + "=?";
				selectionArgs = new String[] { commendSiteBean.getTitle() };
			} else {
				selection = CommendDbHelper.SITE_ID + "=?";
				selectionArgs = new String[] { commendSiteBean.getSiteId() };
			}
			int update = context.getContentResolver().update(
					CommendSiteUris.getCommendTableUri(), values, selection,
					selectionArgs);
			result = update > 0;
		}
		return result;
	}
	
	/**
	 * Selects rows with isDeledByUser equal to 1 and isAddByUser equal to 0, oldest _id first;
	 * readBeans closes the cursor.
	 */
	public static ArrayList<CommendSiteBean> queryCommendSites(Context context) {
		Uri uri = CommendSiteUris.getCommendTableUri();
		String selection = CommendDbHelper.IS_DELED_BY_USER + "=? and "
				+ CommendDbHelper.IS_ADDBYUSER + "=?";
		String mSelectionArgs[] = { String.valueOf(1), String.valueOf(0) };
		String mSortOrder = "_id asc ";
		Cursor query = context.getContentResolver().query(uri, null, selection,
				mSelectionArgs, mSortOrder);
		ArrayList<CommendSiteBean> readBeans = readBeans(query);
		return readBeans;
	}

	/**
	 * Writes every column except _id; the locked value is not stored. A null bean leaves the
	 * values empty.
	 */
	private static void fillValues(ContentValues values,
			CommendSiteBean commendSiteBean) {
		if (commendSiteBean != null) {
			values.put(CommendDbHelper.SITE_ID, commendSiteBean.getSiteId());
			values.put(CommendDbHelper.TITLE, commendSiteBean.getTitle());
			values.put(CommendDbHelper.LINK, commendSiteBean.getLink());
			values.put(CommendDbHelper.ICON, commendSiteBean.getIcon());
			values.put(CommendDbHelper.INDEX, commendSiteBean.getIndex());
			values.put(CommendDbHelper.PAGE, commendSiteBean.getPage());
			values.put(CommendDbHelper.IS_ADDBYUSER, commendSiteBean.getAddedByUser());
			values.put(CommendDbHelper.IS_DELSABLE, commendSiteBean.getDeletable());
			values.put(CommendDbHelper.IS_NEW, commendSiteBean.getNew());
			values.put(CommendDbHelper.IS_DESKTOP, commendSiteBean.getDeskTop());
			values.put(CommendDbHelper.IS_DELED_BY_USER, commendSiteBean.getDeletedByUser());
		}
	}

	/**
	 * Column positions are looked up once before the loop. A null cursor gives an empty list, and
	 * a non-null cursor is closed after it is read.
	 */
	private static ArrayList<CommendSiteBean> readBeans(Cursor cursor) {
		ArrayList<CommendSiteBean> beans = new ArrayList<CommendSiteBean>();
		if (cursor != null) {
			int columnIndex_id = cursor.getColumnIndex("_id");
			int columnIndex_siteId = cursor
					.getColumnIndex(CommendDbHelper.SITE_ID);
			int columnIndex_icon = cursor
					.getColumnIndex(CommendDbHelper.ICON);
			int columnIndex_link = cursor
					.getColumnIndex(CommendDbHelper.LINK);
			int columnIndex_title = cursor
					.getColumnIndex(CommendDbHelper.TITLE);
			int columnIndex_siteIndex = cursor
					.getColumnIndex(CommendDbHelper.INDEX);
			int columnIndex_isAddByUser = cursor
					.getColumnIndex(CommendDbHelper.IS_ADDBYUSER);
			int columnIndex_isDelAble = cursor
					.getColumnIndex(CommendDbHelper.IS_DELSABLE);
			int columnIndex_isDesktop = cursor
					.getColumnIndex(CommendDbHelper.IS_DESKTOP);
			int columnIndex_isNew = cursor
					.getColumnIndex(CommendDbHelper.IS_NEW);
			int columnIndex_page = cursor
					.getColumnIndex(CommendDbHelper.PAGE);
			int columnIndex_isDeledByUser = cursor
					.getColumnIndex(CommendDbHelper.IS_DELED_BY_USER);
			while (cursor.moveToNext()) {
				CommendSiteBean bean = new CommendSiteBean();
				String id = cursor.getString(columnIndex_id);
				// _id is an integer primary key, so its text form always parses.
				bean.setRowId(Integer.parseInt(id));
				bean.setSiteId(cursor.getString(columnIndex_siteId));
				bean.setIcon(cursor.getString(columnIndex_icon));
				bean.setLink(cursor.getString(columnIndex_link));
				bean.setTitle(cursor.getString(columnIndex_title));
				bean.setIndex(cursor.getInt(columnIndex_siteIndex));
				bean.setAddedByUser(cursor.getInt(columnIndex_isAddByUser));
				bean.setDeletable(cursor.getInt(columnIndex_isDelAble));
				bean.setDeskTop(cursor.getInt(columnIndex_isDesktop));
				bean.setNew(cursor.getInt(columnIndex_isNew));
				bean.setPage(cursor.getInt(columnIndex_page));
				bean.setDeletedByUser(cursor.getInt(columnIndex_isDeledByUser));
				Logger.debug("CommWebsiteUtil", bean.getTitle()+"  位于第"+bean.getPage()+"页");
				beans.add(bean);
			}
			cursor.close();
		}
		return beans;
	}
}
