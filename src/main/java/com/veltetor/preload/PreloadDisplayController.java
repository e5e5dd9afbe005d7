/*
 * Answers two launch questions: whether the intent's LaunchSource value is 1, and whether the
 * reader night-mode flag stored in the default shared preferences is set, which is false if never
 * written.
 */
package com.veltetor.preload;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.veltetor.utils.LaunchSource;

public class PreloadDisplayController {

    private SharedPreferences prefs;

    public PreloadDisplayController(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isSpecialIntent(Intent intent) {
        int launchSource = LaunchSource.getLaunchSource(intent);
        if (launchSource == 1) {
            return true;
        }
        return false;
    }

    public boolean isReaderNightMode() {
        return prefs.getBoolean("reader_mode_night_53", false);
    }
}
