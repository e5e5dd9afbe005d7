/*
 * Static helpers for drag handling: move relocates one site in a list by removing it and inserting
 * it at the new position, and the half-size helpers return half a view's laid-out width or height,
 * or 0 for a null view.
 */
package com.veltetor.homepages.navsitemanager;

import android.view.View;

import com.veltetor.homepages.model.NavSite;

import java.util.List;

class DragUtils {

    static void move(List<NavSite> list, int oldPosition, int newPosition) {
        if (list != null) {
            NavSite site = list.remove(oldPosition);
            list.add(newPosition, site);
        }
    }

    static float halfWidth(View view) {
        float width = 0;
        if (view != null) {
            width = Math.abs((view.getRight() - view.getLeft()) / 2);
        }
        return width;
    }

    static float halfHeight(View view) {
        float height = 0;
        if (view != null) {
            height = Math.abs((view.getBottom() - view.getTop()) / 2);
        }
        return height;
    }

}
