package com.veltetor.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.veltetor.statistics.StatsReporter;
import com.veltetor.webframe.TabManager;

/**
 * One row per tab in the TabManager. Row clicks come to this adapter and are passed on with the
 * row's current adapter position.
 */
public class TabSwitcherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    private ItemClickListener itemClickListener;

    Context context;
    TabManager tabManager;
    TabSwitcherPanelLayout panel;
    private boolean nightMode;

    static class TabViewHolder extends RecyclerView.ViewHolder {
        SimpleNavTabView tabView;

        public TabViewHolder(View itemView) {
            super(itemView);
            tabView = (SimpleNavTabView) itemView;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View navtab = new SimpleNavTabView(context);
        navtab.setOnClickListener(this);
        TabViewHolder holder = new TabViewHolder(navtab);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            SimpleNavTabView navTab = ((TabViewHolder) holder).tabView;
            navTab.setNightMode(nightMode);
            // The tag holds the position at bind time. It changes only when the row is bound
            // again, so onClick asks the RecyclerView for the current position instead.
            navTab.setTag(position);
            navTab.setWebView(tabManager.getTab(position));
            // A row is highlighted by identity with the current tab.
            navTab.setHighlighted(tabManager.getCurrentTab() == tabManager.getTab(position));
            navTab.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    panel.closeTabAt(pos);
                    StatsReporter.onEvent(new String[]{"navbar_changewindow_close"});
                }
            });
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // The count is read live from the TabManager, so any change to the tabs must be followed
        // by a notify call.
        return tabManager.getTabCount();
    }

    public TabSwitcherAdapter(Context context, TabManager tabManager, TabSwitcherPanelLayout panel) {
        this.context = context;
        this.tabManager = tabManager;
        this.panel = panel;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }


    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The position is read from the RecyclerView, so it stays right after rows above it
            // are removed. A row that is being removed has no position and is ignored.
            int position = ((RecyclerView) v.getParent()).getChildAdapterPosition(v);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            itemClickListener.onItemClick(v, position);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
