/*
 * Keeps the news channel lists in two static lists, selected and unselected. They are seeded at
 * class load from a built-in JSON array and serve as the fallback whenever the cache database has
 * no channel rows. Reads and writes go through NewsDataCacheDao. mergeChannels reconciles a server
 * list with the stored rows, refreshes the static lists and notifies one soft-referenced listener.
 * loadUserChannels must run before loadOtherChannels, because it sets the cacheLoaded flag that
 * decides the second one's fallback.
 */
package com.veltetor.module.news.channel;

import android.database.SQLException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veltetor.AppContext;
import com.veltetor.database.NewsDataCacheDao;
import com.veltetor.module.news.channel.city.model.ICityNode;
import com.veltetor.utils.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Title: ChannelManager<br>
 * Description: 对外暴露的频道管理类
 */
public class ChannelManager {

    public static ChannelManager instance;

    /**
     * Built-in catalogue that the static block parses into ChannelItem objects, keeping array
     * order as list order. default_channel is 1 for the first thirteen entries and 0 for the last
     * eleven, and applyChannels splits the list on each item's defaultChannel.
     */
    public static String defaultChannelsJson = "[" +
            "{\"title\":\"推荐\",\"type\":\"toutiao\",\"url\":\"http://newspool-api.example/newsapi/newspool\",\"default_channel\":1,\"hasComment\":1},"+
            "{\"title\":\"视频\",\"type\":\"360video\",\"url\":\"http://openapi.look.360.cn/v2/list\",\"default_channel\":1,\"hasComment\":1},"+
            "{\"title\":\"热点\",\"type\":\"redian\",\"url\":\"http://newspool-api.example/newsapi/newspool\",\"default_channel\":1,\"hasComment\":1},"+
            "{\"title\":\"娱乐\",\"type\":\"yule\",\"url\":\"http://newspool-api.example/newsapi/newspool\",\"default_channel\":1,\"hasComment\":1},"+
            "{\"title\":\"军事\",\"type\":\"junshi\",\"url\":\"http://newspool-api.example/newsapi/newspool\",\"default_channel\":1,\"hasComment\":1},"+
            "{\"title\":\"体育\",\"type\":\"tiyu\",\"url\":\"http://newspool-api.example/newsapi/newspool\",\"default_channel\":1,\"hasComment\":1},"+
            "{\"title\":\"财经\",\"type\":\"caijing\",\"url\":\"http://newspool-api.example/newsapi/newspool\",\"default_channel\":1,\"hasComment\":1},"+
            "{\"title\":\"科技\",\"type\":\"keji\",\"url\":\"http://newspool-api.example/newsapi/newspool\",\"default_channel\":1,\"hasComment\":1},"+
            "{\"title\":\"社会\",\"type\":\"shehui\",\"url\":\"http://newspool-api.example/newsapi/newspool\",\"default_channel\":1,\"hasComment\":1},"+
            "{\"title\":\"搞笑\",\"type\":\"xiaohua\",\"url\":\"http://newspool-api.example/newsapi/newspool\",\"default_channel\":1,\"hasComment\":1},"+
            "{\"title\":\"互联网\",\"type\":\"hulianwang\",\"url\":\"http://news-backend.example/newnews/appNewNews?source=kuaibao&cid=328\",\"default_channel\":1,\"hasComment\":0},"+
            "{\"title\":\"汽车\",\"type\":\"qiche\",\"url\":\"http://newspool-api.example/newsapi/newspool\",\"default_channel\":1,\"hasComment\":1},"+
            "{\"title\":\"NBA\",\"type\":\"NBA\",\"url\":\"http://news-backend.example/newnews/appNewNews?source=kuaibao&cid=336\",\"default_channel\":1,\"hasComment\":0},"+
            "{\"title\":\"国内\",\"type\":\"guonei\",\"url\":\"http://newspool-api.example/newsapi/newspool\",\"default_channel\":0,\"hasComment\":1},"+
            "{\"title\":\"国际\",\"type\":\"guoji\",\"url\":\"http://newspool-api.example/newsapi/newspool\",\"default_channel\":0,\"hasComment\":1},"+
            "{\"title\":\"历史\",\"type\":\"lishi\",\"url\":\"http://newspool-api.example/newsapi/newspool\",\"default_channel\":0,\"hasComment\":1},"+
            "{\"title\":\"游戏\",\"type\":\"youxi\",\"url\":\"http://newspool-api.example/newsapi/newspool\",\"default_channel\":0,\"hasComment\":1},"+
            "{\"title\":\"时尚\",\"type\":\"shishang\",\"url\":\"http://newspool-api.example/newsapi/newspool\",\"default_channel\":0,\"hasComment\":1},"+
            "{\"title\":\"健康\",\"type\":\"jiankang\",\"url\":\"http://newspool-api.example/newsapi/newspool\",\"default_channel\":0,\"hasComment\":1},"+
            "{\"title\":\"涨知识\",\"type\":\"kexue\",\"url\":\"http://news-backend.example/newnews/appNewNews?source=kuaibao&cid=311\",\"default_channel\":0,\"hasComment\":0},"+
            "{\"title\":\"旅游\",\"type\":\"lvyou\",\"url\":\"http://news-backend.example/newnews/appNewNews?source=kuaibao&cid=337\",\"default_channel\":0,\"hasComment\":0},"+
            "{\"title\":\"育儿\",\"type\":\"yuer\",\"url\":\"http://news-backend.example/newnews/appNewNews?source=kuaibao&cid=352\",\"default_channel\":0,\"hasComment\":0},"+
            "{\"title\":\"情感\",\"type\":\"qinggan\",\"url\":\"http://news-backend.example/newnews/appNewNews?source=yd&cid=21\",\"default_channel\":0,\"hasComment\":0},"+
            "{\"title\":\"房产\",\"type\":\"fangchan\",\"url\":\"http://news-backend.example/newnews/appNewNews?source=kuaibao&cid=334\",\"default_channel\":0,\"hasComment\":0}"+
                            "]";

