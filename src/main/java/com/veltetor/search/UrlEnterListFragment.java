/*
 * Lists the user's recent URL-bar inputs, both search terms and addresses, read from
 * UrlEnterInputDatabase by QueryInputLoader under loader id 0. On each onResume the fragment
 * re-reads the global night-mode setting, builds a new SearchHistorySuggestAdapter, puts the clear
 * footer back if needed and forces a load; loader results go to that current adapter. A tap turns
 * the entry into a search URL or a plain URL, opens it in the host BrowserActivity, reports
 * statistics and saves the entry again. A long press opens a BookmarkMenuHelper menu whose delete
 * goes through deleteItem, which reloads through the loader. The footer clears every record after
 * confirmation.
 */
package com.veltetor.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetor.BaseFragment;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.database.UrlEnterInputDatabase;
import com.veltetor.search.suggest.Suggestion;
import com.veltetor.search.suggest.TextSuggestion;
import com.veltetor.search.view.BookmarkMenuHelper;
import com.veltetor.search.view.BookmarkMenuHelper.BookmarkMenuListener;
import com.veltetor.stats.StatsReporter;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.webframe.UrlUtils;
import com.veltetor.widget.CustomDialog;
import com.statistic2345.log.Statistics;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression covers the constructor that takes arguments in place of a no-argument one.
 */
@SuppressLint("ValidFragment")
public class UrlEnterListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<TextSuggestion>>,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BookmarkMenuListener {

    private View wholeLayout;
    private TextView emptyText;
    private View cleanFooter;
    private TextView cleanAllText;
    private View cleanDivider;

    private SearchHistorySuggestAdapter suggestAdapter;
    /**
     * This is the activity passed in at construction. It serves as the loader and adapter context,
     * and click handling casts it to BrowserActivity.
     */
    private Activity activity;

    private ListView listView;
    private CustomDialog clearDialog;
    private BookmarkMenuHelper contextMenuHelper;

    private WeakReference<BrowserUrlEnterFragment> fragmentRef;
    private View emptyView;

    public UrlEnterListFragment(BrowserUrlEnterFragment fragment, boolean isNightMode, Activity activity) {
        this.nightMode = isNightMode;
        this.fragmentRef = new WeakReference<BrowserUrlEnterFragment>(fragment);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.url_enter_inputlist, container, false);
        wholeLayout = view.findViewById(R.id.whole_tab_layout);
        emptyText = (TextView) view.findViewById(R.id.emptytext);
        contextMenuHelper = new BookmarkMenuHelper(getActivity(), this);
        emptyView = view.findViewById(R.id.empty);
        listView = (ListView) view.findViewById(R.id.urlenter_list);
        // The empty view is shown whenever the adapter holds no rows, for example right after
        // clearHistory.
        listView.setEmptyView(emptyView);
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(contextMenuHelper.touchListener);

