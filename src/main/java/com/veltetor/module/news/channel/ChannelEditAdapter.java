/*
 * Backs the editable grid of subscribed channels. The constructor copies the caller's list into
 * its own `channels` list. `getView` draws each cell, and `addChannel`, `moveChannel` and
 * `removeEditingChannel` change that list, set `changed` and redraw. A cell's title is blanked in
 * three cases: the target of the latest move, the last cell while `lastItemVisible` is false, and
 * the cell at `editPosition`. Position 0 is drawn locked and can never be removed.
 * `setLastItemVisible` and `setMoveLocked` do not redraw, so they only show on the next redraw.
 */
package com.veltetor.module.news.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelEditAdapter extends BaseAdapter {
	/**
	 * This is the same list `getChannels` returns, so callers that change it bypass `changed` and
	 * must refresh the adapter themselves.
	 */
	public ArrayList<ChannelItem> channels = new ArrayList();
	private Context context;
	/**
	 * A value of -1 means no cell is being edited; any other value blanks that cell's title and
	 * marks it for `removeEditingChannel`.
	 */
	public int editPosition = -1;
	boolean lastItemVisible = true;
	private boolean moveLocked = false;
	/**
	 * Set by `moveChannel` and cleared by the first unlocked draw of `moveTarget`, so the blanked,
	 * selected look appears only once per move.
	 */
	private boolean pendingMove = false;
	private int moveTarget;//拖动结束，最终的目标位置，以便列表重新绘制之后，再次定位
	private LinearLayout subscribeLayout;
	/**
	 * Only ever set to true, so it records that any add, move or removal happened since
	 * construction.
	 */
	private boolean changed = false;
	private ImageView redDotView;
	private boolean nightMode;

	private TextView titleView;

	public ChannelEditAdapter(Context context, ArrayList<ChannelItem> channelList) {
		this.context = context;
		channels.addAll(channelList);
	}

	public void setNightMode(boolean nightMode) {
		this.nightMode = nightMode;
	}

	public int getCount() {
		return channels == null ? 0 : channels.size();
	}

	@Override
	public Object getItem(int position) {
		return getChannelItem(position);
	}

	public ChannelItem getChannelItem(int position) {
		// An empty list yields null, while an index past the end of a non-empty list throws
		// `IndexOutOfBoundsException` from `ArrayList`.
		return channels == null || channels.size() == 0 ? null : channels.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup group) {
		convertView = LayoutInflater.from(context).inflate(R.layout.channel_item, null);
		titleView = (TextView) convertView.findViewById(R.id.text_item);
		subscribeLayout = (LinearLayout) convertView.findViewById(R.id.subscribe_layout);
		redDotView = (ImageView) convertView.findViewById(R.id.item_red_dot);
		ChannelItem item = getChannelItem(position);
        redDotView.setVisibility(item.isNewChannel ? View.VISIBLE : View.GONE);
		titleView.setText(item.getTitle());
		// The first channel is always pinned: its subscribe layout is disabled and the lock icon
		// is shown.
		if (position == 0) {
			subscribeLayout.setEnabled(false);
            convertView.findViewById(R.id.lock_iv).setVisibility(View.VISIBLE);
		} else {
			subscribeLayout.setEnabled(true);
            convertView.findViewById(R.id.lock_iv).setVisibility(View.GONE);
		}
		// While moves are locked, `pendingMove` stays set, so the move target is blanked on the
		// first draw after unlocking.
		if (pendingMove && position == moveTarget && !moveLocked) {
			titleView.setText("");
			subscribeLayout.setSelected(true);
			subscribeLayout.setEnabled(true);
			pendingMove = false;
		}
		// This applies to the cell at `channels.size() - 1`, which after `addChannel` is the newly
		// appended channel.
		if (!lastItemVisible && position == channels.size() - 1) {
			titleView.setText("");
			subscribeLayout.setSelected(true);
			subscribeLayout.setEnabled(true);
		}
		if(editPosition == position) {
			titleView.setText("");
		}
		if(nightMode) {
            convertView.findViewById(R.id.lock_iv).setBackgroundResource(R.drawable.channel_news_lock_night);
			titleView.setTextColor(context.getResources().getColor(R.color.subscribe_item_text_n_color));
			subscribeLayout.setBackgroundResource(R.drawable.subscribe_item_n_bg);
		} else {
            convertView.findViewById(R.id.lock_iv).setBackgroundResource(R.drawable.channel_news_lock);
			titleView.setTextColor(context.getResources().getColor(R.color.B010));
			subscribeLayout.setBackgroundResource(R.drawable.subscribe_item_bg);
		}
		return convertView;
	}

	public void addChannel(ChannelItem channel) {
		channels.add(channel);
		changed = true;
		notifyDataSetChanged();
	}

	public void moveChannel(int from, int to) {
		moveTarget = to;
		ChannelItem item = getChannelItem(from);
		// Inserting before removing keeps the item at `to`. For example, [A,B,C,D,E] with from=1,
		// to=3 becomes [A,B,C,D,B,E] after the add and [A,C,D,B,E] after removing index 1. With
		// from=3, to=1 it becomes [A,D,B,C,D,E], then index 4 is removed, giving [A,D,B,C,E].
		if (from < to) {
			channels.add(to + 1, item);
			channels.remove(from);
		} else {
			channels.add(to, item);
			channels.remove(from + 1);
		}

		pendingMove = true;
		changed = true;
		notifyDataSetChanged();
	}

	public List<ChannelItem> getChannels() {
		return channels;
	}

	public void removeEditingChannel() {
		// `editPosition > 0` rejects both the default -1 and the pinned position 0.
		if (editPosition > 0 && channels != null && channels.size() > editPosition) {
			channels.remove(editPosition);
			editPosition = -1;
			changed = true;
			notifyDataSetChanged();
		}
	}

	public void setLastItemVisible(boolean visible) {
		lastItemVisible = visible;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setEditPosition(int position) {
		this.editPosition = position;
		notifyDataSetChanged();
	}

	public void setMoveLocked(boolean locked) {
		this.moveLocked = locked;
	}
}
