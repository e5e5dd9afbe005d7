/*
 * Mutable description of one playlist item: title, stream URL, cover, type, duration and local
 * path, plus its position and a resume offset. The constructors only forward to the setters.
 */
package com.norrario.player.model;

public class VideoEntry {

	public VideoEntry() {
	}

	public VideoEntry(String title, String url) {
		this.setTitle(title);
		this.setUrl(url);
	}

	public VideoEntry(String title, String url, String cover, int type,
			int duration, String localFilePath) {
		this.setTitle(title);
		this.setUrl(url);
		this.setCover(cover);
		this.setType(type);
		this.setDuration(duration);
		this.setLocalPath(localFilePath);
	}

	private String title;
	private String url;
	private int type;
	/**
	 * Position in the owning playlist; VideoPlaylist.addVideo overwrites it with the list size
	 * before appending, so entries read 0, 1, 2 in order.
	 */
	private int index = 0;
	/**
	 * VideoPlaylist.startPlay takes its start offset from the playlist's seekOnStart, not from
	 * this field.
	 */
	private int seekPosition = 0;
	private String cover;
	private int duration = 0;
	private boolean locked = false;
	/**
	 * Filled from localFilePath by the six-argument constructor; only a setter is provided.
	 */
	private String localPath;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSeekPosition() {
		return seekPosition;
	}

	public void setSeekPosition(int seekPosition) {
		this.seekPosition = seekPosition;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

}
