package com.veltetor.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.veltetor.search.suggest.SuggestAdapter;

/**
 * 只搜关键字的输入框：建议列表的适配器由宿主给出，空输入时由子类重新加载搜索历史
 */
public abstract class UrlKeywordView extends AbsUrlInputView {

    /**
     * 列表底部的“清空搜索历史”按钮，由子类创建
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
