/*
 * Lists up to 30 recent browsing-history entries under the URL-entry screen and keeps that list
 * current. The lifecycle order matters here. onCreate keeps the LoaderManager, onCreateView builds
 * the views and the menu helper and registers a ContentObserver on the history URI, and
 * onActivityCreated wires the listeners, the footer and the adapter. onResume starts loader 1, and
 * onDestroyView undoes the observer and the loader. Loader results and observer-triggered reloads
 * both end in HistoryAdapter.setItems. A tap opens the entry's URL in the host BrowserActivity. A
 * long press opens a BookmarkMenuHelper menu whose delete comes back through deleteItem. The
 * footer's clear-all text asks for confirmation and then deletes every history entry.
 */
package com.veltetor.search;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetor.BaseFragment;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.browser.BrowserContract;
import com.veltetor.browser.history.HistoryItem;
import com.veltetor.browser.history.HistoryItemLoader;
import com.veltetor.browser.history.HistoryUtil;
import com.veltetor.search.view.BookmarkMenuHelper;
import com.veltetor.search.view.BookmarkMenuHelper.BookmarkMenuListener;
import com.veltetor.stats.StatsReporter;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.widget.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The lint suppression covers the argument-taking constructor, since fragments are expected to
 * have only a public no-argument one.
 */
@SuppressLint("ValidFragment")
public class UrlEnterHistoryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<HistoryItem>>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BookmarkMenuListener {

    private FrameLayout wholeLayout;
    private TextView emptyText;
    private View cleanFooter;
    private TextView cleanAllText;
    private View cleanDivider;

    private HistoryAdapter historyAdapter;
    private ListView historyList;
    private LoaderManager loaderManager;
    private CustomDialog clearDialog;
    private BookmarkMenuHelper contextMenuHelper;
    /**
     * A weak reference, so this list does not keep the URL-entry fragment alive; get() can return
     * null once that fragment is gone.
     */
    private WeakReference<BrowserUrlEnterFragment> fragmentRef;

