/*
 * Keeps a small static set of normalized URLs that is valid only while it holds one or two
 * entries. reset seeds it with one URL. addUrl grows it only when already seeded and clears it
 * once it reaches three, after which adds are ignored until the next reset. Example: reset(A),
 * add(B) gives size 2 and true; add(C) gives size 3, so the set is cleared and the result is
 * false.
 */
package com.veltetor.utils;

import android.text.TextUtils;

import com.veltetor.webframe.UrlUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 用于记录最近使用过的URL
 */
public class RecentUrls {
    private static Set<String> recentUrls = new HashSet<String>(3);

    public static void reset(String initialUrl) {
        recentUrls.clear();
        recentUrls.add(UrlUtils.normalizeUrl(initialUrl));
    }

    public static void addUrl(String url) {
        // An empty set means "not tracking", so URLs are ignored until reset seeds it.
        if (recentUrls.size() != 0) {
            String f = UrlUtils.normalizeUrl(url);
            if (!TextUtils.isEmpty(f)) {
                // Duplicates do not grow the set, so revisiting a recorded URL keeps the state
                // unchanged.
                recentUrls.add(f);
            }

            if (recentUrls.size() > 2) {
                // 只记录指定范围内的，否则直接清空
                recentUrls.clear();
            }
        }
    }

    public static boolean hasRecentUrls() {
        return recentUrls.size() == 1 ||
                recentUrls.size() == 2;
    }

    public static void clearUrls() {
        recentUrls.clear();
    }
}
