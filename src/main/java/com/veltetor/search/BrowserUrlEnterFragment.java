/*
 * Drives the browser's address entry page, which has a URL or search input box, a suggestion list,
 * a bottom bar kept above the soft keyboard, and a three-tab pager of input records, bookmarks and
 * history. Edits reach afterTextChanged through the input's watcher. It delays suggestion requests
 * and calls updateForInput, which switches between the suggestion list and the pager and relabels
 * the go button. A global layout listener compares the visible window height with the tallest
 * height seen so far to infer the keyboard height and place the bottom bar; the listener is
 * detached and reattached around back-key presses and suggestion list scrolls. setInputUrl fills
 * the box from code, either with the query taken from a search engine URL or with a selectable
 * page URL plus a copy and share tool strip. Chosen suggestions are reclassified, stored in the
 * input record database, and the database is trimmed once it grows past 80 records.
 */
package com.veltetor.search;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.BaseFragment;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.account.session.LoginSession;
import com.veltetor.database.UrlEnterInputDatabase;
import com.veltetor.search.searchengine.SearchEngine;
import com.veltetor.search.searchengine.SearchEngineHelper;
import com.veltetor.search.searchengine.model.SearchEngineBO;
import com.veltetor.search.suggest.TextSuggestion;
import com.veltetor.search.view.AbsUrlInputView;
import com.veltetor.search.view.FolderDisplayRelativeLayout;
import com.veltetor.search.view.UrlEnterRelativeLayout;
import com.veltetor.search.view.UrlInputView;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.utils.ClipboardUtils;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.Logger;
import com.veltetor.webframe.BrowserFrame;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.webframe.InputUrlRecorder;
import com.veltetor.webframe.UrlUtils;
import com.veltetor.widget.CustomToast;
import com.veltetor.widget.LockableViewPager;
import com.veltetor.widget.PagerSlidingTabStrip;

public class BrowserUrlEnterFragment extends AbsBrowserSearchFragment implements ViewPager.OnPageChangeListener, SearchEngine, AbsUrlInputView.UrlInputListener {
    /**
     * Cleared only by setInputUrl just before it sets text, so the next afterTextChanged knows the
     * change came from code; afterTextChanged sets it back to true once it has read it.
     */
    private boolean typedByUser = true;
    /**
     * Created on the first text change and then reused, so that each new edit can cancel the
     * suggestion request still pending from the previous one.
     */
    private Handler handler;

    /**
     * Pixels the keyboard is taken to cover, computed as fullHeight minus the current visible
     * height and used as the bottom margin of the bottom bar.
     */
    private int keyboardOffset = 0;
    /**
     * Visible height from the previous layout pass, compared with the new one to see whether the
     * visible area shrank again.
     */
    private int lastVisibleHeight;

    /**
     * 全局layout监听
     */
    private boolean firstLayout = true;
    /**
     * Tallest visible window height seen so far. It is seeded by onViewCreated or the first layout
     * pass and only ever raised afterwards, so it stands for the height with no keyboard showing.
     */
    private int fullHeight = 0;
    private boolean layoutPending = true;
    /**
     * Checked first in the layout listener; while true the listener returns without measuring
     * anything.
     */
    private boolean layoutListenerDisabled = false;
    /**
     * Set by openFolder and cleared by closeFolder; onPause reads it to close an open folder
     * before the page is left.
     */
    private boolean folderOpened = false;
    private boolean nightMode;
    /**
     * Bar kept above the keyboard; its visibility and bottom margin are driven by the layout
     * listener through showBottomBar.
     */
    RelativeLayout bottomBar;
    private View pageDivider;
    private FrameLayout clearButtonLayout;

    private UrlEnterRelativeLayout urlEnterLayout;

    /**
     * 收藏夹主页分类列表
     */
    private FolderDisplayRelativeLayout folderLayout;
    /**
     * Pager holding the input record, bookmark and history tabs; openFolder locks it so swiping
     * cannot move away from an open bookmark folder.
     */
    private LockableViewPager enterPager;
    // 页面滑动时候的tab页签
    private PagerSlidingTabStrip pagerTabStrip;
    private UrlPagerAdapter pagerAdapter;

    private View rootView;
    private View tabDivider;
    private View pagerSlidingLayout;
    /**
     * Last non-null URL passed to setInputUrl; the copy tool button puts this value on the
     * clipboard.
     */
    private String copyUrl;
    /**
     * Tool strip inflated from a ViewStub by showToolLayout; it stays null until then, which is
     * why afterTextChanged checks it before hiding it.
     */
    private LinearLayout toolLayout;
    private LinearLayout prefixBar;
    /**
     * Replaced each time the pager adapter builds the bookmark page; closeFolder calls it to step
     * the bookmark list back out of the folder.
     */
    private UrlEnterBookmarkFragment bookmarkFragment;
    /**
     * Input record page, created once by the pager adapter and reused on later requests.
     */
    private UrlEnterListFragment inputRecordFragment;

