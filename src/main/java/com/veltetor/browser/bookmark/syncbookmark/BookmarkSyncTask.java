/*
 * Runs one bookmark synchronisation pass as a chain of asynchronous request callbacks, reporting
 * the outcome as integer messages on the Handler given to the constructor. start() checks the
 * server version; on a match it uploads at once, otherwise it records the server version and first
 * requests the mobile folder, whose id must be stored before uploading. SyncStepTask then sends
 * every dirty add and edit in parallel, and itemUpsertCallback counts the replies down through
 * pendingCount; the deletes follow one at a time through SingleItemSync and itemDeleteCallback,
 * and every successful path ends by downloading the server copy and applying it on a worker
 * thread. The item lists, pendingCount, handledIds and singleItemSync are shared between the
 * background task and the callbacks. A refused version check re-logs in through
 * LoginResponseHandler, which calls start() again.
 */
package com.veltetor.browser.bookmark.syncbookmark;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.AppContext;
import com.veltetor.account.request.AccountJsonCallback;
import com.veltetor.account.request.LoginRequest;
import com.veltetor.account.session.AutoLoginTask;
import com.veltetor.account.session.LoginSession;
import com.veltetor.browser.bookmark.syncbookmark.model.BookmarkJsonItem;
import com.veltetor.utils.Logger;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.widget.CustomToast;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.callback.JsonCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 增量更新任务
 */
public class BookmarkSyncTask {
    /**
     * Receives empty messages: 0 once the server copy has been applied or the versions already
     * match, 1 when a request fails or returns nothing usable, 2 when a reply is refused and a
     * re-login is started, and 3 when the version check reports a server error.
     */
    private Handler statusHandler;

    /**
     * Resetting loginRetryCount here gives each new task its own allowance of login retries.
     */
    public BookmarkSyncTask(Handler handler){
        statusHandler = handler;
        loginRetryCount = 0;
    }

    /**
     * retryLogin raises loginRetryCount before the login reply calls start() again. After the
     * first retry the count is 1 and the pass runs. After a second retry the count is 2, so the
     * pass stops here, having resumed after at most one re-login.
     */
    public void start() {
        if(loginRetryCount > 1){
            Logger.warn("AllChangeSyncTask","出现了1次以上的账户认证错误");
            return;
        }
        BookmarkSyncClient.checkVersion(versionCheckCallback);
    }

    /**
     * Filled on the background thread in doSync and read in itemUpsertCallback once every reply of
     * the batch has arrived.
     */
    ArrayList<String> handledIds = new ArrayList<String>();

