/*
 * Shows a slide-up action menu for a news detail page inside a given FrameLayout, with night mode,
 * no-image mode, reload, add-to-favorites and a font size bar. The constructor inflates and binds
 * the popup. show() themes the popup, attaches it and drives a Rebound spring toward 0, while
 * dismissNewsMoreWindow drives the spring back to 1. SpringMotionListener turns the spring value
 * into the panel's vertical offset and the shade's alpha. hideHandler then detaches the popup and
 * hides the container. The spring's end value doubles as the shown/hidden flag, and the font size
 * lives in the string preference "FontSize".
 */
package com.veltetor.module.news.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltetor.AppContext;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncOrSave;
import com.veltetor.menu.NoImageModeMenu;
import com.veltetor.module.news.detailpage.NewsUi;
import com.veltetor.utils.BooleanCallback;
import com.veltetor.utils.NightModeUtil;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.webframe.BaseUi;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.webframe.UrlUtils;
import com.veltetor.widget.CustomToast;
import com.veltetor.widget.wordsizebar.RangeBar;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

public class NewsMoreWindow {
    private Activity activity;
    private FrameLayout container;
    private View anchorView;
    private View popupView;
    /**
     * Value 0 places the panel fully up and 1 pushes it down by functionOffset. show() and
     * dismissNewsMoreWindow also read its end value as the current shown/hidden state.
     */
    private Spring spring;
    private NewsUi newsUi;

    @Bind(R.id.news_menu_night_mode)ToggleButton mNightBtn;
    @Bind(R.id.news_menu_no_image_mode)ToggleButton mNoImageMode;
    @Bind(R.id.news_menu_refresh)Button mRefresh;
    @Bind(R.id.news_menu_add_fav)ToggleButton mAddFav;
    @Bind(R.id.news_word_size_bar)RangeBar mRangeBar;
    @Bind(R.id.news_more_pop_function) View mContentView;
    @Bind(R.id.news_more_pop_hide) View mPopHideView;
    @Bind(R.id.news_more_pop_shadow) View mShadeView;
    @Bind(R.id.news_more_divider)
    View mDividerView  ;

    /**
     * Slide distance in pixels, since Resources.getDimension already converts the dimension to
     * pixels.
     */
    private float functionOffset;
    private SharedPreferences preferences;
    private NoImageModeMenu subMenu;


