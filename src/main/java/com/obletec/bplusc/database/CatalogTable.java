package com.obletec.bplusc.database;

import android.net.Uri;

/** URI of the catalog table in {@link ReaderProvider}. */
public class CatalogTable {
    /**
     * Resolved against ReaderContract.baseUri, so it shares that base's authority.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(ReaderContract.baseUri, "catalog");
}
