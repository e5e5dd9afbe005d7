/*
 * Expandable list adapter that shows history entries grouped by day. setItems copies the given
 * list, asks HistoryUtil.groupByDate to split it into DateGroup buckets in first-seen order, and
 * notifies the list; every count, group and child lookup afterwards reads those buckets. Group
 * rows show the day title with an optional expand arrow, and child rows hand the item to
 * HistoryLiteItemLayout. The showToggle flag is stored by the constructor.
 */
package com.veltetor.browser.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.veltetor.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryLiteAdapter extends BaseExpandableListAdapter {

	protected Context context;

	private boolean showToggle = false;

	private List<HistoryItem> historyItems;

	private List<DateGroup> groups;

	protected LayoutInflater inflater;

	/**
	 * One day bucket: its display title and the items that fall on that day, in the order they
	 * were given.
	 */
	public static class DateGroup {
		public String title;

		public List<HistoryItem> items;

		public DateGroup(String title) {
			this.title = title;
			items = new ArrayList<HistoryItem>();
		}
	}

	public HistoryLiteAdapter(Context ctx, boolean showToggle) {
		super();
		historyItems = new ArrayList<HistoryItem>();
		groups = new ArrayList<DateGroup>();
		context = ctx;
		inflater = LayoutInflater.from(context);
		this.showToggle = showToggle;
	}

	/**
	 * A null list is treated as empty, so groups is cleared and the list shows nothing instead of
	 * failing.
	 */
	public void setItems(List<HistoryItem> items) {
		historyItems.clear();
		if (items != null) {
			historyItems.addAll(items);
		}

		groups.clear();
		groups.addAll(HistoryUtil.groupByDate(historyItems));
		notifyDataSetChanged();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		HistoryItem item = (HistoryItem) getChild(groupPosition, childPosition);
		// Throws NumberFormatException if an item's id is not a numeric string.
		return Long.parseLong(item.getId());
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group position past the end yields a count of 0 rather than an index error.
		return groups != null && groups.size() > groupPosition ? groups.get(groupPosition).items
				.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null when there are no groups; otherwise an out-of-range position still throws
		// from the list.
		return groups.isEmpty() ? null : groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).items.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// In-range groups use the title's hash as their id, so a day keeps the same id across
		// setItems calls as long as its title is unchanged; otherwise the position is used.
		return groups.size() > groupPosition ? groups.get(groupPosition).title.hashCode() : groupPosition;
	}

	@Override
	public boolean isEmpty() {
		// Reports non-empty only when both the base check and the copied item list are non-empty;
		// every other case falls through to emptyDefault, which always returns true.
		return !super.isEmpty() && !historyItems.isEmpty() ? false : emptyDefault();
	}

	private boolean emptyDefault() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		LiteGroupHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.history_header, parent, false);
			holder = new LiteGroupHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (LiteGroupHolder) convertView.getTag();
		}

		DateGroup g = groups.get(groupPosition);
		holder.bind(g, isExpanded);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		LiteChildHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.history_lite_item, parent, false);
			holder = new LiteChildHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (LiteChildHolder) convertView.getTag();
		}

		HistoryItem item = (HistoryItem) getChild(groupPosition, childPosition);
		holder.bind(item);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class LiteChildHolder {
		HistoryLiteItemLayout itemLayout;

		public LiteChildHolder(View view) {
			itemLayout = (HistoryLiteItemLayout) view.findViewById(R.id.history_lite_layout);
		}

		public void bind(HistoryItem item) {
			itemLayout.bind(item);
		}

	}

	class LiteGroupHolder {
		public TextView titleView;

		public ToggleButton arrowToggle;

		public LiteGroupHolder(View view) {
			titleView = (TextView) view.findViewById(R.id.history_group_title);
			arrowToggle = (ToggleButton) view.findViewById(R.id.web_group_arraw_right);
		}

		public void bind(DateGroup group, boolean isExpanded) {
			String groupTitle = group.title;
			titleView.setText(groupTitle);
			// The header layout may not contain the arrow, so it is updated only when found.
			if (arrowToggle != null)
				arrowToggle.setChecked(isExpanded);
		}
	}
}
