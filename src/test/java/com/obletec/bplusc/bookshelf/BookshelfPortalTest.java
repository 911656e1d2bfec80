/*
 * Robolectric tests that run the shelf launcher against a local PortalServer and check how the
 * shelf, the recently-read block, its history list and the cloud backup follow the portal's
 * records. Every test starts from setUp's shelf, which holds book 100001 at chapter 1, with the
 * server address set as a system property before AppConfig is initialised. The helpers chain
 * together: store gives the reader Intent, read runs BookReader until it keeps a new history
 * entry, history opens the list once its portal sync has been handled, and deleteEach removes rows
 * one at a time. Portal answers arrive asynchronously, so the tests wait on conditions with
 * PortalPages.idleUntil.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.BookshelfDao;
import com.obletec.bplusc.database.model.ContentInfo;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.PortalApp;
import com.obletec.bplusc.layout.PortalPages;
import com.obletec.bplusc.presenter.nativerequest.addSystemBookmark;
import com.obletec.bplusc.presenter.nativerequest.addUserBookMark;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.recentlyread.RecentlyReadMoreActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.BookOpenAnimation;
import com.obletec.bplusc.view.ShelfItemData;
import com.obletec.bplusc.web.BPlusCWebView;
import com.obletec.bplusc.web.JSWebView;
import com.norvovik.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import portal.PortalServer;

/** Shelf jobs against the portal stand-in: opening an online book, refresh, cloud backup and sync. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookshelfPortalTest
{
    /**
     * A new server for each test, loaded from stubs/portal/data; its port() is the address the app
     * is given.
     */
    private PortalServer server;
    private Application app;
    /**
     * Set by every test when it starts the launcher, so tearDown stops the activity that this test
     * created.
     */
    private ActivityController<LocalMainActivity> controller;

    @Before
    public void setUp()
    {
        server = PortalServer.start(0, new File("stubs/portal/data"));
        // Set before AppConfig.initConfig so that the config it builds points at this test's
        // server.
        System.setProperty(AppConfig.SERVER_ADDRESS_KEY, "127.0.0.1:" + server.port());
        AppConfig.initConfig();
        app = RuntimeEnvironment.getApplication();
        AppSettings.init(app);
        // The online book on the shelf, read up to chapter 1.
        ContentInfo book = new ContentInfo();
        book.contentId = "100001";
        book.contentName = "The Lighthouse Keeper";
        book.contentType = "1";
        // Chapter ids are the content id followed by three digits, the same form the assertions
        // and the store helper use.
        book.bookmark.chapterId = "100001001";
        BookshelfDao.getInstance().addBook(book);
    }

    @After
    public void tearDown() throws Exception
    {
        ShelfLauncher.stop(controller);
        server.stop();
        // Clearing the property and re-initialising the config leaves no address pointing at this
        // stopped server.
        System.clearProperty(AppConfig.SERVER_ADDRESS_KEY);
        AppConfig.initConfig();
    }

    /**
     * Linear scan of the shelf list by content id; it returns null when no record matches, so a
     * caller's chained field access then throws.
     */
    private ContentInfo shelfRecord(String contentId)
    {
        for (Object o : BookshelfDao.getInstance().getBookList(false))
        {
            if (contentId.equals(((ContentInfo) o).contentId))
            {
                return (ContentInfo) o;
            }
        }
        return null;
    }

    /** The launcher started and signed in with a new account, the pages it started taken. */
    private LocalMainActivity signedIn(String phone, String password) throws Exception
    {
        controller = ShelfLauncher.start(null);
        LocalMainActivity activity = controller.get();
        ShelfLauncher.settle(2000);
        assertTrue(ShelfLauncher.signIn(server, phone, password));
        // The empty loop drains the recorded started Intents, so later getNextStartedActivity
        // calls see only activities the test itself triggers.
        while (shadowOf(activity).getNextStartedActivity() != null)
        {
        }
        return activity;
    }

    @Test
    public void refreshMovesTheShelfBookToTheServersBookmarkAndItOpensThere() throws Exception
    {
        controller = ShelfLauncher.start(null);
        LocalMainActivity activity = controller.get();
        ShelfLauncher.settle(2000);
        assertTrue(ShelfLauncher.signIn(server, "13800000001", "secret1"));
        ShelfLauncher.settle(2000);
        // The book was read further on another device: the portal holds a newer bookmark.
        Bundle mark = new Bundle();
        mark.putString("contentID", "100001");
        mark.putString("chapterID", "100001002");
        mark.putString("position", "120");
        // The portal must accept the newer mark, answering "0", before the refresh is asked for.
        assertEquals("0", ShelfLauncher.send(new addUserBookMark(), mark, "13800000001"));

        // Menu item 0 is the shelf's refresh, which runs the sync.
        ShelfLauncher.menu(activity, 0);
        // the sync's spinner closes once the shelf has reloaded its cells from the new records
        android.app.Dialog sync = ShadowDialog.getLatestDialog();
        PortalPages.idleUntil(() -> !sync.isShowing());
        // The record now carries the portal's chapter 100001002 and position 120 in place of
        // setUp's 100001001.
        assertEquals("100001002", shelfRecord("100001").bookmark.chapterId);
        assertEquals(120, shelfRecord("100001").bookmark.position);

        // A tap opens it through the open animation in BookReader, at that chapter and place.
        ShelfLauncher.cell(activity, "The Lighthouse Keeper").performClick();
        Intent animation = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookOpenAnimation.class.getName(), animation.getComponent().getClassName());
        // Robolectric only records started Intents, so the animation activity is built by hand,
        // and idling the main looper for 1000 ms lets its queued work start BookReader.
        BookOpenAnimation opening = Robolectric.buildActivity(BookOpenAnimation.class, animation).setup().get();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Intent reader = shadowOf(opening).getNextStartedActivity();
        assertEquals(BookReader.class.getName(), reader.getComponent().getClassName());
        assertEquals("The Lighthouse Keeper", reader.getStringExtra("BOOKNAME_TAG"));
        assertEquals("100001002", reader.getStringExtra("CHAPTER_ID_TAG"));
        // The position travels in the CHAPTER_NUM_TAG extra; the default of 0 makes a missing
        // extra fail the check.
        assertEquals(120, reader.getIntExtra("CHAPTER_NUM_TAG", 0));
    }

    @Test
    public void recentlyReadListAndBlockOpenTheNewestOnlineBookAtItsPlaceWithItsAuthor() throws Exception
    {
        LocalMainActivity activity = signedIn("13800000003", "secret3");

        // The history entry BookReader keeps on leaving the book: chapter 2, at character 120.
        BookmarkDao.getInstance().addBookmark("100001", "The Lighthouse Keeper", 1, "100001002", "Chapter 2", null,
                null, 120, "", "Mara Lind");

        // The block's "more": the history list's row opens the book with its author.
        activity.bookShelfPresenter.recentlyReadBlock.findViewById(R.id.recently_read_block_entry_layout).performClick();
        // Kept so that the list's result can later be delivered back to the main activity as the
        // answer to this very request.
        Intent history = shadowOf(activity).getNextStartedActivity();
        RecentlyReadMoreActivity more = Robolectric.buildActivity(RecentlyReadMoreActivity.class, history).setup().get();
        ListView rows = ShelfLauncher.list(more.getWindow().getDecorView());
        // The list fills asynchronously, so the wait is for an adapter holding exactly the one
        // history row.
        PortalPages.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // A null view still reaches the list's item listener for position 0, which starts the
        // reader for that row.
        rows.performItemClick(null, 0, 0);
        assertEquals("Mara Lind", shadowOf(more).getNextStartedActivity().getStringExtra("AUTHOR_NAME_TAG"));

        // Back from the list, the block's tap opens it at its place, with its author.
        shadowOf(activity).receiveResult(history, Activity.RESULT_CANCELED, null);
        activity.bookShelfPresenter.recentlyReadBlock.findViewById(R.id.recently_read_block_layout_left).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookReader.class.getName(), reader.getComponent().getClassName());
        assertEquals("100001", reader.getStringExtra("CONTENT_ID_TAG"));
        assertEquals("100001002", reader.getStringExtra("CHAPTER_ID_TAG"));
        assertEquals(120, reader.getIntExtra("CHAPTER_NUM_TAG", 0));
        assertEquals("Mara Lind", reader.getStringExtra("AUTHOR_NAME_TAG"));
    }

    @Test
    public void deletingAHistoryRowSignedInDeletesThePortalsMarkWhoseIdTheAppHolds() throws Exception
    {
        LocalMainActivity activity = signedIn("13800000061", "secret61");
        // The reader's add-to-shelf sends the shelf book's mark; its answer's id goes to the shelf record.
        new ShelfBookmarkManager(app).addBookmark(app, null, "100001", 120, "100001002", true);
        // The wait ends once the portal's answer has stored the mark's id on the shelf record;
        // without that id, the delete below could not name the mark on the portal.
        PortalPages.idleUntil(() -> BookshelfDao.getInstance().getBookmarkRecord("100001").bookmarkId != null);
        BookmarkDao.getInstance().addBookmark("100001", "The Lighthouse Keeper", 1, "100001002", "Chapter 2", null,
                null, 120, "", "Mara Lind");
        BookmarkDao.getInstance().addBookmark("100003", "Counting Stars", 1, "100003001", "Chapter 1", null,
                null, 0, "", "Peter Vance");

        RecentlyReadMoreActivity more = history(activity);
        ListView rows = ShelfLauncher.list(more.getWindow().getDecorView());
        // The wait is for both books' rows before any of them is deleted.
        PortalPages.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        deleteEach(rows);
        // The shelf book's mark went by its id; the other book's row, whose id the app does not hold, went locally.
        assertEquals(1, server.asked("deleteUserBookmark"));
        // The portal holds no mark for this account any more.
        assertTrue(server.held("13800000061", false).isEmpty());
        assertTrue(BookmarkDao.getInstance().getHistoryList().isEmpty());
        RecentlyReadMoreActivity again = history(activity);
        // A fresh list, after its own sync, shows the empty-data view, so no row came back from
        // the portal.
        assertEquals(View.VISIBLE, again.findViewById(R.id.data_empty).getVisibility());
    }

    @Test
    public void theUsersReadingMarksOnThePortalFillTheHistoryAndItsDeleteAndClearTakeThemOff() throws Exception
    {
        LocalMainActivity activity = signedIn("13800000064", "secret64");
        // the sign-in's own sync answered before the portal holds any mark
        PortalApp.drain();
        // Read on another device: the portal holds the user's reading marks of two books, 100002 the later.
        for (String contentId : Arrays.asList("100003", "100002"))
        {
            // Each mark waits until the clock has moved into a later second, so the two marks get
            // distinct second-resolution times; for example, a start in second 1000 sends once
            // second 1001 has begun, and 100002, sent last, is the newest.
            long second = System.currentTimeMillis() / 1000;
            PortalPages.idleUntil(() -> System.currentTimeMillis() / 1000 > second);
            Bundle mark = new Bundle();
            mark.putString("contentID", contentId);
            mark.putString("chapterID", contentId + "001");
            mark.putString("position", "40");
            assertEquals("0", ShelfLauncher.send(new addSystemBookmark(), mark, "13800000064"));
        }
        // The shelf's refresh syncs the marks: the block shows the later book, with its author.
        ShelfLauncher.menu(activity, 0);
        View block = activity.bookShelfPresenter.recentlyReadBlock;
        // The block shows the newest mark's book, so Small Gardens (100002, sent second) is the
        // name waited for.
        PortalPages.idleUntil(() -> block.getVisibility() == View.VISIBLE && "Small Gardens"
                .equals(((TextView) block.findViewById(R.id.recently_read_block_content_name)).getText().toString()));
        assertEquals("Ines Okafor", ((TextView) block.findViewById(R.id.recently_read_block_author)).getText());
        // The local history is emptied here, so the list opened next can be filled only by its own
        // sync.
        BookmarkDao.getInstance().clear();

        // The list, from the portal's marks alone, newest first; a row goes there by its mark's id, and Clear takes the rest.
        RecentlyReadMoreActivity more = history(activity);
        ListView rows = ShelfLauncher.list(more.getWindow().getDecorView());
        PortalPages.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // Newest first puts 100002 at index 0, so the earlier Counting Stars is at index 1.
        assertEquals("Counting Stars", ((ShelfItemData) rows.getAdapter().getItem(1)).contentName);
        assertEquals("Peter Vance", ((ShelfItemData) rows.getAdapter().getItem(1)).authorName);
        // A long click on row 0 opens the confirm dialog, and its OK deletes the top row, Small
        // Gardens.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        PortalPages.idleUntil(() -> rows.getAdapter().getCount() == 1);
        // One of the two portal marks is left, the one for Counting Stars.
        assertEquals(1, server.held("13800000064", false).size());
        ShelfLauncher.menu(more, 7);
        // Clear empties the portal's marks without further row clicks, so the test waits on the
        // server itself.
        PortalPages.idleUntil(() -> server.held("13800000064", false).isEmpty());
        RecentlyReadMoreActivity again = history(activity);
        assertEquals(View.VISIBLE, again.findViewById(R.id.data_empty).getVisibility());
    }

    /** The store page's read action for the book's first chapter: the reader's Intent. */
    private static Intent store(String contentId, String name)
    {
        // A bare activity hosts the JSWebView, so the Intent it starts can be read back from that
        // activity's shadow.
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("contentID", contentId);
        // The first chapter is the content id plus "001"; for example, 100003 gives 100003001.
        map.put("chapterID", contentId + "001");
        map.put("contentName", name);
        // The callback is called directly with the read action and its parameters, as the store
        // page's read action would call it.
        new JSWebView(store).onCallBack(BPlusCWebView.Actions.startCommonReader, map);
        return shadowOf(store).getNextStartedActivity();
    }

    /** The book read in BookReader, left once its first page is kept in the history. */
    private static void read(Intent intent) throws Exception
    {
        String contentId = intent.getStringExtra("CONTENT_ID_TAG");
        // Counted before the reader starts, so the wait ends only on a new entry and not on one
        // that an earlier read left.
        int kept = BookmarkDao.getInstance().getBookmarkCount(contentId);
        ActivityController<BookReader> reader = Robolectric.buildActivity(BookReader.class, intent).setup();
        PortalPages.idleUntil(() -> BookmarkDao.getInstance().getBookmarkCount(contentId) > kept);
        // The reader goes through pause, stop and destroy, so its leaving runs before the portal
        // exchanges are drained.
        reader.pause().stop().destroy();
        PortalApp.drain();
    }

    /** The history list opened from the block's "more", once its sync with the portal has answered and been handled. */
    private RecentlyReadMoreActivity history(LocalMainActivity activity) throws Exception
    {
        activity.bookShelfPresenter.recentlyReadBlock.findViewById(R.id.recently_read_block_entry_layout).performClick();
        // The list is built from the Intent that the block's click started, since Robolectric only
        // records that Intent.
        RecentlyReadMoreActivity more = Robolectric.buildActivity(RecentlyReadMoreActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        PortalApp.drain();
        return more;
    }

    /** OK on each row of the list, the top one first, each gone once its delete is answered. */
    private static void deleteEach(ListView rows) throws Exception
    {
        // Counts down from the starting row count. Each round deletes row 0, so with 2 rows it
        // waits for 1 row and then for 0 before the next long click.
        for (int count = rows.getAdapter().getCount(); count > 0; count--)
        {
            rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
            // Copied into a local because the lambda needs an effectively final value, which the
            // loop variable count is not.
            int left = count - 1;
            PortalPages.idleUntil(() -> rows.getAdapter().getCount() == left);
        }
    }

    @Test
    public void historyRowsReadOnThisDeviceOneReadAgainGoWithTheirPortalMarksOneDeleteAfterAnother() throws Exception
    {
        LocalMainActivity activity = signedIn("13800000067", "secret67");
        // 100003 is read first and 100001 second, so 100001 is the newer history row at the top.
        read(store("100003", "Counting Stars"));
        read(store("100001", "The Lighthouse Keeper"));
        RecentlyReadMoreActivity more = history(activity);
        ListView rows = ShelfLauncher.list(more.getWindow().getDecorView());
        PortalPages.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // The top row read on from the list: the portal's mark of the book takes the new place.
        rows.performItemClick(null, 0, 0);
        read(shadowOf(more).getNextStartedActivity());

        deleteEach(rows);
        // Two delete requests reached the portal, one for each row, since both books were read on
        // this device.
        assertEquals(2, server.asked("deleteUserBookmark"));
        assertTrue(server.held("13800000067", false).isEmpty());
        RecentlyReadMoreActivity again = history(activity);
        assertEquals(View.VISIBLE, again.findViewById(R.id.data_empty).getVisibility());
    }

    @Test
    public void aVisitorsDeletedHistoryRowsGoWithTheirPortalMarks() throws Exception
    {
        // There is no sign-in, so the launcher runs as a visitor, whose id AppSettings.getUserId
        // gives below.
        controller = ShelfLauncher.start(null);
        LocalMainActivity activity = controller.get();
        read(store("100003", "Counting Stars"));
        read(store("100002", "Small Gardens"));
        RecentlyReadMoreActivity more = history(activity);
        ListView rows = ShelfLauncher.list(more.getWindow().getDecorView());
        // A visitor's places are parked and sent after the next answer: the last one after the list's sync.
        // The rows' delete names the marks by the ids the answers give.
        String visitor = AppSettings.getUserId();
        PortalPages.idleUntil(() -> server.held(visitor, false).size() == 2
                && BookmarkDao.getInstance().getReadingBookmarkId("100003") != null
                && BookmarkDao.getInstance().getReadingBookmarkId("100002") != null);

        deleteEach(rows);
        assertTrue(server.held(visitor, false).isEmpty());
        RecentlyReadMoreActivity again = history(activity);
        assertEquals(View.VISIBLE, again.findViewById(R.id.data_empty).getVisibility());
    }

    @Test
    public void cloudSyncWithALocalFileOnTheShelf() throws Exception
    {
        File file = new File(app.getFilesDir(), "mine.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("Chapter 1\nMy own notes.".getBytes("UTF-8"));
        out.close();
        // The local text file must reach the shelf before the launcher starts and loads it.
        assertTrue(LocalFileUtil.saveToBookshelf(file, app));
        DownloadData downloaded = new DownloadData();
        downloaded.contentId = "100002";
        downloaded.contentName = "Small Gardens";
        downloaded.contentType = "1";
        downloaded.chapterId = "100002001";
        downloaded.status = 3;
        downloaded.totalSize = "100";
        downloaded.filePath = new File(app.getFilesDir(), "100002.meb").getPath();
        // The download record is in the database before the launcher starts.
        BookDatabase.getInstance().insert(downloaded);
        controller = ShelfLauncher.start(null);
        LocalMainActivity activity = controller.get();
        ShelfLauncher.settle(2000);
        assertTrue(ShelfLauncher.signIn(server, "13800000002", "secret2"));
        ShelfLauncher.settle(2000);

        // Backup, then sync: the portal's records meet the local file's record (no content id).
        ShelfLauncher.menu(activity, 82);
        ShadowDialog.getLatestDialog().findViewById(R.id.cloud_bak_layout).performClick();
        // The sync is started only after the backup's success toast has shown.
        PortalPages.idleUntil(() -> ShadowToast.showedToast(app.getString(R.string.local_bookshelf_bak_success)));
        ShelfLauncher.menu(activity, 82);
        ShadowDialog.getLatestDialog().findViewById(R.id.cloud_sync_layout).performClick();
        // The list comparison checks the shelf's names and their order; the local file appears as
        // "mine", its file name without ".txt".
        PortalPages.idleUntil(() -> ShadowToast.showedToast(app.getString(R.string.local_bookshelf_sync_success))
                && Arrays.asList("Counting Stars", "The Ferry Timetable", "Small Gardens", "mine", "The Lighthouse Keeper")
                        .equals(ShelfLauncher.names(activity)));
    }
}
