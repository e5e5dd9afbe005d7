/*
 * Runs the browser home page as a sliding panel: the upper main area holds HomePageMainFragment,
 * found in the layout, and the lower panel holds a NewsHomeFragment that is added on demand over a
 * placeholder image. Pull-down drags on the navigation sites stretch the main area through
 * NavRefreshController and, once far enough, expand the panel into the news page. Slide and state
 * callbacks then move the header bar, switch panel touch, change the status bar tint and notify
 * the news fragment. The upward-swipe guide GIF is shown from preferences and the time of the last
 * news visit. onCreateView must run before setCallback, setGuideView or setGovSitesDisplay,
 * because these use mainFragment and slidingPanel.
 */
package com.veltetor.homepages;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.veltetor.BaseFragment;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.AppContext;
import com.veltetor.homepages.model.NavSitesEnvelop;
import com.veltetor.homepages.view.NavSiteEditView;
import com.veltetor.module.news.NewsHomeFragment;
import com.veltetor.statistics.StatisticsUtil;
import com.veltetor.utils.Logger;
import com.veltetor.utils.MainThreadBus;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.utils.eventmodel.PanelSlideEvent;
import com.veltetor.view.GuideForwardOrBackView;
import com.veltetor.homepages.weather.WeatherADNetData;
import com.veltetor.webframe.BrowserSettings;
import com.cunoraz.gifview.library.GifView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

