/*
 * Callback through which the news presenter hands a loaded item list to its view.
 */
package com.veltetor.shortCuts.simplenews.presenter;

import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;

import java.util.List;

public interface NewsListView {
    interface NewsLoadListener {
        void onNewsLoaded(List<DfToutiaoNewsItem> data);
    }
}
