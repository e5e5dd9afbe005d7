/*
 * Contract a drag-sortable grid uses to query sites, lock state and column count, and to reorder
 * items.
 */
package com.veltetor.homepages.navsitemanager;

import com.veltetor.homepages.model.NavSite;

interface DragAdapterCallback {
    void moveItem(int oldPosition, int newPosition);

    boolean isSiteLocked(int position);

    NavSite getSite(int position);

    void shiftRange(int positionA, int positionB);

    int getColumnCount();
}
