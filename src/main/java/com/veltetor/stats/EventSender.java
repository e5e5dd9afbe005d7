package com.veltetor.stats;

import android.content.Context;
import android.text.TextUtils;

import com.veltetor.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Type, category, name and play mode make up the event name; title, URL, duration, play count,
 * shared and comments-seen only go to the log.
 */
public class EventSender {

    public static void send(Context context, EventRecord record) {
        if (record == null) {
            return;
        }
        List<String> parts = new ArrayList<String>();
        for (String part : new String[]{record.type, record.category, record.eventName, record.playType}) {
            if (!TextUtils.isEmpty(part)) {
                parts.add(part);
            }
        }
        StatsReporter.report(parts.toArray(new String[parts.size()]));
        Logger.debug("EventSender", parts + " title=" + record.title + " url=" + record.url
                + " duration=" + record.duration + " playCount=" + record.playCount
                + " shared=" + record.shared + " commentsOpened=" + record.commentsOpened);
    }
}
