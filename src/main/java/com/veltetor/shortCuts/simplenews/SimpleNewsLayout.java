/*
 * A LinearLayout that, once inflated, binds its views, sets up a vertical list and starts a
 * presenter that fetches news. When the presenter reports items, it hides the placeholder and
 * shows them through a new adapter with an extra more-item at the end. The item click listener is
 * read when data arrives, not at inflate time.
 */
package com.veltetor.shortCuts.simplenews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltetor.R;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;
import com.veltetor.module.news.child.compat.NewsItemAdapter;
import com.veltetor.module.news.customvideo.ListItemHolderBehavior;
import com.veltetor.shortCuts.simplenews.presenter.NewsListView;
import com.veltetor.shortCuts.simplenews.presenter.SimpleNewsTaskPresenter;

import java.util.List;

/**
 * Description: 简单新闻
 */

public class SimpleNewsLayout extends LinearLayout implements NewsListView.NewsLoadListener {

	@Bind(R.id.recycler_view)
	MyRecyclerView mRecyclerView;
	@Bind(R.id.simple_news_placeholder)
	View mNewsPlaceholder;
	private NewsItemAdapter adapter;
	private SimpleNewsTaskPresenter presenter;
	private ListItemHolderBehavior.ListItemClickListener listItemListener;

	public SimpleNewsLayout(Context context) {
		super(context);
	}

	public SimpleNewsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleNewsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setListItemListener(ListItemHolderBehavior.ListItemClickListener listItemListener) {
		this.listItemListener = listItemListener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Binding must come first, because mRecyclerView and mNewsPlaceholder stay null until it
		// runs.
		ButterKnife.bind(this);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Nested scrolling is off, so an enclosing scrolling parent handles the scroll.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(false);
		presenter = new SimpleNewsTaskPresenter(this, "http://newsapi.example/newsapi/newspool", "toutiao");
		presenter.start();
	}

	private void showNewsList(List<DfToutiaoNewsItem> datas) {
		if (datas != null) {
			// Appends a more-item to the received list, so a 10-item page shows 11 rows. The
			// adapter is rebuilt on each load and takes whatever listener is set at that moment.
			datas.add(DfToutiaoNewsItem.getMoreItemToNewsListModel());
			adapter = new NewsItemAdapter(getContext(), datas, listItemListener, false, "toutiao");
			mRecyclerView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onNewsLoaded(List<DfToutiaoNewsItem> datas) {
		// The placeholder is hidden even when datas is null and nothing is shown.
		hidePlaceholder();
		showNewsList(datas);
	}

	private void hidePlaceholder() {
		mNewsPlaceholder.setVisibility(View.GONE);
	}
}
