/*
 * Defines the content URIs for the browser's provider under one authority: the bookmark, history
 * and search URIs are child paths of the root URI, and the folder URI nests under bookmarks.
 */
package com.veltetor.browser;

import android.net.Uri;

/**
 * Browser内容提供者
 *
 * Provides the contract for the ContentProvider provided by the Browser.
 *
 */
public class BrowserContract {

    /**
     * Every nested CONTENT_URI is derived from this one, so changing the authority moves all of
     * them.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.veltetor_phone");


    public static final class Bookmarks {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BrowserContract.CONTENT_URI, "bookmarks");

        public static final Uri FOLDER_URI = Uri.withAppendedPath(Bookmarks.CONTENT_URI, "folder");

    }

    public static final class History {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BrowserContract.CONTENT_URI, "history");

    }

    public static final class Searches {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BrowserContract.CONTENT_URI, "searches");

    }


}
