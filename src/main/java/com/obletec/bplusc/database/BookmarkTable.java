package com.obletec.bplusc.database;

import android.net.Uri;

/** URI of the system bookmark table in {@link ReaderProvider}. */
public class BookmarkTable {
    /**
     * Resolved against ReaderContract.baseUri, so it shares that base's authority.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(ReaderContract.baseUri, "bookmark");
}
