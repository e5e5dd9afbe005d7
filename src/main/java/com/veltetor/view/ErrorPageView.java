/*
 * Full size overlay with a centred message shown in place of a failed page. attach, or its alias
 * init, binds the WebView to retry and sets visibility, while setFailingUrl records what to load
 * again. A tap runs retry, which checks the network first and then loads the stored URL or reloads
 * the page. Several methods are aliases of one another, and dismiss detaches the view from its
 * parent.
 */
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
 * Covers the page when it fails to load; a tap reloads the failed URL.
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
        // Applies the day colours at construction so the view starts styled.
        setNightMode(false);
    }

    /**
     * For the news detail page; source is where it was opened from and does not change the view.
     */
    public ErrorPageView(Activity activity, Object newsUi, String source) {
        this(activity);
    }

    /**
     * show true shows the error state at once.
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
        // showingError tracks the requested state apart from visibility; dismiss clears it without
        // changing visibility.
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

    public void reset() {
        messageView.setText(R.string.loading_data_error_net_text);
    }

    public void dismiss() {
        showingError = false;
        // Removing the view from its parent, rather than hiding it, means it must be added back
        // before it can show again.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Without a network only a check-network hint shows.
     */
    public void retry() {
        // The message changes and nothing loads; reset puts the default text back.
        if (!NetworkUtils2.isNetworkAvailable()) {
            messageView.setText(R.string.net_no_geili);
            return;
        }
        if (webView != null) {
            // When no failing URL was set, reload repeats whatever the WebView currently holds.
            if (!TextUtils.isEmpty(failingUrl)) {
                webView.loadUrl(failingUrl);
            } else {
                webView.reload();
            }
        }
    }

    public void setNightMode(boolean nightMode) {
        // Background and text colours switch together between the night and day resources.
        setBackgroundColor(getResources().getColor(nightMode ? R.color.top_titlebar_background_night : R.color.B010));
        messageView.setTextColor(getResources().getColor(nightMode ? R.color.titlebar_text_hint_color_night : R.color.C030));
    }

    @Override
    public void onClick(View v) {
        retry();
    }
}
