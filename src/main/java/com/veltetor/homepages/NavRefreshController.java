/*
 * Turns a pull distance into refresh state against a threshold of 160 dp in pixels: callers set
 * the distance, then ask whether it reached the threshold and for progress capped at 1.
 */
package com.veltetor.homepages;

import android.content.Context;

import com.veltetor.utils.DeviceInfo;

public class NavRefreshController {
    private float pullDistance;
    private int threshold;

    public NavRefreshController(Context context) {
        threshold = DeviceInfo.dpToPx(context, 160.0F);
    }

    public int toScrollOffset(float pullDistance) {
        // The cast truncates before integer division, e.g. 203.7 becomes 203, then 50.
        return (int) pullDistance / 4;
    }

    public void setPullDistance(float pullDistance) {
        this.pullDistance = pullDistance;
    }

    public  boolean isRefreshReady(){
        return pullDistance >= threshold;
    }

    public float getPullProgress(){
        // E.g. with a 480 px threshold, a 240 px pull gives 0.5.
        return isRefreshReady() ? 1.0f : pullDistance / threshold;
    }
}
