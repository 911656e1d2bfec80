package com.obletec.bplusc.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.obletec.bplusc.database.model.BookRecord2;
import com.obletec.bplusc.database.model.BookmarkList;
import com.obletec.bplusc.database.model.BookmarkRecord;
import com.obletec.bplusc.database.model.ContentInfo;
import com.obletec.bplusc.database.model.FolderInfo;
import com.obletec.bplusc.database.model.UserBook;
import com.obletec.bplusc.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The online shelf, bookmarks and history, folders, welcome images and guide flags. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseShelfTest {

    @Before
    public void setUp() {
        // Runs before every test so the settings are bound to the application Robolectric creates
        // for that test.
        AppSettings.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Closes every database after each test, so no handle opened in one test's application is
        // carried into the next.
        DatabaseManager.closeAll();
    }

    @Test
    public void shelfBookKeepsItsPositionAndBookmarkId() {
        BookshelfDao dao = BookshelfDao.getInstance();
        dao.addBook("700", "A Book", 1, "c3", "Chapter 3", null, "big.png", 42, "12.5%", "Author", 0, 0);
        assertTrue(dao.isBookInShelf("700"));
        assertFalse(dao.isBookInShelf("701"));

        assertNull(dao.getBookmarkRecord("701"));
        dao.updateBookmarkId("700", "bm1");
        BookmarkRecord r = dao.getBookmarkRecord("700");
        assertEquals("bm1", r.bookmarkId);
        assertEquals("c3", r.chapterContentId);

        // Items come back as ContentInfo; position 42 is the eighth argument given to addBook
        // above.
        ContentInfo info = (ContentInfo) dao.getBookList(false).get(0);
        assertEquals(42, info.bookmark.position);
        assertEquals("big.png", info.bigLogo);

        List<BookRecord2> sync = dao.getSyncRecords();
        assertEquals(1, sync.size());
        assertEquals("Chapter 3", sync.get(0).chapterName);
        // A row added through addBook reads back with onlineOrDownload 0.
        assertEquals(0, sync.get(0).onlineOrDownload);

        dao.delete("700");
        assertFalse(dao.isBookInShelf("700"));
    }

    @Test
    public void cloudRecordReplacesTheShelfRow() {
        BookshelfDao dao = BookshelfDao.getInstance();
        ContentInfo local = new ContentInfo();
        local.contentId = "710";
        local.contentName = "Old name";
        dao.addBook(local);
        BookRecord2 cloud = new BookRecord2();
        cloud.contentId = "710";
        cloud.contentName = "New name";
        cloud.position = 9;
        cloud.timeStamp = "2024/01/02 03:04:05";
        cloud.isUpdate = "x";
        // Same contentId as the local row, so the shelf keeps one row carrying the cloud values.
        // The non-numeric isUpdate "x" reads back as 0.
        dao.insert(cloud);
        BookmarkList list = dao.getBookList(true);
        assertEquals(1, list.size());
        assertEquals("New name", list.get(0).contentName);
        assertEquals("2024/01/02 03:04:05", list.get(0).bookmark.updateTime);
        assertEquals(0, list.get(0).isUpdate);
    }

    @Test
    public void historyHoldsTheNewestReadingMarkOfEachBook() {
        BookmarkDao dao = BookmarkDao.getInstance();
        dao.addBookmark("800", "B", 1, "c1", "One", null, null, 10, "text", null);
        // The chapter is passed here as the int index 2 rather than an id, and that is what
        // chapterIndex reads back.
        dao.addBookmark("800", "B", 1, 2, "Two", null, null, 20, "text", null);
        // A row stored through insertBookmark counts in getBookmarkList (3 in all) but not in the
        // history below.
        dao.insertBookmark("801", "C", "5", "c9", "Nine", "", "1", "1", "0");
        assertEquals(2, dao.getBookmarkCount("800"));
        assertEquals(3, dao.getBookmarkList().size());

        List history = dao.getHistoryList();
        // One entry only: the newest of 800's two marks.
        assertEquals(1, history.size());
        ContentInfo newest = (ContentInfo) history.get(0);
        assertEquals(20, newest.bookmark.position);
        assertEquals(2, newest.bookmark.chapterIndex);
        assertEquals(10, dao.getBookmarkPosition("800", "c1"));
        // An unknown chapter gives 0 rather than an error.
        assertEquals(0, dao.getBookmarkPosition("800", "c7"));

        dao.deleteBookmark("800");
        assertEquals(0, dao.getBookmarkCount("800"));
        dao.clear();
        assertEquals(0, dao.getBookmarkList().size());
    }

    @Test
    public void folderAndGuideFlagsRoundTrip() {
        FolderInfo f = new FolderInfo();
        f.id = "fd1";
        f.name = "Novels";
        f.updateTime = 1234L;
        ContentInfoDao.getInstance().insertFolder(f);
        assertTrue(ContentInfoDao.getInstance().hasFolder("fd1"));
        assertEquals("Novels", ContentInfoDao.getInstance().getFolder("fd1").name);
        assertEquals(1234L, ContentInfoDao.getInstance().getFolder("fd1").updateTime);
        assertNull(ContentInfoDao.getInstance().getFolder("fd2"));

        DatabaseManager m = DatabaseManager.getInstance();
        assertNull(m.queryUserBook());
        UserBook u = new UserBook();
        u.userId = "u1";
        u.bookClickedFlag = "0";
        u.bookClientVersion = "V1";
        m.insertUserBook(u);
        ContentValues v = new ContentValues();
        // The column key must match the table exactly as spelled. The int 1 reads back as the
        // string "1".
        v.put("user_book_clicked_falg", 1);
        // One row matched. The fields not in the values, such as the client version, stay as they
        // were.
        assertEquals(1, m.updateUserBook(v, "user_id=?", new String[] { "u1" }));
        assertEquals("1", m.queryUserBook().bookClickedFlag);
        assertEquals("V1", m.queryUserBook().bookClientVersion);
    }

    @Test
    public void welcomeImagesAreReplacedAsAWhole() {
        BookshelfDatabase db = BookshelfDatabase.getInstance();
        assertTrue(db.saveImageInfoList(new ArrayList<String>(Arrays.asList("a", "b"))));
        assertTrue(db.saveImageInfoList(new ArrayList<String>(Arrays.asList("c"))));
        assertEquals(Arrays.asList("c"), db.getWelcomeImageList());
        // A list holding anything but strings is refused, and the stored list stays as it was.
        assertFalse(db.saveImageInfoList(Arrays.asList(new Object())));
        // getWelcomeInfoList reads the same stored list as getWelcomeImageList.
        assertEquals(Arrays.asList("c"), db.getWelcomeInfoList());
        db.clearWelcomeInfo();
        assertTrue(db.getWelcomeImageList().isEmpty());
    }
}
