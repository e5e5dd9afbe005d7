/*
 * The abstract bridge through which nodes change their owning adapter's list. Subclasses do the
 * insertions, removals, lookups and selection checks, and the notify methods forward to the owner
 * adapter. The range variants let a subclass refresh only the changed span instead of the whole
 * list.
 */
package com.veltetor.module.news.channel.city.adapter;

import com.veltetor.module.news.channel.city.model.ICityNode;

import java.util.List;

public abstract class NodeDataHelper<T extends ICityNode> {

    private CityNodeAdapter<T> owner;

    /**
     * The owner must not be null, since every notify method calls it directly.
     */
    public NodeDataHelper(CityNodeAdapter<T> owner) {
        this.owner = owner;
    }

    public abstract void insertNodes(int pos, List<T> list);

    public void notifyDataChanged() {
        owner.notifyDataSetChanged();
    }

    public void notifyRangeInserted(int positionStart, int itemCount) {
        owner.notifyItemRangeInserted(positionStart, itemCount);
    }

    public void notifyRangeRemoved(int positionStart, int itemCount) {
        owner.notifyItemRangeRemoved(positionStart, itemCount);
    }

    public abstract void removeNodes(List<T> list);

    public abstract int indexOfNode(T node);

    public abstract boolean isPositionSelectable(int pos);

    public abstract boolean isNodeSelected(T node);
}
