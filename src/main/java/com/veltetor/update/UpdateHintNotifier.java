package com.veltetor.update;

import com.veltetor.AppContext;

import java.util.Observable;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 新版本小红点：有新版本且这个版本的提示还没在设置页展示过时显示。
 * 设置页的升级横幅展示完成后 recordHintShown，观察者(菜单、底栏、设置)随之刷新。
 */
public class UpdateHintNotifier extends Observable {
    private static final String PREFS = "update_hint";
    private static final String KEY_SHOWN_VERSION = "hint_shown_version";
    private static UpdateHintNotifier instance;

    public static synchronized UpdateHintNotifier getInstance() {
        if (instance == null) {
            instance = new UpdateHintNotifier();
        }
        return instance;
    }

    public static synchronized void reset() {
        if (instance != null) {
            instance.deleteObservers();
        }
        instance = null;
    }

    private SharedPreferences prefs() {
        return AppContext.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean shouldShowHint() {
        UpdateInfo info = AppUpdateManager.updateInfo;
        return info != null && UpdateInfo.UPDATE_TYPE_UPDATE.equals(info.updatetype)
                && !String.valueOf(info.version).equals(prefs().getString(KEY_SHOWN_VERSION, null));
    }

    public void recordHintShown() {
        UpdateInfo info = AppUpdateManager.updateInfo;
        if (info != null) {
            prefs().edit().putString(KEY_SHOWN_VERSION, String.valueOf(info.version)).apply();
        }
        setChanged();
        notifyObservers();
    }

    /** 检测到新版本(或结果变化)时通知观察者 */
    void notifyUpdateChanged() {
        setChanged();
        notifyObservers();
    }
}
