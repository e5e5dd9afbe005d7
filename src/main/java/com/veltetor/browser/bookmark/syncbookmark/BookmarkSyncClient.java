/*
 * Builds and posts the bookmark-sync requests for a logged-in user: version check, full download,
 * bulk upload, sync-folder creation, and single-bookmark add, delete, edit and move. Each request
 * method reads the uid from the default shared preferences and joins key=value fields with the
 * "|\t|" separator. It passes that text through BookmarkSyncUtil.encodeData, usually URL-encodes
 * the result, and sends it as the postdata form field next to plain fields such as uid, passid or
 * isrecover. Every post goes through a helper that first installs the login session's user cookie
 * for the sync host, so the cookie is in place before HttpManager.post runs. startSync picks
 * between a full sync task and a setup task, based on network, login, the stored init time and the
 * stored sync folder id. Results reach only the callback the caller supplies.
 */
package com.veltetor.browser.bookmark.syncbookmark;

import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.veltetor.AppContext;
import com.veltetor.account.request.HttpHelper;
import com.veltetor.account.session.LoginSession;
import com.veltetor.browser.bookmark.syncbookmark.model.BookmarkJsonItem;
import com.veltetor.utils.Logger;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.webframe.BrowserSettings;
import com.lzy.okgo.model.HttpParams;
import com.okhttp.manager.HttpManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 同步业务逻辑处理类,提供外部调用同步接口如版本检测、下载、上传等
 */

public class BookmarkSyncClient {

    /**
     * Reads the current user cookie from LoginSession, stores it as an "I=" cookie for the sync
     * host, then posts; the cookie is reset on every call, so a changed login is used by the next
     * request.
     */
    private static void postWithSession(String biz, HttpParams params, com.lzy.okgo.callback.Callback callback) {
        String userCookie = LoginSession.getInstance().getUserCookie();
        //设置cookie
        setSessionCookie("I=" + userCookie);
        HttpManager.post(biz, params, callback);
    }

    /**
     * Runs the same cookie-then-post sequence as postWithSession; checkVersion and syncFolders
     * post through this one.
     */
    private static void postWithSessionRetry(String biz, HttpParams params, com.lzy.okgo.callback.Callback callback) {
        String userCookie = LoginSession.getInstance().getUserCookie();
        //设置cookie
        setSessionCookie("I=" + userCookie);
        HttpManager.post(biz, params, callback);
    }

    /**
     * 设置session到cookie中
     *
     * @param cookieValue session的Cookie值
     */
    public static void setSessionCookie(String cookieValue) {
        // The cookie is parsed against the sync host URL so its domain defaults to that host, and
        // the one-element list is then handed to HttpHelper.setCookies for that URL.
        HttpUrl httpUrl = HttpUrl.parse("http://sync.browser.example");
        Cookie cookie = Cookie.parse(httpUrl, cookieValue);
        List<Cookie> cookies = new ArrayList<>();
        cookies.add(cookie);
        HttpHelper.setCookies(httpUrl, cookies);
    }

    /**
     * 版本检测接口
     */
    public static void checkVersion(com.lzy.okgo.callback.Callback callback) {
        // The fallback is the literal string "null", so without a stored uid the request still
        // goes out carrying uid=null instead of failing here.
        String uid = PreferenceManager.getDefaultSharedPreferences(AppContext.getApplication()).getString("uid", "null");
        // Example: with uid 42 the plain text is "uid=42|\t|act=check", which is passed through
        // encodeData and then URL-encoded with the default-charset overload before going into the
        // form.
        String postData = BookmarkSyncUtil.encodeData("uid=" + uid + "|\t|act=check");

        postData = URLEncoder.encode(postData);

        Map<String,String> params = new HashMap<>();
        params.put("uid",uid);
        params.put("postdata",postData);
        String passId = LoginSession.getStoredString("passid");
        params.put("passid", passId);

        // Logs the uid and the fully encoded payload at warn level.
        Logger.warn("BookMarkClient", "版本检测 uid:" + uid + " postdata:" + postData);
        HttpParams httpParams = new HttpParams();
        httpParams.put(params);
        postWithSessionRetry("http://sync.browser.example/mobilefav/browser/do.php", httpParams, callback);
    }

