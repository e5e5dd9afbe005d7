/*
 * Title bar for web pages. It shows a favicon or search engine icon, the page or search title, and
 * a refresh/stop or search button, and it routes taps on them to the browser. setTitleBar must run
 * before any click or page callback, because onClick and reloadOrStop dereference the baseUi and
 * titleBarCallback it supplies. Page events (onPageFinished, onPageTitleReset) flow into
 * updateTitleBar. That method picks search-result mode or plain web mode and hands the chosen text
 * to updateTitleText and setTitleText. Taps on the left icon, the title or the bar open the URL
 * input page, while the right icon and the search button reload, stop or repeat a search.
 */
package com.veltetor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.AppContext;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.search.searchengine.SearchEngineHelper;
import com.veltetor.search.searchengine.SearchEngineManager;
import com.veltetor.search.searchengine.model.SearchEngineBO;
import com.veltetor.utils.AboutUrls;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.ImageLoadUtil;
import com.veltetor.webframe.BaseUi;
import com.veltetor.webframe.BrowserFrame;
import com.veltetor.webframe.Controller;
import com.veltetor.webframe.Tab;
import com.veltetor.webframe.UrlUtils;
import com.veltetor.webframe.controller.TabController;

public class NavigationBarBase extends RelativeLayout implements View.OnClickListener {
    protected TabController uiController;
    protected BaseUi baseUi;
    protected ImageView leftIcon;
    protected ImageView rightIcon;
    protected TextView titleText;
    protected BrowserNavigationView titleBarCallback;
    protected TextView searchButton;

    public NavigationBarBase(Context context) {
        super(context);
    }