        cleanFooter = inflater.inflate(R.layout.urlenter_clean_layout, null);
        cleanAllText = (TextView) cleanFooter.findViewById(R.id.urlenter_clean_all);
        cleanDivider = cleanFooter.findViewById(R.id.urlenter_clean_divier);
        // The footer is added once here. The clear dialog removes it, and onResume adds it back
        // when the count is zero.
        listView.addFooterView(cleanFooter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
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

        // The click listener sits on the whole footer view, so a tap anywhere on it opens the
        // clear dialog.
        cleanFooter.setOnClickListener(clearClickListener);
        return  view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (clearDialog != null && clearDialog.isShowing()) {
            clearDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Night mode is re-read from settings on every resume, which overrides the flag given to
        // the constructor.
        nightMode = BrowserSettings.getInstance().isNightModeEnabled();
        applyNightMode(nightMode);
        // applyNightMode runs before the new adapter exists, so the adapter gets its night flag
        // separately on the next line. setAdapter then swaps out the adapter from any earlier
        // resume.
        suggestAdapter = new SearchHistorySuggestAdapter(activity, fragmentRef.get());
        suggestAdapter.setNightMode(nightMode);
        // Checking for zero footers avoids adding cleanFooter twice when it was never removed.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(cleanFooter);
        }
        listView.setAdapter(suggestAdapter);
        // QueryInputLoader does not start loading by itself when it is started, so forceLoad is
        // what actually runs the query on every resume.
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader lives until the fragment is destroyed, not just its view, so it is reused
        // across view recreations.
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public Loader<List<TextSuggestion>> onCreateLoader(int id, Bundle args) {
        // The id is ignored, and every id gets a QueryInputLoader.
        return new QueryInputLoader(activity);
    }

    public void setSuggestions(Loader<List<TextSuggestion>> loader, List<TextSuggestion> suggestions) {
        suggestAdapter.setItems(suggestions);
    }

    @Override
    public void onLoadFinished(Loader<List<TextSuggestion>> loader, List<TextSuggestion> data) {
        setSuggestions(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<List<TextSuggestion>> loader) {
        // Emptying the adapter on reset means it keeps no rows from a loader that no longer
        // exists.
        suggestAdapter.setItems(new ArrayList<TextSuggestion>());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (suggestAdapter == null || getActivity() == null) {
            return;
        }
        StatsReporter.report("urlenterlistfragment_item");
        Suggestion suggestion = suggestAdapter.getSuggestion(position);

        // The description holds the entered text or address; without it there is nothing to open.
        if (suggestion == null || TextUtils.isEmpty(suggestion.getDescription()) || fragmentRef == null || fragmentRef.get() == null) {
            return;
        }

        BrowserUrlEnterFragment fragment = fragmentRef.get();
        if (!TextUtils.isEmpty(suggestion.getDescription())) {
            if (UrlUtils.isSearchText(suggestion.getDescription())) {// 是否为搜索
                // This block only reports statistics. Event names depend on whether the current
                // tab is a news page, and on whether the search engine has a non-empty code, which
                // is then sent as the event value.
                boolean isFromNews = ((BrowserActivity) activity).getController().getCurrentTab().isNewsPage();

                if (fragment.getSearchEngine() != null && !TextUtils.isEmpty(fragment.getSearchEngine().code)) {
                    if (isFromNews) {
                        MobclickAgent.onEvent(activity.getApplicationContext(), "news_toptitlebar_search", fragmentRef.get().getSearchEngine().code);
                        Statistics.onEvent(activity.getApplicationContext(), "news_toptitlebar_search");
                    } else {
                        MobclickAgent.onEvent(activity.getApplicationContext(), "toptitlebar_search", fragmentRef.get().getSearchEngine().code);
                        Statistics.onEvent(activity.getApplicationContext(), "toptitlebar_search");

                        if (fragment.isTopSearch()) {
                            StatsReporter.report("topsearchview_toptitlebar_search");
                        }
                    }
                } else {
                    if (isFromNews) {
                        StatsReporter.report("news_toptitlebar_search");
                    } else {
                        StatsReporter.report("toptitlebar_search");

                        if (fragment.isTopSearch()) {
                            StatsReporter.report("topsearchview_toptitlebar_search");
                        }
                    }
                }
            } else if (activity != null) {
                // A non-search entry counts as a visit, labelled by tab type: news page, home page
                // or web page.
                boolean isHomePage = ((BrowserActivity) activity).getController().getCurrentTab().isHomePage();
                if (((BrowserActivity) activity).getController().getCurrentTab().isNewsPage()) {
                    StatsReporter.report("news_toptitlebar_search_fangwen");
                } else if (isHomePage) {
                    StatsReporter.report("toptitlebar_search_fangwen", "home_page");
                } else {
                    StatsReporter.report("toptitlebar_search_fangwen", "web_page");
                }
                if (fragment.isTopSearch()) {
                    StatsReporter.report("topsearchview_toptitlebar_search_fangwen");
                }
            }
        }

        String currentText = null;
        if (suggestion.getDescription() != null && UrlUtils.isSearchText(suggestion.getDescription())) {
            // Search text becomes a search URL built from the URL-entry fragment's search URL.
            currentText = UrlUtils.buildSearchUrl(fragment.getHostActivity(), suggestion.getDescription(), true, fragment.getSearchUrl());
        } else if (suggestion.getDescription() != null) {
            currentText = suggestion.getDescription();
            // Add a scheme when the text only becomes a valid URL with one
            if (!UrlUtils.isValidUrl(currentText) && UrlUtils.isValidUrl("http://" + currentText)) {
                currentText = "http://" + currentText;
            }
        } else {
            return;
        }
        // The keyboard is hidden before the page loads and the URL-entry page closes.
        fragment.hideKeyboard();
        if (fragment.getHostActivity() != null) {
            ((BrowserActivity) fragment.getHostActivity()).getController().loadUrl(currentText);
            ((BrowserActivity) fragment.getHostActivity()).hideBrowserUrlPage();
        }

        // The entry is saved again only when it has both a description and a title.
        // saveSearchRecord also skips saving in private mode.
        if (!TextUtils.isEmpty(suggestion.getDescription()) && !TextUtils.isEmpty(suggestion.getTitle())) {
            saveSearchRecord(suggestion);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (getActivity() != null) {
            StatsReporter.report("urlenterhistoryfragment_item_one");
        }
        Suggestion suggestion = suggestAdapter.getSuggestion(position);
        if (suggestion != null) {
            // The helper is normally created in onCreateView; this rebuilds it if the field is
            // null.
            if(contextMenuHelper == null)
                contextMenuHelper = new BookmarkMenuHelper(getActivity(), this);
            // The url is the id later handed to deleteItem and then to deleteById.
            contextMenuHelper.setSelectedItem(suggestion.getUrl());
            contextMenuHelper.showMenu(listView);

            if (fragmentRef.get() != null) {
                fragmentRef.get().hideKeyboard();

                // The URL-entry fragment's bottom bar is hidden while the menu is up; nothing in
                // this class shows it again.
                fragmentRef.get().bottomBar.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * Copies the fields across: description becomes subtitle, tag becomes label, and title and
     * type keep their names. packageName is cleared, and the result is added through
     * UrlEnterInputDatabase.addEntry.
     */
    private void saveSearchRecord(Suggestion suggestion) {
        // While the static private-mode flag is set, nothing is written.
        if (!BrowserSettings.privateMode) {
            if (suggestion != null) {
                TextSuggestion textSuggestion = new TextSuggestion();
                textSuggestion.packageName = null;
                textSuggestion.subtitle = suggestion.getDescription();
                textSuggestion.title = suggestion.getTitle();
                textSuggestion.type = suggestion.getType();
                textSuggestion.label = suggestion.getTag();
                UrlEnterInputDatabase.getInstance().addEntry(textSuggestion);
            }
        }
    }

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                StatsReporter.report("urlenterlistfragment_clear");

                // Each tap builds a new dialog, and the field keeps the latest one so onPause can
                // dismiss it.
                clearDialog = new CustomDialog(getActivity());
                clearDialog.show();
                clearDialog.setMessage(R.string.clean_inputhitory_text);
                clearDialog.setPositiveButtonBackground(R.drawable.btn_dialog_clearhistory);
                clearDialog.setPositiveButtonText(R.string.dialog_his_clear);
                clearDialog.setPositiveButtonTextColor(R.color.dialog_clearhistory_text_clear);

                clearDialog.setPositiveButtonClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        clearDialog.dismiss();

                        clearHistory();

                        // Removing the footer hides clear-all once the list is empty. onResume
                        // restores it on the next resume.
                        if (listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(cleanFooter);
                        }

                    }
                });
            }

        }
    };