    /**
     * Fallback for the user's channels when the cache has none. Both static lists are cleared and
     * refilled, never reassigned, so a caller holding the list returned by loadUserChannels sees
     * later changes.
     */
    public static List<ChannelItem> selectedChannels = new ArrayList<>();

    /**
     * Fallback for the other channels, returned only while loadUserChannels has read no cached
     * rows.
     */
    public static List<ChannelItem> unselectedChannels = new ArrayList<>();


    static {
        // Runs once at class load. A parse failure is only logged and leaves both lists empty, so
        // both load fallbacks would then yield empty lists.
        try {
            List<ChannelItem> channels = JSON.parseArray(defaultChannelsJson, ChannelItem.class);
            applyChannels(channels);
        } catch (Exception e) {
            Logger.warn("ChannelManager", "默认频道列表 JSON.parseArray error");
            e.printStackTrace();
        }
    }

    /**
     * Replaces both static lists in input order; a null or empty argument leaves them untouched.
     * Each item is reset to not-new, and a defaultChannel of 1 or more marks it selected. Example:
     * the 24 built-in entries give 13 selected and 11 unselected items.
     */
    public static void applyChannels(List<ChannelItem> channels) {
        if (null != channels && channels.size() > 0) {
            selectedChannels.clear();
            unselectedChannels.clear();
            for (ChannelItem item : channels) {
                item.isNewChannel = false;
                if (item.defaultChannel >= 1) {
                    item.setSelected(1);
                    selectedChannels.add(item);
                } else {
                    item.setSelected(0);
                    unselectedChannels.add(item);
                }
            }
        }
    }

    /**
     * Static entry for a server list: creates the singleton if needed and passes the list to
     * mergeChannels, which repeats the empty check.
     */
    public static void syncChannels(List<ChannelItem> channelItems) {
        if (null != channelItems && channelItems.size() > 0) {
            ChannelManager.getInstance().mergeChannels(channelItems);
        }
    }


    /**
     * 本地缓存中是否已读到"我的频道"
     */
    private boolean cacheLoaded = false;

    /**
     * Holds one listener softly, so the garbage collector may clear it; each notification checks
     * get() and skips the call when it returns null.
     */
    private SoftReference<ChannelChangeListener> listenerRef;


    private ChannelManager() {
    }

    public static ChannelManager getInstance() throws SQLException {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }


