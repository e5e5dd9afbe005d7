/*
 * Binds a site envelope and the night mode to the layout. It creates one click listener for the
 * fragment and installs it as the layout's event listener; release drops all references.
 */
package com.veltetor.homepages;

import android.support.v4.app.Fragment;

import com.veltetor.homepages.model.NavSitesEnvelop;
import com.veltetor.homepages.view.NavSitesLayout;

public class NavSitesController {

    private Fragment fragment;
    private NavSitesLayout layout;
    private NavSiteClickListener listener;
    private boolean nightMode;

    public NavSitesController(Fragment fragment, NavSitesLayout layout, boolean nightMode) {
        this.fragment = fragment;
        this.layout = layout;
        // The layout is assigned first, so this call also pushes the initial mode to it.
        setNightMode(nightMode);
        this.listener = new NavSiteClickListener(this.fragment);
        layout.setEventListener(listener);
    }

    public void bindData(NavSitesEnvelop envelop) {
        // A null envelope leaves the layout's current content unchanged.
        if (envelop != null) {
            layout.setEnvelop(envelop, nightMode);
        }
    }

    public NavSiteClickListener getListener() {
        return listener;
    }

    public void setNightMode(Boolean nightMode) {
        this.nightMode = nightMode;
        if (layout != null) {
            layout.setNightMode(nightMode);
        }
    }

    public void release() {
        if (layout != null) {
            layout = null;
        }
        listener = null;
        fragment = null;
    }
}
