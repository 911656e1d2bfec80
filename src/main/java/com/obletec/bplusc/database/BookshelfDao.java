package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.database.model.BookRecord2;
import com.obletec.bplusc.database.model.BookmarkList;
import com.obletec.bplusc.database.model.BookmarkRecord;
import com.obletec.bplusc.database.model.ContentInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The online shelf (table bookshelf): books added from the store or the cloud shelf without a
 * download, one row per content id, each with its reading position.
 */
public class BookshelfDao {

    /**
     * content_id is UNIQUE in this table, so CONFLICT_REPLACE in addBook keeps one row per book.
     */
    private static final String TABLE = "bookshelf";
    /** Pattern of the shelf's update times, as the cloud sync compares them. */
    static final String TIME_PATTERN = "yyyy/MM/dd HH:mm:ss";

    private static BookshelfDao instance;

    public static synchronized BookshelfDao getInstance() {
        if (instance == null) {
            instance = new BookshelfDao();
        }
        return instance;
    }

    /**
     * A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
     * Locale.US keeps the digits and separators fixed whatever the device locale.
     */
    private static String now() {
        return new SimpleDateFormat(TIME_PATTERN, Locale.US).format(new Date());
    }

    /**
     * A null or unparsable time gives 0, so such rows come first when the list is ascending.
     */
    private static long parse(String time) {
        try {
            return time == null ? 0L : new SimpleDateFormat(TIME_PATTERN, Locale.US).parse(time).getTime();
        } catch (java.text.ParseException e) {
            return 0L;
        }
    }

    public boolean isBookInShelf(String contentId) {
        return find(contentId) != null;
    }

    /**
     * A null id returns null without a query. The whole record is deserialized from the data blob.
     */
    ContentInfo find(String contentId) {
        if (contentId == null) {
            return null;
        }
        Cursor c = DatabaseManager.helper().getReadableDatabase().query(TABLE, new String[] { "data" },
                "content_id = ?", new String[] { contentId }, null, null, null);
        try {
            return c.moveToFirst() ? (ContentInfo) BookDatabase.fromBytes(c.getBlob(0)) : null;
        } finally {
            c.close();
        }
    }

