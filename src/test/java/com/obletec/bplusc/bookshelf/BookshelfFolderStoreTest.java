package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;

import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.BookshelfDao;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The shelf's cells over the database: stored books and online shelf records.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfFolderStoreTest
{
    private BookshelfDbManager shelf;

    @Before
    public void setUp()
    {
        AppSettings.init(RuntimeEnvironment.getApplication());
        shelf = BookshelfDbManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown()
    {
        // Releasing the manager and closing every database lets the next test open fresh ones.
        shelf.release();
        DatabaseManager.closeAll();
    }

    private static DownloadData storedBook(String id, String name)
    {
        DownloadData book = new DownloadData();
        book.contentId = id;
        book.contentName = name;
        book.contentType = "1";
        // Goes straight into the book table, with no shelf record of its own.
        BookDatabase.getInstance().insert(book);
        return book;
    }

    private BookshelfItem cellOf(List cells, String contentId)
    {
        for (Object o : cells)
        {
            if (o instanceof BookshelfItem && contentId.equals(((BookshelfItem) o).data.contentId))
            {
                return (BookshelfItem) o;
            }
        }
        return null;
    }

    @Test
    public void storedBooksAndShelfRecordsMakeTheCells()
    {
        storedBook("100", "Downloaded");
        // Book 200 exists only as an online shelf record; book 100 is both stored and on the
        // online shelf.
        BookshelfDao.getInstance().addBook("200", "Online", 1, "c1", "Chapter 1", null, "big.png", 0, "", "Author", 0, 0);
        BookshelfDao.getInstance().addBook("100", "Downloaded", 1, "c1", "Chapter 1", null, null, 0, "", "Author", 0, 0);

        List cells = shelf.getShelfItems(null);
        BookshelfItem downloaded = cellOf(cells, "100");
        BookshelfItem online = cellOf(cells, "200");
        // Book 100 is also an online record, yet its cell has the stored book's status, 3, while
        // the online-only one has 2.
        assertEquals(3, downloaded.status);
        assertEquals(2, online.status);
        assertEquals("Online", online.data.contentName);
        // A book both stored and on the online shelf shows once, as the stored book.
        assertEquals(3, cells.size());
        // The last cell is the empty slot that leads to the bookstore.
        assertEquals(3, ((ShelfItem) cells.get(cells.size() - 1)).type);
    }
}
