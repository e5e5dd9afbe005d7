/*
 * Shows the grid of navigation sites on the home page and keeps it in step with local storage, the
 * network loader and screenshot capture. onActivityCreated registers the handler with
 * NavSiteLoader and starts a background read of the stored sites. Results reach the UI only as
 * messages to NavSitesHandler, which binds data, triggers captures and asks the parent to reload.
 * Night-mode changes schedule a new capture, and teardown removes pending messages and listeners.
 */
package com.veltetor.homepages;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltetor.BaseFragment;
import com.veltetor.R;
import com.veltetor.commwebsite.CommendSiteBean;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.homepages.model.NavSitesEnvelop;
import com.veltetor.homepages.view.NavSitesLayout;
import com.veltetor.utils.PreferenceHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class NavSitesFragment extends BaseFragment implements NavScreenshotManager.ScreenshotListener {

    @Bind(R.id.recommend_layout)
    NavSitesLayout mNavSitesLayout;
    private NavSitesController controller;
    private NavSitesEnvelop envelop;
    public NavSiteLoader loader;
    private NavSitesHandler handler;
    private boolean isNightMode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nav_sites, container, false);
        ButterKnife.bind(this, view);
        // isNightMode is still false here unless applyNightMode ran before the view was created.
        controller = new NavSitesController(this, mNavSitesLayout, isNightMode);
        // Tag 0 is the click type that NavSiteClickListener treats as needing no extra event.
        mNavSitesLayout.setTag(R.id.RecommendSitesView, 0);
        mNavSitesLayout.applyCachedBackground();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NavScreenshotManager.getInstance().addListener(this);
        loader = new NavSiteLoader();
        handler = new NavSitesHandler(this);
        // The loader sends its results through this static slot, so it must be set before any
        // network load.
        NavSiteLoader.setHandler(handler);
        loadNavSites();
        // After 3 seconds the background becomes transparent, whether or not data or a screenshot
        // has arrived.
        handler.sendEmptyMessageDelayed(NavSitesHandler.SHOW_DEFAULT_ICON, 3000L);
    }

    @Override
    public void onResume() {
        setPageName(NavSitesFragment.class.getSimpleName());
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Only these three kinds are removed, so RESPONSE_ICON, SHOW_DEFAULT_ICON and
        // ITEM_CHANGE_BG messages may still arrive. That is why those branches check
        // mNavSitesLayout, which the unbind sets to null.
        handler.removeMessages(NavSitesHandler.LOAD_ICON);
        handler.removeMessages(NavSitesHandler.CACHE_ICON);
        handler.removeMessages(NavSitesHandler.CAPTURE_ICON);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NavScreenshotManager.getInstance().removeListener(this);
        mNavSitesLayout = null;
        controller.release();
        controller = null;
    }

    @Override
    public void applyNightMode(Boolean nightMode) {
        super.applyNightMode(nightMode);
        // Only an actual change schedules a capture, because the comparison uses the previous mode
        // before it is overwritten.
        if (isNightMode != nightMode) {
            onScreenshotExpired();
        }
        isNightMode = nightMode;
        if (controller != null) {
            controller.setNightMode(nightMode);
        }
    }

    @Override
    public void onScreenshotExpired() {
        // Captures are always queued on the handler and run on its thread 100 ms later, not
        // inline.
        handler.sendEmptyMessageDelayed(NavSitesHandler.CAPTURE_ICON, 100L);
    }

    @Override
    public void onScreenshotRefreshed() {
    }

    @Override
    public void onScreenshotReady() {
        if (mNavSitesLayout != null) {
            mNavSitesLayout.setTransparentBackground();
        }
    }

    static class NavSitesHandler extends Handler {

        static final int LOAD_ICON = 0;
        static final int CACHE_ICON = 2;
        static final int CAPTURE_ICON = 5;
        static final int ITEM_CHANGE_BG = 6;
        static final int RESPONSE_ICON = 7;
        static final int SHOW_DEFAULT_ICON = 8;
        /**
         * A weak reference lets the fragment be collected while messages are still pending, so
         * each message first checks that the fragment is still alive.
         */
        private WeakReference<NavSitesFragment> fragmentRef;

        NavSitesHandler(NavSitesFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            NavSitesFragment fragment = fragmentRef.get();
            // Messages sent with sendEmptyMessageDelayed carry no obj, so this is null for them.
            NavSitesEnvelop envelop = (NavSitesEnvelop) msg.obj;

            if (msg.what == LOAD_ICON) {
                if (fragment.controller != null && envelop != null) {
                    if (envelop.data != null) {
                        // The stored count includes the add tile when loadNavSites appended one,
                        // so 14 stored sites save 15.
                        PreferenceHelper.putInt2("local_nav_sites_count_pref", envelop.data.size());
                    }
                    fragment.controller.bindData(envelop);
                }
                HomePageMainFragment parent = (HomePageMainFragment) fragment.getParentFragment();
                // When the parent is in night mode, a network load starts 2 seconds later, the
                // parent's night mode is switched off and its pages are refreshed. The cast
                // requires the parent to be a HomePageMainFragment.
                if (fragment.loader != null && parent != null && parent.getNightMode()) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may be gone by the time the delayed load runs.
                            if (fragmentRef == null || fragmentRef.get() == null) {
                                return;
                            }
                            NavSitesFragment f = fragmentRef.get();
                            f.loader.loadSites(f);
                        }
                    }, 2000);
                    parent.setNightMode(false);
                    ((HomePageMainFragment) fragment.getParentFragment()).refreshPages();
                }
            } else if (msg.what == CAPTURE_ICON) {
                if (fragment.mNavSitesLayout != null) {
                    fragment.mNavSitesLayout.setTransparentBackground();
                    // The layout is made transparent and the manager refreshed before the current
                    // layout is captured in the current mode.
                    NavScreenshotManager.getInstance().refresh();
                    NavScreenshotManager.getInstance().captureNavSites(fragment.getActivity(), fragment.mNavSitesLayout,
                            fragment.isNightMode, this);
                }
            } else if (msg.what == ITEM_CHANGE_BG) {
                if (fragment.mNavSitesLayout != null) {
                    fragment.mNavSitesLayout.resetItemBackground();
                }
            } else if (msg.what == RESPONSE_ICON) {
                NavSitesEnvelop navSitesEnvelop = (NavSitesEnvelop) msg.obj;
                // A reload is requested only when the loader marked the envelope for refresh.
                // Offline and error messages carry no envelope and lead to no action.
                if (navSitesEnvelop != null && navSitesEnvelop.shouldRefresh
                        && fragment.getParentFragment() != null) {
                    ((HomePageMainFragment) fragment.getParentFragment()).reloadPages();
                }
                if (navSitesEnvelop != null && navSitesEnvelop.data != null) {
                    PreferenceHelper.putInt2("local_nav_sites_count_pref", navSitesEnvelop.data.size());
                }
            } else if (msg.what == SHOW_DEFAULT_ICON) {
                if (fragment.mNavSitesLayout != null) {
                    fragment.mNavSitesLayout.setTransparentBackground();
                }
            }
        }
    }

    private void loadNavSites() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // This read of local storage runs on a new thread, which also writes the envelope
                // field. The result reaches the UI through LOAD_ICON.
                List<CommendSiteBean> commendSitesBeanList = NavSiteSynchronizer.loadLocalSites();
                if (commendSitesBeanList != null && commendSitesBeanList.size() > 0) {
                    envelop = NavSiteConverter.toEnvelope(commendSitesBeanList);
                    // append the "add" tile while the grid still has room
                    if (envelop != null && envelop.data != null && envelop.data.size() < 15) {
                        // For example, 14 stored sites become 15 tiles with the add tile last; at
                        // 15 stored sites no add tile is appended.
                        envelop.data.add(createAddSite());
                    }
                } else {
                    // The fallback envelope gets no add tile.
                    envelop = NavSiteLoader.loadDefaultEnvelop();
                }
                if (envelop != null) {
                    Message message = Message.obtain();
                    message.what = NavSitesHandler.LOAD_ICON;
                    message.obj = envelop;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * The tile's URL is NavSite.MORE_SITE_URL, which NavSiteClickListener maps to the
     * add-a-quick-link screen.
     */
    private static NavSite createAddSite() {
        NavSite addSite = new NavSite();
        addSite.title = "添加";
        addSite.url = NavSite.MORE_SITE_URL;
        addSite.iconUrl = "http://app.navhome.example/mobile_data/images/hotsites/nav_site_icon_add.png";
        return addSite;
    }
}
