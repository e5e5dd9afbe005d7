/*
 * Each constructor creates a SuggestAdapter bound to this view right after super. The adapter
 * therefore exists before setListView can run, and AbsUrlInputView attaches it to the list there.
 */
package com.veltetor.search.view;

import android.content.Context;
import android.util.AttributeSet;

import com.veltetor.search.suggest.SuggestAdapter;

/**
 * Address bar input with its own suggestion adapter (history, bookmarks, 360 suggest, associations).
 */
public class UrlInputView extends AbsUrlInputView {

    public UrlInputView(Context context) {
        super(context);
        adapter = new SuggestAdapter(context, this);
    }

    public UrlInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new SuggestAdapter(context, this);
    }

    public UrlInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        adapter = new SuggestAdapter(context, this);
    }
}
