/*
 * Hosts a home screen made of a header view, an optional special-sites row, a nav-sites area and a
 * pager whose page 0 is a NavSitesFragment and whose later pages each show a slice of up to 15
 * entries of navSites. onCreateView binds the views and shows a cached screenshot, and initPager
 * later inflates the pager from a stub and installs the first adapter. refreshPages and
 * reloadPages load navSites on a single background thread, then change the pager on the UI thread;
 * reloadPages increments adapterVersion so the new page keys differ from the old ones. A broadcast
 * receiver, registered in onActivityCreated and unregistered in onDetach, triggers reloads and
 * edit-mode changes.
 */
package com.veltetor.homepages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltetor.ActiveDownloads;
import com.veltetor.BaseFragment;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.stats.StatsReporter;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.homepages.model.NavSitesEnvelop;
import com.veltetor.homepages.view.GovernmentSitesLayout;
import com.veltetor.homepages.view.NavHeaderRefreshLayout;
import com.veltetor.homepages.weather.HomePageWeatherView;
import com.veltetor.utils.NumberParser;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.view.NavigationBarHome;
import com.veltetor.widget.CirclePageIndicator;
import com.veltetor.widget.HomeViewPager;
import com.commonsware.cwac.pager.PageDescriptor;
import com.commonsware.cwac.pager.SimplePageDescriptor;
import com.commonsware.cwac.pager.v4.ArrayPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Home page base on ArrayPagerAdapter
 */
public class HomePageMainFragment extends BaseFragment implements NavScreenshotManager.ScreenshotListener{

    /**
     * Inflated layout root; initPager looks up the pager in it after inflating the stub.
     */
    private View rootView;
    /**
     * Read by isEditing, which suppresses stats reporting and drives the title-bar handler;
     * exitEditMode resets it to false.
     */
    private boolean editing;
    @Bind(R.id.site_divider)
    View mSiteDividerView;

