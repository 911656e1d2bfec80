package com.obletec.bplusc.util;

import com.obletec.bplusc.database.ReaderContract.DownloadTaskColumns;

/**
 * Columns read from the book (download) table through its provider, and the Intent extras of the
 * share screens. The share dialog writes the extras under the names on the left and the SMS share
 * screen reads them under the KEY_ names: each pair is one extra.
 */
public class BookColumns {

    /** The download table's columns in table order (column 5 is content_id). */
    public static final String[] PROJECTION = { DownloadTaskColumns._ID, DownloadTaskColumns.NAME,
            DownloadTaskColumns.TYPE, DownloadTaskColumns.SIZE, DownloadTaskColumns.URI,
            DownloadTaskColumns.CONTENT_ID, DownloadTaskColumns.CONTENT_NAME, DownloadTaskColumns.DOWNLOAD_TIME,
            DownloadTaskColumns.PATH, DownloadTaskColumns.SEND_URL, DownloadTaskColumns.DOWNLOADSIZE,
            DownloadTaskColumns.IMAGEPATH, DownloadTaskColumns.CHARGEMODE, DownloadTaskColumns.CONTENTTYPE,
            DownloadTaskColumns.CHAPTERID, DownloadTaskColumns.SPEED, DownloadTaskColumns.IMAGEURI,
            DownloadTaskColumns.CHAPTERNAME, DownloadTaskColumns.PAGE, DownloadTaskColumns.DESC,
            DownloadTaskColumns.INITIAL, DownloadTaskColumns.UPDATEORDERID, DownloadTaskColumns.MIMETYPE,
            DownloadTaskColumns.READPROGRESS, DownloadTaskColumns.ISORDER };

    public static final String SHARE_CONTENT = "share_content";
    /**
     * Each KEY_ name is defined as its partner, so writer and reader cannot drift apart. Change
     * the literal, never the alias.
     */
    public static final String KEY_SHARE_CONTENT = SHARE_CONTENT;
    /**
     * The type extra travels as "share_obj", not under a name with "type" in it.
     */
    public static final String SHARE_TYPE = "share_obj";
    public static final String KEY_SHARE_OBJ = SHARE_TYPE;
    public static final String BOOK_TYPE = "content_type";
    public static final String KEY_TYPE = BOOK_TYPE;
    public static final String BOOK_STATUS = "status";
    public static final String KEY_STATUS = BOOK_STATUS;
    /**
     * These extras have no KEY_ partner. The same literal is the key on both sides.
     */
    public static final String BOOK_NAME = "book_name";
    public static final String AUTHOR_NAME = "author_name";
    public static final String BOOK_PRICE = "book_price";
    public static final String SOURCE_TYPE = "source_type";
    public static final String COVER_URL = "cover_url";
    public static final String EXTRA_INFO = "extra_info";
    /**
     * These names have only the KEY_ form here, with no writer-side constant beside them.
     */
    public static final String KEY_RTID = "rtid";
    public static final String KEY_PPID = "ppid";
    public static final String KEY_STD = "std";
    public static final String KEY_SHORT_LINK = "short_link";
    public static final String KEY_EXTEND = "extend";
    /** Extra that marks a book opened from the preset books. */
    public static final String PRESET_BOOK_KEY = "preset_book";
}
