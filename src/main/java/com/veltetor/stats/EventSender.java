package com.veltetor.stats;

import android.content.Context;
import android.text.TextUtils;

import com.veltetor.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 上报EventRecord：类型、分类、事件名和播放方式连成事件名上报，标题、地址、时长、播放次数、是否分享和是否看了评论记入日志。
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
