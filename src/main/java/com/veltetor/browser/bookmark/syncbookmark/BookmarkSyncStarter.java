/*
 * Runs one bookmark sync as a chain of HTTP callbacks, each started from the previous one's
 * success. start asks for the server version, then folderRequestCallback requests the mobile
 * folder. createFolderCallback uploads local bookmarks, uploadCallback requests the full download,
 * and downloadCallback writes that download into the local database. All callbacks share the
 * fields context and handler. A request error or a status other than "true" ends the chain with
 * message 1, and the download step sends 0 once the response has been handled.
 */
package com.veltetor.browser.bookmark.syncbookmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.utils.Logger;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.widget.CustomToast;
import com.okhttp.manager.callback.JsonCallback;

/**
 * 收藏夹同步管理类 <br/>
 *
 */
public class BookmarkSyncStarter {
    /**
     * Final step: a non-empty body goes to BookmarkSyncUtil.handleSyncResponse, and 0 is sent
     * after it returns, whatever it did with the body (a server code 500 is ignored there and
     * still yields 0). An empty body or a failed request sends 1.
     */
    com.lzy.okgo.callback.Callback downloadCallback = new com.lzy.okgo.callback.StringCallback() {
        @Override
        public void onSuccess(com.lzy.okgo.model.Response<String> response) {
            final String content = response.body();
            Logger.warn("IniSyncBookMarks", " downlaodResponse onSuccess content:" + content);
            if (content != null && !TextUtils.isEmpty(content)) {
                // A separate thread keeps the parsing, the database batches and the 200 ms pauses
                // inside handleSyncResponse off the thread that delivered the response.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        // The account name written into every inserted row comes from the "uid"
                        // preference; when that key is absent, the literal text "null" is used.
                        String accountName = localSharedPreferences.getString("uid", "null");
                        BookmarkSyncUtil.handleSyncResponse(content, accountName, null);
                        handler.sendEmptyMessage(0);
                    }
                }).start();
            } else {
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onError(com.lzy.okgo.model.Response<String> response) {
            super.onError(response);
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * 上传书签到移动文件夹的回调
     */
    com.lzy.okgo.callback.Callback uploadCallback = new JsonCallback() {

        // On status "true" the server's version is stored under both version keys and the full
        // download follows; otherwise the server's "msg" is shown as a toast and 1 is sent.
        @Override
        public void onSuccess(com.lzy.okgo.model.Response<JSONObject> response) {
            super.onSuccess(response);
            JSONObject json = response.body();
            Logger.warn("IniSyncBookMarks", "请求上传数据到移动文件夹结束");
            try {
                if (json != null) {
                    if (TextUtils.equals(json.getString("status"), "true")) {
                        // Runs before the download is requested; the replace in
                        // applyBookmarkBatches deletes only rows whose dirty column is 0.
                        BookmarkDao.resetDirtyFlags(context);
                        String version = json.getString("version");
                        BookmarkSyncUtil.setSyncedVersion(version);
                        BookmarkSyncUtil.setBookmarkVersion(version);
                        Logger.warn("IniSyncBookMarks", "下载所有数据");
                        BookmarkSyncClient.downloadBookmarks(downloadCallback);
                    } else {
                        CustomToast.showLong(context, json.getString("msg"));
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(1);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(com.lzy.okgo.model.Response<JSONObject> response) {
            super.onError(response);
            handler.sendEmptyMessage(1);
        }

    };


    /**
     * 创建移动书签文件夹的回调
     */
    com.lzy.okgo.callback.Callback createFolderCallback = new JsonCallback() {
        // On status "true" the "data" value is stored as the mobile folder id, but only when
        // non-empty, so an earlier id survives an empty value. Any other status or a null body
        // sends 1.
        @Override
        public void onSuccess(com.lzy.okgo.model.Response<JSONObject> response) {
            super.onSuccess(response);
            JSONObject json = response.body();
            Logger.warn("IniSyncBookMarks", "请求创建移动文件夹结束");
            if (json != null) {
                String status = null;
                try {
                    status = json.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (status != null && status.equals("true")) {
                    try {
                        String localid = json.getString("data");
                        if (!TextUtils.isEmpty(localid)) {
                            // buildUploadPayload reads this id and produces nothing while it still
                            // equals "10000".
                            BrowserSettings.getInstance().setMobileFolderId(localid);
                            Logger.warn("IniSyncBookMarks", "data:" + localid);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Only the synced-version key is updated here; the bookmark version keeps
                        // what the version step stored.
                        BookmarkSyncUtil.setSyncedVersion(json.getString("version"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // When uploadLocalBookmarks returns false there is nothing to upload, so the
                    // download is started directly and the chain still reaches downloadCallback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.warn("IniSyncBookMarks", "请求上传数据到移动文件夹");
                            if (!BookmarkSyncClient.uploadLocalBookmarks(context, uploadCallback)) {
                                Logger.warn("IniSyncBookMarks", "没有要上传的数据 ");
                                BookmarkSyncClient.downloadBookmarks(downloadCallback);
                            }
                        }
                    }).start();
                } else {
                    handler.sendEmptyMessage(1);
                }
            } else {
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onError(com.lzy.okgo.model.Response<JSONObject> response) {
            super.onError(response);
            handler.sendEmptyMessage(1);
        }
    };

    //先向服务器获取版本号，然后创建移动书签文件夹，再上传本地的数据，最后下载所有的数据
    /**
     * 获取版本号的回调，成功后请求创建移动文件夹
     */
    com.lzy.okgo.callback.Callback folderRequestCallback = new JsonCallback() {
        // Entry callback for start: on status "true" the server version goes under both version
        // keys before the mobile folder is requested.
        @Override
        public void onSuccess(com.lzy.okgo.model.Response<JSONObject> response) {
            super.onSuccess(response);
            JSONObject json = response.body();
            if (json != null) {
                String isSuccess = null;
                try {
                    isSuccess = json.getString("status");
                } catch (JSONException e) {
                    handler.sendEmptyMessage(1);
                    e.printStackTrace();
                }
                if (isSuccess != null && "true".equals(isSuccess)) {
                    String version = json.getString("version");
                    BookmarkSyncUtil.setSyncedVersion(version);
                    BookmarkSyncUtil.setBookmarkVersion(version);
                    Logger.warn("IniSyncBookMarks", "请求创建移动文件夹");
                    BookmarkSyncClient.syncFolders(createFolderCallback);
                } else {
                    handler.sendEmptyMessage(1);
                }
            } else {
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onError(com.lzy.okgo.model.Response<JSONObject> response) {
            super.onError(response);
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Context used for preferences, BookmarkDao.resetDirtyFlags, toasts and the upload; handler
     * receives 0 or 1 when the chain ends.
     */
    Context context;
    Handler handler;

    /**
     * @param context
     * @param handler 同步结束时收到消息 0，失败时收到消息 1
     */
    public BookmarkSyncStarter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * 启动同步流程：获取版本号、创建移动文件夹、上传本地数据、下载所有数据
     */
    public void start() {
        Logger.warn("IniSyncBookMarks", "");
        // Only the first request is sent here; everything after it runs from the callbacks, so
        // start returns at once and the outcome arrives later through the handler.
        BookmarkSyncClient.checkVersion(folderRequestCallback);
    }
}
