/*
 * Base fragment for the address and search entry page. It takes text from urlInput, the
 * quick-insert buttons or a suggestion and turns it into a page load on the BrowserActivity's
 * controller, after which it hides the entry page. Every submission ends in onAction: subclasses
 * store the suggestion through insertSuggestion unless private mode is on, then handleSearch
 * reports statistics and resolves the text against the current search engine's URL template. The
 * engine lives in searchEngine. It is loaded lazily from SearchEngineManager, changed from a popup
 * list, and saved only when topSearchView is false. The activity must be attached through onAttach
 * before any of this runs.
 */
package com.veltetor.search;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veltetor.AppContext;
import com.veltetor.BaseFragment;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.stats.StatsReporter;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.qqstore.QQAppApi;
import com.veltetor.qqstore.model.QQAppBodyBO;
import com.veltetor.search.searchengine.SearchEngineManager;
import com.veltetor.search.searchengine.model.SearchEngineBO;
import com.veltetor.search.suggest.SuggestionItem;
import com.veltetor.search.suggest.TextSuggestion;
import com.veltetor.search.view.AbsUrlInputView;
import com.veltetor.search.view.SuggestPopup;
import com.veltetor.utils.ImageLoadUtil;
import com.veltetor.utils.Logger;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.webframe.UrlUtils;
import com.veltetor.widget.CustomToast;
import com.lzy.okgo.callback.StringCallback;
import com.statistic2345.log.Statistics;
import com.umeng.analytics.MobclickAgent;

