/*
 * Specialises the node adapter for a tree of `CityNode`. A click on a group node toggles it open
 * or closed, unless `viewType` is `SHOW_ALL`; any other click goes to the item listener. Expanding
 * first reports the clicked position to the `OnExpandListener`, then calls `node.expand` with the
 * adapter's `TreeDataHelper`, while collapsing calls `node.collapse` with it.
 * `CityViewHolder.bindNode` does the binding and asks that same helper whether a position shows a
 * section header and whether a node matches the current channel's title.
 */
package com.veltetor.module.news.channel.city.adapter;

import android.text.TextUtils;
import android.view.View;

import com.veltetor.module.news.channel.ChannelItem;
import com.veltetor.module.news.channel.city.model.CityNode;
import com.veltetor.module.news.channel.city.model.ICityNode;

import java.util.List;

public class CityTreeAdapter extends CityNodeAdapter<CityNode> {
    private TreeRecyclerViewType viewType;
    private OnExpandListener expandListener;
    private ChannelItem currentChannel;
    private NodeDataHelper<CityNode> treeHelper;

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        bindCityViewHolder(holder, position);
    }

    public CityTreeAdapter(ChannelItem currentChannel, OnExpandListener listener) {
        this.currentChannel = currentChannel;
        this.expandListener = listener;
    }

    @Override
    public void setClickListeners(final CityViewHolder holder) {
        if (holder != null) {
            // Only the click listener is guarded; the long-click listener is set again on each
            // call.
            if (!holder.itemView.hasOnClickListeners()) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        if (getPositionMapper().isSelectable(pos)) {
                            pos = getPositionMapper().toDataPosition(pos);
                            CityNode node = getNodes().get(pos);
                            // This uses `getNodes().get(pos)` rather than `getNode`, so a position
                            // outside the list throws instead of yielding null.
                            if (viewType != TreeRecyclerViewType.SHOW_ALL && node.isGroup()) {
                                toggleExpand(node, pos);
                            } else {
                                if (itemClickListener != null) {
                                    itemClickListener.onItemClick(holder, getNodes().get(pos), pos);
                                }
                            }
                        }
                    }
                });
            }
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    if (getPositionMapper().isSelectable(pos)) {
                        pos = getPositionMapper().toDataPosition(pos);
                        if (itemLongClickListener != null) {
                            return itemLongClickListener.onItemLongClick(holder, getNodes().get(pos), pos);
                        }
                    }
                    return false;
                }
            });
        }
    }

    private void toggleExpand(ICityNode node, int position) {
        if (node != null) {
            if (node.isExpanded()) {
                node.collapse(getDataHelper());
            } else {
                // The listener is called before `expand`, so the position it gets is the group's
                // position before any children are inserted.
                if (expandListener != null) {
                    expandListener.onExpand(position);
                }
                node.expand(getDataHelper());
            }
        }
    }

    /**
     * Backs every `expand` and `collapse` call made from this adapter. It marks the current
     * channel's city as selected and decides where the section header appears.
     */
    private class TreeDataHelper extends NodeDataHelper<CityNode> {
        public TreeDataHelper(CityNodeAdapter<CityNode> owner) {
            super(owner);
        }

        @Override
        public void insertNodes(int pos, List<CityNode> list) {
            getNodes().addAll(pos, list);
            notifyDataChanged();
        }

        @Override
        public void removeNodes(List<CityNode> list) {
            getNodes().removeAll(list);
            notifyDataChanged();
        }

        @Override
        public int indexOfNode(CityNode node) {
            return getNodes().indexOf(node);
        }

        public CityNode getNodeAt(int pos) {
            return getNodes().get(pos);
        }

        /**
         * A header shows at position 0, and also at position 1 when the first node `isLocaled()`.
         * For example, with a located first node, positions 0 and 1 return true and position 2
         * returns false; without one, only position 0 returns true. `getNodeAt(0)` assumes a
         * non-empty list, which holds while rows are being bound.
         */
        @Override
        public boolean isPositionSelectable(int pos) {
            boolean selectable = true;
            if (getNodeAt(0) != null && getNodeAt(0).isLocaled()) {
                if (pos > 1) {
                    selectable = false;
                }
            } else if (pos >= 1) {
                selectable = false;
            }
            return selectable;
        }

        @Override
        public boolean isNodeSelected(CityNode node) {
            // Selection compares the current channel's `title` with the node name via
            // `TextUtils.equals`, which accepts nulls. A null channel selects nothing.
            return currentChannel != null && TextUtils.equals(currentChannel.title, node.getName());
        }
    }

    @Override
    public List<CityNode> getNodes() {
        return super.getNodes();
    }

    @Override
    public void setNodes(List nodes) {
        if (nodes != null) {
            getNodes().clear();
            setNodesInternal(nodes);
        }
    }

    private void setNodesInternal(List<CityNode> list) {
        super.setNodes(list);
    }

    @Override
    public void bindCityViewHolder(CityViewHolder viewHolder, int position) {
        if (viewHolder != null) {
            viewHolder.bindNode(this, getNodes().get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getNodes().get(position).getLayoutId();
    }

    public interface OnExpandListener {
        void onExpand(int pos);
    }

    /**
     * Overriding this means every caller of `getDataHelper`, including nodes and `CityViewHolder`,
     * gets the `TreeDataHelper`, and the base `dataHelper` field is not used by this adapter.
     */
    @Override
    public NodeDataHelper<CityNode> getDataHelper() {
        if (treeHelper == null) {
            treeHelper = new TreeDataHelper(this);
        }
        return treeHelper;
    }
}
