/*
 * Builds the search suggestion list for an input box by merging four sources: local history and
 * bookmark matches, a remote word-suggestion service, and the association and think lists from
 * QQAppApi. performFiltering runs on the Filter worker thread. When the constraint differs from
 * the host's query, it fires both remote requests, refreshes the local providers, and stores the
 * local matches. It then merges whatever cached results carry the same query. Each remote callback
 * fills its list and its cached SuggestResult. If the response keyword still equals lastQuery,
 * notifyResultsChanged reruns filter(lastQuery) on the UI thread, which only rebuilds from the
 * cache because the host query is unchanged. SuggestResults applies the per-type caps, the 18-item
 * total and duplicate URL removal.
 */
package com.veltetor.search.suggest;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Filter;

import com.veltetor.database.UrlEnterInputDatabase;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.account.session.LoginSession;
import com.veltetor.provider.BrowserProvider2;
import com.veltetor.qqstore.QQAppApi;
import com.veltetor.search.view.AbsUrlInputView;
import com.veltetor.shortCuts.BaiduActivity;
import com.veltetor.utils.Logger;
import com.veltetor.webframe.UrlUtils;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.HttpManager;
import com.okhttp.manager.callback.HttpCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SuggestFilter extends Filter {
	
	private final AtomicInteger requestCounter = new AtomicInteger(0);
	/**
	 * Guards the write of localResult in performFiltering and the four-field snapshot taken in
	 * buildResults.
	 */
	private final Object lock = new Object();
	
	/**
	 * 360搜索后台的搜索建议结果 
	 */
	public List<SuggestionItem> suggest360List = new ArrayList<SuggestionItem>();
	/**
	 * qq联想后台的搜索建议结果
	 */
	public List<SuggestionItem> associationList = new ArrayList<SuggestionItem>();
	/**
	 * qq联想后台的网址思维导航结果
	 */
	public List<SuggestionItem> thinkList = new ArrayList<SuggestionItem>();
	/** 本地搜索结果提供者，包括历史、书签等 */
	private List<SuggestProvider> providers;
	/**
	 * Supplies the current query and the line limits, and receives the merged results; when null
	 * the constructor leaves context unset.
	 */
	private SuggestAdapter host;
	private boolean isBaiduPage;
	public Context context;
	/**
	 * Latest non-blank query sent to the remote services; callbacks compare the response keyword
	 * to it to ignore answers for older input.
	 */
	private String lastQuery;
	/**
	 * Each cached result carries its query, and buildResults uses one only when that query equals
	 * the current constraint.
	 */
	private SuggestResult localResult;
	private SuggestResult suggest360Result;
	private SuggestResult associationResult;
	private SuggestResult thinkResult;
	
	
	public SuggestFilter(SuggestAdapter adapter)
	{
		host = adapter;
		// History is added before bookmarks, so collectLocalMatches spends the shared line budget
		// on history first.
		addProvider(new HistoryProvider());
		addProvider(new BookmarkProvider());
		if(host != null){
			context = adapter.getContext();
			isBaiduPage = context instanceof BaiduActivity;
		}
	}
	
	/**
	 * 添加本地搜索结果提供者
	 * @param provider 提供者，和数据源关联
	 */
	public void addProvider(SuggestProvider provider)
	{
		if (providers == null) {
			providers = new ArrayList<SuggestProvider>(2);
		}
		providers.add(provider);
	}
	/**
	 * @return 补全文本
	 */
	@Override
	public CharSequence convertResultToString(Object value)
	{
		String s = "";
		if (value != null && value instanceof SuggestionItem) {
			SuggestionItem item = (SuggestionItem) value;
			// Type 7 items take the association item's title; other items use title, or subtitle
			// when title is null; non-SuggestionItem values give "".
			if (item.getType() == 7 && item.item != null) {
				s = item.item.title;
			} else {
				s =  item.title!=null?item.title:item.subtitle;
			}
		} 
		return s;
	}
	
	/**
	 * 根据关键字format为不同地url，分别请求
	 * @param constraint
	 */
	private void requestSuggestions(CharSequence constraint){
		// Blank or whitespace-only input such as "   " drops all cached remote results and sends
		// no request.
		if(TextUtils.isEmpty(constraint) || (constraint.toString().trim().length() == 0) ){
			suggest360Result = null;
			associationResult = null;
			thinkResult = null;
			return;
		}
		requestCounter.getAndIncrement();
		lastQuery = constraint.toString();
		
		// 直接使用360搜索建议
		fetchSuggest360(lastQuery);
		// 请求qq联想后台
		QQAppApi.fetchSearchSuggest(lastQuery , new AssociationCallback(this));
	}
	
	private void fetchSuggest360(final String keyword){
		// Cancels any in-flight request under the same tag, so only the newest keyword's response
		// is delivered; cancelRequests uses this tag too.
		HttpManager.cancelTag("SearchSuggestionsHelper");
		HttpParams params = new HttpParams();
		params.put("word", keyword);
		params.put("caller", "2345b");
		params.put("encodein", "utf-8");
		params.put("encodeout", "utf-8");
		params.put("outfmt", "json");
		params.put("format","json");
		
		String url = "http://sug.so.360.cn/suggest";
		
		HttpManager.request("SearchSuggestionsHelper", url ,params, new Suggest360Callback(this));
	}
	
	/**
	 * 后台返回的建议搜索数据
	 */
	static class Suggest360Callback extends HttpCallback<Suggest360Model> {

		/**
		 * Held weakly so a pending request does not keep the filter alive; once it is collected,
		 * the response is ignored.
		 */
		WeakReference<SuggestFilter> owner;

		public Suggest360Callback(SuggestFilter owner) {
			this.owner = new WeakReference<SuggestFilter>(owner);
		}

		@Override
		public void onSuccess(Response<Suggest360Model> response) {
			super.onSuccess(response);

			Suggest360Model suggest360Model = response.body();
			if (owner == null || owner.get() == null) {
				return;
			}

			final SuggestFilter ref = owner.get();
			// The list is reused between responses and cleared first; each non-empty word becomes
			// a type 4 item with a null subtitle.
			ref.suggest360List.clear();
			if (suggest360Model != null && suggest360Model.result != null && !suggest360Model.result.isEmpty() ) {
				for (int i = 0; i < suggest360Model.result.size(); i++) {
					String word = suggest360Model.result.get(i).word;
					if (!TextUtils.isEmpty(word)) {
						SuggestionItem item = new SuggestionItem(word, null, 4);
						ref.suggest360List.add(item);
					}
				}

				// A response for an older query still refills suggest360List but leaves
				// suggest360Result and the UI untouched.
				if (ref.suggest360List.size() > 0
						&& TextUtils.equals(suggest360Model.query,
								ref.lastQuery)) {
					ref.suggest360Result = new SuggestResult(
							suggest360Model.query, ref.suggest360List);
					ref.notifyResultsChanged();
				}
			}
		}
	}
	
	public class AssociationCallback extends HttpCallback<AssociationData> {

		WeakReference<SuggestFilter> owner;

		public AssociationCallback(SuggestFilter owner) {
			this.owner = new WeakReference<SuggestFilter>(owner);
		}

		@Override
		public void onSuccess(Response<AssociationData> response) {
			super.onSuccess(response);
			AssociationData data = response.body();
			if (owner == null || owner.get() == null) {
				return;
			}

			final SuggestFilter ref = owner.get();
			ref.associationList.clear();
			ref.thinkList.clear();
			// Only stat 1 responses are processed; otherwise both lists stay empty and the
			// previous cached results remain.
			if (data != null && data.stat == 1) {
				boolean hasFlag = false;
				if (data.data != null && data.data.size() > 0) {
					// Counts only accepted items, so at most the first five valid entries are
					// reported as appearances.
					int reportCount = 1;
					for (AssociationItem item : data.data) {
						if (item != null && !TextUtils.isEmpty(item.title) && !TextUtils.isEmpty(item.confirmUrl)) {
							ref.associationList.add(new SuggestionItem(item));
							if(reportCount <= 5){
								StatsReporter.report(new String[]{"search_app_appear", item.tag});
							}
							reportCount++;
						}
					}
				}
				
				if (data.think != null && data.think.size() > 0) {
					for (AssociationUrl url : data.think) {
						if (url != null && !TextUtils.isEmpty(url.title) && !TextUtils.isEmpty(url.url)) {
							// Think links become type 6 items with the URL as subtitle.
							ref.thinkList.add(new SuggestionItem(url.title, url.url, 6));
						}
					}
				}
				
				if (ref.associationList.size() > 0) {
					// Results are cached under data.keyWord even when stale; only the notification
					// is gated on lastQuery, and buildResults skips mismatched queries anyway.
					ref.associationResult = new SuggestResult(data.keyWord, ref.associationList);
					hasFlag = true;
				}
				
				if (ref.thinkList.size() > 0) {
					ref.thinkResult = new SuggestResult(data.keyWord, ref.thinkList);
					hasFlag = true;
				}
				if (hasFlag && TextUtils.equals(data.keyWord,
								ref.lastQuery)) {
					ref.notifyResultsChanged();
				}
			}
		}
	}
	
	
	/**
	 * 在工作线程执行过滤操作
	 */
	@Override
	protected FilterResults performFiltering(CharSequence constraint)
	{
		FilterResults fr = new FilterResults();
		// Empty input yields no values, so publishResults does nothing.
		if (TextUtils.isEmpty(constraint)) {
			fr.count = 0;
			fr.values = null;
		}
		else
		{
			// 输入项改变，发送http请求
			if (!TextUtils.equals(constraint,  host.getQuery())) {
				requestSuggestions(constraint);

				// 记录本次输入
				host.setQuery(constraint);
				// 本地提供者刷新数据源
				List<SuggestionItem> localMatches = new ArrayList<SuggestionItem>();
				// On a BaiduActivity context the local providers are skipped, but localResult is
				// still replaced with an empty list for this query.
				if (!isBaiduPage && providers.size() > 0) {
					for (SuggestProvider provider : providers) {
						provider.refresh(constraint);
					}
					
					// 从获取到的数据源中匹配满足条件的数据
					collectLocalMatches(localMatches, constraint);
				}
				
				synchronized (lock) {
					localResult = new SuggestResult(constraint, localMatches);
				}
			}
			
			// 聚合输出
			SuggestResults results = buildResults(constraint.toString());
			
			// 与FilterResult一致
			fr.count = host.clampLines(results.items.size());
			fr.values = results;
		}

		return fr;
	}
	
	/**
	 * 在UI线程发布过滤结果
	 */
	@Override
	protected void publishResults(CharSequence constraint, final FilterResults results)
	{
		if (results != null)
		{
			// Posts to the UI thread through the context, so context must be an Activity or the
			// cast throws.
			if (results.values != null && results.values instanceof SuggestResults) {
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						host.setSearchResult((SuggestResults)results.values);
					}
				});
				
			}

		}
	}
	
	
	private void collectLocalMatches(List<SuggestionItem> results, CharSequence constraint) {
		if (results == null) {
			return;
		}

		// The history provider is consulted only when UrlUtils.matchesHistory accepts the input.
		boolean matchHistory = constraint != null ? UrlUtils.matchesHistory(constraint.toString()) : false;
		// The line budget is shared across providers and consumed by items examined, not items
		// matched. For example, with 8 lines and 5 history items, history takes 5 and bookmarks
		// get only 3 slots, even if some history items fail to match.
		int left = host.getMaxLines();
		for (int id = 0; id < providers.size(); id++) {
			SuggestProvider prvd = providers.get(id);
			if (prvd instanceof HistoryProvider && !matchHistory) {
				
				continue;
			}

			int count = Math.min(prvd.size(), left);
			left = left - count;

			for (int i = 0; i < count; i++) {
				// 跳过空项
				if (prvd.getItem(i) == null) {
					continue;
				}
				// 根据title模糊匹配
				if (!TextUtils.isEmpty(prvd.getItem(i).title) && prvd.getItem(i).title.contains(constraint)) {
					results.add(prvd.getItem(i));
					continue;
				}

				// Otherwise the item is added when its subtitle is empty, or when the stripped URL
				// contains the input.
				if (TextUtils.isEmpty(prvd.getItem(i).subtitle) || UrlUtils.stripUrl(prvd.getItem(i).subtitle).contains(constraint)) {
					
					results.add(prvd.getItem(i));
				}

			}
		}
	}
	
	/**
	 * Snapshots the caches under the lock, then adds association, local, think and remote-word
	 * items in that order. Earlier sources therefore win the per-type and total caps and duplicate
	 * checks.
	 */
	private SuggestResults buildResults(String constraints){
		SuggestResult local;
		SuggestResult s360;
		SuggestResult association;
		SuggestResult think;
		synchronized (lock) {
			local = localResult;
			s360 = suggest360Result;
			association = associationResult;
			think = thinkResult;
		}
		SuggestResults results = new SuggestResults(isBaiduPage);
		// 输入匹配到根据后台配置动作
		if (association != null && TextUtils.equals(constraints, association.query)) {
			for (SuggestionItem item : association.items) {
				results.add(item);
			}
		}
		
		if (local != null && TextUtils.equals(constraints, local.query)) {
			if (local.items != null && local.items.size() > 0) {
				for (SuggestionItem item : local.items) {
					results.add(item);
				}
			}
		}
		
		if (think != null && TextUtils.equals(constraints, think.query)) {
			for (SuggestionItem item : think.items) {
				results.add(item);
			}
		}
		
		// 添加360搜索建议
		
		if (s360 != null && TextUtils.equals(constraints,  s360.query)) {
			for (SuggestionItem item : s360.items) {
				results.add(item);
			}
		}
		
		return results;
	}
	
	public void cancelRequests()
	{
		HttpManager.cancelTag("SearchSuggestionsHelper");
	}
	
	public void clearResults(){
		// Clears the caches without taking the lock.
		localResult = null;
		suggest360Result = null;
		associationResult = null;
		thinkResult = null;
	}
	
	/**
	 * Copies the given list, so later clear() calls on the shared lists leave a stored result
	 * intact.
	 */
	private static class SuggestResult{
		
		/** 此次建议搜索结果的输入关键字*/
		CharSequence query;
		
		/** 建议列表项 */ 
		List<SuggestionItem> items = new ArrayList<SuggestionItem>();
		
		public SuggestResult(CharSequence query, List<SuggestionItem> items){
			this.query = query;
			if (items != null) {
				this.items.addAll(items);
			}
		}
	}
	
	/**
	 * Accumulates merged suggestions while enforcing per-type limits, a total limit and URL
	 * de-duplication.
	 */
	public static class SuggestResults {
		
		/** 选项上限*/
		private static final int MAX_NUM = 18;
		
		/** 百度页搜索*/
		boolean baiduMode;
		/** 选项列表*/
		public ArrayList<SuggestionItem> items;
		
		/** 排名计数 */
		private int rankedCount;
		/** 计数,各个类型*/
		private int[] typeCounts;
		/** 总计数*/
		private int totalCount;

		public SuggestResults(boolean baidu) {
			this.baiduMode = baidu;
			items = new ArrayList<SuggestionItem>(24);
			// Indexed by item type, so types must lie in 0 to 7; add would throw on a larger value
			// that canAccept lets through.
			typeCounts = new int[8];
		}

		
		public void add(SuggestionItem o) {
			// canAccept returns false for null, so null items are dropped before any dereference.
			if (!canAccept(o, this.rankedCount, this.totalCount))
				return;

			// 去除URL相同的重复条目
			boolean isSame = false;
			// Duplicates are matched only on non-null subtitles, so items with null subtitles,
			// such as type 4 words and type 7 associations, are never removed as duplicates.
			for (SuggestionItem sugItem : items) {
				if (sugItem != null && sugItem.subtitle != null && TextUtils.equals(sugItem.subtitle, o.subtitle)) {
					isSame = true;
					break;
				}
			}
			
			if (!isSame) {
				items.add(o);
				typeCounts[o.type]++;
				totalCount++;
				if (4 != o.type) {
					rankedCount++;
				}
			}
		}

		private boolean canAccept(SuggestionItem o, int rankedCount, int totalCount) {
			boolean result = false;

			// In this mode only type 4 is accepted and the 18-item total is not applied.
			if (baiduMode && o != null) {
				/** 百度页只显示类型4的条目*/
				result = o.type == 4;

				return result;
			}

			if (o != null && typeCounts != null) {
				/** 类型0不显示，类型1、3、6最多2条，类型7最多5条*/
				if ((3 != o.type || typeCounts[o.type] < 2)
						&& (0 != o.type)
						&& (1 != o.type || typeCounts[o.type] < 2)
						&& (6 != o.type || typeCounts[o.type] < 2)
						&& (7 != o.type || typeCounts[o.type] < 5)) {

					/** 设置上限，最多为 18 条*/
					result = (totalCount < MAX_NUM) ? true : false;

				}
				
					
			}

			return result;
		}
	}
	
	/**
	 *  重新搜索
	 */
	private void notifyResultsChanged() {

		// Without a host or context there is nothing to refresh, so remote results stay cached for
		// the next filter pass.
		if (host == null || context == null) {
			return;
		}
		((Activity) context).runOnUiThread(new Runnable() {

			public void run() {
				if (host == null) {
					Logger.warn("FilterTextHttpResponseHandler","ref is null in onSuccess of FilterTextHttpResponseHandler");
					return;
				}

				// Tells the input view whether any of the three remote lists currently holds
				// items, reading them at UI-run time.
				if (host.searchEngine != null && host.searchEngine instanceof AbsUrlInputView) {
					 if (suggest360List != null && suggest360List.size() > 0
								||associationList != null && associationList.size() > 0
								|| thinkList != null && thinkList.size() > 0) {
						((AbsUrlInputView) host.searchEngine).onSuggestionsAvailable();
					} else {
						((AbsUrlInputView) host.searchEngine).onSuggestionsEmpty();
					}
				}
				
				// Reruns filtering with the query the host already holds, so performFiltering only
				// re-merges the updated cache.
				filter(lastQuery);
			}
		});
	}
	
	/**
	 * 本地搜索结果聚合
	 */
	abstract class SuggestProvider
	{
		/**
		 * Replaced by refresh on every changed input; getItem returns null for positions past the
		 * end.
		 */
		List<SuggestionItem> items = new ArrayList<SuggestionItem>();
		
		public SuggestionItem getItem(int pos) {
			return (items != null && pos < items.size()) ? items.get(pos) : null;
		}

		public int size() {
			return items != null ? items.size() : 0;
		}
		
		public abstract void refresh(CharSequence constraints);
	}
	
	/**
	 * 本地历史数据源
	 */
	class HistoryProvider extends SuggestProvider
	{
		HistoryProvider()
		{
		} 

		@Override
		public void refresh(CharSequence constraints) {
			items.clear();
			// Replaces the items with the history database's matches for the input.
			items.addAll(UrlEnterInputDatabase.getInstance().searchEntries(constraints.toString()));
		}

		
	}

	/**
	 * 本地收藏夹书签数据源
	 */
	class BookmarkProvider extends SuggestProvider
	{
		/**
		 * 书签搜索属性
		 * url LIKE ? OR title LIKE ?) AND ( account IS NULL OR account LIKE '2345' OR account LIKE  loginaccount) 
		 * AND(category is null OR category != 'news_collect') AND (parent != 0)
		 * [title,url,bookmark,parent]
		 */
		public final String[] columns = new String[] { "title", "url" ,
                "bookmark", "parent"};
		/**
		 * These indexes follow the order of columns.
		 */
		public final int titleIndex = 0;
		public final int urlIndex = 1;
		public final int bookmarkIndex = 2;
		public final int parentIndex = 3;
		/**
		 * Seven placeholders, filled by the seven args built for non-URL input.
		 */
		public final String selection = "(url LIKE ? OR url LIKE ? OR "
				+"url LIKE ? OR url LIKE ? OR "
				+"url LIKE ? OR url LIKE ? OR "
				+"title LIKE ?)";
		public final int limit = 50;
		
		public void refresh(CharSequence constraints) 
		{
			items.clear();
			items.addAll(queryBookmarks(constraints.toString()));
		}
		/**
		 * 匹配数据库中满足条件的书签，按parent降序，最多50条
		 * @param constraints 输入关键字
		 * @return 匹配到的书签项
		 */
		private List<SuggestionItem> queryBookmarks(String constraints) 
		{
			List<SuggestionItem> items = new ArrayList<SuggestionItem>();
			
			Cursor c = null;
			try {
				// Wrapping in % makes LIKE a substring match.
				String key = "%" + constraints + "%";

				String sel = selection;
				String[] args;

				if (constraints.startsWith("http") || constraints.startsWith("file")) {

					args = new String[] { key };

					sel = "url LIKE ?";
				} else {
					String key1 = "http://" + key;
					String key2 = "http://www." + key;
					String key3 = "http://3g." + key;
					String key4 = "http://m." + key;
					String key5 = "https://" + key;
					String key6 = "https://m." + key;
					String key7 = key;

					args = new String[] { key1, key2, key3, key4, key5, key6, key7 };

				}
				
				String orderBy = "parent desc";
				// The 50-row limit is passed as a query parameter on the content URI.
				Uri newUri = BrowserProvider2.BookmarkColumns.CONTENT_URI.buildUpon().appendQueryParameter("limit", limit + "").build();

				String accInfo = LoginSession.getAccountId();
				if(TextUtils.isEmpty(accInfo)){
					accInfo = "";
				}
				String accountQuery = "";
				// A logged-in account id is escaped with sqlEscapeString before being added; an
				// empty id, or one equal to the fixed value, gets only the base clause.
				if(!TextUtils.isEmpty(accInfo) && !TextUtils.equals("2345", accInfo)){
					accountQuery = " account IS NULL OR account LIKE '2345' OR account LIKE " + DatabaseUtils.sqlEscapeString(accInfo);
				}else{
					accountQuery = " account IS NULL OR account LIKE '2345'";
				}
				sel = sel + " AND (" + accountQuery +")";
				//过滤掉新闻收藏
				sel = sel + " AND (category is null OR category != 'news_collect')";
				String parentColum = "parent != 0";
				sel = sel + " AND (" + parentColum + ")";
				c = context.getContentResolver().query(newUri, columns, sel,
						(constraints == null ? null : args), orderBy);
				
				if (c != null && c.getCount() > 0 && c.moveToFirst()) {
					String title;
					String url;
					do {
						title = c.getString(titleIndex);
						url = c.getString(urlIndex);
						// Rows whose bookmark column is not 1 are skipped; matches become type 1
						// items.
						boolean isBookmark = c.getInt(bookmarkIndex) == 1 ? true : false;
						if (isBookmark) {
							items.add(new SuggestionItem(resolveTitle(title, url), url, 1));
						}
					} while (c.moveToNext());
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(c != null && !c.isClosed()) {
					c.close();
				}
			}
			
			return items;
		}

		private String resolveTitle(String title, String url) {
			// A null, empty or whitespace-only title falls back to a title derived from the URL.
			if (TextUtils.isEmpty(title) || TextUtils.getTrimmedLength(title) == 0) {
				return UrlUtils.titleFromUrl(url);
			}
			return title;
		}
	}

}