    //获得缓存在本地的我的频道
    public List<ChannelItem> loadUserChannels() {
        // The argument true asks for the selected rows. An empty or null result returns the static
        // selectedChannels list itself, not a copy; a non-empty one sets cacheLoaded.
        List<ChannelItem> channelList = NewsDataCacheDao.getInstance(AppContext.getAppInstance()).queryChannels(true);
        if (channelList == null || channelList.isEmpty()) {
            channelList = selectedChannels;
        } else {
            cacheLoaded = true;
        }
        return channelList;
    }

    //获得其他频道
    public List<ChannelItem> loadOtherChannels() {
        List<ChannelItem> otherList = NewsDataCacheDao.getInstance(AppContext.getAppInstance()).queryChannels(false);
        // Falls back to unselectedChannels only if loadUserChannels found no cached rows. Once
        // cacheLoaded is set, an empty or null result is passed through unchanged.
        if ((otherList == null || otherList.isEmpty()) && !cacheLoaded) {
            otherList = unselectedChannels;
        }
        return otherList;
    }

    /**
     * Both save methods make the same updateChannelOrder call; the DAO receives only the items,
     * each carrying its own selected value.
     */
    public void saveUserChannels(List<ChannelItem> userItemList) {
        NewsDataCacheDao.getInstance(AppContext.getAppInstance()).updateChannelOrder(userItemList);
    }

    public void saveOtherChannels(List<ChannelItem> otherItemList) {
        NewsDataCacheDao.getInstance(AppContext.getAppInstance()).updateChannelOrder(otherItemList);
    }

