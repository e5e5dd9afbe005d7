/*
 * Caches news-feed ads per page and serves them one at a time for position 0. load takes a
 * NewsResult and files its topNews as pending items and its feedNews as shown items, both keyed by
 * the result's title. invoke passes on to fetchItem, which reads a category id from the first
 * extra parameter. It then removes the first pending item stored under that key and wraps it in a
 * ToutiaoAdItem. A lookup succeeds only when that category id equals a title used in an earlier
 * load.
 */
package com.veltetor.adhome.toutiao;

import android.text.TextUtils;

import com.veltetor.adhome.AdManager;
import com.veltetor.adhome.model.AdResult;
import com.veltetor.adhome.model.AdRuleModel;
import com.veltetor.adhome.toutiao.item.ToutiaoAdItem;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToutiaoAdProvider implements AdManager {

    /**
     * Maps a page title to the items still waiting to be shown.
     */
    private Map<String, List<DfToutiaoNewsItem>> pendingItems = new HashMap<>();
    private Map<String,List<DfToutiaoNewsItem>> shownItems = new HashMap<>();

    @Override
    public Object invoke(String pageName, int position, Object... params) {
        return fetchItem(pageName, position, params);
    }

    @Override
    public boolean tryShow(String pageName, int position) {
        switch (position) {
            case 0:
                // Answers true when any title has an entry, whatever pageName is given and even if
                // that entry's list has since been emptied.
                return (!pendingItems.isEmpty()) ? true : false;
            default:
                return false;
        }
    }

    @Override
    public void load(int loadType, AdResult result) {
        // Only NewsResult values with a non-empty title are cached; any other result is ignored.
        if (result != null && (result instanceof AdResult.NewsResult)) {
            String pageName = ((AdResult.NewsResult) result).title;
            if (!TextUtils.isEmpty(pageName)) {
                List<DfToutiaoNewsItem> pendingNews = ((AdResult.NewsResult) result).topNews;
                if (pendingNews != null) {
                    cachePendingItems(pendingNews, pageName);
                }
                List<DfToutiaoNewsItem> shownNews = ((AdResult.NewsResult) result).feedNews;
                if (shownNews != null) {
                    cacheShownItems(shownNews,pageName);
                }

            }
        }
    }

    @Override
    public void fallbackShow(String pageName, int position) {
    }

    @Override
    public AdRuleModel getRule() {
        // This provider has no rule.
        return null;
    }

    public ToutiaoAdItem fetchItem(String pageName, int position, Object... params) {
        ToutiaoAdItem item = null;
        // A null parameter array yields null. If the first parameter is missing or not a String,
        // the empty category id then makes takePendingItem return null.
        if (params == null) {
            return item;
        }
        String categoryId = "";
        if (params.length > 0 && params[0] instanceof String) {
            categoryId = (String) params[0];
        }
        switch (position) {
            case 0:
                item = takePendingItem(categoryId);
                break;
        }
        return item;
    }

    /**
     * A null or empty list leaves any earlier cache for the key untouched.
     */
    private void cachePendingItems(List<DfToutiaoNewsItem> itemList, String key) {
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        // An existing list is refilled in place. A new key stores the caller's list itself, so
        // later takes remove items from that same list.
        if (pendingItems.containsKey(key) && pendingItems.get(key) != null) {
            pendingItems.get(key).clear();
            pendingItems.get(key).addAll(itemList);
        } else {
            pendingItems.put(key, itemList);
        }
    }

    /**
     * Follows the same replace-or-store rules as cachePendingItems, but on the shown map.
     */
    private void cacheShownItems(List<DfToutiaoNewsItem> itemList, String key) {
        if(itemList == null || itemList.isEmpty()){
            return;
        }
        if (shownItems.containsKey(key) && shownItems.get(key) != null) {
            shownItems.get(key).clear();
            shownItems.get(key).addAll(itemList);
        } else {
            shownItems.put(key, itemList);
        }
    }

    private ToutiaoAdItem takePendingItem(String categoryId) {
        ToutiaoAdItem item = null;
        if (TextUtils.isEmpty(categoryId)) {
            return item;
        }
        // Only an exact key match counts; a missing or empty list yields null.
        List<DfToutiaoNewsItem> newsItems = pendingItems.get(categoryId);
        if (newsItems == null || newsItems.size() < 1) {
            return item;
        }
        DfToutiaoNewsItem firstItem = newsItems.get(0);
        // Removing the head means repeated calls walk the list in order: after three calls on a
        // list of three, the next call returns null.
        newsItems.remove(firstItem);
        ToutiaoAdItem adItem = new ToutiaoAdItem(firstItem, categoryId);
        return adItem;
    }

}
