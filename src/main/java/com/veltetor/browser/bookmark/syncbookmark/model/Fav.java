package com.veltetor.browser.bookmark.syncbookmark.model;

import com.veltetor.browser.bookmark.BookmarkEntity;

/**
 * A synced link (type "link"): server id, title, url, time added and remark.
 */
public class Fav extends BookmarkEntity {
    private String addtime;
    private String remark;
    private String type;

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