    /**
     * Empties the database table and the shown list directly, without going through the loader.
     * suggestAdapter is only set from the first onResume onward.
     */
    public void clearHistory() {
        UrlEnterInputDatabase.getInstance().clearRecords();
        suggestAdapter.setItems(new ArrayList<TextSuggestion>());
    }

    @Override
    public void deleteItem(String currentUrlId) {
        UrlEnterInputDatabase.getInstance().deleteById(currentUrlId);
        // A restart through the loader reads the database again, so the list reflects the row just
        // deleted.
        reloadSuggestions();
    }

    public void reloadSuggestions() {
        // getLoaderManager needs the fragment to be attached, and the adapter exists only after
        // onResume, so either gap skips the reload.
        if (isAdded() && suggestAdapter != null) {
            // restartLoader throws away loader 0 and builds a new one through onCreateLoader.
            // forceLoad then starts its query.
            getLoaderManager().restartLoader(0, null, this).forceLoad();
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void applyNightMode(Boolean isNightMode) {
        // The flag is stored first. The adapter can still be null during the first onResume, which
        // is why its update is guarded.
        nightMode = isNightMode;
        if (suggestAdapter != null) {
            suggestAdapter.setNightMode(isNightMode);
        }
        // Only night colours are applied; passing false leaves the views as they are.
        if (isNightMode) {
            if (cleanAllText != null) {
                cleanAllText.setTextColor(getResources().getColorStateList(R.color.urlenter_clean_night_color));
                cleanAllText.setBackgroundResource(R.drawable.urlenter_listitem_night_color);
            }
            if (cleanDivider != null) {
                cleanDivider.setBackgroundColor(getResources().getColor(R.color.urlenter_list_divider_color_n));
            }
            if (wholeLayout != null) {
                wholeLayout.setBackgroundResource(R.color.urlenter_whole_night_bg);
            }
            if (emptyText != null) {
                emptyText.setTextColor(getResources().getColorStateList(R.color.urlenter_empty_text_normal_n));
            }
        }
    }

    /**
     * A static nested loader, so it holds no reference to the fragment. AsyncTaskLoader runs
     * loadInBackground off the main thread and delivers the result to onLoadFinished on the main
     * thread.
     */
    public static class QueryInputLoader extends AsyncTaskLoader<List<TextSuggestion>> {

        public QueryInputLoader(Context context) {
            super(context);
        }

        @Override
        public List<TextSuggestion> loadInBackground() {
            return loadQueries();
        }

        public List<TextSuggestion> loadQueries() {
            // How many entries are returned, and in what order, is decided by
            // UrlEnterInputDatabase.getRecentEntries.
            return UrlEnterInputDatabase.getInstance().getRecentEntries();
        }
    }
}
