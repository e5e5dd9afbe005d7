/*
 * Event object pairing one of the type codes below with an untyped payload for the bookmarks page.
 */
package com.veltetor.utils.eventmodel;

import com.veltetor.INoProGuard;

public class BookmarksPageEvent implements INoProGuard{
	public static final int TO_NewsCollect_EVENT = 1;
	public static final int PAGE_SHOW_EVENT = 2;
	public int eventType = -1;
	public Object eventParam;
	
	public BookmarksPageEvent(int eventType,Object eventParam) {
		this.eventType = eventType;
		this.eventParam = eventParam;
	}
}