public abstract class AbsBrowserSearchFragment extends BaseFragment implements TextWatcher,
        AbsUrlInputView.UrlInputListener2 {
    protected View maskView;
    protected Activity activity;
    protected View contentView;
    protected String pendingUrl;
    /**
     * When true, applySearchEngine does not persist the chosen engine, and handleSearch sends the
     * extra topsearchview reports.
     */
    protected boolean topSearchView;
    protected boolean suggestEnabled = true;
    protected boolean hideSuggest = false;

    protected ImageView searchEngineIcon;
    protected Button goButton;
    protected String query;
    protected AbsUrlInputView urlInput;
    protected FrameLayout suggestFrame;
    protected ListView tipListView;
    protected ViewStub searchEngineStub;
    protected View suggestView;
    /**
     * Stays null until getSearchUrl, applySearchEngine or reloadSearchEngine fills it;
     * handleSearch checks it for null before reading its code.
     */
    protected SearchEngineBO searchEngine = null;
    protected View urlEnterBar;
    protected View enterIconLayout;
    protected View transparentLayout;
    protected ImageView searchIcon;
    protected SuggestPopup suggestPopup;
    protected InputMethodManager inputMethodManager;
    protected static int searchType = 0;
    /**
     * While false, handleSearch loads the URL without checking the network; when true and the
     * device is offline, the no-network toast is shown instead.
     */
    private boolean mShowWarningDialog = false;

    /**
     * Created on first use and shown again on later failures instead of stacking new toasts;
     * onDestroy cancels it and clears the field.
     */
    private Toast mNetToast = null;

    /**
     * Quick-insert buttons put their label into urlInput at the cursor, replacing any selection.
     */
    protected final View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            Button button = (Button)v;
            String text = button.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                // The event key is the label without dots plus a suffix; for example ".com" gives
                // "comTifo".
                String key = text.replace(".", "") + "Tifo";
                MobclickAgent.onEvent(activity, key);
            }

            int start = urlInput.getSelectionStart();
            int end = urlInput.getSelectionEnd();
            if (start > 0 && TextUtils.equals(".", urlInput.getText().toString().substring(start - 1, start))
                && (TextUtils.equals(".com", text) || TextUtils.equals(".cn", text))) {
                urlInput.getText().delete(start - 1, start);
                // The deletion shifted the cursor one place left, so the selection is read again
                // before it is used below.
                start = urlInput.getSelectionStart();
                end = urlInput.getSelectionEnd();
            }

            // When start equals end this deletes nothing; afterwards the selection start is the
            // collapsed cursor, which is where the label goes.
            if (end >= start) {
                urlInput.getText().delete(start, end);
            }
            urlInput.getText().insert(urlInput.getSelectionStart(), text);
        }
    };

    /**
     * Rows of the engine popup hold SearchEngineBO items; picking one applies it, closes the popup
     * and reports the engine code.
     */
    protected final AdapterView.OnItemClickListener suggestItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            SearchEngineBO engine = (SearchEngineBO) adapter.getItem(position);
            applySearchEngine(engine);
            suggestPopup.dismiss();
            StatsReporter.report(new String[]{"searchEventSet", engine.code});
        }
    };

    public SearchEngineBO getSearchEngine() {
        return searchEngine;
    }

    protected final View.OnClickListener toolbarClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.browser_go_btn: {
                    submitSearch();
                } break;

                case R.id.enter_icon_ll: {
                    // The engine icon toggles the popup: a visible popup is closed and the arrow
                    // drawable restored, otherwise the keyboard is hidden and a new popup is
                    // shown.
                    if (suggestPopup != null && suggestPopup.isShowing()) {
                        searchIcon.setImageResource(R.drawable.ico_triangle_sch);
                        suggestPopup.dismiss();
                    } else {
                        hideKeyboard();
                        // A ViewStub inflates only once and loses its parent afterwards, so later
                        // openings reuse the stored suggestView.
                        if (searchEngineStub != null && searchEngineStub.getParent() != null) {
                            suggestView = searchEngineStub.inflate();
                        }
                        suggestPopup = new SuggestPopup(activity, suggestView, suggestItemClickListener, searchIcon);
                        suggestPopup.show();
                    }
                } break;

                case R.id.browser_clear: {
                    urlInput.setText("");
                    StatsReporter.report(new String[]{"clearTtB"});
                } break;

                // Tapping the transparent area outside the bar closes the entry page.
                case R.id.layout_transparent: {
                    hideKeyboard();
                    ((BrowserActivity) activity).hideBrowserUrlPage();
                } break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public void setPendingUrl(String url) {
        // A null argument leaves the previous pendingUrl in place.
        if (url != null) {
            pendingUrl = url;
        }
    }

    public void setHideSuggest(boolean status) {
        this.hideSuggest = status;
    }

    protected abstract void insertSuggestion(TextSuggestion text);
    protected abstract void dismissSuggest();

    public String getSearchUrl() {
        // Loads the current engine on first use; the returned url is the template that gets the
        // keyword in place of "%s".
        if (searchEngine == null) {
            searchEngine = SearchEngineManager.getCurrent(activity);
        }
        return searchEngine.url;
    }

    /**
     * handling suggestion selection.
     * push the suggestion to history.
     * @param item the suggestion item to handle.
     */
    @Override
    public void onAction(TextSuggestion item) {
        if (item != null) {
            // In private mode the suggestion is not handed to insertSuggestion, so nothing reaches
            // history, but the search itself still runs.
            if (!BrowserSettings.privateMode) {
                insertSuggestion(item);
                Logger.debug("UrlEnterListFragment", "In private mode," + "cancel insertSearchKeyword");
            }
            handleSearch(item.getUrl());
        }
    }
    /**
     * Works in two phases. First it sends statistics that depend on whether the text is a URL and
     * on the current tab's kind. Then it loads either a quoted keyword or the resolved URL, hides
     * the entry page and clears the input.
     */
    private void handleSearch(String suggest) {
        boolean isUrl = UrlUtils.isUrl(suggest);
        if (!isUrl) {
            boolean isNewsTab = ((BrowserActivity) activity).getController().getCurrentTab().isNewsPage();
            // With a known engine code, events carry that code; otherwise plain reports are sent
            // without it.
            if (searchEngine != null && !TextUtils.isEmpty(searchEngine.code)) {
                if (isNewsTab) {
                    MobclickAgent.onEvent(activity.getApplicationContext(), "news_toptitlebar_search", searchEngine.code);
                    Statistics.onEvent(activity.getApplicationContext(), "news_toptitlebar_search");
                } else {
                    MobclickAgent.onEvent(activity.getApplicationContext(), "toptitlebar_search", searchEngine.code);
                    Statistics.onEvent(activity.getApplicationContext(), "toptitlebar_search");
                    if (topSearchView == true) {
                        StatsReporter.report(new String[]{"topsearchview_toptitlebar_search"});
                    }
                }
            } else {
                if (isNewsTab) {
                    StatsReporter.report(new String[]{"news_toptitlebar_search"});
                } else {
                    StatsReporter.report(new String[]{"toptitlebar_search"});
                    if (topSearchView == true) {
                        StatsReporter.report(new String[]{"topsearchview_toptitlebar_search"});
                    }
                }
            }
        } else if (activity != null) {
            BrowserActivity ba = (BrowserActivity)activity;
            boolean isHomePage = ba.getController().getCurrentTab().isHomePage();
            boolean isNewsPage = ba.getController().getCurrentTab().isNewsPage();
            if (isNewsPage) {
                StatsReporter.report(new String[]{"news_toptitlebar_search_fangwen"});
            } else {
                if (isHomePage) {
                    StatsReporter.report(new String[]{"toptitlebar_search_fangwen", "home_page"});
                } else {
                    StatsReporter.report(new String[]{"toptitlebar_search_fangwen", "web_page"});
                }
            }
            if (topSearchView == true) {
                StatsReporter.report(new String[]{"topsearchview_toptitlebar_search_fangwen"});
            }
        }

        // A suggestion that begins with the search prefix and ends with the search postfix
        // resources carries its keyword between curly quotes. For example, a suggestion holding
        // “weather” yields the keyword "weather", which is put into the engine template.
        if (suggest != null && suggest.startsWith(AppContext.getApplication().getString(R.string.suggest_search_pre)) &&
                    suggest.endsWith(activity.getString(R.string.suggest_search_postfix))) {
                int start = suggest.indexOf("“", 0);
                // The search for the closing quote starts at the opening one, so the first quoted
                // span is taken.
                int end = suggest.indexOf("”", start);
                String keyword = suggest.substring(start+1, end).trim();
                String url1 = URLUtil.composeSearchUrl(keyword, getSearchUrl(), "%s");
                ((BrowserActivity) activity).getController().loadUrl(url1);
                ((BrowserActivity) activity).hideBrowserUrlPage();
                urlInput.setText("");
        } else {
                // Text that is not that quoted form goes through UrlUtils.resolveUrl together with
                // the engine template; a null result loads nothing and leaves the page open.
                String url = UrlUtils.resolveUrl(AppContext.getApplication(),suggest, true, getSearchUrl());
                if (url != null) {
                    if (!mShowWarningDialog || NetworkUtils2.isConnected(false)) {
                        hideKeyboard();
                        ((BrowserActivity) activity).getController().loadUrl(url);
                        ((BrowserActivity) activity).hideBrowserUrlPage();
                        urlInput.setText("");
                    } else {
                        // The toast is built once from the no-network string and reused on later
                        // attempts.
                        if (mNetToast == null) {
                            mNetToast = CustomToast.createToastFromResource(activity,R.string.net_no_geili, Toast.LENGTH_SHORT);
                            mNetToast.show();
                        } else {
                            mNetToast.show();
                        }
                    }
                }
        }
    }

    /**
     * filling the suggestion into the url input.
     * setting the cursor to the end of the ui's input.
     * @param item the suggestion item to fill in input.
     */
    @Override
    public void onCopySuggestion(String item) {
        if (item != null) {
            urlInput.setText(item);
            Selection.setSelection((Spannable) urlInput.getText(), item.length());
            // Opening the keyboard is guarded and any exception is swallowed, so a failure there
            // does not undo the filled text.
            if (inputMethodManager != null) {
                try {
                    inputMethodManager.showSoftInput(urlInput, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCleanHistory() {}

    @Override
    public void onDismiss() {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClickAssociationBtn(final TextSuggestion item)
    {
        hideKeyboard();
        // Only type-7 SuggestionItem entries react. When the tag matches the fixed label, the app
        // is downloaded. Otherwise the confirm URL is wrapped in a type-2 suggestion and sent
        // through onAction, so it is recorded and loaded like any other choice.
        if (item != null && item.getType() == 7) {
            if (item instanceof SuggestionItem) {
                final SuggestionItem appItem = (SuggestionItem) item;
                if (TextUtils.equals(appItem.getTag(), "应用")) {
                    downloadAppSuggestion(appItem);
                } else {
                    TextSuggestion tmp = new TextSuggestion();
                    tmp.subtitle = appItem.getConfirmUrl();
                    tmp.url = appItem.getConfirmUrl();
                    tmp.title = item.getTitle();
                    tmp.type = 2;
                    onAction(tmp);
                }
                StatsReporter.report(new String[]{"search_click_button", appItem.item.confirmButton});
            }
        }
    }

    private void downloadAppSuggestion(SuggestionItem item) {
        // Returns without action when the item or its payload is missing; an app with an empty
        // apkUrl is neither reported nor downloaded.
        if (item == null || item.item == null) {
            return;
        }
        QQAppBodyBO.QQAppInfoBO app = item.item.convert();
        if (!TextUtils.isEmpty(app.apkUrl)) {
            app.businessId = "2345Search";
            StatsReporter.report(new String[]{"search_app_exposure"});
            // Exposure and click are both reported through requestCallback before the download
            // starts, using the same source string.
            QQAppApi.reportExposure(app, "getSearchSuggestSoft", requestCallback);
            StatsReporter.report(new String[]{"search_app_download"});

            QQAppApi.reportClick(app, "getSearchSuggestSoft", requestCallback);
            DownloadHelpers.startApkDownload(activity, app);
        }
    }

    protected void applySearchEngine(SearchEngineBO engine) {
        if (engine != null) {
            searchEngine = engine;
            loadSiteIcon(engine.img);
            // The change time is stored in whole seconds; for example 1500 ms becomes 1.
            searchEngine.changeTimstamp = System.currentTimeMillis()/1000;
            // From the top search view the choice stays in memory only, so reloadSearchEngine
            // later returns to the saved engine.
            if (topSearchView == false) {
                SearchEngineManager.saveEngine(activity, engine);
            }
        }
    }

    protected void reloadSearchEngine() {
        // Replaces any in-memory choice with the engine SearchEngineManager reports as current and
        // refreshes the icon.
        searchEngine = SearchEngineManager.getCurrent(activity);
        loadSiteIcon(searchEngine.img);
    }

    protected void loadSiteIcon(String siteUrl) {
        // Values found in the bundled icon map are shown from a drawable resource; any other value
        // is loaded as an image URL. Both paths show default_icon as the placeholder.
        if (SearchEngineManager.getEngineIcons().containsKey(siteUrl)) {
            int icoRes = SearchEngineManager.getEngineIcons().get(siteUrl);
            ImageLoadUtil.getInstance(activity).displayResourceWithPlaceholder(
                    icoRes, searchEngineIcon, R.drawable.default_icon);
        } else {
            ImageLoadUtil.getInstance(activity).displayWithPlaceholder(
                    siteUrl, searchEngineIcon, R.drawable.default_icon);
        }
    }

    public void submitSearch() {
        final String text = urlInput.getText().toString().trim();
        // The go button also serves as a cancel button: empty text or the cancel label closes the
        // page instead of searching.
        if (TextUtils.isEmpty(text) || TextUtils.equals(goButton.getText(), getString(R.string.url_enter_cancle))) {
            hideKeyboard();
            // The page is closed 200 ms later, after the keyboard hide has been requested.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((BrowserActivity) activity).hideBrowserUrlPage();
                }
            }, 200l);
            StatsReporter.report(new String[]{"cancelTtB"});
            return;
        }

        hideKeyboard();
        // The text is captured before the 200 ms delay, so edits made during it are ignored. The
        // query goes out as type 3, with the text as title, subtitle and url.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TextSuggestion item = new TextSuggestion();
                item.title = text;
                item.subtitle = text;
                item.url = text;
                item.type = 3;
                onAction(item);
            }
        }, 200l);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both landscape and portrait hide the keyboard; any other orientation value leaves it as
        // it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideKeyboard();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            hideKeyboard();
        }
    }

    public void hideKeyboard() {
        // Hides the keyboard only when there is an attached activity, an active input manager and
        // a focused view with a window token, since the token of that focused view is what gets
        // passed.
        if (getHostActivity() != null && inputMethodManager != null
            && inputMethodManager.isActive() && getHostActivity().getCurrentFocus() != null
            && getHostActivity().getCurrentFocus().getWindowToken() != null) {
            try {
                inputMethodManager.hideSoftInputFromWindow(getHostActivity().getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by the exposure and click reports in downloadAppSuggestion; it only logs success.
     */
    public com.lzy.okgo.callback.Callback requestCallback = new StringCallback() {
        @Override
        public void onSuccess(com.lzy.okgo.model.Response<String> response) {
            Logger.warn("AbsBrowserSearchFragment", "onsuccess");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mNetToast != null) {
            mNetToast.cancel();
            mNetToast = null;
        }
    }

    /**
     * Returns the activity stored in onAttach, which is null before attachment.
     */
    public Activity getHostActivity() { return activity; }

    public boolean isTopSearch() { return topSearchView; }

}
