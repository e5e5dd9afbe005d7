package com.veltetor.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.veltetor.search.suggest.SuggestAdapter;

/**
 * Keyword-only input: the host supplies the suggestion adapter; subclasses reload the search
 * history on empty input.
 */
public abstract class UrlKeywordView extends AbsUrlInputView {

    /**
     * The "clear search history" button at the foot of the list, made by subclasses.
     */
    protected TextView cleanHistoryButton;

    public UrlKeywordView(Context context) {
        super(context);
    }

    public UrlKeywordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UrlKeywordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(SuggestAdapter adapter) {
        this.adapter = adapter;
    }

    public void setModeNight(boolean nightMode) {
        if (adapter != null) {
            adapter.setNightMode(nightMode);
        }
    }

    public void updateSuggestions(String text) {
        if (adapter != null) {
            adapter.getFilter().filter(text);
        }
    }

    public abstract void reloadHistory();

    public abstract TextView getCleanHistoryButton();
}
