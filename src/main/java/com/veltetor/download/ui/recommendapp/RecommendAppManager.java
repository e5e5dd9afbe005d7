/*
 * Runs the recommended-app footer of the download list. It fills a shared list from a cached copy
 * or from a recommendation fetch, drops apps that are already installed, and binds entries into
 * the two slots of RecommendAppView by cycling currentIndex through the list. Clicks come back
 * through the listener methods. A download click checks the app's download status, then opens,
 * resumes, restarts or enqueues it, and refills only the clicked slot. createView must run before
 * the display methods, since most of them act on footerView, and both lists are static, so every
 * instance shares them.
 */
package com.veltetor.download.ui.recommendapp;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.database.DownloadDatabase;
import com.veltetor.download.ui.DownloadListAdapter;
import com.veltetor.download.ui.DownloadListFragment;
import com.veltetor.download.ui.DownloadRecommendInfo;
import com.veltetor.download.ui.recommendapp.view.RecommendAppView;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.downloadprovider.downloads.DownloadManager;
import com.veltetor.downloadprovider.downloads.DownloadReceiver;
import com.veltetor.downloadprovider.downloads.Downloads;
import com.veltetor.qqstore.QQAppApi;
import com.veltetor.qqstore.model.QQAppBodyBO;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.utils.Logger;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.utils.PackageUtil;
import com.veltetor.utils.AppUtils;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;
import com.okhttp.manager.callback.HttpCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载推荐App管理器
 */
public class RecommendAppManager implements RecommendAppView.OnRecommendAppActionListener {

    /**
     * Working list shown in the footer; an app leaves it when it is found installed or once its
     * download click has been handled, so it shrinks during use.
     */
    private static ArrayList<QQAppBodyBO.QQAppInfoBO> recommendList = new ArrayList<>();

    /**
     * Copy of the last successful fetch that is never filtered; loadRecommendApps refills the
     * working list from it, so a later load reuses the fetched data instead of requesting it
     * again.
     */
    private static ArrayList<QQAppBodyBO.QQAppInfoBO> fetchedList = new ArrayList<>();

    private DownloadListFragment fragment;
    private boolean inDownloadPage;
    /**
     * Position in recommendList of the last bound app; readers wrap it to 0 once it reaches the
     * list size, since removals can shrink the list under it.
     */
    private int currentIndex = 0;
    /**
     * While false, showNextPair first steps past currentIndex, so a new pair does not start with
     * the app bound last.
     */
    private boolean keepCurrent;
    private RecommendAppView footerView;

    public RecommendAppManager(DownloadListFragment fragment, boolean inDownloadPage) {
        this.fragment = fragment;
        this.inDownloadPage = inDownloadPage;
    }

