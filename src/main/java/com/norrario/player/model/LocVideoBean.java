/*
 * Serializable holder for a local video's title, path and size; LocalVideoScanTask stores the size
 * as a decimal string of bytes.
 */
package com.norrario.player.model;

import java.io.Serializable;

public class LocVideoBean implements Serializable {
	private String title;
	private String size;
	private String path;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
