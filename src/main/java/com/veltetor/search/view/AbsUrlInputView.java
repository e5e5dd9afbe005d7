/*
 * An EditText base that passes typed text to a SuggestAdapter's filter and turns list taps, row
 * buttons and pre-IME keys into listener calls. A subclass must set the protected adapter.
 * setListView attaches the adapter only if it exists at that moment, so the adapter has to be set
 * first. A row tap becomes onAction, the row arrow (onSearch) becomes onCopySuggestion, and the
 * confirm button becomes onClickAssociationBtn. Every forwarding method does nothing while its
 * listener is null, and release clears both listeners.
 */
package com.veltetor.search.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.veltetor.search.searchengine.SearchEngine;
import com.veltetor.search.suggest.SuggestAdapter;
import com.veltetor.search.suggest.TextSuggestion;

/**
 * URL input: the text goes to the suggestion list's filter; the list's clicks, its copy and
 * confirm buttons and the back key go to the listeners.
 */
public abstract class AbsUrlInputView extends EditText implements SearchEngine {

    /**
     * Key events before the IME, such as back.
     */
    public interface UrlInputListener {
        void onPreImeKeyEvent(KeyEvent event);
    }

    public interface UrlInputListener2 {
        void onAction(TextSuggestion suggestion);

        void onCopySuggestion(String text);

        void onCleanHistory();

        void onDismiss();

        void onClickAssociationBtn(TextSuggestion suggestion);

        void onCloseInputHelper();
    }

    protected Context context;
    protected ListView listView;
    protected SuggestAdapter adapter;
    /**
     * Set through setUrlInputListener; all the UrlInputListener2 calls made in this class go to
     * it.
     */
    protected UrlInputListener2 cleanHistoryListener;
    protected UrlInputListener preImeListener;

    public AbsUrlInputView(Context context) {
        super(context);
        this.context = context;
    }

    public AbsUrlInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AbsUrlInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setUrlInputListener(UrlInputListener2 listener) {
        cleanHistoryListener = listener;
    }

    public void setPreImeKeyeventListener(UrlInputListener listener) {
        preImeListener = listener;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
        if (listView == null) {
            return;
        }
        // An adapter set after this call is not attached to the list here.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition also returns the data of header and footer views, so items
                // that are not a TextSuggestion are ignored.
                Object item = parent.getItemAtPosition(position);
                if (cleanHistoryListener != null && item instanceof TextSuggestion) {
                    cleanHistoryListener.onAction((TextSuggestion) item);
                }
            }
        });
    }

    /**
     * A new round of input starts: drops the previous round's suggestions.
     */
    public void resetSuggestState() {
        if (adapter != null) {
            adapter.invalidateSuggestions();
        }
    }

    public void requestSuggestions(Editable text) {
        if (adapter != null) {
            // Filter.filter runs the filtering on a worker thread and publishes the result on the
            // UI thread. A newer call drops queued requests that have not started yet.
            adapter.getFilter().filter(text);
        }
    }

    public void release() {
        if (adapter != null) {
            // Pending requests are cancelled first, and then the list and listeners are detached.
            // Any callback that still arrives finds null listeners and does nothing.
            adapter.suggestFilter.cancelRequests();
        }
        if (listView != null) {
            listView.setOnItemClickListener(null);
            listView.setAdapter(null);
        }
        cleanHistoryListener = null;
        preImeListener = null;
    }

    /**
     * Background suggestions arrived: closes the input helper so the list shows.
     */
    public void onSuggestionsAvailable() {
        if (cleanHistoryListener != null) {
            cleanHistoryListener.onCloseInputHelper();
        }
    }

    /**
     * No suggestions means the list is dismissed through onDismiss.
     */
    public void onSuggestionsEmpty() {
        if (cleanHistoryListener != null) {
            cleanHistoryListener.onDismiss();
        }
    }

    @Override
    public void onSearch(String text) {
        if (cleanHistoryListener != null) {
            cleanHistoryListener.onCopySuggestion(text);
        }
    }

    @Override
    public void onClickConfirmBtn(TextSuggestion suggestion) {
        if (cleanHistoryListener != null) {
            cleanHistoryListener.onClickAssociationBtn(suggestion);
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (preImeListener != null) {
            preImeListener.onPreImeKeyEvent(event);
        }
        // The listener only observes the event. The result still comes from super, so the back key
        // keeps its normal handling.
        return super.dispatchKeyEventPreIme(event);
    }
}