    public NavigationBarBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationBarBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The child views are looked up only here, after inflation, so no click or title method may
     * run before this.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rightIcon = (ImageView) this.findViewById(R.id.urlbar_right);
        rightIcon.setOnClickListener(this);
        leftIcon = (ImageView) this.findViewById(R.id.urlbar_left);
        leftIcon.setOnClickListener(this);
        titleText = (TextView) this.findViewById(R.id.urlbar_urltext);
        titleText.setOnClickListener(this);
        setOnClickListener(this);
        searchButton = (TextView) this.findViewById(R.id.urlbar_search_btn);
        searchButton.setOnClickListener(this);

    }

    /**
     * uiController is later cast to Controller and baseUi to BrowserFrame, so the navigation view
     * must hand out objects of those types.
     */
    public void setTitleBar(BrowserNavigationView browserNavigationView) {
        titleBarCallback = browserNavigationView;
        baseUi = titleBarCallback.getUi();
        uiController = titleBarCallback.getUiController();

    }

    /**
     * left icon :favicon
     *
     * @param currentTab
     */
    private void setLeftIcon(Tab currentTab) {
        if (currentTab == null) {
            return;
        }
        //取搜索提供的url
        String searchUrl = currentTab.getOriginalUrl();

        //根据url取search engine
        SearchEngineBO engine = SearchEngineHelper.findEngine(searchUrl);

        // When findEngine and matchesEngine both accept the original URL, that engine's icon is
        // shown. It is a bundled drawable when engine.img is a key of the icon table, otherwise an
        // image loaded from engine.img, with the earth icon as placeholder in both cases.
        if (SearchEngineHelper.matchesEngine(engine, searchUrl) && engine != null) {
            if (SearchEngineManager.getEngineIcons().containsKey(engine.img)) {
                ImageLoadUtil.getInstance(getContext()).displayResourceWithPlaceholder(SearchEngineManager.getEngineIcons().get(engine.img).intValue(), leftIcon, R.drawable.ic_favicon_earth_selector);
            } else {
                ImageLoadUtil.getInstance(getContext()).displayWithPlaceholder(engine.img, leftIcon, R.drawable.ic_favicon_earth_selector);
            }
        } else {
            // Otherwise the search icon appears only for about:blank or about:homepage while the
            // home page is showing; every other page gets the earth icon.
            if (baseUi.isHomePageShowing()
                    && (TextUtils.equals(currentTab.getPageUrl(), "about:blank") || TextUtils.equals(
                    currentTab.getPageUrl(), "about:homepage"))) {
                leftIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_favicon_search_selector));
            } else {
                leftIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_favicon_earth_selector));
            }
        }
    }

    @Override
    public void onClick(final View view) {
        // The bottom nav bar's popups close on every click, before the click is dispatched.
        baseUi.getBottomNavBar().dismissPopups();
        // Any view without its own case, including the bar itself, opens URL input like the left
        // icon and title. The right button does nothing while the home page is showing.
        switch (view.getId()) {
            case R.id.urlbar_left:
                openUrlInput();
                break;
            case R.id.urlbar_urltext:
                openUrlInput();
                break;
            case R.id.urlbar_right:
                if (!baseUi.isHomePageShowing()) {
                    reloadOrStop();
                }
                break;
            case R.id.urlbar_search_btn:
                submitSearch();
                break;
            default:
                openUrlInput();
                break;
        }
    }

    private void submitSearch() {
        Tab currentTab = null;
        // With no controller or tab, nothing happens. A URL whose keyword is valid and whose
        // engine is known is rebuilt from the keyword and engine.url, then loaded. Any other URL
        // falls back to reload or stop.
        if (uiController != null
                && (currentTab = uiController.getCurrentTab()) != null) {

            String url = currentTab.getOriginalUrl();
            if (!TextUtils.isEmpty(url)) {
                String keyword = UrlUtils.getSearchKeyword(url);
                if (UrlUtils.isValidKeyword(keyword)) {
                    SearchEngineBO engine = SearchEngineHelper.findEngine(url);
                    if (engine != null) {
                        String searchUrl = UrlUtils.buildSearchUrl(AppContext.getApplication(), keyword, true, engine.url);
                        ((BrowserActivity) getContext()).getController().loadUrl(searchUrl);
                        return;
                    }
                }
            }
            reloadOrStop();
        }
    }

    public void openUrlInput() {
        // Fast repeated clicks are dropped. Unlike submitSearch, this needs a non-null controller
        // and current tab. The title comes from the current entry of the back-forward list and may
        // stay null.
        if (AppUtils.isFastRepeatClick()) {
            return;
        }
        String url = null;
        String title = null;
        WebHistoryItem currentHistoryItem = null;
        WebView webView = uiController.getCurrentTab().getHistoryWebView();
        url = webView.getUrl();
        if (webView.copyBackForwardList() != null) {
            currentHistoryItem = webView.copyBackForwardList().getItemAtIndex(webView.copyBackForwardList().getCurrentIndex());
        }
        if (currentHistoryItem != null) {
            title = currentHistoryItem.getTitle();
        }
        ((BrowserActivity) getContext()).showBrowserUrlPage(uiController.getCurrentTab().isIncognito(), url, title);
        StatsReporter.report(new String[]{"inputurlTtB", "web_page"});

        // A second statistics event marks inputs opened from a search result page.
        if (SearchEngineHelper.isSearchUrl(url)) {
            StatsReporter.report(new String[]{"topsearchview_inputurlTtB"});
        }
    }

    public void setStopIcon() {
        rightIcon.setImageDrawable(getResources().getDrawable(R.drawable.btn_titlebar_stop));

        // Outside the home page the bottom navigation buttons mirror the state: stop shown,
        // refresh hidden.
        if (baseUi != null && !((Controller) uiController).isHomePage()) {
            if (((BrowserFrame) baseUi).getNavigationButtons() != null) {
                ((BrowserFrame) baseUi).getNavigationButtons().setStopVisible(true);
                ((BrowserFrame) baseUi).getNavigationButtons().setRefreshVisible(false);
            }
        }
    }

    public void setRefreshIcon() {
        // The top icon is swapped only while it is shown, since search mode hides it; the bottom
        // buttons are updated either way.
        if (rightIcon.isShown()) {
            rightIcon.setImageDrawable(getResources().getDrawable(R.drawable.btn_titlebar_refresh));
        }
        if (baseUi != null) {
            if (!((Controller) uiController).isHomePage()) {
                if (((BrowserFrame) baseUi).getNavigationButtons() != null) {
                    ((BrowserFrame) baseUi).getNavigationButtons().setStopVisible(false);
                    ((BrowserFrame) baseUi).getNavigationButtons().setRefreshVisible(true);
                }
            }
        }
    }

    /**
     * Raised by onPageStarted and lowered 500 ms later by a Runnable posted to a Handler on the
     * calling thread's Looper.
     */
    private boolean pageStarting;

    public void onPageStarted(Tab tab) {
        pageStarting = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageStarting = false;
            }
        }, 500L);
    }

    public void onPageFinished(Tab tab) {
        // Null or invalid tabs are ignored. The page URL is passed as the web title, so a plain
        // page shows its URL unless the search rule applies.
        if (tab == null || !tab.isValid()) {
            return;
        }
        setLeftIcon(tab);
        updateTitleBar(tab, tab.getPageUrl());
    }

    private void reloadOrStop() {
        if (uiController != null) {
            // While loading, this stops the page. If the page had reached at most 20 percent and
            // its title is about:blank or about:homepage, it then loads about:homepage. When idle,
            // the main web view reloads. A playing video is stopped after either action.
            if (titleBarCallback.isLoading()) {
                uiController.stopLoading();
                WebView webview = uiController.getCurrentTab().getWebView();
                if (webview != null && webview.getProgress() <= 20) {
                    if (TextUtils.equals(webview.getTitle(), "about:blank")
                            || TextUtils.equals(webview.getTitle(), "about:homepage")) {
                        webview.loadUrl("about:homepage");
                    }
                }

                StatsReporter.report(new String[]{"stopTtB"});
            } else {
                StatsReporter.report(new String[]{"refreshTtB"});
                if (uiController.getMainWebView() != null) {
                    uiController.getMainWebView().reload();
                }
            }
            if (baseUi.isVideoPlaying()) {
                baseUi.stopVideo();
            }
        }

    }

    public void updateTitleBar(Tab currentTab, final String webTitle) {

        String searchEngineTitle = null;
        // True means the title is set as a hint rather than as text.
        boolean isIndPos = true;
        String searchUrl = "";
        if (currentTab != null) {
            searchUrl = currentTab.getOriginalUrl();
        }
        boolean isNight = (uiController != null && ((Controller) uiController).isNightMode());
        SearchEngineBO engine = SearchEngineHelper.findEngine(searchUrl);
        // Search-result mode shows the engine title as text. If that title is empty, the default
        // web title becomes a hint instead. The refresh icon gives way to the search button, and
        // the background follows night mode.
        if (SearchEngineHelper.matchesEngine(engine, searchUrl) && engine != null) {
            searchEngineTitle = SearchEngineHelper.getEngineTitle(engine, searchUrl);
            if (TextUtils.isEmpty(searchEngineTitle)) {
                // 无标题时以提示文字显示默认标题
                searchEngineTitle = getResources().getString(R.string.default_web_title);
            } else {
                isIndPos = false;
            }
            rightIcon.setVisibility(View.GONE);

            searchButton.setVisibility(View.VISIBLE);

            setBackgroundResource(isNight ? R.drawable.urlbar_topbar_night : R.drawable.urlbar_topbar);
        } else {
            // Plain web mode always shows webTitle as text and restores the refresh icon. It marks
            // night mode through the bar's selected state.
            isIndPos = false;
            searchEngineTitle = webTitle;
            rightIcon.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
            rightIcon.setImageDrawable(getResources().getDrawable(R.drawable.btn_titlebar_refresh));
            setSelected(isNight);
            setBackgroundResource(R.drawable.home_topbar_news_list);
        }
        updateTitleText(currentTab, searchEngineTitle, isIndPos);
    }

    private void updateTitleText(Tab currentTab, String titleText, boolean showInd) {
        String title = "";
        String pageUrl = "";
        String originalUrl = "";
        if (currentTab != null) {
            pageUrl = currentTab.getPageUrl();
            originalUrl = currentTab.getOriginalUrl();
        }
        // An empty title falls back in order. About URLs and about:blank show nothing. A network
        // URL with no page URL yet shows the current history entry's title. Anything else shows
        // the page URL itself.
        if (TextUtils.isEmpty(titleText)) {
            if (AboutUrls.isAboutUrl(originalUrl) || "about:blank".equals(pageUrl)) {
                title = "";
            } else if (TextUtils.isEmpty(pageUrl) && URLUtil.isNetworkUrl(originalUrl)) {
                WebView webview = uiController.getCurrentTab().getHistoryWebView();
                WebHistoryItem webHistoryItem = webview.copyBackForwardList().getItemAtIndex(webview.copyBackForwardList().getCurrentIndex());
                if (webHistoryItem != null) {
                    title = webHistoryItem.getTitle();
                    // An empty history title returns without touching the view, so the previous
                    // title stays on screen.
                    if (TextUtils.isEmpty(title)) return;
                } else {
                    title = "";
                }
            } else {
                title = pageUrl;
            }
        } else {
            title = titleText;
        }
        setTitleText(title, showInd);
    }

    public void setTitle(String title) {
        setTitleText(title, false);
    }

    /**
     * In hint mode the text is cleared so that the hint shows. An empty title picks the hint color
     * for night or day.
     */
    private void setTitleText(String title, boolean showInd) {
        if (!showInd) {
            titleText.setText(title == null ? "" : title);
        } else {
            titleText.setText("");
            titleText.setHint(title);
        }
        if (TextUtils.isEmpty(title)) {
            if (uiController != null && ((Controller) uiController).isNightMode()) {
                titleText.setHintTextColor(getResources().getColor(R.color.titlebar_text_hint_color_night));
            } else {
                titleText.setHintTextColor(getResources().getColor(R.color.C030));
            }
        }
    }

    /**
     * An empty web title lets non-search pages fall back through updateTitleText.
     */
    public void onPageTitleReset(Tab tab) {
        if (tab == null || !tab.isValid()) {
            return;
        }
        updateTitleBar(tab, "");
    }


    @SuppressLint("ResourceAsColor")
    public void setToNightMode(boolean isNightMode) {
        // Night mode uses a flat color background and selected icons; day mode restores the topbar
        // drawable and the day text colors.
        if (isNightMode) {
            setBackgroundColor(getContext().getResources().getColor(R.color.top_titlebar_background_night));
            titleText.setHintTextColor(getResources().getColor(R.color.titlebar_text_hint_color_night));
            titleText.setTextColor(getResources().getColor(R.color.titlebar_text_color_night));
            leftIcon.setSelected(true);
            rightIcon.setSelected(true);
        } else {
            setBackgroundResource(R.drawable.urlbar_topbar);
            titleText.setHintTextColor(getResources().getColor(R.color.C030));
            titleText.setTextColor(getResources().getColor(R.color.C010));
            leftIcon.setSelected(false);
            rightIcon.setSelected(false);
        }
    }

}
