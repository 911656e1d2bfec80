package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obletec.bplusc.bookshelf.folder.FolderSelection;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.BookshelfDao;
import com.obletec.bplusc.database.ContentInfoDao;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.FolderInfo;
import com.obletec.bplusc.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The shelf's cells over the database: stored books, online shelf records and folders, as the
 * folder dialogs create, rename and delete them.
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
        shelf.release();
        DatabaseManager.closeAll();
    }

    private static DownloadData storedBook(String id, String name)
    {
        DownloadData book = new DownloadData();
        book.contentId = id;
        book.contentName = name;
        book.contentType = "1";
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

    private FolderSelection folderCell(List cells)
    {
        for (Object o : cells)
        {
            if (o instanceof FolderSelection)
            {
                return (FolderSelection) o;
            }
        }
        return null;
    }

    @Test
    public void storedBooksAndShelfRecordsMakeTheCells()
    {
        storedBook("100", "Downloaded");
        BookshelfDao.getInstance().addBook("200", "Online", 1, "c1", "Chapter 1", null, "big.png", 0, "", "Author", 0, 0);
        BookshelfDao.getInstance().addBook("100", "Downloaded", 1, "c1", "Chapter 1", null, null, 0, "", "Author", 0, 0);

        List cells = shelf.getShelfItems(null);
        BookshelfItem downloaded = cellOf(cells, "100");
        BookshelfItem online = cellOf(cells, "200");
        assertEquals(3, downloaded.status);
        assertEquals(2, online.status);
        assertEquals("Online", online.data.contentName);
        // A book both stored and on the online shelf shows once, as the stored book.
        assertEquals(3, cells.size());
        // The last cell is the empty slot that leads to the bookstore.
        assertEquals(3, ((ShelfItem) cells.get(cells.size() - 1)).type);
    }

    @Test
    public void folderCreateRenameDelete()
    {
        storedBook("300", "Filed");
        storedBook("301", "Loose");
        List cells = shelf.getShelfItems(null);

        // What FolderNewDialog.moveBooksToFolder does for a new folder.
        FolderInfo folder = new FolderInfo();
        folder.id = shelf.generateFolderId();
        folder.name = "Novels";
        shelf.insertFolder(folder);
        BookshelfItem filed = cellOf(cells, "300");
        filed.data.folderId = folder.id;
        shelf.updateItem(filed);
        shelf.refreshFolder(folder);

        cells = shelf.getShelfItems(null);
        FolderSelection shown = folderCell(cells);
        assertEquals("Novels", shown.folderInfo.name);
        assertEquals(1, shown.books.size());
        assertNull(cellOf(cells, "300"));
        assertTrue(cellOf(cells, "301") != null);
        List inFolder = shelf.getShelfItems(folder.id);
        assertEquals(1, inFolder.size());
        assertEquals("300", ((BookshelfItem) inFolder.get(0)).data.contentId);
        // The cloud sync reads the same folders.
        assertEquals("Novels", ContentInfoDao.getInstance().getFolder(folder.id).name);

        // Rename, as FolderNewDialog in mode 2.
        shown.folderInfo.name = "Classics";
        shelf.updateFolder(shown.folderInfo);
        assertTrue(shelf.isFolderNameExist("Classics"));
        assertFalse(shelf.isFolderNameExist("Novels"));
        assertEquals("Classics(2)", shelf.resolveFolderName("Classics"));

        // Delete: the folder goes, and a book still filed in it is back on the shelf.
        shelf.deleteFolder(folder.id);
        cells = shelf.getShelfItems(null);
        assertNull(folderCell(cells));
        assertTrue(cellOf(cells, "300") != null);
        assertEquals(0, shelf.getFolders().size());
    }
}