    /**
     * 全局layout监听相关的函数
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Infers keyboard state after every layout by measuring the visible window frame and
        // treating any drop below fullHeight as keyboard height. In portrait with fullHeight 1920
        // and a visible height of 1100, keyboardOffset becomes 820 and the bar is shown 820 pixels
        // up from the bottom; when the visible height is back to 1920 the bar is hidden.
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, where the bar placement is
        // skipped.
        @Override
        public void onGlobalLayout() {
            // Returns early when disabled or when the fragment is no longer attached to its
            // activity, because the code below reads the activity's resources.
            if (layoutListenerDisabled || !isAdded()) {
                return;
            }

            Rect r = new Rect();
            urlEnterLayout.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.bottom - r.top;

            // The first measurement becomes the baseline; after that any taller frame, such as one
            // taken after the keyboard closes, raises it.
            if ( firstLayout){
                firstLayout = false;
                fullHeight = visibleHeight;
            }else if (visibleHeight > fullHeight){
                fullHeight = visibleHeight;
            }

            // A fullHeight of zero means there is no usable baseline yet, so no decision about the
            // bar is made.
            if ( fullHeight != 0 && 2 != activity.getResources().getConfiguration().orientation ) {
                if (visibleHeight >= fullHeight) {
                    showBottomBar(false);
                } else {
                    keyboardOffset = fullHeight - visibleHeight;
                    showBottomBar(true);

                    if (visibleHeight < lastVisibleHeight && lastVisibleHeight > 0 && lastVisibleHeight < fullHeight){
                        keyboardOffset = fullHeight - visibleHeight;
                        showBottomBar(true);
                    }
                }
            }
            // Kept for the shrink comparison on the next layout pass.
            lastVisibleHeight = visibleHeight;

            // In landscape the first pending pass hides the keyboard and the bar once and then
            // clears the flag; in portrait the flag stays set, so the check repeats on each pass
            // until a landscape layout occurs.
            if (layoutPending) {
                if (2 == activity.getResources().getConfiguration().orientation) {
                    hideKeyboard();
                    bottomBar.setVisibility(View.GONE);
                    layoutPending = false;
                }else{
                    layoutPending = true;
                }
            }
        }
    };

    /**
     * On each return to the page, reads night mode (day when settings are not available), restyles
     * the views and requests the keyboard. SOFT_INPUT_ADJUST_PAN pans the window rather than
     * resizing the layout; the keyboard height is then worked out by the layout listener from the
     * visible frame.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 根据夜间模式判断进行UI的改变
        if (BrowserSettings.getInstance() != null) {
            nightMode = BrowserSettings.getInstance().isNightMode();
        } else {
            nightMode = false;
        }
        applyNightMode(nightMode);
        // 自动弹出键盘
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        showSoftKeyboard();

        ((BrowserActivity) getActivity()).changeSystemBarTint();
    }

    /**
     * Switches the window to SOFT_INPUT_ADJUST_NOTHING so the keyboard no longer moves it, closes
     * any open bookmark folder, and returns the pager to the input record tab so the next visit
     * starts there.
     */
    @Override
    public void onPause() {
        super.onPause();

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        if (folderOpened)
            closeFolder();

        enterPager.setCurrentItem(0);
    }
    /**
     * Only inflates the layout and looks up views; listeners and adapters are attached later in
     * onActivityCreated. Fields assigned here that are not declared in this class come from the
     * parent class.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_browser_enter_url, container, false);

        urlEnterLayout = (UrlEnterRelativeLayout) rootView.findViewById(R.id.brosersearch_wholelayout);
        folderLayout = (FolderDisplayRelativeLayout) rootView.findViewById(R.id.url_folder_back);
        enterPager = (LockableViewPager) rootView.findViewById(R.id.url_enter_pager);
        // A limit of 3 keeps every page of the three-tab adapter alive while swiping instead of
        // destroying pages that leave the screen.
        enterPager.setOffscreenPageLimit(3);
        pagerTabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.url_pager_sliding_tab);
        tabDivider = rootView.findViewById(R.id.url_sliding_tab_divider);

        urlEnterBar = rootView.findViewById(R.id.url_enter_ll);
        searchEngineIcon = (ImageView) rootView.findViewById(R.id.search_engine_icon);
        enterIconLayout = rootView.findViewById(R.id.enter_icon_ll);
        searchIcon = (ImageView) rootView.findViewById(R.id.search_icon_change);
        transparentLayout = (LinearLayout) rootView.findViewById(R.id.layout_transparent);
        bottomBar = (RelativeLayout) rootView.findViewById(R.id.enter_url_bottom);
        goButton = (Button) rootView.findViewById(R.id.browser_go_btn);
        clearButtonLayout = (FrameLayout) rootView.findViewById(R.id.browser_clear);
        tipListView = (ListView) rootView.findViewById(R.id.url_tip_listview);
        urlInput = (UrlInputView) rootView.findViewById(R.id.url);
        prefixBar = (LinearLayout) rootView.findViewById(R.id.url_prefix_bar);
        searchEngineStub = (ViewStub) rootView.findViewById(R.id.searchengine_stub);
        pageDivider = rootView.findViewById(R.id.search_page_divider);
        pagerSlidingLayout = rootView.findViewById(R.id.url_pager_sliding_layout);

        return rootView;
    }

    /**
     * Seeds fullHeight from the visible frame before the first global layout callback, so the
     * listener starts with a baseline; firstLayout is cleared so the listener does not take its
     * own first pass as the baseline.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        Rect r = new Rect();
        urlEnterLayout.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.bottom - r.top;

        if (firstLayout) {
            firstLayout = false;
            fullHeight = visibleHeight;
        }
    }

    /**
     * Wires everything that needs the host activity: the input method service, the pager with its
     * tab strip, click and text listeners, the prefix buttons and the layout listener. The input
     * must get this fragment as its text watcher, URL input listener and pre-IME key listener,
     * otherwise afterTextChanged and onPreImeKeyEvent are never called.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // System Setup
        inputMethodManager = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        pagerAdapter = new UrlPagerAdapter(getChildFragmentManager());
        enterPager.setAdapter(pagerAdapter);
        pagerTabStrip.setViewPager(enterPager);
        pagerTabStrip.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen.F04));
        // Colors the tabs with index 0 as the selected one, matching the pager's starting page;
        // onPageSelected recolors them after later page changes.
        pagerTabStrip.setTabColors(0, R.color.A01, R.color.C020);
        pagerTabStrip.setOnPageChangeListener(this);

        enterIconLayout.setOnClickListener(toolbarClickListener);
        transparentLayout.setOnClickListener(toolbarClickListener);
        reloadSearchEngine();

        goButton.setOnClickListener(toolbarClickListener);
        clearButtonLayout.setOnClickListener(toolbarClickListener);
        urlInput.addTextChangedListener(this);
        urlInput.setUrlInputListener(this);
        urlInput.setPreImeKeyeventListener(this); // 返回键被按下时由输入框通知
        bottomBar.setVisibility(View.VISIBLE);

        urlInput.setHint(R.string.default_web_title);
        // The input shows its suggestions in tipListView, which starts hidden until text is
        // entered.
        urlInput.setListView(tipListView);
        tipListView.setVisibility(View.GONE);

        // Only children that are Buttons get the shared prefix click listener; any other child of
        // the bar is left without one.
        for (int i = 0; i < prefixBar.getChildCount(); i++) {
            if (prefixBar.getChildAt(i) instanceof Button) {
                prefixBar.getChildAt(i).setOnClickListener(buttonClickListener);
            }
        }
        // Applies the input type for the current searchType before anything is typed.
        dismissSuggest();
        // 设置listener
        urlEnterLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        tipListView.setOnScrollListener(new AbsListView.OnScrollListener() {  // 当list view滚动时候的相关处理
                                            @Override
                                            public void onScrollStateChanged(AbsListView view,
                                                                             int scrollState) {
                                                // Any change in scroll state detaches the layout
                                                // listener for a moment and hides the keyboard, so
                                                // the keyboard closing during a scroll does not make
                                                // the listener show the bar again.
                                                restartLayoutListener();
                                                hideKeyboard();
                                            }

                                            @Override
                                            public void onScroll(AbsListView view,
                                                                 int firstVisibleItem, int visibleItemCount,
                                                                 int totalItemCount) {

                                            }
                                        });
    }

    /**
     * 弹出虚拟键盘
     */
    public void showSoftKeyboard() {
        // Focus has to be on the input before showSoftInput is called. The manager is null until
        // onActivityCreated has run, and any exception from the call is printed and ignored, which
        // leaves the keyboard closed.
        urlInput.requestFocus();
        if (inputMethodManager != null) {
            try {
                inputMethodManager.showSoftInput(urlInput, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Showing sets the bar's bottom margin to the current keyboardOffset, so keyboardOffset must
     * be updated before this is called with true. Hiding only acts when the bar is currently shown
     * on screen.
     */
    @SuppressLint("NewApi")
    public void showBottomBar(boolean isShow) {
        if ( isShow ) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            lp.setMargins(0, 0, 0, keyboardOffset);
            bottomBar.setLayoutParams(lp);
            bottomBar.setVisibility(View.VISIBLE);
        }else if ( bottomBar.isShown() ){
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the input's keyboard type from searchType: type 0 gets plain text, any other value
     * gets the URI text variation. NoSuchFieldError is caught so that a platform lacking the URI
     * constant falls back to plain text.
     */
    @Override
    protected void dismissSuggest() {
        if (searchType == 0) {
            urlInput.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            try {
                urlInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            } catch (NoSuchFieldError e) {
                Logger.error("AbsBrowserSearchFragment", e.getMessage());
                urlInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * When the input helper closes with text already in the box, the suggestion list is shown
     * again in place of the tab strip and pager; with an empty query nothing changes.
     */
    @Override
    public void onCloseInputHelper() {
        if (!TextUtils.isEmpty(query)) {
            if (tipListView != null) {
                tipListView.setVisibility(View.VISIBLE);
            }
            if (pagerSlidingLayout != null) {
                pagerSlidingLayout.setVisibility(View.GONE);
            }
            if (enterPager != null) {
                enterPager.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs after every edit, including text set by setInputUrl. The first non-empty text after
     * suggestions were re-enabled resets the suggest state and, when the text came from code,
     * hides the pager; an empty box re-enables it. Each edit cancels the pending suggestion
     * request and posts a new one 150 ms later, so typing "abc" quickly sends one request that
     * sees "abc".
     */
    @Override
    public void afterTextChanged(final Editable editable) {
        if (editable != null) {
            if (editable.length() > 0) {
                if (suggestEnabled) {
                    urlInput.resetSuggestState();
                    if(!typedByUser) {
                        pagerSlidingLayout.setVisibility(View.GONE);
                        enterPager.setVisibility(View.GONE);
                    }
                    suggestEnabled = false;
                }
            }
            typedByUser = true;

            if (editable.length() == 0) {
                suggestEnabled = true;
            }
            if (toolLayout != null) {
                toolLayout.setVisibility(View.GONE);
            }

            if (handler == null) {
                handler = new Handler();
            }

            // A null token removes every callback and message on this handler, which only ever
            // holds the pending suggestion request.
            handler.removeCallbacksAndMessages(null);

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (urlInput != null) {
                        urlInput.requestSuggestions(editable);
                    }
                }
            }, 150);
            // updateForInput runs before query is updated, so inside it query still holds the
            // previous text; that lets it tell the first character typed into an empty box apart
            // from later edits.
            updateForInput(editable.toString());
            query = editable.toString();
        }
    }

    /**
     * Switches the page between two states based on the text. Non-blank text shows the suggestion
     * list and the clear button, with the go button labelled for search and the search engine icon
     * for search text, or labelled for opening a page with the urlbar_earth icon for an address.
     * Blank or whitespace-only text shows the tab pager and a cancel label. Null text changes
     * nothing.
     */
    private void updateForInput(final String str) {
        if (null != str) {
            if (!TextUtils.isEmpty(str.trim())) {
                goButton.setText(R.string.url_enter_to_page);
                // Text that UrlUtils treats as search terms rather than as an address.
                if (UrlUtils.isSearchText(str)) {
                    goButton.setText(R.string.url_enter_search);
                    // The search icon stays hidden while topSearchView is set.
                    setSearchIconVisibility(topSearchView ? View.GONE : View.VISIBLE);
                    pageDivider.setVisibility(View.VISIBLE);
                    if (searchEngine != null) {
                        loadSiteIcon(searchEngine.img);
                    } else {
                        reloadSearchEngine();
                    }
                } else {
                    goButton.setText(R.string.url_enter_to_page);
                    pageDivider.setVisibility(View.GONE);
                    setSearchIconVisibility(View.GONE);
                    if (nightMode) {
                        searchEngineIcon.setImageResource(R.drawable.urlbar_earth_night);
                    } else {
                        searchEngineIcon.setImageResource(R.drawable.urlbar_earth);
                    }
                }
                clearButtonLayout.setVisibility(View.VISIBLE);

                // Uses the previous text, so the list is forced visible only on the edit that
                // takes the box from empty to non-empty.
                if (TextUtils.isEmpty(query)) {
                    tipListView.setVisibility(View.VISIBLE);
                }
                pagerSlidingLayout.setVisibility(View.GONE);
                enterPager.setVisibility(View.GONE);
            } else {
                goButton.setText(R.string.url_enter_cancle);
                setSearchIconVisibility(topSearchView ? View.GONE : View.VISIBLE);
                if (searchEngine != null) {
                    loadSiteIcon(searchEngine.img);
                } else {
                    reloadSearchEngine();
                }
                clearButtonLayout.setVisibility(View.GONE);
                tipListView.setVisibility(View.GONE);
                pagerSlidingLayout.setVisibility(View.VISIBLE);
                enterPager.setVisibility(View.VISIBLE);
                pageDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the chosen suggestion, then trims the input record table: once it holds more than 80
     * records, deleteOldest(40) is called, so at 81 records the 40 oldest are requested for
     * deletion.
     */
    @Override
    protected void insertSuggestion(TextSuggestion suggestion) {
        saveSuggestion(suggestion, getSearchUrl());
        int recordCount = UrlEnterInputDatabase.getInstance().countRecords();
        if (recordCount > 80) {
            UrlEnterInputDatabase.getInstance().deleteOldest(40);
        }
    }

    /**
     * Besides releasing the input view, clears the login session instance and resets topSearchView
     * to false.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginSession.clearInstance();
        urlInput.release();
        topSearchView = false;
    }

    /**
     * 根据夜间模式判断是否进行切换，内容有日夜模式下各UI需要进行切换的UI元素
     *
     * @param nightMode 日夜模式
     */
    @Override
    @SuppressLint("ResourceAsColor")
    public void applyNightMode(final Boolean nightMode) {
        // Restyles every themed view for night or day; each view set in the night branch is also
        // set in the day branch, so switching back and forth leaves no colors from the other mode.
        // Views inside the tool strip may not exist yet, because the strip is inflated from a
        // ViewStub on demand, so those lookups are null-checked; showToolLayout and
        // bindToolButtons style them again when the strip appears.
        this.nightMode = nightMode;
        if (nightMode) {
            goButton.setTextColor(activity.getResources().getColorStateList(R.color.btn_browser_go_color_night));
            urlEnterBar.setSelected(true);
            urlEnterBar.setBackgroundResource(R.drawable.home_topbar_news_list);
            tipListView.setBackgroundResource(R.drawable.night_urlenter_list_bg);
            urlInput.setHighlightColor(activity.getResources().getColor(R.color.titlebar_text_highlight_color_night));
            urlInput.setHintTextColor(activity.getResources().getColor(R.color.titlebar_text_hint_color_night));
            urlInput.setTextColor(activity.getResources().getColor(R.color.search_text_color_night));
            pagerTabStrip.setTabColors(0, R.color.A01, R.color.urlenter_tab_font_night);
            if (folderLayout != null)
                folderLayout.setBackgroundResource(R.color.urlenter_list_night_bg);
            if (tabDivider != null)
                tabDivider.setBackgroundColor(getResources().getColor(R.color.searchbar_divider_color_night));
            if (pagerSlidingLayout != null)
                pagerSlidingLayout.setBackgroundResource(R.drawable.night_urlenter_tab_bg);
            final TextView folderName = (TextView) rootView.findViewById(R.id.urlenter_foldername);
            if (folderName != null)
                folderName.setTextColor(activity.getResources().getColorStateList(R.color.urlenter_item_text_normal_n));
            final TextView copyView = (TextView) rootView.findViewById(R.id.urlenter_copyurl);
            if (copyView != null) {
                copyView.setTextColor(activity.getResources().getColorStateList(R.color.urlenter_tool_text_color_n));
                copyView.setBackgroundResource(R.drawable.urlenter_tool_back_color_n);
            }
            final View divider = rootView.findViewById(R.id.interval_urlenter);
            if (divider != null)
                divider.setBackgroundColor(activity.getResources().getColor(R.color.urlenter_list_divider_color_n));
            final TextView shareView = (TextView) rootView.findViewById(R.id.urlenter_share);
            if (shareView != null) {
                shareView.setTextColor(activity.getResources().getColorStateList(R.color.urlenter_tool_text_color_n));
                shareView.setBackgroundResource(R.drawable.urlenter_tool_back_color_n);
                // While hideSuggest is set the share button keeps a dimmed text color.
                if (hideSuggest)
                    shareView.setTextColor(Color.parseColor("#555e60"));
            }
            final View toolLayout = rootView.findViewById(R.id.url_tool_layout);
            if (toolLayout != null)
                toolLayout.setBackgroundColor(Color.parseColor("#343445"));
            final View searchLayout = rootView.findViewById(R.id.brosersearch_relativelayout);
            if (searchLayout != null) {
                searchLayout.setBackgroundResource(R.drawable.night_status_bar);
            }
            final View view = rootView.findViewById(R.id.browser_clear_img);
            if (view != null) {
                ((ImageView) view).setImageDrawable(activity.getResources().getDrawable(R.drawable.urlbar_delete_night));
            }
            pageDivider.setBackgroundColor(getActivity().getResources().getColor(R.color.searchbar_divider_color_night));
        } else {
            goButton.setTextColor(activity.getResources().getColorStateList(R.color.btn_browser_go_empty_color));
            pageDivider.setBackgroundColor(getActivity().getResources().getColor(R.color.B070));
            urlEnterBar.setSelected(false);
            urlEnterBar.setBackgroundResource(R.drawable.home_topbar_news_list);
            tipListView.setBackgroundResource(R.color.B020);
            urlInput.setHighlightColor(activity.getResources().getColor(R.color.A01_80));
            urlInput.setHintTextColor(activity.getResources().getColor(R.color.C030));
            urlInput.setTextColor(activity.getResources().getColor(R.color.C010));
            pagerTabStrip.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen.F04));
            pagerTabStrip.setTabColors(0, R.color.A01, R.color.C020);
            if (folderLayout != null)
                folderLayout.setBackgroundResource(R.color.urlenter_tab_bg);
            if (tabDivider != null)
                tabDivider.setBackgroundColor(getResources().getColor(R.color.B070));
            if (pagerSlidingLayout != null)
                pagerSlidingLayout.setBackgroundResource(R.color.B030);
            final TextView folderName = (TextView) rootView.findViewById(R.id.urlenter_foldername);
            if (folderName != null)
                folderName.setTextColor(activity.getResources().getColorStateList(R.color.C010));
            final TextView copyView = (TextView) rootView.findViewById(R.id.urlenter_copyurl);
            if (copyView != null) {
                copyView.setTextColor(activity.getResources().getColorStateList(R.color.urlenter_tool_text_color));
                copyView.setBackgroundResource(R.drawable.urlenter_tool_back_color);
            }
            final View divider = rootView.findViewById(R.id.interval_urlenter);
            if (divider != null)
                divider.setBackgroundColor(Color.parseColor("#d5d5d5"));
            TextView shareView = (TextView) rootView.findViewById(R.id.urlenter_share);
            if (shareView != null) {
                shareView.setTextColor(activity.getResources().getColorStateList(R.color.urlenter_tool_text_color));
                shareView.setBackgroundResource(R.drawable.urlenter_tool_back_color);
                if (hideSuggest)
                    shareView.setTextColor(activity.getResources().getColorStateList(R.color.urlenter_tab_share_disable));
            }
            final View toolLayout = rootView.findViewById(R.id.url_tool_layout);
            if (toolLayout != null)
                toolLayout.setBackgroundResource(R.color.B010);
            final View searchLayout = rootView.findViewById(R.id.brosersearch_relativelayout);
            if (searchLayout != null)
                searchLayout.setBackgroundResource(R.color.B030);
            final View view = rootView.findViewById(R.id.browser_clear_img);
            if (view != null) {
                ((ImageView) view).setImageDrawable(activity.getResources().getDrawable(R.drawable.urlbar_delete_normal));
            }
        }
    }

    /**
     * Inflates the tool strip only the first time: after inflation the ViewStub is detached from
     * its parent, so later calls skip inflation and just find the strip by id. The strip then gets
     * the night or day background and its buttons are bound.
     */
    private void showToolLayout() {
        final ViewStub stub = (ViewStub) rootView.findViewById(R.id.url_tool_layout_stub);
        if (stub != null && stub.getParent() != null)
            stub.inflate();
        toolLayout = (LinearLayout) rootView.findViewById(R.id.url_tool_layout);
        if (nightMode) {
            toolLayout.setBackgroundResource(R.drawable.night_urlenter_list_bg);
        } else {
            toolLayout.setBackgroundResource(R.color.B010);
        }
        bindToolButtons();
    }

    /**
     * Binds the copy and share buttons and colors them for the current mode. Copy puts copyUrl on
     * the clipboard, records it through ClipboardUtils, hides the keyboard and closes the address
     * page; share is disabled and dimmed while hideSuggest is set.
     */
    private void bindToolButtons() {
        final TextView copyView = (TextView) rootView.findViewById(R.id.urlenter_copyurl);
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.onEvent(new String[]{"toptitlebar_copy"});
                final android.text.ClipboardManager cmb = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb != null) {
                    cmb.setText(copyUrl);
                    CustomToast.show(getActivity(), "已复制");
                    ClipboardUtils.saveClipboardUrl(copyUrl);
                    hideKeyboard();
                    ((BrowserActivity) activity).hideBrowserUrlPage();
                }
            }
        });
        final TextView shareView = (TextView) rootView.findViewById(R.id.urlenter_share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCurrentPage();
                StatsReporter.onEvent(new String[]{"toptitlebar_share"});
            }
        });
        if (hideSuggest)
            shareView.setTextColor(activity.getResources().getColorStateList(R.color.urlenter_tab_share_disable));
        shareView.setEnabled(!hideSuggest);
        if (nightMode) {
            copyView.setTextColor(activity.getResources().getColor(R.color.search_text_color_night));
            if (hideSuggest)
                shareView.setTextColor(activity.getResources().getColor(R.color.search_text_disable_share_night));
            else
                shareView.setTextColor(activity.getResources().getColor(R.color.search_text_color_night));
            copyView.setBackgroundResource(R.drawable.night_urlenter_tab_bg);
            shareView.setBackgroundResource(R.drawable.night_urlenter_tab_bg);
        } else {
            copyView.setTextColor(activity.getResources().getColor(R.color.C010));
            if (hideSuggest)
                shareView.setTextColor(activity.getResources().getColor(R.color.search_text_disable_share));
            else
                shareView.setTextColor(activity.getResources().getColor(R.color.C010));
            copyView.setBackgroundResource(R.drawable.urlenter_tool_back_color);
            shareView.setBackgroundResource(R.drawable.urlenter_tool_back_color);
        }
    }

    /**
     * When a swipe between tabs comes to rest, the keyboard is hidden.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            hideKeyboard();
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Passes the new position to the tab strip together with the night or day font color, so the
     * tab colors follow the selected page.
     */
    @Override
    public void onPageSelected(int position) {
        if (nightMode) {
            pagerTabStrip.setTabColors(position, R.color.A01, R.color.urlenter_tab_font_night);
        } else {
            pagerTabStrip.setTabColors(position, R.color.A01, R.color.C020);
        }
    }

    /**
     * Shows the bookmark folder header over the pager: hides the tab strip and its divider, locks
     * the pager against swipes and shows the folder name, with an empty name for null. Clicking
     * the header closes the folder again. These views are looked up through the activity, and
     * folderOpened is set even when the header view is not found.
     */
    public void openFolder(String folderName) {
        if (pagerTabStrip != null) {
            pagerTabStrip.setVisibility(View.GONE);
        }
        if (tabDivider != null) {
            tabDivider.setVisibility(View.GONE);
        }
        folderLayout = (FolderDisplayRelativeLayout) getActivity().findViewById(R.id.url_folder_back);
        if (folderLayout != null && enterPager != null) {
            enterPager.setLocked(true);
            folderLayout.setVisibility(View.VISIBLE);
            // Clears any click listener on the whole overlay, so only the header area closes the
            // folder.
            folderLayout.setOnClickListener(null);
            TextView folderNameView = (TextView) getActivity().findViewById(R.id.urlenter_foldername);
            if (folderNameView != null) {
                folderNameView.setText(folderName == null ? "" : folderName);
            }
            RelativeLayout clickedView = (RelativeLayout) getActivity().findViewById(R.id.urlenter_folder_click);
            if (clickedView != null) {
                clickedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        closeFolder();
                    }
                });
            }
        }
        folderOpened = true;
    }

