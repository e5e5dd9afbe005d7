package com.veltetor.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.utils.NetworkUtils2;

/**
 * 网页加载失败时盖在网页上的提示页："网络不给力，点击重试"。点击后重新加载出错的地址。
 */
public class ErrorPageView extends FrameLayout implements View.OnClickListener {

    private final TextView messageView;
    private WebView webView;
    private String failingUrl;
    private boolean showingError;

    public ErrorPageView(Activity activity) {
        super(activity);
        messageView = new TextView(activity);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(R.string.loading_data_error_net_text);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
        setNightMode(false);
    }

    /**
     * 新闻详情页用：source为打开来源，不影响显示。
     */
    public ErrorPageView(Activity activity, Object newsUi, String source) {
        this(activity);
    }

    /**
     * 关联出错时要重新加载的WebView；show为true时立即显示出错状态。
     */
    public void attach(Activity activity, WebView webView, boolean show) {
        this.webView = webView;
        setErrorVisible(show);
    }

    public void init(Activity activity, WebView webView, boolean show) {
        attach(activity, webView, show);
    }

    public void setFailingUrl(String url) {
        this.failingUrl = url;
    }

    public void setErrorVisible(boolean visible) {
        showingError = visible;
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void setShowingError(boolean showing) {
        setErrorVisible(showing);
    }

    public boolean isErrorShown() {
        return showingError;
    }

    public boolean isShowingError() {
        return showingError;
    }

    /**
     * 恢复到未出错的提示文字。
     */
    public void reset() {
        messageView.setText(R.string.loading_data_error_net_text);
    }

    /**
     * 从父容器中移除并清除出错状态。
     */
    public void dismiss() {
        showingError = false;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * 重新加载出错的地址；没有网络时提示检查网络。
     */
    public void retry() {
        if (!NetworkUtils2.isNetworkAvailable()) {
            messageView.setText(R.string.net_no_geili);
            return;
        }
        if (webView != null) {
            if (!TextUtils.isEmpty(failingUrl)) {
                webView.loadUrl(failingUrl);
            } else {
                webView.reload();
            }
        }
    }

    public void setNightMode(boolean nightMode) {
        setBackgroundColor(getResources().getColor(nightMode ? R.color.top_titlebar_background_night : R.color.B010));
        messageView.setTextColor(getResources().getColor(nightMode ? R.color.titlebar_text_hint_color_night : R.color.C030));
    }

    @Override
    public void onClick(View v) {
        retry();
    }
}
