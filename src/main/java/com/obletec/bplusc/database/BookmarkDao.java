package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.obletec.bplusc.bookshelf.LocalFileUtil;
import com.obletec.bplusc.database.model.BookmarkList;
import com.obletec.bplusc.database.model.ContentInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Bookmarks and reading history (table bookmark). A bookmark the reader saves while reading
 * (kind 1) is also the book's history entry; bookmarks taken from the server are kind 0; a mark
 * the user puts on a local book's page is kind 2.
 */
public class BookmarkDao {

    private static final String TABLE = "bookmark";
    static final int KIND_SERVER = 0;
    static final int KIND_READING = 1;
    static final int KIND_MARK = 2;

    private static BookmarkDao instance;

    public static synchronized BookmarkDao getInstance() {
        if (instance == null) {
            instance = new BookmarkDao();
        }
        return instance;
    }

    /**
     * Always adds a row and never replaces one. Reads order by update_time and then _id, newest
     * first, so the latest row wins.
     */
    private long insert(ContentInfo info, int kind) {
        long now = System.currentTimeMillis();
        // A missing time is set to now in TIME_PATTERN, written into the passed info itself.
        if (info.bookmark.updateTime == null) {
            info.bookmark.updateTime = new SimpleDateFormat(BookshelfDao.TIME_PATTERN, Locale.US).format(new Date(now));
        }
        ContentValues v = new ContentValues();
        // A local file has no content id: its rows go by its path.
        v.put("content_id", info.contentId != null ? info.contentId : info.path);
        v.put("bookmark_id", info.bookmark.bookmarkId);
        v.put("kind", kind);
        // update_time is the real moment of storing, in ms, whatever time the info carries; reads
        // order by it.
        v.put("update_time", now);
        // The whole info goes in the blob; only content_id, bookmark_id and kind are columns to
        // select by.
        v.put("data", BookDatabase.toBytes(info));
        return DatabaseManager.helper().getWritableDatabase().insert(TABLE, null, v);
    }

    /** Saves a bookmark at a chapter and offset; text is the text at the mark. */
    public long addBookmark(String contentId, String contentName, int type, String chapterId, String chapterName,
            String smallLogo, String bigLogo, int position, String text, String author) {
        ContentInfo info = new ContentInfo();
        info.contentId = contentId;
        info.contentName = contentName;
        info.contentType = String.valueOf(type);
        info.bookType = type;
        info.logoUrl = smallLogo;
        info.bigLogo = bigLogo;
        info.author = author;
        info.description = text;
        info.bookmark.chapterId = chapterId;
        info.bookmark.chapterName = chapterName;
        info.bookmark.position = position;
        // The book's reading mark on the server keeps its id, by which the history deletes it.
        info.bookmark.bookmarkId = getReadingBookmarkId(contentId);
        return insert(info, KIND_READING);
    }

    /** As above for a local book, whose chapters are numbered. */
    public long addBookmark(String contentId, String contentName, int type, int chapterIndex, String chapterName,
            String smallLogo, String bigLogo, int position, String text, String author) {
        ContentInfo info = new ContentInfo();
        info.bookmark.chapterIndex = chapterIndex;
        info.contentId = contentId;
        info.contentName = contentName;
        info.bookType = type;
        info.logoUrl = smallLogo;
        info.bigLogo = bigLogo;
        info.author = author;
        info.description = text;
        // The index also becomes chapterId, so getBookmarkPosition finds it by
        // String.valueOf(index).
        info.bookmark.chapterId = String.valueOf(chapterIndex);
        info.bookmark.chapterName = chapterName;
        info.bookmark.position = position;
        return insert(info, KIND_READING);
    }

    /**
     * As above for a local file, which has no content id: the entry keeps the file's path, and its
     * extension as the type, so that the history opens it in the local reader. A user's mark (mark
     * true) is no history entry and gets an id of its own, by which it is deleted.
     */
    public long addLocalBookmark(String path, String contentName, int chapterIndex, String chapterName,
            int position, String text, boolean mark) {
        ContentInfo info = new ContentInfo();
        info.path = path;
        info.contentType = LocalFileUtil.getExtension(path);
        info.contentName = contentName;
        info.description = text;
        info.bookmark.chapterIndex = chapterIndex;
        info.bookmark.chapterName = chapterName;
        info.bookmark.position = position;
        // A random id lets one mark be updated or deleted alone; a history entry gets none.
        info.bookmark.bookmarkId = mark ? UUID.randomUUID().toString() : null;
        return insert(info, mark ? KIND_MARK : KIND_READING);
    }

    /** Saves a reading position from the server's history as it came: its mark's id, time and author. */
    public long addHistory(ContentInfo info) {
        return insert(info, KIND_READING);
    }

    /** The book's newest stored reading place, null when none. */
    private ContentInfo lastReading(String contentId) {
        // read() gives the newest first, so the first match is the latest reading place.
        return queryContentInfo("content_id = ? AND kind = ?",
                new String[] { String.valueOf(contentId), String.valueOf(KIND_READING) });
    }

    /** The id of the book's reading mark on the server, as its stored reading place holds it; null when none. */
    public String getReadingBookmarkId(String contentId) {
        ContentInfo last = lastReading(contentId);
        return last == null ? null : last.bookmark.bookmarkId;
    }

