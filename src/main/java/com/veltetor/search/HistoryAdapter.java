/*
 * Feeds a list view with browsing-history rows, reusing the bookmark row layout but only its link
 * half. setItems refills an owned list, getView inflates or recycles a row with a
 * HistoryViewHolder in its tag, and bindView writes the entry's title, url, id and favicon before
 * styling for the nightMode flag. Day styling restores the backgrounds and colours the holder read
 * at inflation, so toggling setNightMode works on recycled rows.
 */
package com.veltetor.search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.browser.history.HistoryItem;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<HistoryItem> items = new ArrayList<HistoryItem>();
	private boolean nightMode;

	public HistoryAdapter(Context context, boolean nightMode) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.nightMode = nightMode;
	}

	public void setNightMode(boolean night) {
		this.nightMode = night;
		this.notifyDataSetChanged();
	}

	/**
	 * Copies the given entries into the owned list; null or empty input just clears it, and the
	 * list is told to redraw either way.
	 */
	public void setItems(List<HistoryItem> bookmarkEntities) {
		this.items.clear();
		if (bookmarkEntities != null && bookmarkEntities.size() > 0) {
			this.items.addAll(bookmarkEntities);
		}
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Negative positions, positions past the end and any position on an empty list return null
	 * instead of throwing.
	 */
	public Object getItem(int position) {
		if (position < 0 || position >= items.size()) {
			return null;
		}
		return items.get(position);
	}

	/**
	 * Position doubles as the id, so it is not stable across setItems calls.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryViewHolder holder = null;

		// Inflated without attaching, since the list view adds the row itself; recycled rows get
		// their holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.urlenter_website_item,
					parent, false);
			holder = new HistoryViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (HistoryViewHolder) convertView.getTag();
		}
		bindView(items.get(position), holder);
		return convertView;
	}

	protected void bindView(HistoryItem history, HistoryViewHolder holder) {
		if (history == null || holder == null) {
			return;
		}

		holder.linkLayout.setVisibility(View.VISIBLE);
		holder.title = history.getTitle();
		holder.url = history.getUrl();
		holder.titleView.setText(holder.title);
		holder.urlView.setText(holder.url);
		holder.historyId = history.getId();
		// The favicon bytes are decoded into a bitmap on every bind; with no bytes the globe
		// drawable is used.
		byte[] bm = history.getFavicon();
		if (bm != null) {
			Bitmap mBitmap = BitmapFactory.decodeByteArray(bm, 0, bm.length);
			holder.iconView.setImageBitmap(mBitmap);
		} else {
			holder.iconView.setImageResource(R.drawable.urlbar_earth);
		}
		if (nightMode) {
			holder.linkLayout
					.setBackgroundResource(R.drawable.urlenter_listitem_night_color);
			holder.titleView.setTextColor(context.getResources()
					.getColor(R.color.urlenter_item_text_normal_n));
			holder.urlView.setTextColor(context.getResources()
					.getColor(R.color.urlenter_item_text_sub_n));
			// 图标
			holder.iconView.setImageDrawable(context.getResources().getDrawable(
					R.drawable.urlbar_earth_night));
			holder.dividerView
					.setBackgroundColor(context.getResources().
							getColor(R.color.urlenter_list_divider_color_n));
		} else {
			// Restores the captured day look, so a row last bound in night mode loses its night
			// colours.
			holder.linkLayout.setBackgroundDrawable(holder.dayLinkBackground);
			holder.titleView.setTextColor(holder.dayTitleColors);
			holder.urlView.setTextColor(holder.dayUrlColors);
			holder.dividerView.setBackgroundDrawable(holder.dayDividerBackground);
		}
	}

	/**
	 * The day-look fields are private yet read by bindView, since an outer class can reach a
	 * nested class's private members.
	 */
	public static class HistoryViewHolder {
		public String historyId;
		public String title;
		public String url;

		public View linkLayout;
		public View folderLayout;
		public TextView titleView;
		public TextView urlView;
		public TextView folderNameView;
		public ImageView iconView;
		public ImageView keywordIcon;
		public ImageView folderImage;
		public View dividerView;

		private Drawable dayLinkBackground;
		private Drawable dayDividerBackground;
		private ColorStateList dayTitleColors;
		private ColorStateList dayUrlColors;

		/**
		 * Has to run on a newly inflated row so the four day-look values record the layout
		 * defaults, not colours a later night bind set.
		 */
		public HistoryViewHolder(View view) {
			linkLayout = view.findViewById(R.id.urlenter_item_link_layout);
			folderLayout = view.findViewById(R.id.urlenter_item_folder_layout);
			titleView = (TextView) view.findViewById(R.id.urlname);
			urlView = (TextView) view.findViewById(R.id.urllink);
			folderNameView = (TextView) view.findViewById(R.id.foldername);
			iconView = (ImageView) view.findViewById(R.id.urlenter_icon);
			keywordIcon = (ImageView) view.findViewById(R.id.iv_keyword_item);
			folderImage = (ImageView) view
					.findViewById(R.id.urlenter_folder_image);
			dividerView = view.findViewById(R.id.urlenter_list_divider);
			dayLinkBackground = linkLayout.getBackground();
			dayDividerBackground = dividerView.getBackground();
			dayTitleColors = titleView.getTextColors();
			dayUrlColors = urlView.getTextColors();

		}
	}
}
