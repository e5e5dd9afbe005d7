/*
 * Title bar view for one tab: it inflates a layout holding the address bar and a progress bar,
 * links itself to the address bar and hands itself to BaseUi during construction, then mirrors the
 * tab's title and load progress. The loading field keeps the last state, so the address bar's stop
 * or refresh icon changes only when loading starts or ends.
 */
package com.veltetor.view;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.veltetor.R;
import com.veltetor.webframe.BaseUi;
import com.veltetor.webframe.Tab;
import com.veltetor.webframe.controller.TabController;

/**
 * The address bar (NavigationBarBase) with the load progress bar under it, placed in the current
 * tab's title bar container.
 */
public class BrowserNavigationView extends LinearLayout {

    private final BaseUi ui;
    private final TabController uiController;
    private final NavigationBarBase navigationBar;
    private final ProgressBar progressBar;
    private boolean loading;

    public BrowserNavigationView(FragmentActivity activity, TabController controller, BaseUi ui, FrameLayout parent) {
        super(activity);
        setOrientation(VERTICAL);
        this.ui = ui;
        this.uiController = controller;
        // Inflating into this makes the layout's children its own, so the findViewById lookups
        // below find them.
        LayoutInflater.from(activity).inflate(R.layout.title_bar, this);
        navigationBar = (NavigationBarBase) findViewById(R.id.navigation_bar);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        navigationBar.setTitleBar(this);
        // Last step, after the fields are set; BrowserFrame's override of addTitlebarView also
        // removes any other BrowserNavigationView in the same container.
        ui.addTitlebarView(this);
    }

    public NavigationBarBase getNavigationBar() {
        return navigationBar;
    }

    public BaseUi getUi() {
        return ui;
    }

    public TabController getUiController() {
        return uiController;
    }

    public boolean isLoading() {
        return loading;
    }

    public void updateTabView(Tab tab) {
        navigationBar.updateTitleBar(tab, tab.getTitle());
        updateTabProgress(tab);
    }

    public void updateTabTitle(Tab tab) {
        navigationBar.updateTitleBar(tab, tab.getTitle());
    }

    /**
     * While loading, the bar shows and the address bar offers stop; when done it hides and offers
     * reload.
     */
    public void updateTabProgress(Tab tab) {
        WebView webView = tab.getWebView();
        // A tab without a WebView counts as fully loaded at 100, which hides the bar.
        int progress = webView != null ? webView.getProgress() : 100;
        // Both 0 and 100 count as not loading: 45 shows the bar, 100 hides it.
        boolean nowLoading = progress > 0 && progress < 100;
        progressBar.setProgress(progress);
        progressBar.setVisibility(nowLoading ? View.VISIBLE : View.GONE);
        // Icons change only when the state flips, not on every progress tick.
        if (nowLoading != loading) {
            loading = nowLoading;
            if (loading) {
                navigationBar.setStopIcon();
            } else {
                navigationBar.setRefreshIcon();
            }
        }
        if (ui.getBottomNavBar() != null) {
            // The bottom bar's progress uses ten times this scale: 45 here becomes 450.
            ui.getBottomNavBar().setProgress(progress * 10);
        }
    }

    public void resetState() {
        // Clears loading without touching the icon, so the next updateTabProgress on a loading
        // page sets the stop icon again.
        loading = false;
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
    }

    public void setToNightMode(boolean nightMode) {
        if (nightMode) {
            setBackgroundColor(getResources().getColor(R.color.top_titlebar_background_night));
        } else {
            setBackgroundResource(0);
        }
    }

    public void setProgressBarNight(boolean nightMode) {
        progressBar.setAlpha(nightMode ? 0.5f : 1f);
    }
}