    // Reloads the history list whenever the history table changes
    private ContentObserver historyObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // Loader 1 only exists between initLoader in onResume and destroyLoader in
            // onDestroyView; outside that window a change is ignored. forceLoad re-runs the query
            // on the existing loader.
            if (loaderManager != null && loaderManager.getLoader(1) != null) {
                loaderManager.getLoader(1).forceLoad();
            }
        }
    };

    /**
     * The home flag becomes the starting nightMode, which onActivityCreated hands to the adapter
     * and to applyNightMode.
     */
    public UrlEnterHistoryFragment(BrowserUrlEnterFragment fragment, boolean home) {
        this.nightMode = home;
        this.fragmentRef = new WeakReference<BrowserUrlEnterFragment>(fragment);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because onResume, onDestroyView and the observer all use it.
        loaderManager = getLoaderManager();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // historyList and contextMenuHelper are set in onCreateView, which runs before this
        // method, so they are non-null here.
        historyList.setOnItemLongClickListener(this);
        historyList.setOnItemClickListener(this);
        historyList.setOnTouchListener(contextMenuHelper.touchListener);

        cleanFooter = LayoutInflater.from(getContext()).inflate(R.layout.urlenter_clean_layout, null);
        cleanAllText = (TextView) cleanFooter.findViewById(R.id.urlenter_clean_all);
        cleanAllText.setText(R.string.clean_hitory_text);
        cleanDivider = cleanFooter.findViewById(R.id.urlenter_clean_divier);
        // The footer is added before setAdapter, which ListView needs for footers on older
        // platform versions.
        historyList.addFooterView(cleanFooter);

        historyAdapter = new HistoryAdapter(getActivity(), nightMode);
        historyList.setAdapter(historyAdapter);

        // Any change of scroll state, such as a drag starting or a fling stopping, hides the soft
        // keyboard.
        historyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (fragmentRef != null && fragmentRef.get() != null) {
                    fragmentRef.get().hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        cleanAllText.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    StatsReporter.report("urlenterhistoryfragment_clear");
                    showClearDialog();
                }
            }
        });

        // This must come after the adapter is created, because applyNightMode calls historyAdapter
        // without a null check.
        applyNightMode(nightMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.url_enter_historylist, container, false);
        wholeLayout = (FrameLayout) view.findViewById(R.id.whole_tab_layout);
        emptyText = (TextView) view.findViewById(R.id.emptytext);
        contextMenuHelper = new BookmarkMenuHelper(getActivity(), this);
        historyList = (ListView) view.findViewById(R.id.urlenter_list);
        historyList.setEmptyView(view.findViewById(R.id.empty));
        // notifyForDescendants is false, so only notifications for this exact URI trigger a
        // reload. The matching unregister is in onDestroyView.
        getContext().getContentResolver().registerContentObserver(BrowserContract.History.CONTENT_URI.buildUpon().build(), false, historyObserver);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause keeps the confirmation dialog from staying on screen once the
        // fragment is no longer in front.
        if (clearDialog != null && clearDialog.isShowing()) {
            clearDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses loader 1 if it already exists, and otherwise builds it through
        // onCreateLoader. forceLoad makes every resume query again, even when cached data exists.
        loaderManager.initLoader(1, null, this).forceLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().getContentResolver().unregisterContentObserver(historyObserver);
        // Destroying the loader with the view means the next onResume builds a fresh one.
        loaderManager.destroyLoader(1);
    }

    @Override
    public Loader<List<HistoryItem>> onCreateLoader(int id, Bundle args) {
        HistoryItemLoader loader = null;
        switch (id) {
            case 1:
                loader = new HistoryItemLoader(getContext());
                // The sort-order text carries only a LIMIT clause, which caps the result at 30
                // rows.
                loader.setSortOrder(" limit 30");
                break;

            default:
                break;

        }
        // Any id other than 1 returns null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<HistoryItem>> loader, List<HistoryItem> data) {
        setHistoryItems(loader, data);
    }

    public void setHistoryItems(Loader<List<HistoryItem>> loader, List<HistoryItem> data) {
        // A load can finish before onActivityCreated has created the adapter; in that case the
        // data is dropped.
        if (historyAdapter != null) {
            historyAdapter.setItems(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<HistoryItem>> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (getActivity() != null) {
            StatsReporter.report("urlenterhistoryfragment_item");
            if (historyAdapter != null) {
                HistoryItem historyItem = (HistoryItem) historyAdapter.getItem(position);
                // Only entries with a non-empty URL navigate. The URL is loaded in the host's
                // controller, and then the URL-entry page is hidden.
                if (historyItem != null && !TextUtils.isEmpty(historyItem.getUrl())) {
                    fragmentRef.get().hideKeyboard();

                    BrowserActivity hostActivity = (BrowserActivity) fragmentRef.get().getHostActivity();
                    if (hostActivity != null) {
                        hostActivity.getController().loadUrl(historyItem.getUrl());
                        hostActivity.hideBrowserUrlPage();
                    }
                }
            }
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (getActivity() != null) {
            StatsReporter.report("urlenterhistoryfragment_item_one");
        }
        HistoryItem item = (HistoryItem) historyAdapter.getItem(position);
        if (item != null && !TextUtils.isEmpty(item.getUrl())) {
            // The history id is what the menu later hands back to deleteItem.
            contextMenuHelper.setSelectedItem(item.getId());
        }

        if (item != null && !TextUtils.isEmpty(item.getUrl()) && contextMenuHelper != null && historyList != null) {
            contextMenuHelper.showMenu(historyList);
        }

        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }

    @Override
    public void deleteItem(String currentUrlId) {
        // There is no explicit reload here. The list refreshes only if the deletion notifies the
        // history URI watched by historyObserver.
        HistoryUtil.deleteHistoryItem(getActivity(), currentUrlId);
    }


    @SuppressLint("ResourceAsColor")
    @Override
    public void applyNightMode(Boolean isNightMode) {
        // The adapter gets the flag whether it is true or false. The views below are recoloured
        // only for true, and false leaves their current colours.
        historyAdapter.setNightMode(isNightMode);
        historyAdapter.notifyDataSetChanged();
        if (isNightMode) {
            if (wholeLayout != null) {
                wholeLayout.setBackgroundResource(R.color.urlenter_list_night_bg);
            }
            if (emptyText != null) {
                emptyText.setTextColor(getResources().getColorStateList(R.color.urlenter_empty_text_normal_n));
            }
            if (cleanAllText != null) {
                cleanAllText.setTextColor(getResources().getColorStateList(R.color.urlenter_clean_night_color));
                cleanAllText.setBackgroundResource(R.drawable.urlenter_listitem_night_color);
            }
            if (cleanDivider != null) {
                cleanDivider.setBackgroundColor(getResources().getColor(R.color.urlenter_list_divider_color_n));
            }
        }
    }

    /**
     * A new dialog is built on each call, and the field keeps the latest one so onPause can
     * dismiss it.
     */
    private void showClearDialog() {
        clearDialog = new CustomDialog(getActivity(), R.layout.dialog_clearhistory);
        clearDialog.show();

        TextView tvHis = (TextView) clearDialog.findViewById(R.id.dialog_clearhistory_text);
        tvHis.setText(R.string.dialog_clean_his_message);
        TextView tvHistorySub = (TextView) clearDialog.findViewById(R
                .id.dialog_clearhistory_subtext);
        tvHistorySub.setText(R.string.dialog_his_hint);
        // The dialog text colour follows the global BrowserSettings night flag, not this
        // fragment's nightMode.
        if (BrowserSettings.getInstance().isNightMode()) {
            tvHis.setTextColor(getActivity().getResources().getColor(R.color.dialog_text_n_color));
            tvHistorySub.setTextColor(getActivity().getResources().getColor(R.color.dialog_text_n_color));
        }
        clearDialog.setPositiveButtonBackground(R.drawable.btn_dialog_clearhistory);
        clearDialog.setPositiveButtonText(R.string.dialog_his_clear);
        clearDialog.setPositiveButtonTextColor(R.color.dialog_clearhistory_text_clear);

        clearDialog.setPositiveButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearDialog.dismiss();

                // After clearing, the footer is removed so clear-all is no longer offered. It is
                // added again only when onActivityCreated runs for a new view.
                HistoryUtil.deleteAllHistory();

                if (historyList.getFooterViewsCount() > 0) {
                    historyList.removeFooterView(cleanFooter);
                }

            }
        });
    }
}
