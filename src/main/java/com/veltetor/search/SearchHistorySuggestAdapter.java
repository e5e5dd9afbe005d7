/*
 * Shows search-history and other text suggestions in one row layout on top of SuggestAdapter,
 * which supplies items, inflater, context, nightMode and getSuggestion. getView inflates or
 * recycles a row, then bindItemViews fills its texts, bindIcon picks its main icon from the
 * suggestion type, and finally night colours are set directly or applyDayLook is called. Each
 * row's action icon carries its suggestion as a tag and uses the adapter as its click listener.
 */
package com.veltetor.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.search.searchengine.SearchEngine;
import com.veltetor.search.suggest.Suggestion;
import com.veltetor.search.suggest.SuggestAdapter;
import com.veltetor.search.suggest.TextSuggestion;
import com.veltetor.webframe.UrlUtils;

import java.util.List;

public class SearchHistorySuggestAdapter extends SuggestAdapter {
	
	/**
	 * Pixel caps for the title width, read once from dimension resources: the first for type 7
	 * suggestions, the second for every other type.
	 */
	private int associationMaxWidth;
	private int commonMaxWidth;

	public SearchHistorySuggestAdapter(Context context, SearchEngine searchEngine) {
		super(context, searchEngine);
		associationMaxWidth = context.getResources().
				getDimensionPixelSize(R.dimen.search_history_asso_max_width);
		commonMaxWidth =  context.getResources().
				getDimensionPixelSize(R.dimen.search_history_common_max_width);
	}


	@Override
	public void setItems(List<TextSuggestion> suggestions) {
		items.clear();
		items.addAll(suggestions);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		 return items.size();
	}

	/**
	 * With a single view type, every convertView handed back is a suggestion_item row whose tag
	 * holds a ViewHolder, which the cast below relies on.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// saveDayLook runs once on each newly inflated holder, before any night colours touch it;
		// applyDayLook is the day branch used below.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.suggestion_item, parent, false);
			holder = new ViewHolder();
			holder.wholeLayout = convertView.findViewById(R.id.whole_tab_layout);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.mainIcon = (ImageView) convertView.findViewById(R.id.icon1);
			holder.actionIcon = (ImageView) convertView.findViewById(R.id.icon2);
			holder.appLabel = (TextView) convertView.findViewById(R.id.applabel);
			holder.divider = convertView.findViewById(R.id.urlenter_list_divider);
			saveDayLook(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		 Suggestion su = getSuggestion(position);
		 bindItemViews(holder, su, nightMode);
		 bindIcon(holder, su);
		 // Theme styling comes after binding; each night step checks its view and context for
		 // null, as some views may be absent.
		 if(nightMode){
			 if(holder.wholeLayout!=null){
				 holder.wholeLayout.setBackgroundResource
				 (R.drawable.urlenter_listitem_night_color);
			 }
				if (holder.title != null&&context!=null) {
					holder.title.setTextColor(context.getResources()
							.getColor(R.color.search_text_color_night));
				}
				if (holder.desc != null&&context != null) {
					holder.desc.setTextColor(context.getResources()
							.getColor(R.color.search_text_sub_color_night));
				}
				if (holder.actionIcon != null&&context != null) {
					holder.actionIcon.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.list_leave_btn_night));
				}
				if (holder.divider != null&&context != null) {
					holder.divider
							.setBackgroundColor(context.getResources()
									.
									getColor
									(R.color.urlenter_list_divider_color_n));
				}
				
					
		 } else {
			 applyDayLook(holder);
		 }
		return convertView;
	}


	/**
	 * Type 7 rows get the association width cap and never show a description; other rows show it
	 * only when it is non-empty and passes UrlUtils.isUrl.
	 */
	@Override
	protected void bindItemViews(ViewHolder holder, Suggestion su, boolean nightMode) {
		// An empty title is still bound, so a recycled row does not keep what it showed before.
		if (su == null ||
				holder == null) {
			return;
		}
		if (holder.title != null) {
			holder.title.setText(su.getTitle());
			if(su.getType() == 7){
				holder.title.setMaxWidth(associationMaxWidth);
			}else{
				holder.title.setMaxWidth(commonMaxWidth);
			}
		}
		if (holder.actionIcon != null) {
			// The tag lets the adapter's click handler tell which suggestion's action icon was
			// tapped.
			holder.actionIcon.setOnClickListener(this);
			holder.actionIcon.setTag(su);
		}
		if (holder.desc != null) {
			if(su.getType() == 7 ){
				holder.desc.setVisibility(View.GONE);
			} else if (!TextUtils.isEmpty(su.getDescription())
					&& UrlUtils.isUrl(su.getDescription())) {
				holder.desc.setVisibility(View.VISIBLE);
				holder.desc.setText(su.getDescription());
			} else {
				holder.desc.setVisibility(View.GONE);
			}
		}
		
		// The label appears only for a non-empty tag and is hidden otherwise, so a recycled row
		// drops an old label.
		if (holder.appLabel != null) {
			if (!TextUtils.isEmpty(su.getTag())){
				holder.appLabel.setVisibility(View.VISIBLE);
				holder.appLabel.setText(su.getTag());
			} else {
				holder.appLabel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Maps the suggestion type to a drawable, using the night variant when nightMode is set. For
	 * example, type 1 gets the globe and type 5 the search icon; type 3 with a description passing
	 * isUrl gets the globe, with an empty one the search icon.
	 */
	@Override
	protected void bindIcon(ViewHolder holder, Suggestion suggestion) {
		if(holder == null || suggestion == null){
			return;
		}
		// -1 means no match, so a type outside 0 to 7 leaves mainIcon as it was.
		int iconId = -1;
		switch (suggestion.getType()) {
		case 0:
		case 5:
			iconId = nightMode?R.drawable.ic_favicon_search_night:
				R.drawable.ic_favicon_search;
			break;
		case 1:
		case 2:
		case 6:
			iconId = nightMode?R.drawable.urlbar_earth_night:
				R.drawable.urlbar_earth;
			break;
		case 3:
		case 4:
			// URL-like descriptions get the globe icon, others the search icon
			if(!TextUtils.isEmpty(suggestion.getDescription())
					&& UrlUtils.isUrl(suggestion.getDescription())){
				iconId = nightMode?R.drawable.urlbar_earth_night:
					R.drawable.urlbar_earth;
			}else{
				iconId = nightMode?R.drawable.ic_favicon_search_night:
					R.drawable.ic_favicon_search;
			}
			break;
		case 7:
			iconId = nightMode?R.drawable.ic_favicon_search_night:
				R.drawable.ic_favicon_search;
			break;
		}
		if(iconId != -1){
			holder.mainIcon.setImageResource(iconId);
		}
	}

}