    /**
     * 与服务器频道合并
     * @param remoteList 服务器返回的频道
     */
    public void mergeChannels(List<ChannelItem> remoteList) {
        if (null == remoteList || remoteList.size() == 0) {
            return;
        }

        Logger.debug("ChannelManager", "syncChennel -> start");
        // Works on a copy so that matched entries can be removed from remains while remoteList
        // stays intact for the index lookups below.
        List<ChannelItem> remains = new ArrayList<>();
        remains.addAll(remoteList);
        List<ChannelItem> localList = NewsDataCacheDao.getInstance(AppContext.getAppInstance()).queryAllChannels();
        // No stored channels yet: the server list is split by defaultChannel alone, saved, and
        // copied into the static lists, and the listener gets selectedItems directly, all in
        // server order.
        if (localList == null || localList.size() <= 0) {
            List<ChannelItem> selectedItems = new ArrayList<>();
            List<ChannelItem> unSelectedItems = new ArrayList<>();
            for (ChannelItem remoteItem : remains) {
                remoteItem.isNewChannel = false;
                if (remoteItem.defaultChannel > 0) {
                    //默认频道
                    remoteItem.setSelected(1);
                    selectedItems.add(remoteItem);
                } else {
                    remoteItem.setSelected(0);

                    unSelectedItems.add(remoteItem);
                }
            }


            saveUserChannels(selectedItems);


            saveOtherChannels(unSelectedItems);

            selectedChannels.clear();
            unselectedChannels.clear();
            selectedChannels.addAll(selectedItems);
            unselectedChannels.addAll(unSelectedItems);
            Logger.debug("ChannelManager", "syncChennel -> savedefchannel");
            if (listenerRef !=null && listenerRef.get() != null) {
                Logger.debug("ChannelManager", "syncChennel -> onChannelChange : defchannel : " + selectedItems.size
                            ());
                listenerRef.get().onChannelChanged(selectedItems);

            }
        } else {
            // Stored channels exist: local order and each local selected flag are kept, and server
            // title, url and hasComment overwrite the local values. Channels the server dropped
            // are deleted, and channels that are new on the server are added.
            List<ChannelItem> removeList = new ArrayList<>();
            List<ChannelItem> sameList = new ArrayList<>();

            List<ChannelItem> selects = new ArrayList<>();
            List<ChannelItem> unselects = new ArrayList<>();
            //移除服务器已删除的
            for (ChannelItem localItem : localList) {
                boolean hasSame = false;
                // Matching is by type with a nested linear scan, so cost is local count times
                // remote count; the first remote item with that type wins.
                for (ChannelItem remoteItem : remains) {

                    if (TextUtils.equals(localItem.getType(), remoteItem.getType())) {
                        //服务器已有的频道
                        hasSame = true;
                        localItem.setTitle(remoteItem.getTitle());
                        localItem.setUrl(remoteItem.getUrl());
                        localItem.hasComment = remoteItem.hasComment;
                        // Records the remote object, not the local one, because removeAll below
                        // removes from remains, which holds remote objects.
                        sameList.add(remoteItem);
                        break;
                    }

                }
                if (!hasSame) {
                    removeList.add(localItem);
                } else {
                    // Matched items keep the locally stored selected state, not the server's
                    // defaultChannel, and are collected in stored order.
                    if (localItem.selected > 0) {
                        selects.add(localItem);
                    } else {
                        unselects.add(localItem);
                    }
                }
            }

            // After this, remains holds only server channels whose type no stored row has.
            remains.removeAll(sameList);



            if (removeList.size() > 0) {
                NewsDataCacheDao.getInstance(AppContext.getAppInstance()).deleteChannels(removeList);
            }



            //添加新频道
            if (remains.size() > 0) {
                // New channels are flagged isNewChannel. A default one is inserted into selects at
                // its index in the whole server list, or appended if that index is past the end;
                // the rest go to the end of unselects. Example: with 5 kept selections, one at
                // server index 2 lands third and one at index 8 is appended.
                for (ChannelItem remain : remains) {
                    remain.isNewChannel = true;
                    int index = remoteList.indexOf(remain);
                    if (remain.defaultChannel > 0) {
                        remain.setSelected(1);
                        if (index > selects.size() - 1) {
                            selects.add(remain);
                        } else {
                            selects.add(index, remain);
                        }

                    } else {
                        remain.setSelected(0);
                        unselects.add(remain);
                    }
                }

            }
            // Writes both lists, then refills the static lists. Unlike the first-sync branch, the
            // listener gets the selected rows re-read from the DAO rather than selects.
            NewsDataCacheDao.getInstance(AppContext.getAppInstance()).updateChannelOrder(selects);
            NewsDataCacheDao.getInstance(AppContext.getAppInstance()).updateChannelOrder(unselects);
            selectedChannels.clear();
            unselectedChannels.clear();
            selectedChannels.addAll(selects);
            unselectedChannels.addAll(unselects);
            Logger.debug("ChannelManager", "syncChennel -> updateChannel");
            if (listenerRef != null && listenerRef.get() != null) {
                List<ChannelItem> channelItems = NewsDataCacheDao.getInstance(AppContext.getAppInstance())
                        .queryChannels(true);
                Logger.debug("ChannelManager", "syncChennel -> onChannelChange : " + channelItems.size());
                listenerRef.get().onChannelChanged(channelItems);

            }
        }
    }

    /**
     * Queries every stored channel on each call and reports whether the first one with this type
     * has hasComment equal to 1. A type with no stored row counts as having comments.
     */
    public static boolean hasComment(String type) {
        List<ChannelItem> localList = NewsDataCacheDao.getInstance(AppContext.getAppInstance()).queryAllChannels();
        for (ChannelItem item : localList) {
            if (TextUtils.equals(item.type, type)) {
                return item.hasComment == 1;
            }
        }
        return true;
    }


    /**
     * 频道变更回调
     */
    public interface ChannelChangeListener {
        /**
         * Called synchronously from mergeChannels, on whatever thread runs the merge.
         */
        void onChannelChanged(List<ChannelItem> channelItems);
    }

    /**
     * Replaces any earlier listener; passing null yields a reference whose get() is null, so
     * notifications stop.
     */
    public void setChangeListener(ChannelChangeListener channelChangeListener) {
        this.listenerRef = new SoftReference<>(channelChangeListener);

    }

    public static String getCachedChannelJson() {
        return NewsDataCacheDao.getInstance(AppContext.getAppInstance()).queryLocalCityName();

    }

    /**
     * Stores the city through the cache DAO; getCachedChannelJson reads the local city name back
     * through the same DAO.
     */
    public static void saveCity(ICityNode city) {
        NewsDataCacheDao.getInstance(AppContext.getAppInstance()).updateLocalCity(city);
    }

}
