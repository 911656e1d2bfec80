package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.database.model.BookRecord2;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The download table of the reader database: one row per book, chapter or plugin on the shelf or
 * in the download queue, and the fascicle table of fascicle downloads. The record's fields go to
 * the table's columns (type = the DownloadState ordinal of {@code status}), which the selections
 * and the provider read; the whole record is kept serialized beside them.
 */
public class BookDatabase {

    private static final String TAG = "BookDatabase";
    static final String TABLE = "download";
    static final String FASCICLE_TABLE = "fascicle";

    private static BookDatabase instance;
    private final DatabaseHelper helper;
    private final boolean ownHelper;

    private BookDatabase(DatabaseHelper helper, boolean ownHelper) {
        this.helper = helper;
        this.ownHelper = ownHelper;
    }

    /** A database of its own over the reader database file. */
    public BookDatabase(Context context) {
        this(new DatabaseHelper(context), true);
    }

    /**
     * Shared instance over DatabaseManager's helper, which it does not own; synchronized so that
     * only one is built.
     */
    public static synchronized BookDatabase getInstance() {
        if (instance == null) {
            instance = new BookDatabase(DatabaseManager.helper(), false);
        }
        return instance;
    }

    /** Drops the shared instance; the next getInstance makes a new one. */
    public static synchronized void release() {
        // Only a helper this class made is closed; DatabaseManager's helper stays open for its
        // other users.
        if (instance != null && instance.ownHelper) {
            instance.helper.close();
        }
        instance = null;
    }

    /**
     * Java-serializes the object for a BLOB column. A non-Serializable object in the graph raises
     * an IOException, which comes out as IllegalStateException.
     */
    static byte[] toBytes(Object o) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(o);
            out.close();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers null for a null blob and for bytes that cannot be read back, such as a changed class
     * or corrupt data; callers drop such rows.
     */
    static Object fromBytes(byte[] b) {
        if (b == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
            return in.readObject();
        } catch (Exception e) {
            Logger.error(TAG, "unreadable row: " + e);
            return null;
        }
    }

    private static ContentValues values(DownloadData d) {
        ContentValues v = new ContentValues();
        v.put("name", d.name != null ? d.name : d.contentName);
        // type holds status. Selections and the provider filter on these columns, while read()
        // rebuilds the record from data.
        v.put("type", d.status);
        v.put("size", d.totalSize);
        v.put("uri", d.url);
        v.put("content_id", d.contentId);
        v.put("content_name", d.contentName);
        v.put("download_time", d.downloadTime);
        v.put("path", d.filePath);
        v.put("download_size", d.downloadedSize);
        v.put("image_path", d.localCoverPath);
        v.put("charge_mode", String.valueOf(d.chargeMode));
        v.put("content_type", d.contentType);
        v.put("chapter_id", d.chapterId);
        v.put("speed", d.speed);
        v.put("image_uri", d.coverUrl);
        v.put("chapter_name", d.chapterName);
        v.put("desc", d.description);
        v.put("initial", d.initial);
        v.put("read_progress", d.readProgress);
        v.put("is_ordered", d.isOrdered ? 1 : 0);
        v.put("folder_id", d.folderId);
        v.put("catalog_id", d.catalogId);
        v.put("bookmark_id", d.bookmarkId);
        // The blob carries every field, including those without a column, and is what read()
        // starts from.
        v.put("data", toBytes(d));
        return v;
    }

    private static DownloadData read(Cursor c) {
        // The record comes from the blob, but bookmark_id is changed by its column alone
        // (updateBookmarkId), so the columns win for these three fields.
        DownloadData d = (DownloadData) fromBytes(c.getBlob(c.getColumnIndexOrThrow("data")));
        // An unreadable row yields null and is left out by query.
        if (d != null) {
            d.id = c.getInt(c.getColumnIndexOrThrow("_id"));
            d.folderId = c.getString(c.getColumnIndexOrThrow("folder_id"));
            d.bookmarkId = c.getString(c.getColumnIndexOrThrow("bookmark_id"));
        }
        return d;
    }

    /** Rows matching the selection (columns as above, values as ? arguments), in the order given. */
    public List<DownloadData> query(String selection, String[] selectionArgs, String orderBy) {
        return query(selection, selectionArgs, orderBy, false);
    }