    @Bind(R.id.navsite_screenshot)
    ImageView mScreenShotView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_page_main, container, false);

        // Must run before any @Bind field is used; the listener and visibility calls below rely on
        // it.
        ButterKnife.bind(this, rootView);
        // A title-bar click leaves edit mode if active and dismisses the restore tooltip when a
        // host was supplied through setBrowserToolTipHost.
        weatherView.setOnHomeTitleBarListener(new NavigationBarHome.HomeTitleBarListener() {
            @Override
            public void onTitleBarClicked() {
                if (isEditing()) {
                    exitEditMode();
                }
                if (browserToolTipHost != null) {
                    browserToolTipHost.dismissRestoreToolTipLayout();
                }
            }
        });

        // The saved preference sets the initial visibility, defaulting to hidden.
        applyGovSitesVisibility(PreferenceHelper.getBoolean2("gov_sites_display_pref", false));

        showScreenshot();

        return rootView;
    }

    @Bind(R.id.site_layout)
    GovernmentSitesLayout mHomeSpecialSitesLayout;

    /**
     * Shows or hides the special-sites row and picks the nav container's top margin to match. It
     * touches bound views, so it works only between onCreateView and onDestroyView.
     */
    public void applyGovSitesVisibility(boolean visible) {
        mHomeSpecialSitesLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible)
            ((LinearLayout.LayoutParams) mNavSiteContainer.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(R.dimen.nav_sites_margin_top);
        else
            ((LinearLayout.LayoutParams) mNavSiteContainer.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(R.dimen.nav_sites_margin_top_without_gov_navsites);
    }

    /**
     * Registers for screenshot events, undone in onDestroy, and when a bitmap exists for the
     * current mNightMode shows it and hands it to the manager; a null bitmap leaves the view
     * unchanged.
     */
    private void showScreenshot() {
        NavScreenshotManager mgr = NavScreenshotManager.getInstance();
        mgr.addListener(this);
        Bitmap bm = mgr.loadScreenshot(getActivity(), mNightMode);
        if (bm != null) {
            mScreenShotView.setImageBitmap(bm);
            mgr.setScreenshot(bm);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with unregisterReceiver in onDetach; the filter admits only the quick-link
        // action.
        getActivity().registerReceiver(quickLinkReceiver, new IntentFilter("com.veltetor.ACTION_ADD_A_QUICK_LINK"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the screenshot manager, then shuts down the background executor: queued
        // loads still run, but any refreshPages or reloadPages call after this is rejected by the
        // executor.
        NavScreenshotManager.getInstance().removeListener(this);
        ((ExecutorService) backgroundExecutor).shutdown();
    }

    @Bind(R.id.pager_indicator)
    CirclePageIndicator mIndicator;
    @Bind(R.id.top_layout)
    HomePageWeatherView weatherView;
    /**
     * Not bound by ButterKnife because it lives inside the stub's layout; initPager sets it once
     * the stub is inflated, and it is null before that.
     */
    HomeViewPager viewPager;

    @Bind(R.id.nav_refresh_layout)
    NavHeaderRefreshLayout mNavHeaderRefreshLayout;

    @Bind(R.id.nav_site_layout)
    LinearLayout mNavSiteLayout;

    @Bind(R.id.home_page_stub)
    ViewStub mHomePageStub;

    @Bind(R.id.nav_site_container)
    FrameLayout mNavSiteContainer;

    /**
     * Replaced wholesale by setupPagerAdapter and reloadPages; null until initPager runs.
     */
    ArrayPagerAdapter<BaseFragment> pagerAdapter;
    /**
     * Number of '#' characters prefixed to every page key; reloadPages increments it so keys from
     * a new adapter never equal an earlier one, e.g. '#2' becomes '##2'.
     */
    private int adapterVersion = 1;
    /**
     * Null until the first load; getPageCount treats null as a single page.
     */
    List<NavSite> navSites;
    QuickLinkReceiver quickLinkReceiver = new QuickLinkReceiver();
    /**
     * Separate from the inherited mNightMode that applyNightMode updates; only this getter and
     * setter touch it.
     */
    private boolean nightMode = true;
    /**
     * A single thread, so loads from refreshPages and reloadPages run one at a time in submission
     * order.
     */
    private Executor backgroundExecutor = Executors.newSingleThreadExecutor();
    private ActiveDownloads browserToolTipHost;
    private HomePageFragment.TouchListener touchSlideListener;

    /**
     * Stored so initPager can hand it to a pager created later; it is also applied now to the
     * header and pager if they exist.
     */
    public void setTouchSlideListener(HomePageFragment.TouchListener touchSlideListener) {
        //TODO 检查是否需要这边判空处理
        if (weatherView != null) {
            this.weatherView.setTouchSlideListener(touchSlideListener);
        }

        this.touchSlideListener = touchSlideListener;
        if (viewPager != null) {
            viewPager.setTouchSlideListener(touchSlideListener);
        }

    }

    @Override
    public void onResume() {
        setPageName(HomePageMainFragment.class.getSimpleName());
        super.onResume();
    }

    public void setBrowserToolTipHost(ActiveDownloads browserToolTipHost) {
        this.browserToolTipHost = browserToolTipHost;
    }

    public boolean getNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void setNavRefreshController(NavRefreshController controller) {
        mNavHeaderRefreshLayout.setNavRefreshController(controller);
    }

    /**
     * Scrolls the nav-site content by offset pixels, truncated toward zero (42.9 becomes 42), then
     * lets the refresh header update its state for the new position.
     */
    public void scrollNavSites(float offset) {
        mNavSiteLayout.scrollTo(0, (int) offset);
        mNavHeaderRefreshLayout.updateRefreshState();
    }

    /**
     * Returns the content to its origin and stops the refresh animation.
     */
    public void resetNavScroll() {
        mNavSiteLayout.scrollTo(0, 0);
        mNavHeaderRefreshLayout.stopRefreshAnimation();
    }

    /**
     * Needs onCreateView to have run. The stub is inflated only once per view because viewPager
     * stays set until onDestroyView clears it, but a fresh adapter is built on every call; before
     * navSites is loaded that adapter has a single page.
     */
    public void initPager() {
        weatherView.refreshWeather();
        if (null == viewPager) {
            mHomePageStub.inflate();
            viewPager = (HomeViewPager) rootView.findViewById(R.id.pager);
            viewPager.setTouchSlideListener(touchSlideListener);
        }
        setupPagerAdapter();
    }

    /**
     * Dispatches on the 'action' extra: 'add' and 'update' reload the pages, 'edit' opens the edit
     * page in the host BrowserActivity, and 'edit_done' leaves edit mode; any other value is
     * ignored.
     */
    class QuickLinkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This unbraced if governs the whole else-if chain below it.
            if (TextUtils.equals(intent.getAction(), "com.veltetor.ACTION_ADD_A_QUICK_LINK"))
                if (TextUtils.equals(intent.getStringExtra("action"), "add"))
                    reloadPages();
                else if (TextUtils.equals(intent.getStringExtra("action"), "edit")) {
                    // The cast requires the host activity to be a BrowserActivity.
                    if (getActivity() != null)
                        ((BrowserActivity) getActivity()).showEditNavSitesPage();
                } else if (TextUtils.equals(intent.getStringExtra("action"), "edit_done")) {
                    exitEditMode();
                } else if (TextUtils.equals(intent.getStringExtra("action"), "update")) {
                    reloadPages();
                }

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the registration made in onActivityCreated.
        getActivity().unregisterReceiver(quickLinkReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears all @Bind fields; viewPager, which is looked up by hand, is cleared here too.
        ButterKnife.unbind(this);
        viewPager = null;
    }

    private void setupPagerAdapter() {
        pagerAdapter = createPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Builds an adapter over fresh page descriptors; b delegates to createFragment, which maps a
     * page's tag to the fragment for that page.
     */
    private ArrayPagerAdapter<BaseFragment> createPagerAdapter() {
        return new ArrayPagerAdapter(getChildFragmentManager(), createPageDescriptors()) {
            @Override
            protected Fragment b(PageDescriptor pd) {
                return createFragment(pd);
            }

            protected BaseFragment createFragment(PageDescriptor item) {
                BaseFragment fragment = null;
                String tag = item.a();
                // The last character of tag is the page index; one digit is enough because
                // getPageCount caps pages at 7, so indices run from 0 to 6.
                int currentIndex = NumberParser.parseInteger("" + tag.charAt(tag.length() - 1));
                if (currentIndex == 0)
                    fragment = new NavSitesFragment();
                else {
                    // Quick-link page k holds sites (k-1)*15 up to k*15; with 40 sites there are 4
                    // pages, so page 1 gets 0 to 15, page 2 gets 15 to 30 and the last page 3 gets
                    // 30 to 40.
                    int start = (currentIndex - 1) * 15;
                    int end;
                    // When the total exceeds the 7 shown pages, page 6 takes a full 15 sites
                    // instead of running to the end; e.g. 100 sites give a total of 8 pages,
                    // capped to 7, and page 6 gets 75 to 90.
                    if (getPageCount() == 7 && currentIndex == 6 && getTotalPageCount() > getPageCount()) {
                        end = currentIndex * 15;
                    } else if (currentIndex == getPageCount() - 1) {
                        end = navSites.size();
                    } else {
                        end = currentIndex * 15;
                    }
                    // The subList view is copied into a new list before it goes into the
                    // fragment's arguments.
                    fragment = LegacyQuickLinksFragment.newInstance(new ArrayList<NavSite>(navSites.subList(start, end)));
                }
                return fragment;
            }
        };
    }

    /**
     * One descriptor per shown page, built from the prefixed key and the bare index; with
     * adapterVersion 2 and 3 pages the keys are '##0', '##1' and '##2'.
     */
    private List<PageDescriptor> createPageDescriptors() {
        List<PageDescriptor> pages = new ArrayList<PageDescriptor>();
        for (int i = 0; i < getPageCount(); i++) {
            String version = repeatChar('#', adapterVersion);
            pages.add(new SimplePageDescriptor(version + String.valueOf(i), String.valueOf(i)));
        }
        return pages;
    }

    /**
     * Integer division rounded up for non-negative x, e.g. ceilDiv(31, 15) = 3 and ceilDiv(30, 15)
     * = 2, with 0 giving 0; it is called only with y = 15.
     */
    private int ceilDiv(int x, int y) {
        return (x % y) == 0 ? (x / y) : (x / y + 1);
    }

    /**
     * Loads navSites off the UI thread, then on the UI thread adds pages the current adapter lacks
     * without replacing it. Stops if the activity is gone or finishing at any of its three checks,
     * or if the loaded data is null. Requires initPager to have set pagerAdapter and viewPager.
     */
    public void refreshPages() {
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                NavSitesEnvelop navSitesEnvelop = NavSiteConverter.getNavSitesEnvelop();
                if (navSitesEnvelop.data == null)
                    return;
                // Assigned on the background thread; the UI-thread task below reads it through
                // getPageCount.
                navSites = navSitesEnvelop.data;

                if (HomePageMainFragment.this.getActivity() == null || getActivity().isFinishing())
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing())
                            return;

                        // Adds pages 1 to getPageCount()-1, each keyed by its page index, and
                        // only when pagerAdapter.a(key) is negative.
                        if (getPageCount() > 1) {
                            for (int i = 2; i <= getPageCount(); i++) {
                                // Uses the current adapterVersion prefix, so the keys match those
                                // from createPageDescriptors.
                                String key = repeatChar('#', adapterVersion) + (i - 1);
                                if (pagerAdapter.a(key) < 0)
                                    pagerAdapter.c(new SimplePageDescriptor(key, "" + (i - 1)));

                                // 每次更新滑动页，统计主页第1屏外其他屏浏览次数
                                mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                    }

                                    @Override
                                    public void onPageSelected(int position) {
                                        if (position > 0 && !isEditing()) {
                                            String[] strs = {"app_pages"};
                                            StatsReporter.report(strs);
                                        }
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {
                                    }
                                });
                                // Reattaches the indicator to the pager after pages may have been
                                // added.
                                mIndicator.setViewPager(viewPager);
                            }
                        }
                        // The limit equals the page count, so every page stays alive offscreen.
                        viewPager.setOffscreenPageLimit(getPageCount());
                    }
                });
            }
        });
    }

    @Override
    public void applyNightMode(Boolean nightMode) {
        super.applyNightMode(nightMode);
        mNightMode = nightMode;
        if (mSiteDividerView != null)
            mSiteDividerView.setBackgroundResource(nightMode ? R.color.news_item_line_n_color : R.color.color_e8e8e8);
        if (mIndicator != null) {
            // Fill and stroke use the same color pair; only the page color differs.
            mIndicator.setFillColor(nightMode ? getContext().getResources().getColor(R.color.circle_page_indicatior_fillColor_night) : getContext().getResources().getColor(R.color.circle_page_indicatior_fillColor_day));
            mIndicator.setStrokeColor(nightMode ? getContext().getResources().getColor(R.color.circle_page_indicatior_fillColor_night) : getContext().getResources().getColor(R.color.circle_page_indicatior_fillColor_day));
            mIndicator.setPageColor(nightMode ? getContext().getResources().getColor(R.color.circle_page_indicatior_pageColor_night) : getResources().getColor(R.color.circle_page_indicatior_pageColor_day));
        }
        if (null != weatherView)
            weatherView.setNightMode(nightMode);

        if (mHomeSpecialSitesLayout != null)
            mHomeSpecialSitesLayout.setNightMode(nightMode);

        // Pushes the mode to each non-null page fragment the adapter yields.
        if (pagerAdapter != null)
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                if (pagerAdapter.c(i) != null)
                    pagerAdapter.c(i).applyNightMode(nightMode);
            }

        if (mNavHeaderRefreshLayout != null) {
            mNavHeaderRefreshLayout.setNightMode(nightMode);
        }
    }

    /**
     * Expired and refreshed screenshots are both hidden; a ready one changes nothing here.
     */
    @Override
    public void onScreenshotExpired() {
        if (mScreenShotView != null)
            mScreenShotView.setVisibility(View.GONE);
    }

    @Override
    public void onScreenshotRefreshed() {
        if (mScreenShotView != null)
            mScreenShotView.setVisibility(View.GONE);
    }

    @Override
    public void onScreenshotReady() {

    }

    /**
     * Shown pages: the total capped at 7, or 1 while navSites is null.
     */
    private int getPageCount() {
        if (navSites == null)
            return 1;
        int totalPageCount = getTotalPageCount();
        return (totalPageCount > 7) ? 7 : totalPageCount;
    }

    private int getTotalPageCount() {
        // One NavSitesFragment page plus one page per 15 sites rounded up; e.g. 31 sites give 3 +
        // 1 = 4, and an empty list gives 1.
        return (navSites == null) ? 1 : (ceilDiv(navSites.size(), 15) + 1);
    }

    /**
     * Rebuilds the pager: loads navSites in the background, then on the UI thread bumps
     * adapterVersion, installs a fresh adapter, restores the previous page position and shows the
     * indicator only when there is more than one page. Null data keeps the previous navSites but
     * still rebuilds. Requires initPager to have run.
     */
    public void reloadPages() {
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final NavSitesEnvelop navSitesEnvelop = NavSiteConverter.getNavSitesEnvelop();

                if (getActivity() == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing())
                            return;

                        if (navSitesEnvelop.data != null)
                            navSites = navSitesEnvelop.data;

                        adapterVersion++;
                        pagerAdapter = createPagerAdapter();
                        // Captured before the new adapter is set so the same position can be
                        // restored afterwards.
                        int currentItem = viewPager.getCurrentItem();
                        viewPager.setAdapter(pagerAdapter);
                        mIndicator.setViewPager(viewPager);
                        mIndicator.setCurrentItem(currentItem);
                        viewPager.setCurrentItem(currentItem);

                        if (HomePageMainFragment.this.getPageCount() > 1)
                            mIndicator.setVisibility(View.VISIBLE);
                        else
                            mIndicator.setVisibility(View.GONE);
                    }
                });
            }
        });

    }

    /**
     * Rebinds each LegacyQuickLinksFragment page to this fragment and clears the flag; a
     * RuntimeException from one page is logged and the loop moves on, so the flag still ends
     * false. Requires pagerAdapter to be set.
     */
    public void exitEditMode() {
        Fragment child;
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            child = pagerAdapter.c(i);
            if (child instanceof LegacyQuickLinksFragment) {
                try {
                    ((LegacyQuickLinksFragment) child).bindToHomePage(this);
                } catch (RuntimeException e) {
                    Log.e("HomePageMainFragment", "NullPointerException at LegacyQuickLinksFragment#setEditing");
                }
            }
        }
        editing = false;
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Reloads the header from its cache; does nothing while the view is unbound.
     */
    public void refreshWeather() {
        if (weatherView != null) {
            weatherView.refreshFromCache();
        }
    }

    /**
     * Returns c repeated repeat times; zero or a negative count gives an empty string.
     */
    public String repeatChar(char c, int repeat) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < repeat; i++) {
            buffer.append(c);
        }
        return buffer.toString();
    }

    /**
     * Hides the divider only when it is currently visible, so an INVISIBLE divider stays as it is.
     */
    public void hideSiteDivider() {
        if (mSiteDividerView != null && mSiteDividerView.getVisibility() == View.VISIBLE) {
            mSiteDividerView.setVisibility(View.GONE);
        }
    }
}
