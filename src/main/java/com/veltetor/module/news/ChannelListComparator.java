package com.veltetor.module.news;

import com.veltetor.module.news.channel.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 比较、复制频道列表
 */
public class ChannelListComparator {

    /**
     * 两个列表按顺序逐项相等（见 ChannelItem.equals）时为 true
     */
    public static boolean isSameChannels(List<ChannelItem> oldChannels, List<ChannelItem> newChannels) {
        if (oldChannels == null || newChannels == null) {
            return oldChannels == newChannels;
        }
        return oldChannels.equals(newChannels);
    }

    public static List<ChannelItem> copyOf(List<ChannelItem> channels) {
        return channels == null ? null : new ArrayList<ChannelItem>(channels);
    }
}
