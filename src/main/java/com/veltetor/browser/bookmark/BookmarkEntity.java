/*
 * Holds one bookmark or folder record as plain mutable fields. copy makes a field-by-field
 * duplicate, and clone returns that duplicate. toString lists every field, including the raw icon
 * bytes. The folder flag and the sort key are stored as strings, and nothing here parses them.
 */
package com.veltetor.browser.bookmark;

import java.util.Arrays;

public class BookmarkEntity implements Cloneable {

    String id;
    String title;
    String url;
    byte[] favIcon;
    String sourceId;
    String parent;
    String isFolder;
    String sort;
    String folderName;
    /**
     * category is public and has no accessor; copy and toString read the field directly.
     */
    public String category;


    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public byte[] getFavIcon() {
        return favIcon;
    }

    public void setFavIcon(byte[] favIcon) {
        this.favIcon = favIcon;
    }

    public String getIsFolder() {
        return isFolder;
    }

    public void setIsFolder(String isFolder) {
        this.isFolder = isFolder;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * Shallow copy. Sharing the strings is harmless because they are immutable, but the favIcon
     * array reference is shared, so writing into the copy's icon bytes also changes the
     * original's.
     */
    public BookmarkEntity copy(){
        BookmarkEntity b = new BookmarkEntity();
        b.setSort(getSort());
        b.setTitle(getTitle());
        b.setFolderName(getFolderName());
        b.setParent(getParent());
        b.setFavIcon(getFavIcon());
        b.setId(getId());
        b.setSourceId(getSourceId());
        b.setUrl(getUrl());
        b.setIsFolder(getIsFolder());
        b.category = category;
        return b;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the icon as a bracketed list of byte values, or "null" when there
        // is none, so the output length grows with the icon size.
        return "BookmarkEntity{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", favIcon=" + Arrays.toString(favIcon) +
                ", sourceID='" + sourceId + '\'' +
                ", parent='" + parent + '\'' +
                ", isFolder='" + isFolder + '\'' +
                ", sort='" + sort + '\'' +
                ", folderName='" + folderName + '\'' +
                ", category='" + category + '\'' +
                '}';
    }


}
