/*
 * Holds the views of one city row; `create` inflates the given layout id, which is the node's view
 * type. `bindNode` sets the name, indents nodes deeper than level 1 and shows the location marker
 * with its label. It then asks the adapter's data helper whether this row's current layout
 * position shows the section header. Finally, group rows get a checkbox matching their expanded
 * state, and leaf rows are highlighted when the helper reports them selected.
 */
package com.veltetor.module.news.channel.city.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.module.news.channel.city.model.CityNode;

public class CityViewHolder extends RecyclerView.ViewHolder {

    private ImageView localImage;
    private TextView nameView;
    private TextView stackText;
    private View stackTitle;
    private CheckBox expandCheck;

    private Context context;

    public CityViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        localImage = (ImageView) itemView.findViewById(R.id.local_img);
        nameView = (TextView) itemView.findViewById(R.id.name);
        stackText = (TextView) itemView.findViewById(R.id.stack_text);
        stackTitle = itemView.findViewById(R.id.stack_title);
        expandCheck = (CheckBox) itemView.findViewById(R.id.expand_check);
    }

    public static CityViewHolder create(Context context, ViewGroup parent,
                                        int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new CityViewHolder(context, itemView);
    }

    public void bindNode(CityNodeAdapter adapter, CityNode node) {
        if (adapter != null && node != null) {
            nameView.setText(node.name);
            // Levels 0 and 1 sit flush left, and every deeper level gets the same `dimen_15` left
            // padding rather than growing with depth.
            if (node.level <= 1) {
                nameView.setPadding(0, 0, 0, 0);
            } else {
                nameView.setPadding(nameView.getResources().getDimensionPixelSize(R.dimen.dimen_15), 0, 0, 0);
            }

            if (node.isLocaled()) {
                localImage.setVisibility(View.VISIBLE);
                // The header label text is chosen per node, but whether the header is visible
                // depends only on the position check below.
                stackText.setText(R.string.news_channel_city_local_label);
            } else {
                localImage.setVisibility(View.GONE);
                stackText.setText(R.string.news_channel_city_list_label);
            }

            // This uses the position at bind time, so with `TreeDataHelper` the header appears on
            // rows 0, or 0 and 1.
            if (adapter.getDataHelper().isPositionSelectable(getLayoutPosition())) {
                stackTitle.setVisibility(View.VISIBLE);
            } else {
                stackTitle.setVisibility(View.GONE);
            }

            if (node.isGroup()) {
                expandCheck.setVisibility(View.VISIBLE);
                expandCheck.setChecked(node.isExpanded());
                // Group rows always use colour `C010`; only leaf rows can take the selected colour
                // `A01`.
                nameView.setTextColor(nameView.getResources().getColor(R.color.C010));
            } else {
                expandCheck.setVisibility(View.GONE);
                if (adapter.getDataHelper().isNodeSelected(node)) {
                    nameView.setTextColor(nameView.getResources().getColor(R.color.A01));
                } else {
                    nameView.setTextColor(nameView.getResources().getColor(R.color.C010));
                }
            }
        }
    }
}
