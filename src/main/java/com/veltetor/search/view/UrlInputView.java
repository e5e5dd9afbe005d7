package com.veltetor.search.view;

import android.content.Context;
import android.util.AttributeSet;

import com.veltetor.search.suggest.SuggestAdapter;

/**
 * 地址栏输入框，自带建议列表的适配器（历史、书签、360建议、联想）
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
