/*
 * A shortcut search screen combining a text field, a suggestion list fed from stored input
 * history, a set of navigation entries and a news strip. Every way out starts BrowserActivity with
 * a marker extra and then finishes this activity. Text edits drive the clear button and the
 * suggestions. An empty field that is clicked or focused reloads history through loader 0, whose
 * QueryInputLoader reads UrlEnterInputDatabase in the background; its result fills the shared
 * adapter and adds the clean-history footer. The activity acts as the text watcher only while
 * resumed, and a kill_baidu broadcast closes it.
 */
package com.veltetor.shortCuts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetor.BaseActivity;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.stats.StatsReporter;
import com.veltetor.database.UrlEnterInputDatabase;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;
import com.veltetor.module.news.customvideo.ListItemHolderBehavior;
import com.veltetor.search.SuggestionListAdapter;
import com.veltetor.search.searchengine.SearchEngine;
import com.veltetor.search.searchengine.SearchEngineManager;
import com.veltetor.search.suggest.Suggestion;
import com.veltetor.search.suggest.SuggestionItem;
import com.veltetor.search.suggest.SuggestAdapter;
import com.veltetor.search.suggest.TextSuggestion;
import com.veltetor.search.view.AbsUrlInputView;
import com.veltetor.shortCuts.simplenews.SimpleNewsLayout;
import com.veltetor.utils.StatusBarUtils;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.webframe.UrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class BaiduActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<TextSuggestion>>, TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener, ListItemHolderBehavior.ListItemClickListener, SearchEngine,
		SuggestAdapter.OnRefreshListener, AbsUrlInputView.UrlInputListener2{

	private LinearLayout searchLayout;
	private BackFinishEditText urlEditText;
	private FrameLayout clearButton;
	private ListView suggestListView;
	private TextView goButton;
	private SuggestionListAdapter suggestAdapter;
	private boolean nightMode;
	private LinearLayout contentLayout;
	private SimpleNewsLayout newsLayout;

	/**
	 * Finishes the screen on any broadcast matching the filter registered in onCreate. It is
	 * unregistered in onDestroy, so registration and unregistration must stay paired in those two
	 * callbacks.
	 */
	private BroadcastReceiver killReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatsReporter.report(new String[]{"shortcutEventOpen"});
		setContentView(R.layout.layout_baidu);
		searchLayout = (LinearLayout) findViewById(R.id.baidu_search);
		contentLayout = (LinearLayout) findViewById(R.id.baidu_content);
		goButton = (TextView) findViewById(R.id.baidu_button);
		clearButton = (FrameLayout)findViewById(R.id.browser_clear);
		newsLayout = (SimpleNewsLayout) findViewById(R.id.simple_news_layout);
		newsLayout.setListItemListener(this);
		
		//获取正规的夜间模式值
		if(BrowserSettings.getInstance() != null) {
			nightMode = BrowserSettings.getInstance().isNightModeEnabled();
		} else {
			nightMode = false;
		}

		setSystemBarTint(this);

		urlEditText = (BackFinishEditText) findViewById(R.id.baidu_backedittext);
		urlEditText.setUrlInputListener(this);
		searchLayout.setOnClickListener(this);

		suggestListView = (ListView) findViewById(R.id.url_tip_listview);
		// The field needs the list so that its clean-history footer can remove itself from it.
		urlEditText.setListView(suggestListView);
		urlEditText.setModeNight(false);

		suggestListView.setOnScrollListener(new AbsListView.OnScrollListener() { //监听滑动隐藏键盘

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				StatusBarUtils.hideKeyboard(BaiduActivity.this);
			}
		});
		suggestListView.setOnItemClickListener(this);
		// One adapter instance is shared by the field and the list, so suggestions the field
		// produces appear in the list.
		suggestAdapter = new SuggestionListAdapter(this, this);
		urlEditText.setAdapter(suggestAdapter);
		suggestListView.setAdapter(suggestAdapter);
		suggestAdapter.setRefreshListener(this);

		BrowserSettings.addNightModeListener(this);

		setupClickListeners();
		applyListStyle(nightMode);

		IntentFilter filter = new IntentFilter();
		filter.addAction("kill_baidu");
		registerReceiver(killReceiver, filter);

	}

	private void setupClickListeners() {
		// Each of these ten views is looked up again by id in onClick, so the ids used here and
		// there must match.
		findViewById(R.id.baidu_nav_sites).setOnClickListener(this);
		findViewById(R.id.baidu_nav_news).setOnClickListener(this);
		findViewById(R.id.baidu_nav_novel).setOnClickListener(this);
		findViewById(R.id.baidu_nav_video).setOnClickListener(this);
		findViewById(R.id.baidu_nav_apps).setOnClickListener(this);
		findViewById(R.id.baidu_nav_map).setOnClickListener(this);
		findViewById(R.id.baidu_nav_tools).setOnClickListener(this);
		findViewById(R.id.baidu_btn_music).setOnClickListener(this);
		findViewById(R.id.baidu_nav_pic).setOnClickListener(this);
		findViewById(R.id.baidu_nav_doc).setOnClickListener(this);

		if (clearButton != null) {
			clearButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (urlEditText != null) {
						urlEditText.setText("");
					}
				}

			});
		}
		if (goButton != null) {
			goButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String searchEngine = urlEditText.getText().toString();
					// Nonempty input is searched and, outside private mode, stored as a type 3
					// history entry. The store still runs after goSearch, because finish() only
					// schedules the end of the activity.
					if (!TextUtils.isEmpty(searchEngine)) {
						StatsReporter.report(new String[]{"input_in_baidu_search"});
						goSearch(searchEngine);

						if (!TextUtils.isEmpty(searchEngine)) {
							if (!BrowserSettings.privateMode) {
								TextSuggestion text = new TextSuggestion();
								text.packageName = null;
								text.title = searchEngine;
								text.type = 3;
								UrlEnterInputDatabase.getInstance().addEntry(text);
							}
						}
					}
				}
			});
		}
		
		if (urlEditText != null) {
			urlEditText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showHistoryIfEmpty();
				}
			});
			
			urlEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						showHistoryIfEmpty();
					}
				}
			});
			
			urlEditText.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Returning false leaves the long click unconsumed, so the platform's default
					// text handling still runs.
					return false;
				}
			});
		}
		
		if (contentLayout != null) {
			contentLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (suggestListView != null) {
						// Tapping the content area hides the list, but INVISIBLE keeps its layout
						// space.
						suggestListView.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}
	
	/**
	 * 输入框文本为空时展示历史记录
	 */
	private void showHistoryIfEmpty() {
		// Only an empty field reloads history, so a click while typing leaves the current
		// suggestions alone.
		if( urlEditText.getText() != null && urlEditText.getText().toString().length() == 0){
			urlEditText.reloadHistory();
		}
	}

	@Override
	protected void onPause() {
		// This is paired with addTextChangedListener in onResume. Without the removal, every
		// resume would add this watcher again and afterTextChanged would run once per copy.
		urlEditText.removeTextChangedListener(this);
		StatusBarUtils.hideKeyboard(this);
		urlEditText.setCursorVisible(false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(killReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		urlEditText.setCursorVisible(true);
		urlEditText.addTextChangedListener(this);
		boolean tempNightMode = BrowserSettings.getInstance().isNightModeEnabled();
		// The list style is reapplied only when night mode changed while the screen was away.
		if (nightMode != tempNightMode) { // 当夜间模式改变时
			nightMode = tempNightMode;
			applyListStyle(nightMode);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// For example, typing one letter shows the clear button and the list. Deleting back to
		// nothing hides the clear button, empties the adapter and drops the footer. The field then
		// updates its suggestions in both cases.
		if (s != null && s.toString() != null) {
			String text = s.toString();
			if (TextUtils.isEmpty(text)) {
				if (clearButton != null) {
					clearButton.setVisibility(View.INVISIBLE);
				}
			} else {
				if (clearButton != null) {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
			if (text.length() >0) {
				suggestListView.setVisibility(View.VISIBLE);
			} else { 
				suggestAdapter.setItems(new ArrayList<TextSuggestion>());
				suggestListView.removeFooterView(urlEditText.getCleanHistoryButton());
			}
			urlEditText.setModeNight(false);
			urlEditText.updateSuggestions(text);
		}
	}


	/**
	 * 清空记录表
	 */
	public void cleanRecords() {
		// Reached through onCleanHistory after the footer's confirmation. It deletes every stored
		// row first, then empties the visible list.
		UrlEnterInputDatabase.getInstance().deleteAllRows();
		suggestAdapter.setItems(new ArrayList<TextSuggestion>());
	}


	private void applyListStyle(boolean nightmode) {
		if(suggestListView != null) {
			suggestListView.setBackgroundResource(R.drawable.baidu_shortcut_bg);
			suggestListView.setSelector(R.drawable.website_item_bg);
			suggestListView.setDivider(getResources().getDrawable(R.drawable.list_divider));
			suggestListView.setDividerHeight(1);
		}
	}

	@Override
	public void onClick(View view) {
		// Each branch compares the clicked view with a fresh lookup by id, and the first match
		// wins. searchLayout also routes here but matches no branch, so its click does nothing.
		// goUrl reports shortcutEventCall itself, so only the news branch reports that event here.
		if (view == findViewById(R.id.baidu_nav_sites)) {
			goUrl("");
			StatsReporter.report(new String[]{"shortcutEventSites"});
		} else if (view == findViewById(R.id.baidu_nav_news)) {
			openNews(null);
			StatsReporter.report(new String[]{"shortcutEventNews"});
			StatsReporter.report(new String[]{"shortcutEventCall"});
		} else if (view == findViewById(R.id.baidu_nav_novel)) {
			goUrl("http://book.2345.com/m/?androidbrowser");
			StatsReporter.report(new String[]{"shortcutEventNovel"});
		} else if (view == findViewById(R.id.baidu_nav_video)) {
			goUrl("");
			StatsReporter.report(new String[]{"shortcutEventVideo"});
		} else if (view == findViewById(R.id.baidu_nav_apps)) {
			goUrl("http://m.duote.com/");
			StatsReporter.report(new String[]{"shortcutEventApps"});
		} else if (view == findViewById(R.id.baidu_nav_map)) {
			goUrl("http://wapmap.baidu.com/");
			StatsReporter.report(new String[]{"shortcutEventMap"});
		} else if (view == findViewById(R.id.baidu_nav_tools)) {
			goUrl("http://tools.2345.com/m/");
			StatsReporter.report(new String[]{"shortcutEventTool"});
		} else if (view == findViewById(R.id.baidu_btn_music)) {
			goUrl("http://music.baidu.com/");
			StatsReporter.report(new String[]{"shortcutEventMusic"});
		} else if (view == findViewById(R.id.baidu_nav_pic)) {
			goUrl("http://image.baidu.com/");
			StatsReporter.report(new String[]{"shortcutEventPic"});
		} else if (view == findViewById(R.id.baidu_nav_doc)) {
			goUrl("http://wapwenku.baidu.com/");
			StatsReporter.report(new String[]{"shortcutEventDoc"});
		}
	}


	public boolean isNumeric(String str) {
		// Matches only when the whole string is digits: 123 gives true and 12a gives false. The
		// pattern is compiled again on every call.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	protected void goSearch(String query) {

		// An empty query does nothing. Otherwise the query goes through UrlUtils.buildSearchUrl
		// with the current engine's search URL. BrowserActivity is started with CLEAR_TOP, so an
		// existing instance in the task is reused and anything above it is cleared. The
		// searchShorcut extra marks where the request came from, and finish() takes this screen
		// off the back stack.
		if (!TextUtils.isEmpty(query)) {
			StatsReporter.report(new String[]{"shortcutEventCall"});
			String uri = UrlUtils.buildSearchUrl(getApplicationContext(), query,
					true, SearchEngineManager.getSearchUrl(this));

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			intent.setClass(this, BrowserActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("searchShorcut", true); // 添加参数，标识为主屏百度搜索快捷方式
			startActivity(intent);
			overridePendingTransition(0, R.anim.hot_base_stay_orig_out);
			finish(); 
		}
	}
	
	protected void goUrl(String url) {
		// Follows the same launch path as goSearch, but with no empty check, the address used as
		// given, and urlShorcut as the marker extra.
		StatsReporter.report(new String[]{"shortcutEventCall"});
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setClass(this, BrowserActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("urlShorcut", true);
		startActivity(intent);
		overridePendingTransition(0, R.anim.hot_base_stay_orig_out);
		finish();
	}
	
	@Override
	public void onDismiss() {
		
	}

	@Override
	public void onCleanHistory() {
		cleanRecords();
	}

	@Override
	public void onClickAssociationBtn(TextSuggestion text) {
		
	}

	@Override
	public void onCopySuggestion(String text) {
		// Setting the text fires afterTextChanged while the watcher is attached, which refreshes
		// the suggestions. The caret is then placed at the end.
		if (urlEditText != null && text != null) {
			urlEditText.setText(text);
			urlEditText.setSelection(text.length());
		}
	}

	@Override
	public void onCloseInputHelper() {
		
	}

	@Override
	public void onClickConfirmBtn(TextSuggestion text) {
		
	}

	@Override
	public Loader<List<TextSuggestion>> onCreateLoader(int id, Bundle args) {
		// Loader 0, requested by the field's reloadHistory, is created here.
		return new QueryInputLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<List<TextSuggestion>> loder, List<TextSuggestion> data) {
		// When there are rows, the footer is added only if the list has none, so repeated loads
		// never stack footers. The adapter is set again afterwards so the list wraps it together
		// with the footer. Null or empty data empties the list and removes the footer; this works
		// because getCleanHistoryButton returns the cached instance.
		if (null != data && data.size() > 0) {

			if (suggestListView.getVisibility() != View.VISIBLE) {
				suggestListView.setVisibility(View.VISIBLE);
			}
			TextView textView = urlEditText.getCleanHistoryButton();
			//footerView 存在，则不再添加
			if (textView != null && suggestListView.getFooterViewsCount() == 0) {
				suggestListView.addFooterView(textView);
			}
			suggestListView.setAdapter(suggestAdapter);
			suggestAdapter.setItems(data);

		} else {

			suggestListView.setAdapter(suggestAdapter);
			suggestListView.removeFooterView(urlEditText.getCleanHistoryButton());
			suggestAdapter.setItems(new ArrayList<TextSuggestion>());
		}
	}

	@Override
	public void onLoaderReset(Loader<List<TextSuggestion>> loader) {
		// Handled the same way as an empty result, so the adapter keeps no rows from the reset
		// loader.
		suggestListView.setAdapter(suggestAdapter);
		suggestListView.removeFooterView(urlEditText.getCleanHistoryButton());
		suggestAdapter.setItems(new ArrayList<TextSuggestion>());
	}

	@Override
	public void setSystemBarTint(Activity activity) {
		changeSystemBarTint(activity);
	}

	/**
	 * As a static class it holds no reference to the activity. loadInBackground runs off the main
	 * thread and reads the searchable entries directly from the database.
	 */
	public static class QueryInputLoader extends AsyncTaskLoader<List<TextSuggestion>> {

		public QueryInputLoader(Context context) {
			super(context);
		}

		@Override
		public List<TextSuggestion> loadInBackground() {
			return loadRecords();
		}

		/**
		 * 加载所有搜索推荐item
		 */
		public List<TextSuggestion> loadRecords() {
			return UrlEnterInputDatabase.getInstance().getSearchableEntries(); //从数据库取出搜索记录
		}
	}

	@Override
	public void onSearch(String url) {
		onCopySuggestion(url);
	}

	public void onSelect(TextSuggestion text) {
		if (text != null) {
			onCopySuggestion(text.getTitle());
		}
	}

	@Override
	public void onAction(final TextSuggestion item) {
		// Items without a title are ignored, as are SuggestionItem entries of type 7; everything
		// else is searched.
		if (item == null || item.getTitle() == null || TextUtils.isEmpty(item.getTitle())) {
			return;
		}
		if (item instanceof SuggestionItem && item.getType() == 7) {
			return;
		}

		//根据item的类型以及title执行相应逻辑
		searchSuggestion(item);
	}

	/**
	 * 根据标题执行搜索
	 */
	private void searchSuggestion(TextSuggestion text) {
		if(text == null || text.getTitle() == null) {
			return;
		}

		// A URL-like title is first expanded with the search URL, and any other title is used as
		// it is. goSearch then builds the final address. Outside private mode, the item is stored
		// as history after the launch.
		String query = "";
		if (UrlUtils.isUrlLike(text.getTitle())) {
			query = UrlUtils.buildSearchUrl(this,
					text.getTitle(), true, SearchEngineManager.getSearchUrl(this));
		} else if(text.getTitle() != null){
			query = text.getTitle();
		}

		goSearch(query);

		if (!BrowserSettings.privateMode) {
			UrlEnterInputDatabase.getInstance().addEntry(text);
		}
	}

	/**
	 * 点击列表数据item的事件
	 */
	@Override
	public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
		if (suggestAdapter != null) {
			// The search text is the description when present, otherwise the normalized URL,
			// otherwise a search address built from the item's text. For example, an item whose
			// text is not a URL and has no description becomes a search address and is stored as
			// type 4.
			Suggestion listItem = suggestAdapter.getSuggestion(position);
			if (listItem != null && !TextUtils.isEmpty(listItem.getUrl())) {
				String title;
				if (!TextUtils.isEmpty(listItem.getDescription())) {
					title = listItem.getDescription();
				} else {
					if (UrlUtils.isUrl(listItem.getUrl())) {
						title = UrlUtils.normalizeUrl(listItem.getUrl());
					} else {
						title = UrlUtils.buildSearchUrl(
								this, listItem.getUrl(), true, getCurrentSearchUrl() );
					}
				}
				goSearch(title);

				if (!BrowserSettings.privateMode) {
					TextSuggestion text = new TextSuggestion();
					text.packageName = null;
					text.title = listItem.getTitle();

					// Type 3 items keep type 3. URL items become type 2 with the description as
					// their subtitle, and anything else becomes type 4.
					if (3 == listItem.getType()) {
						text.type = 3;
					} else if (UrlUtils.isUrl(listItem.getUrl())) {
						text.type = 2; // 标识为URL
						text.subtitle = listItem.getDescription();
					} else {
						text.type = 4;
					}
					UrlEnterInputDatabase.getInstance().addEntry(text);
				}
			}
		}
	}

	public String getCurrentSearchUrl() {
		return SearchEngineManager.getSearchUrl(this);
	}

	@Override
	public void onListItemClick(View view, DfToutiaoNewsItem item, String tag) {
		if (item != null) {
			// The read-more entry opens the news list with no address, and other items open their
			// own address. shortcutEventCall is reported once either way, because openNews does
			// not report it.
			if (item.modelType == DfToutiaoNewsItem.ITEM_TYPR_TO_NEWSLIST) {
				openNews(null);
				StatsReporter.report(new String[]{"shortcutReadMoreClick"});
			} else {
				openNews(item.url);
				StatsReporter.report(new String[]{"shortcutItemClick"});
			}
			StatsReporter.report(new String[]{"shortcutEventCall"});
		}
	}

	@Override
	public void onRefreshData(int count) {
		// A count of zero or less drops the footer, so the clear button never sits under an empty
		// list.
		if (count <= 0) {
			suggestListView.removeFooterView(urlEditText.getCleanHistoryButton());
		}
	}

	private void openNews(String url) {
		Intent intent = new Intent();
		String action = "baidu_shortcut_news_item_action";
		// A nonempty address opens that item. A null or empty one switches to the news-list action
		// with no data. The launch then follows the same CLEAR_TOP, marker extra and finish steps
		// as goSearch.
		if (!TextUtils.isEmpty(url)) {
			intent.setData(Uri.parse(url));
		} else {
			action = "baidu_shortcut_news_more_action";
		}
		intent.setAction(action);
		intent.setClass(BaiduActivity.this, BrowserActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("newsShorcut", true); // 添加参数，标识为主屏新闻快捷方式
		startActivity(intent);
		overridePendingTransition(0, R.anim.hot_base_stay_orig_out);
		finish(); 
	}
}
