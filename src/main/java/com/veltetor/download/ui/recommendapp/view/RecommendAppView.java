/*
 * Footer view for the download list with a load-more row and a recommendation block of two app
 * slots and a change area. After inflation it looks up its children, hides the block, and routes
 * clicks on load-more, the change area and both download buttons to one
 * OnRecommendAppActionListener. bindFirst and bindSecond fill a slot and tag both its layout and
 * its download button with the app, which the manager reads back to compare slots and to pick the
 * app to download.
 */
package com.veltetor.download.ui.recommendapp.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.download.ui.recommendapp.RecommendAppManager;
import com.veltetor.qqstore.model.QQAppBodyBO;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.ImageLoadUtil;

/**
 * 下载推荐View(下载页 底部推荐和加载更多，用于挂载listview footer)
 */
public class RecommendAppView extends LinearLayout implements View.OnClickListener {

    /**
     * 加载更多
     */
    public View loadMoreView;
    /**
     * 换一批
     */
    public View changeButton;

    /**
     * 推荐App包裹布局，默认不显示，APP需要去除已安装APP
     */
    public View recommendLayout;

    /**
     * 第一组布局
     */
    public View firstLayout;

    /**
     * 第二组布局
     */
    public View secondLayout;

    /**
     * 分割线
     */
    public View divider;

    private ImageView iconOne;

    private TextView nameOne;

    private TextView countOne;

    private TextView sizeOne;

    private TextView downloadOne;

    private ImageView iconTwo;

    private TextView nameTwo;

    private TextView countTwo;

    private TextView sizeTwo;

    private TextView downloadTwo;

    private View changeLayout;

    private OnRecommendAppActionListener listener;
    private RecommendAppManager manager;

    public RecommendAppView(Context context) {
        super(context);
    }

    public RecommendAppView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendAppView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child lookups must wait until inflation has added the children, so they run here and not
        // in the constructors.
        initViews();
    }

    /**
     * 初始化推荐列表
     */
    private void initViews() {
        loadMoreView = findViewById(R.id.download_list_load_more);
        loadMoreView.setOnClickListener(this);

        recommendLayout = findViewById(R.id.download_recommend_layout);
        // Starts hidden; the manager shows it only when apps remain after installed ones are
        // filtered out.
        recommendLayout.setVisibility(View.GONE);
        firstLayout = recommendLayout.findViewById(R.id.recommend_first_layout);
        secondLayout = recommendLayout.findViewById(R.id.recommend_second_layout);
        divider = recommendLayout.findViewById(R.id.recommend_download_divider);
        iconOne = (ImageView) recommendLayout.findViewById(R.id.download_record_icon_one);
        nameOne = (TextView) recommendLayout.findViewById(R.id.download_recommend_name_one);
        countOne = (TextView) recommendLayout.findViewById(R.id.download_recommend_count_one);
        sizeOne = (TextView) recommendLayout.findViewById(R.id.download_recommend_size_one);
        downloadOne = (TextView) recommendLayout.findViewById(R.id.download_recommend_download_one);
        downloadOne.setOnClickListener(this);

        iconTwo = (ImageView) recommendLayout.findViewById(R.id.download_record_icon_two);
        nameTwo = (TextView) recommendLayout.findViewById(R.id.download_recommend_name_two);
        countTwo = (TextView) recommendLayout.findViewById(R.id.download_recommend_count_two);
        sizeTwo = (TextView) recommendLayout.findViewById(R.id.download_recommend_size_two);
        downloadTwo = (TextView) recommendLayout.findViewById(R.id.download_recommend_download_two);
        downloadTwo.setOnClickListener(this);

        changeButton = recommendLayout.findViewById(R.id.download_recommend_change);
        changeLayout = recommendLayout.findViewById(R.id.download_recommend_change_layout);
        // The listener sits on the surrounding change layout; changeButton gets no listener here
        // and is only animated by the manager.
        changeLayout.setOnClickListener(this);

    }

    /**
     * 填充数据到推荐布局
     */
    public void bindFirst(QQAppBodyBO.QQAppInfoBO qqAppInfoBO) {
        // A null app leaves the slot with its previous content and tag.
        if (qqAppInfoBO != null) {
            // The layout tag lets updateSlot keep one package out of both slots; the button tag is
            // what onDownloadClick downloads.
            firstLayout.setTag(qqAppInfoBO);
            ImageLoadUtil.getInstance(AppContext.getApplication()).display(qqAppInfoBO.iconUrl, iconOne);
            nameOne.setText(qqAppInfoBO.appName);
            sizeOne.setText(AppUtils.formatDownloadSize(qqAppInfoBO.fileSize));
            // The download count is turned into a string before formatting.
            countOne.setText(AppUtils.formatDownloadCount(qqAppInfoBO.totalDownloadTimes + ""));
            downloadOne.setTag(qqAppInfoBO);
        }
    }

    /**
     * Same steps as bindFirst, for the second slot's views.
     */
    public void bindSecond(QQAppBodyBO.QQAppInfoBO qqAppInfoBO) {
        if (qqAppInfoBO != null) {
            secondLayout.setTag(qqAppInfoBO);
            ImageLoadUtil.getInstance(AppContext.getApplication()).display(qqAppInfoBO.iconUrl, iconTwo);
            nameTwo.setText(qqAppInfoBO.appName);
            sizeTwo.setText(AppUtils.formatDownloadSize(qqAppInfoBO.fileSize));
            countTwo.setText(AppUtils.formatDownloadCount(qqAppInfoBO.totalDownloadTimes + ""));
            downloadTwo.setTag(qqAppInfoBO);
        }
    }


    public void setOnRecommendAppActionListener(OnRecommendAppActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Both download buttons share one branch, and the manager tells them apart by view id;
        // with no listener set, clicks are dropped.
        switch (v.getId()) {
            case R.id.download_list_load_more:
                if (listener != null) {
                    listener.onMoreClick();
                }
                break;
            case R.id.download_recommend_change_layout:
                if (listener != null) {
                    listener.onChangeClick();

                }
                break;
            case R.id.download_recommend_download_one:
            case R.id.download_recommend_download_two:
                if (listener != null) {
                    listener.onDownloadClick(v);
                }
                break;
        }
    }

    /**
     * The view does not call the manager itself; it only hands it out through getRecommendManager.
     */
    public void setRecommendAppManager(RecommendAppManager manager) {
        this.manager = manager;
    }

    public RecommendAppManager getRecommendManager() {
        return manager;
    }

    /**
     * Callbacks for the three click targets; onDownloadClick receives the clicked button so its id
     * and tag can be read.
     */
    public interface OnRecommendAppActionListener {

        void onMoreClick();

        void onChangeClick();

        void onDownloadClick(View v);
    }
}