    /** As {@link #query(String, String[], String)}; descending reverses the order column. */
    public List<DownloadData> query(String selection, String[] selectionArgs, String orderBy, boolean descending) {
        List<DownloadData> list = new ArrayList<DownloadData>();
        // Example: orderBy "_id" with descending true gives "_id DESC". With no order column,
        // SQLite's own order applies.
        String order = orderBy == null ? null : orderBy + (descending ? " DESC" : " ASC");
        // All columns are fetched because read needs data, _id, folder_id and bookmark_id.
        Cursor c = helper.getReadableDatabase().query(TABLE, null, selection, selectionArgs, null, null, order);
        try {
            while (c.moveToNext()) {
                DownloadData d = read(c);
                if (d != null) {
                    list.add(d);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * When several rows match, the lowest _id wins; every match is read to take one.
     */
    private DownloadData first(String selection, String... args) {
        List<DownloadData> list = query(selection, args, "_id");
        return list.isEmpty() ? null : list.get(0);
    }

    /** The row of a book (any chapter) by its content id, null when none. */
    public DownloadData findDownloadData(String contentId) {
        if (contentId == null) {
            return null;
        }
        return first("content_id = ?", contentId);
    }

    /** The row of one chapter of a book; a null chapter id matches the whole-book row. */
    public DownloadData findDownloadData(String contentId, String chapterId) {
        if (contentId == null) {
            return null;
        }
        // SQL's = never matches NULL, so the whole-book row needs IS NULL.
        if (chapterId == null) {
            return first("content_id = ? AND chapter_id IS NULL", contentId);
        }
        return first("content_id = ? AND chapter_id = ?", contentId, chapterId);
    }

    /** A book's batch record: its row that holds fascicles (a volume download), null when none. */
    public DownloadData findBatchDownloadData(String contentId) {
        // Rows are scanned in _id order; the first with a non-empty fascicle list is the batch
        // record.
        for (DownloadData d : query("content_id = ?", new String[] { contentId }, "_id")) {
            if (d.fascicles != null && !d.fascicles.isEmpty()) {
                return d;
            }
        }
        return null;
    }

    /** The bookmark id stored with a book's row, null when none. */
    public String getBookmarkId(String contentId) {
        DownloadData d = findDownloadData(contentId);
        return d == null ? null : d.bookmarkId;
    }

    /**
     * Changes only the column, on every row of the book, and answers the row count; the blob keeps
     * its old value, which read() overrides.
     */
    public int updateBookmarkId(String contentId, String bookmarkId) {
        ContentValues v = new ContentValues();
        v.put("bookmark_id", bookmarkId);
        return helper.getWritableDatabase().update(TABLE, v, "content_id = ?", new String[] { contentId });
    }

    public DownloadData findByDbId(int id) {
        return first("_id = ?", String.valueOf(id));
    }

    /** The row that holds the given catalog of a book, null when none. */
    public DownloadData findCatalog(String contentId, String catalogId) {
        if (contentId == null || catalogId == null) {
            return null;
        }
        return first("content_id = ? AND catalog_id = ?", contentId, catalogId);
    }

    /** Every row of the table. */
    public List<DownloadData> getDownloadDataList() {
        return query(null, null, "_id");
    }

    /** The folder a book is filed in, null when none. */
    public String getFolderId(String contentId) {
        DownloadData d = findDownloadData(contentId);
        return d == null ? null : d.folderId;
    }

    /** Adds the row and answers its id (-1 on failure). */
    public long insert(DownloadData data) {
        // A zero time means not set, so the insert moment is used.
        if (data.downloadTime == 0) {
            data.downloadTime = System.currentTimeMillis();
        }
        // This is -1 when SQLite rejects the row, and data.id then stays as it was.
        long id = helper.getWritableDatabase().insert(TABLE, null, values(data));
        if (id >= 0) {
            data.id = (int) id;
            // The blob was written before the id existed, so it is written again with the id in
            // it.
            ContentValues v = new ContentValues();
            v.put("data", toBytes(data));
            helper.getWritableDatabase().update(TABLE, v, "_id = ?", new String[] { String.valueOf(id) });
        }
        return id;
    }

    /** Adds the row and each of its fascicles. */
    public long insertBookWithFascicles(DownloadData data) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Inner writes join this transaction, so on an exception neither the book nor its
        // fascicles are kept.
        db.beginTransaction();
        try {
            long id = insert(data);
            if (data.fascicles != null) {
                for (DownloadFascicle f : data.fascicles) {
                    // A fascicle without a content id takes the book's, so findFascicles and
                    // deleteByContentId reach it.
                    if (f.contentId == null) {
                        f.contentId = data.contentId;
                    }
                    insertFascicle(f);
                }
            }
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    /** Writes the row back by its id, or by content and chapter id when it has none. */
    public int update(DownloadData data) {
        ContentValues v = values(data);
        // A positive id is the row's own. Otherwise every row of that content and chapter gets
        // this same record.
        if (data.id > 0) {
            return helper.getWritableDatabase().update(TABLE, v, "_id = ?", new String[] { String.valueOf(data.id) });
        }
        if (data.chapterId == null) {
            return helper.getWritableDatabase().update(TABLE, v, "content_id = ? AND chapter_id IS NULL",
                    new String[] { data.contentId });
        }
        return helper.getWritableDatabase().update(TABLE, v, "content_id = ? AND chapter_id = ?",
                new String[] { data.contentId, data.chapterId });
    }

    /** Names a book's rows (only the chapter's row when a chapter id is given). */
    public int updateBookInfo(String contentId, String chapterId, String bookName) {
        // With no chapter id, every row of the book is renamed, the whole-book row and the
        // chapters alike.
        List<DownloadData> rows = chapterId == null ? query("content_id = ?", new String[] { contentId }, "_id")
                : query("content_id = ? AND chapter_id = ?", new String[] { contentId, chapterId }, "_id");
        int n = 0;
        for (DownloadData d : rows) {
            // Only contentName is set, so the name column follows it unless the record has a name
            // of its own.
            d.contentName = bookName;
            n += update(d);
        }
        return n;
    }

    public int delete(String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    /** Deletes the row with this id, or (id 0) the rows of the book's chapter. */
    public int deleteDownload(String contentId, String chapterId, int id) {
        // An id of 0 or less falls back to content and chapter; a null chapter id deletes only the
        // whole-book row, not its chapters.
        if (id > 0) {
            return delete("_id = ?", new String[] { String.valueOf(id) });
        }
        if (chapterId == null) {
            return delete("content_id = ? AND chapter_id IS NULL", new String[] { contentId });
        }
        return delete("content_id = ? AND chapter_id = ?", new String[] { contentId, chapterId });
    }

    /** Deletes a book's rows and its fascicles. */
    public int deleteByContentId(String contentId) {
        // Fascicles are matched by the same content id, so those stored through
        // insertBookWithFascicles go too.
        helper.getWritableDatabase().delete(FASCICLE_TABLE, "content_id = ?", new String[] { contentId });
        return delete("content_id = ?", new String[] { contentId });
    }

    /**
     * Updates the (content, fascicle) row if there is one, else inserts. It answers the updated
     * row count or the new row id, which are not comparable.
     */
    public long insertFascicle(DownloadFascicle fascicle) {
        ContentValues v = new ContentValues();
        v.put("content_id", fascicle.contentId);
        v.put("fascicle_id", fascicle.fascicleId);
        v.put("data", toBytes(fascicle));
        SQLiteDatabase db = helper.getWritableDatabase();
        int n = db.update(FASCICLE_TABLE, v, "content_id = ? AND fascicle_id = ?",
                new String[] { String.valueOf(fascicle.contentId), String.valueOf(fascicle.fascicleId) });
        return n > 0 ? n : db.insert(FASCICLE_TABLE, null, v);
    }

    public int deleteFascicle(String contentId, String fascicleId) {
        return helper.getWritableDatabase().delete(FASCICLE_TABLE, "content_id = ? AND fascicle_id = ?",
                new String[] { String.valueOf(contentId), String.valueOf(fascicleId) });
    }

    /**
     * Fascicles are rebuilt from the blob alone, in insertion order, and unreadable rows are
     * dropped.
     */
    private List<DownloadFascicle> fascicles(String selection, String[] args) {
        List<DownloadFascicle> list = new ArrayList<DownloadFascicle>();
        Cursor c = helper.getReadableDatabase().query(FASCICLE_TABLE, new String[] { "data" }, selection, args,
                null, null, "_id");
        try {
            while (c.moveToNext()) {
                DownloadFascicle f = (DownloadFascicle) fromBytes(c.getBlob(0));
                if (f != null) {
                    list.add(f);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    public List<DownloadFascicle> findFascicles(String contentId) {
        return fascicles("content_id = ?", new String[] { String.valueOf(contentId) });
    }

    /** The downloaded fascicles as cloud shelf records. */
    public ArrayList<BookRecord2> getFascicleRecords() {
        ArrayList<BookRecord2> records = new ArrayList<BookRecord2>();
        for (DownloadFascicle f : fascicles(null, null)) {
            BookRecord2 r = new BookRecord2();
            r.contentId = f.contentId;
            r.contentName = f.contentName;
            r.fascicleId = f.fascicleId;
            r.chapterId = f.chapterId;
            r.chapterName = f.chapterName;
            r.filePath = f.filePath;
            r.downloadState = f.status;
            // Marks the record as a downloaded fascicle.
            r.isFascicle = 1;
            r.onlineOrDownload = 1;
            records.add(r);
        }
        return records;
    }

    /** The download rows as cloud shelf records (timeStamp in ms). */
    public ArrayList<BookRecord2> getDownloadRecords() {
        ArrayList<BookRecord2> records = new ArrayList<BookRecord2>();
        for (DownloadData d : getDownloadDataList()) {
            BookRecord2 r = new BookRecord2();
            r.id = d.id;
            r.contentId = d.contentId;
            r.contentName = d.contentName;
            r.contentType = d.contentType;
            r.chapterId = d.chapterId;
            r.chapterName = d.chapterName;
            r.chargeMode = String.valueOf(d.chargeMode);
            r.authorName = d.authorName;
            r.bigLogo = d.bigLogo;
            r.smallLogo = d.smallLogo;
            r.filePath = d.filePath;
            r.folderId = d.folderId;
            r.extraData = d.extraData;
            r.downloadState = d.status;
            r.position = d.position;
            r.timeStamp = String.valueOf(d.timeStamp);
            // A row holding fascicles is the batch record of a volume download.
            r.isFascicle = d.fascicles != null && !d.fascicles.isEmpty() ? 1 : 0;
            r.onlineOrDownload = 1;
            records.add(r);
        }
        return records;
    }
}
