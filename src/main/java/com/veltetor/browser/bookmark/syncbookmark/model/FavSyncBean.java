package com.veltetor.browser.bookmark.syncbookmark.model;

/**
 * Reply of the bookmark download: status "true" on success, the server version, and fav, the
 * bookmark tree as a JSON array string.
 */
public class FavSyncBean {
    private String status;
    private String version;
    private String fav;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFav() {
		return fav;
	}

	public void setFav(String fav) {
		this.fav = fav;
	}
}
