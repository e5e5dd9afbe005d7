/*
 * Renders the grid of channels that are not subscribed. Unlike the edit adapter, it stores the
 * caller's list itself, so `addChannel` and `removeEditingChannel` change the caller's list
 * directly. A cell's title is blanked when it is the last cell while `lastItemVisible` is false,
 * or when it sits at `editPosition`. The `selected` flag sets the selected state and text colour
 * of every title at once. `setSelected` and `setLastItemVisible` do not redraw.
 */
package com.veltetor.module.news.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.R;

import java.util.List;

public class ChannelOtherAdapter extends BaseAdapter {
	/**
	 * This holds the caller's list reference, not a copy. A null list gives a count of 0, but
	 * `addChannel` would then throw.
	 */
	public List<ChannelItem> channels;
	public int editPosition = -1;
	boolean lastItemVisible = true;
	private Context context;
	private TextView titleView;
	private boolean selected;
	private ImageView redDotView;

	public ChannelOtherAdapter(Context context, List<ChannelItem> channelList) {
		this.context = context;
		channels = channelList;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getCount() {
		return channels == null ? 0 : channels.size();
	}

	@Override
	public Object getItem(int position) {
		return getChannelItem(position);
	}

	public ChannelItem getChannelItem(int position) {
		return channels == null || channels.size() == 0 ? null : channels.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup group) {
		convertView = LayoutInflater.from(context).inflate(R.layout.channel_item_other, null);
		titleView = (TextView) convertView.findViewById(R.id.text_item);
		redDotView = (ImageView) convertView.findViewById(R.id.other_item_red_dot);
		ChannelItem item = getChannelItem(position);
        redDotView.setVisibility(item.isNewChannel ? View.VISIBLE : View.GONE);
		titleView.setText(item.getTitle());
		if (!lastItemVisible && position == channels.size() - 1) {
			titleView.setText("");
		}
		if(editPosition == position) {
			titleView.setText("");
		}
		// The same `selected` value is applied to every cell, not to a single item.
		titleView.setSelected(selected);
		if(selected) {
			titleView.setTextColor(context.getResources().getColor(R.color.subscribe_item_text_n_color));
		} else {
			titleView.setTextColor(context.getResources().getColor(R.color.light_dark));
		}
		return convertView;
	}

	public List<ChannelItem> getChannels() {
		return channels;
	}

	public void addChannel(ChannelItem channel) {
		channels.add(channel);
		notifyDataSetChanged();
	}

	public void setEditPosition(int position) {
		this.editPosition = position;
		notifyDataSetChanged();
	}

	public void removeEditingChannel() {
		// Unlike the edit adapter, position 0 can be removed here; only -1 and out-of-range
		// positions are ignored.
		if (channels != null && channels.size() > editPosition && editPosition >= 0) {
			channels.remove(editPosition);
			editPosition = -1;
			notifyDataSetChanged();
		}
	}
	
	public void setLastItemVisible(boolean visible) {
		lastItemVisible = visible;
	}
}