    /** Stores the book's reading place again with the id of its reading mark on the server. */
    public void setReadingBookmarkId(String contentId, String bookmarkId) {
        ContentInfo last = lastReading(contentId);
        // Only a changed id is stored. The place is added as a new newest row, so older rows keep
        // the old id.
        if (last != null && bookmarkId != null && !bookmarkId.equals(last.bookmark.bookmarkId)) {
            last.bookmark.bookmarkId = bookmarkId;
            insert(last, KIND_READING);
        }
    }

    /** Saves a bookmark the server knows of. */
    public long insertBookmark(String contentId, String contentName, String position, String chapterId,
            String chapterName, String bigLogo, String contentType, String bookType, String isSteal) {
        ContentInfo info = new ContentInfo();
        info.contentId = contentId;
        info.contentName = contentName;
        info.contentType = contentType;
        info.bigLogo = bigLogo;
        info.bookType = toInt(bookType);
        info.bookmark.chapterId = chapterId;
        info.bookmark.chapterName = chapterName;
        info.bookmark.position = toInt(position);
        info.bookmark.isSteal = toInt(isSteal);
        return insert(info, KIND_SERVER);
    }

    /**
     * Answers 0 for null, empty, blank or non-numeric text; spaces around a number are allowed, so
     * " 12 " gives 12.
     */
    private static int toInt(String s) {
        try {
            return s == null || s.length() == 0 ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Deletes the bookmark with this bookmark id, or the bookmarks of this content id. */
    public int deleteBookmark(String id) {
        // The same value is matched against both columns: a mark's id removes that mark, and a
        // content id removes every row of that book, history included.
        return DatabaseManager.helper().getWritableDatabase().delete(TABLE, "bookmark_id = ? OR content_id = ?",
                new String[] { id, id });
    }

    /** Stores a mark again under its id, as changed. */
    public int updateBookmark(ContentInfo info) {
        // Only the blob changes. update_time stays, so the mark keeps its place in the
        // newest-first order.
        ContentValues v = new ContentValues();
        v.put("data", BookDatabase.toBytes(info));
        return DatabaseManager.helper().getWritableDatabase().update(TABLE, v, "bookmark_id = ?",
                new String[] { info.bookmark.bookmarkId });
    }

    public int deleteByContentId(String contentId) {
        return DatabaseManager.helper().getWritableDatabase().delete(TABLE, "content_id = ?",
                new String[] { contentId });
    }

    public int clear() {
        return DatabaseManager.helper().getWritableDatabase().delete(TABLE, null, null);
    }

    public int getBookmarkCount(String contentId) {
        Cursor c = DatabaseManager.helper().getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM " + TABLE + " WHERE content_id = ?", new String[] { String.valueOf(contentId) });
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private List<ContentInfo> read(String selection, String[] args) {
        List<ContentInfo> list = new ArrayList<ContentInfo>();
        Cursor c = DatabaseManager.helper().getReadableDatabase().query(TABLE, new String[] { "data" }, selection,
                args, null, null, "update_time DESC, _id DESC");
        try {
            while (c.moveToNext()) {
                ContentInfo info = (ContentInfo) BookDatabase.fromBytes(c.getBlob(0));
                if (info != null) {
                    list.add(info);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Position of the newest bookmark in this book's chapter, 0 when none is stored. */
    public int getBookmarkPosition(String contentId, String chapterId) {
        // Rows of every kind are searched, newest first; the first with the same chapter id wins,
        // and null matches null.
        for (ContentInfo info : read("content_id = ?", new String[] { String.valueOf(contentId) })) {
            String saved = info.bookmark.chapterId;
            if (chapterId == null ? saved == null : chapterId.equals(saved)) {
                return info.bookmark.position;
            }
        }
        return 0;
    }

    /** The marks the user made in a book (a local file's by its path), newest first. */
    public List<ContentInfo> getBookmarks(String contentId) {
        return read("content_id = ? AND kind = ?",
                new String[] { String.valueOf(contentId), String.valueOf(KIND_MARK) });
    }

    /** Every bookmark, newest first. */
    public BookmarkList getBookmarkList() {
        BookmarkList list = new BookmarkList();
        list.addAll(read(null, null));
        // All rows are read, so the total is just the local count.
        list.totalRecordCount = list.size();
        return list;
    }

    /** The reading history: the newest reading bookmark of each book (a local one by its file), newest first. */
    public List getHistoryList() {
        List<ContentInfo> history = new ArrayList<ContentInfo>();
        List<String> seen = new ArrayList<String>();
        for (ContentInfo info : read("kind = ?", new String[] { String.valueOf(KIND_READING) })) {
            // A local file has no content id and is keyed by its path, as insert stores it.
            String book = info.contentId != null ? info.contentId : info.path;
            // Rows come newest first, so the first one seen for each book is its newest.
            if (!seen.contains(book)) {
                seen.add(book);
                history.add(info);
            }
        }
        return history;
    }

    /** The newest entry matching the selection (columns of the table, values as ? arguments), null when none. */
    public ContentInfo queryContentInfo(String selection, String[] selectionArgs) {
        // Every match is read to take the newest one by update_time.
        List<ContentInfo> list = read(selection, selectionArgs);
        return list.isEmpty() ? null : list.get(0);
    }
}