    /**
     * Reverses openFolder: hides the header, restores the tab strip and divider, tells the
     * bookmark page to step back out of the folder and unlocks the pager. Calling it with no
     * folder open still clears folderOpened.
     */
    public void closeFolder() {
        if (folderLayout != null && enterPager != null) {
            folderLayout.setVisibility(View.GONE);
            if (pagerTabStrip != null) {
                pagerTabStrip.setVisibility(View.VISIBLE);
                tabDivider.setVisibility(View.VISIBLE);
            }
            if (bookmarkFragment != null) {
                bookmarkFragment.navigateBack();
            }
            enterPager.setLocked(false);
        }

        folderOpened = false;
    }

    /**
     * Fills the box from code; a null url is ignored. If the URL matches a search engine, the box
     * gets only the text taken from it, that engine is applied and the cursor goes to the end.
     * Otherwise the whole URL is selected and the copy and share tool strip is shown over a
     * B080_80 background. typedByUser is cleared first because setText calls afterTextChanged
     * immediately.
     */
    public void setInputUrl(String url) {
        if (null != url) {
            copyUrl = url;
            typedByUser = false;
            if (TextUtils.isEmpty(url)) {
                urlInput.setText("");
            } else {
                SearchEngineBO searchEngine = SearchEngineHelper.findEngine(url);
                // 再次确认是否合法
                if (SearchEngineHelper.matchesEngine(searchEngine, url)) {
                    // Re-enabling suggestions before setText makes afterTextChanged reset the
                    // suggest state and hide the pager when the extracted text is not empty.
                    suggestEnabled = true;
                    // From here url holds what getEngineTitle returns; that is what the box shows
                    // and what the emptiness check below tests.
                    url = SearchEngineHelper.getEngineTitle(searchEngine, url);
                    topSearchView = true;
                } else {
                    topSearchView = false;
                }
                urlInput.setText(url);
                goButton.setText(R.string.url_enter_cancle);
                if (topSearchView) {
                    applySearchEngine(searchEngine);
                    enterIconLayout.setOnClickListener(null);
                    // A search engine URL that yields no text shows the tool strip instead of the
                    // suggestion list.
                    if (TextUtils.isEmpty(url)) {
                        showToolLayout();
                        toolLayout.setVisibility(View.VISIBLE);
                        tipListView.setVisibility(View.GONE);
                    } else {
                        urlInput.setSelection(urlInput.length());
                        tipListView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With all text selected, the next keystroke replaces the whole address.
                    urlInput.selectAll();
                    showToolLayout();
                    toolLayout.setVisibility(View.VISIBLE);
                    tipListView.setVisibility(View.GONE);
                    pageDivider.setVisibility(View.VISIBLE);
                    urlEnterLayout.setBackgroundColor(getResources().getColor(R.color.B080_80));
                }
            }
        }
    }

    /**
     * 显示搜索icon
     *
     * @param visibility
     */
    private void setSearchIconVisibility(int visibility) {
        // Acts only when the visibility really changes, so the padding is not recomputed on every
        // edit.
        if (searchIcon != null && searchIcon.getVisibility() != visibility) {
            searchIcon.setVisibility(visibility);
            applyInputPadding(visibility == View.VISIBLE);
        }
    }

    /**
     * With the search icon shown, the input's left padding drops to 0; otherwise the
     * urlbar_inputbox_padding_l dimension is used. Top, right and bottom padding are kept as they
     * are.
     */
    private void applyInputPadding(boolean add) {
        if (urlInput != null) {
            int l = add ? 0 : getResources().getDimensionPixelSize(R.dimen.urlbar_inputbox_padding_l);
            int t = urlInput.getPaddingTop();
            int r = urlInput.getPaddingRight();
            int b = urlInput.getPaddingBottom();
            urlInput.setPadding(l, t, r, b);
        }
    }

    /**
     * 分享当前页面
     */
    public void shareCurrentPage() {
        // Closes the keyboard and the address page, then gives the current tab's title and URL and
        // the current web view to the web frame's share flow.
        hideKeyboard();
        ((BrowserActivity) activity).hideBrowserUrlPage();
        BrowserFrame mWebFrame = ((BrowserActivity) activity).getController().getWebFrame();
        mWebFrame.sharePage(mWebFrame.getCurrentTab().getTitle(),
                mWebFrame.getCurrentTab().getUrl(), null, ((BrowserActivity) activity).getCurrentWebView());
    }

    /**
     * Detaches the layout listener, hides the bottom bar and reattaches the listener 200 ms later,
     * so layout changes in between, such as the keyboard closing, do not bring the bar back. Below
     * API 16 the older removeGlobalOnLayoutListener name is used, since
     * removeOnGlobalLayoutListener only exists from API 16.
     */
    @SuppressLint("NewApi")
    public void restartLayoutListener() {
        if (DeviceInfo.getSdkVersion() < 16) {
            urlEnterLayout.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        } else {
            urlEnterLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        bottomBar.setVisibility(View.GONE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                urlEnterLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            }
        }, 200);
    }

