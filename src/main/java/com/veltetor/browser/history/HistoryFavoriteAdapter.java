/*
 * Backs the combined history-and-bookmark screen: it reuses the day grouping of HistoryLiteAdapter
 * but inflates its own header and row layouts and adds a star on each row that adds or removes the
 * URL as a bookmark. Each row binds through a FavoriteChildHolder, which reads the host activity's
 * bookmark list to pick the star state, so the Context passed in must be a
 * HistoryAndFavoriteActivity. A star click writes the bookmark asynchronously, updates that same
 * list and then calls notifyDataSetChanged so every row re-binds against it. Edit mode and the
 * selected set are stored here for callers to read and set.
 */
package com.veltetor.browser.history;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.browser.bookmark.HistoryAndFavoriteActivity;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkDao;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncOrSave;
import com.veltetor.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;

public class HistoryFavoriteAdapter extends HistoryLiteAdapter {
	private boolean editMode;

	/**
	 * Held for callers through getSelectedUrls; the shown adapter code never adds to or reads from
	 * it.
	 */
	private HashSet<String> selectedUrls = new HashSet<String>();

	/**
	 * Passed to each new row's layout as its animation length; changing it affects only rows
	 * created afterwards, because recycled rows keep the config they were built with.
	 */
	private long animDuration = 200;

	private ListView listView2;

	private Context context2;

	/**
	 * Read from a dimension resource once and handed to every row layout along with animDuration.
	 */
	private int listOffset;

	private boolean nightMode = false;

	public HistoryFavoriteAdapter(ListView listView, Context ctx) {
		super(ctx, false);
		listView2 = listView;
		context2 = ctx;
		listOffset = (int) ctx.getResources().getDimension(R.dimen.download_list_offset);
	}

	public void setAnimDuration(long duration) {
		animDuration = duration;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public HashSet<String> getSelectedUrls() {
		return selectedUrls;
	}

	public void onSelectionStarted() {
	}

	public void onSelectionEnded() {
	}

	/**
	 * Ids are plain positions here, replacing the parent's title-hash and parsed-id scheme, which
	 * is why hasStableIds below reports false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupHolder holder;
		// A header view is styled for night mode only when it is first inflated; a recycled header
		// keeps whatever colours it was created with.
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.history_header_forbh, parent, false);
			holder.titleView = (TextView) convertView.findViewById(R.id.history_group_title);
			if (nightMode) {
				convertView.setBackgroundResource(R.drawable.pager_slidingtab_bg_night);
				holder.titleView.setTextColor(context2
						.getResources()
						.getColor(R.color.list_url_color_night));
			}
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		DateGroup g = (DateGroup) getGroup(groupPosition);
		holder.titleView.setText(g.title);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		FavoriteChildHolder holder;

		// Only a recycled view that is itself a HistoryItemLayout is reused with its tag; anything
		// else is inflated fresh so the cast to FavoriteChildHolder cannot meet a holder from the
		// parent's layouts.
		if (convertView == null || !(convertView instanceof HistoryItemLayout)) {
			convertView = inflater.inflate(R.layout.history_forbh_item, parent, false);
			holder = new FavoriteChildHolder(convertView, listOffset, animDuration);
			convertView.setTag(holder);
		} else {
			holder = (FavoriteChildHolder) convertView.getTag();
		}
		// The bottom split bar shows only on the very last row of the whole list: last group and
		// last child in it.
		holder.setSplitBarVisible(groupPosition == getGroupCount() - 1 && isLastChild);
		HistoryItem item = (HistoryItem) getChild(groupPosition, childPosition);
		holder.bind(item);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class FavoriteChildHolder {
		HistoryItemLayout itemLayout;
		boolean bookmarked;

		public FavoriteChildHolder(View convertView, float listOffset, long animDuration) {
			itemLayout = (HistoryItemLayout) convertView
					.findViewById(R.id.history_forbh_item_layout);
			itemLayout.setAnimationConfig(listOffset, animDuration);
		}

		/**
		 * The cast requires the adapter's context to be a HistoryAndFavoriteActivity; the star
		 * state comes from whether that activity's bookmark list contains the item's URL.
		 */
		public void bind(HistoryItem item) {
			HistoryAndFavoriteActivity activity = (HistoryAndFavoriteActivity) context2;
			bookmarked = activity.getBookMarksArray().contains(item.getUrl());
			itemLayout.bindEntity(item, bookmarked, editMode, nightMode, starClickListener);
		}

		public void setSplitBarVisible(boolean visible) {
			itemLayout.setBottomSplitBarShow(visible);
		}

		private void toggleBookmark(HistoryItem item) {
			MobclickAgent.onEvent(context2, "his_star_click");
			String swapUrl = item.getUrl();
			// Empty URLs and the two about: pages cannot be bookmarked; the user gets a toast and
			// nothing is written.
			if (TextUtils.isEmpty(swapUrl) || "about:homepage".equals(swapUrl)
					|| "about:blank".equals(swapUrl)) {
				CustomToast.showResource(context2, R.string.add_favurl_forbid);
				return;
			}

	        // If a bookmark already exists for this URL it is removed, otherwise one is added with
	        // the current time in milliseconds as its id; in both branches the activity's
	        // in-memory list is updated too, so the next bind shows the new star state without
	        // reloading.
	        if(BookmarkDao.existsByUrl(context2, item.getUrl(),"10000","root")){
	        	BookmarkSyncOrSave.deleteByIdAsync(context2, item.getUrl(),"root");
                if(context2 instanceof HistoryAndFavoriteActivity){
                    HistoryAndFavoriteActivity activity = (HistoryAndFavoriteActivity) context2;
                    activity.getBookMarksArray().remove(item.getUrl());
                    activity.showToast(context2.getResources().getString(R.string.toast_concle_fav));
                }
			    StatsReporter.report(new String[]{"history_delete_from_bookmark"});
	        }else{
				String id = System.currentTimeMillis() + "";
				BookmarkSyncOrSave.addBookmarkAsync(context2, item.getUrl(), item.getTitle(), id,"root");
                if(context2 instanceof HistoryAndFavoriteActivity){
                    HistoryAndFavoriteActivity activity = (HistoryAndFavoriteActivity) context2;
                    activity.getBookMarksArray().add(item.getUrl());
                    activity.showToast(context2.getResources().getString(R.string.toast_add_fav));
                }
			    StatsReporter.report(new String[]{"history_add_to_bookmark"});
	        }
			itemLayout.setStarState(bookmarked, nightMode);
			// Forces every visible row to re-bind, which re-reads the updated bookmark list.
			notifyDataSetChanged();
		}

		View.OnClickListener starClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expects the clicked star view's tag to hold the row's HistoryItem.
				HistoryItem item = (HistoryItem) v.getTag();
				toggleBookmark(item);
			}
		};

	}

	class GroupHolder {
		TextView titleView;
	}
}
