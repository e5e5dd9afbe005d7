/*
 * Wraps one WebView for a news detail page: attachWebView installs the page and chrome clients and
 * the ad-block JavaScript bridge, and loadUrl starts a load and registers a download handler.
 * Client callbacks feed the ad-block controller, reapply page settings and forward events to the
 * NewsWebEventListener. A back press first goes to the URL handler's back action; otherwise a
 * slide-out animation plays and then the BrowserActivity is asked to close the news page.
 * attachWebView must run before loadUrl and onBackPressed, because urlHandler and adBlockFilter
 * are created there. destroy releases the WebView and nulls it, so the guarded calls afterwards do
 * nothing.
 */
package com.veltetor.module.news.detailpage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.js.adblock.AdBlockApiForJs;
import com.veltetor.js.adblock.AdblockWebController;
import com.veltetor.utils.Logger;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.webframe.WebUrlHandler;
import com.veltetor.webview_checkmode.BrowserWebView;

/** 管理新闻网页的WebView，承接来自Activity的回退事件，以API封装WebView的操作 */
public class NewsDetailWebManager {
    private WebView webView;
    private Activity activity;
    private AdblockWebController adBlockFilter;
    private WebUrlHandler urlHandler;

    private NewsUi newsUi;

    /**
     * The top-level page URL, set in onPageStarted and passed to the ad-block filter as the page
     * context of each intercepted sub-request.
     */
    private String currentUrl;
    private NewsWebEventListener listener;

    public NewsDetailWebManager(Activity activity, NewsUi newsUi) {
        this.activity = activity;
        this.newsUi = newsUi;
    }

