/*
 * Runs in the background, watching the system clipboard. On each primary clip change, unless the
 * device reports one particular model or the clipboard_display_pref preference is off, it waits
 * 700 ms and passes the text of the first clip item to showClipboard. showClipboard filters the
 * text and then posts a notification and a top bar for it. onDestroy unregisters the listener, and
 * onStartCommand reacts to one launch extra by starting push and logging a stats event.
 */
package com.veltetor.clipboard;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.veltetor.R;
import com.veltetor.AppContext;
import com.veltetor.stats.StatsReporter;
import com.veltetor.push.PushManager;
import com.veltetor.utils.PreferenceHelper;

public class MonitorService extends Service {
    private ClipboardNotification notifier;
    private ClipboardManager clipManager;
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        ClipboardManager clipboardManager = (ClipboardManager) AppContext.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            // The final copy is for the anonymous listener to use, and clipManager keeps the
            // reference so onDestroy can unregister.
            final ClipboardManager finalClipboardManager = clipboardManager;
            clipManager = clipboardManager;
            clipboardManager.addPrimaryClipChangedListener(clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    if (!TextUtils.equals(Build.MODEL, "Redmi Note 3") && PreferenceHelper.getBoolean2("clipboard_display_pref", true)) {
                        // The clip is read 700 ms after the change, so whatever is on the
                        // clipboard at that moment is what gets shown.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Each nested check stops at the first null: no clip, no first
                                // item, or an item without text.
                                if (finalClipboardManager.getPrimaryClip() != null) {
                                    if (finalClipboardManager.getPrimaryClip().getItemAt(0) != null) {
                                        if (finalClipboardManager.getPrimaryClip().getItemAt(0).getText() != null) {
                                            try {
                                                showClipboard(finalClipboardManager.getPrimaryClip().getItemAt(0).getText().toString());
                                            } catch (Exception e) {
                                                // Any exception from showing the prompts is printed
                                                // and swallowed, so the listener keeps working for
                                                // later changes.
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }, 700);
                    }
                }
            });
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (clipManager != null && clipListener != null) {
            clipManager.removePrimaryClipChangedListener(clipListener);
        }
        clipListener = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String buddy = intent.getStringExtra("com.2345android.extra.buddy");
            // Push setup and the stats event run only when the extra equals one specific value;
            // any other value is ignored.
            if (!TextUtils.isEmpty(buddy)) {
                if (TextUtils.equals(buddy, "2345market")) {
                    PushManager.initPush(AppContext.getApplication());
                    StatsReporter.onEvent(new Object[]{"beawakened", "2345market"});
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 判断url拷贝到剪贴板上是否复合
     */
    public void showClipboard(String url) {
        // For example, copying plain words fails the URL check and shows nothing, and copying the
        // same URL twice shows it only once because the second copy matches CLIPBOARD_URL_OUT.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        //判断是否符合规则的URL地址
        if (!URLUtil.isValidUrl(url)) {
            return;
        }
        //本应用内部复制的
        if (TextUtils.equals(url, PreferenceHelper.getString2("CLIPBOARD_URL_INTERNAL", ""))) {
            return;
        }
        //复制的是上一次的值，不再处理
        if (TextUtils.equals(PreferenceHelper.getString2("CLIPBOARD_URL_OUT", ""), url)) {
            return;
        }

        // The notification is posted first so that notifier already holds it when showTopBar
        // passes it to the bar as its listener.
        postNotification(url);
        showTopBar(url);
        // The URL is recorded only after both prompts are started, which makes it the value that
        // later duplicate copies are compared against.
        PreferenceHelper.putString2("CLIPBOARD_URL_OUT", url);

    }

    private void postNotification(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Each call replaces notifier, and since every notification uses the same id, the new
            // one replaces the one already showing.
            notifier = new ClipboardNotification(url);
            notifier.show();
        }
    }

    private void showTopBar(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ClipboardTopBar clipboardTopBar = new ClipboardTopBar.Builder().setIconRes(R.drawable.dialog_clipboard_globe).setTitle(AppContext.getApplication().getResources().getString(R.string.clipboard_open_text)).setContent(url).setListener(notifier).setDuration(5000).build();
        clipboardTopBar.show();
        // This event is reported each time the bar is shown, before any tap on it.
        StatsReporter.onEvent(new String[]{"clipboard_open_url_click"});
    }
}