    /**
     * Handles the reply to the folder request made when the versions differ. The "data" field
     * holds the folder id. An empty id sends 1. A missing "data" field or a status other than
     * "true" sends 2 and starts a re-login.
     */
    com.lzy.okgo.callback.Callback createFolderCallback = new JsonCallback(){
        @Override
        public void onSuccess(Response<JSONObject> jsonObjectResponse) {
            super.onSuccess(jsonObjectResponse);
            JSONObject response = jsonObjectResponse.body();

            Logger.warn("AllChangeSyncTask","请求创建移动文件夹结束");

            if(response == null){//如果请求都都不成功，那么第二步也没办法操作了
                if (statusHandler != null) {
                    statusHandler.sendEmptyMessage(1);
                }
            } else {
                String status = null;
                try {
                    status = response.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(status != null && status.equals("true")){
                    try {
                        String movedFolderId = response.getString("data");
                        if(!TextUtils.isEmpty(movedFolderId)){
                            BrowserSettings.getInstance().setMobileFolderId(movedFolderId);
                            // Uploading starts only after the folder id is stored, through the
                            // same background step that a matching version starts directly.
                            new SyncStepTask().execute("allsync");//调用第三步操作
                        } else if (statusHandler != null) {
                            statusHandler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (statusHandler != null) {
                            statusHandler.sendEmptyMessage(2);
                        }

                        new AutoLoginTask().autoLogin();
                    }
                } else{
                    if (statusHandler != null) {
                        statusHandler.sendEmptyMessage(2);
                    }

                    new AutoLoginTask().autoLogin();
                }
            }
        }
        @Override
        public void onError(Response<JSONObject> response) {
            super.onError(response);
            if (statusHandler != null) {
                statusHandler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * Final step of every path except the one where fullDownloadCallback finds the versions
     * already equal. Its body is the full server copy of the bookmarks.
     */
    com.lzy.okgo.callback.Callback downloadCallback = new com.lzy.okgo.callback.StringCallback() {
        @Override
        public void onError(Response<String> response) {
            super.onError(response);
            Logger.warn("AllChangeSyncTask", "下载错误：" + (response != null ? response.b() : ""));
            if (statusHandler != null) {
                statusHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onSuccess(final Response<String> stringResponse) {
            final String data = stringResponse.body();
            Logger.warn("AllChangeSyncTask", " downlaodResponse onSuccess");

            if (data != null && !TextUtils.isEmpty(data)) {
                // The body is applied on a new thread so the callback thread is not held during
                // the work. Status 0 is sent only after handleSyncResponse returns. If no uid is
                // stored, the literal string "null" is passed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String uid = PreferenceManager.getDefaultSharedPreferences(AppContext.getApplication()).getString("uid","null");
                        BookmarkSyncUtil.handleSyncResponse(data,uid,null);
                        if (statusHandler != null) {
                            statusHandler.sendEmptyMessage(0);
                        }
                    }
                }).start();
            } else {
                if (statusHandler != null) {
                    statusHandler.sendEmptyMessage(1);
                }
            }
        }
    };

    /**
     * Used when nothing was uploaded or deleted. If the server version equals the synced version,
     * it sends 0 and records the sync time without downloading. Otherwise it records the server
     * version as the bookmark version and downloads.
     */
    com.lzy.okgo.callback.Callback fullDownloadCallback = new JsonCallback(){
        @Override
        public void onSuccess(Response<JSONObject> jsonObjectResponse) {
            super.onSuccess(jsonObjectResponse);

            JSONObject response = jsonObjectResponse.body();

            // A JSONException here is only printed, so no status message is sent on that path.
            try {
                if(response == null){//如果请求都都不成功，那么第二步也没办法操作了
                    statusHandler.sendEmptyMessage(1);
                } else if("true".equals(response.getString("status"))) {
                    String version = response.getString("version");

                    if (version != null && version.equals(BookmarkSyncUtil.getSyncedVersion())) {
                        statusHandler.sendEmptyMessage(0);
                        Logger.warn("AllChangeSyncTask", "与本地版本完全一致，不下载");

                        BrowserSettings.getInstance().setLastSyncTime(System.currentTimeMillis());
                    } else {
                        // The new version is recorded as synced by handleSyncResponse once the
                        // download is applied.
                        BookmarkSyncUtil.setBookmarkVersion(version);
                        BookmarkSyncClient.downloadAfterDelay(downloadCallback);
                        Logger.warn("AllChangeSyncTask", "与本地版本不一致，现在开始下载");

                    }
                } else{
                    if (statusHandler != null) {
                        statusHandler.sendEmptyMessage(2);
                    }
                    new AutoLoginTask().autoLogin();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Response<JSONObject> response) {
            super.onError(response);
            Logger.warn("AllChangeSyncTask", "版本获取错误:" + (response != null ? response.b() : ""));
            if (statusHandler != null) {
                statusHandler.sendEmptyMessage(1);
            }

        }
    };

    /**
     * Fetches the current server version before the deletes start. It is also used again when a
     * version could not be read from an add, edit or delete reply. The version is stored as both
     * the synced and the bookmark version, and then the first delete or the download begins.
     */
    com.lzy.okgo.callback.Callback deleteStartCallback = new JsonCallback(){
        @Override
        public void onSuccess(Response<JSONObject> jsonObjectResponse) {
            super.onSuccess(jsonObjectResponse);

            JSONObject response = jsonObjectResponse.body();

            try {
                if(response == null){//如果请求都都不成功，那么第二步也没办法操作了
                    if (statusHandler != null) {
                        statusHandler.sendEmptyMessage(1);
                    }
                } else if("true".equals(response.getString("status"))) {
                    String version = response.getString("version");
                    BookmarkSyncUtil.setSyncedVersion(version);
                    BookmarkSyncUtil.setBookmarkVersion(version);

                    // The list can already be empty when this runs after itemDeleteCallback has
                    // removed its last item, in which case the download starts instead.
                    if (deleteItems != null && deleteItems.size() > 0) {
                        BookmarkJsonItem bookmarkJsonItem = deleteItems.get(0);
                        singleItemSync = (new SingleItemSync(itemDeleteCallback));
                        singleItemSync.syncItem(bookmarkJsonItem);
                    } else {
                        BookmarkSyncClient.downloadAfterDelay(downloadCallback);
                    }
                } else{
                    if (statusHandler != null) {
                        statusHandler.sendEmptyMessage(2);
                    }

                    new AutoLoginTask().autoLogin();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Response<JSONObject> response) {
            super.onError(response);
            Logger.warn("AllChangeSyncTask", "版本获取错误:" + (response != null ? response.b() : ""));
            if (statusHandler != null) {
                statusHandler.sendEmptyMessage(1);
            }

        }
    };

    /****************************删除单条数据*****************************/
    public class SingleItemSync {
        /**
         * The item whose delete request is in flight. It is replaced on each syncItem call.
         */
        BookmarkJsonItem bookmark;
        com.lzy.okgo.callback.Callback callback;

        /**
         * The callback is fixed at construction, so one instance serves every delete in the chain.
         */
        SingleItemSync(com.lzy.okgo.callback.Callback c) {
            callback = c;

        }

        /**
         * Sends a single delete request; the next item is sent only from the reply to this one.
         */
        public void syncItem(BookmarkJsonItem data) {
            bookmark = data;

            BookmarkSyncClient.deleteBookmark(bookmark, callback);
        }
    }

    /**
     * Deletes run strictly one after another, so the head of deleteItems is always the item whose
     * request is in flight. A successful reply therefore clears that item's dirty flag, removes
     * it, and sends the new head, or downloads once the list is empty.
     */
    com.lzy.okgo.callback.Callback itemDeleteCallback = new JsonCallback(){
        @Override
        public void onSuccess(Response<JSONObject> jsonObjectResponse) {
            super.onSuccess(jsonObjectResponse);
            JSONObject response = jsonObjectResponse.body();

            if (response == null ) {
                if (statusHandler != null) {
                    statusHandler.sendEmptyMessage(1);
                }
            } else {
                String status = null;
                try {
                    status = response.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A null status means the field was missing or unreadable, and this is handled
                // like a refused request: status 2 and a re-login.
                if (status != null) {
                    // A "false" status is logged and status 1 is sent; the remaining deletes are
                    // not sent.
                    if (status.equals("true")) { // 执行成功,清除Dirty标记
                        try {
                            BookmarkSyncUtil.setSyncedVersion(response.getString("version"));
                            BookmarkDao.clearDirtyFlag(deleteItems.get(0).id);
                            deleteItems.remove(0);

                            if (deleteItems.size() > 0) {
                                BookmarkJsonItem bookmarkJsonItem = deleteItems.get(0);
                                singleItemSync.syncItem(bookmarkJsonItem);
                            } else {
                                BookmarkSyncClient.downloadAfterDelay(downloadCallback);
                            }

                        } catch (JSONException e) {
                            // Even when the version cannot be read, the delete has succeeded, so
                            // the item is still marked clean and removed. deleteStartCallback then
                            // fetches the version and resumes with the remaining items.
                            BookmarkDao.clearDirtyFlag(deleteItems.get(0).id);
                            deleteItems.remove(0);

                            BookmarkSyncClient.checkVersion(deleteStartCallback);
                            e.printStackTrace();
                        }
                    } else {
                        Logger.warn("AllChangeSyncTask", "删除一个没成功");
                        if (statusHandler != null) {
                            statusHandler.sendEmptyMessage(1);
                        }
                    }
                } else {
                    if (statusHandler != null) {
                        statusHandler.sendEmptyMessage(2);
                    }

                    new AutoLoginTask().autoLogin();

                }
            }

        }

        @Override
        public void onError(Response<JSONObject> response) {
            super.onError(response);
            Logger.warn("AllChangeSyncTask", "删除数据错误" + (response != null ? response.b() : ""));
            if (statusHandler != null) {
                statusHandler.sendEmptyMessage(1);
            }
        }
    };

    /********第四步,创建、编辑正在执行时******************/
    int pendingCount = 0;
    /**
     * Set in doSync from the "add", "del" and "edit" entries of the pending-change map. Each one
     * is null when its key is absent.
     */
    private ArrayList<BookmarkJsonItem> addItems;
    private ArrayList<BookmarkJsonItem> deleteItems;
    private ArrayList<BookmarkJsonItem> editItems;
    /**
     * Kept as a field so that itemDeleteCallback can reuse the instance created when the deletes
     * began.
     */
    private SingleItemSync singleItemSync;

    /**
     * Shared by every add and edit request of the batch. It also serves as the lock for
     * pendingCount.
     */
    com.lzy.okgo.callback.Callback itemUpsertCallback = new JsonCallback(){
        @Override
        public void onSuccess(Response<JSONObject> jsonObjectResponse) {
            super.onSuccess(jsonObjectResponse);

            JSONObject response = jsonObjectResponse.body();

            if (response == null ) {
                if (statusHandler != null) {
                    statusHandler.sendEmptyMessage(1);
                }
            } else {
                String status = null;
                try {
                    status = response.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(status != null && "true".equals(status)) {
                    Logger.warn("SYNC", "第四步操作成功的");
                    // pendingCount is set in the background task and lowered here. Only the
                    // reply that brings it to zero runs the block below, so the dirty flags of all
                    // sent adds and edits are cleared together and the deletes start only once.
                    synchronized(itemUpsertCallback) {
                        pendingCount--;
                    }
                    Logger.warn("AllChangeSyncTask","结束一条，还剩" + pendingCount + "条");

                    // For example, with two adds and one edit the count starts at 3, and only the
                    // third successful reply reaches 0. The version read from that last reply is
                    // the one recorded.
                    if (pendingCount == 0) {
                        Logger.warn("AllChangeSyncTask","全部结束");

                        Logger.warn("SYNC", "第五步");
                        for (String id : handledIds) {
                            BookmarkDao.clearDirtyFlag(id);
                        }

                        try {
                            String version = response.getString("version");
                            Logger.warn("AllChangeSyncTask","version:" + version);
                            BookmarkSyncUtil.setSyncedVersion(version);

                            if (deleteItems != null && deleteItems.size() > 0) {
                                BookmarkJsonItem bookmarkJsonItem = deleteItems.get(0);
                                singleItemSync = (new SingleItemSync(itemDeleteCallback));
                                singleItemSync.syncItem(bookmarkJsonItem);
                            } else {

                                BookmarkSyncClient.downloadAfterDelay(downloadCallback);
                            }
                        } catch (JSONException e) {
                            // Without a version in the reply, the current version is fetched
                            // before the deletes or the download continue.
                            BookmarkSyncClient.checkVersion(deleteStartCallback);
                            e.printStackTrace();
                        }

                    }
                } else {
                    if (statusHandler != null) {
                        statusHandler.sendEmptyMessage(2);
                    }
                    new AutoLoginTask().autoLogin();

                }
            }

        }

        @Override
        public void onError(Response<JSONObject> response) {
            super.onError(response);
            Logger.warn("AllChangeSyncTask", "增加或编辑数据错误：" + (response != null ? response.b() : ""));
            if (statusHandler != null) {
                statusHandler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * doInBackground runs doSync off the main thread, and onPostExecute hands its Integer result
     * to finishSync on the main thread.
     */
    private class SyncStepTask extends AsyncTask {
        /**
         * The application context is used so the task holds no reference to a shorter-lived
         * context.
         */
        Context context = AppContext.getApplication();

        @Override
        protected Object doInBackground(Object... params) {
            return doSync(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishSync((Integer)result);
        }


        public SyncStepTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Integer doSync(Object... params) {
            Logger.warn("SYNC","第三步");
            if ("allsync".equals(params[0].toString())) {
                // A false result sends 1 and returns 0. finishSync then does nothing more, because
                // the failure has already been reported.
                if (BookmarkSync.syncDirtyBookmarks(context, "" + System.currentTimeMillis()) == false) {
                    statusHandler.sendEmptyMessage(1);
                    return 0;
                }

                // The map groups pending local changes by kind under the keys "add", "del" and
                // "edit".
                HashMap<String, ArrayList<BookmarkJsonItem>> tmp = BookmarkDao.getPendingChanges(context);
                addItems = tmp.get("add");
                deleteItems = tmp.get("del");
                editItems = tmp.get("edit");
                synchronized (itemUpsertCallback) {
                    // For example, with 2 adds and no edit list this gives 2 + 0 = 2. A null list
                    // counts as zero.
                    pendingCount = (addItems != null ? addItems.size() : 0) + (editItems != null ? editItems.size() : 0);
                }
                if (addItems != null && addItems.size() > 0) {
                    for (BookmarkJsonItem add : addItems) {
                        // The count is set for the whole batch before any request is sent, so it
                        // cannot read zero while a request from this batch is still outstanding.
                        // Ids are collected so their dirty flags can be cleared only after every
                        // add and edit has succeeded.
                        handledIds.add(add.id);
                        BookmarkSyncClient.addBookmark(context, add, itemUpsertCallback);
                        Logger.warn("AllChangeSyncTask","ADD:" + add.toString());
                    }
                }

                if (editItems != null && editItems.size() > 0) {
                    for (BookmarkJsonItem edit : editItems) {
                        handledIds.add(edit.id);
                        BookmarkSyncClient.editBookmark(context, edit, itemUpsertCallback);
                        Logger.warn("AllChangeSyncTask","EDIT:" + edit.toString());
                    }
                }

            }
            // A parameter other than "allsync" also ends here with 1, skipping all the work. Both
            // callers pass "allsync".
            return 1;
        }

        /**
         * A flag of 1 with pendingCount at zero means no add or edit request is outstanding, so
         * this picks the next stage itself: deletes, which first fetch the version through
         * deleteStartCallback, or else the full version comparison and download. When requests
         * were sent, itemUpsertCallback moves on instead.
         */
        protected void finishSync(Integer flag) {
            if(flag == 1  && pendingCount == 0){
                if(deleteItems != null && deleteItems.size() > 0){
                    Logger.warn("AllChangeSyncTask","没有要上传的数据但是有数据删除");
                    BookmarkSyncClient.checkVersion(deleteStartCallback);
                } else {
                    Logger.warn("AllChangeSyncTask","没有要上传的数据就对比版本下载全部数据");
                    BookmarkSyncClient.checkVersion(fullDownloadCallback);
                }
            }

            super.onPostExecute(flag);
        }
    }


    /**
     * Counts calls to retryLogin. start() refuses to run once it exceeds 1.
     */
    private int loginRetryCount = 0;
    /**
     * 记录重试次数，通知登录失败并重新自动登录。
     */
    private void retryLogin() {
        // retryLogin is called only from versionCheckCallback, when a refused version check does
        // not need an explicit login.
        loginRetryCount ++;
        statusHandler.sendEmptyMessage(2);
        // Passing loginHandler routes the login result back so that the pass can restart. The
        // other re-login calls in this class pass no handler, so they do not resume the sync.
        new AutoLoginTask(loginHandler).autoLogin();
    }

    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread, so
     * BookmarkSyncTask must be created on a thread that has one.
     */
    private LoginResponseHandler loginHandler = new LoginResponseHandler(this);
    /**
     * 在此处理登录结、登陆失败的情况,登录成功后执行增量同步.
     *
     */
    private static class LoginResponseHandler extends Handler {
        /**
         * Held so that a successful login can call start() on the task that asked for it.
         */
        BookmarkSyncTask owner;

        LoginResponseHandler(BookmarkSyncTask owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            // The login result arrives as a JSON string under "RESPONSE" in the message data. Any
            // failure while parsing it is caught below and only printed.
            String cookieResponse = msg.getData().getString("RESPONSE");

            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(cookieResponse);
                int code = jsonObject.getInt("code");

                // On code 200, the cookie in "I" is saved to both the session and the request
                // layer before start() is called, so the retried version check carries it. A code
                // of 200 without "I" ends the pass silently.
                if (code == 200) {
                    org.json.JSONObject data = jsonObject.getJSONObject("data");
                    if (data != null && data.has("I")) {
                        String cookie = data.getString("I");
                        LoginSession.saveUserCookie(cookie);
                        LoginRequest.setLoginCookie(cookie);

                        owner.start();
                    }
                } else {
                    Logger.warn("UserCenter", "auto login failed! code: " + code);

                    // The server's "msg" text is shown to the user, and the sync is not restarted.
                    String msg1 = jsonObject.getString("msg");
                    CustomToast.showShort(AppContext.getApplication(), msg1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.handleMessage(msg);
        }
    };


    /**
     * First step of every pass, started from start(). It compares the server version with the
     * locally recorded synced version to choose between uploading directly and first re-creating
     * the mobile folder.
     */
    com.lzy.okgo.callback.Callback versionCheckCallback = new AccountJsonCallback() {
        @Override
        public void onSuccess(Response<JSONObject> jsonObjectResponse) {
            super.onSuccess(jsonObjectResponse);

            JSONObject response = jsonObjectResponse.body();

            if (response == null) {
                statusHandler.sendEmptyMessage(1);
            } else if(isServerError(response)){
                statusHandler.sendEmptyMessage(3);
            }else if("true".equals(response.getString("status"))) {
                String version = response.getString("version");
                // A matching version means the local copy is current, so local changes can be
                // uploaded at once. A different version, usually on the first sync, is stored as
                // both synced and bookmark version before the folder request.
                if (version != null && version.equals(BookmarkSyncUtil.getSyncedVersion())) {
                    Logger.warn("AllChangeSyncTask", "与本地版本完全一致，可以直接提交数据........");
                    BrowserSettings.getInstance().setLastSyncTime(System.currentTimeMillis());
                    new SyncStepTask().execute("allsync");
                } else {
                    Logger.warn("AllChangeSyncTask", "(一般情况下就是首次)与本地版本不一致，可能文件夹被删除，尝试创建移动文件夹.....");
                    BookmarkSyncUtil.setSyncedVersion(version);
                    BookmarkSyncUtil.setBookmarkVersion(version);

                    BookmarkSyncClient.syncFolders(createFolderCallback);
                }
            } else{
                Logger.verbose("AllChangeSyncTask", "比较版本失败:" + response.toString() + " 增加登陆帐号验证逻辑......");
                // When an explicit login is required, the reply is passed to handleResponse and 2
                // is sent with no automatic retry. Any other refusal goes through retryLogin.
                if (isLoginRequired(response)) {
                    handleResponse(statusHandler, response);
                    statusHandler.sendEmptyMessage(2);
                } else {
                    retryLogin();
                }
            }
        }

        // A transport failure on the version check sends 1 and ends the pass.
        @Override
        public void onError(Response<JSONObject> response) {
            super.onError(response);
            if (statusHandler != null) {
                statusHandler.sendEmptyMessage(1);
            }
        }

    };

}