    /**
     * Receives the back key from the input before the IME handles it. On key down the layout
     * listener is detached and the bar hidden, so the keyboard closing does not trigger a bar
     * update; on key up the listener is attached again. Other keys are ignored.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onPreImeKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (DeviceInfo.getSdkVersion() < 16) {
                    urlEnterLayout.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
                } else {
                    urlEnterLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                }
                bottomBar.setVisibility(View.GONE);
            } else if (event.getAction() ==
                    KeyEvent.ACTION_UP) {
                urlEnterLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            }
        }
    }

    /**
     * The pager's lock flag is the inverse of the argument: true allows swiping, false blocks it.
     */
    public void setPagerUnlocked(boolean isUnLocked) {
        enterPager.setLocked(!isUnLocked);
    }

    /**
     * Handles a search request by passing the text to onCopySuggestion, the same path a copied
     * suggestion takes.
     */
    @Override
    public void onSearch(String text) {
        onCopySuggestion(text);
    }

    @Override
    public void onClickConfirmBtn(TextSuggestion suggestion) {

    }

    /**
     * 不相信suggestion的标题，需要重新分析后决定是作为书签还是地址还是关键字记录
     */
    private void saveSuggestion(TextSuggestion suggestion, String searchUrl) {
        // Rebuilds the record from the suggestion's type instead of trusting its title. Types 7,
        // 6, 1 and 0 keep their type and take their URL directly, with type 7 using the typed
        // input URL. Any other type is judged from its title: search text becomes type 3, and
        // anything else becomes type 2, with the title passed through the UrlUtils helper and used
        // as both title and URL. A null suggestion saves nothing.
        if (suggestion != null) {
            String title = suggestion.getTitle();
            String url;
            TextSuggestion record = new TextSuggestion();
            boolean checkedUrl = false;
            if (suggestion.getType() == 7) {
                record.type = 7;
                url = suggestion.getInputUrl();
                checkedUrl = true;
            } else if (suggestion.getType() == 6) {
                record.type = 6;
                url = suggestion.getUrl();
                checkedUrl = true;
            } else if (suggestion.getType() == 1) {
                record.type = 1;
                url = suggestion.getUrl();
                checkedUrl = true;
            } else if (suggestion.getType() == 0) {
                record.type = 0;
                url = suggestion.getUrl();
                checkedUrl = true;
            } else {
                // For search text, a suggestion URL that UrlUtils accepts is passed through its
                // helper, any other non-empty URL is kept unchanged, and with no URL the search
                // words themselves are stored as the URL.
                if (!TextUtils.isEmpty(title) && UrlUtils.isSearchText(title)) {
                    record.type = 3;
                    if (!TextUtils.isEmpty(suggestion.url) && UrlUtils.isUrl(suggestion.url)) {
                        url = UrlUtils.fixUrl(suggestion.url);
                        checkedUrl = true;
                    } else {
                        if (!TextUtils.isEmpty(suggestion.url)) {
                            url = suggestion.url;
                            checkedUrl = true;
                        } else {
                            url = title;
                            checkedUrl = true;
                        }
                    }
                } else {
                    // This is the only branch that leaves checkedUrl false, so the address is
                    // resolved further down before anything is stored.
                    record.type = 2;
                    title = UrlUtils.fixUrl(title);
                    url = title;
                }
            }

            record.label = null;
            record.url = record.subtitle = url;
            record.title = title;
            record.extra = suggestion.getExtra();
            // Checked records go straight into the input database. Unchecked ones are resolved
            // through getRequestUrl with the current search URL; the resolved address becomes URL,
            // subtitle and title, is also passed to InputUrlRecorder, and a null result means
            // nothing is stored.
            if (checkedUrl) {
                UrlEnterInputDatabase.getInstance().addEntry(record);
            } else {
                String requestUrl = UrlUtils.getRequestUrl(activity, url, true, searchUrl);
                if (null != requestUrl) {
                    record.url = record.subtitle = requestUrl;
                    InputUrlRecorder.getInstance(activity).record(record);
                    record.title = requestUrl;
                    UrlEnterInputDatabase.getInstance().addEntry(record);
                }
            }
        }
    }

