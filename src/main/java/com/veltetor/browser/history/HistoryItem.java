/*
 * Plain data record for one history entry, filled by callers and read by the history adapters and
 * the date grouping.
 */
package com.veltetor.browser.history;

public class HistoryItem {
	private String id;

	private String url;

	private String title;

	/**
	 * Milliseconds since the epoch; HistoryUtil.groupByDate formats it to pick the item's day
	 * group.
	 */
	private long time;

	private byte[] favicon;

	/**
	 * HistoryLiteAdapter.getChildId parses this with Long.parseLong, so there it must be a numeric
	 * string.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public byte[] getFavicon() {
		return favicon;
	}

	public void setFavicon(byte[] favicon) {
		this.favicon = favicon;
	}

}
