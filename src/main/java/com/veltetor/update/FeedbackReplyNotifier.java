/*
 * checkUnreadReply fetches this device's list. onFeedbackList takes the newest reply time and
 * compares it with the last-read time stored in preferences. setReplied notifies observers only
 * when the flag flips. markRepliesRead stores the newest time, so the same replies stay read after
 * a restart. One shared instance is kept until reset.
 */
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
 * Red dot for new feedback replies: at start the feedback list of this device is fetched, and a
 * reply newer than the last one seen lights the dot until the feedback page has shown it. Observers
 * (menu, bottom bar, settings) refresh.
 */
public class FeedbackReplyNotifier extends Observable {
    /**
     * GET action=list returns this device's feedback as a JSON array; POST action=commit sends one.
     */
    public static final String URL_FEEDBACK = "http://app.vendor.example/browser/api/feedback.php";
    private static final String PREFS = "feedback_reply";
    private static final String KEY_LAST_READ_REPLY = "last_read_reply_time";
    private static FeedbackReplyNotifier instance;

    /**
     * Held only in memory: false in each new process until a list arrives.
     */
    private boolean replied = false;
    /**
     * Newest reply time from the last list; null before any answer or when no item has a reply.
     */
    private String latestReplyTime;

    public static synchronized FeedbackReplyNotifier getInstance() {
        if (instance == null) {
            instance = new FeedbackReplyNotifier();
        }
        return instance;
    }

    /**
     * Drops the observers too; the next getInstance starts fresh with the dot off.
     */
    public static synchronized void reset() {
        if (instance != null) {
            instance.deleteObservers();
        }
        instance = null;
    }

    /**
     * The device's ANDROID_ID is sent as uid, so the list is per device.
     */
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
        // Only success is handled; a failed request leaves the flag and times as they were.
        HttpManager.request(URL_FEEDBACK, params, new HttpCallback<List<FeedbackItem>>() {
            @Override
            public void onSuccess(Response<List<FeedbackItem>> response) {
                super.onSuccess(response);
                onFeedbackList(response.body());
            }
        });
    }

    public void onFeedbackList(List<FeedbackItem> items) {
        String latest = null;
        if (items != null) {
            for (FeedbackItem item : items) {
                // Items with no reply text or no time are skipped. Times compare as strings, which
                // matches time order only for fixed-width text: "09:30" sorts before "10:15", but
                // "9:30" would sort after it.
                if (!TextUtils.isEmpty(item.getReply()) && item.getReply_time() != null
                        && (latest == null || item.getReply_time().compareTo(latest) > 0)) {
                    latest = item.getReply_time();
                }
            }
        }
        latestReplyTime = latest;
        // Any non-empty time compares greater than the "" default, so with nothing stored every
        // reply counts as unread.
        String lastRead = prefs().getString(KEY_LAST_READ_REPLY, "");
        setReplied(latest != null && latest.compareTo(lastRead) > 0);
    }

    /** Called once the feedback page has shown the replies. */
    public void markRepliesRead() {
        // Nothing is stored when no reply time is known; the dot is still cleared.
        if (latestReplyTime != null) {
            prefs().edit().putString(KEY_LAST_READ_REPLY, latestReplyTime).apply();
        }
        setReplied(false);
    }

    private void setReplied(boolean value) {
        // A repeated call with the same value does not notify again.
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
