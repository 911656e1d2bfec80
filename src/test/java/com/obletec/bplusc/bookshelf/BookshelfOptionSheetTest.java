package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.folder.FolderDetailListActivity;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.FolderInfo;
import com.obletec.bplusc.httpservice.PortalApp;
import com.obletec.bplusc.layout.PortalPages;
import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A shelf cell's option sheet (long press): its actions, moving the book into a folder, deleting the folder; manage mode's delete. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfOptionSheetTest
{
    /** The portal stand-in, which the start signs in to. */
    @Rule
    public PortalApp portal = new PortalApp();

    private Application app;
    private ActivityController<LocalMainActivity> controller;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        AppSettings.init(app);
        FolderInfo folder = new FolderInfo();
        // Created before the activity starts, so the first shelf load already shows the folder.
        folder.id = BookshelfDbManager.getInstance(app).generateFolderId();
        folder.name = "Mine";
        BookshelfDbManager.getInstance(app).insertFolder(folder);
        for (String name : new String[] { "alpha", "beta", "gamma" })
        {
            DownloadData book = new DownloadData();
            // The name's hash gives each book a distinct content id that repeats across runs.
            book.contentId = String.valueOf(name.hashCode());
            book.contentName = name;
            book.contentType = "1";
            book.status = 3;
            book.totalSize = "100";
            // downloaded to a file, so the start's sign-in keeps it (it clears a previous user's books without one)
            book.filePath = new File(app.getFilesDir(), name + ".meb").getPath();
            // Only gamma starts in the folder; alpha and beta are loose on the shelf.
            book.folderId = "gamma".equals(name) ? folder.id : null;
            BookDatabase.getInstance().insert(book);
        }
        // Started after the inserts, so startup reads them.
        controller = ShelfLauncher.start(null);
    }

    @After
    public void tearDown() throws Exception
    {
        ShelfLauncher.stop(controller);
    }

    @Test
    public void bookMovedIntoAFolderShowsInTheFolderOnly() throws Exception
    {
        LocalMainActivity activity = controller.get();
        ShelfLauncher.cell(activity, "alpha").performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Share", ((TextView) sheet.findViewById(R.id.share)).getText().toString());
        assertEquals("Move to folder", ((TextView) sheet.findViewById(R.id.classify)).getText().toString());
        assertEquals("Delete", ((TextView) sheet.findViewById(R.id.delete)).getText().toString());
        assertNotNull(((android.widget.ImageView) sheet.findViewById(R.id.image)).getDrawable());

        sheet.findViewById(R.id.folder_layout).performClick();
        // The folder chooser is a new dialog; its list is found in the latest dialog's window.
        ListView folders = ShelfLauncher.list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Creates the list's item views so that item 0, the one folder, can be clicked.
        shadowOf(folders).populateItems();
        shadowOf(folders).performItemClick(0);

        // The shelf shows the folder and the book left out; the folder's own shelf shows both of its books.
        PortalPages.idleUntil(() -> Arrays.asList("Mine", "Counting Stars", "The Ferry Timetable", "beta", "Small Gardens")
                .equals(ShelfLauncher.names(activity)));
        ShelfLauncher.cell(activity, "Mine").performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        FolderDetailListActivity folder = Robolectric.buildActivity(FolderDetailListActivity.class, open).setup().get();
        ListView list = (ListView) folder.findViewById(R.id.local_listview);
        shadowOf(list).populateItems();
        List<String> inFolder = new ArrayList<String>();
        // Only visible item layouts count, so empty places in the row are not read as books.
        for (Object o : ((BookListItemLayout) list.getChildAt(1)).itemLayouts)
        {
            if (((BookItemLayout) o).getVisibility() == View.VISIBLE)
            {
                inFolder.add(((TextView) ((View) o).findViewById(R.id.book_name)).getText().toString());
            }
        }
        // gamma, which was already in the folder, comes before alpha, which was moved in.
        assertEquals(Arrays.asList("gamma", "alpha"), inFolder);
    }

    @Test
    public void deletedFolderTakesItsBooksAndLeavesTheOthers() throws Exception
    {
        LocalMainActivity activity = controller.get();
        // Checked first, so the later list shows exactly which entries the delete removed.
        assertEquals(Arrays.asList("Mine", "Counting Stars", "The Ferry Timetable", "beta", "alpha", "Small Gardens"),
                ShelfLauncher.names(activity));
        ShelfLauncher.cell(activity, "Mine").performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Rename", ((TextView) sheet.findViewById(R.id.rename)).getText().toString());
        assertEquals("Delete", ((TextView) sheet.findViewById(R.id.delete)).getText().toString());
        // In the folder's sheet this layout leads to a confirm dialog; its OK removes the folder,
        // as the wait below shows.
        sheet.findViewById(R.id.share_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();

        // The folder's books go with it (their files too, the box left unticked).
        PortalPages.idleUntil(() -> Arrays.asList("Counting Stars", "The Ferry Timetable", "beta", "alpha", "Small Gardens")
                .equals(ShelfLauncher.names(activity)));
    }

    @Test
    public void manageModeDeletesTheTwoBooksTapped() throws Exception
    {
        LocalMainActivity activity = controller.get();
        // Menu action 83 enters manage mode, where a tap ticks a cell instead of opening it.
        ShelfLauncher.menu(activity, 83);
        tap(ShelfLauncher.cell(activity, "alpha"));
        tap(ShelfLauncher.cell(activity, "beta"));
        // View id 4 in the bottom bar is the delete button; its text counts the ticked books.
        TextView delete = (TextView) activity.localContentView.findViewById(R.id.local_bottom_bar_layout).findViewById(4);
        assertEquals("Delete(2)", delete.getText().toString());
        tap(delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // Manage mode shows the books it can tick: the two are gone.
        PortalPages.idleUntil(() -> Arrays.asList("The Ferry Timetable", "Small Gardens").equals(ShelfLauncher.names(activity)));
    }

    @Test
    public void bookOfChapterDownloadsLeavesWithAllItsRows() throws Exception
    {
        // back on the shelf after downloading a book's chapters one by one: one finished, one paused
        controller.pause();
        // The rows go in while the activity is paused; the cell appears only after resume.
        for (int i = 1; i <= 2; i++)
        {
            DownloadData chapter = new DownloadData();
            chapter.contentId = "100001";
            chapter.contentName = "The Lighthouse Keeper";
            chapter.contentType = "2";
            // Chapter ids are 100001001 and 100001002, both under content 100001.
            chapter.chapterId = "10000100" + i;
            chapter.status = i == 1 ? 3 : 1;
            chapter.totalSize = "100";
            chapter.filePath = new File(app.getFilesDir(), chapter.chapterId + ".meb").getPath();
            BookDatabase.getInstance().insert(chapter);
        }
        controller.resume();
        LocalMainActivity activity = controller.get();
        PortalPages.idleUntil(() -> ShelfLauncher.cell(activity, "The Lighthouse Keeper") != null);

        ShelfLauncher.cell(activity, "The Lighthouse Keeper").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        PortalPages.idleUntil(() -> ShelfLauncher.cell(activity, "The Lighthouse Keeper") == null);
        // Both rows go, the finished one and the unfinished one, not just one per cell.
        assertEquals(0, BookDatabase.getInstance().query("content_id = ?", new String[] { "100001" }, "_id").size());
    }

    /** A finger's tap at the middle of a view, on the laid-out window. */
    private static void tap(View view)
    {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates, e.g. a 100×60 view at (40, 200) is tapped at (90,
        // 230).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Sent to the root view, so the touch passes through each parent's dispatch as a finger's
        // would.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 10 ms after DOWN at the same spot, so it is a short tap, not a long press or a
        // move.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the posted click, so its effect has happened when this returns.
        ShadowLooper.idleMainLooper();
    }
}
