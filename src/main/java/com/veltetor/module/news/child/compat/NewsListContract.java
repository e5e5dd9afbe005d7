/*
 * Operations the news list calls on its callback: find a channel by type, read cached items for a
 * channel, let a click be handled elsewhere, report whether more remains, and set loading or
 * refresh state.
 */
package com.veltetor.module.news.child.compat;

import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;
import com.veltetor.module.news.channel.ChannelItem;

import java.util.List;

public interface NewsListContract {

    void clearNews();

    void setLoading(boolean isLoading);

    /**
     * 返回true表示点击已由外部处理，返回false则由本列表继续处理
     */
    boolean handleNewsClick(DfToutiaoNewsItem newsItem, String from);

    List<DfToutiaoNewsItem> loadCachedNews(String channelType);

    boolean hasMore();

    ChannelItem findChannel(String channelType);

    void stopRefreshing();
}