    /**
     * The clients are installed here, before any load, so that the first page's callbacks already
     * reach the filter and the listener.
     */
    public void attachWebView(WebView webView, NewsWebEventListener webListener) {
        this.webView = webView;
        this.listener = webListener;
        this.webView.setWebChromeClient(chromeClient);
        this.webView.setWebViewClient(pageClient);
        this.webView.addJavascriptInterface(new AdBlockApiForJs(), AdBlockApiForJs.ADBLOCK_NAME_INTERFACE);

        // The filter is created after the clients are set, so the page callbacks null-check it
        // before using it.
        this.adBlockFilter = new AdblockWebController();
        this.urlHandler = new WebUrlHandler(activity);

    }

    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url) && webView != null) {
            webView.loadUrl(url);
            // A new listener is set on every loadUrl call. When a download starts, the file goes
            // to DownloadHelpers and the WebView goes back, leaving the page that triggered the
            // download.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    DownloadHelpers.startDownload(activity, url, contentLength, contentDisposition, mimetype);
                    if (webView != null) {
                        webView.goBack();
                    }
                }
            });
        }
    }

    /**
     * Blocks repeated back presses from starting a second exit animation while one is running; it
     * is cleared in onAnimationEnd.
     */
    boolean animating = false;
    public void onBackPressed(NewsDetailFragment fragment) {
        if (urlHandler.hasBackAction()) {
            urlHandler.handleBackAction();
        } else {
            playExitAnimation(fragment);
        }
    }

    private void playExitAnimation(final NewsDetailFragment fragment) {

        // Nothing happens when the activity or fragment is missing, when an exit animation is
        // already running, or when the fragment is no longer active.
        if (activity == null || fragment == null || animating) {
            return;
        }

        if (!fragment.isActive()) {
            return;
        }

        animating = true;
        Animation animationOut = AnimationUtils.loadAnimation(activity, R.anim.hot_slide_out_right);
        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The activity may start finishing while the animation runs, so the close call is
                // skipped in that case; the cast requires the host to be a BrowserActivity.
                if (activity != null && !activity.isFinishing()) {
                    // 移除新闻页并退出
                    ((BrowserActivity)activity).onNewsPageBackKey();
                }
                // Cleared even when the activity is finishing, so a later back press is never
                // blocked.
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fragment.startAnimation(animationOut);

    }

    /**
     * Only non-empty, valid URLs open a new news page, tagged with the source
     * "click_webview_inner".
     */
    public void openNewsPage(String url) {
        if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
            ((BrowserActivity) activity).showNewsPage(url, "click_webview_inner");
        }
    }

    /**
     * 拦截用户正在访问的url，跳转到另一个网页
     */
    private boolean handleHitTest(WebView view, String url) {
        // The decision uses the hit-test type of the last touch. For example, tapping a link gives
        // SRC_ANCHOR_TYPE, so the URL opens in a new news page and true stops this WebView from
        // loading it. A script redirect with no touch gives UNKNOWN_TYPE and returns false.
        boolean handled = false;
        if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url) && view != null) {
            WebView.HitTestResult result = view.getHitTestResult();
            if (result != null) {
                int hitType = result.getType();
                Logger.verbose("wb","shouldOverrideUrlLoading url:" + url + " type:" + hitType);

                switch (hitType) {
                    case WebView.HitTestResult.EDIT_TEXT_TYPE:
                    case WebView.HitTestResult.UNKNOWN_TYPE:
                        break;

                    case WebView.HitTestResult.IMAGE_TYPE:
                    case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                        // 点击链接或图片时，在新的新闻页中打开
                        openNewsPage(url);
                        handled = true;
                        break;
                    default:
                        break;
                }
            }
        }
        return handled;
    }

    public void reload() {
        if (webView != null)
            webView.reload();
    }

    public WebView getWebView() {
        return webView;
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Child views, memory and cache are released before destroy. The field is then nulled, and
     * every guarded method here checks for null.
     */
    public void destroy() {
        if (webView != null) {
            webView.removeAllViews();
            webView.freeMemory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }

    public boolean isLoading;

    private final WebViewClient pageClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Events with no view, URL, listener or filter are ignored, which covers callbacks
            // that arrive before attachWebView has finished.
            if (view == null || TextUtils.isEmpty(url) || listener == null || adBlockFilter == null) {
                return;
            }

            // The filter and currentUrl are updated before the listener runs, so requests for the
            // new page are matched against it.
            adBlockFilter.setUrl(url);
            currentUrl = url;
            listener.onPageStarted(view, url, favicon);

            // Page settings are reapplied at page start, at page finish and on each resource load,
            // so settings changed during a load still take effect.
            applyWebConfig();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (view == null || TextUtils.isEmpty(url) || listener == null || adBlockFilter == null) {
                return;
            }

            adBlockFilter.stopTimer(view);

            listener.onPageFinished(view, url);

            applyWebConfig();
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            listener.onReceivedError(view, errorCode, description, failingUrl);
        }

        // A null result lets the WebView fetch the request normally. The filter also receives the
        // comment ids from newsUi.
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (adBlockFilter != null) {
                return adBlockFilter.shouldInterceptRequest(view, url, currentUrl, newsUi.getCommentIds());
            }
            return null;
        }

        // An SSL error always cancels the load instead of proceeding.
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            listener.onUrlOverride(view, url);
            // The listener is told about every URL. urlHandler is consulted only when the hit test
            // did not already open a new page.
            return handleHitTest(view, url) || urlHandler.shouldOverrideUrlLoading(null, view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

            applyWebConfig();
        }
    };


    private final WebChromeClient chromeClient = new WebChromeClient() {

        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);
            // 调起广告拦截的Hook
            adBlockFilter.onPageFinished(view);

            listener.onProgress(newProgress);
        }

        public void onReceivedTitle(WebView view, String title) {
            listener.onReceivedTitle(view, title);
        }

        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

            // 调用onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
            if (activity != null) {
                // Forwards to the three-argument form with the activity's current orientation, so
                // the listener receives custom views through one method.
                onShowCustomView(view, activity.getRequestedOrientation(), callback);
            }
        }

        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {

            super.onShowCustomView(view, requestedOrientation, callback);

            listener.onShowCustomView(view, requestedOrientation, callback);
        }

        public void onHideCustomView() {
            super.onHideCustomView();

            listener.onHideCustomView();
        }

    };

    /**
     * Casts to BrowserWebView, so the WebView passed to attachWebView must be of that type.
     */
    void applyWebConfig() {
        if (webView != null) {
            ((BrowserWebView)webView).applyPageSetting(BrowserSettings.getInstance().getPageSetting());
        }
    }
}
