/*
 * Compares and copies channel lists: two nulls count as the same and one null as different,
 * otherwise List.equals compares the items in order; copyOf returns a new list of the same item
 * objects, or null.
 */
package com.veltetor.module.news;

import com.veltetor.module.news.channel.ChannelItem;

import java.util.ArrayList;
import java.util.List;

public class ChannelListComparator {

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
