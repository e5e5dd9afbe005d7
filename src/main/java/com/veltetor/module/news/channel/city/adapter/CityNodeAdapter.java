/*
 * Generic `RecyclerView` adapter over `ICityNode` items. Each node supplies its layout id, which
 * serves as the view type and is the layout `CityViewHolder.create` inflates. Each node also
 * supplies its grid span size and binds its own holder. Clicks convert the holder's layout
 * position through a `PositionMapper`, by default identity with every position selectable, into a
 * data position before calling the listeners. A lazily created `NodeDataHelper` lets nodes insert
 * or remove entries and refresh the whole list.
 */
package com.veltetor.module.news.channel.city.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.veltetor.module.news.channel.city.model.ICityNode;

import java.util.ArrayList;
import java.util.List;

public class CityNodeAdapter<T extends ICityNode> extends RecyclerView.Adapter<CityViewHolder> {
    protected OnItemClickListener itemClickListener;
    protected OnItemLongClickListener itemLongClickListener;
    protected NodeDataHelper<T> dataHelper;
    /**
     * Only created lazily by `getPositionMapper`; this class has no setter for it.
     */
    private PositionMapper positionMapper;

    private List<T> nodes;

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        bindCityViewHolder(holder, position);
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCityViewHolder(parent, viewType);
    }

    public CityViewHolder createCityViewHolder(ViewGroup parent, int viewType) {
        // A null parent gives a null holder, which `setClickListeners` ignores.
        CityViewHolder viewHolder = parent == null ? null : CityViewHolder.create(parent.getContext(), parent, viewType);
        setClickListeners(viewHolder);
        return viewHolder;
    }

    public void bindCityViewHolder(CityViewHolder viewHolder, int position) {
        if (viewHolder != null) {
            getNodes().get(position).onBindViewHolder(viewHolder);
        }
    }

    public void setClickListeners(final CityViewHolder holder) {
        // Listeners are attached once per holder. They read `getLayoutPosition()` at click time,
        // so they stay correct after the holder is rebound to another position.
        if (holder != null && !holder.itemView.hasOnClickListeners()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    if (getPositionMapper().isSelectable(pos)) {
                        pos = getPositionMapper().toDataPosition(pos);
                        if (itemClickListener != null) {
                            // The listener receives the mapped data position, not the layout
                            // position.
                            itemClickListener.onItemClick(holder, getNode(pos), pos);
                        }
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    if (getPositionMapper().isSelectable(pos)) {
                        pos = getPositionMapper().toDataPosition(pos);
                        if (itemLongClickListener != null) {
                            // The long-click is consumed only if a listener exists and returns
                            // true; otherwise false lets the system handle it.
                            return itemLongClickListener.onItemLongClick(holder, getNode(pos), pos);
                        }
                    }
                    return false;
                }
            });
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public PositionMapper getPositionMapper() {
        if (positionMapper == null) {
            // The default mapper treats every layout position as selectable and as equal to its
            // data position.
            positionMapper = new PositionMapper() {
                @Override
                public boolean isSelectable(int position) {
                    return true;
                }

                @Override
                public int toDataPosition(int position) {
                    return position;
                }
            };
        }
        return positionMapper;
    }

    public NodeDataHelper<T> getDataHelper() {
        if (dataHelper == null) {
            dataHelper = new CityDataHelper(this);
        }
        return dataHelper;
    }

    /**
     * Default helper: each insert or removal triggers a full `notifyDataSetChanged`. It reports no
     * position as selectable and no node as selected.
     */
    private class CityDataHelper extends NodeDataHelper<T> {
        public CityDataHelper(CityNodeAdapter<T> owner) {
            super(owner);
        }

        @Override
        public void insertNodes(int pos, List<T> list) {
            getNodes().addAll(pos, list);
            notifyDataChanged();
        }

        @Override
        public void removeNodes(List<T> list) {
            // `removeAll` removes every element that `equals` any element of the list, including
            // duplicates.
            getNodes().removeAll(list);
            notifyDataChanged();
        }

        @Override
        public int indexOfNode(T node) {
            return getNodes().indexOf(node);
        }

        @Override
        public boolean isPositionSelectable(int pos) {
            return false;
        }

        @Override
        public boolean isNodeSelected(T node) {
            return false;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // This reads `nodes` directly. That works because `getItemCount` returns 0 while it is
        // null, so no position is requested then.
        return nodes.get(position).getLayoutId();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            super.onAttachedToRecyclerView(recyclerView);
            final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // A span lookup is installed only when a `GridLayoutManager` is already set at attach
            // time.
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        ICityNode node = nodes.get(position);
                        // A span size of 0 means the full row. With 4 columns, a node reporting 0
                        // takes 4 spans, and one reporting 1 takes a single column.
                        return node.getSpanSize() == 0 ? gridLayoutManager.getSpanCount() : node.getSpanSize();
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return nodes == null ? 0 : nodes.size();
    }

    public List<T> getNodes() {
        if (nodes == null) {
            nodes = new ArrayList<>();
        }
        return nodes;
    }

    public T getNode(int pos) {
        // Positions past the end give null, while a negative position reaches `List.get` and
        // throws.
        return pos < getNodes().size() ? getNodes().get(pos) : null;
    }

    public void setNodes(@Nullable List<T> nodes) {
        // Null leaves the current nodes untouched. Otherwise the contents are replaced in the same
        // list, with no notify, so the caller must refresh the adapter.
        if (nodes != null) {
            getNodes().clear();
            getNodes().addAll(nodes);
        }
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(CityViewHolder holder, ICityNode node, int pos);
    }

    public interface OnItemClickListener {
        void onItemClick(CityViewHolder holder, ICityNode node, int pos);
    }

    public interface PositionMapper {
        boolean isSelectable(int position);

        int toDataPosition(int position);
    }
}