    /**
     * 延迟下载书签
     */
    public static void downloadAfterDelay(final com.lzy.okgo.callback.Callback callback) {
        // A new raw thread sleeps 5000 ms and then runs downloadBookmarks on that same thread; if
        // the sleep is interrupted, the download is skipped and only a stack trace is printed.
        // Every call starts its own thread, so two calls lead to two downloads.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(5000);
                    downloadBookmarks(callback);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 下载书签
     */
    public static void downloadBookmarks(com.lzy.okgo.callback.Callback callback) {
        String uid = PreferenceManager.getDefaultSharedPreferences(AppContext.getApplication()).getString("uid", "null");
        // The payload here is only "uid=<uid>", and unlike the other requests the encodeData
        // output is put into the form without a further URL-encoding step.
        String postData = BookmarkSyncUtil.encodeData("uid=" + uid);

        Map<String,String> params = new HashMap<>();
        params.put("uid",uid);
        params.put("postdata",postData);
        params.put("passid", LoginSession.getStoredString("passid"));
        HttpParams httpParams = new HttpParams();
        httpParams.put(params);

        postWithSession("http://sync.browser.example/mobilefav/browser/download.php", httpParams, callback);
    }

    /**
     * 上传本地书签
     */
    public static boolean uploadLocalBookmarks(Context context, com.lzy.okgo.callback.Callback callback) {
        // result stays false when buildUploadPayload returns null or empty, and then nothing is
        // posted and the callback is never invoked; true only means a request was started, not
        // that the server accepted it.
        boolean result = false;
        String uid = PreferenceManager.getDefaultSharedPreferences(context).getString("uid", "null");

        String favInfoString = BookmarkSyncUtil.buildUploadPayload(context);
        String mainPostData;

        if (!TextUtils.isEmpty(favInfoString)) {
            // Example: uid 42 and payload P give "uid=42|\t|isrecover=false|\t|fav=P";
            // isrecover=false is sent both inside the encoded body and as a plain form field, and
            // no passid is added.
            String dataMain = "uid=" + uid + "|\t|isrecover=false|\t|fav=" + favInfoString;
            mainPostData = BookmarkSyncUtil.encodeData(dataMain);
            mainPostData = URLEncoder.encode(mainPostData);

            //设置post体。
            Map<String,String> params = new HashMap<>();
            params.put("uid",uid);
            params.put("isrecover","false");
            params.put("postdata",mainPostData);
            HttpParams httpParams = new HttpParams();
            httpParams.put(params);

            if (httpParams != null) {
                postWithSession("http://sync.browser.example/mobilefav/browser/upload.php", httpParams, callback);
            } else {
                Logger.warn("BookMarkClient", "mainEncodedFormEntity错误");
            }
            result = true;
        }
        return result;
    }

    /**
     * 同步文件夹
     */
    public static void syncFolders(com.lzy.okgo.callback.Callback callback) {
        String uid = PreferenceManager.getDefaultSharedPreferences(AppContext.getApplication()).getString("uid", "null");
        // The version comes from getBookmarkVersion, as in addBookmark, whereas delete, edit and
        // move use getSyncedVersion.
        String ver = BookmarkSyncUtil.getBookmarkVersion();

        // The folder name is URL-encoded on its own here, and then again as part of the whole
        // payload after encodeData.
        String name = URLEncoder.encode(BrowserSettings.getInstance().getSyncFolderName());
        StringBuilder folderPPostDate = new StringBuilder();
        // Example: uid 42, version 7 and name N give
        // "uid=42|\t|act=add|\t|ver=7|\t|fid=0|\t|path=|\t|name=N"; act, fid and the empty path
        // are fixed.
        folderPPostDate.append("uid").append("=").append(uid).append("|\t|")
                .append("act").append("=").append("add").append("|\t|")
                .append("ver").append("=").append(ver).append("|\t|")
                .append("fid").append("=").append("0").append("|\t|")
                .append("path").append("=").append("").append("|\t|")
                .append("name").append("=").append(name);

        String s = folderPPostDate.toString();

        // Logs the plain text and each encoding stage at warn level.
        Logger.warn("BookMarkClient", " 加密前结果是： " + s);
        String encodeData = BookmarkSyncUtil.encodeData(s);
        Logger.warn("BookMarkClient", " 加密后结果是： " + encodeData);

        encodeData = URLEncoder.encode(encodeData);
        Logger.warn("BookMarkClient", " 加密后encode结果是： " + encodeData);

        //设置post体。
        Map<String,String> params = new HashMap<>();
        params.put("uid",uid);
        params.put("isrecover","false");
        params.put("postdata",encodeData);
        HttpParams httpParams = new HttpParams();
        httpParams.put(params);

        if (httpParams != null) {
            postWithSessionRetry("http://sync.browser.example/mobilefav/browser/folder.php", httpParams, callback);
        } else {
            Logger.warn("BookMarkClient", "mainEncodedFormEntity错误");
        }
    }

    /**
     * 添加单条书签信息到服务端
     */
    public static void addBookmark(Context context, BookmarkJsonItem entry, com.lzy.okgo.callback.Callback callback) {
        // A null entry returns without a request and without calling the callback.
        if (entry != null) {
            String uid = PreferenceManager.getDefaultSharedPreferences(context).getString("uid", "null");
            String dataVer = BookmarkSyncUtil.getBookmarkVersion();

            String fid = BrowserSettings.getInstance().getSyncFolderId();
            // The path is the folder id and folder name joined by a tab, e.g. fid 5 and name M
            // give "5\tM".
            String path = fid + "\t" + BrowserSettings.getInstance().getSyncFolderName();
            String add_bookmark_url = "http://sync.browser.example/mobilefav/browser/link.php";

            // When the stored sync folder id is still "10000", no request is sent and only a
            // warning is logged; hasSyncFolder uses the same test to decide which task startSync
            // runs.
            if (!TextUtils.equals(fid, "10000")) {
                String dataMain = "uid=" + uid + "|\t|act=add|\t|ver=" + dataVer + "|\t|fid=" + fid + "|\t|path=" + path + "|\t|url=" + entry.url + "|\t|title=" + entry.title;
                Logger.warn("BookMarkClient", " 加密前结果是： " + dataMain);
                String mainPostData = BookmarkSyncUtil.encodeData(dataMain);
                mainPostData = URLEncoder.encode(mainPostData);
                Logger.warn("BookMarkClient", " 加密后encode结果是： " + mainPostData);

                //设置post体。
                Map<String,String> params = new HashMap<>();
                params.put("uid",uid);
                params.put("isrecover","false");
                params.put("postdata",mainPostData);
                params.put("passid", LoginSession.getStoredString("passid"));
                HttpParams httpParams = new HttpParams();
                httpParams.put(params);

                if (httpParams != null) {
                    postWithSession(add_bookmark_url, httpParams, callback);
                } else {
                    Logger.warn("BookMarkClient", "mainEncodedFormEntity错误");
                }
            } else {
                Logger.warn("BookMarkClient", "没有移动文件夹，添加出错");
            }
        }
    }

    /**
     * 删除服务端单条书签信息
     */
    public static void deleteBookmark(BookmarkJsonItem entry, com.lzy.okgo.callback.Callback callback) {
        if (entry != null) {
            String uid = PreferenceManager.getDefaultSharedPreferences(AppContext.getApplication()).getString("uid", "null");
            // Entries with a null folderId, like null entries, are dropped without a request or
            // callback.
            String dataVer = BookmarkSyncUtil.getSyncedVersion();
            if (entry.folderId != null) {
                String path;
                // Folder resolution: "0" gives an empty path, "10000" is replaced by the
                // configured sync folder id and name, "10001" is rewritten to "0" with an empty
                // path, and any other id gives "id\tname". These branches write into the caller's
                // entry, so after the call entry.folderId holds the resolved id.
                if (TextUtils.equals(entry.folderId, "0")) {
                    path = "";
                } else if (TextUtils.equals(entry.folderId, "10000")) {
                    entry.folderId = BrowserSettings.getInstance().getSyncFolderId();
                    entry.folderName = BrowserSettings.getInstance().getSyncFolderName();
                    path = entry.folderId + "\t" + entry.folderName;
                } else if (TextUtils.equals(entry.folderId, "10001")) {
                    entry.folderId = "0";
                    path = "";
                } else {
                    path = entry.folderId + "\t" + entry.folderName;
                }

                String del_bookmark_url = "http://sync.browser.example/mobilefav/browser/link.php";

                // Besides the folder data, the payload carries id=syncId plus the url and title;
                // unlike add and edit, no passid form field is sent for a delete.
                String dataMain = "uid=" + uid + "|\t|act=del|\t|ver=" + dataVer + "|\t|fid=" + entry.folderId + "|\t|path=" + path + "|\t|id=" + entry.syncId + "|\t|url=" + entry.url + "|\t|title=" + entry.title;
                String mainPostData = BookmarkSyncUtil.encodeData(dataMain);
                try {
                    // UTF-8 is always supported by the JVM, so the catch branch is not reached in
                    // practice.
                    mainPostData = URLEncoder.encode(mainPostData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                //设置post体。
                Map<String,String> params = new HashMap<>();
                params.put("uid",uid);
                params.put("postdata",mainPostData);
                HttpParams httpParams = new HttpParams();
                httpParams.put(params);
                if (httpParams != null) {
                    postWithSession(del_bookmark_url, httpParams, callback);
                }
            }
        }
    }
    /**
     * 修改服务端单条书签信息
     */
    public static void editBookmark(Context context, BookmarkJsonItem entry, com.lzy.okgo.callback.Callback callback) {
        if (entry != null) {
            String uid = PreferenceManager.getDefaultSharedPreferences(context).getString("uid", "null");
            String dataVer = BookmarkSyncUtil.getSyncedVersion();
            if (entry.folderId != null) {
                String path;
                // Uses the same folder resolution as deleteBookmark, with the same writes into the
                // caller's entry.
                if (TextUtils.equals(entry.folderId, "0")) {
                    path = "";
                } else if (TextUtils.equals(entry.folderId, "10000")) {
                    entry.folderId = BrowserSettings.getInstance().getSyncFolderId();
                    entry.folderName = BrowserSettings.getInstance().getSyncFolderName();
                    path = entry.folderId + "\t" + entry.folderName;
                } else if (TextUtils.equals(entry.folderId, "10001")) {
                    entry.folderId = "0";
                    path = "";
                } else {
                    path = entry.folderId + "\t" + entry.folderName;
                }

                // The payload carries both the new url and title and the entry's oldUrl and
                // oldTitle.
                String dataMain = "uid=" + uid + "|\t||\t|act=edit|\t|ver=" + dataVer + "|\t|fid=" + entry.folderId + "|\t|path=" + path + "|\t|url=" + entry.url + "|\t|title=" + entry.title + "|\t|oldurl=" + entry.oldUrl + "|\t|oldtitle=" + entry.oldTitle;
                Logger.warn("BookMarkClient", " 结果是： " + dataMain);
                String mainPostData = BookmarkSyncUtil.encodeData(dataMain);
                try {
                    mainPostData = URLEncoder.encode(mainPostData, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Logger.warn("BookMarkClient", " 加密后结果是： " + mainPostData);
                //设置post体。
                Map<String,String> params = new HashMap<>();
                params.put("uid",uid);
                params.put("postdata",mainPostData);
                params.put("passid", LoginSession.getStoredString("passid"));
                HttpParams httpParams = new HttpParams();
                httpParams.put(params);
                if (httpParams != null) {
                    postWithSession("http://sync.browser.example/mobilefav/browser/link.php", httpParams, callback);
                } else {
                    Logger.warn("BookMarkClient", "mainEncodedFormEntity错误");
                }
            }
        }
    }

    /**
     * 移动服务端单条书签信息
     */
    public static void moveBookmark(Context context, BookmarkJsonItem entry, com.lzy.okgo.callback.Callback callback) {
        if (entry != null) {
            String uid = PreferenceManager.getDefaultSharedPreferences(context).getString("uid", "null");
            String dataVer = BookmarkSyncUtil.getSyncedVersion();
            // The entry's position string is sent as to_index.
            String dataIndex = entry.position;
            // fid is read before resolution and reassigned in the two rewriting branches, so it
            // always equals the resolved entry.folderId.
            String fid = entry.folderId;
            if (entry.folderId != null) {
                String pathValue;
                if (TextUtils.equals(entry.folderId, "0")) {
                    pathValue = "";
                } else if (TextUtils.equals(entry.folderId, "10000")) {
                    entry.folderId = BrowserSettings.getInstance().getSyncFolderId();
                    fid = entry.folderId;
                    entry.folderName = BrowserSettings.getInstance().getSyncFolderName();
                    pathValue = entry.folderId + "\t" + entry.folderName;
                } else if (TextUtils.equals(entry.folderId, "10001")) {
                    entry.folderId = "0";
                    fid = entry.folderId;
                    pathValue = "";
                } else {
                    pathValue = entry.folderId + "\t" + entry.folderName;
                }

                // The resolved path and fid fill both the source fields (path, fid) and the target
                // fields (to_path, to_fid).
                String dataMain = "uid=" + uid + "|\t|act=move|\t|path=" + pathValue + "|\t|to_path=" + pathValue + "|\t|fid=" + fid + "|\t|to_fid=" + fid + "|\t|ver=" + dataVer + "|\t|to_index=" + dataIndex + "|\t|title=" + entry.title + "|\t|url=" + entry.url;
                Logger.warn("BookMarkClient", " 结果是： " + dataMain);
                String mainPostData = BookmarkSyncUtil.encodeData(dataMain);
                try {
                    mainPostData = URLEncoder.encode(mainPostData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Logger.warn("BookMarkClient", " 加密后结果是： " + mainPostData);
                //设置post体。
                Map<String,String> params = new HashMap<>();
                params.put("uid",uid);
                params.put("postdata",mainPostData);
                params.put("passid", LoginSession.getStoredString("passid"));
                HttpParams httpParams = new HttpParams();
                httpParams.put(params);

                if (httpParams != null) {
                    postWithSession("http://sync.browser.example/mobilefav/browser/link.php", httpParams, callback);
                } else {
                    Logger.warn("BookMarkClient", "mainEncodedFormEntity错误");
                }
            }
        }
    }


    /**
     * Returns false and starts nothing when there is no network or no login; otherwise it starts
     * exactly one task and returns true. BookmarkSyncTask runs only when a previous init recorded
     * a nonzero time and the sync folder id is not "10000"; in every other case
     * BookmarkSyncStarter runs.
     */
    public static boolean startSync(Context context, Handler handler) {
        if (isSyncEnabled()) {
            if (isPreviousInitDone()) {
                if (hasSyncFolder()) {
                    Logger.verbose("BookMarkClient", "初始文件夹已经存在.....");
                    BookmarkSyncTask task = new BookmarkSyncTask(handler);
                    task.start();
                } else {
                    Logger.verbose("BookMarkClient", "初始文件夹不存在.....");
                    // The application context is passed so the started task keeps no reference to
                    // a shorter-lived context.
                    BookmarkSyncStarter initTask = new BookmarkSyncStarter(context.getApplicationContext(), handler);
                    initTask.start();
                }
            } else {
                Logger.verbose("BookMarkClient", "上一次初始化未成功.....");
                BookmarkSyncStarter initTask = new BookmarkSyncStarter(context.getApplicationContext(), handler);
                initTask.start();
            }
            return true;
        } else {
            return false;
        }
    }

    public static Boolean isSyncEnabled() {
        return NetworkUtils2.isNetworkAvailable(false) && LoginSession.getInstance().isLoggedIn();
    }

    private static Boolean isPreviousInitDone() {
        // An init time of 0 is read as no completed initialisation.
        return BrowserSettings.getInstance().getSyncInitTime() != 0;
    }

    private static Boolean hasSyncFolder() {
        return !(TextUtils.equals(BrowserSettings.getInstance().getSyncFolderId(), "10000"));
    }

}
