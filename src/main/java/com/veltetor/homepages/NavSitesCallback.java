/*
 * Declares notifications for visibility changes and night-mode toggles.
 */
package com.veltetor.homepages;

public interface NavSitesCallback {
    void onVisibilityChanged(boolean isVisibleNow);
    void onNightModeChanged(boolean isNightModeOn);
}
