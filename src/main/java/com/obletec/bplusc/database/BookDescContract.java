package com.obletec.bplusc.database;

import android.net.Uri;

/** URI of the download table (book descriptions) in {@link ReaderProvider}. */
public class BookDescContract {
    /**
     * This uses the same name as BookDatabase.TABLE, the table this URI reaches.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(ReaderContract.baseUri, "download");
}
