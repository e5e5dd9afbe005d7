/*
 * Applies ad blocking inside a WebView. setUrl records the page URL that later injection uses, and
 * onPageFinished injects the engine's page script for that URL. shouldInterceptRequest answers
 * each matched sub-request with a one-byte dummy response instead of the real resource. Both paths
 * act only when blocking is switched on in AdblockPrefs and the engine does not list the page's
 * domain as white.
 */
package com.veltetor.js.adblock;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.veltetor.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class AdblockWebController {
    private static final String TAG = AdblockWebController.class.getSimpleName();

    private AdBlockApi engine;
    private String url;

    public AdblockWebController() {
        engine = AdBlockApi.getInstance();
    }

    public void onPageFinished(WebView view) {
        if (view != null) {
            injectScript(view);
        }
    }

    public void setUrl(String url) {
        this.url = url;
        // A new page counts its blocked ads from zero
        AdblockPrefs.setInt(0, "single_calculate");
    }

    /**
     * Sets a flag the injected script can read to stop its timer, but only if the script's module
     * exists on the page. It then clears the engine's record of counted ads.
     */
    public void stopTimer(WebView view) {
        if (view != null) {
            view.loadUrl("javascript:" + "if (window.browser2345AdbModule != undefined) {" + "window.stopAdTimer=true;" + "}");
            engine.clearCalculated();
        }
    }

    private void injectScript(WebView view) {
        // Uses the URL from the last setUrl call; without one, nothing is injected.
        String url = this.url;
        if (view != null && !TextUtils.isEmpty(url) && shouldBlock(url)) {
            String script = engine.getAdBlockScript(url);
            if (script != null) {
                // The script is defined first and started by a second, separate call.
                view.loadUrl("javascript:" + script);
                view.loadUrl("javascript:browser2345AdbModule.start();");
            }
        }
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, String url0, String hostUrl, ArrayList<String> abpUrls) {
        String url = null;
        WebResourceResponse response = null;
        if (view == null) return response;

        // Returning null lets the WebView load the request normally.
        if (TextUtils.isEmpty(url0) || TextUtils.isEmpty(hostUrl)) {
            return response;
        }

        boolean valid = abpUrls != null && abpUrls.size() > 0;
        if (valid) {
            // URLs listed in abpUrls are exempt by exact match and always load.
            for (String url1 : abpUrls) {
                if (TextUtils.equals(url1, url0)) {
                    return response;
                }
            }
        }

        url = url0;
        // Only the first 150 characters are matched; for example, a 400-character URL is checked,
        // logged and marked as its 150-character prefix.
        if (url.length() > 150) {
            url = url.substring(0, 150);
        }
        if (shouldBlock(hostUrl) && engine.isAdUrl(url, hostUrl)) {
            Logger.warn(TAG, "match block url:" + url + " HostUrl:" + hostUrl);
            engine.markCalculated(url);

            // A single zero byte stands in for the blocked resource, so nothing of it is rendered.
            byte[] b = new byte[1];
            InputStream stream = new ByteArrayInputStream(b);
            response = new WebResourceResponse("text/html", "UTF-8", stream);
        }
        return response;
    }

    /**
     * @param url site url
     * @return true if adblock work for the url
     */
    private boolean shouldBlock(String url) {
        return !engine.isWhiteDomain(url) && AdblockPrefs.isAdblockEnabled();
    }
}