    /**
     * 创建推荐应用View
     */
    public RecommendAppView createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching to the container; the manager registers itself both as click
        // listener and as the view's manager reference.
        footerView = (RecommendAppView) inflater.inflate(R.layout.download_list_footer, container, false);
        footerView.setOnRecommendAppActionListener(this);
        footerView.setRecommendAppManager(this);
        return footerView;
    }

    /**
     * 加载推荐App
     */
    public void loadRecommendApps() {
        // Copying the cached fetch restores apps removed from the working list earlier, so each
        // load starts from the full fetched set.
        if (fetchedList != null && fetchedList.size() > 0) {
            recommendList.clear();
            for (int i = 0; i < fetchedList.size(); i++) {
                QQAppBodyBO.QQAppInfoBO app = fetchedList.get(i);
                recommendList.add(app);
            }
        }
        // With apps on hand, installed ones are filtered out and the block is shown; with none, a
        // fetch is started and RecommendCallback does the same filter and show once results
        // arrive.
        if (recommendList != null && recommendList.size() > 0) {
            removeInstalledApps();
            showIfAvailable();
        } else {
            QQAppApi.fetchRecomSoft(1, 20, new RecommendCallback(this));
        }
    }

    /**
     * 显示下一组App
     */
    private void showNextRecommend(String logTag) {
        if (recommendList == null || recommendList.size() < 1 || footerView == null) {
            footerView.recommendLayout.setVisibility(View.GONE);
            return;
        }
        // Removals can leave the index past the end, so it wraps before the read.
        if (currentIndex >= recommendList.size()) {
            currentIndex = 0;
        }
        QQAppBodyBO.QQAppInfoBO first = recommendList.get(currentIndex);
        // The two slot tags refill only the clicked slot; any other tag, such as
        // change_recommend_all, rebinds both slots.
        if ("change_recommend_first".equals(logTag)) {
            updateSlot(first, "change_recommend_first");
        } else if ("change_recommend_second".equals(logTag)) {
            updateSlot(first, "change_recommend_second");
        } else {
            showNextPair();
        }
    }

    /**
     * Binds the app into one slot unless the other slot already shows that package; then it
     * advances currentIndex and retries, or hides the slot and divider when at most one app is
     * left. Example: list [A, B], second slot shows A, first slot gets A at index 0, so the index
     * goes to 1 and B is bound first.
     */
    public void updateSlot(QQAppBodyBO.QQAppInfoBO first, String TAG) {
        if (recommendList == null || first == null || TextUtils.isEmpty(TAG)) {
            return;
        }
        if ("change_recommend_first".equals(TAG)) {
            // Nothing is bound when the other slot carries no app tag.
            Object tag = footerView.secondLayout.getTag();
            if (tag instanceof QQAppBodyBO.QQAppInfoBO) {
                QQAppBodyBO.QQAppInfoBO bo = (QQAppBodyBO.QQAppInfoBO) tag;
                if (!TextUtils.equals(bo.packageName, first.packageName)) {
                    footerView.bindFirst(first);
                } else {
                    if (recommendList.size() <= 1) {
                        footerView.firstLayout.setVisibility(View.GONE);
                        footerView.divider.setVisibility(View.GONE);
                    } else {
                        footerView.divider.setVisibility(View.VISIBLE);
                        currentIndex++;
                        showNextRecommend("change_recommend_first");
                    }
                }
            }
        } else {
            Object tag_first = footerView.firstLayout.getTag();
            if (tag_first instanceof QQAppBodyBO.QQAppInfoBO) {
                QQAppBodyBO.QQAppInfoBO bo_first = (QQAppBodyBO.QQAppInfoBO) tag_first;
                if (!TextUtils.equals(bo_first.packageName, first.packageName)) {
                    footerView.bindSecond(first);
                } else {
                    if (recommendList.size() <= 1) {
                        footerView.secondLayout.setVisibility(View.GONE);
                        footerView.divider.setVisibility(View.GONE);
                    } else {
                        footerView.divider.setVisibility(View.VISIBLE);
                        currentIndex++;
                        showNextRecommend("change_recommend_second");
                    }
                }
            }
        }
    }

    /**
     * 显示下一组App
     */
    private void showNextPair() {
        // Binds two consecutive entries with wraparound. Example with 3 apps and currentIndex 1:
        // step to 2, bind index 2 first, step and wrap to 0, bind index 0 second, leaving
        // currentIndex at 0. With one app both slots show it.
        if (!keepCurrent) {
            currentIndex++;
        }
        if (currentIndex >= recommendList.size()) {
            currentIndex = 0;
        }
        QQAppBodyBO.QQAppInfoBO first = recommendList.get(currentIndex);
        footerView.bindFirst(first);
        currentIndex++;
        if (currentIndex >= recommendList.size()) {
            currentIndex = 0;
        }
        QQAppBodyBO.QQAppInfoBO second = recommendList.get(currentIndex);
        footerView.bindSecond(second);
    }

    /**
     * 下载APP
     */
    private void handleDownload(final View view, final QQAppBodyBO.QQAppInfoBO app) {

        // Clicks without an app, an apk URL or an attached activity are ignored.
        if (view != null && app != null && app.apkUrl != null && fragment.getActivity() != null) {
            final String TAG;
            // The clicked button decides which slot is refilled afterwards.
            if (view.getId() == R.id.download_recommend_download_one) {
                TAG = "change_recommend_first";
            } else {
                TAG = "change_recommend_second";
            }
            int downloadState = DownloadHelpers.getDownloadStatus(app.apkUrl);
            // Status 190 or 192 only shows the in-list toast and 200 opens the file at the
            // recorded path with the APK MIME type; both drop the app and refill its slot, and any
            // other status goes on to startDownload.
            if (downloadState == 190 || downloadState == 192) {
                CustomToast.createToastFromResource(AppContext.getApplication(), R.string.download_in_list, Toast.LENGTH_SHORT).show();
                recommendList.remove(app);
                showNextRecommend(TAG);
            } else if (downloadState == 200) {
                DownloadReceiver.openDownload(fragment.getActivity(), DownloadHelpers.getDownloadPath(app.apkUrl), "application/vnd.android.package-archive");
                recommendList.remove(app);
                showNextRecommend(TAG);
            } else {
                final int finalDownloadState = downloadState;
                startDownload(finalDownloadState, app, TAG);
            }
        }
    }

    /**
     * 开始下载
     */
    private void startDownload(final int d_status, final QQAppBodyBO.QQAppInfoBO app, final String TAG) {

        // Stops once the fragment has lost its activity, which the dialog below needs.
        if (fragment.getActivity() == null || fragment.isDetached()) {
            return;
        }
        //检查网络连接
        if (!NetworkUtils2.isNetworkConnected(false)) {
            CustomToast.showResource(AppContext.getApplication(), R.string.no_network);
            return;
        }

        //是否是WIFI状态
        if (!NetworkUtils2.isWifi()) {
            // Off Wi-Fi, the dispatch, the removal and the slot refill run only from the confirm
            // button, so without confirmation the app stays listed.
            final CustomDialog dialog = new CustomDialog(fragment.getActivity());
            dialog.show();
            dialog.setMessage(R.string.dialog_msg_continue_download);
            dialog.setConfirmText(fragment.getString(R.string.dialog_continue));
            dialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchDownload(d_status, app);
                    recommendList.remove(app);
                    showNextRecommend(TAG);
                    dialog.dismiss();
                }
            });
        } else {
            dispatchDownload(d_status, app);
            recommendList.remove(app);
            showNextRecommend(TAG);

        }

    }

    /**
     * 增加下载到队列
     */
    private void dispatchDownload(int d_status, QQAppBodyBO.QQAppInfoBO app) {
        if (app == null) {
            return;
        }
        // Status -1 reports exposure and click, enqueues a new request titled with the app name
        // plus .apk that carries the whole app serialized as JSON, and stores the URL as referer.
        if (d_status == -1) {
            app.businessId = "YOUR_BUSINESS_ID";
            QQAppApi.reportExposure(app, "getRecomSoft", downloadCallback);
            QQAppApi.reportClick(app, "getRecomSoft", downloadCallback);
            DownloadManager.Request2 request = new DownloadManager.Request2(Uri.parse(app.apkUrl));
            request.setTitle((CharSequence) (app.appName + ".apk"));
            //使用fastjson 存储下载信息
            request.setDescription(JSONObject.toJSONString(app));
            DownloadManager.getInstance().enqueue(request);
            saveReferer(app.apkUrl);
            CustomToast.showResource(AppContext.getApplication(), R.string.download_add_text);

        } else if (d_status == 193) {
            // Status 193 resumes the existing download found by its URL.
            DownloadManager.getInstance().resume(DownloadHelpers.getDownloadId(app.apkUrl));
            CustomToast.createToastFromResource(AppContext.getApplication(), R.string.download_in_list, Toast.LENGTH_SHORT).show();
        } else {//其他状态
            // Any other status deletes the local file first, then restarts the download under the
            // same id and stores the referer again.
            DownloadHelpers.deleteLocalFile(DownloadHelpers.getDownloadPath(app.apkUrl));
            DownloadManager.getInstance().restart(DownloadHelpers.getDownloadId(app.apkUrl));
            saveReferer(app.apkUrl);
            CustomToast.createToastFromResource(AppContext.getApplication(), R.string.download_in_list, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Load-more shows only when isTabVisible holds; the recommendation block shows only outside
     * select mode while the list has entries.
     */
    public void updateVisibility(int downloading, boolean isSelectMode) {
        boolean isDownloadTab = isTabVisible(downloading);
        boolean hasRecommend = !isSelectMode && recommendList != null && recommendList.size() > 0;
        if (footerView != null) {
            footerView.loadMoreView.setVisibility(isDownloadTab ? View.VISIBLE : View.GONE);
            footerView.recommendLayout.setVisibility(hasRecommend ? View.VISIBLE : View.GONE);
        }
    }

    public void updateFooterVisibility(int downloading) {
        boolean isDownloadTab = isTabVisible(downloading);
        if (footerView != null) {
            footerView.loadMoreView.setVisibility(isDownloadTab ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Without an adapter, visibility is left unchanged.
     */
    private void refreshFooter(int deletable) {
        if (fragment.getAdapter() != null) {
            boolean isSelectMode = fragment.getAdapter().isSelectMode();
            updateVisibility(deletable, isSelectMode);
        }
    }


    /**
     * True only in TYPE_ITEM mode with more downloads than DownloadListAdapter.collapsedCount.
     */
    private boolean isTabVisible(int downloading) {
        return fragment.getAdapter() != null && fragment.getAdapter().getMode() == DownloadListAdapter.TYPE_ITEM && downloading > DownloadListAdapter.collapsedCount;
    }

    /**
     * onMoreClick passes TYPE_HEADER here, keeping the current select mode.
     */
    public void updateDownloadTab(int mode, boolean isSelectMode) {
        if (fragment.getAdapter() != null) {
            fragment.getAdapter().setMode(mode, isSelectMode);
        }
    }

    /**
     * 清理掉已经安装的APP
     */
    private void removeInstalledApps() {
        // Hides only with an empty list and both views present; otherwise it runs the filter,
        // which does nothing on an empty list.
        if (recommendList.size() <= 0
                && footerView != null
                && footerView.recommendLayout != null) {
            footerView.recommendLayout.setVisibility(View.GONE);
        } else {
            // Matches are collected first and removed together afterwards, so removal never shifts
            // indices during the loop.
            List<QQAppBodyBO.QQAppInfoBO> deletes = new ArrayList<>();
            for (int i = 0; i < recommendList.size(); i++) {
                QQAppBodyBO.QQAppInfoBO app = recommendList.get(i);
                if (PackageUtil.isPackageInstalled(app.packageName)) {
                    deletes.add(app);
                }
            }
            if (!deletes.isEmpty()) {
                recommendList.removeAll(deletes);
            }
        }
    }

    /**
     * 当有可用的APP时，显示推荐列表
     */
    public boolean showIfAvailable() {
        // Returns false and changes nothing without a view or with an empty list; otherwise it
        // shows the block, lets refreshFooter recompute visibility (which can hide it again in
        // select mode) and binds a fresh pair.
        if (footerView != null && recommendList.size() > 0) {
            footerView.recommendLayout.setVisibility(View.VISIBLE);
            if (fragment != null && fragment.getAdapter() != null) {
                int downloading = fragment.getAdapter().getDownloadCount();
                refreshFooter(downloading);
            }
            showNextRecommend("change_recommend_all");
            return true;
        }
        return false;
    }

    @Override
    public void onMoreClick() {
        if (fragment.getAdapter() != null) {
            updateDownloadTab(DownloadListAdapter.TYPE_HEADER, fragment.getAdapter().isSelectMode());
        }
        StatsReporter.onEvent(new String[]{"down_click_more"});
    }

    @Override
    public void onChangeClick() {
        // Plays the change animation on the button, then binds the next pair with keepCurrent
        // cleared.
        Animation imgAnim = AnimationUtils.loadAnimation(fragment.getActivity().getApplication(), R.anim.download_recommend_change);
        footerView.changeButton.startAnimation(imgAnim);
        keepCurrent = false;
        showNextRecommend("change_recommend_all");
        StatsReporter.onEvent(new String[]{"down_click_change"});
    }

    @Override
    public void onDownloadClick(View v) {
        // Skipped when AppUtils.isRepeatClick(1000L) reports a repeat, so one tap cannot enqueue
        // twice.
        if (!AppUtils.isRepeatClick(1000L)) {
            // The button tag is the app set by bindFirst or bindSecond.
            QQAppBodyBO.QQAppInfoBO app = (QQAppBodyBO.QQAppInfoBO) v.getTag();
            handleDownload(v, app);
            StatsReporter.onEvent(new String[]{"down_click_recomdown"});
        }
    }

    /**
     * Holds the manager weakly so a pending request does not keep it, its fragment or its views
     * reachable; results are dropped once the manager is collected or its fragment is no longer
     * added.
     */
    public static class RecommendCallback extends HttpCallback<DownloadRecommendInfo> {
        private WeakReference<RecommendAppManager> manager;

        public RecommendCallback(RecommendAppManager manager) {
            this.manager = new WeakReference<>(manager);
        }

        @Override
        public void onSuccess(com.lzy.okgo.model.Response<DownloadRecommendInfo> response) {
            super.onSuccess(response);
            DownloadRecommendInfo info = response.body();
            // Only a response with stat 1 replaces both lists from info.data.appList, so cache and
            // working list start equal before installed apps are filtered from the working list.
            if (info != null && info.stat == 1) {
                if (manager.get() == null) {
                    return;
                }
                RecommendAppManager target = manager.get();
                if (target.fragment == null || !target.fragment.isAdded()) {
                    return;
                }
                recommendList.clear();
                fetchedList.clear();
                recommendList.addAll(info.data.appList);
                fetchedList.addAll(info.data.appList);
                target.removeInstalledApps();
                target.showIfAvailable();
            }
        }
    }

    /**
     * Shared by the exposure and click reports; on success it only logs.
     */
    public com.lzy.okgo.callback.Callback downloadCallback = new com.lzy.okgo.callback.StringCallback() {

        @Override
        public void onSuccess(com.lzy.okgo.model.Response<String> response) {
            Logger.warn("downloadRecommendApp", "onsuccess");
        }
    };

    /**
     * 保存下载记录的Referer
     */
    private void saveReferer(String downloadUrl) {
        // Stores the URL as referer on the database row found by that URL; with no row nothing is
        // written.
        Downloads download = DownloadDatabase.findByUrl(downloadUrl);
        if (download != null) {
            download.referer = downloadUrl;
            DownloadDatabase.update(download);
        }
    }
    public void hideRecommend() {
        // Hides both rows only when the view and both rows exist.
        if (footerView != null && footerView.loadMoreView != null && footerView.recommendLayout != null) {
            footerView.loadMoreView.setVisibility(View.GONE);
            footerView.recommendLayout.setVisibility(View.GONE);
        }
    }

}
