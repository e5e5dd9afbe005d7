package com.veltetor.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.feedback.FeedbackItem;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.HttpManager;
import com.okhttp.manager.callback.HttpCallback;

import java.util.List;
import java.util.Observable;

/**
 * 意见反馈的新回复提示：启动时取本机的反馈列表，有比上次看过的更新的回复时亮起小红点，
 * 进入反馈页看过后熄灭。观察者(菜单、底栏、设置)随之刷新。
 */
public class FeedbackReplyNotifier extends Observable {
    /** 反馈接口：GET action=list 返回本机反馈的 JSON 数组，POST action=commit 提交一条 */
    public static final String URL_FEEDBACK = "http://app.vendor.example/browser/api/feedback.php";
    private static final String PREFS = "feedback_reply";
    private static final String KEY_LAST_READ_REPLY = "last_read_reply_time";
    private static FeedbackReplyNotifier instance;

    private boolean replied = false;
    private String latestReplyTime;

    public static synchronized FeedbackReplyNotifier getInstance() {
        if (instance == null) {
            instance = new FeedbackReplyNotifier();
        }
        return instance;
    }

    public static synchronized void reset() {
        if (instance != null) {
            instance.deleteObservers();
        }
        instance = null;
    }

    /** 本机的反馈用户标识 */
    public static String getUserId() {
        return Settings.Secure.getString(AppContext.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public boolean isFeedbackReplied() {
        return replied;
    }

    public void checkUnreadReply() {
        HttpParams params = new HttpParams();
        params.put("action", "list");
        params.put("uid", getUserId());
        params.put("appkey", AppContext.getApplication().getString(R.string.feedback_app_key));
        params.put("appid", AppContext.getApplication().getString(R.string.feedback_app_id));
        HttpManager.request(URL_FEEDBACK, params, new HttpCallback<List<FeedbackItem>>() {
            @Override
            public void onSuccess(Response<List<FeedbackItem>> response) {
                super.onSuccess(response);
                onFeedbackList(response.body());
            }
        });
    }

    /**
     * 根据反馈列表更新提示：最新回复的时间比上次看过的新时提示
     */
    public void onFeedbackList(List<FeedbackItem> items) {
        String latest = null;
        if (items != null) {
            for (FeedbackItem item : items) {
                if (!TextUtils.isEmpty(item.getReply()) && item.getReply_time() != null
                        && (latest == null || item.getReply_time().compareTo(latest) > 0)) {
                    latest = item.getReply_time();
                }
            }
        }
        latestReplyTime = latest;
        String lastRead = prefs().getString(KEY_LAST_READ_REPLY, "");
        setReplied(latest != null && latest.compareTo(lastRead) > 0);
    }

    /** 反馈页展示了回复后调用 */
    public void markRepliesRead() {
        if (latestReplyTime != null) {
            prefs().edit().putString(KEY_LAST_READ_REPLY, latestReplyTime).apply();
        }
        setReplied(false);
    }

    private void setReplied(boolean value) {
        if (replied != value) {
            replied = value;
            setChanged();
            notifyObservers();
        }
    }

    private SharedPreferences prefs() {
        return AppContext.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