    /**
     * Supplies the three tabs in a fixed order: input records, bookmarks, history. The titles are
     * read from the activity when the adapter is constructed, so the adapter can only be built
     * once the activity is available.
     */
    protected final class UrlPagerAdapter extends FragmentPagerAdapter {
        // 搜索框输入地址时使用ViewPager,所以在此使用PagerAdapter,通过FragmentPagerAdapter的适配直接使用新的Fragment 页面
        private final String pageTitles[] = new String[]{
                activity.getString(R.string.url_enter_inputrecord),
                activity.getString(R.string.url_enter_bookmark),
                activity.getString(R.string.url_enter_history)};

        public UrlPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for the position. The
         * input record page is cached in a field and reused, the bookmark page is built again each
         * time and replaces the bookmarkFragment field that closeFolder uses, and the history page
         * is not kept. Positions outside 0 to 2 return null, but getCount keeps them from being
         * requested.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    if (inputRecordFragment != null) {
                        fragment = inputRecordFragment;
                    } else {
                        // The night mode flag is passed at creation, so the page starts in
                        // whatever mode is active when the adapter builds it.
                        inputRecordFragment = new UrlEnterListFragment(BrowserUrlEnterFragment.this, nightMode, activity);
                        fragment = inputRecordFragment;
                    }
                    break;
                case 1:
                    bookmarkFragment = new UrlEnterBookmarkFragment(BrowserUrlEnterFragment.this, nightMode);
                    fragment = bookmarkFragment;
                    break;
                case 2:
                    fragment = new UrlEnterHistoryFragment(BrowserUrlEnterFragment.this, nightMode);
                    break;
            }
            return fragment;
        }
    }
}