    /** Puts the book on the shelf, replacing its earlier row. */
    public long addBook(ContentInfo info) {
        // A missing or empty time is stamped with now() on the caller's object. The stamp happens
        // before toBytes, so the stored blob carries it too.
        if (info.bookmark.updateTime == null || info.bookmark.updateTime.length() == 0) {
            info.bookmark.updateTime = now();
        }
        ContentValues v = new ContentValues();
        v.put("content_id", info.contentId);
        v.put("content_type", info.contentType);
        v.put("folder_id", info.folderId);
        v.put("bookmark_id", info.bookmark.bookmarkId);
        // Stored as milliseconds only for ordering; the blob keeps the string form.
        v.put("update_time", parse(info.bookmark.updateTime));
        v.put("data", BookDatabase.toBytes(info));
        // REPLACE deletes the old row and inserts a new one, so _id changes on every update.
        // Returns the new row id, or -1.
        return DatabaseManager.helper().getWritableDatabase().insertWithOnConflict(TABLE, null, v,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Puts a book on the shelf at a reading position (chapter, offset, progress text). */
    public long addBook(String contentId, String contentName, int contentType, String chapterId,
            String chapterName, String smallLogo, String bigLogo, int position, String progress, String author,
            int isUpdate, int newFlag) {
        ContentInfo info = new ContentInfo();
        info.contentId = contentId;
        info.contentName = contentName;
        // The type is stored as decimal text, for example 3 becomes "3".
        info.contentType = String.valueOf(contentType);
        info.logoUrl = smallLogo;
        info.bigLogo = bigLogo;
        info.author = author;
        // The progress text is kept in description; getBookmarkRecord returns it as both
        // textProgress and formattedProgress.
        info.description = progress;
        info.isUpdate = isUpdate;
        info.newFlag = newFlag;
        info.bookmark.chapterId = chapterId;
        info.bookmark.chapterName = chapterName;
        info.bookmark.position = position;
        return addBook(info);
    }

    public long addBook(String contentId, String contentName, int contentType, String chapterId,
            String chapterName, String smallLogo, String bigLogo, int position, String progress, String author,
            int isUpdate) {
        // newFlag defaults to 0.
        return addBook(contentId, contentName, contentType, chapterId, chapterName, smallLogo, bigLogo, position,
                progress, author, isUpdate, 0);
    }

    /** Puts a downloaded item on the shelf (the fields of a download answer). */
    public long insert(String contentId, String contentType, int bookType, String propertyId, String contentName,
            String contentSize, String format, int position, String chapterName, String spId, Integer newFlag,
            Integer status, Integer isUpdate) {
        ContentInfo info = new ContentInfo();
        info.contentId = contentId;
        info.contentType = contentType;
        info.bookType = bookType;
        info.contentName = contentName;
        info.bookmark.position = position;
        info.bookmark.chapterName = chapterName;
        // Null Integers from the download answer are stored as 0.
        info.newFlag = newFlag == null ? 0 : newFlag;
        info.status = status == null ? 0 : status;
        info.isUpdate = isUpdate == null ? 0 : isUpdate;
        return addBook(info);
    }

    /** Puts a book of the cloud shelf on the shelf. */
    public long insert(BookRecord2 record) {
        ContentInfo info = new ContentInfo();
        info.contentId = record.contentId;
        info.contentName = record.contentName;
        info.contentType = record.contentType;
        info.authorName = record.authorName;
        // When the record has no author, authorName is used instead.
        info.author = record.author != null ? record.author : record.authorName;
        info.bigLogo = record.bigLogo;
        info.logoUrl = record.smallLogo;
        info.description = record.description;
        info.folderId = record.folderId;
        try {
            // A non-numeric isUpdate string is stored as 0, not rejected.
            info.isUpdate = record.isUpdate == null ? 0 : Integer.parseInt(record.isUpdate);
        } catch (NumberFormatException e) {
            info.isUpdate = 0;
        }
        info.bookmark.bookmarkId = record.bookmarkId;
        info.bookmark.chapterId = record.chapterId;
        info.bookmark.chapterName = record.chapterName;
        info.bookmark.position = record.position;
        // The cloud timestamp is kept so update_time follows the server's time. When it is null,
        // addBook stamps the current time.
        info.bookmark.updateTime = record.timeStamp;
        return addBook(info);
    }

    /**
     * Returns the number of rows deleted: 0 when the book is not on the shelf, at most 1.
     */
    public int delete(String contentId) {
        return DatabaseManager.helper().getWritableDatabase().delete(TABLE, "content_id = ?",
                new String[] { contentId });
    }

    /** The reading position stored for a shelf book, null when the book is not on the shelf. */
    public BookmarkRecord getBookmarkRecord(String contentId) {
        ContentInfo info = find(contentId);
        if (info == null) {
            return null;
        }
        BookmarkRecord r = new BookmarkRecord();
        r.contentId = info.contentId;
        r.bookmarkId = info.bookmark.bookmarkId;
        r.chapterContentId = info.bookmark.chapterId;
        // The chapter number comes from chapterIndex, and the position is returned as
        // cartoonProgress text.
        r.chapterNum = String.valueOf(info.bookmark.chapterIndex);
        r.textProgress = info.description;
        r.formattedProgress = info.description;
        r.cartoonProgress = String.valueOf(info.bookmark.position);
        return r;
    }

    /**
     * Rewrites the whole record through addBook. Its updateTime is already set, so the row's time
     * does not move. Returns 1 whenever the book was found.
     */
    public int updateBookmarkId(String contentId, String bookmarkId) {
        ContentInfo info = find(contentId);
        if (info == null) {
            return 0;
        }
        info.bookmark.bookmarkId = bookmarkId;
        addBook(info);
        return 1;
    }

    /** The shelf books by their last change, oldest first when ascending. */
    public BookmarkList getBookList(boolean ascending) {
        BookmarkList list = new BookmarkList();
        Cursor c = DatabaseManager.helper().getReadableDatabase().query(TABLE, new String[] { "data" }, null, null,
                null, null, "update_time " + (ascending ? "ASC" : "DESC"));
        try {
            while (c.moveToNext()) {
                ContentInfo info = (ContentInfo) BookDatabase.fromBytes(c.getBlob(0));
                // Blobs that read back as null are skipped, so totalRecordCount counts only
                // readable rows.
                if (info != null) {
                    list.add(info);
                }
            }
        } finally {
            c.close();
        }
        list.totalRecordCount = list.size();
        return list;
    }

    /** The shelf books as cloud shelf records (online, not downloaded). */
    public ArrayList<BookRecord2> getSyncRecords() {
        ArrayList<BookRecord2> records = new ArrayList<BookRecord2>();
        // Ascending, so the cloud sync receives the oldest changes first. onlineOrDownload 0 marks
        // every record as online.
        for (ContentInfo info : getBookList(true)) {
            BookRecord2 r = new BookRecord2();
            r.contentId = info.contentId;
            r.contentName = info.contentName;
            r.contentType = info.contentType;
            r.authorName = info.authorName;
            r.bigLogo = info.bigLogo;
            r.smallLogo = info.logoUrl;
            r.folderId = info.folderId;
            r.bookmarkId = info.bookmark.bookmarkId;
            r.chapterId = info.bookmark.chapterId;
            r.chapterName = info.bookmark.chapterName;
            r.position = info.bookmark.position;
            // timeStamp stays in TIME_PATTERN text, as the cloud sync compares it.
            r.timeStamp = info.bookmark.updateTime;
            r.onlineOrDownload = 0;
            records.add(r);
        }
        return records;
    }
}
