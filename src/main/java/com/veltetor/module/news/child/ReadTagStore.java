/*
 * Keeps a process-wide list of keys for news items marked read, stored in default shared
 * preferences as one comma-separated string under newsreadtag. load appends the stored keys to the
 * list, markRead adds a key only if it is absent, and save trims the list and writes it back. All
 * list access goes through synchronized methods on the single instance.
 */
package com.veltetor.module.news.child;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 *  新闻已读标记
 */
public class ReadTagStore {
    private ArrayList<String> readTags;
    private static ReadTagStore instance;

    private ReadTagStore() {
    }

    /**
     * Creates the single instance lazily on the first call.
     */
    public static ReadTagStore getInstance() {
        if (instance == null)
            instance = new ReadTagStore();
        return instance;
    }

    public synchronized boolean isRead(String key) {
        return readTags != null && readTags.contains(key);
    }

    public synchronized void markRead(String key) {
        if (readTags == null)
            readTags = new ArrayList<>();
        if (!readTags.contains(key))
            readTags.add(key);
    }

    public synchronized void save(Context context) {
        StringBuilder sb = new StringBuilder();
        if (readTags != null) {
            // Once more than 300 keys are held, the first 100, which are the earliest added, are
            // dropped; with 301 distinct keys, 201 are saved.
            if (readTags.size() > 300) {
                ArrayList<String> rr = new ArrayList<>();
                for (int i = 0; i < 100; i++)
                    rr.add(readTags.get(i));
                readTags.removeAll(rr);
            }
            for (String rt : readTags) {
                sb.append(rt).append(",");
            }
            // Each key is followed by a comma, and nothing is written while readTags is null.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("newsreadtag", sb.toString()).commit();
        }
    }

    public synchronized ArrayList<String> load(Context context) {
        if (PreferenceManager.getDefaultSharedPreferences(context).contains("newsreadtag")) {
            String tags = PreferenceManager.getDefaultSharedPreferences(context).getString("newsreadtag", "");
            // Empty pieces from the split are skipped, and stored keys are appended after any
            // already in memory.
            String[] tt = tags.split(",");
            if (readTags == null) {
                readTags = new ArrayList<>();
            }

            for (int i = 0; i < tt.length; i++)
                if (!TextUtils.isEmpty(tt[i]))
                    readTags.add(tt[i]);
        }
        // Returns null when nothing is stored and no key has been marked yet.
        return readTags;
    }
}
