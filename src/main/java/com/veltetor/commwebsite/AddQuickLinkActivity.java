/*
 * Lets the user add a quick link either by picking an entry from a bookmarks tab or a history tab,
 * or by typing a title and URL. The tab fragments report a pick through addQuickLinks, which fills
 * both fields and tags the title field with the kind of pick. submit then normalizes and checks
 * the URL and, depending on whether the fields still match the pick, adds either a plain site or
 * the picked bean. A global layout listener measures the soft keyboard so that a bar of URL
 * fragment buttons can sit just above it while the URL field has focus. Focus changes and the back
 * key also show or hide that bar.
 */
package com.veltetor.commwebsite;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetor.BaseActivity;
import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.stats.StatsReporter;
import com.veltetor.browser.bookmark.BookmarksPageLiteFragment;
import com.veltetor.homepages.NavSiteConverter;
import com.veltetor.homepages.model.NavSitesEnvelop;
import com.veltetor.search.view.AbsUrlInputView;
import com.veltetor.search.view.UrlInputView;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.StatusBarUtils;
import com.veltetor.widget.CustomToast;
import com.veltetor.widget.LockableViewPager;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;

/**
 * 添加收藏、历史、自定义添加页面
 */
public class AddQuickLinkActivity extends BaseActivity implements
        View.OnFocusChangeListener, QuickLinksBaseFrament.QuickLinksListener
        , AbsUrlInputView.UrlInputListener {

    private static String TAG = "HisAndFavAndWebLitActivity";
    private TabHost tabHost;
    private TabsAdapter tabsAdapter;
    private LockableViewPager viewPager;
    private EditText textEdit;
    private UrlInputView urlInput;
    private UnderlinePageIndicator pageIndicator;
    private ImageButton backButton;
    /**
     * Bar shown above the keyboard while the URL field has focus; it is set GONE in onCreate and
     * then toggled by showFastInputView and onPreImeKeyEvent.
     */
    protected RelativeLayout enter_url_bottom;
    private LinearLayout prefixBar;
    private Button addButton;
    /**
     * Title and URL of the last picked entry, which submit compares against the fields to decide
     * whether the pick itself is added. Both stay null until a pick is made, so before that a
     * typed entry never matches them.
     */
    private String siteTitle;
    private String siteUrl;
    private View rootView;
    /**
     * Emptiness of each field, updated by the text watchers; the add button is enabled only while
     * both are false. They start true, but the button state is not touched until the first text
     * change.
     */
    boolean titleEmpty = true;
    boolean urlEmpty = true;

    /**
     * Pages one fragment per tab. Each addTab registers a tab with an empty placeholder and a
     * matching pager page, so the tab index and the page index stay equal. Selecting a tab moves
     * the pager to the same index.
     */
    public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener {

        private final Context context;
        private final TabHost tabHost;
        private final LockableViewPager viewPager;
        private final ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();

        /**
         * Registers itself as both the tab listener and the pager adapter, so tabs must be added
         * through addTab to keep the two in step.
         */
        public TabsAdapter(FragmentActivity activity, TabHost tabHost, LockableViewPager pager) {
            super(activity.getSupportFragmentManager());
            this.context = activity;
            this.tabHost = tabHost;
            this.viewPager = pager;
            this.tabHost.setOnTabChangedListener(this);
            this.viewPager.setAdapter(this);
        }

        public void addTab(TabHost.TabSpec tabSpec, Class<?> class1, Bundle bundle) {
            // TabHost needs content for each tab, but the real page lives in the pager, so each
            // tab gets a zero-size placeholder view.
            tabSpec.setContent(new PlaceholderTabFactory(this.context));
            String tag = tabSpec.getTag();
            TabInfo tabInfo = new TabInfo(tag, class1, bundle);
            this.tabInfos.add(tabInfo);
            this.tabHost.addTab(tabSpec);
            // Tells the pager that a page was added, so getCount keeps matching the number of
            // tabs.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.tabInfos.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo tabInfo = this.tabInfos.get(position);
            return Fragment.instantiate(this.context, tabInfo.contentClass.getName(), tabInfo.args);
        }

        @Override
        public void onTabChanged(String tag) {
            int position = this.tabHost.getCurrentTab();
            this.viewPager.setCurrentItem(position);
        }

        /**
         * Fragment class and arguments that getItem uses to build one page.
         */
        final class TabInfo {
            private final Class<?> contentClass;
            private final Bundle args;

            TabInfo(String tag, Class<?> clazz, Bundle args) {
                this.contentClass = clazz;
                this.args = args;
            }
        }

        class PlaceholderTabFactory implements TabHost.TabContentFactory {

            private final Context context;

            public PlaceholderTabFactory(Context context) {
                this.context = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(this.context);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quicklinks_layout);
        rootView = findViewById(R.id.quicklinks_root);
        setSystemBarTint(this);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() is required before adding tabs when the TabHost is taken from a layout rather
        // than from a TabActivity.
        tabHost.setup();

        TabWidget tabWidget = tabHost.getTabWidget();
        tabWidget.setDividerDrawable(getResources().getDrawable(R.color.B010_4c));

        backButton = (ImageButton) findViewById(R.id.backbutton);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        textEdit = (EditText) findViewById(R.id.text_edit);
        // Both fields share one focus listener (onFocusChange) but have separate watchers, which
        // together drive the add button.
        textEdit.addTextChangedListener(titleWatcher);
        textEdit.setOnFocusChangeListener(this);

        urlInput = (UrlInputView) findViewById(R.id.url_edittext);
        urlInput.addTextChangedListener(urlWatcher);
        urlInput.setOnFocusChangeListener(this);
        // Lets the URL field pass on key events it sees before the input method, so that
        // onPreImeKeyEvent can handle the back key.
        urlInput.setPreImeKeyeventListener(this);

        enter_url_bottom = (RelativeLayout) findViewById(R.id.enter_url_bottom);
        prefixBar = (LinearLayout) findViewById(R.id.url_prefix_bar);
        // bottomBtnClickListener treats each child of the prefix bar as a Button and inserts that
        // button's text into the URL field.
        for (int i = 0; i < prefixBar.getChildCount(); i++) {
            prefixBar.getChildAt(i).setOnClickListener(bottomBtnClickListener);
        }

        addButton = (Button) findViewById(R.id.addurlbutton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        viewPager = (LockableViewPager) findViewById(R.id.pager);
        tabsAdapter = new TabsAdapter(this, tabHost, viewPager);
        // Tab order fixes page order: index 0 is bookmarks and index 1 is history, and
        // onTabChanged depends on this.
        tabsAdapter.addTab(tabHost.newTabSpec("BOOKMARK").setIndicator(createTabIndicator("收藏")),
                BookmarksPageLiteFragment.class, null);
        tabsAdapter.addTab(tabHost.newTabSpec("HISTORY").setIndicator(createTabIndicator("历史")),
                BrowserHistoryPageLite.class, null);

        pageIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator_history);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setFades(false);

        // Restores the tab that onSaveInstanceState stored under "tab".
        if (savedInstanceState != null) {
            tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }

        setInputType();
        // The fast-input bar starts hidden; from here on, the layout listener checks for the
        // keyboard on every layout pass of the root view.
        enter_url_bottom.setVisibility(View.GONE);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        createMask();

        View titlebar = findViewById(R.id.topcontainer);
        if (titlebar != null) {
            titlebar.setBackgroundColor(Color.parseColor("#F7F7F7"));
        }
    }

    /**
     * Validates the entered title and URL and adds the link. Each failure shows a toast and leaves
     * the activity open; success broadcasts the add and finishes.
     */
    private void submit() {
        String title = textEdit.getText().toString();
        String url = urlInput.getText().toString();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        if (!URLUtil.isValidUrl(url)) {
            Toast.makeText(this, R.string.add_favurl_errortoast, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // This one exact URL is refused outright.
        if (TextUtils.equals(url, "http://app.2345.com/addgrid/index.htm#mod:c=tj")) {
            Toast.makeText(this, R.string.add_favurl_forbid, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        NavSitesEnvelop mQuickLinks = NavSiteConverter.getNavSitesEnvelop();
        // Refuses when the stored list already holds more than 89 entries, that is 90 or more; a
        // null envelope or a null list does not block adding.
        if (mQuickLinks != null && mQuickLinks.data != null && mQuickLinks.data.size() > 89) {
            CustomToast.getSharedToast(getApplicationContext(),
                    getApplication().getString(R.string.light_apps_quick_links_failure_full),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        boolean isAdded = false;
        // Unchanged fields mean the entry is the picked one. Flag "0" (set by the title/URL
        // overload) adds it as a plain site, and flag "1" (set by the bean overload) adds the
        // stored bean. Any other flag leaves isAdded false.
        if (TextUtils.equals(title, siteTitle) && TextUtils.equals(url, siteUrl)) {
            String flag = textEdit.getTag(R.id.add_commendsite).toString();
            if (TextUtils.equals(flag, "0")) {
                String icon = CommendSiteUtils.getSiteIcon(url);
                isAdded = CommendSiteUtils.addSite(AppContext.getApplication(), title, url,
                        icon, 0);
            } else if (TextUtils.equals(flag, "1") && textEdit.getTag() != null) {
                CommendSiteBean bean = ((CommendSiteBean) textEdit.getTag());
                if (bean != null) {
                    isAdded = CommendSiteUtils.addBeanToPage(AppContext.getApplication(),
                            bean, 0);
                }
            }
        } else {
            // An edited or typed entry is added as a plain site, with an icon looked up for its
            // URL.
            String icon = CommendSiteUtils.getSiteIcon(url);
            isAdded = CommendSiteUtils.addSite(AppContext.getApplication(), title, url,
                    icon, 0);
        }

        // Any false result from the add calls is reported with the already-added message.
        if (isAdded) {
            CustomToast.getSharedToast(this,
                    getString(R.string.light_apps_quick_links_added_succ), Toast.LENGTH_SHORT)
                    .show();
            StatsReporter.report(new String[]{
                    "addFromCustom"
            });
            // Announces the add through a broadcast that carries the extra action=add, then closes
            // the activity.
            Intent intent = new Intent();
            intent.putExtra("action", "add");
            intent.setAction("com.veltetor.ACTION_ADD_A_QUICK_LINK");
            sendBroadcast(intent);
            finish();
        } else {
            CustomToast
                    .getSharedToast(this,
                            getString(R.string.light_apps_quick_links_added_failure_already_added),
                            Toast.LENGTH_SHORT).show();
        }
    }

    private View createTabIndicator(String tabName) {
        // Inflates the tab header and sets its title at 18sp, the default unit of setTextSize.
        View view = View.inflate(this, R.layout.top_tab_indicator, null);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setText(tabName);
        title.setTextSize(18f);
        return view;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this tag back when the activity is recreated.
        outState.putString("tab", tabHost.getCurrentTabTag());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            StatusBarUtils.onOrientationChanged(this);
        }
    }

    protected void setInputType() {
        urlInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    }

    /**
     * Fills both fields from a picked bean, then tags the title field with the bean and with flag
     * "1". If the fields stay unchanged, submit adds the bean itself. A null bean is ignored.
     * Setting the text fires the watchers, so the add button state follows.
     */
    public void addQuickLinks(CommendSiteBean bean) {
        if (bean != null) {
            siteTitle = bean.getTitle();
            siteUrl = bean.getLink();
            textEdit.setText(siteTitle);
            urlInput.setText(siteUrl);
            textEdit.setTag(bean);
            textEdit.setTag(R.id.add_commendsite, "1");
        }
    }

    @Override
    public void addQuickLinks(String title, String url) {
        siteTitle = title;
        siteUrl = url;
        textEdit.setText(title);
        urlInput.setText(url);
        textEdit.setTag(R.id.add_commendsite, "0");
    }

    TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            titleEmpty = TextUtils.isEmpty(s);
            // Recomputed from both flags on every change, so clearing either field disables the
            // button.
            addButton.setEnabled(!titleEmpty && !urlEmpty);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    TextWatcher urlWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            urlEmpty = TextUtils.isEmpty(s);
            addButton.setEnabled(!titleEmpty && !urlEmpty);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    protected final View.OnClickListener bottomBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String s = ((Button) v).getText().toString().trim();

            int selectionStart = urlInput.getSelectionStart();
            int selectionEnd = urlInput.getSelectionEnd();
            if ((selectionStart > 0)
                    && TextUtils.equals(
                    ".",
                    urlInput.getText().toString()
                            .substring(selectionStart - 1, selectionStart))
                    && (TextUtils.equals(".com", s) || TextUtils.equals(".cn", s))) {
                urlInput.getText().delete(selectionStart - 1, selectionStart);
                // The positions are read again because deleting the dot moved the selection one
                // place to the left.
                selectionStart = (urlInput.getSelectionStart());
                selectionEnd = (urlInput.getSelectionEnd());
            }
            urlInput.getText().delete(selectionStart, selectionEnd);
            // Inserts at the caret as it stands after the delete, which is where the selection
            // began.
            urlInput.getText().insert(urlInput.getSelectionStart(), s);
        }
    };

    /**
     * Last measured keyboard height in pixels, used as the bar's bottom margin; it stays 0 until
     * the listener sees the keyboard open.
     */
    private int keyboardHeight = 0;

    /**
     * Detects the keyboard by comparing the visible window frame with the root's measured height.
     * A visible bottom below that height means the keyboard is up, and the gap is its height: a
     * height of 1800 and a bottom of 1100 give 700. Before KitKat, the frame's top is subtracted
     * from its bottom first.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootView.getMeasuredHeight();
            int realRectBottom = r.bottom;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                realRectBottom = r.bottom - r.top;
            }
            // Does nothing before the root has been measured or while no view has focus.
            if (screenHeight != 0 && getCurrentFocus() != null) {
                if (R.id.url_edittext == getCurrentFocus().getId()) {
                    if (realRectBottom >= screenHeight) {
                        // 键盘收起
                        if (enter_url_bottom.isShown()) {
                            showFastInputView(false);
                        }
                    } else {
                        // The bar is shown only when the keyboard turns visible, so the height is
                        // captured once each time it opens.
                        if (!enter_url_bottom.isShown()) {
                            keyboardHeight = screenHeight - realRectBottom;
                            showFastInputView(true);
                        }
                    }
                } else if (R.id.text_edit == getCurrentFocus().getId()) {
                    if (realRectBottom >= screenHeight) {
                        // 键盘收起
                        if (enter_url_bottom.isShown()) {
                            showFastInputView(false);
                        }
                    } else {
                        // For the title field the height is only recorded, so the bar appears at
                        // the right offset once focus moves to the URL field.
                        keyboardHeight = screenHeight - realRectBottom;
                    }
                }
            }
        }
    };

    @SuppressLint("NewApi")
    public void showFastInputView(boolean show) {
        if (show) {
            if (!enter_url_bottom.isShown()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) enter_url_bottom.getLayoutParams();
                params.setMargins(0, 0, 0, keyboardHeight);
                enter_url_bottom.setLayoutParams(params);
                enter_url_bottom.setVisibility(View.VISIBLE);
            }
        } else {
            if (enter_url_bottom.isShown()) {
                enter_url_bottom.setVisibility(View.GONE);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onPreImeKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (DeviceInfo.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(
                            globalLayoutListener);
                } else {
                    rootView.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(globalLayoutListener);
                }
                enter_url_bottom.setVisibility(View.GONE);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasfocus) {
        switch (v.getId()) {
            case R.id.text_edit:
                if (hasfocus) {
                    showFastInputView(false);
                }
                break;
            case R.id.url_edittext:
                if (hasfocus) {
                    showFastInputView(true);
                }
                break;
        }
    }

    @Override
    public void setSystemBarTint(Activity activity) {
        changeSystemBarTint(activity);
    }
}