    /**
     * With a null container it returns at once, so nothing is inflated, bound or created, and
     * every other method needs a non-null container.
     */
    public NewsMoreWindow(final FrameLayout container, NewsUi newsUi, Activity activity, View anchorView) {
        if (container == null) {
            return;
        }
        this.container = container;
        this.anchorView = anchorView;
        this.newsUi = newsUi;
        this.activity = activity;
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        // Inflated without a parent, so the root's layout_ attributes are not applied; addView in
        // show() gives it FrameLayout's default params.
        popupView = inflater.inflate(R.layout.news_detail_more_pop, null);
        // Runs the generated ViewBinder, filling the @Bind fields and wiring the @OnClick
        // handlers. It must come before the lines below that use mContentView and mRangeBar.
        ButterKnife.bind(this, popupView);
        this.functionOffset = this.activity.getResources().getDimension(R.dimen.news_more_function);

        this.spring = SpringSystem.create().createSpring();
        SpringMotionListener springListener = new SpringMotionListener();
        // End and current values both start at 1, so the spring rests on the hidden side. The
        // listener is added only after this setup.
        spring.setEndValue(1);
        spring.setCurrentValue(1);
        spring.addListener(springListener);

        // Matches what onSpringUpdate computes for value 1, so the panel starts off-screen by the
        // full offset.
        this.mContentView.setTranslationY(this.functionOffset);

        initFontSizeBar();

        preferences = PreferenceManager.getDefaultSharedPreferences(AppContext.getApplication());

        // Consumes clicks so they don't reach the views below the popup
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Only the target changes here; the spring then animates toward it and SpringMotionListener
     * moves the views frame by frame.
     */
    private void animateToState(boolean shown) {
        if (shown) {
            spring.setEndValue(0);
        } else {
            spring.setEndValue(1);
        }
    }

    public void setFavoriteEnabled(boolean enabled){
        // mAddFav stays null when the constructor returned early on a null container.
        if(mAddFav != null){
            mAddFav.setEnabled(enabled);
        }
    }

    private void initFontSizeBar() {
        // Integer.parseInt throws if "FontSize" holds anything but a decimal integer. The stored
        // value is mapped back to a bar index, the reverse of onIndexChanged.
        int size = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(AppContext.getApplication()).getString("FontSize", "0"));
        // Example: stored "0" gives index 1, stored "1" gives index 0, and stored "4" gives index
        // 3.
        mRangeBar.setInitIndex(size == 0 ? 1 : (size == 1 ? 0 : size - 1));
        mRangeBar.setTickCount(5);
        mRangeBar.setTickHeight(AppContext.getApplication().getResources().getDimension(R.dimen.news_word_height));
        mRangeBar.setBarWeight(AppContext.getApplication().getResources().getDimension(R.dimen.news_word_weight));
        mRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChanged(RangeBar rangeBar, int leftThumbIndex) {
                // Caps the index at 5, so the largest value written is "6". For example, index 2
                // stores "3" and index 4 stores "5".
                if (leftThumbIndex > 5) {
                    leftThumbIndex = 5;
                }
                // Bar indexes 0 and 1 are stored swapped; higher indexes are stored shifted by one
                if (leftThumbIndex == 0) {
                    // commit() writes synchronously on the calling thread, so the new size is
                    // already stored when dismissNewsMoreWindow rereads it.
                    preferences.edit().putString("FontSize", String.valueOf(1)).commit();
                } else if (leftThumbIndex == 1) {
                    preferences.edit().putString("FontSize", String.valueOf(0)).commit();
                } else {
                    preferences.edit().putString("FontSize", String.valueOf(leftThumbIndex + 1)).commit();
                }
            }
        });
    }

    /**
     * Does nothing, not even dismiss, unless newsUi exists and its page URL passes isValidUrl. A
     * page already in the news_collect folder only gets the already-added toast. The stats event
     * and dismissal happen in both cases.
     */
    @OnClick(R.id.news_menu_add_fav)
    void addFavorite() {
        if (newsUi != null && UrlUtils.isValidUrl(newsUi.getPageUrl())) {
            if (!BookmarkSyncOrSave.hasTitleInFolder(activity, newsUi.getPageUrl(), "10000", "news_collect")) {
                // The creation time is the current time in milliseconds, written as a decimal
                // string.
                String appCreated = "" + System.currentTimeMillis();
                BookmarkSyncOrSave.addBookmarkAsync(activity, newsUi.getPageUrl(), newsUi.getPageTitle(), appCreated, "news_collect");

                CustomToast.showResource(activity, R.string.news_detail_bookmark_addedok);
            } else {
                CustomToast.getSharedToast(activity.getApplicationContext(), activity.getString(R.string.news_detail_bookmark_added_already), Toast.LENGTH_SHORT).show();
            }
            StatsReporter.onEvent(new String[]{"news_detailpage_addfav"});
            dismissNewsMoreWindow();
        }

    }

    /**
     * Unlike addFavorite, it reports and dismisses even when newsUi is null.
     */
    @OnClick(R.id.news_menu_refresh)
    void refresh() {
        if (newsUi != null) {
            newsUi.reloadPage();
        }
        StatsReporter.onEvent(new String[]{"news_detailpage_refresh"});
        dismissNewsMoreWindow();
    }

    /**
     * When no-image mode is on, it is switched off directly by writing false to NoChartPatterns
     * with apply() and showing a toast. Turning it on instead opens a NoImageModeMenu anchored at
     * anchorView, and only the off path reports a stats event. The activity must be a
     * BrowserActivity for the cast.
     */
    @OnClick(R.id.news_menu_no_image_mode)
    void changeNoImageMode() {
        if (activity != null) {
            if (BrowserSettings.isNoImageMode(activity)) {
                PreferenceHelper.getSharedPreferences().edit().putBoolean("NoChartPatterns", false).apply();
                CustomToast.showShort(activity, activity.getString(R.string.close_no_image_text_toast));
                StatsReporter.onEvent(new String[]{"news_detailpage_nopic", "false"});
            } else {
                BaseUi ui = (BaseUi) ((BrowserActivity) activity).getController().getUi();
                // Kept in subMenu so getSubMenu can reach it; each such click replaces the
                // previous menu.
                subMenu = new NoImageModeMenu(activity, ui, anchorView);
                subMenu.show();
            }
            // The popup closes in both branches.
            dismissNewsMoreWindow();
        }
    }

    /**
     * Passes the toggle's checked state after the click, along with nightModeListener, to the
     * controller. The news UI update and the dismissal run 300 ms later on a Handler bound to the
     * calling thread's Looper.
     */
    @OnClick(R.id.news_menu_night_mode)
    void changeNightMode() {
        if (activity != null) {
            ((BrowserActivity) activity).getController().switchNightMode(nightModeListener, mNightBtn.isChecked());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    newsUi.onNightToggle(mNightBtn);
                    dismissNewsMoreWindow();
                }
            }, 300);
        }
    }

    /**
     * Called with isLightMode: true leads to enableNightMode and false to disableNightMode, both
     * with false as the second argument.
     */
    private final BooleanCallback nightModeListener = new BooleanCallback() {
        @Override
        public void onResult(boolean isLightMode) {
            if (activity != null) {
                if (isLightMode) {
                    NightModeUtil.enableNightMode((BrowserActivity) activity, false,
                            ((BrowserActivity) activity).getNightView(), ((BrowserActivity) activity).getController());
                } else {
                    NightModeUtil.disableNightMode(activity, false,
                            ((BrowserActivity) activity).getNightView(), ((BrowserActivity) activity).getController());
                }
            }
        }
    };

    public void show() {
        // Also refuses while the popup is still attached, which is the case during the 150 ms
        // after a dismissal until hideHandler detaches it.
        if (spring.getEndValue() == 0 || (popupView != null && popupView.getParent() != null)) {
            return;
        }

        // Styled before addView, so the popup appears already themed.
        applyTheme();

        container.setVisibility(View.VISIBLE);
        container.addView(popupView);
        mRangeBar.postInvalidate();
        animateToState(true);
        // Remembers the size at open so dismissNewsMoreWindow reports only an actual change.
        savedFontSize = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(AppContext.getApplication()).getString("FontSize", "0"));
    }

    private int savedFontSize;

    /**
     * Returns at once when already hidden, so the hide area, the shade and the action methods can
     * each call it freely. The detach message goes out after 150 ms, replacing any pending one,
     * and onSpringAtRest may send it sooner. Example: opened at "0", moving to bar index 0 stores
     * "1", so the fontsize event fires.
     */
    @OnClick({R.id.news_more_pop_hide, R.id.news_more_pop_shadow})
    public void dismissNewsMoreWindow() {
        if (spring.getEndValue() == 1) {
            return;
        }
        animateToState(false);
        hideHandler.removeMessages(0);
        hideHandler.sendEmptyMessageDelayed(0, 150);
        if(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(AppContext.getApplication()).getString("FontSize", "0")) != savedFontSize){
            StatsReporter.onEvent(new String[]{"news_detailpage_fontsize"});
        }
    }

    /**
     * syncNoImageMode sets the no-image toggle's checked state. Night mode then decides every
     * button's selected state, the night toggle's checked state and the panel and divider colors,
     * and the favorite toggle is unchecked on each opening.
     */
    private void applyTheme() {
        syncNoImageMode();
        boolean isNight = BrowserSettings.getInstance().isNightMode();
        mNoImageMode.setSelected(isNight);
        if (isNight) {
            mContentView.setBackgroundResource(R.color.share_dialog_bg_night);
            mAddFav.setSelected(true);
            mRefresh.setSelected(true);
            mNoImageMode.setSelected(true);
            mNightBtn.setSelected(true);
            mNightBtn.setChecked(true);
            mDividerView.setBackgroundResource(R.color.news_more_divider_night);
        } else {
            mContentView.setBackgroundResource(R.color.B010);
            mAddFav.setSelected(false);
            mRefresh.setSelected(false);
            mNoImageMode.setSelected(false);
            mNightBtn.setSelected(false);
            mNightBtn.setChecked(false);
            mDividerView.setBackgroundResource(R.color.B070);
        }
        mAddFav.setChecked(false);
        if (mRangeBar != null) {
            mRangeBar.setNightMode(isNight);
        }
    }

    /**
     * Reads the container's visibility, not the spring. It becomes true in show() before the slide
     * starts and stays true during the slide-down until hideHandler hides the container.
     */
    public boolean isShowing() {
        return container != null && container.getVisibility() == View.VISIBLE;
    }

    private void syncNoImageMode() {
        if (BrowserSettings.isNoImageMode(AppContext.getApplication())) {
            mNoImageMode.setChecked(true);
        } else {
            mNoImageMode.setChecked(false);
        }
    }

    /**
     * Null until the no-image branch of changeNoImageMode has created a menu.
     */
    public NoImageModeMenu getSubMenu() {
        return subMenu;
    }

    private class SpringMotionListener implements SpringListener {

        @Override
        public void onSpringActivate(Spring spring) {
        }

        /**
         * Once the spring settles anywhere other than 0, the pending delayed detach is cancelled
         * and sent at once, so hiding finishes as soon as the panel is out.
         */
        @Override
        public void onSpringAtRest(Spring spring) {
            if (NewsMoreWindow.this.spring.getCurrentValue() != 0) {
                hideHandler.removeMessages(0);
                hideHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onSpringEndStateChange(Spring spring) {

        }

        /**
         * Example: value 0 gives offset 0 and alpha 0.33, value 0.5 gives half the offset and
         * alpha 0.165, and value 1 gives the full offset and alpha 0. Math.abs keeps alpha
         * positive on overshoot, so 1.1 gives 0.033.
         */
        @Override
        public void onSpringUpdate(Spring spring) {
            float value = (float) NewsMoreWindow.this.spring.getCurrentValue();
            mContentView.setTranslationY(functionOffset * value);
            mShadeView.setAlpha(Math.abs(0.33f - 0.33f * value));
        }
    }

    /**
     * Bound to the Looper of the thread constructing NewsMoreWindow. It acts only while the
     * container is visible, so a repeated message does nothing.
     */
    private final Handler hideHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (container != null && container.getVisibility() == View.VISIBLE) {
                container.removeView(popupView);
                container.setVisibility(View.GONE);
                // Pins the end value to 1 so show()'s guard lets the next show through.
                spring.setEndValue(1);
            }
            return false;
        }
    });

}
