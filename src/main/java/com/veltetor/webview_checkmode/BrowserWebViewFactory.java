/*
 * Builds tab WebViews. createWebView makes a BrowserWebView, setupWebView applies fixed defaults
 * and then the user's BrowserSettings, and the incognito overrides go on top only after that. The
 * static applyBrowserSettings can also be called on its own to push changed user settings into an
 * existing WebView's settings.
 */
package com.veltetor.webview_checkmode;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.veltetor.webframe.BrowserSettings;

public class BrowserWebViewFactory {

    private final Context context;

    public BrowserWebViewFactory(Context context) {
        this.context = context;
    }

    /**
     * An incognito tab's WebView keeps no cache or form data.
     */
    public WebView createWebView(boolean incognito) {
        BrowserWebView webView = new BrowserWebView(context);
        // Setup runs first so the defaults cannot overwrite the incognito cache mode and form-data
        // settings below.
        setupWebView(context, webView);
        if (incognito) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setSaveFormData(false);
        }
        return webView;
    }

    public void setupWebView(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setMediaPlaybackRequiresUserGesture(true);
        // Runs after the fixed defaults, so the user's values replace any default for the same
        // setting.
        applyBrowserSettings(settings);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }

    /**
     * The user's page settings: images, font size and browser identification.
     */
    public static void applyBrowserSettings(WebSettings settings) {
        BrowserSettings browserSettings = BrowserSettings.getInstance();
        // With no BrowserSettings instance, the three settings keep whatever the WebView already
        // had.
        if (browserSettings != null) {
            settings.setLoadsImagesAutomatically(browserSettings.isImageLoadingEnabled());
            settings.setTextZoom(browserSettings.getPageSetting());
            settings.setUserAgentString(browserSettings.getUserAgent());
        }
    }
}
