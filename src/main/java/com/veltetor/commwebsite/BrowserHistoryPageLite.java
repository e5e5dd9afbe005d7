/*
 * Shows browsing history as an expandable list in one tab and passes a tapped entry's title and
 * URL to the listener held by the base fragment. History is reloaded on every resume through a
 * loader, whose result replaces the adapter's items and expands the first group. The loader is
 * destroyed together with the view.
 */
package com.veltetor.commwebsite;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ToggleButton;

import com.veltetor.R;
import com.veltetor.browser.history.HistoryItem;
import com.veltetor.browser.history.HistoryItemLoader;
import com.veltetor.browser.history.HistoryLiteAdapter;
import com.veltetor.browser.history.HistoryUtil;

import java.util.List;

public class BrowserHistoryPageLite extends QuickLinksBaseFrament implements
        LoaderManager.LoaderCallbacks<List<HistoryItem>>, ExpandableListView.OnChildClickListener {

    private ExpandableListView historyList;
    private final static int HISTORY_LOADER = 1;
    private HistoryLiteAdapter historyAdapter;

    @Override
    public void onLoadFinished(Loader<List<HistoryItem>> loader, List<HistoryItem> data) {
        showHistory(loader, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.history, container, false);
        historyList = (ExpandableListView) v.findViewById(R.id.history);
        this.historyList.setEmptyView(v.findViewById(R.id.history_empty));
        // Keeps the group's arrow toggle in step with the state the group is about to enter;
        // returning false lets the list expand or collapse the group as usual.
        historyList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int position, long id) {
                ToggleButton toggleBtn = (ToggleButton) view.findViewById(R.id.web_group_arraw_right);
                if (toggleBtn != null) {
                    if (!historyList.isGroupExpanded(position)) {
                        toggleBtn.setChecked(true);
                    } else {
                        toggleBtn.setChecked(false);
                    }
                }
                return false;
            }
        });
        this.historyList.setOnChildClickListener(this);
        historyAdapter = new HistoryLiteAdapter(getActivity(), false);
        historyList.setAdapter(historyAdapter);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader drops any earlier result and forceLoad starts loading at once, so each
        // resume shows the current history.
        getLoaderManager().restartLoader(HISTORY_LOADER, null, this).forceLoad();
    }

    @Override
    public void onLoaderReset(Loader<List<HistoryItem>> loader) {
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i2, long l) {
        HistoryItem item = ((HistoryItem) historyAdapter.getChild(i, i2));
        // Passes the tapped entry's title and URL on; returning false keeps the default child
        // click handling.
        listener.addQuickLinks(item.getTitle(), item.getUrl());
        return false;
    }

    @Override
    public Loader<List<HistoryItem>> onCreateLoader(int id, Bundle args) {
        Loader<List<HistoryItem>> loader = null;
        switch (id) {
            case HISTORY_LOADER:
                loader = new HistoryItemLoader(getActivity());
                break;
            default:
                break;
        }
        return loader;
    }

    public void showHistory(Loader<List<HistoryItem>> loader,
                            List<HistoryItem> data) {
        // Results from any other loader id are ignored.
        switch (loader.getId()) {
            case HISTORY_LOADER:
                historyAdapter.setItems(data);
                historyList.expandGroup(0);
                return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getLoaderManager().destroyLoader(HISTORY_LOADER);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the stored history selection preference when the fragment is destroyed.
        HistoryUtil.clearSelectedPreference(getActivity());
    }
}
