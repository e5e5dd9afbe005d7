package com.veltetor;

import android.support.v4.app.Fragment;

import com.veltetor.utils.Logger;

/**
 * Base of the app's fragments. Night mode has two names (applyNightMode, setNightMode):
 * whichever a subclass overrides also runs when the other is called.
 */
public class BaseFragment extends Fragment {

    /**
     * Kept up to date by subclasses as they switch.
     */
    protected boolean nightMode;
    /**
     * The same under another name, for subclasses with a nightMode field of their own.
     */
    protected boolean mNightMode;
    protected boolean userVisible;
    private String pageName;
    private boolean applyingNightMode;

    /**
     * The name the page-visit log uses.
     */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageName != null) {
            Logger.debug("PageTrack", "page start: " + pageName);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageName != null) {
            Logger.debug("PageTrack", "page end: " + pageName);
        }
    }

    public void applyNightMode(Boolean nightMode) {
        if (!applyingNightMode) {
            applyingNightMode = true;
            try {
                setNightMode(nightMode);
            } finally {
                applyingNightMode = false;
            }
        }
    }

    public void setNightMode(Boolean nightMode) {
        if (!applyingNightMode) {
            applyingNightMode = true;
            try {
                applyNightMode(nightMode);
            } finally {
                applyingNightMode = false;
            }
        }
    }

    public void onUserVisibilityChanged(Boolean visible) {
    }
}