public class HomePageFragment extends BaseFragment implements NavSitesCallback,
        NavSiteEditView.StatusBarListener,
        SlidingUpPanelLayout.b,
        SlidingUpPanelLayout.c
{

    private SlidingUpPanelLayout slidingPanel;

    private HomePageMainFragment mainFragment;
    private NewsHomeFragment newsFragment;

    /**
     * Offset passed to the previous normal slide callback; it starts at 0, and the out-of-sync
     * branch of the slide callback leaves it unchanged.
     */
    private float lastSlideOffset;

    /**
     * Height of the slide-down header bar in pixels, read in initSlideDownBar; the slide callback
     * hides the bar by translating it up by this amount.
     */
    private int slideDownBarHeight;

    private LinearLayout headerLayout;
    private ViewStub slideDownBarStub;

    private ImageView placeholderView;
    private FrameLayout newsGuideLayout;

    private View rootView;
    private FrameLayout bottomPanel;

    private View addButton;

    /**
     * 顶部news栏，新闻列表是否滑到顶部
     * <br>
     * 上滑news栏是否能够直接关闭需要此值来限制
     */
    private boolean recyclerTop;

    /**
     * 上次展开或收起时的面板状态
     */
    private SlidingUpPanelLayout.PanelState lastPanelState;

    /**
     * 是否已经添加news fragment
     */
    private boolean newsLoaded;

    /**
     * 按下时的Y坐标，用来判断滑动距离
     */
    private float touchStartY;


    /**
     * 沉移状态栏
     */
    private boolean statusBarTinted = true;


    /**
     * Filled by showNavSites, so it stays null until the edit page is first shown;
     * dismissNavSiteEdit and isNavSiteEditVisible check for that.
     */
    private NavSiteEditView navSiteEditView;
    /**
     * 导航面板是否打开
     */
    private boolean navPanelOpen = false;
    /**
     * 顶部状态
     */
    private SlidingUpPanelLayout.PanelState panelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
    /**
     * 由切换到news导致的滑动
     */
    private boolean pendingNewsExpand;
    /**
     * setGuideView sets this to the same object as guideView, so the touch handler reaches both
     * through one instance.
     */
    protected TouchListener touchListener;
    private GuideForwardOrBackView guideView;
    private com.veltetor.ActiveDownloads callback;

    public void setEventListener(TouchListener listener){
        this.touchListener = listener;
    }


    @Override
    public void onResume() {
        setPageName(HomePageFragment.class.getSimpleName());
        super.onResume();

    }

    private boolean govSitesVisible;

    private NavRefreshController refreshController;

    /**
     * Needs mainFragment, so it only works after onCreateView has found the child fragment.
     */
    public void setCallback(com.veltetor.ActiveDownloads callback) {
        this.callback = callback;
        mainFragment.setBrowserToolTipHost(callback);
    }

    public void setGuideView(GuideForwardOrBackView view){
        guideView = view;
        // The guide view must also implement TouchListener, or this cast throws
        // ClassCastException.
        setEventListener((TouchListener) guideView);
        mainFragment.setTouchSlideListener(view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home_page, container, false);
        bindViews(rootView);
        //下拉刷新工具类
        refreshController = new NavRefreshController(getActivity());

        // The main fragment is declared in the layout, so it exists right after inflation and
        // needs no transaction.
        mainFragment = (HomePageMainFragment) getChildFragmentManager().findFragmentById(R.id.main_fragment);
        mainFragment.setNavRefreshController(refreshController);

        // 设置政务网站
        govSitesVisible = PreferenceHelper.getBoolean2("gov_sites_display_pref", false);
        // Height of the main view depends on whether the government sites row is shown;
        // getMainViewHeight and setGovSitesDisplay pick between the same two dimensions.
        int height;
        if(govSitesVisible) {
            height = getResources().getDimensionPixelSize(R.dimen.sliding_up_panel_main_view_height);
        } else {
            height = getResources().getDimensionPixelSize(R.dimen.sliding_up_panel_main_view_without_gov_sites_height);
        }
        slidingPanel.setMainViewHeight(height);

        // Receive touch and drag events of the sliding layout
        slidingPanel.setScrollableViewListener(HomePageFragment.this);

        // 上滑新闻的手势引导动画
        boolean isShowGif = PreferenceHelper.getBoolean2("isShowGif", true);
        // True when no news visit was recorded in the last 72 hours, so the guide comes back even
        // after it was marked as shown.
        boolean isShow = shouldShowGuide();
        if (isShowGif || isShow)
            showGuideGif(rootView, height);

        return rootView;
    }

    private void bindViews(View view) {
        slidingPanel = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_up_panel_layout);
        addButton = view.findViewById(R.id.add_iv);
        bottomPanel = (FrameLayout) view.findViewById(R.id.bottom_sliding_panel);
        slideDownBarStub = (ViewStub) view.findViewById(R.id.slide_down_bar_stub);
    }

    /**
     * 引导手势下滑的动画
     */
    private void showGuideGif(View rootView, int height) {
        // 加载导航的手势下滑动画
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.gif_stub);
        // A ViewStub can be inflated only once; this path runs from onCreateView only.
        viewStub.inflate();
        newsGuideLayout = (FrameLayout) rootView.findViewById(R.id.guide_news_gif);
        newsGuideLayout.setVisibility(View.VISIBLE);
        GifView mGifView = (GifView) rootView.findViewById(R.id.guide_gif_view);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        int size;
        // Picks the GIF size by screen width in pixels: 1080 and up uses the high size, 720 to
        // 1079 the normal size, and narrower screens the low size.
        if (1080 <= screenWidth)
            size = getResources().getDimensionPixelSize(R.dimen.home_news_guide_ani_high);
        else if (720 <= screenWidth)
            size = getResources().getDimensionPixelSize(R.dimen.home_news_guide_ani);
        else
            size = getResources().getDimensionPixelSize(R.dimen.home_news_guide_ani_low);
        // 添加offset调整距离顶部的距离
        int offset = getResources().getDimensionPixelSize(R.dimen.home_news_guide_ani_offset);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) newsGuideLayout.getLayoutParams();
        // Centres the GIF on the bottom edge of the main view and shifts it by offset; with height
        // 600, size 200 and offset 20 the top margin is 600 - 100 + 20 = 520.
        lp.topMargin = height - size / 2 + offset;

        mGifView.setGifResource(R.drawable.guide_news_repeat);
    }

    /**
     * Called on every normal slide callback, so the guide disappears as soon as the user drags the
     * panel; the null check covers the case where showGuideGif never ran.
     */
    private void hideGuideGif() {
        if (newsGuideLayout == null)
            return;
        if (newsGuideLayout.getVisibility() == View.VISIBLE)
            newsGuideLayout.setVisibility(View.GONE);
    }

    /**
     * Unlike onCreateView, this does not read the preference; reloadNavSites reads it and passes
     * it in.
     */
    public void setGovSitesDisplay(boolean visible) {
        govSitesVisible = visible;
        int height = getResources().getDimensionPixelSize(visible ? R.dimen.sliding_up_panel_main_view_height
                : R.dimen.sliding_up_panel_main_view_without_gov_sites_height);
        slidingPanel.setMainViewHeight(height);

        mainFragment.applyGovSitesVisibility(visible);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        slidingPanel.a(this);
        // The placeholder is added after the layout's own children, so it draws above the bottom
        // panel until removePlaceholderDelayed takes it out.
        placeholderView = new ImageView(getActivity());
        placeholderView.setId(R.id.home_page_fake_placeholder);
        bottomPanel.addView(placeholderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        updatePlaceholderBackground(nightMode);
    }

    private void updatePlaceholderBackground(boolean isNightMode) {
        if (placeholderView != null) {
            placeholderView.setBackgroundResource(isNightMode ?
                    R.drawable.news_list_placeholder_night : R.drawable.news_list_placeholder);
        }
    }

    /**
     * commitAllowingStateLoss does not throw if the activity state was already saved, and the
     * commit runs later, so setSlidingPanel and bindViews below reach the new fragment before it
     * is attached.
     */
    public void addNewsFragment() {
        FragmentTransaction hft = getChildFragmentManager().beginTransaction();
        newsFragment = new NewsHomeFragment();
        newsFragment.setHomeCallback(this);
        hft.replace(R.id.bottom_sliding_panel, newsFragment);
        hft.commitAllowingStateLoss();

        newsFragment.setSlidingPanel(slidingPanel);
        // Set here so that showHomeContent adds the news fragment only once.
        newsLoaded = true;

        initSlideDownBar();
        newsFragment.bindViews(headerLayout);

        removePlaceholderDelayed();
    }

    /**
     * The stub's parent becomes null once it is inflated, so later calls skip inflation and only
     * look the header up again.
     */
    private void initSlideDownBar() {
        if (slideDownBarStub != null && slideDownBarStub.getParent() != null) {
            slideDownBarStub.inflate();
            // add_iv is looked up again after inflation so addButton refers to the view now in the
            // hierarchy.
            addButton = rootView.findViewById(R.id.add_iv);
        }
        headerLayout = (LinearLayout) rootView.findViewById(R.id.header_layout);
        slideDownBarHeight = getResources().getDimensionPixelSize(R.dimen.sliding_up_panel_top_slide_down_bar_height);
        // Starts the header fully above its place; the slide callback brings it down as the panel
        // opens.
        setViewTranslationY(headerLayout, -slideDownBarHeight);
    }


    public void showHomeContent() {
        if (!newsLoaded) {
            addNewsFragment();
        }
        mainFragment.initPager();
    }

    public void expandPanel() {
        // Only a collapsed panel is expanded; any other state is left as it is.
        if (SlidingUpPanelLayout.PanelState.COLLAPSED == slidingPanel.getPanelState()) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onNightModeChanged(boolean canRefresh) {
        // The parameter becomes recyclerTop, which d() returns and collapsePanel checks.
        recyclerTop = canRefresh;
    }

    @Override
    public void onVisibilityChanged(boolean isVisiable) {
        if (callback != null) {
            callback.onRecyclerTop(isVisiable);
        }
    }

    /**
     * Returns the flag stored by onNightModeChanged.
     */
    @Override
    public boolean d() {
        return recyclerTop;
    }

    /**
     * NavSites Drag callbacks
     */
    @Override
    public void a(float offset) {
        // Delegate to RefreshController
        refreshController.setPullDistance(offset);

        // Pull-down drag callback: the offset goes to the refresh controller, which converts it
        // into a scroll offset; the main view grows by that amount while the nav sites scroll the
        // opposite way.
        slidingPanel.setTouchEnabled(true);

        int offsetDip = refreshController.toScrollOffset(offset);
        // The new height is always the base height plus the current offset, never the last height
        // plus it, so repeated drag events do not add up.
        adjustMainViewHeight(offsetDip);

        mainFragment.scrollNavSites(-offsetDip);

        // Hide NewsFragment refresh
        if (newsFragment != null)
            newsFragment.hideRefresh();
    }


    private void adjustMainViewHeight(int offsetDip) {
        int mainHeight = getMainViewHeight();
        slidingPanel.setMainViewHeight(mainHeight + offsetDip);
    }

    /**
     * Reads the same two dimensions as onCreateView, so the height after a drag ends matches the
     * starting height.
     */
    private int getMainViewHeight() {
        if (govSitesVisible) {
            return AppContext.getApplication().getResources()
                    .getDimensionPixelSize(R.dimen.sliding_up_panel_main_view_height);
        } else {
            return AppContext.getApplication().getResources()
                    .getDimensionPixelSize(R.dimen.sliding_up_panel_main_view_without_gov_sites_height);
        }
    }

    @Override
    public void e() {
        // Drag released: restores the base height and nav scroll, then expands the panel only if
        // the controller reports the pull was long enough.
        slidingPanel.setMainViewHeight(getMainViewHeight());

        mainFragment.resetNavScroll();

        // Show NewsFragment refresh
        if (newsFragment != null)
            newsFragment.showRefresh();

        // 下拉距离足够时展开新闻面板
        if (refreshController.isRefreshReady()) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            // Makes the next EXPANDED state callback resume the news list and reapply its theme,
            // then clears the flag.
            pendingNewsExpand = true;
            StatisticsUtil.onEvent(new String[]{"news_pulldown_pages"});
            ((BrowserActivity) getActivity()).changeSystemBarTint();
        }
    }

    @Override
    public void a(MotionEvent event) {
        // Touch forwarding is off unless the "scroll_switch" preference is true; it defaults to
        // false.
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean isSwitchOpen = preference.getBoolean("scroll_switch", false);
        if (!isSwitchOpen)
            return;

        if (touchListener == null)
            return;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start Y of the gesture; later moves are measured against it.
                touchStartY = event.getY();
                touchListener.onTouchDown(event);
                guideView.setIsNewsFLowAnimationStart(true);
                break;
            case MotionEvent.ACTION_UP:
                touchListener.onTouchUp(event);
                guideView.setIsNewsFLowAnimationStart(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves under 200 pixels from the down point count as touch moves; farther ones
                // start a scroll and stop the news flow animation on the guide view.
                if (Math.abs(event.getY() - touchStartY) < 200) {
                    touchListener.onTouchMove(event);
                } else {
                    touchListener.onScrollStart(event);
                    guideView.setIsNewsFLowAnimationStart(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void b(MotionEvent event) {
        if (touchListener != null)
            touchListener.onTouchCancel(event);
    }

    @Override
    public void applyNightMode(Boolean isNightMode) {
        super.applyNightMode(isNightMode);
        // Only fragments that are added get the new mode, which skips the news fragment before
        // addNewsFragment's transaction has run.
        if (newsFragment != null && newsFragment.isAdded())
            newsFragment.setNightMode(isNightMode);
        if (mainFragment != null && mainFragment.isAdded())
            mainFragment.setNightMode(isNightMode);
        if (getView() != null)
            getView().setBackgroundResource(isNightMode ? R.color.night_background : R.color.B010);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child fragment gets each result, since this fragment does not know which child
        // started the request.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    @Override
    public void a(View panel, float slideOffset) {

        // A jump of exactly 1 between two callbacks while expanded means the offset went straight
        // between 0 and 1; this branch only lines up the header, unlocks the pager and enables
        // touch, without updating lastSlideOffset.
        if (Math.abs(slideOffset - lastSlideOffset) == 1 && panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            /**
             * 当动画不同步时触发
             */
            Logger.warn("wb", "onPanelSlide......异常：" + panelState);
            if (newsFragment != null && !newsFragment.isDetached()) {
                setViewTranslationY(headerLayout, slideDownBarHeight * slideOffset - slideDownBarHeight);
                newsFragment.setPagerLocked(false);
                slidingPanel.setTouchEnabled(true);
            }
        } else {
            if (null != callback) {
                callback.dismissRestoreToolTipLayout();
                callback.dismissUrlClipboardLayout();
            }
            hideGuideGif();
            resetContentState();
            // Header translation is slideDownBarHeight * (slideOffset - 1): at offset 0 it is -h,
            // hidden; at 0.5 it is -h/2; at 1 it is 0, fully shown.
            setViewTranslationY(headerLayout, slideDownBarHeight * slideOffset - slideDownBarHeight);

            if (slideOffset == 1) {
                // Fully open on the news page: panel touch is turned off, the guide is marked as
                // seen and the visit time is stored for shouldShowGuide.
                slidingPanel.setTouchEnabled(false);
                markGuideShown();
                recordNewsReadTime();
                if (newsFragment != null)
                    newsFragment.onThemeChanged();
                statusBarTinted = false;
            } else if (slideOffset == 0) {
                slidingPanel.setTouchEnabled(true);
                // 回到主页时恢复状态栏
                statusBarTinted = true;
                ((BrowserActivity) getActivity()).setSystemBarTint(getActivity());
            } else {
                slidingPanel.setTouchEnabled(true);
                // The flag makes the tint change once per drag rather than on every intermediate
                // offset.
                if (statusBarTinted) {
                    ((BrowserActivity) getActivity()).changeSystemBarTint();
                    statusBarTinted = false;
                }
            }

            if (newsFragment != null && !newsFragment.isDetached()) {
                newsFragment.onPanelSlide(slideOffset);
            }
            lastSlideOffset = slideOffset;
        }

    }

    private void resetContentState() {
        // Needs both fragments; before addNewsFragment runs, the dividers are left as they are.
        if (mainFragment == null || newsFragment == null)
            return;
        mainFragment.hideSiteDivider();
        newsFragment.showDivider();

    }

    /**
     * 下拉将浏览器页面转变成为新闻页面，动画执行到最后，在新闻页面上显示上滑的手势动画
     */
    private void markGuideShown() {
        // After the panel first opens fully, the preference is set to false so onCreateView no
        // longer shows the GIF because of it.
        boolean isShowGif = PreferenceHelper.getBoolean2("isShowGif", true);
        if (isShowGif)
            PreferenceHelper.putBoolean2("isShowGif", false);
    }

    /**
     * 记录当前时间到sp文件里，用来判断在规定的时间后，上滑的手势动画进行循环播放
     */
    private void recordNewsReadTime() {
        PreferenceHelper.putLong2("readNewsTime", System.currentTimeMillis());
    }

    /**
     * 判断是否在3天内上过浏览器的新闻页面，如果没有，就在首页新闻页面显示上滑手势动画
     */
    private boolean shouldShowGuide() {
        // Stored time defaults to 0, so a first run always shows the guide; 1000 * 60 * 60 * 72 =
        // 259,200,000 ms, which fits in an int.
        long l = PreferenceHelper.getLong2("readNewsTime", 0);
        long current = System.currentTimeMillis();
        long time3d = 1000 * 60 * 60 * 72;
        return (current - l) > time3d;
    }

    @Override
    public void a(View view, SlidingUpPanelLayout.PanelState oldState, SlidingUpPanelLayout.PanelState newState) {
        // The bus event is posted for every state change, before the news fragment check that can
        // end this method early.
        MainThreadBus.getInstance().post(new PanelSlideEvent(newState));

        if(newsFragment == null || newsFragment.isDetached())
            return ;
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            // The add button only takes clicks while the panel is expanded.
            if (addButton != null) {
                addButton.setClickable(false);
            }
            panelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
            navPanelOpen = false;

            // 新闻页面未load成功并上次状态是新闻页 则触发重新load
            if (newsFragment != null && !newsFragment.isLoaded()) {
                // Reloads the news only if loading failed and the panel was last settled on the
                // news page.
                if (lastPanelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    newsFragment.refreshCurrentPage();
                }
            }
        }
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            navPanelOpen = false;

            if (addButton != null) {
                addButton.setClickable(true);
            }

            if (newsFragment != null && !newsFragment.isDetached())
                newsFragment.onPanelExpanded();

            // 如果从整个页面上滑到新闻页面上，就统计
            if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                StatisticsUtil.onEvent(new String[]{"news_pages"});
            }

            // 下拉刷新新闻
            if (pendingNewsExpand) {
                pendingNewsExpand = false;
                newsFragment.resumeCurrentList();
                newsFragment.onThemeChanged();
            }
            panelState = SlidingUpPanelLayout.PanelState.EXPANDED;
        }

        // If the main fragment is in editing mode when the panel opens, refreshMainContent leaves
        // edit mode.
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED && hasNewsContent()) {
            refreshMainContent();
        }
        /**
         * 保存上次状态
         */
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED
                || newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            lastPanelState = newState;
        }

    }

    public void removePlaceholderDelayed() {
        // Waits 1000 ms so the news fragment has time to attach and draw before the placeholder is
        // removed.
        bottomPanel.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (placeholderView != null)
                    bottomPanel.removeView(placeholderView);
            }
        }, 1000);
    }

    public NewsHomeFragment getNewsFragment() {
        return newsFragment;
    }

    /**
     * Returns the main fragment's editing state, which the EXPANDED handling uses to decide
     * whether to leave edit mode.
     */
    public boolean hasNewsContent() {
        return mainFragment.isEditing();
    }

    public void refreshMainContent() {
        mainFragment.exitEditMode();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden && null != callback) {
            callback.dismissUrlClipboardLayout();
        }
    }

    /**
     * 刷新新闻列表
     */
    public void refreshNews() {
        if (newsFragment != null)
            newsFragment.reloadCurrentList();
    }

    /**
     * 设置上移距离
     *
     * @param view
     * @param offset
     */
    private void setViewTranslationY(View view, float offset) {
        if (view != null) {
            view.setTranslationY(offset);
        }

    }

    /**
     * Operating ad at the top, shown in the weather bar.
     */
    public void setWeatherAd(WeatherADNetData adData) {
        // Silently drops the ad if the main fragment or its weather view is missing.
        if (mainFragment != null && mainFragment.weatherView != null) {
            mainFragment.weatherView.setAd(adData);
        }
    }

    public void reloadNavSites() {
        // Reads the preference again and reapplies the height and gov sites visibility before
        // refreshing the weather.
        setGovSitesDisplay(PreferenceHelper.getBoolean2("gov_sites_display_pref", false));
        mainFragment.refreshWeather();
    }


    public void showNavSites(FrameLayout browserViewLayout) {
        if (browserViewLayout == null)
            return;

        NavSitesEnvelop navSitesEnvelop = NavSiteConverter.toEnvelope(NavSiteSynchronizer.loadLocalSites());
        // Nothing is shown when the local store has no sites, so navSiteEditView may stay null.
        if (navSitesEnvelop == null || navSitesEnvelop.data == null || navSitesEnvelop.data.size() <= 0) {
            return;
        }
        ViewStub navSiteEditStub = (ViewStub) browserViewLayout.findViewById(R.id.home_nav_sites_edit_stub);
        // Inflates the edit stub only the first time; afterwards the inflated view is found by its
        // container id.
        if (null != navSiteEditStub && navSiteEditStub.getParent() != null) {
            navSiteEditStub.inflate();
        }
        boolean isEditModel = BrowserSettings.getInstance().isNavSiteEditMode();
        navSiteEditView = (NavSiteEditView) browserViewLayout.findViewById(R.id.nav_site_edit_view_container);
        // Registering this fragment means onEditShown and onEditHidden switch the status bar tint
        // as the edit page opens and closes.
        navSiteEditView.setStatusBarListener(this);
        navSiteEditView.showEditPage(navSitesEnvelop.data, isEditModel);
    }

    public void dismissNavSiteEdit() {
        if (navSiteEditView != null) {
            navSiteEditView.hideEditPage();
        }
    }

    public boolean isNavSiteEditVisible() {
        return navSiteEditView != null && navSiteEditView.getVisibility() == View.VISIBLE;
    }

    public boolean isPanelExpanded() {
        return SlidingUpPanelLayout.PanelState.EXPANDED == slidingPanel.getPanelState();
    }

    @Override
    public void onEditShown() {
        if (getActivity() != null) {
            ((BrowserActivity) getActivity()).changeSystemBarTint();
        }

    }

    @Override
    public void onEditHidden() {
        if (getActivity() != null) {
            ((BrowserActivity) getActivity()).setSystemBarTint(getActivity());
        }
    }

    public void collapsePanel() {
        if (slidingPanel != null) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            // When recyclerTop is false, the status bar tint is also restored and the current news
            // page is refreshed if there is one.
            if (!d()) {
                ((BrowserActivity) getActivity()).setSystemBarTint(getActivity());
                NewsHomeFragment fragment = getNewsFragment();
                if (fragment != null) {
                    if (fragment.getCurrentFragment() != null) {
                        fragment.refreshCurrentPage();
                    }
                }
            }
        }
    }

    /**
     * Of its nine methods, this fragment only calls onTouchDown, onTouchMove, onTouchUp,
     * onScrollStart and onTouchCancel.
     */
    public interface TouchListener{
        void onTouchDown(MotionEvent event);

        void onTouchPosition(MotionEvent event, int x, int y);

        void onTouchMove(MotionEvent event);

        void onTouchUp(MotionEvent event);

        void onScrollStart(MotionEvent event);

        void onFling(MotionEvent event);

        void onScrollEnd(MotionEvent event);

        void onLongPress(MotionEvent event);

        void onTouchCancel(MotionEvent event);

    }


}
