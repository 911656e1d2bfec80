package com.obletec.bplusc.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.BookColumns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The download table through BookDatabase and through the provider that reads the same file. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseDownloadTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.init(app);
        // Registers the provider under its authority, so the resolver below reaches it.
        Robolectric.buildContentProvider(ReaderProvider.class).create(ReaderContract.AUTHORITY);
        resolver = app.getContentResolver();
    }

    @After
    public void tearDown() {
        DatabaseManager.closeAll();
    }

    private static DownloadData book(String contentId, String chapterId, int status) {
        DownloadData d = new DownloadData();
        d.contentId = contentId;
        d.chapterId = chapterId;
        d.contentName = "Book " + contentId;
        d.description = "desc of " + contentId;
        d.filePath = "/books/" + contentId + ".meb";
        d.status = status;
        return d;
    }

    @Test
    public void chapterRowsAreKeptApartFromTheBookRow() {
        BookDatabase db = BookDatabase.getInstance();
        db.insert(book("200", null, 0));
        // The same content id with no chapter and with chapter "7" is kept as two separate rows.
        db.insert(book("200", "7", 0));
        assertNull(db.findDownloadData("200", "8"));
        assertEquals("7", db.findDownloadData("200", "7").chapterId);
        // A null chapter id finds the book row, whose chapter id is null.
        assertNull(db.findDownloadData("200", null).chapterId);
        // type 3 rows (finished) are left out by the shelf's selection
        db.insert(book("201", null, 3));
        // Two rows are left: the book row and the chapter row of "200".
        assertEquals(2, db.query("type <> 3 ", null, "chapter_id").size());
    }

    @Test
    public void fasciclesGoWithTheirBook() {
        BookDatabase db = BookDatabase.getInstance();
        DownloadData d = book("300", null, 0);
        for (String id : new String[] { "f1", "f2" }) {
            DownloadFascicle f = new DownloadFascicle();
            f.fascicleId = id;
            d.fascicles.add(f);
        }
        db.insertBookWithFascicles(d);
        assertEquals(2, db.findFascicles("300").size());
        // Fascicle rows take the content id of their book.
        assertEquals("300", db.findFascicles("300").get(0).contentId);

        // The book row inserted with fascicles is marked isFascicle 1.
        assertEquals(1, db.getDownloadRecords().get(0).isFascicle);
        assertEquals(2, db.getFascicleRecords().size());
        assertEquals("f1", db.getFascicleRecords().get(0).fascicleId);

        db.deleteFascicle("300", "f1");
        assertEquals(1, db.findFascicles("300").size());
        // Deleting by content id removes the book's fascicles as well.
        db.deleteByContentId("300");
        assertTrue(db.findFascicles("300").isEmpty());
        assertNull(db.findDownloadData("300"));
    }

    @Test
    public void bookmarkIdIsKeptWithTheRow() {
        BookDatabase db = BookDatabase.getInstance();
        db.insert(book("400", null, 0));
        // Null until a bookmark id is set.
        assertNull(db.getBookmarkId("400"));
        db.updateBookmarkId("400", "bm9");
        assertEquals("bm9", db.getBookmarkId("400"));
    }

    @Test
    public void providerReadsTheRowsBookDatabaseWrites() {
        BookDatabase.getInstance().insert(book("500", null, 0));
        Cursor c = resolver.query(BookDescContract.CONTENT_URI, BookColumns.PROJECTION, "content_id=?",
                new String[] { "500" }, null);
        assertNotNull(c);
        try {
            assertTrue(c.moveToFirst());
            // Index 5 of BookColumns.PROJECTION holds the content id.
            assertEquals("500", c.getString(5));
            assertEquals("desc of 500", c.getString(c.getColumnIndexOrThrow("desc")));
        } finally {
            c.close();
        }
    }

    @Test
    public void providerInsertAnswersTheTableUriAndBookmarkRowsAreSelectable() {
        ContentValues v = new ContentValues();
        v.put(ReaderContract.CatalogColumns.ID, "c1");
        v.put(ReaderContract.CatalogColumns.NAME, "Novels");
        Uri catalogRow = resolver.insert(CatalogTable.CONTENT_URI, v);
        // The insert answers the table URI plus "/<row id>"; stripping the trailing digits must
        // give the table URI back.
        assertEquals(CatalogTable.CONTENT_URI, Uri.parse(catalogRow.toString().replaceAll("/\\d+$", "")));

        ContentValues b = new ContentValues();
        b.put(ReaderContract.BookmarkColumns.CONTENT_ID, "600");
        Uri bookmarkRow = resolver.insert(BookmarkTable.CONTENT_URI, b);
        ContentValues b2 = new ContentValues();
        b2.put(ReaderContract.BookmarkColumns.CONTENT_ID, "601");
        resolver.insert(BookmarkTable.CONTENT_URI, b2);
        // Querying a row URI returns only that row, though two bookmarks exist.
        Cursor c = resolver.query(bookmarkRow, new String[] { ReaderContract.BookmarkColumns.CONTENT_ID }, null,
                null, null);
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("600", c.getString(0));
        } finally {
            c.close();
        }
        // A delete on the table URI with a selection removes only the matching row.
        assertEquals(1, resolver.delete(BookmarkTable.CONTENT_URI, "content_id=?", new String[] { "601" }));
        assertFalse(ContentUris.parseId(bookmarkRow) <= 0);
    }
}
