/*
 * Replaces the parent's height limit with a very large AT_MOST bound, so the list measures to the
 * height of all its items and lays out every row.
 */
package com.veltetor.shortCuts.simplenews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 放在可滚动页面中的新闻列表：按全部内容的高度测量，由外层页面滚动
 */
public class MyRecyclerView extends RecyclerView {

	public MyRecyclerView(Context context) {
		super(context);
	}

	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// Integer.MAX_VALUE >> 2 fits in the size bits of a MeasureSpec; the width spec passes
		// through unchanged.
		super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
