/*
 * shouldShowHint reads AppUpdateManager.updateInfo and the last shown version from preferences.
 * recordHintShown stores that version and notifies observers. AppUpdateManager calls
 * notifyUpdateChanged on each new check result, so the observers can re-ask shouldShowHint. One
 * shared instance is kept until reset.
 */
package com.veltetor.update;

import com.veltetor.AppContext;

import java.util.Observable;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Red dot shown while there is a new version whose hint the settings page has not shown yet. The
 * settings banner calls recordHintShown; observers (menu, bottom bar, settings) refresh.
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
        // Versions compare as text: version 120 against a stored "120" hides the dot, while a
        // later 121 shows it again. The null default means a version never shown always shows.
        return info != null && UpdateInfo.UPDATE_TYPE_UPDATE.equals(info.updatetype)
                && !String.valueOf(info.version).equals(prefs().getString(KEY_SHOWN_VERSION, null));
    }

    public void recordHintShown() {
        UpdateInfo info = AppUpdateManager.updateInfo;
        // With no update info nothing is stored, but observers are still notified.
        if (info != null) {
            prefs().edit().putString(KEY_SHOWN_VERSION, String.valueOf(info.version)).apply();
        }
        setChanged();
        notifyObservers();
    }

    /**
     * Package-private; called from AppUpdateManager.setUpdateInfo.
     */
    void notifyUpdateChanged() {
        setChanged();
        notifyObservers();
    }
}
