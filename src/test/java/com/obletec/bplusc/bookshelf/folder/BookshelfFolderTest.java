package com.obletec.bplusc.bookshelf.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.obletec.bplusc.bookshelf.BookshelfDbManager;
import com.obletec.bplusc.bookshelf.BookshelfItem;
import com.obletec.bplusc.bookshelf.ShelfItem;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.ContentInfoDao;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.FolderInfo;
import com.obletec.bplusc.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Shelf folders: a book filed into a new folder, the folder renamed, then deleted. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfFolderTest
{
    private Activity activity;
    private BookshelfDbManager shelf;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppSettings.init(activity);
        // The shelf singleton is released in tearDown, so each test gets a fresh one.
        shelf = BookshelfDbManager.getInstance(activity);
    }

    @After
    public void tearDown()
    {
        // Released before the databases close, so the next test reopens both.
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

    private BookshelfItem cellOf(String contentId)
    {
        // A null folder id lists the main shelf; a folder's id lists what that folder holds.
        for (Object o : shelf.getShelfItems(null))
        {
            if (o instanceof BookshelfItem && contentId.equals(((BookshelfItem) o).data.contentId))
            {
                return (BookshelfItem) o;
            }
        }
        return null;
    }

    private FolderSelection onlyFolder()
    {
        FolderSelection found = null;
        for (Object o : shelf.getShelfItems(null))
        {
            // Items of type 1 are folders, read as FolderSelection.
            if (((ShelfItem) o).type == 1)
            {
                // Fails as soon as a second folder turns up.
                assertEquals(null, found);
                found = (FolderSelection) o;
            }
        }
        return found;
    }

    private static void waitFor(Runnable check) throws InterruptedException
    {
        // Retries for up to 1500 × 20 ms, about 30 s; the last check runs outside the catch, so
        // its failure is reported.
        for (int i = 0; i < 1500; i++)
        {
            try
            {
                check.run();
                return;
            }
            catch (AssertionError e)
            {
                Thread.sleep(20);
            }
        }
        check.run();
    }

    @Test
    public void createRenameAndDeleteFolder() throws Exception
    {
        storedBook("501", "Moved Book");
        storedBook("502", "Other Book");
        List books = new ArrayList();
        books.add(cellOf("501"));

        // New folder (mode 1) holding the chosen book: created off the UI thread.
        FolderNewDialog create = new FolderNewDialog(activity, books, 1);
        create.show();
        create.folderNameEdit.setText("Novels");
        create.okClickListener.onClick(null);
        waitFor(new Runnable()
        {
            public void run()
            {
                assertTrue(onlyFolder() != null && onlyFolder().books.size() == 1);
            }
        });
        // Runs what the background creation posted to the main thread before the shelf is read.
        ShadowLooper.shadowMainLooper().idle();

        FolderSelection folder = onlyFolder();
        assertEquals("Novels", folder.folderInfo.name);
        assertEquals("501", ((BookshelfItem) folder.books.get(0)).data.contentId);
        // The filed book leaves the main shelf; the other one stays.
        assertEquals(null, cellOf("501"));
        assertTrue(cellOf("502") != null);
        List inFolder = shelf.getShelfItems(folder.folderInfo.id);
        assertEquals(1, inFolder.size());

        // Rename (mode 2).
        FolderNewDialog rename = new FolderNewDialog(activity, folder, 2);
        rename.show();
        rename.folderNameEdit.setText("Classics");
        rename.okClickListener.onClick(null);
        assertEquals("Classics", onlyFolder().folderInfo.name);
        // The cloud sync reads the same folder, and a cloud folder of the same name is renamed.
        assertEquals("Classics", ContentInfoDao.getInstance().getFolder(folder.folderInfo.id).name);
        // A taken name is offered with the suffix "(2)".
        assertEquals("Classics(2)", shelf.resolveFolderName("Classics"));
        assertTrue(shelf.isFolderNameExist("Classics"));
        assertFalse(shelf.isFolderNameExist("Novels"));

        // Delete: the folder goes and its book is back on the main shelf.
        shelf.deleteFolder(onlyFolder().folderInfo.id);
        assertEquals(null, onlyFolder());
        assertTrue(cellOf("501") != null);
    }

    @Test
    public void badOrTakenFolderNamesAreRefused() throws Exception
    {
        storedBook("601", "A Book");
        FolderInfo existing = new FolderInfo();
        existing.id = shelf.generateFolderId();
        existing.name = "Taken";
        shelf.insertFolder(existing);

        List books = new ArrayList();
        books.add(cellOf("601"));
        // Empty, a space, a slash and a taken name are all refused, and the dialog stays open each
        // time.
        for (String name : new String[] { "", "has space", "a/b", "Taken" })
        {
            FolderNewDialog dialog = new FolderNewDialog(activity, books, 1);
            dialog.show();
            dialog.folderNameEdit.setText(name);
            dialog.okClickListener.onClick(null);
            assertTrue("dialog stays open for '" + name + "'", dialog.isShowing());
            dialog.dismiss();
        }
        // Only the folder made above exists, and the book is still on the main shelf.
        assertEquals(1, shelf.getFolders().size());
        assertTrue(cellOf("601") != null);
        // A folder name of letters, digits and CJK characters is taken.
        FolderNewDialog ok = new FolderNewDialog(activity, books, 1);
        ok.show();
        ok.folderNameEdit.setText("\u5c0f\u8bf42");
        ok.okClickListener.onClick(null);
        // A valid name closes the dialog at once, while the folder itself is created later, hence
        // the wait.
        assertFalse(ok.isShowing());
        waitFor(new Runnable()
        {
            public void run()
            {
                assertEquals(2, shelf.getFolders().size());
            }
        });
        ShadowLooper.shadowMainLooper().idle();
    }
}
