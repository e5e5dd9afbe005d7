/*
 * Shows text suggestions in a list where each row gets the same search icon and no description
 * line. Both of its night-mode hooks set the flag to false, so the icon picks the day drawable
 * unless the base class sets the flag some other way. setItems replaces the whole list and redraws
 * it.
 */
package com.veltetor.search;

import android.content.Context;
import android.view.View;

import com.veltetor.R;
import com.veltetor.search.searchengine.SearchEngine;
import com.veltetor.search.suggest.SuggestAdapter;
import com.veltetor.search.suggest.Suggestion;
import com.veltetor.search.suggest.TextSuggestion;

import java.util.List;

public final class SuggestionListAdapter extends SuggestAdapter {

	public SuggestionListAdapter(Context context, SearchEngine engine) {
		super(context, engine);
	}

	@Override
	public void setItems(List<TextSuggestion> items) {
		// Clears before adding, so each call replaces the list rather than adding to it; the
		// caller's list object itself is not kept.
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	protected void refreshNightMode() {
		this.nightMode = false;
	}
	
	@Override
	public void setNightMode(boolean isNightMode) {
		nightMode = false;
	}

	@Override
	protected void bindItemViews(ViewHolder holder, Suggestion suggestions, boolean first) {
		super.bindItemViews(holder, suggestions, first);
		// The base binding runs first, and then the description view it may have filled is hidden,
		// leaving a title-only row.
		if (holder != null && holder.desc != null)
			holder.desc.setVisibility(View.GONE);
	}

	@Override
	protected void bindIcon(ViewHolder holder, Suggestion s) {
		if (holder != null && holder.mainIcon != null)
			holder.mainIcon.setImageResource(nightMode ? R.drawable.list_search_ico_night : R.drawable.list_search_ico);
	}
}
