/*
 * Plain data holder for one bookmark entry, with every field kept as a public String so parsing
 * and sync code can read and write it directly; toString builds a one-line debug text from part of
 * those fields.
 */
package com.veltetor.browser.bookmark.syncbookmark.model;

public class BookmarkJsonItem {
    public String rowId;
    public String id;
    public String isFolder;
    public String name;
    public String url;
    public String parent;
    public String created;
    public String modified;
    public String parentName;
    public String oldTitle;
    public String oldUrl;
    public String sort;
    public String toIndex;
    public String category;
    public String folder;
    public String title;
    public String folderName;
    public String sourceId;
    public String parentFid;
    public String newIndex;
    public String index;
    public String updateTime;
    public String position;
    public String sync5;
    public String shortTitle;
    public String shortUrl;
    public String folderId;
    public String syncId;

	@Override
	public String toString() {
		// Only the first fourteen fields, from rowId through category, go into the text, and some
		// keys differ from the field names: rowId prints as _id, parentName as parentname,
		// oldTitle as oldtitle, toIndex as to_index; a null field prints as the word null.
		return "BookmarkJsonItem{" +
				"_id='" + this.rowId + '\'' +
				", id='" + this.id + '\'' +
				", isFolder='" + this.isFolder + '\'' +
				", name='" + this.name + '\'' +
				", url='" + this.url + '\'' +
				", parent='" + this.parent + '\'' +
				", created='" + this.created + '\'' +
				", modified='" + this.modified + '\'' +
				", parentname='" + this.parentName + '\'' +
				", oldtitle='" + this.oldTitle + '\'' +
				", oldurl='" + this.oldUrl + '\'' +
				", sort='" + this.sort + '\'' +
				", to_index='" + this.toIndex + '\'' +
				", category='" + this.category + '\'' +
				'}';
	}
}
