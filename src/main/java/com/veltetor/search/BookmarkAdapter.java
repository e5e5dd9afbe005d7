/*
 * Feeds a list view with bookmark rows, each either a folder or a link, taken from a list the
 * adapter owns and refills through setBookmarks. getView inflates or recycles a row, keeps a
 * BookmarkViewHolder in the row's tag, and hands the entry at that position to bindView. bindView
 * picks the folder or link half of the shared row layout from the entry's isFolder string, then
 * styles it for the current nightMode flag. Night styling loads fixed resources, while day styling
 * puts back what the holder captured at inflation, so a recycled row can switch themes either way.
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
import com.veltetor.browser.bookmark.BookmarkEntity;

import java.util.ArrayList;
import java.util.List;

public class BookmarkAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Owned copy of the entries; setBookmarks replaces its contents rather than the list itself,
	 * so later changes to the caller's list do not reach the rows.
	 */
	private List<BookmarkEntity> bookmarks = new ArrayList<BookmarkEntity>();
	private boolean nightMode;

	public BookmarkAdapter(Context context, boolean nightMode) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.nightMode = nightMode;
	}

	/**
	 * Visible rows are restyled because notifyDataSetChanged makes the list call getView again
	 * with the new flag.
	 */
	public void setNightMode(boolean night) {
		this.nightMode = night;
		this.notifyDataSetChanged();
	}

	/**
	 * Null or empty input leaves the adapter empty, and notifyDataSetChanged runs in every case so
	 * the list redraws after a clear.
	 */
	public void setBookmarks(List<BookmarkEntity> bookmarkEntities) {
		this.bookmarks.clear();
		if (bookmarkEntities!=null&&bookmarkEntities.size()>0) {
			this.bookmarks.addAll(bookmarkEntities);
		}
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return bookmarks.size();
	}

	public Object getItem(int position) {
		return bookmarks.get(position);
	}

	/**
	 * The id is just the position, so it does not follow a bookmark when the list is replaced.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		BookmarkViewHolder holder = null;

		// A new row is inflated without attaching to parent, since the list view adds it; the
		// holder goes into the tag so a recycled convertView skips the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.urlenter_website_item,
					parent, false);
			holder = new BookmarkViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BookmarkViewHolder) convertView.getTag();
		}
		bindView(bookmarks.get(position), holder);
		return convertView;
	}

	protected void bindView(BookmarkEntity bookmark, BookmarkViewHolder holder) {
		if (bookmark == null || holder == null) {
			return;
		}
		// isFolder is compared as a string: "1" shows the folder half and hides the link half, "0"
		// does the opposite.
		if ("1".equals(bookmark.getIsFolder())) {
			// 文件夹
			holder.linkLayout.setVisibility(View.GONE);
			holder.folderLayout.setVisibility(View.VISIBLE);
			holder.folderNameView.setText(bookmark.getTitle());
			holder.bookmarkId = bookmark.getId();
			// folderImage is null-checked here because the holder may not have found that view in
			// the layout.
			if (nightMode) {
				holder.folderLayout
						.setBackgroundResource(R.drawable.urlenter_listitem_night_color);
				holder.folderNameView.setTextColor(context.getResources().
						getColor(R.color.urlenter_item_text_normal_n));
				if(null != holder.folderImage){
					holder.folderImage.setImageDrawable(context.getResources().
							getDrawable(R.drawable.list_computer_night));
				}
				holder.dividerView.
						setBackgroundColor(context.getResources().
								getColor(R.color.urlenter_list_divider_color_n));
				holder.folderArrow.setImageResource(R.drawable.list_arrow_go_night);

			} else {
				// Restores the drawables and colours the holder read from the freshly inflated
				// row, undoing night styling left on a recycled view.
				holder.folderLayout.setBackgroundDrawable(holder.folderBackground);
				holder.folderNameView.setTextColor(holder.folderNameColors);
				if(null != holder.folderImage){
					holder.folderImage.setImageDrawable(holder.folderImageDrawable);
				}
				holder.dividerView.setBackgroundDrawable(holder.dividerBackground);
				holder.folderArrow.setImageDrawable(holder.folderArrowDrawable);
			}
		} else if ("0".equals(bookmark.getIsFolder())) {
			// 链接
			holder.linkLayout.setVisibility(View.VISIBLE);
			holder.folderLayout.setVisibility(View.GONE);
			holder.title = bookmark.getTitle();
			holder.url = bookmark.getUrl();
			holder.titleView.setText(holder.title);
			holder.urlView.setText(holder.url);
			holder.bookmarkId = bookmark.getId();
			// The favicon arrives as encoded image bytes; with none, the generic globe drawable is
			// shown.
			byte[] bm = bookmark.getFavIcon();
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
				holder.iconView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.urlbar_earth_night));
				holder.dividerView.setBackgroundColor(context.getResources().
						getColor(R.color.urlenter_list_divider_color_n));
			} else {
				holder.linkLayout.setBackgroundDrawable(holder.linkBackground);
				holder.titleView.setTextColor(holder.titleColors);
				holder.urlView.setTextColor(holder.urlColors);
				holder.dividerView.setBackgroundDrawable(holder.dividerBackground);
			}
		}
	}


	/**
	 * Holds the row's child views plus its day-theme look, read once before any binding changes
	 * it.
	 */
	class BookmarkViewHolder {
		public String bookmarkId;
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
		public ImageView folderArrow;
		public Drawable linkBackground;
		public Drawable folderBackground;
		public Drawable dividerBackground;
		public Drawable folderImageDrawable;
		public Drawable folderArrowDrawable;
		public ColorStateList titleColors;
		public ColorStateList urlColors;
		public ColorStateList folderNameColors;

		/**
		 * Must be built on a freshly inflated row, since getBackground, getDrawable and
		 * getTextColors here record the layout's default day look; folderImage is the only lookup
		 * allowed to come back null.
		 */
		public BookmarkViewHolder(View view) {
			linkLayout = view.findViewById(R.id.urlenter_item_link_layout);
			folderLayout = view.findViewById(R.id.urlenter_item_folder_layout);
			titleView = (TextView) view.findViewById(R.id.urlname);
			urlView = (TextView) view.findViewById(R.id.urllink);
			folderNameView = (TextView) view.findViewById(R.id.foldername);
			iconView = (ImageView) view.findViewById(R.id.urlenter_icon);
			keywordIcon = (ImageView) view.findViewById(R.id.iv_keyword_item);
			folderImage = (ImageView) view.findViewById(R.id.urlenter_folder_image);
			dividerView = view.findViewById(R.id.urlenter_list_divider);
			folderArrow = (ImageView) view.findViewById(R.id.folder_arrow);
			linkBackground = linkLayout.getBackground();
			folderBackground = folderLayout.getBackground();
			dividerBackground = dividerView.getBackground();
			folderImageDrawable = folderImage != null ? folderImage.getDrawable() : null;
			folderArrowDrawable = folderArrow.getDrawable();
			titleColors = titleView.getTextColors();
			urlColors = urlView.getTextColors();
			folderNameColors = folderNameView.getTextColors();

		}
	}
}
