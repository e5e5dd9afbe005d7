/*
 * Adapts a list of DirectoryItem entries into rows that show a file name and an item count. Each
 * inflated row keeps a holder in its view tag so that recycled rows can be rebound. Positions also
 * serve as item ids. The adapter holds the caller's list by reference, so changes to that list
 * appear once the list view is refreshed.
 */
package com.veltetor.download.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltetor.R;

import java.util.List;

public class DirectoryChooseAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<DirectoryItem> items;

    public DirectoryChooseAdapter(Context context, List<DirectoryItem> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DirectoryViewHolder holder;

        // A row is inflated only when no recycled view is offered. The holder caches both text
        // views, so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_downloaddirchose, null);
            holder = new DirectoryViewHolder();
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.item_downloadchoosedir_tvname);
            holder.countView = (TextView) convertView
                    .findViewById(R.id.item_downloadchoosedir_tvcount);
            convertView.setTag(holder);
        } else {
            holder = (DirectoryViewHolder) convertView.getTag();
        }

        DirectoryItem item = items.get(position);

        // A null entry leaves the recycled row as it was. A null file skips only the name, and the
        // count text is written whenever the entry exists.
        if (item != null) {
            if (item.getFile() != null) {
                holder.nameView.setText(item.getFile().getName());
            }

            holder.countView.setText("共" + item.getCount() + "项");
        }

        return convertView;
    }

    private class DirectoryViewHolder {
        TextView nameView;
        TextView countView;
    }
}
